package com.example.createtickcontroller.mixin;

import com.example.createtickcontroller.compat.CoasterScanCache;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * simcoasters: 按 (plot, block) 缓存 scanBearingCells 的结果；命中缓存时直接返回。
 */
@Mixin(targets = "dev.silvergold.simulatedcoasters.track.cart.CoasterCartPlotScan", remap = false)
public abstract class CoasterPlotScanMixin {
    // require=0：目标方法不存在时不报错。
    @Inject(method = "scanBearingCells", at = @At("HEAD"), cancellable = true, require = 0)
    private static void createTickController$cachedScan(@Coerce Object plot, net.minecraft.world.level.block.Block type, CallbackInfoReturnable<Object> cir) {
        // A null result means "not cached", so a scan that really returned null is never served
        // from cache and reruns each call.
        Object cached = CoasterScanCache.get(plot, type);
        if (cached != null) cir.setReturnValue(cached);
    }

    /**
     * A cache hit returns from HEAD before this RETURN hook, so only a real scan is stored.
     */
    @Inject(method = "scanBearingCells", at = @At("RETURN"), require = 0)
    private static void createTickController$storeScan(@Coerce Object plot, net.minecraft.world.level.block.Block type, CallbackInfoReturnable<Object> cir) {
        // Stores what the scan returned, keyed by the plot object and block type; put() drops a
        // null result.
        CoasterScanCache.put(plot, type, cir.getReturnValue());
    }
}
