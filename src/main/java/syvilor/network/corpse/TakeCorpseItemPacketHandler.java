/*
 * Moves one item from a corpse's stored character snapshot into the requesting player's own
 * inventory, with all work queued through the payload context. It checks reach and that the source
 * cell was revealed by searching, then finds the item in the corpse's equipment slots, pockets, or
 * rig or backpack grid, and works on a copy of its stack. Placement is tried in order: equip into
 * the target slot, merge in the target zone, put inside a container item at the target cell, place
 * at the exact target position, then merge and place anywhere. The corpse loses the item only
 * after a successful placement; on failure the unplaced remainder is written back to the source,
 * and the client is resynced and sent a failure packet.
 */
package syvilor.network.corpse;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.component.ModDataComponents;
import syvilor.entity.CorpseEntity;
import syvilor.entity.ai.ScavSoundAlerts;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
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
import syvilor.network.equipment.EquipmentService;
import syvilor.network.grid.ContainerAutoPlace;
import syvilor.network.grid.ContainerHostResolver;
import syvilor.network.lootcontainer.PlayerZonePlacer;
import syvilor.network.pickup.PickupFailedPacket;
import syvilor.reputation.LootingExperience;
import syvilor.skill.SkillEffects;
import syvilor.sounds.ItemActionSounds;
import syvilor.sounds.PositionalAudio;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-side handler for taking an item from a corpse.
 * Takes an item from the corpse snapshot and places it in the player's specified target zone/slot/position.
 * If targetZone is empty or placement fails, falls back to automatic placement.
 */
public class TakeCorpseItemPacketHandler {

    /**
     * Euclidean distance in blocks between corpse and player; requests from farther away are
     * dropped with no reply.
     */
    private static final double MAX_REACH = 2.0;
    /**
     * Base radius of the alert raised while rummaging; it is scaled by the player's covert noise
     * multiplier, so a multiplier of 0.5 gives 4.0.
     */
    private static final double RUMMAGE_ALERT_RADIUS = 8.0;

