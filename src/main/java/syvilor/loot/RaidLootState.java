/*
 * Holds the mutable loot state of one raid instance. Rolled stacks are added per spot with
 * addGroundLoot. GroundLootManager checks and marks a spot as spawned before creating entities, so
 * the same spot is not filled twice, and unmarking a spot lets it be filled again. The container
 * sets record which containers were filled this raid and which players searched each one.
 */
package syvilor.loot;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;

/**
 * The loot of one raid instance: the loose items rolled for each ground-loot spot and whether
 * they are in the world right now, the containers already filled this raid, and who has searched
 * which container.
 */
public class RaidLootState {

    private final String mapName;
    private final String dimensionKey;
    /**
     * Each spot maps to its list of stacks; getGroundLoot returns this live map rather than a
     * copy.
     */
    private final Map<BlockPos, List<ItemStack>> groundLoot = new HashMap<>();
    private final Set<BlockPos> groundLootSpawned = new HashSet<>();
    private final Set<BlockPos> seededContainers = new HashSet<>();
    private final Map<BlockPos, Set<UUID>> searchedBy = new HashMap<>();

    public RaidLootState(String mapName, String dimensionKey) {
        this.mapName = mapName;
        this.dimensionKey = dimensionKey;
    }

    public String getDimensionKey() { return dimensionKey; }

    public void addGroundLoot(BlockPos pos, ItemStack stack) {
        groundLoot.computeIfAbsent(pos, k -> new ArrayList<>()).add(stack);
    }

    /** Ground-loot stacks by spot. */
    public Map<BlockPos, List<ItemStack>> getGroundLoot() {
        return groundLoot;
    }

    /**
     * Counts stacks, not items. Example: a spot with a 20-round ammo stack and one bandage adds 2.
     */
    public int getTotalGroundCount() {
        int total = 0;
        for (List<ItemStack> stacks : groundLoot.values()) total += stacks.size();
        return total;
    }

    public boolean isGroundLootSpawned(BlockPos pos) {
        return groundLootSpawned.contains(pos);
    }

    public void markGroundLootSpawned(BlockPos pos) {
        groundLootSpawned.add(pos);
    }

    public void unmarkGroundLootSpawned(BlockPos pos) {
        groundLootSpawned.remove(pos);
    }

    public void markContainerSeeded(BlockPos pos) {
        // The position is stored as an immutable copy, so a mutable position changed later by the
        // caller cannot alter the stored key.
        seededContainers.add(pos.immutable());
    }

    public boolean isContainerSeeded(BlockPos pos) {
        return seededContainers.contains(pos);
    }

    public void markPlayerSearched(BlockPos pos, UUID playerId) {
        searchedBy.computeIfAbsent(pos.immutable(), k -> new HashSet<>()).add(playerId);
    }

    public boolean hasPlayerSearched(BlockPos pos, UUID playerId) {
        // Returns false when nobody has searched this position yet.
        Set<UUID> players = searchedBy.get(pos);
        return players != null && players.contains(playerId);
    }
}
