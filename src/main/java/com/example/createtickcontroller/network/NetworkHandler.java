/*
 * Carries the server's tick divisors to clients as one play-to-client payload, registered under
 * protocol version "1". The server builds the payload from TickControllerManager's current values.
 * It sends it to one player or to all players. On the client, the handler queues the update and
 * writes both values back through the manager's setters.
 */
package com.example.createtickcontroller.network;

import com.example.createtickcontroller.CreateTickController;
import com.example.createtickcontroller.TickControllerManager;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

/**
 * Sends the server's tick divisors to clients, so client-side simulation of throttled block
 * entities stays in step with the server. Registered on the MOD bus as a class.
 */
public final class NetworkHandler {
    private NetworkHandler() {}

    /** The per-class divisors and the dynamic divisor, as the server holds them. */
    public record SyncDivisorsPayload(Map<String, Integer> classDivisors, int dynamicDivisor) implements CustomPacketPayload {
        /**
         * The payload is identified on the wire by the id sync_divisors in this mod's namespace.
         */
        public static final Type<SyncDivisorsPayload> TYPE =
                new Type<>(ResourceLocation.fromNamespaceAndPath(CreateTickController.MOD_ID, "sync_divisors"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SyncDivisorsPayload> STREAM_CODEC =
                StreamCodec.of(SyncDivisorsPayload::write, SyncDivisorsPayload::read);

        /**
         * The layout is the entry count, then each name followed by its divisor, then the dynamic
         * divisor. For example, {MechanicalMixerBlockEntity=2} with dynamic 4 becomes 1, the name,
         * 2, 4. read must consume the fields in exactly this order.
         */
        private static void write(RegistryFriendlyByteBuf buf, SyncDivisorsPayload payload) {
            buf.writeVarInt(payload.classDivisors.size());
            payload.classDivisors.forEach((name, divisor) -> buf.writeUtf(name).writeVarInt(divisor));
            buf.writeVarInt(payload.dynamicDivisor);
        }

        private static SyncDivisorsPayload read(RegistryFriendlyByteBuf buf) {
            int size = buf.readVarInt();
            Map<String, Integer> divisors = new HashMap<>();
            // The loop trusts the count from the buffer; if a name repeats, the later pair wins in
            // the HashMap.
            for (int i = 0; i < size; i++) divisors.put(buf.readUtf(), buf.readVarInt());
            return new SyncDivisorsPayload(divisors, buf.readVarInt());
        }

        @Override
        public Type<SyncDivisorsPayload> type() {
            return TYPE;
        }
    }

    @SubscribeEvent
    public static void registerPayloads(RegisterPayloadHandlersEvent event) {
        event.registrar("1").playToClient(SyncDivisorsPayload.TYPE, SyncDivisorsPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    TickControllerManager.setClassDivisors(payload.classDivisors());
                    TickControllerManager.setDynamicDivisor(payload.dynamicDivisor());
                }));
    }

    public static void syncToPlayer(ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, currentDivisors());
    }

    public static void syncToAll() {
        PacketDistributor.sendToAllPlayers(currentDivisors());
    }

    /**
     * The class map is the manager's own instance, which the manager replaces whole and never
     * mutates, so sending it as is is enough.
     */
    private static SyncDivisorsPayload currentDivisors() {
        return new SyncDivisorsPayload(TickControllerManager.getClassDivisors(), TickControllerManager.getDynamicDivisor());
    }
}
