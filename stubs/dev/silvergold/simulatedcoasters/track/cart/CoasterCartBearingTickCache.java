// Stand-in for Simulated Coasters' CoasterCartBearingTickCache (not that mod's code): the bearing
// data the coaster mod keeps per dimension, which its carts fill as they tick (here nothing does).
package dev.silvergold.simulatedcoasters.track.cart;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class CoasterCartBearingTickCache {
    private static final Map<ResourceKey<Level>, Map<BlockPos, Object>> BEARINGS = new HashMap<>();

    private CoasterCartBearingTickCache() {}

    /** Drops every bearing's data, so it is worked out afresh. */
    public static void invalidate() {
        BEARINGS.clear();
    }

    public static void remove(ResourceKey<Level> dimension, BlockPos bearing) {
        Map<BlockPos, Object> bearings = BEARINGS.get(dimension);
        if (bearings != null) bearings.remove(bearing);
    }

    public static void clearDimension(ResourceKey<Level> dimension) {
        BEARINGS.remove(dimension);
    }
}
