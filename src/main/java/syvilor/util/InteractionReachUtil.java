package syvilor.util;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;

/**
 * Server-side reach checks for packets that name a block.
 */
public final class InteractionReachUtil {

    private InteractionReachUtil() {}

    /**
     * True when the nearest point of the block's cube is within maxReach of the player's eyes.
     */
    public static boolean canReachBlock(ServerPlayer player, BlockPos pos, double maxReach) {
        return new AABB(pos).distanceToSqr(player.getEyePosition()) <= maxReach * maxReach;
    }
}
