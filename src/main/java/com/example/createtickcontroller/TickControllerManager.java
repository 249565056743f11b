package com.example.createtickcontroller;

import com.example.createtickcontroller.client.CullingExclusions;
import com.example.createtickcontroller.network.NetworkHandler;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;

import java.util.Map;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Tick divisors for Create smart block entities: a divisor N makes a block entity tick once every N
 * game ticks. Per-class divisors come from the server config, the dynamic divisor from
 * DynamicTickController; the larger applies. On a client the values are the ones the server synced,
 * so client-side simulation stays in step with the server.
 */
public final class TickControllerManager {
    /** Block entity simple class name to a divisor of at least 2; replaced whole, never mutated. */
    private static volatile Map<String, Integer> classDivisors = Map.of();
    /**
     * 1 means no dynamic throttling; set only through setDynamicDivisor, which keeps it at least
     * 1.
     */
    private static volatile int dynamicDivisor = 1;
    /** Set when either value really changed, cleared when serverTick() has sent them. */
    private static volatile boolean changed;

    private TickControllerManager() {}

    public static boolean shouldTick(BlockEntity be) {
        // The divisors are for Create block entities; every other block entity always ticks.
        if (!(be instanceof SmartBlockEntity)) return true;
        // Keyed by simple name, so same-named classes in different packages share a divisor.
        // Example: dynamic 2 and class 4 give 4.
        int divisor = Math.max(dynamicDivisor, classDivisors.getOrDefault(be.getClass().getSimpleName(), 1));
        if (divisor <= 1) return true;
        // Excluded classes (contraptions, vehicle parts) always tick, as on the client.
        if (CullingExclusions.isExcluded(be.getClass())) return true;
        Level level = be.getLevel();
        // A block entity without a level has no game time to phase against.
        if (level == null) return true;
        // The same position-hashed phase as ClientTickGate, so neighbours tick on different game
        // ticks; both terms are non-negative, so the remainder is too.
        long t = level.getGameTime() + ((be.getBlockPos().asLong() * -7046029254386353131L) >>> 32);
        // Divisor 4: the block entity ticks when game time plus its phase is a multiple of 4, one
        // game tick in four.
        return t % divisor == 0;
    }

    public static void setClassDivisors(Map<String, Integer> divisors) {
        // An equal map, as on a config reload that left the divisors alone, marks nothing for
        // sync.
        if (divisors.equals(classDivisors)) return;
        // Map.copyOf gives an unmodifiable copy and throws on a null key or value.
        classDivisors = Map.copyOf(divisors);
        changed = true;
    }

    public static void setDynamicDivisor(int divisor) {
        // A divisor below 1, from any caller or a received packet, counts as 1.
        int d = Math.max(1, divisor);
        if (d == dynamicDivisor) return;
        dynamicDivisor = d;
        changed = true;
    }

    public static Map<String, Integer> getClassDivisors() {
        // The returned map is unmodifiable; callers copy it to sort or change it.
        return classDivisors;
    }

    public static int getDynamicDivisor() {
        return dynamicDivisor;
    }

    /** Sends changed divisors to every player, once per change. */
    public static void serverTick() {
        if (!changed) return;
        // Cleared before sending: a change made during the send sets the flag again and goes out
        // on a later call.
        changed = false;
        NetworkHandler.syncToAll();
    }
}
