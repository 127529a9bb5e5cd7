/*
 * Defines quick-filter buckets, each tied to a flea category and a predicate over the stack, plus
 * lookups that list them per category or find one by name. A bucket matches only when
 * FleaCategory.of places the stack in the bucket's category and its own predicate accepts it. The
 * order of checks in FleaCategory.of therefore decides which buckets an item can reach. Every
 * constant here passes null as its parent bucket, so all are top-level and childrenOf returns an
 * empty list for each of them.
 */
package syvilor.flea;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.firearm.WeaponClass;
import syvilor.items.melee.SixKh5BayonetItem;
import syvilor.items.tool.F1GrenadeItem;
import syvilor.items.weaponmod.WeaponModItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;

/**
 * Quick-filter buckets inside a flea category. A bucket may sit under another bucket
 * ({@link #parentSub()}); top-level buckets have none. A bucket only matches items of its
 * category.
 */
public enum FleaSubCategory {
    /**
     * Gun buckets test the firearm's weapon class; a gun whose class is none of these eight is
     * listed under WEAPONS but in no bucket.
     */
    ASSAULT_RIFLES(FleaCategory.WEAPONS, null, "Assault rifles", s -> isGun(s, WeaponClass.ASSAULT_RIFLE)),
    ASSAULT_CARBINES(FleaCategory.WEAPONS, null, "Assault carbines", s -> isGun(s, WeaponClass.ASSAULT_CARBINE)),
    SMGS(FleaCategory.WEAPONS, null, "Submachine guns", s -> isGun(s, WeaponClass.SMG)),
    SHOTGUNS(FleaCategory.WEAPONS, null, "Shotguns", s -> isGun(s, WeaponClass.SHOTGUN)),
    PISTOLS(FleaCategory.WEAPONS, null, "Pistols", s -> isGun(s, WeaponClass.PISTOL)),
    MARKSMAN_RIFLES(FleaCategory.WEAPONS, null, "Marksman rifles", s -> isGun(s, WeaponClass.DMR)),
    SNIPER_RIFLES(FleaCategory.WEAPONS, null, "Bolt-action rifles", s -> isGun(s, WeaponClass.SNIPER)),
    MACHINE_GUNS(FleaCategory.WEAPONS, null, "Machine guns", s -> isGun(s, WeaponClass.MACHINE_GUN)),
    MELEE(FleaCategory.WEAPONS, null, "Melee weapons", s -> s.getItem() instanceof SixKh5BayonetItem),
    THROWABLES(FleaCategory.WEAPONS, null, "Throwables", s -> s.getItem() instanceof F1GrenadeItem),

    MAGAZINES(FleaCategory.WEAPON_PARTS, null, "Magazines", s -> s.getItem() instanceof M9A3Mag17Item),
    MODS(FleaCategory.WEAPON_PARTS, null, "Weapon mods", s -> s.getItem() instanceof WeaponModItem),

    BODY_ARMOR(FleaCategory.GEAR, null, "Body armor", s -> wornIn(s, EquipmentSlotType.BODY_ARMOR)),
    /**
     * Three slot types share this bucket, so face covers and eyewear are listed as headwear.
     */
    HEADWEAR(FleaCategory.GEAR, null, "Headwear", s -> wornIn(s, EquipmentSlotType.HEADWEAR)
            || wornIn(s, EquipmentSlotType.FACE_COVER) || wornIn(s, EquipmentSlotType.EYEWEAR)),
    HEADSETS(FleaCategory.GEAR, null, "Headsets", s -> wornIn(s, EquipmentSlotType.EARPIECE)),
    TACTICAL_RIGS(FleaCategory.GEAR, null, "Tactical rigs", s -> wornIn(s, EquipmentSlotType.TACTICAL_RIG)),
    BACKPACKS(FleaCategory.GEAR, null, "Backpacks", s -> wornIn(s, EquipmentSlotType.BACKPACK)),
    POUCHES(FleaCategory.GEAR, null, "Pouches", s -> wornIn(s, EquipmentSlotType.POUCH));

    private final FleaCategory parent;
    private final FleaSubCategory parentSub;
    private final String label;
    private final Predicate<ItemStack> filter;

    FleaSubCategory(FleaCategory parent, FleaSubCategory parentSub, String label, Predicate<ItemStack> filter) {
        this.parent = parent;
        this.parentSub = parentSub;
        this.label = label;
        this.filter = filter;
    }

    public FleaCategory parent() {
        return parent;
    }

    /** The bucket this one sits under, or null for a top-level bucket. */
    public FleaSubCategory parentSub() {
        return parentSub;
    }

    public String label() {
        return label;
    }

    public String translationKey() {
        // Lower-cases the constant name in the root locale, e.g. BODY_ARMOR gives
        // ui.syvilor.flea.subcategory.body_armor, so keys do not vary with the server locale.
        return "ui.syvilor.flea.subcategory." + name().toLowerCase(Locale.ROOT);
    }

    public boolean matches(ItemStack stack) {
        // The category check keeps a bucket from matching items listed elsewhere: an EquipmentItem
        // that is also a FirearmItem goes to WEAPONS in FleaCategory.of, so it fails every gear
        // bucket even when its slot matches.
        return FleaCategory.of(stack) == parent && filter.test(stack);
    }

    /** Top-level buckets of a category, in declaration order. */
    public static List<FleaSubCategory> of(FleaCategory category) {
        List<FleaSubCategory> out = new ArrayList<>();
        for (FleaSubCategory sub : values()) {
            // Categories with no buckets declared here, such as ALL, AMMO or BARTER, get an empty
            // list, so hasChildren is true only for WEAPONS, WEAPON_PARTS and GEAR.
            if (sub.parent == category && sub.parentSub == null) out.add(sub);
        }
        return out;
    }

    /** Buckets directly under a bucket, in declaration order. */
    public static List<FleaSubCategory> childrenOf(FleaSubCategory parentSub) {
        List<FleaSubCategory> out = new ArrayList<>();
        for (FleaSubCategory sub : values()) {
            // The null check keeps childrenOf(null) empty; without it every top-level bucket would
            // count as a child of null.
            if (sub.parentSub == parentSub && parentSub != null) out.add(sub);
        }
        return out;
    }

    public static boolean hasChildren(FleaCategory category) {
        return !of(category).isEmpty();
    }

    public static boolean hasChildren(FleaSubCategory sub) {
        return !childrenOf(sub).isEmpty();
    }

    /** The constant with this name, or null for an empty or unknown name (no bucket filter). */
    public static FleaSubCategory byName(String name) {
        for (FleaSubCategory sub : values()) {
            if (sub.name().equals(name)) return sub;
        }
        // Also reached for a null name, since no constant name equals null.
        return null;
    }

    private static boolean isGun(ItemStack stack, WeaponClass weaponClass) {
        // The pattern match is false for any non-firearm, so such stacks never reach the class
        // comparison.
        return stack.getItem() instanceof FirearmItem gun && gun.getWeaponClass() == weaponClass;
    }

    private static boolean wornIn(ItemStack stack, EquipmentSlotType slot) {
        return stack.getItem() instanceof EquipmentItem item && item.getSlotType() == slot;
    }
}
