package com.example.createtickcontroller.compat;

import com.example.createtickcontroller.config.TickControllerConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/** Short-TTL shared cache of scan results, keyed by (plot, start block). Entries expire after
 *  {@link TickControllerConfig#coasterScanCacheTicks} server ticks; the outer WeakHashMap drops with its plot.
 *
 *  Config-gated via {@link TickControllerConfig#coasterScanCache}. */
public final class CoasterScanCache {

    /** Per-plot map: scan-start block → cached entry. */
    private static final Map<Object, Map<Object, Entry>> CACHE = new WeakHashMap<>();

    private record Entry(long expiry, Object result) {}

    /** Current server tick, or {@link Long#MIN_VALUE} when no server is running; put() never caches
     *  without a server tick. */
    private static long now() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server != null ? server.getTickCount() : Long.MIN_VALUE;
    }

    public static Object get(Object plot, Object block) {
        if (!TickControllerConfig.coasterScanCache) return null;
        Map<Object, Entry> byBlock = CACHE.get(plot);
        if (byBlock == null) return null;
        Entry e = byBlock.get(block);
        // The expiry tick is inclusive: a result put at tick 100 with a 20-tick TTL is served
        // through tick 120. With no server, now() is Long.MIN_VALUE, so every lookup misses.
        long t = now();
        return (e != null && t != Long.MIN_VALUE && t <= e.expiry()) ? e.result() : null;
    }

    public static void put(Object plot, Object block, Object result) {
        // Null results are never stored, because get() already uses null to mean a miss.
        if (!TickControllerConfig.coasterScanCache || result == null) return;
        long t = now();
        if (t == Long.MIN_VALUE) return; // no server time → don't cache
        // Each plot usually holds only a few start blocks, so the per-plot map starts small.
        CACHE.computeIfAbsent(plot, p -> new HashMap<>(4))
                .put(block, new Entry(t + TickControllerConfig.coasterScanCacheTicks, result));
    }

    /** Drops every cached entry; later lookups simply re-scan. */
    public static void clear() { CACHE.clear(); }

    private CoasterScanCache() {}
}
