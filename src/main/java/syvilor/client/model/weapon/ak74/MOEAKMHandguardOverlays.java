package syvilor.client.model.weapon.ak74;

import syvilor.items.firearm.FirearmItem;
import syvilor.items.weaponmod.MOEAKMHandguardItem;

import net.minecraft.world.item.ItemStack;

/**
 * Resolves the MOE AKM handguard installed on an AK-family weapon and the
 * texture its overlay should use.
 */
public final class MOEAKMHandguardOverlays {
    private static final String DEFAULT_TEXTURE = "moe_akm_blk";

    private MOEAKMHandguardOverlays() { }

    /** The MOE AKM handguard's stack installed on the weapon's handguard
     *  slot, or {@link ItemStack#EMPTY} if none is. */
    public static ItemStack installedOn(ItemStack weaponStack) {
        // Anything that is not a firearm, EMPTY included, has no handguard slot and resolves to
        // EMPTY.
        if (weaponStack.getItem() instanceof FirearmItem gun) {
            ItemStack handguard = FirearmItem.installedHandguard(weaponStack);
            // Any other handguard type counts as none, so callers only ever get a MOE AKM stack or
            // EMPTY.
            return handguard.getItem() instanceof MOEAKMHandguardItem ? handguard : ItemStack.EMPTY;
        }
        return ItemStack.EMPTY;
    }

    /** Texture basename (no extension) for whatever MOE AKM handguard is
     *  installed - {@link #DEFAULT_TEXTURE} if none's installed. */
    public static String textureOf(ItemStack weaponStack) {
        ItemStack handguard = installedOn(weaponStack);
        // EMPTY from installedOn lands here on the default texture.
        return handguard.getItem() instanceof MOEAKMHandguardItem moe
                ? moe.getTexture() : DEFAULT_TEXTURE;
    }
}
