package syvilor.network.equipment.pouch;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.loot.ContainerLayouts;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerHostResolver;
import syvilor.network.grid.ContainerSplit;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveInsidePouchPacketHandler {

    /**
     * Moves an item to another cell of the worn pouch. An item of the same kind at the target cell
     * is merged into; otherwise the item, turned as the client shows it, moves if its footprint
     * there is free (its own old cells aside) and inside one layout area. The slot is re-sent
     * either way.
     */
    public static void handle(MoveInsidePouchPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            ContainerHostResolver.Host pouch = ContainerHostResolver.resolve(player, character, null, "POUCH");
            if (pouch == null) return;
            PlacedItem item = pouch.inventory().getItemAt(packet.fromX(), packet.fromY());
            if (item == null) return;

            boolean moved;
            PlacedItem occupant = pouch.inventory().getItemAt(packet.toX(), packet.toY());
            if (occupant != null && occupant != item) {
                moved = ContainerSplit.mergeRub(item, occupant, () -> pouch.inventory().removeItem(item))
                        || ContainerSplit.mergeAmmo(item, occupant, () -> pouch.inventory().removeItem(item));
            } else {
                GridItem gridItem = item.getItem();
                if (packet.rotated() != gridItem.isRotated()) gridItem.rotate();
                // The item's own cells don't block it, so a short shift onto them still works.
                moved = pouch.inventory().canPlaceIgnoring(gridItem, packet.toX(), packet.toY(), item)
                        && ContainerLayouts.fits(pouch.layout(), packet.toX(), packet.toY(),
                                gridItem.getWidth(), gridItem.getHeight());
                if (moved) {
                    pouch.inventory().removeItem(item);
                    item.setGridPosition(packet.toX(), packet.toY());
                    pouch.inventory().placeItem(item);
                }
            }

            // A refused move is never saved, so a turn applied above stays in the discarded copy.
            if (moved) pouch.save().run();
            CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.POUCH);
            if (moved) ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }
}
