/*
 * Works out how much of a hit's damage gets through the armor covering the struck body part, and
 * wears that armor down. Every applyArmorReduction overload passes its arguments on, with zero or
 * null for the rest, until they reach the ten-argument version that does the work. That version
 * picks the worn piece, or a closed helmet visor on a face hit. It then rolls any ricochet and
 * settles the hit one of two ways: by the round's effectiveness rating, or by comparing
 * penetration against the armor class. Whether the hit ricocheted goes into a per-thread flag,
 * which consumeLastRicochet must read before the next reduction on that thread resets it.
 */
package syvilor.util;

import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.items.ammo.AmmoEffectiveness;
import syvilor.items.equipment.ArmorMaterial;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.items.equipment.headwear.Maska1SchHelmetItem;
import syvilor.items.weaponmod.ModHost;
import syvilor.medical.BodyPart;
import syvilor.skill.SkillEffects;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Shared armor mitigation math for incoming hits.
 */
public final class ArmorUtil {

    private ArmorUtil() {
    }

    /**
     * Whether the most recent armor reduction on this thread was a ricochet, as set by
     * {@link #applyArmorReduction}. Reading the flag resets it.
     *
     * @return {@code true} if the last mitigated hit ricocheted
     */
    public static boolean consumeLastRicochet() {
        // Clearing the flag on read means one ricochet is reported only once.
        boolean ricochet = LAST_RICOCHET.get();
        LAST_RICOCHET.set(false);
        return ricochet;
    }

    /**
     * Kept per thread, so reductions running on different threads never see each other's outcome.
     */
    private static final ThreadLocal<Boolean> LAST_RICOCHET = ThreadLocal.withInitial(() -> false);

    /**
     * Armor class 4, steel, at full durability gives a class factor of 4 * 10 * 1.0 * 1.0 = 40
     * penetration.
     */
    private static final float PEN_PER_CLASS = 10.0f;

    private static float bluntTrauma(float damage, BodyPart part, ArmorMaterialData data,
                                     float bluntMultiplier) {
        // A 50-damage hit on steel with multiplier 1 gives 50 * 0.2 * 1.0 = 10 blunt, and 10 *
        // 0.35 = 3.5 on the head.
        float blunt = damage * BLUNT_DAMAGE_FRACTION * data.bluntModifier() * bluntMultiplier;
        return part == BodyPart.HEAD ? blunt * HELMET_BLUNT_FACTOR : blunt;
    }

    private static float afterProtection(float damage) {
        // Every path that returns a nonzero reduced value ends here; 10 damage becomes 6.4.
        return damage * (1.0f - PROTECTION_BONUS);
    }

    /**
     * Effectiveness rating of the round against the armor class scaled by durability, or
     * -1 for ammo without one. When present it replaces the penetration/armor-class math.
     *
     * @param round      the ammo item resolved from the round stack, or null
     * @param armorClass the armor's class before durability scaling
     * @return 0..6 rating, or -1 for unrated ammo
     */
    private static int effectiveRating(@Nullable Item round, int armorClass, float durabilityRatio) {
        if (round != null && AmmoEffectiveness.isRated(round)) {
            // Durability lowers the class the rating is looked up against: class 4 at half
            // durability gives round(2.0) = 2, and class 1 at 10% would round to 0 but is clamped
            // to 1.
            int effectiveClass = Mth.clamp(Math.round(armorClass * durabilityRatio), 1, 6);
            return AmmoEffectiveness.rating(round, effectiveClass);
        }
        return -1;
    }

    /**
     * Whether a round with this rating penetrates. The chance is rating / 6; without a
     * random source a chance of at least one half counts as penetrating.
     *
     * @return true if it penetrates
     */
    private static boolean penetratesAtRating(int rating, @Nullable RandomSource random) {
        if (rating <= 0) return false;
        if (rating >= 6) return true;
        // Rating 3 gives a 0.5 chance; with no random source, 3 counts as penetrating and 2 does
        // not.
        float chance = rating / 6.0F;
        return random != null ? random.nextFloat() < chance : chance >= 0.5F;
    }

