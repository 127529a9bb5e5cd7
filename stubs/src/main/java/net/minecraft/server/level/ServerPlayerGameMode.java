// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

/** The player's game mode, and breaking a block as that player (BlockEvent.BreakEvent may stop it). */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;
    /** The block the player's client is digging, or null. */
    private BlockPos destroyingPos;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    void setGameModeForPlayer(GameType gameType) {
        this.gameModeForPlayer = gameType;
    }

    /**
     * The client's digging of a block within reach: a creative player's start breaks it at once, as does a
     * survival player's on a block that breaks in one tick; else the block breaks when the client says its
     * digging is done, unless it gave up.
     */
    public void handleBlockBreakAction(BlockPos pos, ServerboundPlayerActionPacket.Action action) {
        if (!player.canInteractWithBlock(pos, 1.0)) return;
        switch (action) {
            case START_DESTROY_BLOCK -> {
                BlockState state = player.serverLevel().getBlockState(pos);
                if (player.isCreative() || state.getDestroyProgress(player, player.serverLevel(), pos) >= 1.0F) {
                    destroyingPos = null;
                    destroyBlock(pos);
                } else {
                    destroyingPos = pos;
                }
            }
            case STOP_DESTROY_BLOCK -> {
                if (pos.equals(destroyingPos)) {
                    destroyingPos = null;
                    destroyBlock(pos);
                }
            }
            case ABORT_DESTROY_BLOCK -> destroyingPos = null;
        }
    }

    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(player)).isCanceled()) return false;
        state.getBlock().playerWillDestroy(level, pos, state, player);
        return level.removeBlock(pos, false);
    }
}
