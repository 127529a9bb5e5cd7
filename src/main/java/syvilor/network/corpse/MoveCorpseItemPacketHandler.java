/*
 * Moves one item between zones of the same corpse's inventory snapshot on the server thread, in
 * reply to a client drag. After checking the corpse, the reach and that the source cell is
 * revealed, it takes the item out of the snapshot and wraps it as a sized grid item. It then
 * tries, in this order, an empty equipment slot, a container item at the target cell of the
 * corpse's rig or backpack, and the plain pocket, rig or backpack grid at the target cell. If
 * every attempt fails, the stack goes back to its source. Otherwise the updated snapshot is resent
 * to the player.
 */
package syvilor.network.corpse;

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

public class MoveCorpseItemPacketHandler {

    /**
     * Largest distanceTo value, in blocks, at which the request is honoured; a farther player gets
     * no change and no reply.
     */
    private static final double MAX_REACH = 2.0;

    public static void handle(MoveCorpseItemPacket packet, IPayloadContext context) {
        // enqueueWork moves the body from the network thread onto the main server thread, where
        // reading and editing the world and the corpse snapshot belongs.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            Entity entity = player.level().getEntity(packet.entityId());
            if (!(entity instanceof CorpseEntity corpse)) return;
            if (corpse.distanceTo(player) > MAX_REACH) return;

            // Cells still hidden by the corpse search can't be taken from, so unrevealed loot
            // can't be moved before it is shown.
            if (!CorpseSearchManager.isRevealed(packet.entityId(), packet.srcZone(), packet.srcX(), packet.srcY())) {
                return;
            }
            // For EQUIP, srcX is an index into EquipmentSlotType.values(). An equipped container
            // that still holds unrevealed contents is refused, so hidden items can't leave inside
            // it.
            if ("EQUIP".equals(packet.srcZone())) {
                EquipmentSlotType sourceType = slotTypeAt(packet.srcX());
                if (sourceType == null) {
                    return;
                }
                if (CorpseSearchManager.hasUnrevealedContentsInEquippedContainer(packet.entityId(), sourceType)) {
                    return;
                }
            }

            CharacterData corpseData = corpse.getSnapshot();

            // The extraction takes the item out of the snapshot. An empty result means nothing was
            // at the source, and nothing has changed, so the handler simply returns.
            ItemStack stack = PlayerZoneExtractor.extractFromPlayer(
                    corpseData, player, packet.srcZone(), packet.srcX(), packet.srcY());

            if (stack.isEmpty()) {
                return;
            }

            // The packet's rotation is applied before any placement, so every fit check uses the
            // orientation the client dragged.
            var size = GridItemSizeRegistry.getSize(stack);
            GridItem gridItem = new GridItem(stack, size.width(), size.height());
            if (packet.rotated()) gridItem.rotate();

            boolean success = false;

            // dstX is a slot index, as for the source. Only an empty slot the item is valid for is
            // accepted, and the item is stored at 0,0. A full or wrong slot falls through, and the
            // final switch yields false for EQUIP.
            if ("EQUIP".equals(packet.dstZone())) {
                Item dstItem = stack.getItem();
                if (dstItem instanceof EquipmentItem equipment) {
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
                        // The target cell must hold a container. A StashContainerItem also filters
                        // with isAllowedItem, while other containers accept any item.
                        PlacedItem containerItem = hostInv.getItemAt(packet.dstX(), packet.dstY());
                        if (containerItem != null && GroundContainerUtil.isContainer(containerItem.getItem().getStack())) {
                            if (!(containerItem.getItem().getStack().getItem() instanceof StashContainerItem sc)
                                    || sc.isAllowedItem(gridItem.getStack())) {
                                ItemStack nestedStack = containerItem.getItem().getStack();
                                GridInventory nestedInv = GroundContainerUtil.getInventory(nestedStack, player.registryAccess());
                                if (nestedInv != null) {
                                    List<SlotLayout> layout = GroundContainerUtil.getLayout(nestedStack);
                                    // The nested container picks the spot itself, so the exact
                                    // drop cell is ignored. A null spot falls through to direct
                                    // placement at dstX,dstY in the host grid.
                                    int[] spot = ContainerAutoPlace.findSpotWithLayout(nestedInv, layout, gridItem);
                                    if (spot != null) {
                                        nestedInv.placeItem(new PlacedItem(gridItem, spot[0], spot[1]));
                                        // The nested stack is saved before the host grid, so the
                                        // host's saved data carries the updated nested container.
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

            // These place at the exact target cell; POCKET uses only dstX. Any other zone gives
            // false.
            if (!success) {
                success = switch (packet.dstZone()) {
                    case "POCKET" -> PlayerZonePlacer.tryPlaceInPocketAt(corpseData, gridItem, packet.dstX());
                    case "RIG" -> PlayerZonePlacer.tryPlaceInRigAt(corpseData, gridItem, player, packet.dstX(), packet.dstY());
                    case "BACKPACK" -> PlayerZonePlacer.tryPlaceInBackpackAt(corpseData, gridItem, player, packet.dstX(), packet.dstY());
                    default -> false;
                };
            }

            // The stack returns to its source cell and no resync is sent.
            if (!success) {
                PlayerZoneExtractor.restoreToPlayer(corpseData, player,
                        packet.srcZone(), packet.srcX(), packet.srcY(), stack);
                return;
            }

            CorpseSearchManager.sendResync(player, corpse, corpseData.saveNBT(player.registryAccess()));
            ItemActionSounds.drop(player, stack);
        });
    }

    /**
     * Maps an index to the enum constant with that ordinal. For example, -1, or an index equal to
     * values().length, gives null.
     */
    private static EquipmentSlotType slotTypeAt(int index) {
        EquipmentSlotType[] types = EquipmentSlotType.values();
        return index >= 0 && index < types.length ? types[index] : null;
    }
}
