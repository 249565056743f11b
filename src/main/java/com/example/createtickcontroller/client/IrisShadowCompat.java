package com.example.createtickcontroller.client;

import com.mojang.logging.LogUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;

import org.slf4j.Logger;

/**
 * Tells whether Iris is rendering its shadow pass, so render culling leaves shader shadows intact.
 * All access is reflective so the mod runs without Iris; without Iris, or if resolution fails, it
 * answers false for the rest of the session.
 */
public final class IrisShadowCompat {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final int UNRESOLVED = 0, RESOLVED = 1, ABSENT = -1;
    /**
     * Volatile and written last in resolve(), so a thread that reads RESOLVED also sees api and
     * the method handle.
     */
    private static volatile int state = UNRESOLVED;
    private static Object api;
    private static MethodHandle isRenderingShadowPass;

    private IrisShadowCompat() {}

    public static boolean isShadowPass() {
        // resolve() checks the state again under its lock, so only one thread resolves.
        if (state == UNRESOLVED) resolve();
        if (state != RESOLVED) return false;
        try {
            // A failed call answers false for this call only; the state stays RESOLVED and the
            // next call tries again.
            return (boolean) isRenderingShadowPass.invoke(api);
        } catch (Throwable t) {
            return false;
        }
    }

    private static synchronized void resolve() {
        if (state != UNRESOLVED) return;
        try {
            Class<?> apiClass = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            // getInstance is static, so the receiver is null.
            api = apiClass.getMethod("getInstance").invoke(null);
            isRenderingShadowPass = MethodHandles.publicLookup().unreflect(apiClass.getMethod("isRenderingShadowPass"));
            state = RESOLVED;
        } catch (ClassNotFoundException e) {
            // Iris is not installed: no warning.
            state = ABSENT;
        } catch (Throwable t) {
            state = ABSENT;
            LOGGER.warn("Iris API failed to resolve - shadow pass detection disabled", t);
        }
    }
}
