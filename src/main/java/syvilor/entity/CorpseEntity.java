package syvilor.entity;

import syvilor.character.CharacterData;
import syvilor.entity.ragdoll.RagdollState;
import syvilor.loot.search.ContainerSearchState;

import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.entity.IEntityWithComplexSpawn;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Dead body of a player or scav, carrying a snapshot of their character data
 * as lootable contents.
 *
 * <p>Only one searcher at a time is allowed, tracked as a small server-side
 * claim: see {@link #isSearchableBy} / {@link #claimSearcher}.
 */
public class CorpseEntity extends Entity implements GeoAnimatable, IEntityWithComplexSpawn {
    /**
     * This is filled from a save/load round trip of the source, so it is a separate object from
     * the caller's CharacterData.
     */
    private final CharacterData snapshot = new CharacterData();
    private final CorpseData corpseData = new CorpseData();
    private final RagdollState ragdollState = new RagdollState();
    private boolean ragdollEnabled;

    private final AnimatableInstanceCache geoCache = GeckoLibUtil.createInstanceCache(this);
    private String corpseLabel = "";
    /**
     * A negative value never despawns. Otherwise it counts down only on unhandled server ticks.
     */
    private int lifetimeTicks;
    /** Which entity (if any) currently holds the search claim on this corpse. */
    private Entity searcher;

    /** True if no one else is currently searching this corpse. Always true if
     *  the previous searcher is no longer alive. The same looter may claim it
     *  again. */
    public boolean isSearchableBy(Entity looter) {
        return searcher == null || searcher == looter || !searcher.isAlive();
    }

    /** Marks {@code looter} as the active searcher. */
    public void claimSearcher(Entity looter) { this.searcher = looter; }

    /** Clears the claim if {@code looter} still holds it, so a release from an
     *  old claim doesn't drop the current searcher's claim. */
    public void releaseSearcher(Entity looter) {
        if (this.searcher == looter) this.searcher = null;
    }

    /**
     * Neither the search state nor the revealed slots are saved, so both reset on reload.
     */
    private ContainerSearchState searchState = ContainerSearchState.NOT_SEARCHED;

    public ContainerSearchState getSearchState() { return searchState; }

    public void setSearchState(ContainerSearchState state) { this.searchState = state; }

    private int[] savedRevealedSlots = new int[0];

    public int[] getSavedRevealedSlots() { return savedRevealedSlots; }

    /**
     * The array is stored as given, so the caller must not modify it afterwards.
     */
    public void saveSearchProgress(int[] revealedSlotKeys) { this.savedRevealedSlots = revealedSlotKeys; }

    public void clearSearchProgress() { this.savedRevealedSlots = new int[0]; }

    private static final EntityDataAccessor<Boolean> DATA_SCAV =
            SynchedEntityData.defineId(CorpseEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<java.util.Optional<UUID>> DATA_OWNER =
            SynchedEntityData.defineId(CorpseEntity.class, EntityDataSerializers.OPTIONAL_UUID);

    /** Players within this range pause the despawn timer. */
    private static final double HANDLED_RANGE = 5.0;

    /**
     * Physics stays on, so the corpse falls and collides with terrain.
     */
    public CorpseEntity(EntityType<?> type, Level level) { super(type, level); this.noPhysics = false; }

    public static CorpseEntity create(ServerLevel level, double x, double y, double z, CharacterData source, String corpseLabel, int lifetimeTicks) {
        return create(level, x, y, z, source, corpseLabel, lifetimeTicks, false, null);
    }

    /** Creates a corpse without an owner. */
    public static CorpseEntity create(ServerLevel level, double x, double y, double z, CharacterData source, String corpseLabel, int lifetimeTicks, boolean scavCorpse) {
        return create(level, x, y, z, source, corpseLabel, lifetimeTicks, scavCorpse, null);
    }

    /** When a CorpseData is provided the entity ownerId comes from it and the owner synced data is populated. */
    public static CorpseEntity create(ServerLevel level, double x, double y, double z,
                                      CharacterData source, String corpseLabel, int lifetimeTicks,
                                      CorpseData preloadedData) {
        // Both the scav flag and the owner come from preloadedData. Null data gives an ownerless
        // player corpse.
        CorpseEntity corpse = create(level, x, y, z, source, corpseLabel, lifetimeTicks,
                preloadedData != null && preloadedData.getCorpseType() == CorpseData.CorpseType.SCAV,
                preloadedData == null ? null : preloadedData.getOwnerUuid().orElse(null));
        if (preloadedData != null) {
            // Overwrite the entity's corpseData with the passed data.
            corpse.corpseData.load(preloadedData.save());
            corpse.setCorpseRotation(preloadedData.getDeathYaw(), preloadedData.getDeathPitch());
            // Enable ragdoll physics, starting from rest.
            corpse.ragdollEnabled = true;
            // The ragdoll starts with zero velocity.
            corpse.ragdollState.initialize(corpse, preloadedData, net.minecraft.world.phys.Vec3.ZERO);
        }
        return corpse;
    }

    public static CorpseEntity create(ServerLevel level, double x, double y, double z, CharacterData source, String corpseLabel, int lifetimeTicks, boolean scavCorpse, java.util.UUID ownerId) {
        CorpseEntity corpse = new CorpseEntity(ModEntities.CORPSE.get(), level);
        corpse.setPos(x, y, z);
        corpse.corpseLabel = corpseLabel;
        corpse.lifetimeTicks = lifetimeTicks;
        corpse.entityData.set(DATA_SCAV, scavCorpse);
        // A null owner becomes an empty Optional, which clients see as no owner.
        corpse.entityData.set(DATA_OWNER, java.util.Optional.ofNullable(ownerId));

        // position() and rotation are read here, after setPos, so the recorded death position
        // matches the spawn point. source must be non-null: it is read for the side and for the
        // snapshot.
        corpse.corpseData.load(scavCorpse
                ? CorpseData.scav(ownerId, corpseLabel, corpse.position(),
                        corpse.getYRot(), corpse.getXRot(),
                        null, "", null, CorpseData.DeathPose.DEFAULT_DEATH).save()
                : CorpseData.player(ownerId, corpseLabel,
                        source.getSide() == null ? "UNKNOWN" : source.getSide().name(),
                        corpse.position(), corpse.getYRot(), corpse.getXRot(),
                        null, "", null, CorpseData.DeathPose.DEFAULT_DEATH).save());

        HolderLookup.Provider lookup = level.registryAccess();
        CompoundTag sourceTag = source.saveNBT(lookup);
        corpse.snapshot.load(sourceTag, lookup);
        // Clear pocket slots 4-6 of the snapshot.
        for (int slot = 4; slot < 7; slot++) {
            corpse.snapshot.getPocketInventory().setItem(slot, null);
        }
        return corpse;
    }

    /**
     * Setting the old rotations too stops clients from interpolating from zero on the first frame.
     */
    private void setCorpseRotation(float yaw, float pitch) {
        this.setYRot(yaw);
        this.setXRot(pitch);
        this.yRotO = yaw;
        this.xRotO = pitch;
    }

    public CharacterData getSnapshot() { return snapshot; }

    public CorpseData getCorpseData() { return corpseData; }
    public RagdollState getRagdollState() { return ragdollState; }
    public boolean hasRagdollPhysics() { return ragdollEnabled; }
    public boolean isRagdollActive() { return ragdollEnabled && ragdollState.isActive(); }
    /**
     * Does nothing when the corpse was created without ragdoll physics.
     */
    public void freezeRagdoll() { if (ragdollEnabled) ragdollState.freeze(); }

    public String getCorpseLabel() { return corpseLabel; }

    public boolean isScavCorpse()   { return entityData.get(DATA_SCAV); }
    public boolean isPlayerCorpse() { return !isScavCorpse(); }
    public java.util.UUID getOwnerUUID() { return getOwnerId().orElse(null); }
    public String getFaction()      { return corpseData.getFaction(); }
    public long getDeathTime()      { return corpseData.getDeathTimestamp(); }

    public java.util.Optional<UUID> getOwnerId() {
        return entityData.get(DATA_OWNER);
    }

    @Override
    public void tick() {
        super.tick();
        // Ragdoll simulation runs on both sides; the lifetime timer is server-only.
        if (ragdollEnabled) {
            ragdollState.tick(this);
        }
        if (level().isClientSide()) return;
        // Negative lifetime = the corpse never despawns on its own.
        if (lifetimeTicks < 0) return;
        // Being actively looted / nearby -> pause the timer entirely.
        if (isBeingHandled()) return;
        // Paused ticks are not counted, so a lifetime of 1200 needs 1200 unhandled ticks. The
        // discard happens on the tick after the count reaches 0.
        if (lifetimeTicks > 0) lifetimeTicks--;
        else this.discard();
    }

    /** True while a living searcher holds the claim OR a player is within
     *  {@link #HANDLED_RANGE} - in either case the corpse must not despawn. */
    private boolean isBeingHandled() {
        // A searcher that has died no longer pauses the timer.
        if (searcher != null && searcher.isAlive()) return true;
        return level().getNearestPlayer(this, HANDLED_RANGE) != null;
    }

    @Override public boolean isPickable() { return true; }
    @Override public boolean isPushable() { return false; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_SCAV, false);
        builder.define(DATA_OWNER, java.util.Optional.empty());
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("Snapshot", snapshot.saveNBT(this.registryAccess()));
        tag.putString("CorpseLabel", corpseLabel);
        tag.putInt("LifetimeTicks", lifetimeTicks);
        tag.putBoolean("Scav", isScavCorpse());
        tag.put("CorpseData", corpseData.save());
        tag.putBoolean("RagdollEnabled", ragdollEnabled);
        tag.put("RagdollState", ragdollState.save());
        // Written only when an owner exists; on read, a missing key gives an empty owner.
        getOwnerId().ifPresent(id -> tag.putUUID("Owner", id));
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Missing compounds leave the values that were created with the field.
        if (tag.contains("Snapshot")) snapshot.load(tag.getCompound("Snapshot"), this.registryAccess());
        corpseLabel = tag.getString("CorpseLabel");
        lifetimeTicks = tag.getInt("LifetimeTicks");
        entityData.set(DATA_SCAV, tag.getBoolean("Scav"));
        entityData.set(DATA_OWNER, tag.hasUUID("Owner")
                ? java.util.Optional.of(tag.getUUID("Owner")) : java.util.Optional.empty());
        if (tag.contains("CorpseData")) corpseData.load(tag.getCompound("CorpseData"));

        ragdollEnabled = tag.getBoolean("RagdollEnabled");
        if (tag.contains("RagdollState")) {
            ragdollState.load(tag.getCompound("RagdollState"));
        }
    }

    // The corpse plays its "dead" animation once and holds the last frame.
    private static final RawAnimation ANIM_DEAD = RawAnimation.begin().thenPlayAndHold("dead");

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        controllers.add(new AnimationController<>(this, "dead", 0,
                state -> state.setAndContinue(ANIM_DEAD)));
    }

    @Override public AnimatableInstanceCache getAnimatableInstanceCache() { return geoCache; }

    @Override public double getTick(Object entity) { return this.tickCount; }

    @Override
    public void writeSpawnData(net.minecraft.network.RegistryFriendlyByteBuf buffer) {
        buffer.writeNbt(snapshot.saveNBT(this.registryAccess()));
        buffer.writeUtf(corpseLabel);
        buffer.writeNbt(corpseData.save());
        buffer.writeBoolean(ragdollEnabled);
        buffer.writeNbt(ragdollState.save());
    }

    @Override
    public void readSpawnData(net.minecraft.network.RegistryFriendlyByteBuf buffer) {
        CompoundTag snapTag = buffer.readNbt();
        // A missing tag leaves the client defaults in place.
        if (snapTag != null) snapshot.load(snapTag, this.registryAccess());
        corpseLabel = buffer.readUtf();
        // Client receives corpse data for ragdoll flags
        CompoundTag dataTag = buffer.readNbt();
        if (dataTag != null) corpseData.load(dataTag);
        ragdollEnabled = buffer.readBoolean();
        CompoundTag ragdollTag = buffer.readNbt();
        if (ragdollTag != null) {
            ragdollState.load(ragdollTag);
        }
    }
}
