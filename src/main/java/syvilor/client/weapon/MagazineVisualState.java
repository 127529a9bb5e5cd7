package syvilor.client.weapon;

import syvilor.client.ClientAnimClock;
import syvilor.items.firearm.FirearmItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Which magazine a weapon model shows while a reload or unload animation plays. The server
 * updates the weapon at once, but the model keeps the old magazine until the animation's swap
 * (reload) or drop (unload) tick. Only the local player's active weapon animates, so one pending
 * change, keyed by weapon item, is enough.
 */
public final class MagazineVisualState {

    private MagazineVisualState() {}

    private static Item pendingWeapon = null;
    /** The magazine shown until the switch tick; null when no magazine was seated. */
    private static Item shownMagazine = null;
    private static long switchTick = -1L;

    /** The old magazine stays on the model until swapTick. */
    public static void beginReload(ItemStack weapon, long swapTick) {
        begin(weapon, swapTick);
    }

    /** The removed magazine stays on the model until dropTick. */
    public static void beginUnload(ItemStack weapon, long dropTick) {
        begin(weapon, dropTick);
    }

    /** True while the model should still show a magazine the weapon no longer holds. */
    public static boolean magStillAttached(ItemStack weapon) {
        return isPending(weapon) && shownMagazine != null;
    }

    /** Whether the model should show this magazine item on the weapon now. */
    public static boolean isShowing(ItemStack weapon, Item magazine) {
        if (isPending(weapon)) return shownMagazine == magazine;
        if (!(weapon.getItem() instanceof FirearmItem gun) || !gun.hasMagazineLoaded(weapon)) return false;
        return gun.getLoadedMagazineItem(weapon) == magazine;
    }

    private static void begin(ItemStack weapon, long untilTick) {
        if (!(weapon.getItem() instanceof FirearmItem gun)) return;
        // A change still pending keeps the magazine it shows; otherwise the seated one is taken.
        if (!isPending(weapon)) {
            shownMagazine = gun.hasMagazineLoaded(weapon) ? gun.getLoadedMagazineItem(weapon) : null;
        }
        pendingWeapon = weapon.getItem();
        switchTick = untilTick;
    }

    private static boolean isPending(ItemStack weapon) {
        return pendingWeapon != null && weapon.getItem() == pendingWeapon
                && ClientAnimClock.tick < switchTick;
    }
}
