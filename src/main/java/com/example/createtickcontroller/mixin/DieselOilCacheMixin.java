package com.example.createtickcontroller.mixin;

import com.example.createtickcontroller.compat.DieselOilCache;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Create Diesel Generators: getBaseOilAmount is expensive and fixed for a world, so its result is
 * cached per level and chunk.
 */
@Mixin(targets = "com.jesz.createdieselgenerators.world.OilChunksSavedData", remap = false)
public abstract class DieselOilCacheMixin {
    // require = 0: no error when the target method is absent.
    @Inject(method = "getBaseOilAmount", at = @At("HEAD"), cancellable = true, require = 0)
    private static void createTickController$cachedOil(ServerLevel level, ChunkPos pos, CallbackInfoReturnable<Integer> cir) {
        // null means a miss or the cache is off; the original method then computes the amount.
        Integer cached = DieselOilCache.get(level, pos);
        // setReturnValue also cancels, so the original computation is skipped on a hit.
        if (cached != null) cir.setReturnValue(cached);
    }

    @Inject(method = "getBaseOilAmount", at = @At("RETURN"), require = 0)
    private static void createTickController$storeOil(ServerLevel level, ChunkPos pos, CallbackInfoReturnable<Integer> cir) {
        // Stores what the original method returned; with the cache off put() does nothing.
        DieselOilCache.put(level, pos, cir.getReturnValue());
    }
}
