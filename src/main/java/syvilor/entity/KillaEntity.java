package syvilor.entity;

import syvilor.loot.ContainerLootGenerator;

import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Killa — a boss variant of {@link ScavEntity}. It reuses the scav entity but
 * raises the stats and the threat:
 *
 * <ul>
 *   <li>Higher health, armour and damage, and much larger body-part pools.</li>
 *   <li>Starting loot from {@link ContainerLootGenerator#rollKillaLoot}.</li>
 *   <li>Never retreats, never breaks for cover, never leaves the raid and
 *       never despawns for distance ({@link #removeWhenFarAway}).</li>
 * </ul>
 */
public class KillaEntity extends ScavEntity {

    /** Follow range of the boss. */
    private static final double BOSS_FOLLOW_RANGE = 140.0D;

    /** Radius within which gunshots alert her. */
    private static final double GUNSHOT_HEAR_RADIUS = 100.0D;

    public KillaEntity(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
    }

    /**
     * Stats — boss-tier, layered on top of the scav attributes.
     */
    public static AttributeSupplier.Builder createAttributes() {
        // Each add replaces the scav value for that attribute; scav attributes not listed here
        // carry over.
        return ScavEntity.createAttributes()
                .add(Attributes.MAX_HEALTH, 350.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.19D)
                .add(Attributes.ATTACK_DAMAGE, 8.0D)
                .add(Attributes.ARMOR, 14.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6D)
                .add(Attributes.FOLLOW_RANGE, BOSS_FOLLOW_RANGE);
    }

    /**
     * Never despawns for distance.
     */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        // Only the distance-based despawn is blocked; other removal paths are unaffected.
        return false;
    }

    /**
     * Boss body-part pools; the thorax carries the largest share.
     */
    @Override
    protected void configureBodyParts() {
        // The pools total 890. They are set separately from the 350 MAX_HEALTH.
        bodyParts.setMax(syvilor.medical.BodyPart.HEAD,      70.0F);
        bodyParts.setMax(syvilor.medical.BodyPart.THORAX,    210.0F);
        bodyParts.setMax(syvilor.medical.BodyPart.STOMACH,   170.0F);
        bodyParts.setMax(syvilor.medical.BodyPart.LEFT_ARM,  100.0F);
        bodyParts.setMax(syvilor.medical.BodyPart.RIGHT_ARM, 100.0F);
        bodyParts.setMax(syvilor.medical.BodyPart.LEFT_LEG,  120.0F);
        bodyParts.setMax(syvilor.medical.BodyPart.RIGHT_LEG, 120.0F);
    }

    /**
     * Starting loot comes from the dedicated Killa loot roll.
     */
    @Override
    protected List<ItemStack> rollStartingLoot(java.util.Random rand) {
        // The caller's Random is passed through, so the roll is reproducible from its seed.
        return ContainerLootGenerator.rollKillaLoot(rand);
    }

    /** Scales her aim inaccuracy down for sharper shooting. */
    @Override
    public double getAimInaccuracyMultiplier() {
        // A fixed value, so her accuracy does not change with her state.
        return 0.35;
    }

    /** Unlike a scav, Killa never breaks off to take cover. */
    @Override
    protected boolean breaksForCover() {
        return false;
    }

    /** Killa never leaves the raid. */
    @Override
    protected boolean leavesTheRaid() {
        return false;
    }

    /** Killa never retreats. */
    @Override
    public boolean isRetreating() {
        return false;
    }

    /** She actively hunts her target. */
    @Override
    public boolean huntsTarget() {
        return true;
    }

    /** Hears gunshots from far away. */
    @Override
    public double gunshotHearRadius() {
        // 100 blocks, under the 140 follow range, so she can keep chasing a target she could no
        // longer hear.
        return GUNSHOT_HEAR_RADIUS;
    }

    /** Killa IS the boss. */
    @Override
    public boolean isBoss() {
        return true;
    }
}
