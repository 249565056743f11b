// Stand-in for NeoForge's ServerLifecycleHooks (not NeoForge's code): the running server, if any.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;
import net.neoforged.neoforge.server.permission.PermissionAPI;

public final class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    private ServerLifecycleHooks() {}

    public static MinecraftServer getCurrentServer() {
        return currentServer;
    }

    /** As NeoForge does before a server starts: it becomes current and the permission nodes are gathered. */
    public static void handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
        // No ServerAboutToStartEvent is posted, unlike NeoForge.
        PermissionAPI.initializePermissionAPI();
    }

    public static void handleServerStopped(MinecraftServer server) {
        if (currentServer == server) currentServer = null;
    }
}
