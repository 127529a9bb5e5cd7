package syvilor.network.corpse;

import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.network.grid.ContainerHostResolver;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Finds a weapon, magazine or round stack on a corpse (or in a player's own gear) from the zone
 * and coordinates the corpse packets carry: EQUIP with x the slot ordinal, POCKET with x the
 * pocket slot, or a RIG, BACKPACK (or, for a player, POUCH) cell. It also tells the corpse screen
 * under which render source that item is drawn.
 */
public final class CorpseWeaponResolver {

    private CorpseWeaponResolver() {}

    /**
     * The render source name, cell and pocket slot the corpse screen draws the item with, so a
     * loading overlay can be matched to it.
     */
    public record RenderRef(String source, int gridX, int gridY, int pocketSlot) {}

    /**
     * Worn and pocket items are drawn at 0,0 of their slot; only rig and backpack cells carry a
     * real grid position.
     */
    public static RenderRef renderRefFor(String zone, int x, int y) {
        return switch (zone) {
            case "EQUIP" -> new RenderRef("CORPSE_EQUIP", 0, 0, -1);
            case "POCKET" -> new RenderRef("CORPSE_POCKET", 0, 0, x);
            default -> new RenderRef("CORPSE_STORAGE_CELL", x, y, -1);
        };
    }

    /**
     * A found item: its live stack, an action that takes it away, and one that keeps an in-place
     * change. Both write a rig or backpack grid back into its stack; the caller re-sends.
     */
    public record Ref(ItemStack stack, Runnable remove, Runnable save) {}

    /**
     * Null when the zone is unknown or nothing is there. Each call decodes a worn grid afresh, so
     * two items in one grid must be changed one after the other, each resolved after the last save.
     */
    public static Ref resolve(ServerPlayer player, CharacterData character, String zone, int x, int y) {
        if (zone == null) return null;
        switch (zone) {
            case "EQUIP" -> {
                EquipmentSlotType[] types = EquipmentSlotType.values();
                if (x < 0 || x >= types.length) return null;
                EquipmentSlotData slot = character.getSlot(types[x]);
                if (slot == null || slot.isEmpty()) return null;
                return new Ref(slot.getItem().getItem().getStack(), slot::clear, () -> {});
            }
            case "POCKET" -> {
                PocketInventory pockets = character.getPocketInventory();
                PlacedItem placed = pockets.getItem(x);
                if (placed == null) return null;
                return new Ref(placed.getItem().getStack(), () -> pockets.removeItem(x), () -> {});
            }
            default -> {
                ContainerHostResolver.Host host = ContainerHostResolver.resolve(player, character, null, zone);
                if (host == null) return null;
                PlacedItem placed = host.inventory().getItemAt(x, y);
                if (placed == null) return null;
                return new Ref(placed.getItem().getStack(), () -> {
                    host.inventory().removeItem(placed);
                    host.save().run();
                }, host.save());
            }
        }
    }
}