    /**
     * Returns the visor installed on a Maska-1SCh helmet, or null if the visor is open or
     * missing, or the item is not that helmet.
     */
    @Nullable
    private static ItemStack helmetVisor(ItemStack helmetStack) {
        if (helmetStack.getItem() instanceof Maska1SchHelmetItem helmet) {
            // An open visor returns null, so a face hit on this helmet reaches no armor at all.
            if (!Maska1SchHelmetItem.isVisorClosed(helmetStack)) {
                return null;
            }
            ItemStack visor = helmet.getInstalledModStack(helmetStack, "visor");
            return visor.isEmpty() ? null : visor;
        }
        return null;
    }

    private static void wearDown(EquipmentBaseItem armor, ItemStack stack, int durability, ItemStack wornStack, boolean visorHit) {
        // The durability is written as passed in. For a visor hit, the changed visor stack is then
        // put back into the helmet's visor slot, so the worn helmet carries the new durability.
        armor.setCurrentDurability(stack, durability);
        if (visorHit && wornStack.getItem() instanceof ModHost helmet) {
            helmet.setInstalledModStack(wornStack, "visor", stack);
        }
    }

    /**
     * Shared by all protected outcomes as a flat 36% cut.
     */
    private static final float PROTECTION_BONUS = .36f;

    public static final float FACE_HIT_DAMAGE_MULTIPLIER = 0.5f;

    /**
     * Measured from the horizontal facing direction, so the face zone is a 100-degree horizontal
     * wedge.
     */
    private static final double FACE_HALF_ANGLE_DEG = 50.0;

    /**
     * The component order here must match the constructor argument order in the table below.
     */
    public record ArmorMaterialData(
            float durabilityModifier,
            float destructibility,
            float explosiveDestructibility,
            float ricochetModifier,
            float repairModifier,
            float bluntModifier,
            float penetrationSensitivity
    ) {

        public float armorDamageModifier() {
            // Relative to steel: steel gives 1.0, ceramic 0.6 / 0.525 ≈ 1.14, aramid 0.1875 /
            // 0.525 ≈ 0.36. It scales how fast durability is lost.
            return destructibility / STEEL_DESTRUCTIBILITY;
        }

        public float explosiveArmorDamageModifier() {
            return explosiveDestructibility / STEEL_EXPLOSIVE_DESTRUCTIBILITY;
        }
    }

    /**
     * These match the STEEL row, so steel's relative modifiers come out at exactly 1.
     */
    private static final float STEEL_DESTRUCTIBILITY = 0.525f;

    private static final float STEEL_EXPLOSIVE_DESTRUCTIBILITY = 0.45f;

    private static final Map<ArmorMaterial, ArmorMaterialData> MATERIALS =
            new EnumMap<>(ArmorMaterial.class);

    static {
        // Columns are durability, destructibility, explosive destructibility, ricochet, repair,
        // blunt and penetration sensitivity, in record order.
        MATERIALS.put(ArmorMaterial.STEEL, new ArmorMaterialData(1.00f, 0.525f, 0.45f, 1.00f, 1.00f, 1.00f, 0.25f));
        MATERIALS.put(ArmorMaterial.CERAMIC, new ArmorMaterialData(1.10f, 0.600f, 0.525f, 0.80f, 0.60f, 0.90f, 1.00f));
        MATERIALS.put(ArmorMaterial.UHMWPE, new ArmorMaterialData(0.90f, 0.3375f, 0.300f, 1.20f, 1.10f, 0.70f, 1.00f));
        MATERIALS.put(ArmorMaterial.COMBINED, new ArmorMaterialData(1.00f, 0.375f, 0.20f, 0.90f, 0.90f, 1.00f, 0.60f));
        MATERIALS.put(ArmorMaterial.ARAMID, new ArmorMaterialData(0.75f, 0.1875f, 0.150f, 0.60f, 1.30f, 1.30f, 1.20f));
        MATERIALS.put(ArmorMaterial.TITANIUM, new ArmorMaterialData(1.20f, 0.4125f, 0.375f, 1.10f, 0.80f, 0.60f, 0.45f));
        MATERIALS.put(ArmorMaterial.ALUMINIUM, new ArmorMaterialData(1.05f, 0.4500f, 0.450f, 0.90f, 0.90f, 0.80f, 0.90f));
        MATERIALS.put(ArmorMaterial.GLASS, new ArmorMaterialData(0.80f, 0.6000f, 0.600f, 0.50f, 0.50f, 1.20f, 1.30f));
    }

