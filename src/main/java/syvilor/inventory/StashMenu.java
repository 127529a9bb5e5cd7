package syvilor.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;

/**
 * The menu behind the stash, inventory, loot and corpse screens. It has no slots: every move goes
 * to the server as a packet, and the screens draw from ClientPlayerData.
 */
public class StashMenu extends AbstractContainerMenu {

    public StashMenu(int containerId, Inventory playerInventory) {
        this(ModMenus.STASH_MENU.get(), containerId, playerInventory);
    }

    StashMenu(MenuType<?> type, int containerId, Inventory playerInventory) {
        super(type, containerId);
    }

    /** No slots, so there is nothing to shift-move. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }
}
