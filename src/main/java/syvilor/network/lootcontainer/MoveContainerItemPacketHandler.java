package syvilor.network.lootcontainer;

import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.loot.ContainerLayouts;
import syvilor.loot.search.SearchManager;
import syvilor.network.grid.ContainerSplit;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveContainerItemPacketHandler {

    /**
     * Moves an item within one loot container. Both cells must be revealed. A stack of the same
     * kind at the target is merged into (roubles first, then rounds); otherwise the item moves if
     * its footprint is free there and inside one layout area. The grid is re-sent either way, so
     * a refused move is undone on the client.
     */
    public static void handle(MoveContainerItemPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            ContainerHandle container = ContainerResolver.resolve(player, packet.containerPos());
            if (container == null) return;
            if (!SearchManager.isRevealed(packet.containerPos(), packet.fromX(), packet.fromY())
                    || !SearchManager.isRevealed(packet.containerPos(), packet.toX(), packet.toY())) return;

            GridInventory grid = container.getInventory();
            PlacedItem item = grid.getItemAt(packet.fromX(), packet.fromY());
            if (item == null) return;

            boolean changed;
            PlacedItem occupant = grid.getItemAt(packet.toX(), packet.toY());
            if (occupant != null && occupant != item) {
                changed = ContainerSplit.mergeRub(item, occupant, () -> grid.removeItem(item))
                        || ContainerSplit.mergeAmmo(item, occupant, () -> grid.removeItem(item));
            } else {
                changed = grid.canPlaceIgnoring(item.getItem(), packet.toX(), packet.toY(), item)
                        && ContainerLayouts.fits(container.layout(), packet.toX(), packet.toY(),
                                item.getItem().getWidth(), item.getItem().getHeight());
                if (changed) {
                    grid.removeItem(item);
                    item.setGridPosition(packet.toX(), packet.toY());
                    grid.placeItem(item);
                }
            }

            if (changed) container.setChanged();
            PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(
                    packet.containerPos(),
                    grid.saveNBT(player.registryAccess()),
                    container.typeName(),
                    container.gridWidth(),
                    container.gridHeight(),
                    container.layout()));
            if (changed) ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }
}