    /**
     * Every early return below leaves both the corpse and the player unchanged and sends nothing
     * back to the client.
     */
    public static void handle(TakeCorpseItemPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The cast assumes the packet is handled on the server side.
            ServerPlayer player = (ServerPlayer) context.player();

            Entity entityTemp = player.level().getEntity(packet.entityId());
            if (!(entityTemp instanceof CorpseEntity corpse)) return;
            if (corpse.distanceTo(player) > MAX_REACH) return;

            // Only items already revealed by searching can be taken
            int checkX, checkY;
            // EQUIP and POCKET are single-index zones, so the index is checked as x with y fixed
            // at 0; grid zones use the grid cell. Unknown zones reach the default here and are
            // rejected by the next switch.
            switch (packet.srcZone()) {
                case "EQUIP" -> {
                    checkX = packet.srcIndex(); checkY = 0;
                }
                case "POCKET" -> {
                    checkX = packet.srcIndex(); checkY = 0;
                }
                default -> {
                    checkX = packet.srcGridX(); checkY = packet.srcGridY();
                }
            }
            if (!CorpseSearchManager.isRevealed(packet.entityId(), packet.srcZone(), checkX, checkY)) return;

            // The removals below act on this object, and it is serialized for the resync sent to
            // the client.
            CharacterData corpseData = corpse.getSnapshot();

            // Find the source item and its grid (if from grid)
            GridInventory srcGrid = null;
            // Set only for RIG and BACKPACK sources; the grid is decoded from this stack and must
            // be saved back into it after any change.
            ItemStack containerStack = null;
            PlacedItem placed;

            switch (packet.srcZone()) {
                case "EQUIP" -> {
                    // An index outside the enum's range gives null, which rejects the request.
                    EquipmentSlotType slotType = slotTypeAt(packet.srcIndex());
                    if (slotType == null) return;
                    // An equipped container whose contents have not all been revealed cannot be
                    // taken.
                    if (CorpseSearchManager.hasUnrevealedContentsInEquippedContainer(packet.entityId(), slotType)) return;
                    EquipmentSlotData slot = corpseData.getSlot(slotType);
                    placed = slot == null ? null : slot.getItem();
                }
                case "POCKET" -> placed = corpseData.getPocketInventory().getItem(packet.srcIndex());
                case "RIG" -> {
                    EquipmentSlotData slot = corpseData.getSlot(EquipmentSlotType.TACTICAL_RIG);
                    PlacedItem rigPlaced = slot == null ? null : slot.getItem();
                    if (rigPlaced == null) return;

                    containerStack = rigPlaced.getItem().getStack();
                    Item itemTemp = containerStack.getItem();
                    if (!(itemTemp instanceof RigItem rig)) return;

                    // The rig's grid contents are decoded from its stack using the rig's own width
                    // and height; a stale or empty cell makes placed null and the request is
                    // dropped.
                    srcGrid = RigUtils.getInventory(containerStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
                    placed = srcGrid.getItemAt(packet.srcGridX(), packet.srcGridY());
                }
                case "BACKPACK" -> {
                    EquipmentSlotData slot = corpseData.getSlot(EquipmentSlotType.BACKPACK);
                    PlacedItem bpPlaced = slot == null ? null : slot.getItem();
                    if (bpPlaced == null) return;

                    containerStack = bpPlaced.getItem().getStack();
                    Item itemTemp = containerStack.getItem();
                    if (!(itemTemp instanceof BackpackItem bp)) return;

                    srcGrid = BackpackUtils.getInventory(containerStack, bp.getGridWidth(), bp.getGridHeight(), player.registryAccess());
                    placed = srcGrid.getItemAt(packet.srcGridX(), packet.srcGridY());
                }
                // Any other source zone is not supported.
                default -> { return; }
            }

            if (placed == null) return;

            // Copy the item stack
            ItemStack stack = placed.getItem().getStack().copy();
            var size = GridItemSizeRegistry.getSize(stack);
            GridItem gridItem = new GridItem(stack, size.width(), size.height());
            // Applied before any placement so every attempt uses the orientation the client
            // dragged the item in.
            if (packet.rotated()) gridItem.rotate();

            // Get player character
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            // --- Place in target zone ---
            boolean success = false;

            // Try target zone first
            if ("EQUIP".equals(packet.targetZone())) {
                Item itemTemp = stack.getItem();
                // Equipping needs an equipment item that is valid for the target slot, and that
                // slot must be empty; the item is wrapped at cell 0,0.
                if (itemTemp instanceof EquipmentItem equipment) {
                    EquipmentSlotType targetType = slotTypeAt(packet.targetX());
                    if (targetType != null && equipment.isValidForSlot(targetType)) {
                        EquipmentSlotData targetSlot = character.getSlot(targetType);
                        if (targetSlot != null && targetSlot.isEmpty()) {
                            success = EquipmentService.equip(player, character, targetType,
                                    new PlacedItem(gridItem, 0, 0));
                        }
                    }
                }
            }

            if (!success) {
                // Tries to stack onto a matching item at the target cell of the player's zone.
                boolean merged = PlayerZonePlacer.tryMergeInPlayerZone(
                        character, gridItem, packet.targetZone(),
                        packet.targetX(), packet.targetY(), player);
                success = merged;
            }

            // Try a container item at the target cell (RIG/BACKPACK/POUCH)
            if (!success && ("RIG".equals(packet.targetZone()) || "BACKPACK".equals(packet.targetZone())
                    || "POUCH".equals(packet.targetZone()))) {
                var targetHost = ContainerHostResolver.resolve(player, character, null, packet.targetZone());
                if (targetHost != null) {
                    PlacedItem containerItem = targetHost.inventory().getItemAt(packet.targetX(), packet.targetY());
                    if (containerItem != null && GroundContainerUtil.isContainer(containerItem.getItem().getStack())) {
                        // Stash containers only accept items their filter allows
                        Item hostItem = containerItem.getItem().getStack().getItem();
                        // Containers that are not stash containers accept any item; stash
                        // containers apply their filter.
                        if (!(hostItem instanceof StashContainerItem sc)
                                || sc.isAllowedItem(gridItem.getStack())) {
                            ItemStack hostContainerStack = containerItem.getItem().getStack();
                            GridInventory containerInv = GroundContainerUtil.getInventory(hostContainerStack, player.registryAccess());
                            if (containerInv != null) {
                                List<SlotLayout> layout = GroundContainerUtil.getLayout(hostContainerStack);
                                // Returns an x,y pair for a free spot that respects the
                                // container's slot layout, or null when it has no room.
                                int[] spot = ContainerAutoPlace.findSpotWithLayout(containerInv, layout, gridItem);
                                if (spot != null) {
                                    containerInv.placeItem(new PlacedItem(gridItem, spot[0], spot[1]));
                                    // The nested inventory is written into the container's stack
                                    // first, then the host is saved so that it persists the
                                    // updated stack.
                                    GroundContainerUtil.saveInventory(hostContainerStack, containerInv, player.registryAccess());
                                    targetHost.save().run();
                                    success = true;
                                }
                            }
                        }
                    }
                }
            }

            // Try target grid position directly (RIG/BACKPACK/POUCH/POCKET — player's own containers)
            if (!success) {
                // Exact placement at the dropped cell; pockets take only targetX as the pocket
                // index.
                success = switch (packet.targetZone()) {
                    case "RIG" -> PlayerZonePlacer.tryPlaceInRigAt(character, gridItem, player, packet.targetX(), packet.targetY());
                    case "BACKPACK" -> PlayerZonePlacer.tryPlaceInBackpackAt(character, gridItem, player, packet.targetX(), packet.targetY());
                    case "POUCH" -> PlayerZonePlacer.tryPlaceInPouchAt(character, gridItem, player, packet.targetX(), packet.targetY());
                    case "POCKET" -> PlayerZonePlacer.tryPlaceInPocketAt(character, gridItem, packet.targetX());
                    default -> false;
                };
            }

            // --- Fallback: automatic placement ---
            if (!success) {
                // Try stacking first
                PlayerZonePlacer.tryMergeAnywhere(character, gridItem, player);
                ItemStack remainingStack = gridItem.getStack();
                // Rubles keep their amount in a data component instead of the stack count; a
                // missing component reads as 0 and counts as fully merged. For example, 500 rubles
                // with 300 merged leaves 200, so placement anywhere is still tried.
                boolean isRubles = remainingStack.is(ModItems.RUB.get());
                success = isRubles
                        ? remainingStack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0) <= 0
                        : remainingStack.getCount() <= 0;

                if (!success) {
                    success = PlayerZonePlacer.tryPlaceAnywhere(character, gridItem, player);
                }
            }

            // On failure only the unplaced remainder stays at the source and the client is told the pickup failed.
            if (!success) {
                // Earlier merges may already have moved part of the stack to the player, so the
                // source keeps only the remainder and nothing is duplicated. For example, a stack
                // of 30 with 20 merged leaves 10 at the source.
                ItemStack leftStack = gridItem.getStack();
                ItemStack srcStack = placed.getItem().getStack();
                if (leftStack.is(ModItems.RUB.get())) {
                    srcStack.set(ModDataComponents.RUB_AMOUNT.get(), leftStack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0));
                } else {
                    srcStack.setCount(leftStack.getCount());
                }
                // The edited source stack lives inside the decoded grid, so rig and backpack grids
                // are saved back into their container stacks.
                if ("RIG".equals(packet.srcZone())) {
                    RigUtils.saveInventory(containerStack, srcGrid, player.registryAccess());
                } else if ("BACKPACK".equals(packet.srcZone())) {
                    BackpackUtils.saveInventory(containerStack, srcGrid, player.registryAccess());
                }
                // The player's slots and pockets are synced as well, because partial merges
                // changed them even though the pickup failed.
                CorpseSearchManager.sendResync(player, corpse, corpseData.saveNBT(player.registryAccess()));
                CharacterSyncUtil.syncSlots(player, character,
                        EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.BACKPACK, EquipmentSlotType.POUCH);
                CharacterSyncUtil.syncPockets(player, character);
                CharacterSyncUtil.broadcastToTrackers(player, character);
                PacketDistributor.sendToPlayer(player, new PickupFailedPacket());
                return;
            }

