/*
 * Whenever the coaster mod's bearing tick cache is invalidated, has an entry removed or has a
 * dimension cleared, the scan cache filled by CoasterPlotScanMixin is cleared as a whole, whatever
 * the arguments. Cached scan results are therefore not served after the bearing cache changes.
 */
package com.example.createtickcontroller.mixin;

import com.example.createtickcontroller.compat.CoasterScanCache;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * simcoasters 的 CoasterCartBearingTickCache 失效/移除/清空维度时，同时清空 CoasterScanCache。
 */
@Mixin(targets = "dev.silvergold.simulatedcoasters.track.cart.CoasterCartBearingTickCache", remap = false)
public abstract class CoasterBearingCacheMixin {
    // require=0：目标方法不存在时不报错。
    @Inject(method = { "invalidate", "remove", "clearDimension" }, at = @At("HEAD"), require = 0)
    private static void createTickController$dropScanCache(CallbackInfo ci) {
        CoasterScanCache.clear();
    }
}
