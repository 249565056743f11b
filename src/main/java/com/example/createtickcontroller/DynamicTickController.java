package com.example.createtickcontroller;

import com.example.createtickcontroller.config.TickControllerConfig;
import com.mojang.logging.LogUtils;

import net.minecraft.server.MinecraftServer;

import org.slf4j.Logger;

/**
 * Raises the dynamic tick divisor while the server is slower than dynamicTargetMspt and lowers it
 * again once the server recovers. Checked once a second; the gap between the target and three
 * quarters of it keeps the divisor from flapping.
 */
public final class DynamicTickController {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int CHECK_INTERVAL_TICKS = 20;

    private DynamicTickController() {}

    public static void onServerTick(MinecraftServer server) {
        if (!TickControllerConfig.dynamicTickControl) {
            // Turned off: every block entity goes back to its configured rate at once.
            change(1, "dynamic tick control off");
            return;
        }
        // Decides only on every twentieth game tick, so the divisor moves at most one step per
        // check.
        if (server.getTickCount() % CHECK_INTERVAL_TICKS != 0) return;

        // Nanoseconds to milliseconds: 52,000,000 ns is 52.0 ms.
        double mspt = server.getAverageTickTimeNanos() / 1_000_000.0;
        int current = TickControllerManager.getDynamicDivisor();
        if (mspt > TickControllerConfig.dynamicTargetMspt) {
            // Doubles toward the cap: 1, 2, 4 with the default cap of 4. A cap lowered below the
            // current divisor pulls it down to the cap at the next slow check.
            change(Math.min(current * 2, TickControllerConfig.dynamicMaxDivisor), String.format("average tick %.1f ms", mspt));
        } else if (mspt < TickControllerConfig.dynamicTargetMspt * 0.75) {
            // Halves only below three quarters of the target, 33.75 ms for 45; integer division
            // takes 3 to 1, and 1 stays 1. Between the two bounds nothing changes.
            change(Math.max(current / 2, 1), String.format("average tick %.1f ms", mspt));
        }
    }

    private static void change(int divisor, String reason) {
        int previous = TickControllerManager.getDynamicDivisor();
        // The disabled path calls this every tick, so equal values return here and the log stays
        // quiet.
        if (divisor == previous) return;
        TickControllerManager.setDynamicDivisor(divisor);
        LOGGER.info("Dynamic tick divisor {} -> {} ({})", previous, divisor, reason);
    }
}
