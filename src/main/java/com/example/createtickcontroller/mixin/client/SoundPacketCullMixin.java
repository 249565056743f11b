/*
 * Culls server-sent sound packets at handleSoundEvent before they are handled, on the main thread
 * only. Distance culling, scaled by the packet volume when it is above 1, applies whenever its own
 * switch is on, even with local culling off. The per-tick total cap and per-id cap apply only with
 * local culling on, and only to BLOCKS sounds outside the protected radius. Its counters are kept
 * apart from LocalSoundCullMixin's, and it has no per-second window or time budget.
 */
package com.example.createtickcontroller.mixin.client;

import com.example.createtickcontroller.client.SableClientCompat;
import com.example.createtickcontroller.config.TickControllerClientConfig;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * 服務端音效包剔除 — 在 {@code ClientPacketListener.handleSoundEvent} 處按距離、
 * 每 tick 總數上限與每種音效的每 tick 上限進行限制。
 * 參見 LocalSoundCullMixin。
 */
@Mixin(ClientPacketListener.class)
public abstract class SoundPacketCullMixin {

    @Unique
    private long createTickController$tickKey = Long.MIN_VALUE;
    @Unique
    private int createTickController$totalThisTick = 0;
    @Unique
    private final Map<ResourceLocation, Integer> createTickController$startsThisTick =
            new HashMap<>();

    @Inject(method = "handleSoundEvent", at = @At("HEAD"), cancellable = true)
    private void createTickController$cullSound(ClientboundSoundPacket packet, CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        // 只在主線程處理。
        if (!mc.isSameThread()) return;
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) return;

        double distSq;
        if (TickControllerClientConfig.sableSoundProjection && SableClientCompat.present()) {
            distSq = SableClientCompat.soundDistSq(mc.level, packet.getX(), packet.getY(), packet.getZ(),
                    player.getX(), player.getY(), player.getZ());
        } else {
            double dx = player.getX() - packet.getX();
            double dy = player.getY() - packet.getY();
            double dz = player.getZ() - packet.getZ();
            distSq = dx * dx + dy * dy + dz * dz;
        }

        // 距離剔除：音量大於 1 時按音量放大剔除距離。
        if (TickControllerClientConfig.soundDistanceCulling) {
            double cullDist = TickControllerClientConfig.soundCullDistance * Math.max(1.0f, packet.getVolume());
            if (distSq > cullDist * cullDist) {
                ci.cancel();
                return;
            }
        }

        if (!TickControllerClientConfig.soundLocalCulling) return;

        // 以下限制只針對 BLOCKS 類音效，近處的不限制。
        if (packet.getSource() != SoundSource.BLOCKS) return;

        if (distSq <= TickControllerClientConfig.soundProtectDistanceSq) return;

        int spamCap = TickControllerClientConfig.soundSpamCap;
        int globalMax = TickControllerClientConfig.soundMaxPerTick;
        // 兩個上限都關閉時不計數。
        if (spamCap <= 0 && globalMax <= 0) return;

        long now = mc.level.getGameTime();
        // The first packet sees tickKey at Long.MIN_VALUE, which the game time does not take, so
        // counting starts from zero.
        if (now != createTickController$tickKey) {
            createTickController$tickKey = now;
            createTickController$totalThisTick = 0;
            createTickController$startsThisTick.clear();
        }

        // Short-circuiting means the total only grows while a total cap is set. With a cap of 8,
        // the ninth limited packet in a tick is cancelled and never reaches the per-id count.
        if (globalMax > 0 && ++createTickController$totalThisTick > globalMax) {
            ci.cancel();
            return;
        }

        if (spamCap > 0) {
            // Counts are keyed by the sound event's id.
            ResourceLocation id = packet.getSound().value().getLocation();
            int count = createTickController$startsThisTick.merge(id, 1, Integer::sum);
            if (count > spamCap) {
                ci.cancel();
            }
        }
    }
}
