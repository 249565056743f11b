package com.example.createtickcontroller.mixin;

import com.example.createtickcontroller.TickControllerManager;
import com.example.createtickcontroller.profiler.TickProfiler;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Applies the tick divisors to Create smart block entities on both sides, and while a profile runs
 * times each server-side tick into TickProfiler.
 */
@Mixin(value = SmartBlockEntity.class, remap = false)
public abstract class SmartBlockEntityTickMixin {
    /** Start of the tick being timed; 0 when this tick is not timed. */
    @Unique
    private long createTickController$tickStart = 0L;

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void createTickController$gateTick(CallbackInfo ci) {
        BlockEntity self = (BlockEntity) (Object) this;
        if (!TickControllerManager.shouldTick(self)) {
            ci.cancel();
            return;
        }
        Level level = self.getLevel();
        createTickController$tickStart = TickProfiler.isRunning() && level != null && !level.isClientSide()
                ? System.nanoTime() : 0L;
    }

    @Inject(method = "tick", at = @At("RETURN"))
    private void createTickController$timeTick(CallbackInfo ci) {
        if (createTickController$tickStart != 0L) {
            TickProfiler.record(getClass(), System.nanoTime() - createTickController$tickStart);
            createTickController$tickStart = 0L;
        }
    }
}
