package syvilor.items.equipment.facecover;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.EquipmentBaseItem;

import net.minecraft.world.item.Item;

/**
 * Balaclava with no stat overrides; it only fills the face cover slot.
 */
public class GhostbalaclavaItem extends EquipmentBaseItem {
    public GhostbalaclavaItem(Item.Properties properties) {
        super(EquipmentSlotType.FACE_COVER, properties);
    }
}
