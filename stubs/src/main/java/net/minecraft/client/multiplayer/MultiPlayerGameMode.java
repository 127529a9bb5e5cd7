// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The local player's game mode as the client knows it, and its digging of blocks: each tick the attack key is
 * held on the block adds the block's destroy progress, and when that is full the client tells the server, whose
 * game mode breaks the block. The client's level shows the block as the server then has it.
 */
public class MultiPlayerGameMode {
	private final Minecraft minecraft;
	private final ClientPacketListener connection;
	private GameType localPlayerMode = GameType.SURVIVAL;
	private BlockPos destroyBlockPos;
	private float destroyProgress;
	private boolean isDestroying;

	public MultiPlayerGameMode(Minecraft minecraft, ClientPacketListener connection) {
		this.minecraft = minecraft;
		this.connection = connection;
	}

	public GameType getPlayerMode() {
		return localPlayerMode;
	}

	public void setLocalMode(GameType localPlayerMode) {
		this.localPlayerMode = localPlayerMode;
	}

	/** Starts breaking the block: a creative player breaks it at once, as does anyone a block that breaks in a tick. */
	public boolean startDestroyBlock(BlockPos pos, Direction face) {
		if (minecraft.level.getBlockState(pos).isAir()) return false;
		if (isDestroying && pos.equals(destroyBlockPos)) return true;
		stopDestroyBlock();
		send(ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, pos, face);
		BlockState state = minecraft.level.getBlockState(pos);
		if (localPlayerMode != GameType.CREATIVE && state.getDestroyProgress(minecraft.player, minecraft.level, pos) < 1.0F) {
			isDestroying = true;
			destroyBlockPos = pos;
			destroyProgress = 0.0F;
		}
		return true;
	}

	/** A tick of the attack key held on the block: the digging goes on, or starts if it was on another block. */
	public boolean continueDestroyBlock(BlockPos pos, Direction face) {
		if (!isDestroying || !pos.equals(destroyBlockPos)) return startDestroyBlock(pos, face);
		BlockState state = minecraft.level.getBlockState(pos);
		if (state.isAir()) {
			isDestroying = false;
			return false;
		}
		destroyProgress += state.getDestroyProgress(minecraft.player, minecraft.level, pos);
		if (destroyProgress >= 1.0F) {
			isDestroying = false;
			send(ServerboundPlayerActionPacket.Action.STOP_DESTROY_BLOCK, pos, face);
		}
		return true;
	}

	/** The attack key is let go or looks away: the digging is given up. */
	public void stopDestroyBlock() {
		if (isDestroying) send(ServerboundPlayerActionPacket.Action.ABORT_DESTROY_BLOCK, destroyBlockPos, Direction.DOWN);
		isDestroying = false;
		destroyProgress = 0.0F;
	}

	private void send(ServerboundPlayerActionPacket.Action action, BlockPos pos, Direction face) {
		connection.send(new ServerboundPlayerActionPacket(action, pos, face));
	}
}