    public static ArmorMaterialData getMaterialData(ArmorMaterial material) {
        // A material with no entry is treated as steel.
        return MATERIALS.getOrDefault(material, MATERIALS.get(ArmorMaterial.STEEL));
    }

    public static boolean isHeavyMaterial(ArmorMaterial material) {
        // Heavy materials receive the skill-based blunt multiplier and the elite ricochet roll in
        // the reduction.
        return material == ArmorMaterial.STEEL
                || material == ArmorMaterial.CERAMIC
                || material == ArmorMaterial.COMBINED
                || material == ArmorMaterial.TITANIUM;
    }

    public static boolean isLightMaterial(ArmorMaterial material) {
        // Glass is in neither this group nor the heavy group.
        return material == ArmorMaterial.ARAMID
                || material == ArmorMaterial.ALUMINIUM
                || material == ArmorMaterial.UHMWPE;
    }

    public static boolean isArmorCoveredPart(BodyPart part) {
        // Hits on any other part skip armor and keep their full damage.
        return part == BodyPart.THORAX
                || part == BodyPart.STOMACH
                || part == BodyPart.HEAD;
    }

    public static boolean isFaceHit(LivingEntity victim, @Nullable Vec3 shooterPos) {
        if (shooterPos == null) return false;

        Vec3 look = victim.getViewVector(1.0F);
        Vec3 lookFlat = new Vec3(look.x, 0.0, look.z);
        // A victim looking almost straight up or down has no usable horizontal facing, so the hit
        // is not counted as a face hit.
        if (lookFlat.lengthSqr() < 1e-6) return false;
        lookFlat = lookFlat.normalize();

        Vec3 toShooter = shooterPos.subtract(victim.getEyePosition());
        Vec3 toShooterFlat = new Vec3(toShooter.x, 0.0, toShooter.z);
        if (toShooterFlat.lengthSqr() < 1e-6) return false;
        toShooterFlat = toShooterFlat.normalize();

        // Clamping keeps rounding error from pushing acos past ±1 and returning NaN. A shooter
        // straight ahead gives 0°, one at the side gives 90°, which is not a face hit.
        double dot = Mth.clamp(lookFlat.dot(toShooterFlat), -1.0, 1.0);
        double angleDeg = Math.toDegrees(Math.acos(dot));
        return angleDeg <= FACE_HALF_ANGLE_DEG;
    }

    public static float applyArmorReduction(
            BodyPart hitPart,
            float damage,
            float penetration,
            @Nullable EquipmentSlotData armorSlot,
            boolean faceHit
    ) {
        return applyArmorReduction(hitPart, damage, penetration, armorSlot, faceHit, 0.0f);
    }

    public static float applyArmorReduction(
            BodyPart hitPart,
            float damage,
            float penetration,
            @Nullable EquipmentSlotData armorSlot,
            boolean faceHit,
            float armorDamageModifierPercent
    ) {
        return applyArmorReduction(hitPart, damage, penetration, armorSlot, faceHit, armorDamageModifierPercent, 0.0f, null);
    }

    public static float applyArmorReduction(
            BodyPart hitPart,
            float damage,
            float penetration,
            @Nullable EquipmentSlotData armorSlot,
            boolean faceHit,
            float armorDamageModifierPercent,
            float ammoRicochetModifierPercent,
            @Nullable RandomSource random
    ) {
        return applyArmorReduction(hitPart, damage, penetration, armorSlot, faceHit,
                armorDamageModifierPercent, ammoRicochetModifierPercent, random, null);
    }

    public static float applyArmorReduction(
            BodyPart hitPart,
            float damage,
            float penetration,
            @Nullable EquipmentSlotData armorSlot,
            boolean faceHit,
            float armorDamageModifierPercent,
            float ammoRicochetModifierPercent,
            @Nullable RandomSource random,
            @Nullable ServerPlayer wearer
    ) {
        return applyArmorReduction(hitPart, damage, penetration, armorSlot, faceHit,
                armorDamageModifierPercent, ammoRicochetModifierPercent, random, wearer, null);
    }

