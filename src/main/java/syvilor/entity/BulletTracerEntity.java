package syvilor.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Visible streak of a tracer round. It flies from the muzzle along the shot direction at the
 * round's speed and disappears once it has covered the shot's distance. It is never saved.
 */
public class BulletTracerEntity extends Entity {

    /** Metres per second to blocks per tick. */
    private static final double TICKS_PER_SECOND = 20.0;
    /** A tracer that somehow never arrives is removed after this many ticks. */
    private static final int MAX_LIFETIME_TICKS = 40;

    private static final EntityDataAccessor<Float> DIR_X =
            SynchedEntityData.defineId(BulletTracerEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DIR_Y =
            SynchedEntityData.defineId(BulletTracerEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DIR_Z =
            SynchedEntityData.defineId(BulletTracerEntity.class, EntityDataSerializers.FLOAT);

    private double blocksPerTick;
    private double remainingDistance;

    public BulletTracerEntity(EntityType<? extends BulletTracerEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /**
     * @param speed    muzzle velocity in metres per second
     * @param distance how far the streak travels before it disappears
     */
    public void setup(Vec3 start, Vec3 direction, double speed, double distance) {
        Vec3 dir = direction.lengthSqr() > 1.0e-8 ? direction.normalize() : new Vec3(0, 0, 1);
        this.entityData.set(DIR_X, (float) dir.x);
        this.entityData.set(DIR_Y, (float) dir.y);
        this.entityData.set(DIR_Z, (float) dir.z);
        this.blocksPerTick = Math.max(1.0, speed / TICKS_PER_SECOND);
        this.remainingDistance = Math.max(0.0, distance);
        this.setPos(start.x, start.y, start.z);
    }

    /** Unit flight direction, synced so clients can draw the streak. */
    public Vec3 getFlightDirection() {
        return new Vec3(entityData.get(DIR_X), entityData.get(DIR_Y), entityData.get(DIR_Z));
    }

    @Override
    public void tick() {
        baseTick();
        if (level().isClientSide) return;
        if (remainingDistance <= 0.0 || tickCount > MAX_LIFETIME_TICKS) {
            discard();
            return;
        }
        double step = Math.min(blocksPerTick, remainingDistance);
        Vec3 next = position().add(getFlightDirection().scale(step));
        setPos(next.x, next.y, next.z);
        remainingDistance -= step;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DIR_X, 0.0f);
        builder.define(DIR_Y, 0.0f);
        builder.define(DIR_Z, 1.0f);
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
