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
public class TacticalSportItem extends EquipmentBaseItem implements EarpieceItem {
    /**
     * Sounds seem 0.9 times as far and footsteps 1.2 times as loud, and gunshots play at 0.6
     * volume. It takes away 20 percent of occlusion loss and wind noise and has no radio; the
     * footstep ranges stay 0, as in NONE.
     */
    private static final EarpieceStats STATS = new EarpieceStats(0.9, 1.2, 0.0, 0.0, 0.2, 0.6, 0.2, false);

    public TacticalSportItem(Item.Properties properties) {
        super(EquipmentSlotType.EARPIECE, properties);
    }

    @Override
    public EarpieceStats getEarpieceStats() {
        return STATS;
    }
}
