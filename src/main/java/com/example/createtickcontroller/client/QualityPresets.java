/*
 * Named bundles of client settings that can be written into the client config or recognised from
 * it. apply pushes one preset's values through the config setters. detect walks the presets in
 * declaration order and returns the first one whose core fields equal the current config. CUSTOM
 * acts as the catch-all: apply ignores it, detect skips it while matching, and detect returns it
 * when nothing matches.
 */
package com.example.createtickcontroller.client;

import com.example.createtickcontroller.config.TickControllerClientConfig;

public enum QualityPresets {
    /**
     * Columns follow the constructor: tickEnabled, fullRate, reducedRate, midDivisor, farDivisor,
     * beRenderDistance, otherBeRenderDistance, behindCamera, soundCulling, then
     * sableFullRateDistance, sableRenderDistance, soundCullDistance, soundBudgetMs,
     * soundProtectDistance.
     */
    VANILLA(
        false,  32, 64, 2, 4,   64, 64,   false, false,
        32, 64, 48, 2.0, 8),

    ULTRA(
        true,   48, 96, 1, 1,   64, 64,   true,  true,
        48, 64, 48, 2.0, 16),

    NORMAL(
        true,   32, 64, 2, 4,   48, 64,   true,  true,
        32, 48, 48, 2.0, 8),

    LIGHT(
        true,   24, 48, 2, 8,   32, 48,   true,  true,
        24, 32, 32, 1.5, 6),

    POTATO(
        true,    4, 16, 4, 16,  16, 24,   true,  true,
        16, 24, 24, 1.0, 4),

    /**
     * Its zero values are never written, because apply returns early for CUSTOM.
     */
    CUSTOM(false, 0, 0, 0, 0,   0, 0,   false, false,
        0, 0, 0, 0.0, 0);

    public final boolean tickEnabled;
    public final int fullRate;
    public final int reducedRate;
    public final int midDivisor;
    public final int farDivisor;
    public final int beRenderDistance;
    public final int otherBeRenderDistance;
    public final boolean behindCamera;
    public final boolean soundCulling;
    public final int sableFullRateDistance;
    public final int sableRenderDistance;
    public final int soundCullDistance;
    public final double soundBudgetMs;
    public final int soundProtectDistance;

    QualityPresets(boolean tickEnabled, int fullRate, int reducedRate,
                   int midDivisor, int farDivisor, int beRenderDistance,
                   int otherBeRenderDistance, boolean behindCamera, boolean soundCulling,
                   int sableFullRateDistance, int sableRenderDistance, int soundCullDistance,
                   double soundBudgetMs, int soundProtectDistance) {
        this.tickEnabled = tickEnabled;
        this.fullRate = fullRate;
        this.reducedRate = reducedRate;
        this.midDivisor = midDivisor;
        this.farDivisor = farDivisor;
        this.beRenderDistance = beRenderDistance;
        this.otherBeRenderDistance = otherBeRenderDistance;
        this.behindCamera = behindCamera;
        this.soundCulling = soundCulling;
        this.sableFullRateDistance = sableFullRateDistance;
        this.sableRenderDistance = sableRenderDistance;
        this.soundCullDistance = soundCullDistance;
        this.soundBudgetMs = soundBudgetMs;
        this.soundProtectDistance = soundProtectDistance;
    }

    /**
     * tickEnabled also sets the sub-level tick flag, and soundCulling sets both the distance
     * culling flag and local sound culling.
     */
    public void apply() {
        if (this == CUSTOM) return;
        TickControllerClientConfig.setValues(
                tickEnabled, fullRate, reducedRate,
                farDivisor, beRenderDistance);
        TickControllerClientConfig.setMidDivisor(midDivisor);
        TickControllerClientConfig.setOtherRenderDistance(otherBeRenderDistance);
        TickControllerClientConfig.setCullingFlags(behindCamera, soundCulling);
        TickControllerClientConfig.setSoundLocalCulling(soundCulling);
        // The current sableSoundProjection is passed back unchanged, so applying a preset never
        // alters it.
        TickControllerClientConfig.setSableValues(tickEnabled,
                sableFullRateDistance, sableRenderDistance,
                TickControllerClientConfig.sableSoundProjection);
        TickControllerClientConfig.setSoundGate(soundCullDistance,
                soundBudgetMs, soundProtectDistance);
    }

    /**
     * Only nine fields are compared; the sub-level and sound-gate values are not, so a config that
     * differs only there still reports the preset. For example, tick reduction on, distances 24
     * and 48, divisors 2 and 8, render distances 32 and 48, and both culling flags on returns
     * LIGHT.
     */
    public static QualityPresets detect() {
        for (QualityPresets p : values()) {
            if (p == CUSTOM) continue;
            if (TickControllerClientConfig.distanceTickReduction != p.tickEnabled) continue;
            if (TickControllerClientConfig.fullRateDistance != p.fullRate) continue;
            if (TickControllerClientConfig.reducedRateDistance != p.reducedRate) continue;
            if (TickControllerClientConfig.midDivisor != p.midDivisor) continue;
            if (TickControllerClientConfig.farDivisor != p.farDivisor) continue;
            if (TickControllerClientConfig.beRenderDistance != p.beRenderDistance) continue;
            if (TickControllerClientConfig.otherBeRenderDistance != p.otherBeRenderDistance) continue;
            if (TickControllerClientConfig.behindCameraCulling != p.behindCamera) continue;
            if (TickControllerClientConfig.soundDistanceCulling != p.soundCulling) continue;
            return p;
        }
        return CUSTOM;
    }
}
