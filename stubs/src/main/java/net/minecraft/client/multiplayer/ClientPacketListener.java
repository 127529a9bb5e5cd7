// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ServerGamePacketListener;

/**
 * The client's side of a play connection. In the one-process host the server is in the same
 * process: a packet sent here is handled at once by the server's listener of the connection.
 */
public class ClientPacketListener {
	private final Connection connection;
	private final GameProfile localGameProfile;

	public ClientPacketListener(Connection connection, GameProfile localGameProfile) {
		this.connection = connection;
		this.localGameProfile = localGameProfile;
	}

	public Connection getConnection() {
		return connection;
	}

	public GameProfile getLocalGameProfile() {
		return localGameProfile;
	}

	@SuppressWarnings("unchecked")
	public void send(Packet<?> packet) {
		((Packet<ServerGamePacketListener>) packet).handle((ServerGamePacketListener) connection.getPacketListener());
	}
}
