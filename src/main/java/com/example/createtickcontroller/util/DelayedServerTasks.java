package com.example.createtickcontroller.util;

import java.util.PriorityQueue;

/**
 * Runs tasks on the server thread a given number of server ticks from now, e.g. a command's report
 * when its profile ends. Server thread only.
 */
public final class DelayedServerTasks {
    private record Task(long dueTick, long order, Runnable task) {}

    /** Due tick first, then the order of scheduling. */
    private static final PriorityQueue<Task> TASKS = new PriorityQueue<>(
            (a, b) -> a.dueTick != b.dueTick ? Long.compare(a.dueTick, b.dueTick) : Long.compare(a.order, b.order));
    private static long currentTick;
    private static long scheduled;

    private DelayedServerTasks() {}

    /** The task runs during the ticks-th call of tick() from now; 0 or less means the next one. */
    public static void schedule(int ticks, Runnable task) {
        // The order counter breaks ties, so tasks due on the same tick run in scheduling order. A
        // delay below 1 becomes 1, so a task never runs in the tick that schedules it.
        TASKS.add(new Task(currentTick + Math.max(1, ticks), scheduled++, task));
    }

    public static void tick() {
        currentTick++;
        // A task scheduled from a running task with a delay of 0 is due at currentTick + 1, so
        // this loop leaves it for the next tick.
        while (!TASKS.isEmpty() && TASKS.peek().dueTick <= currentTick) {
            TASKS.poll().task.run();
        }
    }

    public static void clear() {
        TASKS.clear();
    }
}
