package syvilor.inventory.trade;

import syvilor.inventory.ModMenus;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * The menu behind the trade screen. It has no slots: trades go to the server as payloads.
 */
public class TradeMenu extends AbstractContainerMenu {

    public TradeMenu(int containerId, Inventory playerInventory) {
        super(ModMenus.TRADE_MENU.get(), containerId);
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
