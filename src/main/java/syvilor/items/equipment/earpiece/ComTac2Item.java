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
public class ComTac2Item extends EquipmentBaseItem implements EarpieceItem {
    /**
     * Sounds seem 0.8 times as far and footsteps 1.3 times as loud, and gunshots play at half
     * volume. It gives back 30 percent of occlusion loss, removes 30 percent of wind noise and
     * carries radio.
     */
    private static final EarpieceStats STATS = new EarpieceStats(0.8, 1.3, 0.0, 0.0, 0.3, 0.5, 0.3, true);

    public ComTac2Item(Item.Properties properties) {
        super(EquipmentSlotType.EARPIECE, properties);
    }

    @Override
    public EarpieceStats getEarpieceStats() {
        return STATS;
    }
}
