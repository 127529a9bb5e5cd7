// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.server.network;

import io.netty.channel.local.LocalAddress;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;

import net.minecraft.network.Connection;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** A playing player's connection: payloads go to the client through PacketDistributor; disconnect logs the player out. */
public class ServerGamePacketListenerImpl implements ServerGamePacketListener {
    private final MinecraftServer server;
    private final Connection connection;
    public ServerPlayer player;
    private Component disconnectReason;
    private ClientGamePacketListener client;

    public ServerGamePacketListenerImpl(MinecraftServer server, Connection connection, ServerPlayer player) {
        this.server = server;
        this.connection = connection;
        this.player = player;
        connection.setListener(this);
    }

    public Connection getConnection() {
        return connection;
    }

    /** The client's play listener that vanilla packets for this player go to (the host's client, if any). */
    public void setClientListener(ClientGamePacketListener client) {
        this.client = client;
    }

    /** NeoForge: a mod payload for this player's client. */
    public void send(CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    @SuppressWarnings("unchecked")
    public void send(Packet<?> packet) {
        if (client != null) {
            ((Packet<ClientGamePacketListener>) packet).handle(client);
        }
    }

    public int latency() {
        return 0;
    }

    /** An in-memory client has a local address; any other counts as this machine's loopback. */
    public SocketAddress getRemoteAddress() {
        return connection.isMemoryConnection() ? new LocalAddress("local") : new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
    }

    /** Tells the client why (it leaves the server), then logs the player out. */
    public void disconnect(Component reason) {
        if (disconnectReason != null) return;
        this.disconnectReason = reason;
        if (client != null) client.onDisconnect(new DisconnectionDetails(reason));
        server.getPlayerList().remove(player);
    }

    /** Why the player was disconnected, or null while connected. */
    public Component getDisconnectReason() {
        return disconnectReason;
    }

    @Override
    public void handleClientCommand(ServerboundClientCommandPacket packet) {
        if (packet.action() == ServerboundClientCommandPacket.Action.PERFORM_RESPAWN && player.isDeadOrDying()) {
            this.player = server.getPlayerList().respawn(player, false);
        }
    }

    @Override
    public void handlePlayerAction(ServerboundPlayerActionPacket packet) {
        player.gameMode.handleBlockBreakAction(packet.pos(), packet.action());
    }

    /** The client left: the player is logged out. */
    @Override
    public void onDisconnect(DisconnectionDetails details) {
        server.getPlayerList().remove(player);
    }
}
