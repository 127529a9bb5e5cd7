/*
 * Picks the weapon drawn in the player's hands in third person from the item in the character's
 * active weapon slot. Each resource getter runs the isHolding checks in turn. A Saiga12KItem,
 * VPO101Item or VPO136Item gets its own geometry and texture. Anything else falls back to the AKM
 * files, including no player, no character data or an empty slot. Only VPO101Item has its own
 * player animation.
 */
package syvilor.client.model.weapon.akm;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.model.PlayerLayerGeoModel;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.firearm.Saiga12KItem;
import syvilor.items.firearm.VPO101Item;
import syvilor.items.firearm.VPO136Item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public class AKMHeldGeoModel extends PlayerLayerGeoModel {

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        // The first type test that passes decides the result. getTextureResource tests in the same
        // order (Saiga12KItem, VPO101Item, VPO136Item), so each weapon's geometry is matched with
        // its own texture.
        if (isHoldingSaiga12K(animatable)) {
            return ResourceLocation.fromNamespaceAndPath("syvilor",
                    "geo/weapon/tpp_gun/saiga12.geo.json");
        }
        if (isHoldingVPO101(animatable)) {
            return ResourceLocation.fromNamespaceAndPath("syvilor",
                    "geo/weapon/tpp_gun/vpo101.geo.json");
        }
        if (isHoldingVPO136(animatable)) {
            return ResourceLocation.fromNamespaceAndPath("syvilor",
                    "geo/weapon/tpp_gun/vpo136.geo.json");
        }
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/tpp_gun/akm.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        if (isHoldingSaiga12K(animatable)) {
            return ResourceLocation.fromNamespaceAndPath("syvilor",
                    "textures/model/saiga12.png");
        }
        if (isHoldingVPO101(animatable)) {
            return ResourceLocation.fromNamespaceAndPath("syvilor",
                    "textures/model/vpo101.png");
        }
        if (isHoldingVPO136(animatable)) {
            return ResourceLocation.fromNamespaceAndPath("syvilor",
                    "textures/model/vpo136.png");
        }
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/akm.png");
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // VPO136Item and Saiga12KItem fall through here, so their geometries are animated with the
        // AKM player clip set.
        if (isHoldingVPO101(animatable)) {
            return ResourceLocation.fromNamespaceAndPath("syvilor",
                    "animations/player_vpo101.animation.json");
        }
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "animations/player_akm.animation.json");
    }

    /**
     * Returns the stack in the active weapon slot. It returns ItemStack.EMPTY when the animatable,
     * its player, the resolved character data or the placed item is null.
     */
    private static net.minecraft.world.item.ItemStack heldWeapon(PlayerStanceAnimatable animatable) {
        if (animatable == null || animatable.getPlayer() == null) return net.minecraft.world.item.ItemStack.EMPTY;
        CharacterData data = ClientPlayerData.resolveFor(animatable.getPlayer());
        if (data == null) return net.minecraft.world.item.ItemStack.EMPTY;
        PlacedItem w = data.getEquippedItem(data.getActiveWeaponSlot());
        return w != null ? w.getItem().getStack() : net.minecraft.world.item.ItemStack.EMPTY;
    }

    /**
     * Each isHolding check repeats one lookup: it resolves the player's CharacterData, reads the
     * active weapon slot, fetches the placed item there and tests the stack's item type. Any null
     * along the way yields false, which leads the getters to the AKM default.
     */
    private static boolean isHoldingVPO101(PlayerStanceAnimatable animatable) {
        if (animatable == null || animatable.getPlayer() == null) return false;
        CharacterData charData = ClientPlayerData.resolveFor(animatable.getPlayer());
        if (charData == null) return false;
        EquipmentSlotType activeSlot = charData.getActiveWeaponSlot();
        PlacedItem weapon = charData.getEquippedItem(activeSlot);
        return weapon != null && weapon.getItem().getStack().getItem() instanceof VPO101Item;
    }

    private static boolean isHoldingVPO136(PlayerStanceAnimatable animatable) {
        if (animatable == null || animatable.getPlayer() == null) return false;
        CharacterData charData = ClientPlayerData.resolveFor(animatable.getPlayer());
        if (charData == null) return false;
        EquipmentSlotType activeSlot = charData.getActiveWeaponSlot();
        PlacedItem weapon = charData.getEquippedItem(activeSlot);
        return weapon != null && weapon.getItem().getStack().getItem() instanceof VPO136Item;
    }

    private static boolean isHoldingSaiga12K(PlayerStanceAnimatable animatable) {
        if (animatable == null || animatable.getPlayer() == null) return false;
        CharacterData charData = ClientPlayerData.resolveFor(animatable.getPlayer());
        if (charData == null) return false;
        EquipmentSlotType activeSlot = charData.getActiveWeaponSlot();
        PlacedItem weapon = charData.getEquippedItem(activeSlot);
        // A player with character data but nothing placed in the active slot also gets false here.
        return weapon != null && weapon.getItem().getStack().getItem() instanceof Saiga12KItem;
    }
}
