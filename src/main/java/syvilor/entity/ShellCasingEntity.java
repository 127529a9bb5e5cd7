/*
 * Spent casing whose physics runs on both client and server each tick: gravity, a vanilla move
 * with collisions, one bounce or a stop on the ground, then drag. Only the server plays the
 * landing sound, once, and discards the casing after LIFETIME_TICKS. The casing kind reaches
 * clients as a synced ordinal.
 */
package syvilor.entity;

import syvilor.sounds.ModSounds;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A spent casing ejected from a gun: it falls, bounces, tinkles on its first landing and is
 * removed after a few seconds. It is never saved.
 */
public class ShellCasingEntity extends Entity {

    /** Kinds of casing, each with its own model and landing sound. Synced by ordinal. */
    public enum CasingType {
        /**
         * Order matters: the ordinal of each constant is the value sent in CASING_TYPE.
         */
        PISTOL_9X19(ModSounds.SHELL_9MM),
        RIFLE_762X39(ModSounds.SHELL_556),
        SHOTGUN_12G(ModSounds.SHELL_12G);

        /**
         * Read through the supplier at each getLandSound call, so the sound object is looked up
         * only when it plays.
         */
        private final Supplier<SoundEvent> landSound;

        CasingType(Supplier<SoundEvent> landSound) {
            this.landSound = landSound;
        }

        public SoundEvent getLandSound() {
            return landSound.get();
        }
    }

    private static final int LIFETIME_TICKS = 100;
    private static final double GRAVITY = 0.04;
    private static final double DRAG = 0.98;

    private static final EntityDataAccessor<Integer> CASING_TYPE =
            SynchedEntityData.defineId(ShellCasingEntity.class, EntityDataSerializers.INT);

    /**
     * Neither synced nor saved, and only set on the server, so the landing sound plays once per
     * casing.
     */
    private boolean landed;

    public ShellCasingEntity(EntityType<? extends ShellCasingEntity> type, Level level) {
        super(type, level);
    }

    public void setCasingType(CasingType type) {
        entityData.set(CASING_TYPE, type.ordinal());
    }

    public CasingType getCasingType() {
        CasingType[] types = CasingType.values();
        int index = entityData.get(CASING_TYPE);
        // An index outside the constants falls back to the pistol casing.
        return index >= 0 && index < types.length ? types[index] : CasingType.PISTOL_9X19;
    }

    @Override
    public void tick() {
        baseTick();
        // impactY is the vertical speed before the move zeroes it on landing. Example: -0.5
        // bounces up at 0.15, with horizontal speed halved; -0.05 comes to rest.
        Vec3 vel = getDeltaMovement().add(0, -GRAVITY, 0);
        double impactY = vel.y;
        move(MoverType.SELF, vel);
        if (onGround()) {
            // A hard landing bounces once at a third of the speed; slow ones come to rest.
            vel = impactY < -0.1 ? new Vec3(vel.x * 0.5, -impactY * 0.3, vel.z * 0.5) : Vec3.ZERO;
            // The client skips this block, so the sound is played only by the server.
            if (!landed && !level().isClientSide) {
                landed = true;
                level().playSound(null, getX(), getY(), getZ(), getCasingType().getLandSound(), SoundSource.PLAYERS,
                        0.6f, 0.9f + random.nextFloat() * 0.2f);
            }
        }
        // Drag is applied every tick, after a bounce as well.
        setDeltaMovement(vel.scale(DRAG));
        // 100 ticks is five seconds of server time.
        if (!level().isClientSide && tickCount >= LIFETIME_TICKS) discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(CASING_TYPE, CasingType.PISTOL_9X19.ordinal());
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}
}