    public static float applyArmorReduction(
            BodyPart hitPart,
            float damage,
            float penetration,
            @Nullable EquipmentSlotData armorSlot,
            boolean faceHit,
            float armorDamageModifierPercent,
            float ammoRicochetModifierPercent,
            @Nullable RandomSource random,
            @Nullable ServerPlayer wearer,
            @Nullable Item round
    ) {
        // Reset first, so every early return below leaves the flag false.
        LAST_RICOCHET.set(false);
        if (!isArmorCoveredPart(hitPart)) return damage;
        if (armorSlot == null || armorSlot.isEmpty()) return damage;

        ItemStack wornStack = armorSlot.getItem().getItem().getStack();
        boolean visorHit = hitPart == BodyPart.HEAD && faceHit
                && helmetVisor(wornStack) != null;
        // A face hit on the head with no closed visor gets past the helmet and keeps its full
        // damage.
        if (hitPart == BodyPart.HEAD && faceHit && !visorHit)
            return damage;

        ItemStack stack = visorHit ? helmetVisor(wornStack) : wornStack;
        if (!(stack.getItem() instanceof EquipmentBaseItem armor)) return damage;
        int armorClass = armor.getArmorClass();
        if (armorClass <= 0) return damage;

        int durability = armor.getCurrentDurability(stack);
        if (durability <= 0) return damage;

        var matData = getMaterialData(armor.getArmorMaterial());

        // With a 20% ammo armor-damage modifier on steel: 0.15 * 1.2 * 1.0 = 0.18 durability lost
        // per point of damage that counts.
        float durabilityLossFactor = DURABILITY_LOSS_FACTOR
                * (1.0f + armorDamageModifierPercent / 100.0f)
                * matData.armorDamageModifier();

        boolean heavyArmor = isHeavyMaterial(armor.getArmorMaterial());
        float heavyBluntMultiplier = heavyArmor ? SkillEffects.heavyVestBluntDamageMultiplier(wearer) : 1.0f;

        // A 5% chance to negate the whole hit; it costs no durability and needs a random source.
        if (heavyArmor && SkillEffects.hasEliteHeavyVests(wearer)
                && random != null && random.nextFloat() < 0.05f) {
            LAST_RICOCHET.set(true);
            return 0.0f;
        }

        if (random != null) {
            // Ricochets are only rolled when a random source is given. For example, UHMWPE with a
            // base chance of 0.3 and +10% from the ammo gives 0.3 * 1.2 + 0.1 = 0.46, capped at
            // 0.95.
            float ricochetChance = Mth.clamp(
                    armor.getRicochetChance() * matData.ricochetModifier()
                            + ammoRicochetModifierPercent / 100.0f,
                    0.0f, 0.95f
            );
            if (ricochetChance > 0 && random.nextFloat() < ricochetChance) {
                float bluntDamage = bluntTrauma(damage, hitPart, matData, heavyBluntMultiplier);
                // Each hit that reaches the durability step costs at least 1 durability.
                int durabilityLoss = Math.max(1, Math.round(bluntDamage * durabilityLossFactor));
                wearDown(armor, stack, durability - durabilityLoss, wornStack, visorHit);
                LAST_RICOCHET.set(true);
                return afterProtection(bluntDamage);
            }
        }

        int maxDurability = armor.getMaxDurability();
        // A piece with no maximum durability counts as fully intact. Because durability is above
        // zero here, the ratio is above zero as well, so the class factor below is never zero.
        float durabilityRatio = maxDurability > 0
                ? Mth.clamp((float) durability / (float) maxDurability, 0.0f, 1.0f)
                : 1.0f;

        int rating = effectiveRating(round, armorClass, durabilityRatio);
        // Rated ammo bypasses the penetration math entirely.
        if (rating != -1) {
            if (rating <= 0) {
                // A rating of 0 stops the round completely; the armor loses 10% of the damage as
                // durability, and at least 1.
                int loss = Math.max(1, Math.round(damage * BLOCKED_DURABILITY_SHARE * durabilityLossFactor));
                wearDown(armor, stack, durability - loss, wornStack, visorHit);
                return 0.0f;
            }
            if (!penetratesAtRating(rating, random)) {
                // A blocked round deals blunt trauma scaled by its rating: at rating 2, a
                // 50-damage torso hit on steel gives 10 * 2/6 ≈ 3.33, or about 2.13 after
                // protection.
                float bluntDamage = bluntTrauma(damage, hitPart, matData, heavyBluntMultiplier) * (rating / 6.0f);
                int bluntLoss = Math.max(1, Math.round(bluntDamage * durabilityLossFactor));
                wearDown(armor, stack, durability - bluntLoss, wornStack, visorHit);
                return afterProtection(bluntDamage);
            }
            // At rating 3, absorbed = 0.55 * 0.5 = 27.5%. A 50-damage hit absorbs 13.75, and 36.25
            // * 0.64 = 23.2 gets through. The armor loses round(max(13.75, 12.5) * 0.15) = 2
            // durability.
            float absorbedFraction = RATED_MAX_ABSORB * (1.0f - rating / 6.0f);
            float absorbedDamage = damage * absorbedFraction;
            int loss = Math.max(1, Math.round(Math.max(absorbedDamage, damage * 0.25f) * durabilityLossFactor));
            wearDown(armor, stack, durability - loss, wornStack, visorHit);
            return afterProtection(damage - absorbedDamage);
        }

        float classFactor = armorClass * PEN_PER_CLASS
                * matData.durabilityModifier()
                * durabilityRatio;
        float penRatio = penetration / classFactor;

        // Penetration below 35% of the class factor cannot get through, so only blunt trauma
        // reaches the wearer.
        if (penRatio < BLUNT_PEN_RATIO_THRESHOLD) {
            float bluntDamage = bluntTrauma(damage, hitPart, matData, heavyBluntMultiplier);
            int durabilityLoss = Math.max(1, Math.round(bluntDamage * durabilityLossFactor));
            wearDown(armor, stack, durability - durabilityLoss, wornStack, visorHit);
            return afterProtection(bluntDamage);
        }

        float falloff = PEN_FALLOFF_PER_RATIO * matData.penetrationSensitivity();
        // Take class 4 steel at full durability hit with 40 penetration: the ratio is 1.0 and
        // falloff is 0.5 * 0.25 = 0.125. Reduction is then 0.95 - 0.5 * 0.125 = 0.8875, so 50
        // damage returns 5.625 * 0.64 = 3.6 and costs round(44.375 * 0.15) = 7 durability. Ratios
        // from 0.35 to 0.5 hit the 0.95 cap.
        float reduction = Mth.clamp(MAX_REDUCTION - (penRatio - 0.5f) * falloff, MIN_REDUCTION, MAX_REDUCTION);

        float absorbed = damage * reduction;
        int durabilityLoss = Math.max(1, Math.round(absorbed * durabilityLossFactor));
        wearDown(armor, stack, durability - durabilityLoss, wornStack, visorHit);
        return afterProtection(damage - absorbed);
    }