            // --- Remove from source ---
            switch (packet.srcZone()) {
                case "EQUIP" -> {
                    EquipmentSlotType slotType = slotTypeAt(packet.srcIndex());
                    EquipmentSlotData slot = slotType == null ? null : corpseData.getSlot(slotType);
                    if (slot != null) slot.clear();
                }
                case "POCKET" -> corpseData.getPocketInventory().setItem(packet.srcIndex(), null);
                case "RIG" -> {
                    srcGrid.removeItem(placed);
                    RigUtils.saveInventory(containerStack, srcGrid, player.registryAccess());
                }
                case "BACKPACK" -> {
                    srcGrid.removeItem(placed);
                    BackpackUtils.saveInventory(containerStack, srcGrid, player.registryAccess());
                }
            }

            // Mark looted if empty
            CorpseSyncUtil.markLootedIfEmpty(corpse, player.registryAccess());
            CorpseSearchManager.sendResync(player, corpse, corpseData.saveNBT(player.registryAccess()));

            // Play sounds
            Level levelTemp = player.level();
            if (levelTemp instanceof ServerLevel serverLevel) {
                // Played at the corpse's position with volume 0.5, a pitch between 0.8 and 1.0,
                // and a range of 12.
                PositionalAudio.playPositional(serverLevel, corpse.position(),
                        SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS,
                        player, 0.5f, 0.8f + player.getRandom().nextFloat() * 0.2f, 12f);
                // Nearby scavs only turn to look; the radius shrinks or grows with the player's
                // covert noise multiplier.
                ScavSoundAlerts.lookOnly(serverLevel, corpse.position(),
                        RUMMAGE_ALERT_RADIUS * SkillEffects.covertEquipmentNoiseMultiplier(player));
            }
            ItemActionSounds.pickup(player, stack);

            // Uses the source item's stored width and height, not the possibly rotated copy.
            LootingExperience.awardLootItemOnce(player, stack, placed.getItem().getWidth(), placed.getItem().getHeight());

            // Sync player state
            CharacterSyncUtil.syncSlots(player, character,
                    EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.BACKPACK, EquipmentSlotType.POUCH);
            CharacterSyncUtil.syncPockets(player, character);
            // The syncSlots call above covers only rig, backpack and pouch, so an equipped target
            // slot is synced separately.
            if ("EQUIP".equals(packet.targetZone())) {
                EquipmentSlotType syncType = slotTypeAt(packet.targetX());
                if (syncType != null) {
                    CharacterSyncUtil.syncSlot(player, character, syncType);
                }
            }
            CharacterSyncUtil.broadcastToTrackers(player, character);
        });
    }

    /**
     * Maps an index to the slot type with that ordinal; for example, -1 or any index of at least
     * values().length gives null.
     */
    private static EquipmentSlotType slotTypeAt(int index) {
        EquipmentSlotType[] types = EquipmentSlotType.values();
        return index >= 0 && index < types.length ? types[index] : null;
    }
}
