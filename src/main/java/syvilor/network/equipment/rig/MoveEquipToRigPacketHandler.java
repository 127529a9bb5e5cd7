package syvilor.network.equipment.rig;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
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

public class MoveEquipToRigPacketHandler {

    /**
     * Moves the item worn in an equipment slot into the worn tactical rig. The rig itself can
     * never go into its own grid. An item of the same kind at the target cell is merged into;
     * otherwise the item, turned as the client shows it, goes to the target cell if that is free
     * and inside one layout area, or to the first spot that fits for -1,-1. The slot leaves the
     * character only once the item is placed.
     */
    public static void handle(MoveEquipToRigPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            if (packet.slot() == null || packet.slot() == EquipmentSlotType.TACTICAL_RIG) return;
            EquipmentSlotData slot = character.getSlot(packet.slot());
            if (slot == null || slot.isEmpty()) return;
            PlacedItem item = slot.getItem();
            ContainerHostResolver.Host rig = ContainerHostResolver.resolve(player, character, null, "RIG");
            if (rig == null) return;

            boolean moved = false;
            PlacedItem occupant = packet.rigX() < 0 ? null
                    : rig.inventory().getItemAt(packet.rigX(), packet.rigY());
            if (occupant != null) {
                moved = ContainerSplit.mergeRub(item, occupant, slot::clear)
                        || ContainerSplit.mergeAmmo(item, occupant, slot::clear);
            } else {
                GridItem gridItem = item.getItem();
                boolean wasRotated = gridItem.isRotated();
                if (packet.rotated() != wasRotated) gridItem.rotate();
                int[] spot;
                if (packet.rigX() < 0) {
                    spot = ContainerAutoPlace.findSpotWithLayout(rig.inventory(), rig.layout(), gridItem);
                } else {
                    spot = fits(rig, gridItem, packet.rigX(), packet.rigY())
                            ? new int[]{packet.rigX(), packet.rigY()} : null;
                }
                if (spot != null) {
                    slot.clear();
                    item.setGridPosition(spot[0], spot[1]);
                    moved = rig.inventory().placeItem(item);
                } else if (gridItem.isRotated() != wasRotated) {
                    // The item stays worn, so it keeps the orientation it had.
                    gridItem.rotate();
                }
            }

            if (moved) rig.save().run();
            CharacterSyncUtil.syncSlots(player, character, packet.slot(), EquipmentSlotType.TACTICAL_RIG);
            if (!moved) return;
            // What the player wears changed, so players tracking them are told too.
            CharacterSyncUtil.broadcastToTrackers(player, character);
            ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }

    private static boolean fits(ContainerHostResolver.Host host, GridItem item, int x, int y) {
        return host.inventory().canPlace(item, x, y)
                && ContainerLayouts.fits(host.layout(), x, y, item.getWidth(), item.getHeight());
    }
}
