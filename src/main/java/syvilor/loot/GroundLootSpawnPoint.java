package syvilor.loot;

import java.util.List;

import net.minecraft.core.BlockPos;

/**
 * A spot on a raid map where loose items may lie, with the items that may appear there.
 */
public record GroundLootSpawnPoint(BlockPos pos, List<GroundLootEntry> entries) {
}
