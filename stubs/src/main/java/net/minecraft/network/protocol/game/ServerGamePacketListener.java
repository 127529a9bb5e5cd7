// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.PacketListener;

/** The server's handler of a playing client's packets. */
public interface ServerGamePacketListener extends PacketListener {
    void handleClientCommand(ServerboundClientCommandPacket packet);

    void handlePlayerAction(ServerboundPlayerActionPacket packet);

    /** The client closed the connection. */
    void onDisconnect(DisconnectionDetails details);
}
