package com.example.createtickcontroller.client;

import com.mojang.logging.LogUtils;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;

import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.slf4j.Logger;

/**
 * Client-side bridge to Sable's sub-level helper, used for true-distance
 * checks of block entities and sounds inside sub-levels.
 *
 * All access is reflective so the mod runs without Sable; if resolution
 * fails the bridge is disabled and every query falls back to plain behaviour.
 */
public final class SableClientCompat {
    /**
     * The state is volatile so the fast path in present() needs no lock; resolve() is synchronized
     * so only one thread resolves at a time.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    // -1 = resolved absent, 0 = not yet resolved, 1 = resolved usable.
    private static final int UNRESOLVED = 0, RESOLVED = 1, ABSENT = -1;
    /**
     * Only resolve() moves this off UNRESOLVED, and once set it never changes again.
     */
    private static volatile int state = UNRESOLVED;

    // Sable.HELPER may still be null when first queried, so a null helper is
    // retried a capped number of times before the bridge is disabled.
    private static int retries = 0;
    /**
     * Each present() call while HELPER is still null counts one retry; after 200, Sable is treated
     * as absent for the rest of the session.
     */
    private static final int MAX_RETRIES = 200;

    // Sable's helper and the resolved method handles.
    private static Object helper;
    private static MethodHandle getContaining;  // getContaining(Level,int,int)
    private static MethodHandle projectOut;     // projectOutOfSubLevel(Level,Vector3dc,Vector3d):Vector3d
    private static MethodHandle distSqHandle;   // distanceSquaredWithSubLevels(Level,Vector3dc,double,double,double):double
    private static MethodHandle cameraPosGetter; // getter for the dispatcher's sable$cameraPos field, or null

    private SableClientCompat() {}

    public static boolean present() {
        int s = state;
        if (s == RESOLVED) return true;
        if (s == ABSENT) return false;
        return resolve();
    }

    /**
     * Re-checks the state under the lock, because another thread may have finished resolving
     * first.
     */
    private static synchronized boolean resolve() {
        if (state != UNRESOLVED) return state == RESOLVED;
        try {
            // ClassNotFoundException here means Sable is not installed, and the bridge turns off
            // silently with no warning.
            Class<?> sable = Class.forName("dev.ryanhcode.sable.Sable");
            Object h = sable.getField("HELPER").get(null);
            if (h == null) {
                // Not initialized yet - retry without disabling.
                if (++retries >= MAX_RETRIES) {
                    state = ABSENT;
                    LOGGER.warn("Sable is installed but Sable.HELPER never initialized"
                            + " - shipboard true-distance optimizations disabled");
                }
                return false;
            }
            // publicLookup can only reach public members; the private dispatcher field is made
            // accessible first and read through a getter handle.
            var lookup = MethodHandles.publicLookup();
            Class<?> companion = Class.forName("dev.ryanhcode.sable.ActiveSableCompanion");
            Class<?> vector3dc = Class.forName("org.joml.Vector3dc");
            getContaining  = lookup.unreflect(companion.getMethod("getContaining", Level.class, int.class, int.class));
            projectOut     = lookup.unreflect(companion.getMethod("projectOutOfSubLevel", Level.class, vector3dc, Vector3d.class));
            distSqHandle   = lookup.unreflect(companion.getMethod("distanceSquaredWithSubLevels", Level.class, vector3dc, double.class, double.class, double.class));
            // Without the dispatcher's camera override field, moveCameraPosForCheck()
            // falls back to the given camera position.
            try {
                Field f = BlockEntityRenderDispatcher.class.getDeclaredField("sable$cameraPos");
                f.setAccessible(true);
                cameraPosGetter = lookup.unreflectGetter(f);
            } catch (Throwable t) {
                cameraPosGetter = null;
                LOGGER.warn("Sable dispatcher camera override field not found - shipboard render culling disabled (tick/sound fixes still active)");
            }
            // Set last, only after every required handle resolved, so a RESOLVED state always has
            // a usable helper.
            helper = h;
            state = RESOLVED;
            LOGGER.info("Sable client bridge resolved - true-distance optimizations active for sub-level block entities");
            return true;
        } catch (ClassNotFoundException e) {
            // Any failure, even a partial one, disables the whole bridge, since some handles may
            // be left unset.
            state = ABSENT;
            return false;
        } catch (Throwable t) {
            state = ABSENT;
            LOGGER.warn("Sable client bridge failed to resolve - shipboard true-distance optimizations disabled", t);
            return false;
        }
    }