    public static float applyArmorReduction(
            BodyPart hitPart,
            float damage,
            float penetration,
            @Nullable EquipmentSlotData armorSlot
    ) {
        // Uses no face hit and no modifiers. With no random source there are no ricochets, and
        // with no round the penetration-versus-class path is always used.
        return applyArmorReduction(hitPart, damage, penetration, armorSlot, false, 0.0f);
    }

    /**
     * Share of a fully stopped rated hit's damage that is taken from durability.
     */
    private static final float BLOCKED_DURABILITY_SHARE = 0.10f;

    /**
     * Limits on the fraction of damage absorbed in the penetration-versus-class path.
     */
    private static final float MAX_REDUCTION = 0.95f;
    private static final float MIN_REDUCTION = 0.15f;

    private static final float DURABILITY_LOSS_FACTOR = 0.15f;

    private static final float BLUNT_PEN_RATIO_THRESHOLD = 0.35f;
    /**
     * Multiplied by the material's penetration sensitivity to set how fast absorption drops as the
     * ratio rises.
     */
    private static final float PEN_FALLOFF_PER_RATIO = 0.50f;

    private static final float BLUNT_DAMAGE_FRACTION = 0.20f;

    /**
     * Greatest fraction a penetrating rated round can lose to armor, reached as the rating
     * approaches 0.
     */
    private static final float RATED_MAX_ABSORB = 0.55f;

    private static final float HELMET_BLUNT_FACTOR = 0.35f;

}
