// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.level.GameType;

/** The local player's game mode as the client knows it. */
public class MultiPlayerGameMode {
	private GameType localPlayerMode = GameType.SURVIVAL;

	public GameType getPlayerMode() {
		return localPlayerMode;
	}

	public void setLocalMode(GameType localPlayerMode) {
		this.localPlayerMode = localPlayerMode;
	}
}
