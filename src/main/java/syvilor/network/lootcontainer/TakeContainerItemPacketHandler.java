/*
 * Handles a client request to take an item out of a loot container on the server thread. It
 * resolves the container from its position, checks that the source cell is revealed, builds a
 * fresh grid item from a copy of the stack, and tries merge, then placement as is, then placement
 * turned. The container loses the item only on success, its grid is re-sent once the early checks
 * pass, and a successful take then syncs the changed zone, plays a pickup sound and awards looting
 * experience.
 */
package syvilor.network.lootcontainer;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.loot.search.SearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.reputation.LootingExperience;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class TakeContainerItemPacketHandler {

    /**
     * Takes one item out of a loot container into the player's rig, backpack, pouch or a pocket.
     * A copy goes to the player first (merged into a stack of the same kind at the target, or
     * placed at the target cell, turned if it only fits that way); the container loses the item
     * only after that succeeded. The container grid is re-sent either way.
     */
    public static void handle(TakeContainerItemPacket packet, IPayloadContext context) {
        // enqueueWork runs the body on the main server thread, where player attachments and
        // container inventories can be changed.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            // A null handle means the position resolved to no container, and the request is
            // dropped without any reply.
            ContainerHandle container = ContainerResolver.resolve(player, packet.containerPos());
            if (container == null) return;
            // Hidden cells cannot be taken from.
            if (!SearchManager.isRevealed(packet.containerPos(), packet.srcX(), packet.srcY())) return;

            PlacedItem placed = container.getInventory().getItemAt(packet.srcX(), packet.srcY());
            if (placed == null) return;

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            // The player gets a copy, so the container's own stack is untouched until removeItem
            // below, and a failed take moves nothing.
            ItemStack stack = placed.getItem().getStack().copy();
            // The size comes from the registry, and the rotated flag is then copied over, so the
            // new item starts in the orientation it had in the container.
            GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack);
            GridItem gridItem = new GridItem(stack, size.width(), size.height());
            if (placed.getItem().isRotated()) gridItem.rotate();

            String zone = packet.targetZone();
            boolean success = PlayerZonePlacer.tryMergeInPlayerZone(
                    character, gridItem, zone, packet.targetX(), packet.targetY(), player);
            if (!success) success = placeAt(character, gridItem, player, zone, packet.targetX(), packet.targetY());
            // Pockets are not retried turned, because tryPlaceInPocketAt takes only the slot index
            // x.
            if (!success && !"POCKET".equals(zone)) {
                // The client may have found the cell with the item turned.
                gridItem.rotate();
                success = placeAt(character, gridItem, player, zone, packet.targetX(), packet.targetY());
            }

            if (success) {
                // Removal follows a successful placement, so the item is never lost. setChanged
                // lets the handle persist the grid; the stash handle, for example, writes it back
                // to the item stack and re-sends the stash.
                container.getInventory().removeItem(placed);
                container.setChanged();
            }
            // The grid is sent after both failure and success, so the client's view of the
            // container matches the server's either way.
            PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(
                    packet.containerPos(),
                    container.getInventory().saveNBT(player.registryAccess()),
                    container.typeName(),
                    container.gridWidth(),
                    container.gridHeight(),
                    container.layout()));
            if (!success) return;

            // Only the zone that changed is synced, and the default branch leaves any other zone
            // name unsynced.
            switch (zone) {
                case "RIG" -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
                case "BACKPACK" -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
                case "POUCH" -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.POUCH);
                case "POCKET" -> CharacterSyncUtil.syncPockets(player, character);
                default -> {
                }
            }
            ItemActionSounds.pickup(player, stack);
            // Experience is sized by the width and height the item had in the container, for
            // example 2 and 1 for a two-by-one item.
            LootingExperience.awardLootItemOnce(player, stack,
                    placed.getItem().getWidth(), placed.getItem().getHeight());
        });
    }

    /**
     * Maps a zone name to its placer. Any name other than the four handled ones returns false
     * without touching the player.
     */
    private static boolean placeAt(CharacterData character, GridItem item, ServerPlayer player,
                                   String zone, int x, int y) {
        return switch (zone) {
            case "RIG" -> PlayerZonePlacer.tryPlaceInRigAt(character, item, player, x, y);
            case "BACKPACK" -> PlayerZonePlacer.tryPlaceInBackpackAt(character, item, player, x, y);
            case "POUCH" -> PlayerZonePlacer.tryPlaceInPouchAt(character, item, player, x, y);
            case "POCKET" -> PlayerZonePlacer.tryPlaceInPocketAt(character, item, x);
            default -> false;
        };
    }
}
