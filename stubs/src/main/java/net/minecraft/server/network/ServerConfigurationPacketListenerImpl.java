// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.configuration.ServerConfigurationPacketListener;

/** A client's connection while it is being configured, before it plays. */
public class ServerConfigurationPacketListenerImpl implements ServerConfigurationPacketListener {
    private final Connection connection;
    private Component disconnectReason;

    public ServerConfigurationPacketListenerImpl(Connection connection) {
        this.connection = connection;
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    @Override
    public void disconnect(Component reason) {
        this.disconnectReason = reason;
    }

    /** Why the client was turned away, or null. */
    public Component getDisconnectReason() {
        return disconnectReason;
    }

    /** Starts the configuration steps; the host has none to run. */
    public void runConfiguration() {
    }
}
