package com.example.createtickcontroller.compat;

import com.example.createtickcontroller.config.TickControllerConfig;

import it.unimi.dsi.fastutil.longs.Long2IntOpenHashMap;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;

/**
 * Create Diesel Generators' base oil amount per chunk, which is expensive to compute and fixed for a
 * world, cached per level and chunk. The outer WeakHashMap drops a level's entries with the level.
 *
 * Config-gated via {@link TickControllerConfig#dieselOilCache}.
 */
public final class DieselOilCache {
    /**
     * One fastutil map per level, keyed by ChunkPos.toLong().
     */
    private static final Map<ServerLevel, Long2IntOpenHashMap> CACHE = new WeakHashMap<>();

    private DieselOilCache() {}

    /** The cached amount, or null on a miss or while the cache is off. */
    public static Integer get(ServerLevel level, ChunkPos pos) {
        if (!TickControllerConfig.dieselOilCache) return null;
        Long2IntOpenHashMap byChunk = CACHE.get(level);
        long key = pos.toLong();
        // containsKey first: get() on a missing key returns the map's default 0, which would look
        // like a cached amount of 0.
        return byChunk != null && byChunk.containsKey(key) ? byChunk.get(key) : null;
    }

    public static void put(ServerLevel level, ChunkPos pos, int amount) {
        // Turning the cache off stops new entries but keeps old ones, which get() serves again
        // once it is back on.
        if (!TickControllerConfig.dieselOilCache) return;
        CACHE.computeIfAbsent(level, l -> new Long2IntOpenHashMap()).put(pos.toLong(), amount);
    }

    /** Drops every cached amount; later lookups compute again. */
    public static void clear() {
        // Empties every level's entries at once.
        CACHE.clear();
    }
}