    // ===== Is this position inside a sub-level? =====
    // Results are cached per chunk column; the cache is flushed on a level
    // change or after CACHE_TTL_TICKS game ticks.

    private static final Object NOT_IN_SUBLEVEL = new Object(); // cache sentinel
    /**
     * Entries are at most 100 game ticks old, so a sub-level that moves over a chunk is picked up
     * within that time.
     */
    private static final long CACHE_TTL_TICKS = 100;
    private static final Long2ObjectOpenHashMap<Object> chunkCache
            = new Long2ObjectOpenHashMap<>();
    private static Level cacheLevel;
    private static long cacheFlushTime = Long.MIN_VALUE;

    /**
     * Not synchronized and uses shared static state, so it is meant for the client thread only.
     */
    public static boolean isInSubLevel(Level level, BlockPos pos, long gameTime) {
        if (!present()) return false;
        if (level != cacheLevel || gameTime - cacheFlushTime > CACHE_TTL_TICKS) {
            chunkCache.clear();
            cacheLevel = level;
            cacheFlushTime = gameTime;
        }
        long key = ChunkPos.asLong(pos);
        Object cached = chunkCache.get(key);
        // The map cannot store null, so a sentinel marks "no sub-level"; a failed lookup is cached
        // as not in a sub-level.
        if (cached == null) {
            Object subLevel;
            try {
                // Chunk coordinates are block coordinates shifted right by 4, e.g. x = 37 gives
                // chunk 2.
                subLevel = getContaining.invoke(helper, level, pos.getX() >> 4, pos.getZ() >> 4);
            } catch (Throwable t) {
                subLevel = null;
            }
            if (subLevel == null) {
                cached = NOT_IN_SUBLEVEL;
            } else {
                cached = subLevel;
            }
            chunkCache.put(key, cached);
        }
        return cached != NOT_IN_SUBLEVEL;
    }

    // ===== True world distance for block entities in sub-levels =====
    // Reused scratch vectors for the reflective calls, avoiding per-call allocation.
    private static final Vector3d scratchIn  = new Vector3d();
    /**
     * These shared scratch vectors make projectedDistSq and soundDistSq single-threaded; a
     * concurrent call would overwrite the other's input.
     */
    private static final Vector3d scratchOut = new Vector3d();

    /** Returns the projected distance², or -1 if projection failed. */
    public static double projectedDistSq(Level level, BlockPos pos,
                                         double camX, double camY, double camZ) {
        // Any failure, including a null result from the projection, returns -1, which callers read
        // as "use full rate".
        try {
            scratchIn.set(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5);
            Vector3d world = (Vector3d)
                    projectOut.invoke(helper, level, scratchIn, scratchOut);
            double dx = camX - world.x, dy = camY - world.y, dz = camZ - world.z;
            return dx * dx + dy * dy + dz * dz;
        } catch (Throwable t) {
            return -1.0;
        }
    }

    /**
     * Squared distance from the camera to a world point, taking sub-levels
     * into account through Sable. Falls back to the plain squared distance
     * if the call fails.
     */
    public static double soundDistSq(Level world, double sx, double sy, double sz,
                                     double camX, double camY, double camZ) {
        // If the call fails, this falls back to the plain squared distance with no sub-level
        // handling.
        try {
            scratchIn.set(sx, sy, sz);
            return (double) distSqHandle.invoke(helper, world, scratchIn, camX, camY, camZ);
        } catch (Throwable t) {
            double dx = camX - sx, dy = camY - sy, dz = camZ - sz;
            return dx * dx + dy * dy + dz * dz;
        }
    }

    // ===== Camera override for render culling =====

    /**
     * Returns the dispatcher's Sable camera override if the field is available
     * and set, otherwise the given fallback position.
     */
    public static Vec3 moveCameraPosForCheck(
            Object dispatcher, Vec3 fallback) {
        // Null when the override field was missing at resolve time; the given position is then
        // used unchanged.
        if (cameraPosGetter == null) return fallback;
        try {
            Vec3 override = (Vec3) cameraPosGetter.invoke(dispatcher);
            return override != null ? override : fallback;
        } catch (Throwable t) {
            return fallback;
        }
    }

}
