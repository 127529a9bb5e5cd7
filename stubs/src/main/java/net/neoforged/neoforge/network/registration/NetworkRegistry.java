// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.neoforge.network.registration;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.Connection;
import net.minecraft.network.ConnectionProtocol;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/**
 * The registered payloads, by direction and id. Server and client run in one process, so one table
 * serves both sides: SERVERBOUND entries hold the server's handlers, CLIENTBOUND the client's.
 */
public class NetworkRegistry {
    private static final Map<PacketFlow, Map<ResourceLocation, Entry<?>>> PAYLOADS = new EnumMap<>(PacketFlow.class);

    /** One registration: the codec that writes and reads the payload, and its receiver's handler. */
    public record Entry<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
    }

    static <T extends CustomPacketPayload> void register(PacketFlow flow, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        Map<ResourceLocation, Entry<?>> byId = PAYLOADS.computeIfAbsent(flow, f -> new HashMap<>());
        if (byId.containsKey(type.id())) {
            throw new IllegalStateException("Payload " + type.id() + " is already registered for " + flow);
        }
        byId.put(type.id(), new Entry<>(type, codec, handler));
    }

    /** The registration of a payload for that direction; throws if there is none, as sending it would. */
    public static Entry<?> get(PacketFlow flow, ResourceLocation id) {
        Entry<?> entry = PAYLOADS.getOrDefault(flow, Map.of()).get(id);
        if (entry == null) {
            throw new UnsupportedOperationException("Payload " + id + " is not registered for " + flow);
        }
        return entry;
    }

    /**
     * Whether the connection has a payload channel with that id: one its client said it has, or, for a client of
     * this same build, one registered here (either direction).
     */
    public static boolean hasChannel(Connection connection, ConnectionProtocol protocol, ResourceLocation payloadId) {
        if (connection != null && connection.getClientChannels() != null) return connection.getClientChannels().contains(payloadId);
        return channels().contains(payloadId);
    }

    /** The ids of all registered payloads (either direction). */
    public static Set<ResourceLocation> channels() {
        Set<ResourceLocation> ids = new HashSet<>();
        for (Map<ResourceLocation, Entry<?>> byId : PAYLOADS.values()) ids.addAll(byId.keySet());
        return ids;
    }
}
