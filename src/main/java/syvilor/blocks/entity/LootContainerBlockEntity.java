/*
 * Holds one loot container's contents and its search bookkeeping. The constructor takes the
 * container type from the hosting block and sizes a GridInventory from it. generateLoot fills that
 * grid only while it is empty, and resetLoot empties it again. The search methods track a
 * persisted state, persisted revealed slot keys and an in-memory claim by one searching entity.
 * saveAdditional and loadAdditional handle everything except that claim.
 */
package syvilor.blocks.entity;

import syvilor.blocks.loot.LootContainerBlock;
import syvilor.inventory.grid.GridInventory;
import syvilor.loot.ContainerLootGenerator;
import syvilor.loot.LootContainerType;
import syvilor.loot.search.ContainerSearchState;
import syvilor.loot.search.SearchableContainer;
import syvilor.network.lootcontainer.ContainerHandle;
import syvilor.raid.RaidInstanceManager;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Block entity backing a loot-container block: a grid inventory sized by the
 * container type, plus the state of searching it.
 */
public class LootContainerBlockEntity extends BlockEntity implements ContainerHandle, SearchableContainer {

    /**
     * Fixed at construction from the hosting block. gridWidth and gridHeight read it again, so
     * they report the size the inventory was built with.
     */
    private LootContainerType containerType;
    private GridInventory inventory;
    private boolean generated = false;

    /**
     * Where this container is in its search lifecycle. Saved to NBT.
     */
    private ContainerSearchState searchState = ContainerSearchState.NOT_SEARCHED;

    @Override
    public ContainerSearchState getSearchState() {
        return searchState;
    }

    @Override
    public void setSearchState(ContainerSearchState state) {
        this.searchState = state;
        setChanged();
    }

    /**
     * Revealed slot keys from the last saved search progress — see
     * {@link syvilor.loot.search.SearchableContainer#saveSearchProgress}.
     */
    private int[] savedRevealedSlots = new int[0];
    /**
     * Kept only in memory. saveAdditional does not write it, so any claim ends when the block
     * entity is reloaded.
     */
    private Entity searcher;

    @Override
    public int[] getSavedRevealedSlots() {
        return savedRevealedSlots;
    }

    @Override
    public void saveSearchProgress(int[] revealedSlotKeys) {
        this.savedRevealedSlots = revealedSlotKeys;
        setChanged();
    }

    @Override
    public void clearSearchProgress() {
        this.savedRevealedSlots = new int[0];
    }

    @Override
    public boolean isSearchableBy(Entity entity) {
        // A claim held by a dead entity no longer blocks others. If entity A dies mid-search,
        // entity B passes this check and can claim over A.
        return searcher == null || searcher == entity || !searcher.isAlive();
    }

    @Override
    public void claimSearcher(Entity entity) {
        this.searcher = entity;
    }

    @Override
    public void releaseSearcher(Entity entity) {
        // Only the current holder can release. A late release from an earlier searcher cannot drop
        // a newer claim.
        if (searcher == entity) {
            searcher = null;
        }
    }

    @Override
    public boolean isStillPresent() {
        return !isRemoved();
    }

    @Override
    public Vec3 searchWorldPosition() {
        return Vec3.atCenterOf(getBlockPos());
    }

    public LootContainerBlockEntity(BlockPos pos, BlockState state) {
        this(ModBlockEntities.LOOT_CONTAINER.get(), pos, state);
    }

    protected LootContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        // Any block that is not a LootContainerBlock falls back to SUPPLY_CRATE, so the grid still
        // gets a valid width and height.
        if (state.getBlock() instanceof LootContainerBlock lcb) {
            containerType = lcb.getContainerType();
        } else {
            containerType = LootContainerType.SUPPLY_CRATE;
        }
        inventory = new GridInventory(containerType.getGridWidth(), containerType.getGridHeight());
    }

    public void generateLoot() {
        // Any item already in the grid makes this a no-op, so a second call never adds loot on
        // top. A partly looted container is not refilled either.
        if (!inventory.getItems().isEmpty()) return;
        generated = true;
        // mapName is null while the entity has no level. Otherwise it is whatever
        // RaidInstanceManager returns for this dimension.
        String mapName = level == null ? null : RaidInstanceManager.getMapForInstance(level.dimension());
        // A fresh unseeded Random is created on each call, so each fill rolls independently.
        ContainerLootGenerator.generate(containerType, inventory, new Random(), mapName);
        setChanged();
    }

    /**
     * Emptying the grid lets the next generateLoot pass its emptiness check and roll new loot.
     */
    public void resetLoot() {
        generated = false;
        inventory.clear();
        setChanged();
    }

    @Override
    public GridInventory getInventory() {
        return inventory;
    }

    public LootContainerType getContainerType() {
        return containerType;
    }

    @Override
    public String typeName() {
        return containerType.name();
    }

    @Override
    public int gridWidth() {
        return containerType.getGridWidth();
    }

    @Override
    public int gridHeight() {
        return containerType.getGridHeight();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.saveAdditional(tag, provider);
        tag.put("inventory", inventory.saveNBT(provider));
        tag.putBoolean("generated", generated);
        tag.putString("searchState", searchState.name());
        tag.putIntArray("savedRevealedSlots", savedRevealedSlots);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
        super.loadAdditional(tag, provider);
        if (tag.contains("inventory")) {
            inventory.loadNBT(tag.getCompound("inventory"), provider);
        }
        // CompoundTag returns false and an empty array for missing keys, so a save without these
        // keys loads as ungenerated with no revealed slots.
        generated = tag.getBoolean("generated");
        savedRevealedSlots = tag.getIntArray("savedRevealedSlots");
        if (tag.contains("searchState")) {
            try {
                searchState = ContainerSearchState.valueOf(tag.getString("searchState"));
            } catch (IllegalArgumentException e) {
                searchState = ContainerSearchState.NOT_SEARCHED;
            }
        }
        // A saved mid-search state is treated as unsearched after a reload.
        if (searchState == ContainerSearchState.SEARCHING) {
            searchState = ContainerSearchState.NOT_SEARCHED;
        }
    }
}
