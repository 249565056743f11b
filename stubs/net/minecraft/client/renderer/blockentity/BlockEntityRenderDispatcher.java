// Stand-in for Minecraft's BlockEntityRenderDispatcher (not the game's class; nothing is drawn):
// render() keeps each block entity it would draw, within the vanilla 64-block view distance.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public class BlockEntityRenderDispatcher {
    public Camera camera;
    public final List<BlockEntity> drawn = new ArrayList<>();

    public <E extends BlockEntity> void render(E blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource) {
        Vec3 cam = camera.getPosition();
        BlockPos pos = blockEntity.getBlockPos();
        double dx = pos.getX() + 0.5 - cam.x, dy = pos.getY() + 0.5 - cam.y, dz = pos.getZ() + 0.5 - cam.z;
        if (dx * dx + dy * dy + dz * dz < 64.0 * 64.0) drawn.add(blockEntity);
    }
}
