package syvilor.network.equipment.rig;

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

public class MoveInsideRigPacketHandler {

    /**
     * Moves an item to another cell of the worn tactical rig. An item of the same kind at the
     * target cell is merged into; otherwise the item, turned as the client shows it, moves if its
     * footprint there is free (its own old cells aside) and inside one layout area. The slot is
     * re-sent either way.
     */
    public static void handle(MoveInsideRigPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            ContainerHostResolver.Host rig = ContainerHostResolver.resolve(player, character, null, "RIG");
            if (rig == null) return;
            PlacedItem item = rig.inventory().getItemAt(packet.fromX(), packet.fromY());
            if (item == null) return;

            boolean moved;
            PlacedItem occupant = rig.inventory().getItemAt(packet.toX(), packet.toY());
            if (occupant != null && occupant != item) {
                moved = ContainerSplit.mergeRub(item, occupant, () -> rig.inventory().removeItem(item))
                        || ContainerSplit.mergeAmmo(item, occupant, () -> rig.inventory().removeItem(item));
            } else {
                GridItem gridItem = item.getItem();
                if (packet.rotated() != gridItem.isRotated()) gridItem.rotate();
                // The item's own cells don't block it, so a short shift onto them still works.
                moved = rig.inventory().canPlaceIgnoring(gridItem, packet.toX(), packet.toY(), item)
                        && ContainerLayouts.fits(rig.layout(), packet.toX(), packet.toY(),
                                gridItem.getWidth(), gridItem.getHeight());
                if (moved) {
                    rig.inventory().removeItem(item);
                    item.setGridPosition(packet.toX(), packet.toY());
                    rig.inventory().placeItem(item);
                }
            }

            // A refused move is never saved, so a turn applied above stays in the discarded copy.
            if (moved) rig.save().run();
            CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
            if (moved) ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }
}
