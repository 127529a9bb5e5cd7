// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.network.protocol.configuration;

import net.minecraft.network.Connection;
import net.minecraft.network.PacketListener;
import net.minecraft.network.chat.Component;

/** The server's side of a connecting client, before it plays. */
public interface ServerConfigurationPacketListener extends PacketListener {
    Connection getConnection();

    void disconnect(Component reason);
}
