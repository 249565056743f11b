// Stand-in for Minecraft's MultiBufferSource (not the game's class): only passed through.
package net.minecraft.client.renderer;

public interface MultiBufferSource {
}
