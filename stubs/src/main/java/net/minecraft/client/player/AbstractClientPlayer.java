// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/** A player as the client sees it. */
public abstract class AbstractClientPlayer extends Player {
	public final ClientLevel clientLevel;

	public AbstractClientPlayer(ClientLevel clientLevel, GameProfile gameProfile) {
		super(clientLevel, BlockPos.ZERO, 0.0F, gameProfile);
		this.clientLevel = clientLevel;
	}

	public PlayerSkin getSkin() {
		return Minecraft.getInstance().getSkinManager().getInsecureSkin(getGameProfile());
	}

	/** The game mode the client knows for this player (only the local player's is known). */
	private GameType gameMode() {
		Minecraft minecraft = Minecraft.getInstance();
		return minecraft.player == this && minecraft.gameMode != null ? minecraft.gameMode.getPlayerMode() : null;
	}

	@Override
	public boolean isCreative() {
		return gameMode() == GameType.CREATIVE;
	}

	@Override
	public boolean isSpectator() {
		return gameMode() == GameType.SPECTATOR;
	}
}
