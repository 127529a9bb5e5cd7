package syvilor.inventory;

import syvilor.inventory.trade.TradeMenu;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Menu types of the stash, player inventory and trade screens. The client registers a screen for
 * each in ClientEvents. These menus hold no slots; the screens read their data from the client's
 * synced copies.
 */
public class ModMenus {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "syvilor");

    public static final Supplier<MenuType<StashMenu>> STASH_MENU = MENUS.register("stash_menu",
            () -> new MenuType<>(StashMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /** Uses StashMenu too, under its own type. */
    public static final Supplier<MenuType<StashMenu>> PLAYER_INV_MENU = MENUS.register("player_inv_menu",
            () -> new MenuType<>((id, inventory) -> new StashMenu(ModMenus.PLAYER_INV_MENU.get(), id, inventory),
                    FeatureFlags.DEFAULT_FLAGS));

    public static final Supplier<MenuType<TradeMenu>> TRADE_MENU = MENUS.register("trade_menu",
            () -> new MenuType<>(TradeMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /**
     * Must be called with the mod event bus at construction, before the registry events fire.
     */
    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }
}
