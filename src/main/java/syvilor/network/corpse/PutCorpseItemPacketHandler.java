/*
 * Moves one item from the player's own character inventory into a corpse's snapshot on the server
 * thread. After checking the corpse, the reach and that no search of that corpse is running, it
 * takes the item out of the player's character data. It then tries the same three placements as a
 * move within the corpse: an empty equipment slot, a container inside the corpse's rig or
 * backpack, and the plain pocket, rig or backpack grid. On failure the stack returns to the
 * player. On success the corpse snapshot is resent, and the player's changed slots are synced to
 * that player and to anyone tracking them.
 */
package syvilor.network.corpse;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.entity.CorpseEntity;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.tool.StashContainerItem;
import syvilor.loot.SlotLayout;
import syvilor.loot.search.CorpseSearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerAutoPlace;
import syvilor.network.lootcontainer.PlayerZoneExtractor;
import syvilor.network.lootcontainer.PlayerZonePlacer;
import syvilor.sounds.ItemActionSounds;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PutCorpseItemPacketHandler {

    /**
     * Largest distanceTo value, in blocks, at which the request is honoured; a farther request is
     * dropped silently.
     */
    private static final double MAX_REACH = 2.0;

    public static void handle(PutCorpseItemPacket packet, IPayloadContext context) {
        // The body runs through enqueueWork, so it reads and edits the world and both inventories
        // on the main server thread.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            Entity entity = player.level().getEntity(packet.entityId());
            if (!(entity instanceof CorpseEntity corpse)) return;

            if (corpse.distanceTo(player) > MAX_REACH) return;

            // No items can be put in while CorpseSearchManager reports this corpse as being
            // searched.
            if (CorpseSearchManager.isSearching(packet.entityId())) {
                return;
            }

            // The source is the player's own attached character data, not the corpse. That is why
            // a failed placement restores into character further down.
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            // The extraction removes the item from the player. An empty result means the source
            // held nothing, so the handler returns with nothing changed.
            ItemStack stack = PlayerZoneExtractor.extractFromPlayer(
                    character, player, packet.srcZone(), packet.srcX(), packet.srcY());

            if (stack.isEmpty()) {
                return;
            }

            var size = GridItemSizeRegistry.getSize(stack);
            GridItem gridItem = new GridItem(stack, size.width(), size.height());
            // Rotation is applied before any placement, so every fit check uses the orientation
            // the player dragged.
            if (packet.rotated()) gridItem.rotate();

            CharacterData corpseData = corpse.getSnapshot();
            boolean success = false;

            // dstX is read as an index into EquipmentSlotType.values(). Only an empty slot that
            // the item is valid for takes it, stored at 0,0. Otherwise control falls through, and
            // the switch below yields false for EQUIP.
            if ("EQUIP".equals(packet.dstZone())) {
                Item item = stack.getItem();
                if (item instanceof EquipmentItem equipment) {
                    EquipmentSlotType targetType = slotTypeAt(packet.dstX());

                    if (targetType != null && equipment.isValidForSlot(targetType)) {
                        EquipmentSlotData targetSlot = corpseData.getSlot(targetType);

                        if (targetSlot != null && targetSlot.isEmpty()) {
                            targetSlot.setItem(new PlacedItem(gridItem, 0, 0));
                            success = true;
                        }
                    }
                }
            }


            // Dropping onto a container inside the rig/backpack puts the item into that container
            if (!success && ("RIG".equals(packet.dstZone()) || "BACKPACK".equals(packet.dstZone()))) {
                EquipmentSlotType hostSlotType = "RIG".equals(packet.dstZone())
                        ? EquipmentSlotType.TACTICAL_RIG
                        : EquipmentSlotType.BACKPACK;
                EquipmentSlotData hostSlot = corpseData.getSlot(hostSlotType);
                PlacedItem hostPlaced = hostSlot != null ? hostSlot.getItem() : null;
                if (hostPlaced != null) {
                    ItemStack hostStack = hostPlaced.getItem().getStack();
                    GridInventory hostInv = null;

                    if ("RIG".equals(packet.dstZone()) && hostStack.getItem() instanceof RigItem rig) {
                        hostInv = RigUtils.getInventory(hostStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
                    } else if (hostStack.getItem() instanceof BackpackItem bp) {
                        hostInv = BackpackUtils.getInventory(hostStack, bp.getGridWidth(), bp.getGridHeight(), player.registryAccess());
                    }

                    if (hostInv != null) {
                        // The dropped-on cell must hold a container. Stash containers also check
                        // isAllowedItem, while other containers take any item.
                        PlacedItem containerItem = hostInv.getItemAt(packet.dstX(), packet.dstY());
                        if (containerItem != null && GroundContainerUtil.isContainer(containerItem.getItem().getStack())) {
                            if (!(containerItem.getItem().getStack().getItem() instanceof StashContainerItem sc)
                                    || sc.isAllowedItem(gridItem.getStack())) {
                                ItemStack nestedStack = containerItem.getItem().getStack();
                                GridInventory nestedInv = GroundContainerUtil.getInventory(nestedStack, player.registryAccess());
                                if (nestedInv != null) {
                                    List<SlotLayout> layout = GroundContainerUtil.getLayout(nestedStack);
                                    // The container chooses the spot, ignoring the drop cell. A
                                    // null spot leads on to direct placement in the host grid.
                                    int[] spot = ContainerAutoPlace.findSpotWithLayout(nestedInv, layout, gridItem);
                                    if (spot != null) {
                                        nestedInv.placeItem(new PlacedItem(gridItem, spot[0], spot[1]));
                                        // The nested container is saved first, so the host save
                                        // that follows writes the updated nested stack.
                                        GroundContainerUtil.saveInventory(nestedStack, nestedInv, player.registryAccess());
                                        if ("RIG".equals(packet.dstZone())) {
                                            RigUtils.saveInventory(hostStack, hostInv, player.registryAccess());
                                        } else {
                                            BackpackUtils.saveInventory(hostStack, hostInv, player.registryAccess());
                                        }
                                        success = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (!success) {
                // These place at the exact target cell, with POCKET using only dstX. Unknown zones
                // give false.
                success = switch (packet.dstZone()) {
                    case "POCKET" -> PlayerZonePlacer.tryPlaceInPocketAt(corpseData, gridItem, packet.dstX());
                    case "RIG" -> PlayerZonePlacer.tryPlaceInRigAt(corpseData, gridItem, player, packet.dstX(), packet.dstY());
                    case "BACKPACK" -> PlayerZonePlacer.tryPlaceInBackpackAt(corpseData, gridItem, player, packet.dstX(), packet.dstY());
                    default -> false;
                };
            }

            // The item goes back to the player's source cell; neither side is resynced.
            if (!success) {
                PlayerZoneExtractor.restoreToPlayer(character, player,
                        packet.srcZone(), packet.srcX(), packet.srcY(), stack);
                return;
            }

            // The corpse view is refreshed first, then the sound plays for the moved stack.
            CorpseSearchManager.sendResync(player, corpse, corpseData.saveNBT(player.registryAccess()));
            ItemActionSounds.drop(player, stack);

            // The rig, backpack, pouch and pockets are always synced, since the item may have left
            // any of them. An EQUIP source also syncs its own slot, and trackers then get the
            // player's updated state.
            CharacterSyncUtil.syncSlots(player, character,
                    EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.BACKPACK, EquipmentSlotType.POUCH);
            CharacterSyncUtil.syncPockets(player, character);
            if ("EQUIP".equals(packet.srcZone())) {
                EquipmentSlotType sourceType = slotTypeAt(packet.srcX());
                if (sourceType != null) {
                    CharacterSyncUtil.syncSlot(player, character, sourceType);
                }
            }
            CharacterSyncUtil.broadcastToTrackers(player, character);
        });
    }

    /**
     * Turns an index into the enum constant with that ordinal. An index below 0 or at
     * values().length or above gives null.
     */
    private static EquipmentSlotType slotTypeAt(int index) {
        EquipmentSlotType[] types = EquipmentSlotType.values();
        return index >= 0 && index < types.length ? types[index] : null;
    }
}
