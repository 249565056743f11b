package com.example.createtickcontroller.client;

import com.example.createtickcontroller.config.TickControllerClientConfig;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side tick throttle for Create smart block entities by camera distance. Camera position is
 * read once per level and game tick and reused for every block entity in that tick.
 */
public class ClientTickGate {
    /**
     * Long.MIN_VALUE is never a real game time, so the first call always refreshes the cache.
     */
    private static long cachedGameTime = Long.MIN_VALUE;
    private static Level cachedLevel;
    private static double camX, camY, camZ;

    public static boolean shouldSkip(BlockEntity be) {
        if (!TickControllerClientConfig.distanceTickReduction) return false;
        if (!(be instanceof SmartBlockEntity sbe)) return false;

        Level level = be.getLevel();
        if (level == null) return false;

        long now = level.getGameTime();
        if (level != cachedLevel || now != cachedGameTime) {
            // When the level is not the one being rendered, the camera position does not apply and
            // the block entity ticks normally.
            if (!refreshCache(level, now)) return false;
        }

        BlockPos pos = be.getBlockPos();
        // Distance is measured to the block centre, hence the +0.5 offsets.
        double dx = camX - (pos.getX() + 0.5);
        double dy = camY - (pos.getY() + 0.5);
        double dz = camZ - (pos.getZ() + 0.5);
        double distSq = dx * dx + dy * dy + dz * dz;

        // Near band: full tick rate.
        if (distSq <= TickControllerClientConfig.fullRateDistanceSq) return false;

        // Virtual block entities always tick at full rate.
        if (sbe.isVirtual()) return false;

        // Excluded classes always tick at full rate.
        if (CullingExclusions.isExcluded(be.getClass())) return false;

        // Block entities inside a Sable sub-level are only throttled when enabled,
        // and are measured from their projected world position.
        if (SableClientCompat.isInSubLevel(level, pos, now)) {
            if (!TickControllerClientConfig.sableTickReduction) return false;
            double trueDistSq = SableClientCompat.projectedDistSq(level, pos, camX, camY, camZ);
            // A negative result means projection failed; the block entity then ticks at full rate
            // rather than use a wrong distance.
            if (trueDistSq < 0.0 || trueDistSq <= TickControllerClientConfig.sableFullRateDistanceSq) return false;
            distSq = trueDistSq;
        }

        // Position-hashed phase offset so neighbouring block entities don't skip on the same ticks.
        long t = now + ((pos.asLong() * -7046029254386353131L) >>> 32);

        // Mid or far band divisor; a non-negative mask allows a bitwise remainder.
        int divisor;
        // Example: a divisor of 4 with mask 3 ticks when (t & 3) == 0, one tick in four; a
        // negative mask falls back to t % divisor.
        int mask;
        if (distSq <= TickControllerClientConfig.reducedRateDistanceSq) {
            divisor = TickControllerClientConfig.midDivisor;
            mask = TickControllerClientConfig.midDivisorMask;
        } else {
            divisor = TickControllerClientConfig.farDivisor;
            mask = TickControllerClientConfig.farDivisorMask;
        }

        // t is usually positive, but if it were negative, % gives a negative remainder; that is
        // still nonzero, so the skip outcome is unchanged.
        long rem = mask >= 0 ? (t & mask) : (t % divisor);
        return rem != 0;
    }

    /**
     * Returns false, leaving the cache untouched, when the level is not the client's current
     * level.
     */
    private static boolean refreshCache(Level level, long now) {
        Minecraft mc = Minecraft.getInstance();
        if (level != mc.level) return false;

        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        camX = cam.x;
        camY = cam.y;
        camZ = cam.z;
        cachedLevel = level;
        cachedGameTime = now;
        return true;
    }
}
