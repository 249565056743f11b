package com.example.createtickcontroller.mixin;

import com.example.createtickcontroller.TickControllerManager;
import com.example.createtickcontroller.profiler.TickProfiler;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies the tick divisors to Create smart block entities on both sides, and while a profile runs
 * times each server-side tick into TickProfiler. Hooked where the game ticks a block entity, not on
 * SmartBlockEntity.tick(): Create's block entities override tick() and call super.tick() first, so
 * cancelling the base method would leave their own work running.
 */
@Mixin(targets = "net.minecraft.world.level.chunk.LevelChunk$BoundTickingBlockEntity")
public abstract class BlockEntityTickMixin {
    @Shadow
    @Final
    private BlockEntity blockEntity;

    /** Start of the tick being timed; 0 when this tick is not timed. */
    @Unique
    private long createTickController$tickStart = 0L;

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void createTickController$gateTick(CallbackInfo ci) {
        // shouldTick passes every non-Create block entity, so only Create ticks are cancelled
        // here.
        if (!TickControllerManager.shouldTick(blockEntity)) {
            ci.cancel();
            return;
        }
        Level level = blockEntity.getLevel();
        // Timed only while profiling and only on the server side; 0 tells timeTick this tick is
        // not timed.
        createTickController$tickStart = TickProfiler.isRunning() && level != null && !level.isClientSide()
                ? System.nanoTime() : 0L;
    }

    @Inject(method = "tick", at = @At("RETURN"))
    private void createTickController$timeTick(CallbackInfo ci) {
        if (createTickController$tickStart != 0L) {
            // Elapsed nanoseconds go to the block entity's runtime class.
            TickProfiler.record(blockEntity.getClass(), System.nanoTime() - createTickController$tickStart);
            // Reset so a start never carries over into a later tick.
            createTickController$tickStart = 0L;
        }
    }
}
