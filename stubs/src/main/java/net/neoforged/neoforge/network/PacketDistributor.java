// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.neoforge.network;

import java.util.concurrent.CompletableFuture;

import io.netty.buffer.Unpooled;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Sends payloads between a server and the client of this process (the client's integrated server,
 * or a dedicated one in the same process). Each payload is written with its registered codec into
 * a buffer, read back, and handed to the handler that the receiving side registered. The client is
 * Minecraft.getInstance(): its player receives what is sent to the ServerPlayer with the same UUID,
 * and what it sends comes from the ServerPlayer at the server's end of its connection. What is sent
 * to a player whom the client does not play is kept on its connection, as it went: the host hands it
 * to the client (receive) when the client takes that player.
 */
public final class PacketDistributor {
    private static final Logger LOGGER = LoggerFactory.getLogger(PacketDistributor.class);

    /** How many payloads from the client the server is handling now: what it sends the client meanwhile waits. */
    private static int serverbound;

    private PacketDistributor() {
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerGamePacketListenerImpl server = serverEnd();
        ServerPlayer sender = server == null ? null : server.player;
        if (sender == null) {
            throw new IllegalStateException("Cannot send " + payload.type().id() + ": not connected to a server");
        }
        deliver(PacketFlow.SERVERBOUND, payload, sender, sender.registryAccess());
        for (CustomPacketPayload p : payloads) deliver(PacketFlow.SERVERBOUND, p, sender, sender.registryAccess());
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        toClient(player, payload);
        for (CustomPacketPayload p : payloads) toClient(player, p);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        ServerGamePacketListenerImpl server = serverEnd();
        if (server == null) return;
        for (ServerPlayer player : server.player.server.getPlayerList().getPlayers()) sendToPlayer(player, payload, payloads);
    }

    /** The server's end of the client's connection, or null while the client is not connected. */
    private static ServerGamePacketListenerImpl serverEnd() {
        ClientPacketListener client = Minecraft.getInstance().getConnection();
        return client != null && client.getConnection().getPacketListener() instanceof ServerGamePacketListenerImpl server ? server : null;
    }

    /** To the players in the entity's level, other than the entity itself. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (Player player : entity.level().players()) {
            if (player != entity && player instanceof ServerPlayer serverPlayer) sendToPlayer(serverPlayer, payload, payloads);
        }
    }

    /** To the players in the entity's level, the entity too if it is a player. */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        if (entity instanceof ServerPlayer self) sendToPlayer(self, payload, payloads);
        sendToPlayersTrackingEntity(entity, payload, payloads);
    }

    private static void toClient(ServerPlayer player, CustomPacketPayload payload) {
        NetworkRegistry.get(PacketFlow.CLIENTBOUND, payload.type().id());
        Minecraft mc = Minecraft.getInstance();
        Player local = mc.player;
        if (local == null || !local.getUUID().equals(player.getUUID())) {
            // Kept on its connection, for when the client takes that player.
            if (player.connection != null) player.connection.getConnection().sent().add(encode(payload, player.registryAccess()));
            return;
        }
        // An answer to what the client sent reaches it after its own work (the click or the screen's init that
        // sent it), as over a connection; what follows keeps its place behind it.
        if (serverbound > 0 || mc.getPendingTasksCount() > 0) {
            mc.tell(() -> {
                if (mc.player == local) deliver(PacketFlow.CLIENTBOUND, payload, local, player.registryAccess());
            });
            return;
        }
        deliver(PacketFlow.CLIENTBOUND, payload, local, player.registryAccess());
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(PacketFlow flow, CustomPacketPayload payload, Player receiver, RegistryAccess registryAccess) {
        NetworkRegistry.Entry<T> entry = (NetworkRegistry.Entry<T>) NetworkRegistry.get(flow, payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess);
        entry.codec().encode(buf, (T) payload);
        T received = entry.codec().decode(buf);
        if (flow != PacketFlow.SERVERBOUND) {
            entry.handler().handle(received, new Context(flow, receiver));
            return;
        }
        serverbound++;
        try {
            entry.handler().handle(received, new Context(flow, receiver));
        } finally {
            serverbound--;
        }
    }

    /** The payload as it goes over a connection: its type's id, then its data written with its codec. */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> byte[] encode(CustomPacketPayload payload, RegistryAccess registryAccess) {
        NetworkRegistry.Entry<T> entry = (NetworkRegistry.Entry<T>) NetworkRegistry.get(PacketFlow.CLIENTBOUND, payload.type().id());
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess);
        buf.writeResourceLocation(payload.type().id());
        entry.codec().encode(buf, (T) payload);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }

    /** The client's player receives a payload that went over its connection (see {@link net.minecraft.network.Connection#sent()}): read and handled. */
    public static void receive(byte[] sent, Player receiver, RegistryAccess registryAccess) {
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(sent), registryAccess);
        NetworkRegistry.Entry<?> entry = NetworkRegistry.get(PacketFlow.CLIENTBOUND, buf.readResourceLocation());
        handle(entry, buf, receiver);
    }

    private static <T extends CustomPacketPayload> void handle(NetworkRegistry.Entry<T> entry, RegistryFriendlyByteBuf buf, Player receiver) {
        entry.handler().handle(entry.codec().decode(buf), new Context(PacketFlow.CLIENTBOUND, receiver));
    }

    /** The receiving side's view: who it is for, which way it went; work runs at once. */
    private record Context(PacketFlow flow, Player player) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            try {
                task.run();
                return CompletableFuture.completedFuture(null);
            } catch (Throwable t) {
                LOGGER.error("Failed to process a synchronized task of a payload", t);
                return CompletableFuture.failedFuture(t);
            }
        }
    }
}
