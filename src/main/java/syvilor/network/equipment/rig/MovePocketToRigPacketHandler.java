package syvilor.network.equipment.rig;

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

public class MovePocketToRigPacketHandler {

    /**
     * Moves the item in a pocket into the worn tactical rig. An item of the same kind at the
     * target cell is merged into. Otherwise the item, turned as the client shows it, goes to the
     * target cell if that is free and lies inside one layout area; a target of -1,-1 takes the
     * first spot that fits. Both sides are re-sent either way.
     */
    public static void handle(MovePocketToRigPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            PocketInventory pockets = character.getPocketInventory();
            PlacedItem item = pockets.getItem(packet.pocketSlot());
            if (item == null) return;
            ContainerHostResolver.Host rig = ContainerHostResolver.resolve(player, character, null, "RIG");
            if (rig == null) return;

            boolean moved = false;
            PlacedItem occupant = packet.rigX() < 0 ? null
                    : rig.inventory().getItemAt(packet.rigX(), packet.rigY());
            if (occupant != null) {
                moved = ContainerSplit.mergeRub(item, occupant, () -> pockets.removeItem(packet.pocketSlot()))
                        || ContainerSplit.mergeAmmo(item, occupant, () -> pockets.removeItem(packet.pocketSlot()));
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
                    pockets.removeItem(packet.pocketSlot());
                    item.setGridPosition(spot[0], spot[1]);
                    moved = rig.inventory().placeItem(item);
                } else if (gridItem.isRotated() != wasRotated) {
                    gridItem.rotate();
                }
            }

            if (moved) rig.save().run();
            CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
            CharacterSyncUtil.syncPockets(player, character);
            if (moved) ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }

    private static boolean fits(ContainerHostResolver.Host host, GridItem item, int x, int y) {
        return host.inventory().canPlace(item, x, y)
                && ContainerLayouts.fits(host.layout(), x, y, item.getWidth(), item.getHeight());
    }
}
