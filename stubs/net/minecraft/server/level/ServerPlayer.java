// Stand-in for Minecraft's ServerPlayer (not the game's class): a player on the server, with an
// operator permission level and the chat messages sent to it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final ServerGamePacketListenerImpl connection = new ServerGamePacketListenerImpl(this);
    public final List<Component> messages = new ArrayList<>();
    private final MinecraftServer server;
    private final ServerLevel level;
    private final UUID uuid;
    private int permissionLevel;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(name);
        this.server = server;
        this.level = level;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes());
    }

    public MinecraftServer getServer() { return server; }

    public ServerLevel serverLevel() { return level; }

    public UUID getUUID() { return uuid; }

    /** What /op and /deop change: 0 for a plain player, 2 for game masters, 4 for owners. */
    public void setPermissionLevel(int permissionLevel) { this.permissionLevel = permissionLevel; }

    /**
     * Reads the level set by setPermissionLevel; the game asks the server's operator list instead.
     */
    public boolean hasPermissions(int level) { return permissionLevel >= level; }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, permissionLevel, getName().getString(), server, this);
    }

    @Override
    public void sendSystemMessage(Component message) {
        messages.add(message);
    }
}
