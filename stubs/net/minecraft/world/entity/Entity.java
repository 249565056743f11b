// Stand-in for Minecraft's Entity (not the game's class): a named thing with a position.
package net.minecraft.world.entity;

import net.minecraft.commands.CommandSource;
import net.minecraft.network.chat.Component;

public abstract class Entity implements CommandSource {
    private final String name;
    private double x, y, z;

    protected Entity(String name) {
        this.name = name;
    }

    public Component getName() { return Component.literal(name); }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    /**
     * Minecraft's setPos also moves the bounding box; this stub only stores the coordinates.
     */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public void sendSystemMessage(Component message) {
    }
}
