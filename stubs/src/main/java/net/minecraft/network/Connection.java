// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerGamePacketListener;
import net.minecraft.resources.ResourceLocation;

/**
 * A client's connection to the server. In the one-process host both ends are this one object, which knows the
 * server's listener of it once the client plays, and keeps the payloads the server sent over it while the client played
 * another player, as they went.
 */
public class Connection {
    private final boolean memoryConnection;
    private PacketListener packetListener;
    private Set<ResourceLocation> clientChannels;
    private final List<byte[]> sent = new ArrayList<>();

    /** memoryConnection: true for the client in the same process (single-player), false for a remote one. */
    public Connection(boolean memoryConnection) {
        this.memoryConnection = memoryConnection;
    }

    public boolean isMemoryConnection() {
        return memoryConnection;
    }

    /** The server's listener of this connection's packets, or null before the client plays. */
    public PacketListener getPacketListener() {
        return packetListener;
    }

    public void setListener(PacketListener packetListener) {
        this.packetListener = packetListener;
    }

    /** The client closes the connection: the server's listener of it, if the client plays, learns why. */
    public void disconnect(Component reason) {
        if (packetListener instanceof ServerGamePacketListener listener) listener.onDisconnect(new DisconnectionDetails(reason));
    }

    /** The payload channels the client said it has, or null for all those registered here (a client of this same build). */
    public Set<ResourceLocation> getClientChannels() {
        return clientChannels;
    }

    public void setClientChannels(Set<ResourceLocation> clientChannels) {
        this.clientChannels = clientChannels;
    }

    /** The payloads kept, in order, each as it went: its type's id, then its data. */
    public List<byte[]> sent() {
        return sent;
    }
}
