/*
 * Grenade driven only on the server. Each tick moves it with its own clip-based bounce physics and
 * counts the fuse down; when the fuse reaches zero, explode runs once and the entity is discarded.
 * explode plays a sound layered by distance and sends particles. It then checks each living entity
 * within the larger of the blast and concussion radii for a clear block line before applying
 * falloff damage and a player contusion. Finally it spawns the shrapnel entities and alerts scavs
 * in the panic radius. The protected hook methods supply the numbers, and the remaining fuse is
 * saved with the entity.
 */
package syvilor.entity;

import syvilor.entity.ai.ScavAiConfig;
import syvilor.items.ModItems;
import syvilor.medical.Contusion;
import syvilor.particle.ModParticles;
import syvilor.sounds.GunshotSoundHandler;
import syvilor.sounds.ModSounds;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Thrown F-1 fragmentation grenade. It flies on a ballistic arc, bounces off blocks and explodes
 * when its fuse runs out: blast damage that falls off between the minimum and maximum blast
 * radius, a contusion for players within the concussion radius, a spray of fragments, and panic
 * for scavs nearby. Terrain is never damaged. Subclasses change the numbers.
 */
public class F1GrenadeProjectile extends ThrowableItemProjectile {

    public static final int F1_FUSE_TICKS = 70;
    public static final double F1_CONCUSSION_RADIUS = 12.0;
    public static final float F1_MIN_BLAST_RADIUS = 3.0F;
    public static final float F1_MAX_BLAST_RADIUS = 7.0F;
    public static final int F1_FRAGMENT_COUNT = 90;

    /** Blast damage inside the minimum radius; it falls linearly to 0 at the maximum radius. */
    private static final float BLAST_DAMAGE = 60.0F;
    private static final float FRAGMENT_DAMAGE = 8.0F;
    /** Fragment speed in blocks per tick. */
    private static final double FRAGMENT_SPEED = 2.5;
    /** Contusion length at the blast centre, shrinking with distance. */
    private static final int MAX_CONTUSION_TICKS = 200;
    /**
     * Subtracted from the vertical speed each tick, after drag has been applied.
     */
    private static final double GRAVITY = 0.05;
    private static final double AIR_DRAG = 0.99;
    /** Share of speed kept along and across a surface when bouncing. */
    private static final double BOUNCE_NORMAL = 0.3;
    private static final double BOUNCE_TANGENT = 0.6;

    /**
     * Counted down once per server tick and saved under Fuse, so a reloaded grenade keeps its
     * timing.
     */
    private int remainingFuse;

    public F1GrenadeProjectile(EntityType<? extends F1GrenadeProjectile> type, Level level) {
        super(type, level);
        this.remainingFuse = fuseTicks();
    }

    public F1GrenadeProjectile(EntityType<? extends F1GrenadeProjectile> type, LivingEntity owner, Level level) {
        super(type, owner, level);
        this.remainingFuse = fuseTicks();
    }

    protected int fuseTicks() {
        return F1_FUSE_TICKS;
    }

    protected double concussionRadius() {
        return F1_CONCUSSION_RADIUS;
    }

    protected float minBlastRadius() {
        return F1_MIN_BLAST_RADIUS;
    }

    protected float maxBlastRadius() {
        return F1_MAX_BLAST_RADIUS;
    }

    protected int fragmentCount() {
        return F1_FRAGMENT_COUNT;
    }

    protected Item grenadeItem() {
        return ModItems.F1_GRENADE.get();
    }

    @Override
    protected Item getDefaultItem() {
        return grenadeItem();
    }

    /** Ticks left before the explosion; a cooked grenade is thrown with less. */
    public void setRemainingFuse(int ticks) {
        // There is no lower bound: zero or a negative value makes the grenade explode on its next
        // server tick.
        this.remainingFuse = ticks;
    }

    @Override
    public void tick() {
        baseTick();
        // Client copies stop here; they neither move the grenade nor count the fuse.
        if (level().isClientSide) return;
        move();
        // The decrement comes first, so with the F1 fuse of 70 the explosion happens on the 70th
        // server tick.
        if (--remainingFuse <= 0) {
            // The cast cannot fail, because client levels returned above.
            explode((ServerLevel) level());
            discard();
        }
    }

