/*
 * Moves one item out of a container item that sits in a grid cell (the host) into another place,
 * on the server. The host grid comes from one of three sources: a world container at a block
 * position, the rig or backpack in a corpse's snapshot, or a zone that ContainerHostResolver
 * resolves. The nested grid is decoded from the container's stack, and the handler then branches
 * on the target zone: SELF reorders inside that grid, and the other branches send the item to a
 * pocket slot, an equipment slot, a world container, or a grid zone, optionally into another
 * container item there. Each branch checks everything first, then removes the item from the nested
 * grid and places it. After that, the nested grid is saved back into its stack, the host is
 * persisted and resynced to the client according to its kind, and sound and looting XP follow. Any
 * failed check returns silently, and the client receives nothing from that path.
 */
package syvilor.network.grid;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.entity.CorpseEntity;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.tool.StashContainerItem;
import syvilor.loot.ContainerLayouts;
import syvilor.loot.SlotLayout;
import syvilor.loot.search.CorpseSearchManager;
import syvilor.loot.search.SearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.corpse.CorpseHostResolver;
import syvilor.network.equipment.EquipmentService;
import syvilor.network.lootcontainer.ContainerHandle;
import syvilor.network.lootcontainer.ContainerResolver;
import syvilor.network.lootcontainer.OpenLootContainerPayload;
import syvilor.network.stash.SyncStashPacket;
import syvilor.reputation.LootingExperience;
import syvilor.sounds.ItemActionSounds;
import syvilor.stash.StashData;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveFromNestedContainerPacketHandler {

    /**
     * Maximum distance in blocks between the player and a corpse for that corpse to serve as host.
     * A request from farther away is dropped without any reply.
     */
    private static final double CORPSE_MAX_REACH = 2.0;

    public static void handle(MoveFromNestedContainerPacket packet, IPayloadContext context) {
        // enqueueWork runs the body on the main server thread, so level, entity and attachment
        // access happens there and not on the network thread.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());

            // hostZone is a string tag. "CONTAINER" picks the world-crate branch, and the two
            // corpse tags pick the corpse branch. Any other tag goes to ContainerHostResolver, and
            // a null result ends the handler.
            boolean hostIsWorldContainer = "CONTAINER".equals(packet.hostZone());
            boolean hostIsCorpse =
                    "CORPSE_RIG_HOST".equals(packet.hostZone())
                            || "CORPSE_BACKPACK_HOST".equals(packet.hostZone());

            // Resolve source host (container, stash/equipment, or corpse). Only the
            // matching branch populates its fields; the rest keep them null.
            ContainerHostResolver.Host sourceHost = null;
            ContainerHandle sourceCrate = null;
            CorpseEntity sourceCorpse = null;
            CharacterData corpseData = null;
            ItemStack corpseHostStack = null;
            EquipmentSlotType corpseHostSlotType = null;

            GridInventory hostInventory;
            if (hostIsWorldContainer) {
                sourceCrate = ContainerResolver.resolve(player, packet.hostContainerPos());
                if (sourceCrate == null) return;
                // Only a host cell that searching has revealed at this crate position may be taken
                // from. An unrevealed container cell stops the move.
                if (!SearchManager.isRevealed(packet.hostContainerPos(), packet.hostX(), packet.hostY()))
                    return;
                hostInventory = sourceCrate.getInventory();
            } else if (hostIsCorpse) {
                // Corpse host — resolve the host (rig/backpack) directly from the corpse
                // snapshot so the snapshot can be resynced after modifying.
                Entity entity = player.level().getEntity(packet.hostCorpseEntityId());
                if (!(entity instanceof CorpseEntity corpse)) return;
                if (corpse.distanceTo(player) > CORPSE_MAX_REACH) return;
                sourceCorpse = corpse;
                // The snapshot is the corpse's CharacterData. The host stack is read from its rig
                // or backpack slot, and resyncCorpseHost later writes the edited grid back into
                // that same stack.
                corpseData = corpse.getSnapshot();
                // The rig tag maps to TACTICAL_RIG, and the backpack tag, the only other corpse
                // tag, maps to BACKPACK.
                corpseHostSlotType = "CORPSE_RIG_HOST".equals(packet.hostZone())
                        ? EquipmentSlotType.TACTICAL_RIG
                        : EquipmentSlotType.BACKPACK;
                EquipmentSlotData corpseSlot = corpseData.getSlot(corpseHostSlotType);
                PlacedItem corpseHostPlaced = corpseSlot == null ? null : corpseSlot.getItem();
                if (corpseHostPlaced == null) return;
                corpseHostStack = corpseHostPlaced.getItem().getStack();
                if (corpseHostSlotType == EquipmentSlotType.TACTICAL_RIG) {
                    // The slot's stack must be the item type that matches the slot, because the
                    // grid's width and height are read from that item to decode the inventory.
                    if (!(corpseHostStack.getItem() instanceof RigItem rig)) return;
                    hostInventory = RigUtils.getInventory(
                            corpseHostStack,
                            rig.getGridWidth(),
                            rig.getGridHeight(),
                            player.registryAccess()
                    );
                } else {
                    if (!(corpseHostStack.getItem() instanceof BackpackItem bp)) return;
                    hostInventory = BackpackUtils.getInventory(
                            corpseHostStack,
                            bp.getGridWidth(),
                            bp.getGridHeight(),
                            player.registryAccess()
                    );
                }
            } else {
                sourceHost = ContainerHostResolver.resolve(player, character, stashData, packet.hostZone());
                if (sourceHost == null) return;
                hostInventory = sourceHost.inventory();
            }

            // The host cell must hold a container stack. Edits to nested stay unsaved until
            // GroundContainerUtil.saveInventory writes them back into containerStack.
            PlacedItem containerPlaced = hostInventory.getItemAt(packet.hostX(), packet.hostY());
            if (containerPlaced == null) return;
            ItemStack containerStack = containerPlaced.getItem().getStack();
            if (!GroundContainerUtil.isContainer(containerStack)) return;
            GridInventory nested = GroundContainerUtil.getInventory(containerStack, player.registryAccess());
            if (nested == null) return;

            // The item to move is looked up by its cell in the nested grid. An empty cell ends the
            // request.
            PlacedItem itemPlaced = nested.getItemAt(packet.itemX(), packet.itemY());
            if (itemPlaced == null) return;

            // ===== Same-nested move (reorder within the container) =====
            if ("SELF".equals(packet.targetZone())) {
                // The helper handles merging or moving and reports whether anything changed.
                // Nothing is saved or synced when it returns false.
                boolean moved = handleWithinSameNested(nested, itemPlaced, packet);
                if (moved) {
                    // The nested grid is saved into containerStack before the host is persisted,
                    // so the host, which holds containerStack, is saved with the new contents.
                    GroundContainerUtil.saveInventory(containerStack, nested, player.registryAccess());
                    if (hostIsWorldContainer) {
                        resyncWorldContainer(player, sourceCrate, packet.hostContainerPos());
                    } else if (hostIsCorpse) {
                        resyncCorpseHost(player, sourceCorpse, corpseData, corpseHostStack, hostInventory, corpseHostSlotType);
                    } else {
                        sourceHost.save().run();
                    }
                    // A stash host has its own client view, so the whole stash NBT is resent on
                    // top of the host save.
                    if ("STASH".equals(packet.hostZone())) {
                        PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
                    }
                    // Only the RIG, BACKPACK and POUCH tags resync an equipment slot; other tags
                    // do nothing here.
                    syncZoneIfEquip(player, character, packet.hostZone());
                    ItemActionSounds.drop(player, itemPlaced.getItem().getStack());
                }
                return;
            }

            // ---------- Nested -> POCKET ----------
            if ("POCKET".equals(packet.targetZone())) {
                // handleIntoPocket returns nothing, so the host sync below runs whether or not the
                // pocket move happened.
                handleIntoPocket(player, character, containerStack, nested, itemPlaced, packet.targetX());
                syncHostAfterNestedEdit(player, character, stashData, hostIsWorldContainer, hostIsCorpse,
                        sourceCrate, sourceHost, sourceCorpse, corpseData, corpseHostStack,
                        corpseHostSlotType, hostInventory, packet);
                return;
            }

            // ---------- Nested -> EQUIPMENT ----------
            if ("EQUIPMENT".equals(packet.targetZone())) {
                // As with pockets, the equip helper checks, saves the nested grid and syncs the
                // slot itself, and the host sync follows unconditionally.
                handleIntoEquipment(player, character, containerStack, nested, itemPlaced, packet.targetSlot());
                syncHostAfterNestedEdit(player, character, stashData, hostIsWorldContainer, hostIsCorpse,
                        sourceCrate, sourceHost, sourceCorpse, corpseData, corpseHostStack,
                        corpseHostSlotType, hostInventory, packet);
                return;
            }

            // ---------- Nested -> WORLD CONTAINER ----------
            if ("CONTAINER".equals(packet.targetZone())) {
                // When the source and target are the same crate, reuse the source handle so we
                // mutate the same crate instance opened earlier.
                ContainerHandle reuseCrate = (hostIsWorldContainer
                        && packet.hostContainerPos().equals(packet.targetContainerPos()))
                        ? sourceCrate : null;
                // When reuseCrate is non-null, the helper edits the same crate object the host
                // grid came from, so containerStack's new contents end up in the grid that the
                // helper resends.
                handleIntoWorldContainer(player, character, containerStack, nested, itemPlaced, packet, reuseCrate);

                // A reused crate was already marked changed and resent by
                // handleIntoWorldContainer, so only a separate source crate needs its own resync.
                // In the last branch the host is neither crate nor corpse, so sourceHost is
                // non-null.
                if (hostIsWorldContainer && reuseCrate == null) {
                    resyncWorldContainer(player, sourceCrate, packet.hostContainerPos());
                } else if (hostIsCorpse) {
                    resyncCorpseHost(player, sourceCorpse, corpseData, corpseHostStack, hostInventory, corpseHostSlotType);
                } else if (!hostIsWorldContainer) {
                    sourceHost.save().run();
                    if ("STASH".equals(packet.hostZone())) {
                        PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
                    }
                    syncZoneIfEquip(player, character, packet.hostZone());
                }
                return;
            }

            // ---------- Cross-zone grid handling ----------
            boolean targetIsCorpse = CorpseHostResolver.isCorpseZone(packet.targetZone());
            // This is true only when both sides are resolver zones with the same tag, for example
            // BACKPACK to BACKPACK. The target then reuses the source Host object, so both sides
            // edit one inventory and it is saved once.
            boolean sameZone = !hostIsWorldContainer && !hostIsCorpse && !targetIsCorpse
                    && packet.targetZone().equals(packet.hostZone());
            ContainerHostResolver.Host targetHost = sameZone
                    ? sourceHost
                    : targetIsCorpse
                            ? CorpseHostResolver.resolve(player, packet.targetZone(), packet.targetCorpseEntityId())
                            : ContainerHostResolver.resolve(player, character, stashData, packet.targetZone());
            if (targetHost == null) return;

            GridInventory targetInventory = targetHost.inventory();
            // Both coordinates non-negative means "drop into the container item at that cell of
            // the target grid". Any negative value means "drop onto cell targetX/targetY".
            boolean intoNestedContainer = packet.targetContainerX() >= 0 && packet.targetContainerY() >= 0;
            if (intoNestedContainer) {
                PlacedItem destContainerPlaced = targetInventory.getItemAt(packet.targetContainerX(), packet.targetContainerY());
                // Refuses an empty cell, and refuses the moving item itself as its own
                // destination.
                if (destContainerPlaced == null || destContainerPlaced == itemPlaced) return;
                ItemStack destContainerStack = destContainerPlaced.getItem().getStack();
                if (!GroundContainerUtil.isContainer(destContainerStack)) return;
                // Guard: the item was dropped onto the very container it lives in — no-op.
                if (destContainerStack == containerStack) return;
                GridInventory destInventory = GroundContainerUtil.getInventory(destContainerStack, player.registryAccess());
                if (destInventory == null) return;

                // Tag restriction: if dest is a restricted StashContainerItem, item must match
                Item destItem = destContainerStack.getItem();
                // A StashContainerItem may restrict what it holds, and its isAllowedItem check
                // runs before any grid search.
                if (destItem instanceof StashContainerItem sc
                        && !sc.isAllowedItem(itemPlaced.getItem().getStack())) {
                    return;
                }

                // Layout-aware auto-place. Without this the placement could put items
                // in cells the layout rejects.
                List<SlotLayout> layout = GroundContainerUtil.getLayout(destContainerStack);
                // Returns a cell as {x, y} chosen to respect the destination's slot layout, or
                // null when no cell fits, which refuses the move.
                int[] spot = ContainerAutoPlace.findSpotWithLayout(destInventory, layout, itemPlaced.getItem());
                if (spot == null) return;

                // The item leaves the source grid before its position is changed and it is placed,
                // so it never sits in both grids under the new coordinates.
                nested.removeItem(itemPlaced);
                itemPlaced.setGridPosition(spot[0], spot[1]);
                destInventory.placeItem(itemPlaced);

                // Both container stacks are written back. destContainerStack lives in the target
                // grid, so targetHost.save later persists it.
                GroundContainerUtil.saveInventory(containerStack, nested, player.registryAccess());
                GroundContainerUtil.saveInventory(destContainerStack, destInventory, player.registryAccess());
            } else {
                PlacedItem occupant = targetInventory.getItemAt(packet.targetX(), packet.targetY());
                // An occupied target cell allows only a merge, rub first and then ammo. Each merge
                // gets a callback that removes itemPlaced from nested, so removal is left to the
                // merge itself.
                if (occupant != null) {
                    // Try rub merge first, then ammo merge. Only if both refuse do we bail out.
                    boolean merged = ContainerSplit.mergeRub(itemPlaced, occupant,
                            () -> nested.removeItem(itemPlaced));
                    if (!merged) {
                        merged = ContainerSplit.mergeAmmo(itemPlaced, occupant,
                                () -> nested.removeItem(itemPlaced));
                    }
                    if (!merged) return;
                } else {
                    // Empty target: execute the move honoring the requested orientation
                    // and fall back to the flipped orientation when the requested one
                    // can't fit. If both fail, the move is refused.
                    if (packet.rotated() != itemPlaced.getItem().isRotated()) itemPlaced.getItem().rotate();
                    if (!tryOrientForPlacement(itemPlaced, item ->
                            targetInventory.canPlace(item, packet.targetX(), packet.targetY()))) return;
                    nested.removeItem(itemPlaced);
                    itemPlaced.setGridPosition(packet.targetX(), packet.targetY());
                    targetInventory.placeItem(itemPlaced);
                }

                // The nested grid is saved after both a merge and a plain move, since either one
                // changes its contents.
                GroundContainerUtil.saveInventory(containerStack, nested, player.registryAccess());
            }

            // The source host is persisted the same way as in the other branches: crate resync,
            // corpse snapshot resync, or the host's save action.
            if (hostIsWorldContainer) {
                resyncWorldContainer(player, sourceCrate, packet.hostContainerPos());
            } else if (hostIsCorpse) {
                resyncCorpseHost(player, sourceCorpse, corpseData, corpseHostStack, hostInventory, corpseHostSlotType);
            } else {
                sourceHost.save().run();
            }
            // The target is saved only when it is a different Host. In the same-zone case the
            // source save already covered it.
            if (!sameZone) {
                targetHost.save().run();
            }
            // The stash is resent when it is on either side of the move.
            if ("STASH".equals(packet.hostZone()) || "STASH".equals(packet.targetZone())) {
                PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
            }
            syncZoneIfEquip(player, character, packet.hostZone());
            // Sync of the target's equipment slot is skipped when it equals the host zone, which
            // was just synced.
            if (!sameZone) {
                syncZoneIfEquip(player, character, packet.targetZone());
            }
            // Award XP only when looting into the player's own carry-zones (rig /
            // backpack / pouch).
            if (isPlayerCarryZone(packet.targetZone())) {
                // XP is awarded only for targets named RIG, BACKPACK or POUCH. Moves into stash,
                // corpse or other zones here give none.
                LootingExperience.awardLootItemOnce(player,
                        itemPlaced.getItem().getStack(),
                        itemPlaced.getItem().getWidth(),
                        itemPlaced.getItem().getHeight());
            }
            // The drop sound plays after every grid move that reached this point, whether it was a
            // merge or a placement.
            ItemActionSounds.drop(player, itemPlaced.getItem().getStack());
        });
    }

    /**
     * Marks the world container changed and re-sends its grid to the player.
     */
    private static void resyncWorldContainer(
            ServerPlayer player, ContainerHandle crate, BlockPos pos
    ) {
        // setChanged flags the crate as modified. The full grid is then resent as an
        // OpenLootContainerPayload, which refreshes the client's open view of this crate with its
        // type, size and layout.
        crate.setChanged();
        CompoundTag gridNBT = crate.getInventory().saveNBT(player.registryAccess());
        PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(
                pos, gridNBT, crate.typeName(), crate.gridWidth(), crate.gridHeight(),
                crate.layout()));
    }

    /**
     * After modifying a corpse's backpack/rig host, write the grid back into
     * the host stack and re-send the corpse snapshot to the player.
     */
    private static void resyncCorpseHost(
            ServerPlayer player, CorpseEntity corpse, CharacterData corpseData,
            ItemStack corpseHostStack, GridInventory hostInventory, EquipmentSlotType corpseHostSlotType
    ) {
        // The host stack belongs to the corpse snapshot's slot, so saving the grid into it updates
        // the snapshot. The whole snapshot NBT is then sent through CorpseSearchManager.
        if (corpseHostSlotType == EquipmentSlotType.TACTICAL_RIG) {
            RigUtils.saveInventory(corpseHostStack, hostInventory, player.registryAccess());
        } else {
            BackpackUtils.saveInventory(corpseHostStack, hostInventory, player.registryAccess());
        }
        CorpseSearchManager.sendResync(player, corpse, corpseData.saveNBT(player.registryAccess()));
    }

    /**
     * Maps the player zone tags RIG, BACKPACK and POUCH to equipment slots. Every other tag, such
     * as STASH or CONTAINER, maps to null and syncs nothing.
     */
    private static void syncZoneIfEquip(ServerPlayer player, CharacterData character, String zone) {
        EquipmentSlotType slotType = switch (zone) {
            case "RIG" -> EquipmentSlotType.TACTICAL_RIG;
            case "BACKPACK" -> EquipmentSlotType.BACKPACK;
            case "POUCH" -> EquipmentSlotType.POUCH;
            default -> null;
        };
        if (slotType != null) CharacterSyncUtil.syncSlot(player, character, slotType);
    }

    /**
     * Same-nested grid move (SELF). Merges into an occupant if there is one;
     * otherwise applies the requested orientation and moves the item if it fits.
     *
     * @return true iff the move was applied (caller is responsible for
     *         saving + resyncing).
     */
    private static boolean handleWithinSameNested(
            GridInventory nested, PlacedItem itemPlaced,
            MoveFromNestedContainerPacket packet
    ) {
        // When the target cell belongs to the moving item itself, the merge path is skipped. For
        // example, a 2x1 item at (0,0) moved to (1,0) overlaps its own cell, so it goes on to the
        // move path instead of trying to merge with itself.
        PlacedItem occupant = nested.getItemAt(packet.targetX(), packet.targetY());
        if (occupant != null && occupant != itemPlaced) {
            boolean merged = ContainerSplit.mergeRub(itemPlaced, occupant,
                    () -> nested.removeItem(itemPlaced));
            if (!merged) {
                merged = ContainerSplit.mergeAmmo(itemPlaced, occupant,
                        () -> nested.removeItem(itemPlaced));
            }
            return merged;
        }
        // Only the requested orientation is tested here; unlike the cross-grid paths, there is no
        // flipped retry.
        if (packet.rotated() != itemPlaced.getItem().isRotated()) itemPlaced.getItem().rotate();
        // canPlaceIgnoring disregards the cells itemPlaced already covers, so a move that overlaps
        // its old position, like the 2x1 shift above, is allowed.
        if (!nested.canPlaceIgnoring(itemPlaced.getItem(), packet.targetX(), packet.targetY(), itemPlaced)) return false;
        nested.removeItem(itemPlaced);
        itemPlaced.setGridPosition(packet.targetX(), packet.targetY());
        nested.placeItem(itemPlaced);
        return true;
    }

    /**
     * After a Nested→POCKET / Nested→EQUIPMENT move, persist the host and
     * resync the surface it lives on (world container, corpse, stash or equipment).
     */
    private static void syncHostAfterNestedEdit(
            ServerPlayer player, CharacterData character, StashData stashData,
            boolean hostIsWorldContainer, boolean hostIsCorpse,
            ContainerHandle sourceCrate, ContainerHostResolver.Host sourceHost,
            CorpseEntity sourceCorpse, CharacterData corpseData,
            ItemStack corpseHostStack, EquipmentSlotType corpseHostSlotType,
            GridInventory hostInventory,
            MoveFromNestedContainerPacket packet
    ) {
        // Uses the same three-way host dispatch as the main handler. sourceHost is non-null only
        // in the last branch, which is the one that uses it.
        if (hostIsWorldContainer) {
            resyncWorldContainer(player, sourceCrate, packet.hostContainerPos());
        } else if (hostIsCorpse) {
            resyncCorpseHost(player, sourceCorpse, corpseData, corpseHostStack, hostInventory, corpseHostSlotType);
        } else {
            sourceHost.save().run();
        }
        if ("STASH".equals(packet.hostZone())) {
            PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
        }
        syncZoneIfEquip(player, character, packet.hostZone());
    }

    private static void handleIntoPocket(
            ServerPlayer player, CharacterData character, ItemStack containerStack,
            GridInventory nested, PlacedItem itemPlaced, int pocketSlot
    ) {
        // A negative pocket index means no slot was given, and the request is ignored.
        if (pocketSlot < 0) return;
        // Size check first — applies to both the merge and the empty-slot path.
        if (!PocketInventory.fitsIn(pocketSlot, itemPlaced.getItem())) return;
        PocketInventory pocketInventory = character.getPocketInventory();
        PlacedItem pocketTarget = pocketInventory.getItem(pocketSlot);
        // An occupied pocket accepts the item only by merging, rub first and then ammo, with
        // nested removal done through the callback.
        if (pocketTarget != null) {
            boolean merged = ContainerSplit.mergeRub(itemPlaced, pocketTarget,
                    () -> nested.removeItem(itemPlaced));
            if (!merged) {
                merged = ContainerSplit.mergeAmmo(itemPlaced, pocketTarget,
                        () -> nested.removeItem(itemPlaced));
            }
            if (!merged) return;
        } else {
            nested.removeItem(itemPlaced);
            // The slot's own acceptance rules decide what it takes.
            if (!PocketInventory.canPlaceIn(pocketSlot, itemPlaced.getItem().getStack())) return;
            pocketInventory.setItem(pocketSlot, itemPlaced);
        }
        // On success the container stack is rewritten and the pockets resynced. XP is awarded for
        // every pocket move, separately from isPlayerCarryZone.
        GroundContainerUtil.saveInventory(containerStack, nested, player.registryAccess());
        CharacterSyncUtil.syncPockets(player, character);
        ItemActionSounds.drop(player, itemPlaced.getItem().getStack());
        LootingExperience.awardLootItemOnce(player,
                itemPlaced.getItem().getStack(),
                itemPlaced.getItem().getWidth(),
                itemPlaced.getItem().getHeight());
    }

    private static void handleIntoEquipment(
            ServerPlayer player, CharacterData character, ItemStack containerStack,
            GridInventory nested, PlacedItem itemPlaced, String targetSlotName
    ) {
        // The slot name must match an EquipmentSlotType constant exactly. valueOf throws
        // IllegalArgumentException otherwise, and that case is dropped without reply.
        if (targetSlotName == null || targetSlotName.isEmpty()) return;
        EquipmentSlotType slotType;
        try {
            slotType = EquipmentSlotType.valueOf(targetSlotName);
        } catch (IllegalArgumentException e) {
            return;
        }
        // Only EquipmentItem stacks can go to an equipment slot. Anything else is ignored before
        // EquipmentService is asked.
        if (!(itemPlaced.getItem().getStack().getItem() instanceof EquipmentItem)) return;

        // EquipmentService.equip decides whether the slot takes the item. Only after it succeeds
        // is the item removed from nested, so a refusal leaves the nested grid untouched.
        if (!EquipmentService.equip(player, character, slotType, itemPlaced)) {
            // Tell the client the equip was refused so it can restore its state.
            CharacterSyncUtil.resyncRefusedEquip(player, character, slotType);
            return;
        }
        // Equipped: take the item out of the nested grid, persist + resync.
        nested.removeItem(itemPlaced);
        GroundContainerUtil.saveInventory(containerStack, nested, player.registryAccess());
        CharacterSyncUtil.syncSlot(player, character, slotType);
        // Besides the owner's slot sync, the character is broadcast to tracking players so others
        // see the new gear. The pickup sound differs from the drop sound used by the grid paths.
        CharacterSyncUtil.broadcastToTrackers(player, character);
        ItemActionSounds.pickup(player, itemPlaced.getItem().getStack());
        LootingExperience.awardLootItemOnce(player,
                itemPlaced.getItem().getStack(),
                itemPlaced.getItem().getWidth(),
                itemPlaced.getItem().getHeight());
    }

    /**
     * Drop an item from a nested inventory into a destination world container.
     *
     * <p>Validates: crate exists and accepts the item, layout-aware auto-place
     * (or explicit target cell), tag restriction. Updates the crate's grid, marks
     * it changed, then re-sends {@link OpenLootContainerPayload} to the player.
     *
     * <p>{@code reuseCrate}: caller may pass an already-resolved handle to avoid
     * resolving the same container twice.
     */
    private static void handleIntoWorldContainer(
            ServerPlayer player, CharacterData character, ItemStack containerStack,
            GridInventory nested, PlacedItem itemPlaced,
            MoveFromNestedContainerPacket packet,
            ContainerHandle reuseCrate
    ) {
        // A handle passed in as reuseCrate is used as-is. Otherwise the crate is resolved from
        // targetContainerPos, and null ends the move.
        ContainerHandle crate = reuseCrate != null
                ? reuseCrate
                : ContainerResolver.resolve(player, packet.targetContainerPos());
        if (crate == null) return;
        // acceptsItem applies to the crate as a whole, including a drop into a container item
        // inside it.
        if (!crate.acceptsItem(itemPlaced.getItem().getStack())) return;
        GridInventory targetInventory = crate.getInventory();

        // Uses the same convention as the main handler: both container coordinates non-negative
        // means "into the container item at that cell".
        boolean intoNestedContainer = packet.targetContainerX() >= 0 && packet.targetContainerY() >= 0;
        if (intoNestedContainer) {
            PlacedItem destContainerPlaced = targetInventory.getItemAt(
                    packet.targetContainerX(), packet.targetContainerY());
            if (destContainerPlaced == null) return;
            ItemStack destContainerStack = destContainerPlaced.getItem().getStack();
            if (!GroundContainerUtil.isContainer(destContainerStack)) return;
            if (destContainerStack == containerStack) return; // see guard above
            GridInventory destInventory = GroundContainerUtil.getInventory(destContainerStack, player.registryAccess());
            if (destInventory == null) return;

            if (destContainerStack.getItem() instanceof StashContainerItem sc
                    && !sc.isAllowedItem(itemPlaced.getItem().getStack())) {
                return;
            }

            // Layout-aware auto-place: a nested container itself has a layout.
            // Without respecting that here, dropping onto the container could
            // place in rejected cells.
            List<SlotLayout> destLayout = GroundContainerUtil.getLayout(destContainerStack);
            // The spot must satisfy the nested container's own layout. Null means no cell fits and
            // nothing changes.
            int[] spot = ContainerAutoPlace.findSpotWithLayout(destInventory, destLayout, itemPlaced.getItem());
            if (spot == null) return;

            nested.removeItem(itemPlaced);
            itemPlaced.setGridPosition(spot[0], spot[1]);
            destInventory.placeItem(itemPlaced);

            GroundContainerUtil.saveInventory(containerStack, nested, player.registryAccess());
            GroundContainerUtil.saveInventory(destContainerStack, destInventory, player.registryAccess());
        } else {
            // An occupied cell allows only a rub or ammo merge; if neither accepts, nothing moves.
            PlacedItem occupant = targetInventory.getItemAt(packet.targetX(), packet.targetY());
            if (occupant != null) {
                // Try rub first, fall back to ammo.
                boolean merged = ContainerSplit.mergeRub(itemPlaced, occupant,
                        () -> nested.removeItem(itemPlaced));
                if (!merged) {
                    merged = ContainerSplit.mergeAmmo(itemPlaced, occupant,
                            () -> nested.removeItem(itemPlaced));
                }
                if (!merged) return;
            } else {
                // Execute the move honoring the requested orientation with a flip
                // fallback. The layout check runs per candidate orientation.
                if (packet.rotated() != itemPlaced.getItem().isRotated()) itemPlaced.getItem().rotate();
                // The predicate combines grid occupancy with ContainerLayouts.fits using the
                // item's current width and height, so each orientation is tested against the
                // crate's layout. A 2x1 item the layout rejects may still land as 1x2.
                if (!tryOrientForPlacement(itemPlaced, item ->
                        targetInventory.canPlace(item, packet.targetX(), packet.targetY())
                                && ContainerLayouts.fits(crate.layout(),
                                    packet.targetX(), packet.targetY(),
                                    item.getWidth(), item.getHeight()))) return;

                nested.removeItem(itemPlaced);
                itemPlaced.setGridPosition(packet.targetX(), packet.targetY());
                targetInventory.placeItem(itemPlaced);
            }

            GroundContainerUtil.saveInventory(containerStack, nested, player.registryAccess());
        }

        // Reached only after a successful merge or placement, since each failure returns earlier.
        // The whole target grid is then resent under targetContainerPos.
        crate.setChanged();
        CompoundTag gridNBT = targetInventory.saveNBT(player.registryAccess());
        PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(
                packet.targetContainerPos(),
                gridNBT,
                crate.typeName(),
                crate.gridWidth(),
                crate.gridHeight(),
                crate.layout()));
        ItemActionSounds.drop(player, itemPlaced.getItem().getStack());
    }

    /**
     * Try to land {@code placed} on an empty target honoring the caller's
     * requested orientation. If placement is invalid in that orientation,
     * flip and retry once; if still invalid, flip back and give up.
     */
    private static boolean tryOrientForPlacement(
            PlacedItem placed,
            Predicate<GridItem> canPlace
    ) {
        // Tests the current orientation and, if refused, the flipped one. rotate toggles, so the
        // second rotate restores the orientation the item had on entry before false is returned.
        GridItem item = placed.getItem();
        if (canPlace.test(item)) return true;
        item.rotate();
        if (canPlace.test(item)) return true;
        item.rotate();
        return false;
    }

    /** Zones that belong to the player's own carried equipment — awarded
     *  looting XP. */
    private static boolean isPlayerCarryZone(String zone) {
        // Compares the tag exactly, so corpse zone tags and STASH never count as carry zones.
        return "RIG".equals(zone) || "BACKPACK".equals(zone) || "POUCH".equals(zone);
    }
}
