// Stand-in for Minecraft's Block (not the game's class): only named in a mixin's signature.
package net.minecraft.world.level.block;

public class Block {
}
