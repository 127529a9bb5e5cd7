package syvilor.client.preview.model;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Rarity;

/// Read-only snapshot of everything the preview screen displays.
public record PreviewData(
        // Identity
        String itemId,
        Component displayName,
        String shortName,
        String category,      // "Equipment", "Firearm", "Consumable", etc.
        Rarity rarity,
        int weightGrams,
        int gridWidth,
        int gridHeight,
        boolean inRaid,

        // Durability
        boolean hasDurability,
        int durability,
        int maxDurability,

        // Armour
        boolean hasArmorClass,
        int armorClass,
        String armorMaterial,
        List<String> statModifiers,
        boolean isHelmet,
        boolean isBodyArmor,
        float ricochetChance,
        float movementSpeedPenalty,
        float turnSpeedPenalty,
        float ergonomicsPenalty,
        List<String> armorAreas,

        // Containers / backpack / rig
        boolean isBackpack,
        int backpackContainerSize,
        boolean isRig,
        int rigContainerSize,

        // Consumable / medical
        boolean isConsumable,
        boolean isDrink,
        int consumableUseTimeSeconds,
        float consumableEnergy,
        float consumableHydration,
        boolean isMedical,
        String medicalPath,
        int medicalUseTimeSeconds,
        int medicalUses,
        int medicalMaxUses,

        // Ammo
        boolean isAmmo,
        float ammoDamage,
        String ammoCaliber,
        float ammoVelocity,
        float ammoAccuracyModifier,
        float ammoRecoil,
        float ammoPenetration,
        float ammoArmorDamageModifier,
        float ammoRicochetModifier,
        float ammoFragmentChance,
        int ammoProjectileCount,

        // Magazine
        boolean isMagazine,
        int magazineCapacity,
        int magazineRounds,
        String magazineCaliber,
        int magazineErgonomics,

        // Firearm
        boolean isFirearm,
        String firearmPath,
        String firearmTypesOfFire,
        String firearmCaliber,
        int firearmFireRate,
        int firearmMagazineAmmo,
        int firearmMagazineCapacity,
        float firearmErgonomics,
        float firearmAccuracy,
        float firearmVerticalRecoil,
        float firearmHorizontalRecoil,
        float firearmMuzzleVelocity,
        float firearmEffectiveDistance,
        List<PreviewData.WeaponModSlot> firearmModSlots,

        List<String> compatibleItems,
        List<String> requiredItems,

        String modelResource,
        String textureResource,

        // Raw description.
        String description) {

    /// Category names used for [#category].
    public static final String CATEGORY_EQUIPMENT = "Equipment";
    // Every category constant is compared as a plain string.
    public static final String CATEGORY_FIREARM = "Firearm";
    public static final String CATEGORY_CONSUMABLE = "Consumable";
    public static final String CATEGORY_THROWABLE = "Throwable";
    // The _PATH variants are full breadcrumbs joined by " > "; they differ from the short names,
    // so each comparison must use the matching form.
    public static final String CATEGORY_THROWABLE_PATH = "Throwables > Grenades";
    public static final String CATEGORY_MEDICAL = "Medical";
    public static final String CATEGORY_MAGAZINE = "Magazine";
    public static final String CATEGORY_MAGAZINE_PATH = "Weapon parts & mods > Gear mods > Magazines";
    public static final String CATEGORY_WEAPON_MOD = "Weapon mod";
    // Unlike the other short names, this one is already in breadcrumb form.
    public static final String CATEGORY_AMMO = "Ammo > Rounds";
    public static final String CATEGORY_ITEM = "Item";

    /// One slot in a firearm's mod-slot list. `slotId` is the full lineage
    /// path from the weapon root, with segments joined by
    /// [#NESTED_SEPARATOR] (e.g. "barrel>muzzle").
    /// `installedItemId` is the item installed in this slot, or null/blank
    /// for an empty slot; `installedName` is that item's display name.
    public record WeaponModSlot(
            String slotId,
            String label,
            String installedItemId,
            String installedName) {
        /// Separator between the segments of a nested slot id.
        public static final String NESTED_SEPARATOR = ">";

        /**
         * A null, empty or whitespace-only id counts as an empty slot.
         */
        public boolean hasInstalledItem() {
            return installedItemId != null && !installedItemId.isBlank();
        }

        /// The parent slot id this slot nests under, or null if it's a
        /// direct slot on the base weapon. Works for arbitrary depth —
        /// strips the last segment (everything from the last separator on)
        /// off the full lineage id.
        public static String parentOf(String slotId) {
            // A null id has no parent.
            if (slotId == null) return null;
            int split = slotId.lastIndexOf(NESTED_SEPARATOR);
            // No separator (-1) or a leading one (0) both count as a direct slot;
            // "barrel>muzzle>thread" gives "barrel>muzzle", and "barrel" gives null.
            return split <= 0 ? null : slotId.substring(0, split);
        }

        /// The last segment of a full slot id.
        public static String childOf(String slotId) {
            if (slotId == null) return null;
            int split = slotId.lastIndexOf(NESTED_SEPARATOR);
            // With no separator the whole id is returned, and "barrel>" gives an empty string;
            // using the separator's length keeps this correct for longer separators.
            return split < 0 ? slotId : slotId.substring(split + NESTED_SEPARATOR.length());
        }
    }

}
