/*
 * Earpiece-slot item whose EarpieceItem stats are one constant, shared by every stack.
 */
package syvilor.items.equipment.earpiece;

import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.equipment.EarpieceItem;
import syvilor.items.equipment.EarpieceStats;
import syvilor.items.equipment.EquipmentBaseItem;

import net.minecraft.world.item.Item;

/**
 * Active hearing protection worn in the earpiece slot.
 */
public class RazorItem extends EquipmentBaseItem implements EarpieceItem {
    /**
     * Sounds seem 0.85 times as far and footsteps 1.25 times as loud, and gunshots play at 0.55
     * volume. It gives back 25 percent of occlusion loss, removes 25 percent of wind noise and
     * carries radio.
     */
    private static final EarpieceStats STATS = new EarpieceStats(0.85, 1.25, 0.0, 0.0, 0.25, 0.55, 0.25, true);

    public RazorItem(Item.Properties properties) {
        super(EquipmentSlotType.EARPIECE, properties);
    }

    @Override
    public EarpieceStats getEarpieceStats() {
        return STATS;
    }
}
