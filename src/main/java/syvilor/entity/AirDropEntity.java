package syvilor.entity;

import syvilor.event.AirDropSmokeHandler;
import syvilor.inventory.grid.GridInventory;
import syvilor.loot.AirDropVariant;
import syvilor.loot.ContainerLootGenerator;
import syvilor.loot.LootContainerType;
import syvilor.loot.search.ContainerSearchState;
import syvilor.loot.search.SearchableContainer;
import syvilor.network.flyover.AirDropVisualPacket;
import syvilor.raid.RaidInstanceManager;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.apache.logging.log4j.LogManager;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The falling air-drop crate — a {@link GeoEntity} that sways down from its
 * spawn point until it reaches a solid block, then lands.
 *
 * <p>Loot lives in {@link #getInventory() inventory}, and the crate is searched
 * like any other {@link SearchableContainer}. Crates belonging to a raid session
 * other than the current one discard themselves.</p>
 */
public class AirDropEntity extends Entity implements GeoEntity, SearchableContainer {

    public static final String PARACHUTE_BONE = "para";

    /**
     * Blocks per tick, so the crate descends 5 blocks per second.
     */
    private static final double FALL_SPEED = 0.25;
    private static final double SWAY_RADIUS = 0.6;
    /**
     * One X sway cycle lasts 90 ticks (4.5 s). Z runs at 0.7 of that rate, about 129 ticks per
     * cycle, so the path doesn't retrace a circle.
     */
    private static final double SWAY_PERIOD = 90.0;
    /**
     * 4800 ticks: four minutes at 20 ticks per second, or about 1200 blocks of fall at FALL_SPEED.
     */
    private static final int MAX_FALL_TICKS = 20 * 60 * 4;

    private static final EntityDataAccessor<Boolean> LANDED =
            SynchedEntityData.defineId(AirDropEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> VARIANT =
            SynchedEntityData.defineId(AirDropEntity.class, EntityDataSerializers.INT);

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    /**
     * The grid always uses the AIR_DROP dimensions, whatever the variant.
     */
    private final GridInventory inventory = new GridInventory(
            LootContainerType.AIR_DROP.getGridWidth(),
            LootContainerType.AIR_DROP.getGridHeight());

    private boolean lootGenerated;
    private int ticksAlive;
    private double anchorX, anchorZ;

    /** Whether this crate currently forces its chunk loaded. */
    private boolean chunkForced;
    /** The chunk this crate forced, if any. */
    private ChunkPos forcedChunk;

    /** Raid session that was current when this crate was stamped. */
    private long raidSession;

    public AirDropEntity(EntityType<? extends AirDropEntity> entityType, Level level) {
        super(entityType, level);
        this.noCulling = true;
        this.noPhysics = true;
    }

    // ---- GeoEntity ---------------------------------------------------------

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // no animation controllers
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return geoCache;
    }

    // ---- Synced state ------------------------------------------------------

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(LANDED, false);
        // The variant travels as an ordinal, so reordering AirDropVariant changes what synced and
        // saved values mean. Crates are COMMON until setVariant.
        builder.define(VARIANT, AirDropVariant.COMMON.ordinal());
    }

    public boolean hasLanded() { return entityData.get(LANDED); }

    public AirDropVariant getVariant() {
        return AirDropVariant.byId(entityData.get(VARIANT));
    }

    public void setVariant(AirDropVariant variant) {
        entityData.set(VARIANT, variant.ordinal());
    }

    /** Sets the synced landed flag directly. */
    public void setLandedForRender(boolean landed) {
        entityData.set(LANDED, landed);
    }

    /** Tells every player in the level where the crate is and what phase it's in; true = removed. */
    public void broadcastVisual(boolean gone) {
        if (!(level() instanceof ServerLevel serverLevel)) return;
        // Sent to every player in this level regardless of distance.
        AirDropVisualPacket packet = new AirDropVisualPacket(
                getId(), getX(), getY(), getZ(), hasLanded(), gone, getVariant().ordinal());
        for (ServerPlayer listener : serverLevel.players()) {
            PacketDistributor.sendToPlayer(listener, packet);
        }
    }

    public GridInventory getInventory() { return inventory; }

    // ---- SearchableContainer -----------------------------------------------

    private Entity searcher;

    private ContainerSearchState searchState = ContainerSearchState.NOT_SEARCHED;
    private int[] savedRevealedSlots = new int[0];

    @Override
    public boolean isSearchableBy(Entity entity) {
        // A searcher's claim lapses once that entity is no longer alive, so a dead searcher can't
        // lock the crate.
        return searcher == null || searcher == entity || !searcher.isAlive();
    }

    @Override
    public void claimSearcher(Entity entity) { searcher = entity; }

    @Override
    public void releaseSearcher(Entity entity) {
        if (searcher == entity) searcher = null;
    }

    @Override
    public ContainerSearchState getSearchState() { return searchState; }

    @Override
    public void setSearchState(ContainerSearchState state) { searchState = state; }

    @Override
    public int[] getSavedRevealedSlots() { return savedRevealedSlots; }

    @Override
    public void saveSearchProgress(int[] revealedSlotKeys) {
        savedRevealedSlots = revealedSlotKeys;
    }

    @Override
    public void clearSearchProgress() { savedRevealedSlots = new int[0]; }

    @Override
    public boolean isStillPresent() { return isAlive(); }

    @Override
    public Vec3 searchWorldPosition() { return position(); }

    // ---- Chunk persistence -------------------------------------------------

    /** Keep this crate's chunk loaded while it falls; released again on landing. */
    public void forceChunkWhileFalling() {
        setChunkForced(true);
    }

    private void setChunkForced(boolean forced) {
        if (!(level() instanceof ServerLevel serverLevel)) return;
        // Forcing acts on the chunk holding the current position, and releasing acts on the chunk
        // that was forced.
        ChunkPos chunk = forced || forcedChunk == null ? new ChunkPos(blockPosition()) : forcedChunk;
        serverLevel.setChunkForced(chunk.x, chunk.z, forced);
        chunkForced = forced;
        forcedChunk = forced ? chunk : null;
    }

    // ---- Lifecycle ---------------------------------------------------------

    /** Populate the crate's loot for {@code mapName} exactly once. */
    public void ensureLoot(String mapName) {
        // The flag is set before generating and is written to the save data, so loot is rolled at
        // most once.
        if (lootGenerated) return;
        lootGenerated = true;
        ContainerLootGenerator.generate(getVariant().containerType(), inventory, new Random(), mapName);
    }

    /** Stamp this crate with the raid session that is current right now. */
    public void stampCurrentRaid() {
        raidSession = RaidInstanceManager.currentSession(level().dimension());
    }

    /** True when this crate's stamped session differs from the current raid session. */
    private boolean isStaleRaidLeftover() {
        // Any mismatch counts as stale. An unstamped crate keeps 0 and is discarded on its next
        // server tick unless the current session is also 0.
        long current = RaidInstanceManager.currentSession(level().dimension());
        return raidSession != current;
    }

    @Override
    public void tick() {
        baseTick();
        if (level().isClientSide) return; // server drives the fall
        // Checked before the landed test, so landed crates from an older session are removed too.
        if (isStaleRaidLeftover()) {
            discard();
            return;
        }
        if (hasLanded()) return;

        // ticksAlive starts at 0, so the first falling tick is 1. A crate still falling after
        // MAX_FALL_TICKS lands where it is.
        if (++ticksAlive > MAX_FALL_TICKS) { // runaway guard
            land();
            return;
        }
        if (ticksAlive == 1) { // sway is centered on the spawn position
            anchorX = getX();
            anchorZ = getZ();
        }

        // Fall at a constant speed while swaying around the anchor.
        double newY = getY() - FALL_SPEED;
        // t is in radians, and ticksAlive 90 gives 2π, one full X cycle.
        double t = ticksAlive / SWAY_PERIOD * Math.PI * 2.0;
        double newX = anchorX + Math.sin(t) * SWAY_RADIUS;
        // Offsets apply from the first tick. Tick 1 gives about (0.04, 0.60), so the crate shifts
        // up to SWAY_RADIUS from its spawn at once.
        double newZ = anchorZ + Math.cos(t * 0.7) * SWAY_RADIUS;

        // Only the block at the next position is tested. Steps of 0.25 can't pass over a whole
        // block vertically.
        BlockPos below = BlockPos.containing(newX, newY, newZ);
        if (!level().getBlockState(below).isAir()) {
            // Sets the crate's base on the top face of the block it reached.
            setPos(newX, below.getY() + 1.0, newZ);
            land();
            return;
        }

        setPos(newX, newY, newZ);
        // Two updates per second while falling. Landing and removal send their own.
        if (ticksAlive % 10 == 0) broadcastVisual(false); // periodic position update
    }

    private void land() {
        // Set before broadcasting so the landing packet carries landed = true.
        entityData.set(LANDED, true);
        // The fall is over, so release the forced chunk.
        if (chunkForced) setChunkForced(false);
        LogManager.getLogger().info("[Flyover] Crate down at {}, {}, {}",
                (int) getX(), (int) getY(), (int) getZ());
        level().playSound(null, getX(), getY(), getZ(),
                SoundEvents.NETHERITE_BLOCK_PLACE, SoundSource.AMBIENT, 1.4f, 0.7f);
        broadcastVisual(false); // tell clients it has landed
        if (level() instanceof ServerLevel sl) AirDropSmokeHandler.mark(sl, this);
    }

    @Override
    public void remove(RemovalReason reason) {
        if (!level().isClientSide) broadcastVisual(true);
        if (chunkForced) setChunkForced(false);
        super.remove(reason);
    }

    // ---- Collision ---------------------------------------------------------

    @Override
    public boolean isPickable() { return false; }

    /**
     * Normal picking ignores the crate, and clipCrates supplies its own ray hit. Entities still
     * collide with it as a solid box.
     */
    @Override
    public boolean canBeCollidedWith() { return true; }

    @Override
    protected AABB makeBoundingBox() {
        // The box grows up from the feet: 2 blocks along X, 2.7 along Z and 1.15 high, independent
        // of the entity type's size.
        return new AABB(getX() - HALF_X, getY(), getZ() - HALF_Z,
                getX() + HALF_X, getY() + HEIGHT, getZ() + HALF_Z);
    }

    // Crate bounding box half-extents and height.
    private static final double HALF_X = 1.0;
    private static final double HALF_Z = 1.35;
    private static final double HEIGHT = 1.15;

    /**
     * Nearest crate box hit along the segment from {@code from} to {@code to},
     * as a block hit, or {@code null} if no crate is hit.
     */
    public static BlockHitResult clipCrates(
            Level level, Vec3 from, Vec3 to) {
        double bestDist = Double.MAX_VALUE;
        Vec3 best = null;
        AABB bestBox = null;
        for (AirDropEntity crate : level.getEntitiesOfClass(AirDropEntity.class,
                new AABB(from, to).inflate(0.5))) {
            AABB box = crate.getBoundingBox();
            // A ray starting inside a crate ignores that crate and passes through it.
            if (box.contains(from)) continue;
            Vec3 hit = box.clip(from, to).orElse(null);
            if (hit == null) continue;
            double d = hit.distanceToSqr(from);
            if (d < bestDist) {
                bestDist = d;
                best = hit;
                bestBox = box;
            }
        }
        if (best == null) return null;
        // The BlockPos is the block containing the hit point, not a real block, and inside is
        // false.
        return new BlockHitResult(
                best, faceOf(bestBox, best), BlockPos.containing(best), false);
    }

    private static Direction faceOf(AABB box, Vec3 point) {
        // X faces are tested first, then Z, then the bottom, so a corner hit reports an X face.
        // Anything left counts as the top.
        final double eps = 1.0e-4;
        if (Math.abs(point.x - box.minX) < eps) return Direction.WEST;
        if (Math.abs(point.x - box.maxX) < eps) return Direction.EAST;
        if (Math.abs(point.z - box.minZ) < eps) return Direction.NORTH;
        if (Math.abs(point.z - box.maxZ) < eps) return Direction.SOUTH;
        if (Math.abs(point.y - box.minY) < eps) return Direction.DOWN;
        return Direction.UP;
    }

    /** Nearer of the block hit and any crate along the ray. */
    public static BlockHitResult nearerOfCrate(
            Level level, Vec3 from, Vec3 to, BlockHitResult blockHit) {
        // The crate search ends at the block hit, so a crate behind a wall never wins.
        Vec3 end = blockHit.getType() != HitResult.Type.MISS
                ? blockHit.getLocation() : to;
        BlockHitResult crate = clipCrates(level, from, end);
        return crate != null ? crate : blockHit;
    }

    @Override public boolean isAttackable() { return false; }

    /** Never saved with the world on its own. */
    @Override public boolean shouldBeSaved() { return false; }

    // ---- Persistence -------------------------------------------------------

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Missing tags read as 0 or false, and without "Inventory" the grid stays as constructed.
        // Keys must match addAdditionalSaveData.
        ticksAlive = tag.getInt("TicksAlive");
        raidSession = tag.getLong("RaidSession");
        lootGenerated = tag.getBoolean("LootGenerated");
        entityData.set(VARIANT, tag.getInt("Variant"));
        if (tag.contains("Inventory")) {
            HolderLookup.Provider provider = level().registryAccess();
            inventory.loadNBT(tag.getCompound("Inventory"), provider);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("TicksAlive", ticksAlive);
        tag.putLong("RaidSession", raidSession);
        tag.putBoolean("LootGenerated", lootGenerated);
        tag.putInt("Variant", entityData.get(VARIANT));
        tag.put("Inventory", inventory.saveNBT(level().registryAccess()));
    }
}
