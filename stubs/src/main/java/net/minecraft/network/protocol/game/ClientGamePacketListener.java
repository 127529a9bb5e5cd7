// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.PacketListener;

/** The client's side of the play protocol. */
public interface ClientGamePacketListener extends PacketListener {
    void handleOpenScreen(ClientboundOpenScreenPacket packet);

    void handleGameEvent(ClientboundGameEventPacket packet);

    /** The server ended the connection. */
    void onDisconnect(DisconnectionDetails details);
}
