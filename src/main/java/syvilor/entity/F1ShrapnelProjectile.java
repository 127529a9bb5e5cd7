package syvilor.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * One grenade fragment: a fast, straight-flying splinter that wounds the first living entity in
 * its path (the hit part comes from where it strikes) and stops at the first solid block. The
 * damage is credited to the grenade's thrower. It is never saved.
 */
public class F1ShrapnelProjectile extends Entity {

    private static final int MAX_LIFETIME_TICKS = 10;

    private float damage;
    @Nullable private Entity grenade;
    @Nullable private LivingEntity thrower;

    public F1ShrapnelProjectile(EntityType<? extends F1ShrapnelProjectile> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Sets where the fragment flies, how hard it hits and who it is credited to. */
    public void launch(Vec3 velocity, float damage, Entity grenade, @Nullable LivingEntity thrower) {
        setDeltaMovement(velocity);
        this.damage = damage;
        this.grenade = grenade;
        this.thrower = thrower;
    }

    @Override
    public void tick() {
        baseTick();
        if (level().isClientSide) return;
        if (tickCount > MAX_LIFETIME_TICKS || damage <= 0) {
            discard();
            return;
        }
        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        BlockHitResult blockHit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        if (blockHit.getType() != HitResult.Type.MISS) to = blockHit.getLocation();

        LivingEntity closest = null;
        Vec3 closestPoint = null;
        double closestDist = Double.MAX_VALUE;
        AABB sweep = new AABB(from, to).inflate(0.3);
        for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class, sweep, e -> e.isAlive())) {
            java.util.Optional<Vec3> clip = living.getBoundingBox().inflate(0.1).clip(from, to);
            if (clip.isEmpty()) continue;
            double dist = from.distanceToSqr(clip.get());
            if (dist < closestDist) {
                closestDist = dist;
                closest = living;
                closestPoint = clip.get();
            }
        }
        if (closest != null) {
            // The fragment sits where it struck, so the hit part is resolved from that point.
            setPos(closestPoint.x, closestPoint.y, closestPoint.z);
            closest.hurt(damageSources().thrown(this, thrower != null ? thrower : grenade), damage);
            discard();
            return;
        }
        if (blockHit.getType() != HitResult.Type.MISS) {
            discard();
            return;
        }
        setPos(to.x, to.y, to.z);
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
