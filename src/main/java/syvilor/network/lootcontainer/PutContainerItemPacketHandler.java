/*
 * Handles a client request to move one item from the player's inventory into a loot container's
 * grid, on the server's work queue. The item is first extracted from its source zone, then placed
 * at the requested cell, merged onto a matching stack there, or placed at the first free revealed
 * cell; every refusal after extraction hands the stack back through restoreToPlayer. On success
 * the container is marked changed, its whole grid is sent back to the player, a drop sound plays,
 * and the source zone is resynced to the player and to players tracking them.
 */
package syvilor.network.lootcontainer;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.component.ModDataComponents;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.loot.ContainerLayouts;
import syvilor.loot.SlotLayout;
import syvilor.loot.search.SearchManager;
import syvilor.loot.search.SearchSoundConfig;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerSplit;
import syvilor.sounds.PositionalAudio;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PutContainerItemPacketHandler {

    public static void handle(PutContainerItemPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();

            // Resolve container at the packet's position.
            ContainerHandle container = ContainerResolver.resolve(player, packet.containerPos());
            if (container == null) return;

            // Source player inventory (handles EQUIP / POCKET / RIG / BACKPACK / POUCH; refuses other zones)
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            ItemStack stack = PlayerZoneExtractor.extractFromPlayer(character, player, packet.srcZone(), packet.srcX(), packet.srcY());
            // An empty result means nothing left the player, so there is nothing to restore and no
            // reply is sent.
            if (stack.isEmpty()) return;

            // Container type validation; refused items go back to the player
            if (!container.acceptsItem(stack)) {
                PlayerZoneExtractor.restoreToPlayer(character, player, packet.srcZone(), packet.srcX(), packet.srcY(), stack);
                return;
            }

            // The grid item takes the registry size for the stack; later rotation attempts flip
            // this same object, so it carries the final orientation into placement.
            GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack);
            GridItem gridItem = new GridItem(stack, size.width(), size.height());

            int dstX = packet.dstX();
            int dstY = packet.dstY();

            boolean placed;

            // Guard: hidden (unrevealed) slots cannot receive items
            if (dstX >= 0 && dstY >= 0
                    && !SearchManager.isRevealed(packet.containerPos(), dstX, dstY)) {
                // A requested cell that is still hidden is swapped for the first revealed empty
                // slot that fits; the slot index is row-major, so in a grid 5 wide, index 12
                // becomes x 2, y 2.
                int fallback = ContainerLayouts.findFirstRevealedEmptySlot(
                    container.getInventory(), container.layout(), gridItem, packet.containerPos());
                if (fallback < 0) {
                    PlayerZoneExtractor.restoreToPlayer(character, player, packet.srcZone(), packet.srcX(), packet.srcY(), stack);
                    return;
                }
                dstX = fallback % container.gridWidth();
                dstY = fallback / container.gridWidth();
            }

            // Negative coordinates, also skipped by the hidden-cell check above, ask for automatic
            // placement instead of a chosen cell.
            if (dstX < 0 || dstY < 0) {
                // Auto-place first free revealed cell
                int fallback = ContainerLayouts.findFirstRevealedEmptySlot(
                    container.getInventory(), container.layout(), gridItem, packet.containerPos());
                if (fallback < 0) {
                    placed = false;
                } else {
                    int fx = fallback % container.gridWidth();
                    int fy = fallback / container.gridWidth();
                    placed = container.getInventory().placeItem(new PlacedItem(gridItem, fx, fy));
                }
            } else {
                PlacedItem existing = container.getInventory().getItemAt(dstX, dstY);

                if (existing != null && canMerge(gridItem, existing)) {
                    // Try mergeRub / mergeAmmo onto the existing PlacedItem
                    PlacedItem sourceAsPlaced = new PlacedItem(gridItem, -1, -1);
                    // The callback empties the source stack; mergeAmmo is tried only when mergeRub
                    // reports no merge.
                    boolean merged = ContainerSplit.mergeRub(sourceAsPlaced, existing, () -> gridItem.getStack().setCount(0));
                    if (!merged) {
                        ContainerSplit.mergeAmmo(sourceAsPlaced, existing, () -> gridItem.getStack().setCount(0));
                    }
                    // RUB stacks can keep a count while their RUB_AMOUNT has run out, so an amount
                    // of 0 or less also counts as fully merged.
                    boolean sourceConsumed = gridItem.getStack().isEmpty()
                        || (gridItem.getStack().is(ModItems.RUB.get())
                            && gridItem.getStack().getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0) <= 0);
                    if (sourceConsumed) {
                        placed = true;
                    } else {
                        // Source still has leftover — try to place at first free revealed cell
                        int fallback = ContainerLayouts.findFirstRevealedEmptySlot(
                            container.getInventory(), container.layout(), gridItem, packet.containerPos());
                        // Leftover after a partial merge goes to the first free revealed cell, not
                        // next to the target stack.
                        if (fallback >= 0) {
                            int fx = fallback % container.gridWidth();
                            int fy = fallback / container.gridWidth();
                            placed = container.getInventory().placeItem(new PlacedItem(gridItem, fx, fy));
                        } else {
                            placed = false;
                        }
                    }
                } else if (canPlaceWithRotate(container.getInventory(), gridItem, dstX, dstY, container.layout())) {
                    // The result of placeItem is not checked because the same cell and orientation
                    // were just tested with canPlace and the layout.
                    container.getInventory().placeItem(new PlacedItem(gridItem, dstX, dstY));
                    placed = true;
                } else {
                    // Click-position blocked — auto-place at first free revealed cell
                    int fallback = ContainerLayouts.findFirstRevealedEmptySlot(
                        container.getInventory(), container.layout(), gridItem, packet.containerPos());
                    if (fallback >= 0) {
                        int fx = fallback % container.gridWidth();
                        int fy = fallback / container.gridWidth();
                        placed = container.getInventory().placeItem(new PlacedItem(gridItem, fx, fy));
                    } else {
                        placed = false;
                    }
                }
            }

            // Every failed branch ends here, so the stack goes back to the player and the
            // container is neither marked changed nor resent.
            if (!placed) {
                PlayerZoneExtractor.restoreToPlayer(character, player, packet.srcZone(), packet.srcX(), packet.srcY(), stack);
                return;
            }

            container.setChanged();

            // The whole grid is resent rather than a single cell, so the client view also shows
            // merges and fallback placements.
            CompoundTag gridNBT = container.getInventory().saveNBT(player.registryAccess());
            PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(
                    packet.containerPos(),
                    gridNBT,
                    container.typeName(),
                    container.gridWidth(),
                    container.gridHeight(),
                    container.layout()));

            playDropSound(player, stack);

            // Each source zone resyncs only what it touched; the EQUIP index is safe because
            // extraction already returned EMPTY for any ordinal out of range.
            switch (packet.srcZone()) {
                case "EQUIP" -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.values()[packet.srcX()]);
                case "POCKET" -> CharacterSyncUtil.syncPockets(player, character);
                case "RIG" -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
                case "BACKPACK" -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
                case "POUCH" -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.POUCH);
            }
            CharacterSyncUtil.broadcastToTrackers(player, character);
        });
    }

    /**
     * Tests the cell and the container's slot layout both as-is and rotated; a false result leaves
     * gridItem in its original orientation, a true result leaves it in whichever orientation fit.
     */
    private static boolean canPlaceWithRotate(GridInventory inv, GridItem gridItem, int dstX, int dstY, List<SlotLayout> layout) {
        // Try as-is, then rotated; restore the original orientation if neither fits.
        if (inv.canPlace(gridItem, dstX, dstY) && ContainerLayouts.fits(layout, dstX, dstY, gridItem.getWidth(), gridItem.getHeight())) return true;
        gridItem.rotate();
        if (inv.canPlace(gridItem, dstX, dstY) && ContainerLayouts.fits(layout, dstX, dstY, gridItem.getWidth(), gridItem.getHeight())) return true;
        gridItem.rotate();
        return false;
    }

    /**
     * The finish sound chosen for the moved stack plays at the player's own position on the
     * PLAYERS sound source.
     */
    private static void playDropSound(ServerPlayer player, ItemStack stack) {
        PositionalAudio.sendSound(
            player,
            player.position(),
            SearchSoundConfig.finishSoundFor(stack),
            SoundSource.PLAYERS,
            0.7f,
            0.85f
        );
    }

    /**
     * A RUB pair can merge while the target's RUB_AMOUNT is below 1000000, ignoring stack counts;
     * any other pair needs the same item and a target count below its max stack size, so a full
     * target sends the item to a free cell instead.
     */
    private static boolean canMerge(GridItem source, PlacedItem target) {
        ItemStack sourceStack = source.getStack();
        ItemStack targetStack = target.getItem().getStack();
        if (targetStack.isEmpty()) return false;

        if (sourceStack.is(ModItems.RUB.get()) && targetStack.is(ModItems.RUB.get())) {
            int targetAmount = targetStack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
            return targetAmount < 1000000;
        }

        if (sourceStack.is(targetStack.getItem())) {
            return targetStack.getCount() < targetStack.getMaxStackSize();
        }

        return false;
    }

}
