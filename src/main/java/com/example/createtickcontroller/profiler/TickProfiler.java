package com.example.createtickcontroller.profiler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sums the server-side tick time of Create block entities per class while a profile runs. Server
 * thread only; the tick mixin records, the server tick counts the profiled ticks.
 */
public final class TickProfiler {
    /** How many classes a report lists. */
    private static final int REPORT_SIZE = 10;

    /** Per class: total nanoseconds and number of ticks. */
    private static final Map<Class<?>, long[]> TIMES = new HashMap<>();
    /**
     * Volatile so isRunning sees the latest start, stop or clear without locking.
     */
    private static volatile boolean running;
    private static int serverTicks;

    private TickProfiler() {}

    public static boolean isRunning() {
        return running;
    }

    /** Starts a new profile, dropping any earlier results. */
    public static void start() {
        TIMES.clear();
        serverTicks = 0;
        running = true;
    }

    public static void record(Class<?> blockEntityClass, long nanos) {
        // Ticks timed while no profile runs are dropped, so nothing leaks into the next profile.
        if (!running) return;
        // Index 0 sums nanoseconds and index 1 counts ticks; a class gets its array on its first
        // recorded tick.
        long[] time = TIMES.computeIfAbsent(blockEntityClass, c -> new long[2]);
        time[0] += nanos;
        time[1]++;
    }

    public static void serverTick() {
        if (running) serverTicks++;
    }

    /**
     * Stops the profile and returns its report: the costliest classes by total tick time, most
     * first, each with its time per profiled server tick.
     */
    public static List<String> stop() {
        running = false;
        List<String> report = new ArrayList<>();
        // The class count is taken before the limit, so it can exceed the REPORT_SIZE lines that
        // follow.
        report.add(String.format("Profiled %d server ticks, %d block entity classes", serverTicks, TIMES.size()));
        // At least 1, so a profile stopped before any server tick divides by 1; e.g. 80,000,000 ns
        // over 40 ticks prints 2.000 ms/tick.
        int ticks = Math.max(1, serverTicks);
        TIMES.entrySet().stream()
                .sorted((a, b) -> Long.compare(b.getValue()[0], a.getValue()[0]))
                .limit(REPORT_SIZE)
                .forEach(e -> report.add(String.format("%s: %.3f ms/tick over %d ticks",
                        e.getKey().getSimpleName(), e.getValue()[0] / 1_000_000.0 / ticks, e.getValue()[1])));
        return report;
    }

    /** Stops any profile and forgets its results. */
    public static void clear() {
        running = false;
        TIMES.clear();
        serverTicks = 0;
    }
}
