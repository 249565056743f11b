// Stand-in for Minecraft's Player (not the game's class).
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;

public abstract class Player extends Entity {
    protected Player(String name) {
        super(name);
    }
}
