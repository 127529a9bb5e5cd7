package syvilor.gui.lootcontainer;

import syvilor.inventory.StashMenu;

import net.minecraft.world.entity.player.Inventory;

/**
 * The menu a loot container screen opens with. Like every inventory screen's menu it has no
 * slots: the container's contents come from LootContainerClientData and moves go out as packets.
 */
public class LootContainerMenu extends StashMenu {

    public LootContainerMenu(int containerId, Inventory playerInventory) {
        super(containerId, playerInventory);
    }
}
