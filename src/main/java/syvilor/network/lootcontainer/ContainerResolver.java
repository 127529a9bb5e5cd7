package syvilor.network.lootcontainer;

import syvilor.blocks.entity.LootContainerBlockEntity;
import syvilor.entity.AirDropEntity;
import syvilor.entity.GroundLootEntity;
import syvilor.network.stash.RaidStashGuard;
import syvilor.util.InteractionReachUtil;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;

/**
 * Single seam that turns a client-supplied container address into a
 * {@link ContainerHandle}, or null if the request is invalid. The one place a new
 * inventory target is added (static block, STASH_GRID stash-item, player-held, ground-entity,
 * air-drop entity).
 */
public class ContainerResolver {

    /** Server-side reach limit for opening world containers, both block-based
     * and entity-based. */
    public static final double MAX_REACH = 2.0D;

    /**
     * The synthetic-address checks come before the block fallback. Each family is told apart by
     * its own marker, and the first match decides.
     */
    public static ContainerHandle resolve(ServerPlayer player, BlockPos containerPos) {
        if (GroundContainerRef.isEntityRef(containerPos)) {
            // Reach is enforced here, because GroundContainerHandle.resolve is handed only the
            // entity id.
            if (!(player.level().getEntity(GroundContainerRef.entityId(containerPos)) instanceof GroundLootEntity ground)
                    || ground.distanceTo(player) > MAX_REACH) return null;
            return GroundContainerHandle.resolve(player, GroundContainerRef.entityId(containerPos));
        }

        if (AirDropContainerRef.isEntityRef(containerPos)) {
            // Distance is measured even for a drop still falling. AirDropContainerHandle.resolve
            // then rejects it as not landed.
            if (!(player.level().getEntity(AirDropContainerRef.entityId(containerPos)) instanceof AirDropEntity drop)
                    || drop.distanceTo(player) > MAX_REACH) return null;
            return AirDropContainerHandle.resolve(player, AirDropContainerRef.entityId(containerPos));
        }

        if (PlayerContainerRef.isPlayerRef(containerPos)) {
            // Only the owning player may address their own held container.
            if (PlayerContainerRef.playerEntityId(containerPos) != player.getId()) return null;
            return PlayerHeldContainer.resolve(player, PlayerContainerRef.slotType(containerPos));
        }

        if (StashItemContainerRef.isStashItemRef(containerPos)) {
            // Raid exclusion zone: a nested container stored in the stash is stash space,
            // so deny it on the same guard that gates stash access during a raid.
            // Checked before resolving the handle.
            if (RaidStashGuard.blocks(player)) return null;
            return StashItemContainerHandle.resolve(player,
                    StashItemContainerRef.stashX(containerPos),
                    StashItemContainerRef.stashY(containerPos));
        }

        // Static block container.
        if (!InteractionReachUtil.canReachBlock(player, containerPos, MAX_REACH)) return null;
        BlockEntity be = player.level().getBlockEntity(containerPos);
        if (be instanceof LootContainerBlockEntity lc) return lc;
        return null;
    }
}
