package syvilor.gui.stash.render;

import syvilor.character.data.ClientPlayerData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackSlot;

/**
 * Vertical positions in the right panel that depend on what is worn, before the panel scroll is
 * applied. The rig grid starts at 80; pockets sit 20 below it (StashRenderer.getPocketsY); the
 * backpack grid starts 50 below the pockets, that is at 210 + getrigY(); the pouch follows the
 * backpack, 30 below its lowest row (or below its 60 px slot when it has fewer rows).
 */
public class RendererY {

    private static final int BACKPACK_TOP_WITHOUT_RIG = 210;
    private static final int BACKPACK_SLOT_H = 60;
    private static final int CELL = StashRenderer.POCKET_SLOT_SIZE;

    /**
     * How far the worn rig pushes the backpack, pouch and pocket rows down compared with no rig:
     * 0 without a rig, rig rows × 30 − 60 with one.
     */
    public static int getrigY() {
        return StashRenderer.getPocketsY() - 160;
    }

    /** Top of the pouch grid and of the pouch slot. */
    public static int getPouchContentTopY() {
        return BACKPACK_TOP_WITHOUT_RIG + getrigY() + backpackHeight() + 30;
    }

    /** Y passed to the POUCH label, which draws itself 9 px lower, one above the content top. */
    public static int getPouchLabelY() {
        return getPouchContentTopY() - 10;
    }

    private static int backpackHeight() {
        PlacedItem backpack = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.BACKPACK).getItem();
        int height = BACKPACK_SLOT_H;
        if (backpack != null && backpack.getItem().getStack().getItem() instanceof BackpackItem item) {
            for (BackpackSlot slot : item.getLayout()) {
                height = Math.max(height, (slot.y() + slot.height()) * CELL);
            }
        }
        return height;
    }
}
