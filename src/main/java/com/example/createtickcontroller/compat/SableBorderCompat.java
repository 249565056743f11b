package com.example.createtickcontroller.compat;

import com.example.createtickcontroller.config.TickControllerConfig;
import com.mojang.logging.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.border.WorldBorder;

import org.slf4j.Logger;

/** Disables Sable's world-border handling on a level's {@link WorldBorder} by nulling its injected
 *  {@code sable$level} field while it cannot matter.
 *
 *  Checked every server tick for each level:
 *    1. {@link TickControllerConfig#sableBorderFastPath} is enabled and the Sable classes/fields resolve;
 *    2. the level has no Sable sub-level container, or its whole plot region lies inside the vanilla
 *       border with a 512-block margin.
 *  When the plot region no longer fits, the saved level is restored the same tick. */
public final class SableBorderCompat {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Required headroom between the plot region and the vanilla border, in blocks. */
    private static final double MARGIN = 512.0;

    private static int state = 0; // 0 = unresolved, 1 = resolved, -1 = unavailable (compat disabled)

    private static Method getContainer;
    private static Field fOriginX, fOriginZ, fLogPlotSize, fLogSideLength;
    private static Field levelField;

    /** Borders whose level field we currently hold nulled → original level to restore. */
    private static final Map<WorldBorder, Level> disabled = new WeakHashMap<>();

    public static void serverTick(MinecraftServer server) {
        if (!TickControllerConfig.sableBorderFastPath) {
            // Feature toggled off mid-session: put every level back so we never leave the field nulled.
            restoreAll();
            return;
        }
        if (!resolve()) return; // Sable/reflection unavailable — permanent vanilla behavior
        for (ServerLevel level : server.getAllLevels()) {
            tickLevel(level);
        }
    }

    private static void tickLevel(ServerLevel level) {
        WorldBorder border = level.getWorldBorder();
        try {
            // The method is static, so the receiver is null. The level is its only argument.
            Object container = getContainer.invoke(null, level); // null for non-Sable dimensions
            boolean canDisable = container == null || plotRegionInsideBorder(container, border);

            // A null here means this border is already disabled, whether by this class or by
            // something else.
            Level current = (Level) levelField.get(border);
            if (canDisable) {
                if (current != null) {
                    // Save the level before nulling the field, so that restoreAll() and the OFF
                    // branch can put it back.
                    disabled.put(border, current);
                    levelField.set(border, null);
                    LOGGER.info("Sable border fast path ON for {} (plot region inside vanilla border)",
                            level.dimension().location());
                }
            } else if (current == null) {
                // Only restore borders this class nulled. A null that was set elsewhere is left as
                // it is.
                Level saved = disabled.remove(border);
                if (saved != null) {
                    levelField.set(border, saved);
                    LOGGER.info("Sable border fast path OFF for {} (plot region outside/near border)",
                            level.dimension().location());
                }
            }
        } catch (Throwable t) {
            // Never let this crash the server: restore state and disable the compat entirely.
            state = -1;
            restoreAll();
            LOGGER.warn("Sable border fast path disabled after error", t);
        }
    }

    /** True only when the whole plot region [origin, origin + side) in plot coordinates, converted to
     *  blocks, is inside the vanilla border with MARGIN to spare. */
    private static boolean plotRegionInsideBorder(Object container, WorldBorder border) throws Exception {
        int originX = fOriginX.getInt(container);
        int originZ = fOriginZ.getInt(container);
        int logPlotSize = fLogPlotSize.getInt(container);
        int logSideLength = fLogSideLength.getInt(container);
        long side = 1L << logSideLength;
        // Shift by logPlotSize to convert plots to chunks, then by 4 to convert chunks to blocks.
        // For example, originX 2 with logPlotSize 3 gives 2<<3<<4 = 256.
        long minBlockX = ((long) originX) << logPlotSize << 4;
        // The end is exclusive, hence the -1. With side 4 (logSideLength 2), origin 2 and
        // logPlotSize 3, this gives (6<<3<<4)-1 = 767. Adding the long side widens the sum before
        // shifting.
        long maxBlockX = ((originX + side) << logPlotSize << 4) - 1;
        long minBlockZ = ((long) originZ) << logPlotSize << 4;
        long maxBlockZ = ((originZ + side) << logPlotSize << 4) - 1;
        // The margin is applied on every side. A region that touches the border by less than 512
        // blocks keeps Sable's handling.
        return minBlockX >= border.getMinX() + MARGIN
                && maxBlockX <= border.getMaxX() - MARGIN
                && minBlockZ >= border.getMinZ() + MARGIN
                && maxBlockZ <= border.getMaxZ() - MARGIN;
    }

    private static void restoreAll() {
        if (disabled.isEmpty()) return;
        for (Map.Entry<WorldBorder, Level> e : disabled.entrySet()) {
            try {
                // Only fill a field that is still null, so a level that was set since it was
                // nulled is not overwritten. A failure on one border does not stop the others.
                if (levelField.get(e.getKey()) == null) levelField.set(e.getKey(), e.getValue());
            } catch (Throwable ignored) {
            }
        }
        // The map is cleared even when some restores failed, so nothing is retried later.
        disabled.clear();
    }

    private static boolean resolve() {
        // Resolution runs only once. Success or failure is cached in state for the rest of the
        // session.
        if (state != 0) return state == 1;
        try {
            Class<?> containerClass = Class.forName("dev.ryanhcode.sable.api.sublevel.SubLevelContainer");
            getContainer = containerClass.getMethod("getContainer", Level.class);
            fOriginX = containerClass.getDeclaredField("originX");
            fOriginZ = containerClass.getDeclaredField("originZ");
            fLogPlotSize = containerClass.getDeclaredField("logPlotSize");
            fLogSideLength = containerClass.getDeclaredField("logSideLength");
            fOriginX.setAccessible(true);
            fOriginZ.setAccessible(true);
            fLogPlotSize.setAccessible(true);
            fLogSideLength.setAccessible(true);

            levelField = WorldBorder.class.getDeclaredField("sable$level");
            levelField.setAccessible(true);

            state = 1;
            return true;
        } catch (ClassNotFoundException e) {
            // A missing class means Sable is not installed, so there is no warning. Any other
            // failure is logged as an API mismatch.
            state = -1; // Sable container class not present
            return false;
        } catch (Throwable t) {
            state = -1;
            LOGGER.warn("Sable border fast path unavailable (API mismatch)", t);
            return false;
        }
    }

    private SableBorderCompat() {
    }
}
