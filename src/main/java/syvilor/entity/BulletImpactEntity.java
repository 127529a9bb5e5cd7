/*
 * Bullet-hole marker: whoever spawns it calls setImpactData to put the surface normal and surface
 * kind into synced entity data, and classifySurface can pick that kind from the struck block. On
 * the server, tick plays the matching impact sound once on the first tick, then discards the
 * entity after LIFETIME_TICKS, or after two ticks for flesh. On the client, tick does nothing
 * beyond baseTick. Nothing is written to the save.
 */
package syvilor.entity;

import syvilor.sounds.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Where a bullet struck: plays the impact sound of the surface once and stays for a while as a
 * bullet hole, facing along the surface normal. It never moves and is never saved.
 */
public class BulletImpactEntity extends Entity {

    /** Surface kinds, as sent in the impact type. */
    public static final byte SURFACE_ROCK = 0;
    /**
     * These bytes are the values stored in IMPACT_TYPE; soundFor maps 1 to 6 to their own sounds,
     * and 0 or any other byte plays the rock sound.
     */
    public static final byte SURFACE_FLESH = 1;
    public static final byte SURFACE_METAL = 2;
    public static final byte SURFACE_GLASS = 3;
    public static final byte SURFACE_WOOD = 4;
    public static final byte SURFACE_WATER = 5;
    public static final byte SURFACE_PLASTIC = 6;

    /** Bullet holes stay for 30 seconds. */
    private static final int LIFETIME_TICKS = 600;

    /**
     * The normal is synced as three separate floats, defaulting to straight up (0, 1, 0) in
     * defineSynchedData.
     */
    private static final EntityDataAccessor<Float> NORMAL_X =
            SynchedEntityData.defineId(BulletImpactEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> NORMAL_Y =
            SynchedEntityData.defineId(BulletImpactEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> NORMAL_Z =
            SynchedEntityData.defineId(BulletImpactEntity.class, EntityDataSerializers.FLOAT);
    /**
     * Defaults to SURFACE_ROCK until setImpactData runs.
     */
    private static final EntityDataAccessor<Byte> IMPACT_TYPE =
            SynchedEntityData.defineId(BulletImpactEntity.class, EntityDataSerializers.BYTE);

    public BulletImpactEntity(EntityType<? extends BulletImpactEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /**
     * Call this before the first tick, because the sound on tick 1 reads the impact type. The
     * values reach clients through synced entity data.
     */
    public void setImpactData(float normalX, float normalY, float normalZ, byte impactType) {
        entityData.set(NORMAL_X, normalX);
        entityData.set(NORMAL_Y, normalY);
        entityData.set(NORMAL_Z, normalZ);
        entityData.set(IMPACT_TYPE, impactType);
    }

    /** Outward surface normal at the impact. */
    public Vec3 getNormal() {
        return new Vec3(entityData.get(NORMAL_X), entityData.get(NORMAL_Y), entityData.get(NORMAL_Z));
    }

    public byte getImpactType() {
        return entityData.get(IMPACT_TYPE);
    }

    /** The surface kind of the block at {@code pos}, from its fluid, id and sound type. */
    public static byte classifySurface(Level level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // Fluid is checked first, so a waterlogged block, even glass, counts as water.
        if (!state.getFluidState().isEmpty()) return SURFACE_WATER;
        // Matched by registry path, like see-through cover, so modded glass counts too.
        if (BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().contains("glass")) return SURFACE_GLASS;
        // Only the exact METAL, WOOD and WOOL sound types are matched; stone, gravel and every
        // other sound type fall through to rock. SURFACE_FLESH is never returned here.
        SoundType sound = state.getSoundType();
        if (sound == SoundType.METAL) return SURFACE_METAL;
        if (sound == SoundType.WOOD) return SURFACE_WOOD;
        if (sound == SoundType.WOOL) return SURFACE_PLASTIC;
        return SURFACE_ROCK;
    }

    private static SoundEvent soundFor(byte type) {
        return switch (type) {
            case SURFACE_FLESH -> ModSounds.BULLET_IMPACT.get();
            case SURFACE_METAL -> ModSounds.METAL_IMPACT.get();
            case SURFACE_GLASS -> ModSounds.GLASS_IMPACT.get();
            case SURFACE_WOOD -> ModSounds.WOOD_IMPACT.get();
            case SURFACE_WATER -> ModSounds.WATER_IMPACT.get();
            case SURFACE_PLASTIC -> ModSounds.PLASTIC_IMPACT.get();
            default -> ModSounds.ROCK_IMPACT.get();
        };
    }

    @Override
    public void tick() {
        baseTick();
        // Sound and removal are decided on the server only.
        if (level().isClientSide) return;
        // Testing for tickCount equal to 1 makes the sound fire exactly once. Passing a null
        // player sends it to every nearby player, with pitch randomised between 0.9 and 1.1.
        if (tickCount == 1) {
            level().playSound(null, getX(), getY(), getZ(), soundFor(getImpactType()), SoundSource.BLOCKS,
                    1.0f, 0.9f + random.nextFloat() * 0.2f);
        }
        // Flesh hits leave no hole.
        if (tickCount >= (getImpactType() == SURFACE_FLESH ? 2 : LIFETIME_TICKS)) discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(NORMAL_X, 0.0f);
        builder.define(NORMAL_Y, 1.0f);
        builder.define(NORMAL_Z, 0.0f);
        builder.define(IMPACT_TYPE, SURFACE_ROCK);
    }

    /**
     * Not written to chunk saves, so the hole vanishes on unload and the empty save hooks below
     * have nothing to restore.
     */
    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}
}
