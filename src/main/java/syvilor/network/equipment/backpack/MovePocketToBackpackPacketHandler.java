package syvilor.network.equipment.backpack;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.loot.ContainerLayouts;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerAutoPlace;
import syvilor.network.grid.ContainerHostResolver;
import syvilor.network.grid.ContainerSplit;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MovePocketToBackpackPacketHandler {

    /**
     * Moves the item in a pocket into the worn backpack. An item of the same kind at the target
     * cell is merged into. Otherwise the item, turned as the client shows it, goes to the target
     * cell if that is free and lies inside one layout area; a target of -1,-1 takes the first spot
     * that fits. Both sides are re-sent either way.
     */
    public static void handle(MovePocketToBackpackPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            PocketInventory pockets = character.getPocketInventory();
            PlacedItem item = pockets.getItem(packet.pocketSlot());
            if (item == null) return;
            ContainerHostResolver.Host backpack = ContainerHostResolver.resolve(player, character, null, "BACKPACK");
            if (backpack == null) return;

            boolean moved = false;
            PlacedItem occupant = packet.backpackX() < 0 ? null
                    : backpack.inventory().getItemAt(packet.backpackX(), packet.backpackY());
            if (occupant != null) {
                moved = ContainerSplit.mergeRub(item, occupant, () -> pockets.removeItem(packet.pocketSlot()))
                        || ContainerSplit.mergeAmmo(item, occupant, () -> pockets.removeItem(packet.pocketSlot()));
            } else {
                GridItem gridItem = item.getItem();
                boolean wasRotated = gridItem.isRotated();
                if (packet.rotated() != wasRotated) gridItem.rotate();
                int[] spot;
                if (packet.backpackX() < 0) {
                    spot = ContainerAutoPlace.findSpotWithLayout(backpack.inventory(), backpack.layout(), gridItem);
                } else {
                    spot = fits(backpack, gridItem, packet.backpackX(), packet.backpackY())
                            ? new int[]{packet.backpackX(), packet.backpackY()} : null;
                }
                if (spot != null) {
                    pockets.removeItem(packet.pocketSlot());
                    item.setGridPosition(spot[0], spot[1]);
                    moved = backpack.inventory().placeItem(item);
                } else if (gridItem.isRotated() != wasRotated) {
                    gridItem.rotate();
                }
            }

            if (moved) backpack.save().run();
            CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
            CharacterSyncUtil.syncPockets(player, character);
            if (moved) ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }

    private static boolean fits(ContainerHostResolver.Host host, GridItem item, int x, int y) {
        return host.inventory().canPlace(item, x, y)
                && ContainerLayouts.fits(host.layout(), x, y, item.getWidth(), item.getHeight());
    }
}
