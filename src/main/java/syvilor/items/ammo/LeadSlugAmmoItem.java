package syvilor.items.ammo;

/**
 * A single-projectile shotgun slug. It takes every AmmoItem stat up to the armor damage and always
 * fires one projectile.
 */
public class LeadSlugAmmoItem extends AmmoItem {

    public LeadSlugAmmoItem(Properties properties, String displayName, String caliber,
                            float weight, float damage, float penetration, float recoil,
                            float accuracyModifier, float bleedChanceModifier, float heavyBleedChanceModifier,
                            float armorDamageModifier) {
        super(properties, displayName, caliber, weight, damage, penetration, recoil,
                accuracyModifier, bleedChanceModifier, heavyBleedChanceModifier, armorDamageModifier, 1);
    }
}
