package com.example.createtickcontroller.command;

import com.example.createtickcontroller.CreateTickController;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.server.permission.PermissionAPI;
import net.neoforged.neoforge.server.permission.events.PermissionGatherEvent;
import net.neoforged.neoforge.server.permission.nodes.PermissionNode;
import net.neoforged.neoforge.server.permission.nodes.PermissionTypes;

/**
 * The permission node behind /tickcontroller. Registered on the game bus as a class, so only its
 * static handlers are bound.
 */
public final class TickControllerPermissions {
    /** createtickcontroller.command: granted by default to players with permission level 2. */
    public static final PermissionNode<Boolean> COMMAND = new PermissionNode<>(CreateTickController.MOD_ID, "command",
            PermissionTypes.BOOLEAN, (player, playerUUID, context) -> player != null && player.hasPermissions(2));

    private TickControllerPermissions() {}

    @SubscribeEvent
    public static void registerNodes(PermissionGatherEvent.Nodes event) {
        // The node must be added here for the permission handler to resolve it in canUse().
        event.addNodes(COMMAND);
    }

    /** The node decides for a player, so a permission mod can grant or deny it; the console needs level 2. */
    public static boolean canUse(CommandSourceStack source) {
        // getPlayer() is null for the console, command blocks and other non-player sources.
        ServerPlayer player = source.getPlayer();
        // For a player the permission handler answers, falling back to the node's level-2 default.
        return player != null ? PermissionAPI.getPermission(player, COMMAND) : source.hasPermission(2);
    }
}
