package syvilor.network.grid;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.network.character.SyncActiveWeaponSlotPacket;
import syvilor.network.character.SyncPocketInventoryPacket;
import syvilor.network.character.SyncWeaponSlotPacket;
import syvilor.network.stash.SyncStashDeltaPacket;
import syvilor.stash.StashData;

import java.util.ArrayList;

import net.minecraft.client.Minecraft;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client side of the partial inventory syncs: one equipment slot, the pockets, the active weapon
 * slot and a stash delta. Each applies to the local copies in ClientPlayerData on the client
 * thread. Without a level there are no registries to decode items with, so those syncs are
 * dropped.
 */
public class ClientPacketHandler {

    public static void handleSyncWeaponSlot(SyncWeaponSlotPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            HolderLookup.Provider provider = registries();
            if (provider == null) return;
            EquipmentSlotData slot = character().getSlot(packet.slot());
            if (slot != null) slot.load(packet.slotTag(), provider);
        });
    }

    public static void handleSyncPocketInventory(SyncPocketInventoryPacket packet,
                                                 IPayloadContext context) {
        context.enqueueWork(() -> {
            HolderLookup.Provider provider = registries();
            if (provider == null) return;
            character().getPocketInventory().loadNBT(packet.pocketTag(), provider);
        });
    }

    public static void handleSyncActiveWeaponSlot(SyncActiveWeaponSlotPacket packet,
                                                  IPayloadContext context) {
        context.enqueueWork(() -> character().setActiveWeaponSlot(packet.slot()));
    }

    /**
     * Applies a stash delta: the row count first, then every removed item is taken out (looked
     * for at its old cell, else anywhere with the same stack), then every added item is placed,
     * clearing whatever still lies in its way.
     */
    public static void handleSyncStashDelta(SyncStashDeltaPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            HolderLookup.Provider provider = registries();
            if (provider == null) return;
            StashData stashData = ClientPlayerData.getStash();
            stashData.setStashHeight(packet.height());
            GridInventory stash = stashData.getStash();

            for (CompoundTag tag : packet.removed()) {
                PlacedItem gone = PlacedItem.load(tag, provider);
                PlacedItem match = findMatching(stash, gone);
                if (match != null) stash.removeItem(match);
            }
            for (CompoundTag tag : packet.added()) {
                PlacedItem placed = PlacedItem.load(tag, provider);
                for (PlacedItem other : new ArrayList<>(stash.getItems())) {
                    if (overlaps(other, placed)) stash.removeItem(other);
                }
                stash.placeItem(placed);
            }
        });
    }

    private static PlacedItem findMatching(GridInventory stash, PlacedItem gone) {
        ItemStack goneStack = gone.getItem().getStack();
        PlacedItem atCell = stash.getItemAt(gone.getGridX(), gone.getGridY());
        if (atCell != null && atCell.getGridX() == gone.getGridX() && atCell.getGridY() == gone.getGridY()
                && ItemStack.matches(atCell.getItem().getStack(), goneStack)) {
            return atCell;
        }
        for (PlacedItem placed : stash.getItems()) {
            if (ItemStack.matches(placed.getItem().getStack(), goneStack)) return placed;
        }
        return null;
    }

    private static boolean overlaps(PlacedItem a, PlacedItem b) {
        return a.getGridX() < b.getGridX() + b.getItem().getWidth()
                && b.getGridX() < a.getGridX() + a.getItem().getWidth()
                && a.getGridY() < b.getGridY() + b.getItem().getHeight()
                && b.getGridY() < a.getGridY() + a.getItem().getHeight();
    }

    /** The local character, created empty if no full character sync has arrived yet. */
    private static CharacterData character() {
        CharacterData character = ClientPlayerData.getCharacter();
        if (character == null) {
            character = new CharacterData();
            ClientPlayerData.setCharacter(character);
        }
        return character;
    }

    private static HolderLookup.Provider registries() {
        Minecraft mc = Minecraft.getInstance();
        return mc.level == null ? null : mc.level.registryAccess();
    }
}
