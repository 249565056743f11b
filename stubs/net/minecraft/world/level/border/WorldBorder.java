// Stand-in for Minecraft's WorldBorder (not the game's class): the default border, a square around
// the origin.
package net.minecraft.world.level.border;

public class WorldBorder {
    private final double size = 5.9999968E7;

    public double getMinX() { return -size / 2.0; }

    public double getMaxX() { return size / 2.0; }

    public double getMinZ() { return -size / 2.0; }

    public double getMaxZ() { return size / 2.0; }
}
