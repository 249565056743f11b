// Stand-in for NeoForge's PermissionAPI with its default handler (not NeoForge's code): the nodes the
// mods registered answer through their default resolvers; an unregistered node is an error.
package net.neoforged.neoforge.server.permission;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionDynamicContext;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;

public final class PermissionAPI {
    private static final Map<String, PermissionNode<?>> REGISTERED = new ConcurrentHashMap<>();

    private PermissionAPI() {}

    /** Gathers every mod's nodes; NeoForge does this as a server is about to start. */
    public static void initializePermissionAPI() {
        // Only the default handler is used, while NeoForge first posts
        // PermissionGatherEvent.Handler to choose one.
        PermissionGatherEvent.Nodes event = NeoForge.EVENT_BUS.post(new PermissionGatherEvent.Nodes());
        REGISTERED.clear();
        event.getNodes().forEach(node -> REGISTERED.put(node.getNodeName(), node));
    }

    public static <T> T getPermission(ServerPlayer player, PermissionNode<T> node, PermissionDynamicContext<?>... context) {
        if (REGISTERED.get(node.getNodeName()) != node) {
            throw new IllegalStateException("Permission node " + node.getNodeName() + " was not registered");
        }
        return node.getDefaultResolver().resolve(player, player.getUUID(), context);
    }
}
