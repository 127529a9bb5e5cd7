package syvilor.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

/**
 * Short-lived marker at a muzzle that lights the surroundings for a couple of ticks after a
 * shot. It is never saved.
 */
public class MuzzleFlashLightEntity extends Entity {

    private static final int LIFETIME_TICKS = 2;

    public MuzzleFlashLightEntity(EntityType<? extends MuzzleFlashLightEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    @Override
    public void tick() {
        baseTick();
        if (!level().isClientSide && tickCount >= LIFETIME_TICKS) discard();
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {}

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {}

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}
}
