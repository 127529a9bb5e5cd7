package syvilor.flea;

import syvilor.items.ammo.AmmoItem;
import syvilor.items.category.ItemCategory;
import syvilor.items.category.ItemCategoryRegistry;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.melee.SixKh5BayonetItem;
import syvilor.items.tool.F1GrenadeItem;
import syvilor.items.tool.StashContainerItem;
import syvilor.items.weaponmod.WeaponModItem;

import java.util.Locale;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Top-level flea market categories. Every item belongs to exactly one (see {@link #of}); ALL is
 * the browse filter that matches everything and is never returned by of.
 */
public enum FleaCategory {
    ALL("All offers"),
    WEAPONS("Weapons"),
    WEAPON_PARTS("Weapon parts and mods"),
    AMMO("Ammo"),
    GEAR("Gear"),
    CONTAINERS("Containers"),
    MEDICAL("Medication"),
    FOOD("Provisions"),
    BARTER("Barter items");

    private final String label;

    FleaCategory(String label) {
        this.label = label;
    }

    public String label() {
        return label;
    }

    public String translationKey() {
        return "ui.syvilor.flea.category." + name().toLowerCase(Locale.ROOT);
    }

    public boolean matches(ItemStack stack) {
        return this == ALL || of(stack) == this;
    }

    /** The category an item is listed under; anything not recognised counts as barter. */
    public static FleaCategory of(ItemStack stack) {
        Item item = stack.getItem();
        // Firearms are equipment too, so weapons are checked before gear.
        if (item instanceof FirearmItem || item instanceof SixKh5BayonetItem || item instanceof F1GrenadeItem) {
            return WEAPONS;
        }
        if (item instanceof WeaponModItem || item instanceof M9A3Mag17Item) return WEAPON_PARTS;
        if (item instanceof AmmoItem) return AMMO;
        if (item instanceof StashContainerItem || item instanceof BlockItem) return CONTAINERS;
        if (item instanceof EquipmentItem) return GEAR;
        ItemCategory category = ItemCategoryRegistry.getCategory(item);
        if (category == ItemCategory.FOOD || category == ItemCategory.DRINK) return FOOD;
        if (category == ItemCategory.Medkit || category == ItemCategory.Pills
                || category == ItemCategory.Injury_treatment) {
            return MEDICAL;
        }
        return BARTER;
    }

    /** The constant with this name, or ALL for an unknown or empty name. */
    public static FleaCategory byName(String name) {
        for (FleaCategory category : values()) {
            if (category.name().equals(name)) return category;
        }
        return ALL;
    }
}
