package com.example.createtickcontroller.mixin.client;

import com.example.createtickcontroller.client.ClientTickGate;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Client distance tick throttle: skips a Create block entity's client tick when ClientTickGate says
 * so. Block entities of any other level than the client's tick normally.
 */
@Mixin(value = SmartBlockEntity.class, remap = false)
public abstract class SmartBlockEntityClientTickMixin {
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void createTickController$distanceGate(CallbackInfo ci) {
        if (ClientTickGate.shouldSkip((BlockEntity) (Object) this)) ci.cancel();
    }
}
