package com.example.createtickcontroller.mixin.client;

import com.example.createtickcontroller.client.ClientTickGate;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Client distance tick throttle: skips a Create block entity's whole client tick, where the game
 * ticks it, when ClientTickGate says so. Block entities of any other level than the client's tick
 * normally.
 */
@Mixin(targets = "net.minecraft.world.level.chunk.LevelChunk$BoundTickingBlockEntity")
public abstract class BlockEntityClientTickMixin {
    @Shadow
    @Final
    private BlockEntity blockEntity;

    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void createTickController$distanceGate(CallbackInfo ci) {
        // Cancelling skips this tick's base and Create work alike; whether to skip rests entirely
        // with ClientTickGate.shouldSkip.
        if (ClientTickGate.shouldSkip(blockEntity)) ci.cancel();
    }
}
