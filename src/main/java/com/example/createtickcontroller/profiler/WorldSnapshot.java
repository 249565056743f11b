package com.example.createtickcontroller.profiler;

import com.example.createtickcontroller.TickControllerManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * An immutable picture of the server, captured on the server thread once a second, for readers on
 * other threads such as the admin web server.
 */
public final class WorldSnapshot {
    /**
     * 20 server ticks, one second at the normal 20 ticks per second.
     */
    private static final int CAPTURE_INTERVAL_TICKS = 20;

    public record LevelInfo(String dimension, int loadedChunks) {}

    public record Snapshot(int tickCount, double averageTickMs, List<String> players, List<LevelInfo> levels,
                           Map<String, Integer> tickDivisors, int dynamicDivisor) {}

    /**
     * Null before the first capture and after clear.
     */
    private static volatile Snapshot latest;

    private WorldSnapshot() {}

    public static void serverTick(MinecraftServer server) {
        // Captures on ticks 0, 20, 40 and so on, so the snapshot lags the server by at most 19
        // ticks.
        if (server.getTickCount() % CAPTURE_INTERVAL_TICKS == 0) capture(server);
    }

    /** Captures a snapshot now; server thread only. */
    public static Snapshot capture(MinecraftServer server) {
        List<String> players = new ArrayList<>();
        for (ServerPlayer player : server.getPlayerList().getPlayers()) players.add(player.getName().getString());
        List<LevelInfo> levels = new ArrayList<>();
        for (ServerLevel level : server.getAllLevels()) {
            levels.add(new LevelInfo(level.dimension().location().toString(), level.getChunkSource().getLoadedChunksCount()));
        }
        // The player and level lists are copied with List.copyOf, so the snapshot does not follow
        // later changes to the lists built above.
        Snapshot snapshot = new Snapshot(server.getTickCount(), server.getAverageTickTimeNanos() / 1_000_000.0,
                List.copyOf(players), List.copyOf(levels), TickControllerManager.getClassDivisors(),
                TickControllerManager.getDynamicDivisor());
        // Written to the volatile field only once the record is complete, so a reader on another
        // thread sees all of its fields.
        latest = snapshot;
        return snapshot;
    }

    /** The latest snapshot, or null before the first capture. */
    public static Snapshot latest() {
        return latest;
    }

    public static void clear() {
        latest = null;
    }
}
