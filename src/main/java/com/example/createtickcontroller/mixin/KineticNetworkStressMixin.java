package com.example.createtickcontroller.mixin;

import com.example.createtickcontroller.kinetics.KineticStressCoalescer;
import com.simibubi.create.content.kinetics.KineticNetwork;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Create: KineticNetwork.updateStress() runs on every member change; the coalescer queues the
 * network instead, and recomputes it once at the end of the tick.
 */
@Mixin(value = KineticNetwork.class, remap = false)
public abstract class KineticNetworkStressMixin {
    @Inject(method = "updateStress", at = @At("HEAD"), cancellable = true)
    private void createTickController$coalesce(CallbackInfo ci) {
        // The cast through Object is needed because the mixin class is not a KineticNetwork at
        // compile time; when defer() returns false the original recomputation runs now.
        if (KineticStressCoalescer.defer((KineticNetwork) (Object) this)) ci.cancel();
    }
}
