// Stand-in for Minecraft's Camera (not the game's class): a position and the unit vector it looks
// along, from yaw and pitch in degrees as the game measures them (yaw 0 looks south, +z).
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);
    private final Vector3f forwards = new Vector3f(0, 0, 1);

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    public void setRotation(float yRot, float xRot) {
        double yaw = Math.toRadians(yRot), pitch = Math.toRadians(xRot);
        forwards.set(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
    }

    public Vec3 getPosition() {
        return position;
    }

    public Vector3f getLookVector() {
        return forwards;
    }
}
