// Stand-in for Minecraft's server-side play connection (not the game's class). There is no socket:
// a payload sent to the player is encoded with its registered codec, decoded as the player's client
// would, kept in received, and handed to the registered client handler.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class ServerGamePacketListenerImpl {
    public final List<CustomPacketPayload> received = new ArrayList<>();
    private final ServerPlayer player;

    public ServerGamePacketListenerImpl(ServerPlayer player) {
        this.player = player;
    }

    public void send(CustomPacketPayload payload) {
        received.add(PayloadRegistrar.deliverToClient(payload, player));
    }
}
