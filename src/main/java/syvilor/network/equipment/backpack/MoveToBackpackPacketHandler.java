package syvilor.network.equipment.backpack;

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

public class MoveToBackpackPacketHandler {

    /**
     * Moves a stash item into the worn backpack. Refused during a raid, when the stash is out of
     * reach. An item of the same kind at the target cell is merged into (roubles first, then
     * rounds). Otherwise the item, turned as the client shows it, goes to the target cell if that
     * is free and lies inside one layout area; a target of -1,-1 takes the first spot that fits.
     * Both sides are re-sent either way, so a refused move is undone on the client.
     */
    public static void handle(MoveToBackpackPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (RaidStashGuard.blocks(player)) return;
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());

            ContainerHostResolver.Host stash = ContainerHostResolver.resolve(player, character, stashData, "STASH");
            ContainerHostResolver.Host backpack = ContainerHostResolver.resolve(player, character, stashData, "BACKPACK");
            if (stash == null || backpack == null) return;

            PlacedItem item = stash.inventory().getItemAt(packet.stashX(), packet.stashY());
            if (item == null) return;

            boolean moved = false;
            PlacedItem occupant = packet.backpackX() < 0 ? null
                    : backpack.inventory().getItemAt(packet.backpackX(), packet.backpackY());
            if (occupant != null) {
                moved = ContainerSplit.mergeRub(item, occupant, () -> stash.inventory().removeItem(item))
                        || ContainerSplit.mergeAmmo(item, occupant, () -> stash.inventory().removeItem(item));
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
                    stash.inventory().removeItem(item);
                    item.setGridPosition(spot[0], spot[1]);
                    moved = backpack.inventory().placeItem(item);
                } else if (gridItem.isRotated() != wasRotated) {
                    // Nothing moved, so the item keeps the orientation it had.
                    gridItem.rotate();
                }
            }

            if (moved) {
                stash.save().run();
                backpack.save().run();
            }
            PacketDistributor.sendToPlayer(player,
                    new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
            CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
            if (moved) ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }

    private static boolean fits(ContainerHostResolver.Host host, GridItem item, int x, int y) {
        return host.inventory().canPlace(item, x, y)
                && ContainerLayouts.fits(host.layout(), x, y, item.getWidth(), item.getHeight());
    }
}