    /** One step of flight: gravity and drag, and a damped bounce off the first block in the way. */
    private void move() {
        Vec3 from = position();
        Vec3 vel = getDeltaMovement();
        Vec3 to = from.add(vel);
        // Only block colliders are tested, so entities and fluids do not stop the grenade. Only
        // the first face hit in a tick is handled, and the rest of that step is dropped.
        BlockHitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() == HitResult.Type.BLOCK) {
            Direction face = hit.getDirection();
            Vec3 normal = new Vec3(face.getStepX(), face.getStepY(), face.getStepZ());
            Vec3 along = normal.scale(vel.dot(normal));
            Vec3 across = vel.subtract(along);
            double speed = vel.length();
            // Example: vel (0.4, -0.5, 0) hitting an UP face splits into along (0, -0.5, 0) and
            // across (0.4, 0, 0). It becomes (0.24, 0.15, 0), then after drag and gravity (0.2376,
            // 0.0985, 0).
            vel = across.scale(BOUNCE_TANGENT).subtract(along.scale(BOUNCE_NORMAL));
            // Placed 0.05 blocks off the face, so the next tick's clip does not start inside the
            // block.
            Vec3 rest = hit.getLocation().add(normal.scale(0.05));
            setPos(rest.x, rest.y, rest.z);
            // Uses the speed from before the bounce; the volume is capped at 1.
            if (speed > 0.15) {
                level().playSound(null, getX(), getY(), getZ(), ModSounds.F1_BOUNCE.get(), SoundSource.NEUTRAL,
                        (float) Math.min(1.0, speed), 0.9f + random.nextFloat() * 0.2f);
            }
            // Lying on the ground: stop instead of jittering.
            if (face == Direction.UP && vel.lengthSqr() < 0.0025) vel = Vec3.ZERO;
        } else {
            setPos(to.x, to.y, to.z);
        }
        // The reference comparison with Vec3.ZERO matches only when the resting case above
        // assigned it. A grenade at rest therefore skips drag and gravity and stays put while its
        // movement is unchanged.
        if (vel != Vec3.ZERO) vel = vel.scale(AIR_DRAG).add(0, -GRAVITY, 0);
        setDeltaMovement(vel);
    }

    private void explode(ServerLevel level) {
        // The centre is raised 0.1 so the line-of-sight rays start above the floor the grenade
        // lies on.
        Vec3 center = position().add(0, 0.1, 0);
        // When the owner is absent or not living, the thrower is null and only the grenade is
        // credited.
        LivingEntity thrower = getOwner() instanceof LivingEntity living ? living : null;

        GunshotSoundHandler.playGunshot(level, center,
                GunshotSoundHandler.GunSounds.of(ModSounds.F1_EXPLOSION_CLOSE.get(), ModSounds.F1_EXPLOSION_MID.get(),
                        ModSounds.F1_EXPLOSION_FAR.get(), ModSounds.F1_EXPLOSION_DISTANT.get()),
                SoundSource.HOSTILE, null, 1.0f, ScavAiConfig.get().perception.explosionHearRadius);
        // The blast reuses the muzzle flash and smoke particles, larger and spread out.
        level.sendParticles(ModParticles.MUZZLE_FLASH.get(), center.x, center.y, center.z, 8, 0.5, 0.5, 0.5, 0.0);
        level.sendParticles(ModParticles.MUZZLE_SMOKE.get(), center.x, center.y, center.z, 16, 1.0, 0.8, 1.0, 0.05);

        float minRadius = minBlastRadius();
        float maxRadius = maxBlastRadius();
        double concussion = concussionRadius();
        // For the F1 this is max(7, 12) = 12. The box is a cube, so the distance checks below trim
        // its corners.
        double reach = Math.max(maxRadius, concussion);
        for (LivingEntity living : level.getEntitiesOfClass(LivingEntity.class, new AABB(center, center).inflate(reach),
                Entity::isAlive)) {
            Vec3 target = living.getBoundingBox().getCenter();
            double dist = target.distanceTo(center);
            // The ray runs from the centre to the middle of the target's box. Any block collider
            // on that line shields the entity from both blast and contusion.
            if (!hasClearPath(level, center, target)) continue;
            if (dist <= maxRadius) {
                // Example with radii 3 and 7: at distance 5 the falloff is (7 - 5) / 4 = 0.5,
                // giving 30 damage; at 3 or closer the damage is the full 60.
                float falloff = dist <= minRadius ? 1.0f : (float) ((maxRadius - dist) / (maxRadius - minRadius));
                living.hurt(damageSources().explosion(this, thrower), BLAST_DAMAGE * falloff);
            }
            if (living instanceof ServerPlayer player && dist <= concussion) {
                // Example: 6 blocks from a 12-block concussion radius gives 200 * 0.5 + 20 = 120
                // ticks. Players at the very edge still get 20 ticks.
                Contusion.apply(player, (int) Math.round(MAX_CONTUSION_TICKS * (1.0 - dist / concussion)) + 20);
            }
        }

        // Fragments need no line-of-sight check here; each one clips against blocks itself as it
        // flies.
        for (int i = 0; i < fragmentCount(); i++) {
            // Uniform directions on a sphere.
            double y = random.nextDouble() * 2.0 - 1.0;
            // A uniform height in [-1, 1), combined with a ring of radius sqrt(1 - y * y) at that
            // height, spreads directions evenly over the sphere.
            double angle = random.nextDouble() * Math.PI * 2.0;
            double r = Math.sqrt(1.0 - y * y);
            Vec3 dir = new Vec3(Math.cos(angle) * r, y, Math.sin(angle) * r);
            // Each fragment carries the grenade and the thrower so its damage is credited to them.
            F1ShrapnelProjectile fragment = new F1ShrapnelProjectile(ModEntities.F1_SHRAPNEL.get(), level);
            fragment.setPos(center.x, center.y, center.z);
            fragment.launch(dir.scale(FRAGMENT_SPEED), FRAGMENT_DAMAGE, this, thrower);
            level.addFreshEntity(fragment);
        }

        // The panic radius comes from config and is separate from the blast radii. The box query
        // is narrowed to a sphere by the squared-distance test.
        double panicRadius = ScavAiConfig.get().perception.explosionPanicRadius;
        for (ScavEntity scav : level.getEntitiesOfClass(ScavEntity.class, new AABB(center, center).inflate(panicRadius))) {
            if (scav.isAlive() && scav.distanceToSqr(center) <= panicRadius * panicRadius) {
                scav.panicFromExplosion(center);
            }
        }
    }

    /**
     * MISS means no block collider lies between the two points.
     */
    private boolean hasClearPath(ServerLevel level, Vec3 from, Vec3 to) {
        return level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this))
                .getType() == HitResult.Type.MISS;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Fuse", remainingFuse);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A tag without Fuse reads 0, so such a grenade explodes on its first server tick after
        // loading.
        remainingFuse = tag.getInt("Fuse");
    }
}
