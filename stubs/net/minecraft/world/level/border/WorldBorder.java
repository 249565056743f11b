// Stand-in for Minecraft's WorldBorder (not the game's class): the default border, a square around
// the origin. sable$level is the field Sable adds: the border's level, which its border handling
// reads.
package net.minecraft.world.level.border;

import net.minecraft.world.level.Level;

public class WorldBorder {
    public Level sable$level;
    /**
     * The size is fixed here, unlike the game's resizable border.
     */
    private final double size = 5.9999968E7;

    public double getMinX() { return -size / 2.0; }

    public double getMaxX() { return size / 2.0; }

    public double getMinZ() { return -size / 2.0; }

    public double getMaxZ() { return size / 2.0; }
}
