/*
 * Skips a chute's pull from above while the chute is empty and recent pulls have found nothing,
 * backing off exponentially. The HEAD hook of handleInputFromAbove either spends one tick of
 * cooldown and cancels the call, or flags the call as a real pull attempt. The TAIL hook reads
 * that flag and the chute's item, then resets or lengthens the cooldown. Both setItem overloads
 * clear the backoff, so an item arriving by either overload restarts pulling at once. A null item
 * is never limited.
 */
package com.example.createtickcontroller.mixin;

import com.example.createtickcontroller.config.TickControllerConfig;
import com.simibubi.create.content.logistics.chute.ChuteBlockEntity;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Create: ChuteBlockEntity.handleInputFromAbove() 空转回避。
 * pullAttempt 标记"item为空→尝试从上方拉取"的调用；连续失败→指数退避。
 * item非空时照常执行不限制；item为null时不处理。
 * setItem 的两个重载均注入，物品到达即重置退避。
 */
@Mixin(value = ChuteBlockEntity.class, remap = false)
public abstract class ChuteBackoffMixin {

    @Shadow
    ItemStack item;

    @Unique
    private int createTickController$cooldown = 0;
    @Unique
    private int createTickController$failStreak = 0;
    @Unique
    private boolean createTickController$pullAttempt = false;

    @Inject(method = "handleInputFromAbove", at = @At("HEAD"), cancellable = true)
    private void createTickController$prePull(CallbackInfo ci) {
        // The flag is cleared on every call, so a cancelled call or an unflagged call never leaves
        // a stale true value for the TAIL hook to read.
        createTickController$pullAttempt = false;
        if (!TickControllerConfig.chuteBackoff) {
            return;
        }
        if (item != null && item.isEmpty()) {
            if (createTickController$cooldown > 0) {
                createTickController$cooldown--;
                ci.cancel();
            } else {
                createTickController$pullAttempt = true;
            }
        }
    }

    @Inject(method = "handleInputFromAbove", at = @At("TAIL"))
    private void createTickController$postPull(CallbackInfo ci) {
        if (!createTickController$pullAttempt) {
            return;
        }
        if (!item.isEmpty()) {
            createTickController$failStreak = 0;
            createTickController$cooldown = 0;
        } else {
            // The streak caps at 10, so the shift stays at most 1024. For example, three misses in
            // a row give a cooldown of 8 calls, before the min with the configured maximum.
            createTickController$failStreak = Math.min(createTickController$failStreak + 1, 10);
            createTickController$cooldown = (int) Math.min(
                1L << createTickController$failStreak,
                TickControllerConfig.chuteBackoffMaxTicks);
        }
    }

    /** 物品到达 → 立刻唤醒 */
    @Inject(method = {"setItem(Lnet/minecraft/world/item/ItemStack;)V",
                      "setItem(Lnet/minecraft/world/item/ItemStack;F)V"},
            at = @At("HEAD"))
    private void createTickController$wake(CallbackInfo ci) {
        createTickController$failStreak = 0;
        createTickController$cooldown = 0;
    }
}
