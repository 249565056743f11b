package com.example.createtickcontroller.kinetics;

import com.example.createtickcontroller.config.TickControllerConfig;
import com.simibubi.create.content.kinetics.KineticNetwork;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects kinetic networks whose stress changed during a server tick and recomputes each once at
 * the end of the tick. Server thread only.
 */
public final class KineticStressCoalescer {
    /** Networks do not override equals, so the set holds each network object once. */
    private static final Set<KineticNetwork> PENDING = new LinkedHashSet<>();
    /**
     * True only while flush() runs, so the flush's own updateStress() calls are not queued again.
     */
    private static boolean flushing;

    private KineticStressCoalescer() {}

    /**
     * Queues the network and returns true when its recomputation should wait for the flush. Calls
     * made during the flush itself, and every call while the setting is off, run at once.
     */
    public static boolean defer(KineticNetwork network) {
        // While off, false lets the original updateStress() run; networks queued earlier still go
        // in the next flush.
        if (!TickControllerConfig.kineticStressCoalescing || flushing) return false;
        PENDING.add(network);
        return true;
    }

    /** Recomputes every queued network once, in the order they were first queued. */
    public static void flush() {
        if (PENDING.isEmpty()) return;
        // Without this flag the mixin would cancel each updateStress() below and queue it again;
        // it also keeps defer() from adding to PENDING during the loop.
        flushing = true;
        try {
            for (KineticNetwork network : PENDING) network.updateStress();
        } finally {
            // In finally, so a failing network still empties the queue; the networks after it are
            // not recomputed.
            PENDING.clear();
            flushing = false;
        }
    }

    public static void clear() {
        // Drops queued networks without recomputing them.
        PENDING.clear();
    }
}
