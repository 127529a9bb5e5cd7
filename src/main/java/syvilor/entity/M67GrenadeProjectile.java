/*
 * Defines the M67 variant of the thrown grenade by overriding hooks of F1GrenadeProjectile with
 * its own constants; everything else is inherited. Both constructors pass straight to the
 * superclass. The two-argument form matches the M67GrenadeProjectile::new factory that ModEntities
 * registers. The owner form takes the living entity that throws it.
 */
package syvilor.entity;

import syvilor.items.ModItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Thrown M67 fragmentation grenade.
 */
public class M67GrenadeProjectile extends F1GrenadeProjectile {
    public static final int M67_FUSE_TICKS = 100;
    public static final double M67_CONCUSSION_RADIUS = 11.0;
    /**
     * Kept below M67_MAX_BLAST_RADIUS, giving a 4.0 to 8.0 range that is exposed through
     * minBlastRadius and maxBlastRadius.
     */
    public static final float M67_MIN_BLAST_RADIUS = 4.0F;
    public static final float M67_MAX_BLAST_RADIUS = 8.0F;
    public static final int M67_FRAGMENT_COUNT = 75;

    public M67GrenadeProjectile(EntityType<? extends M67GrenadeProjectile> type, Level level) {
        super(type, level);
    }

    public M67GrenadeProjectile(EntityType<? extends M67GrenadeProjectile> type, LivingEntity owner, Level level) {
        super(type, owner, level);
    }

    @Override
    protected int fuseTicks() {
        return M67_FUSE_TICKS;
    }

    @Override
    protected double concussionRadius() {
        return M67_CONCUSSION_RADIUS;
    }

    @Override
    protected float minBlastRadius() {
        return M67_MIN_BLAST_RADIUS;
    }

    @Override
    protected float maxBlastRadius() {
        return M67_MAX_BLAST_RADIUS;
    }

    @Override
    protected int fragmentCount() {
        return M67_FRAGMENT_COUNT;
    }

    @Override
    protected Item grenadeItem() {
        // Resolved from the deferred item holder on each call, so it only works once the item
        // registry has been filled.
        return ModItems.M67_GRENADE.get();
    }
}
