/*
 * Cancels block entity rendering before it starts when the block entity is too far from the camera
 * or lies wholly behind it. Create block entities (SmartBlockEntity) and all others use separate
 * switches and distance limits. When the Sable compat layer is present, a block entity in a Sable
 * sub-level, or one seen from a camera aboard a sub-level, is measured against a projected or
 * adjusted camera position, uses the Sable limit if it is from Create, and is never behind-culled.
 * Distances stay squared, so the limits are compared without square roots.
 */
package com.example.createtickcontroller.mixin.client;

import com.example.createtickcontroller.client.CullingExclusions;
import com.example.createtickcontroller.client.IrisShadowCompat;
import com.example.createtickcontroller.client.SableClientCompat;
import com.example.createtickcontroller.config.TickControllerClientConfig;
import com.mojang.blaze3d.vertex.PoseStack;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 塊實體渲染裁剪：距離裁剪與相機背後裁剪。
 * Sable 子世界中的塊實體按投影後的距離判斷，且不做背後裁剪。
 */
@Mixin(BlockEntityRenderDispatcher.class)
public abstract class BlockEntityRenderDispatcherMixin {

    @Shadow
    public Camera camera;

    @Inject(method = "render", at = @At("HEAD"), cancellable = true)
    private <E extends BlockEntity> void createTickController$cull(E blockEntity,
                                                                   float partialTick,
                                                                   PoseStack poseStack,
                                                                   MultiBufferSource bufferSource,
                                                                   CallbackInfo ci) {
        // With no camera there is no position or look direction to test against, so the render
        // goes ahead.
        if (camera == null) return;

        boolean isCreate = blockEntity instanceof SmartBlockEntity;

        // 所有裁剪開關都關閉時直接跳過。
        boolean distanceCulling = isCreate
                ? TickControllerClientConfig.beRenderCullingActive
                : TickControllerClientConfig.otherBeRenderCullingActive;
        boolean behindCulling = TickControllerClientConfig.behindCameraCulling;
        boolean sableGate = isCreate && TickControllerClientConfig.sableRenderCullingActive
                && SableClientCompat.present();
        if (!distanceCulling && !behindCulling && !sableGate) return;

        Vec3 cam = camera.getPosition();
        boolean aboardSable = false;
        double sableProjDistSq = -1.0;
        boolean sableProjFailed = false;
        if (SableClientCompat.present()) {
            Vec3 adjusted = SableClientCompat.moveCameraPosForCheck(this, cam);
            // A different Vec3 object returned by moveCameraPosForCheck is read as the camera
            // being aboard a sub-level, and the adjusted position is then used for the distance
            // test.
            if (adjusted != cam) {
                cam = adjusted;
                aboardSable = true;
            } else {
                Level beLevel = blockEntity.getLevel();
                BlockPos bePos = blockEntity.getBlockPos();
                if (beLevel != null && SableClientCompat.isInSubLevel(beLevel, bePos, beLevel.getGameTime())) {
                    aboardSable = true;
                    sableProjDistSq = SableClientCompat.projectedDistSq(beLevel, bePos, cam.x, cam.y, cam.z);
                    // A negative projected distance marks a failed projection, which turns
                    // distance culling off for this block entity below.
                    sableProjFailed = sableProjDistSq < 0;
                }
            }
            if (aboardSable) {
                // 投影失敗時不做距離裁剪。
                distanceCulling = !sableProjFailed && (isCreate
                        ? TickControllerClientConfig.sableRenderCullingActive
                        : TickControllerClientConfig.otherBeRenderCullingActive);
            }
        }

        // 排除列表中的塊實體不裁剪（Sable 子世界中的除外）。
        if (!aboardSable && CullingExclusions.isExcluded(blockEntity.getClass())) return;

        if (distanceCulling) {
            // 有投影距離時使用投影距離，否則用到方塊中心的距離。
            double distSq = sableProjDistSq >= 0 ? sableProjDistSq
                    : distSqToBlockCenter(cam, blockEntity.getBlockPos());
            // Non-Create block entities keep the general limit even inside a sub-level; only
            // Create ones switch to the Sable limit.
            double limitSq;
            if (isCreate) {
                limitSq = aboardSable
                        ? TickControllerClientConfig.sableRenderDistanceSq
                        : TickControllerClientConfig.beRenderDistanceSq;
            } else {
                limitSq = TickControllerClientConfig.otherBeRenderDistanceSq;
            }
            // The test is strictly greater, so a block entity exactly at the limit still renders.
            if (distSq > limitSq) {
                ci.cancel();
                return;
            }
        }

        // Sub-level block entities, and any seen from a camera aboard a sub-level, get no
        // behind-camera test.
        if (aboardSable) return;
        if (!behindCulling) return;

        // 陰影渲染時不做背後裁剪。
        if (IrisShadowCompat.isShadowPass()) return;

        // 取包圍盒上沿視線方向最遠的頂點；該頂點仍在相機背後則裁剪。
        Vector3f look = camera.getLookVector();
        double vtxX, vtxY, vtxZ;
        if (isCreate) {
            AABB aabb = ((SmartBlockEntity) blockEntity).getRenderBoundingBox();
            // Taking the max on each axis where the look component is non-negative picks the box
            // corner farthest along the view. For example, looking toward -Z picks minZ.
            vtxX = look.x >= 0 ? aabb.maxX : aabb.minX;
            vtxY = look.y >= 0 ? aabb.maxY : aabb.minY;
            vtxZ = look.z >= 0 ? aabb.maxZ : aabb.minZ;
        } else {
            // 非 Create 塊實體：使用方塊周圍擴展的固定包圍盒。
            BlockPos pos = blockEntity.getBlockPos();
            // The fixed box runs from 1.5 below to 2.5 above the block origin on each axis, which
            // is the block expanded by 1.5 on every side.
            vtxX = look.x >= 0 ? pos.getX() + 2.5 : pos.getX() - 1.5;
            vtxY = look.y >= 0 ? pos.getY() + 2.5 : pos.getY() - 1.5;
            vtxZ = look.z >= 0 ? pos.getZ() + 2.5 : pos.getZ() - 1.5;
        }

        double dx = vtxX - cam.x;
        double dy = vtxY - cam.y;
        double dz = vtxZ - cam.z;

        double dot = dx * look.x + dy * look.y + dz * look.z;

        // The dot product is the vertex's offset along the look vector, and only a value below
        // -0.5 culls, so a box right at the camera plane still draws. For example, a camera at
        // z=10 looking toward -Z with the farthest vertex at z=10.6 gives dot -0.6, and the render
        // is cancelled.
        if (dot < -0.5) {
            ci.cancel();
        }
    }

    /**
     * Returns the squared distance to the block centre (origin plus 0.5 on each axis), which is
     * compared with the squared limits from the client config.
     */
    @Unique
    private static double distSqToBlockCenter(Vec3 cam, BlockPos pos) {
        double dx = cam.x - (pos.getX() + 0.5);
        double dy = cam.y - (pos.getY() + 0.5);
        double dz = cam.z - (pos.getZ() + 0.5);
        return dx * dx + dy * dy + dz * dz;
    }
}
