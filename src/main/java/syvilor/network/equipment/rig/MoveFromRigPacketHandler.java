package syvilor.network.equipment.rig;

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
import syvilor.network.stash.RaidStashGuard;
import syvilor.network.stash.SyncStashPacket;
import syvilor.sounds.ItemActionSounds;
import syvilor.stash.StashData;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveFromRigPacketHandler {

    /**
     * Moves an item out of the worn tactical rig into the stash. Refused during a raid, when the
     * stash is out of reach. An item of the same kind at the target cell is merged into (roubles
     * first, then rounds). Otherwise the item, turned as the client shows it, goes to the target
     * cell if that is free and lies inside one layout area; a target of -1,-1 takes the first spot
     * that fits. Both sides are re-sent either way, so a refused move is undone on the client.
     */
    public static void handle(MoveFromRigPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (RaidStashGuard.blocks(player)) return;
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());

            ContainerHostResolver.Host rig = ContainerHostResolver.resolve(player, character, stashData, "RIG");
            ContainerHostResolver.Host stash = ContainerHostResolver.resolve(player, character, stashData, "STASH");
            if (rig == null || stash == null) return;

            PlacedItem item = rig.inventory().getItemAt(packet.rigX(), packet.rigY());
            if (item == null) return;

            boolean moved = false;
            PlacedItem occupant = packet.stashX() < 0 ? null
                    : stash.inventory().getItemAt(packet.stashX(), packet.stashY());
            if (occupant != null) {
                moved = ContainerSplit.mergeRub(item, occupant, () -> rig.inventory().removeItem(item))
                        || ContainerSplit.mergeAmmo(item, occupant, () -> rig.inventory().removeItem(item));
            } else {
                GridItem gridItem = item.getItem();
                boolean wasRotated = gridItem.isRotated();
                if (packet.rotated() != wasRotated) gridItem.rotate();
                int[] spot;
                if (packet.stashX() < 0) {
                    spot = ContainerAutoPlace.findSpotWithLayout(stash.inventory(), stash.layout(), gridItem);
                } else {
                    spot = fits(stash, gridItem, packet.stashX(), packet.stashY())
                            ? new int[]{packet.stashX(), packet.stashY()} : null;
                }
                if (spot != null) {
                    rig.inventory().removeItem(item);
                    item.setGridPosition(spot[0], spot[1]);
                    moved = stash.inventory().placeItem(item);
                } else if (gridItem.isRotated() != wasRotated) {
                    // Nothing moved, so the item keeps the orientation it had.
                    gridItem.rotate();
                }
            }

            if (moved) {
                rig.save().run();
                stash.save().run();
            }
            PacketDistributor.sendToPlayer(player,
                    new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
            CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
            if (moved) ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }

    private static boolean fits(ContainerHostResolver.Host host, GridItem item, int x, int y) {
        return host.inventory().canPlace(item, x, y)
                && ContainerLayouts.fits(host.layout(), x, y, item.getWidth(), item.getHeight());
    }
}
