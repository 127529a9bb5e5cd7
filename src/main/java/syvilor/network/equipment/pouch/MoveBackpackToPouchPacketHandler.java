package syvilor.network.equipment.pouch;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.loot.ContainerLayouts;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerAutoPlace;
import syvilor.network.grid.ContainerHostResolver;
import syvilor.network.grid.ContainerSplit;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveBackpackToPouchPacketHandler {

    /**
     * Moves an item from the worn backpack into the worn pouch. An item of the same kind at the
     * target cell is merged into (roubles first, then rounds). Otherwise the item, turned as the
     * client shows it, goes to the target cell if that is free and lies inside one layout area; a
     * target of -1,-1 takes the first spot that fits. Both sides are re-sent either way, so a
     * refused move is undone on the client.
     */
    public static void handle(MoveBackpackToPouchPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            ContainerHostResolver.Host backpack = ContainerHostResolver.resolve(player, character, null, "BACKPACK");
            ContainerHostResolver.Host pouch = ContainerHostResolver.resolve(player, character, null, "POUCH");
            if (backpack == null || pouch == null) return;

            PlacedItem item = backpack.inventory().getItemAt(packet.backpackX(), packet.backpackY());
            if (item == null) return;

            boolean moved = false;
            PlacedItem occupant = packet.pouchX() < 0 ? null
                    : pouch.inventory().getItemAt(packet.pouchX(), packet.pouchY());
            if (occupant != null) {
                moved = ContainerSplit.mergeRub(item, occupant, () -> backpack.inventory().removeItem(item))
                        || ContainerSplit.mergeAmmo(item, occupant, () -> backpack.inventory().removeItem(item));
            } else {
                GridItem gridItem = item.getItem();
                boolean wasRotated = gridItem.isRotated();
                if (packet.rotated() != wasRotated) gridItem.rotate();
                int[] spot;
                if (packet.pouchX() < 0) {
                    spot = ContainerAutoPlace.findSpotWithLayout(pouch.inventory(), pouch.layout(), gridItem);
                } else {
                    spot = fits(pouch, gridItem, packet.pouchX(), packet.pouchY())
                            ? new int[]{packet.pouchX(), packet.pouchY()} : null;
                }
                if (spot != null) {
                    backpack.inventory().removeItem(item);
                    item.setGridPosition(spot[0], spot[1]);
                    moved = pouch.inventory().placeItem(item);
                } else if (gridItem.isRotated() != wasRotated) {
                    // Nothing moved, so the item keeps the orientation it had.
                    gridItem.rotate();
                }
            }

            if (moved) {
                backpack.save().run();
                pouch.save().run();
            }
            CharacterSyncUtil.syncSlots(player, character, EquipmentSlotType.BACKPACK, EquipmentSlotType.POUCH);
            if (moved) ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }

    private static boolean fits(ContainerHostResolver.Host host, GridItem item, int x, int y) {
        return host.inventory().canPlace(item, x, y)
                && ContainerLayouts.fits(host.layout(), x, y, item.getWidth(), item.getHeight());
    }
}
