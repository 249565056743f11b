/*
 * Drops sounds as they are handed to SoundManager.play, before they start. Positional,
 * non-tickable, non-relative sounds played on the main thread are first culled by distance, with
 * the distance scaled up for loud sounds. BLOCKS sounds beyond the protected radius then face a
 * per-tick total cap, per-id caps per tick and per 20-tick window, and a budget of real time spent
 * inside play. The HEAD hook records a start time and the RETURN hook adds the elapsed time to the
 * spent budget, which drains by one per-tick budget for each game tick that passes.
 */
package com.example.createtickcontroller.mixin.client;

import com.example.createtickcontroller.client.SableClientCompat;
import com.example.createtickcontroller.config.TickControllerClientConfig;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 本機音效剔除 — 在 {@code SoundManager.play(SoundInstance)} 處按距離、每 tick 上限、
 * 每種音效的每 tick / 每秒上限以及播放耗時預算進行限制。
 * 參見 SoundPacketCullMixin。
 */
@Mixin(SoundManager.class)
public abstract class LocalSoundCullMixin {

    /** 當前 tick 的計數，僅在主線程使用。 */
    @Unique
    private long createTickController$tickKey = Long.MIN_VALUE;
    /**
     * Counts the limited sounds that reached the total-cap check during the tick stored in
     * tickKey.
     */
    @Unique
    private int createTickController$totalThisTick = 0;
    @Unique
    private final Map<ResourceLocation, Integer> createTickController$startsThisTick =
            new HashMap<>();

    /** 每 20 tick 一個窗口的計數。 */
    @Unique
    private long createTickController$windowKey = Long.MIN_VALUE;
    @Unique
    private final Map<ResourceLocation, Integer> createTickController$startsThisWindow =
            new HashMap<>();

    /** 已花費的播放耗時，每經過一個 tick 減去一份預算。 */
    @Unique
    private long createTickController$budgetSpentNanos = 0L;
    /**
     * Holds the start time of the current play call; zero means no call is pending for the RETURN
     * hook.
     */
    @Unique
    private long createTickController$playEnterNanos = 0L;

    @Inject(method = "play(Lnet/minecraft/client/resources/sounds/SoundInstance;)V", at = @At("HEAD"), cancellable = true)
    private void createTickController$cullLocalSound(SoundInstance sound, CallbackInfo ci) {
        // The start time is taken before any filter, so every call that reaches RETURN is timed,
        // including sounds exempt from the limits.
        createTickController$playEnterNanos = System.nanoTime();

        if (!TickControllerClientConfig.soundLocalCulling) return;
        if (sound == null || sound.isRelative()) return;
        if (sound.getAttenuation() == SoundInstance.Attenuation.NONE) return;
        if (sound instanceof TickableSoundInstance) return;
        Minecraft mc = Minecraft.getInstance();
        if (!mc.isSameThread()) return;
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;

        double distSq;
        if (TickControllerClientConfig.sableSoundProjection && SableClientCompat.present()) {
            distSq = SableClientCompat.soundDistSq(mc.level, sound.getX(), sound.getY(), sound.getZ(),
                    player.getX(), player.getY(), player.getZ());
        } else {
            double dx = player.getX() - sound.getX();
            double dy = player.getY() - sound.getY();
            double dz = player.getZ() - sound.getZ();
            distSq = dx * dx + dy * dy + dz * dz;
        }

        // 距離剔除：音量大於 1 時按音量放大剔除距離。
        if (TickControllerClientConfig.soundDistanceCulling
                && sound instanceof AbstractSoundInstanceAccessor accessor) {
            double cullDist = TickControllerClientConfig.soundCullDistance
                    * Math.max(1.0f, accessor.createTickController$rawVolume());
            if (distSq > cullDist * cullDist) {
                ci.cancel();
                return;
            }
        }

        // 以下限制只針對 BLOCKS 類音效，近處的不限制。
        if (sound.getSource() != SoundSource.BLOCKS) return;

        if (distSq <= TickControllerClientConfig.soundProtectDistanceSq) return;

        long now = mc.level.getGameTime();
        if (now != createTickController$tickKey) {
            // On the first call tickKey is Long.MIN_VALUE, so the subtraction wraps negative and
            // the spent budget resets to zero; gaps over 1000 ticks reset it too. Otherwise the
            // budget drains by one share per tick: 5 ms spent, 2 ms per tick and 2 ticks elapsed
            // leave 1 ms. Rollover only runs when a limited sound arrives, so the elapsed count
            // covers the whole gap.
            long elapsed = now - createTickController$tickKey;
            createTickController$tickKey = now;
            createTickController$totalThisTick = 0;
            createTickController$startsThisTick.clear();
            long budgetPerTick = TickControllerClientConfig.soundBudgetNanos;
            if (elapsed >= 0L && elapsed <= 1000L && budgetPerTick > 0L) {
                createTickController$budgetSpentNanos = Math.max(0L,
                        createTickController$budgetSpentNanos - budgetPerTick * elapsed);
            } else {
                createTickController$budgetSpentNanos = 0L;
            }
        }

        // A 20-tick window, about one second at normal tick rate; windows are aligned to game
        // time, not the first sound.
        long secondWindow = now / 20;
        // For example, game time 45 falls in window 2, which covers ticks 40 to 59.
        if (secondWindow != createTickController$windowKey) {
            createTickController$windowKey = secondWindow;
            createTickController$startsThisWindow.clear();
        }

        int globalTotal = TickControllerClientConfig.soundMaxPerTick;
        if (globalTotal > 0) {
            // The counter is incremented before the test, so with a cap of 8 the ninth limited
            // sound of a tick is cancelled. A sound cut here is not counted in the per-id maps.
            if (++createTickController$totalThisTick > globalTotal) {
                ci.cancel();
                return;
            }
        }

        int cap = TickControllerClientConfig.soundSpamCap;
        if (cap > 0) {
            int count = createTickController$startsThisTick.merge(sound.getLocation(), 1, Integer::sum);
            if (count > cap) {
                ci.cancel();
                return;
            }
        }

        int secondCap = TickControllerClientConfig.soundSpamCapPerSecond;
        if (secondCap > 0) {
            int count = createTickController$startsThisWindow.merge(sound.getLocation(), 1, Integer::sum);
            if (count > secondCap) {
                ci.cancel();
                return;
            }
        }

        // 播放耗時預算已用完時剔除。
        if (TickControllerClientConfig.soundBudgetNanos > 0L
                && createTickController$budgetSpentNanos >= TickControllerClientConfig.soundBudgetNanos) {
            ci.cancel();
        }
    }

    /**
     * 記錄 play 的耗時，計入預算。
     */
    @Inject(method = "play(Lnet/minecraft/client/resources/sounds/SoundInstance;)V", at = @At("RETURN"))
    private void createTickController$recordPlayCost(SoundInstance sound, CallbackInfo ci) {
        // Calls cancelled at HEAD never reach this hook, and the next HEAD overwrites their start
        // time, so only calls that actually ran are charged.
        if (createTickController$playEnterNanos != 0L) {
            createTickController$budgetSpentNanos += System.nanoTime() - createTickController$playEnterNanos;
            createTickController$playEnterNanos = 0L;
        }
    }
}
