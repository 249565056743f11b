// Stand-in for Minecraft's BlockEntityRenderDispatcher (not the game's class; nothing is drawn):
// render() keeps each block entity it would draw, within the vanilla 64-block view distance.
// sable$cameraPos is the field Sable adds: the camera's position in a sub-level's plot while the
// camera rides that sub-level, else null; otherwise Sable measures sub-level block entities where
// they are shown.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import dev.ryanhcode.sable.Sable;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

public class BlockEntityRenderDispatcher {
    public Camera camera;
    public final List<BlockEntity> drawn = new ArrayList<>();
    public Vec3 sable$cameraPos;

    public <E extends BlockEntity> void render(E blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource) {
        Vec3 cam = sable$cameraPos != null ? sable$cameraPos : camera.getPosition();
        BlockPos pos = blockEntity.getBlockPos();
        Vector3d centre = new Vector3d(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
        double distSq = Sable.HELPER != null && sable$cameraPos == null
                ? Sable.HELPER.distanceSquaredWithSubLevels(blockEntity.getLevel(), centre, cam.x, cam.y, cam.z)
                : centre.distanceSquared(cam.x, cam.y, cam.z);
        if (distSq < 64.0 * 64.0) drawn.add(blockEntity);
    }
}
