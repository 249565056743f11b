// Stand-in for Minecraft's CommandSourceStack (not the game's class): who runs a command, with what
// permission level, and where its replies go.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class CommandSourceStack {
    private final CommandSource source;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;
    private final ServerPlayer player;

    public CommandSourceStack(CommandSource source, int permissionLevel, String textName, MinecraftServer server, ServerPlayer player) {
        this.source = source;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
        this.player = player;
    }

    public boolean hasPermission(int level) { return permissionLevel >= level; }

    public String getTextName() { return textName; }

    public MinecraftServer getServer() { return server; }

    /** The player running the command, or null for the console. */
    public ServerPlayer getPlayer() { return player; }

    public boolean isPlayer() { return player != null; }

    /**
     * allowLogging is ignored here; in the game it also tells online operators and the log.
     */
    public void sendSuccess(Supplier<Component> message, boolean allowLogging) {
        source.sendSystemMessage(message.get());
    }

    public void sendFailure(Component message) {
        source.sendSystemMessage(message);
    }
}
