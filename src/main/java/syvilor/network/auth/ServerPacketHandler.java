/*
 * Handles server-side packets for the three login and registration requests and for moving items
 * between the stash grid, equipment slots and loot containers. Each auth handler drops null or
 * blank secrets and passes the rest to the matching API. The inventory handlers check the request
 * against server state and change the stash, character or container. They then send the affected
 * grids back to the sender and broadcast character changes to tracking players. Refused moves
 * usually resend the current state, so the client's optimistic view is overwritten. RaidStashGuard
 * gates every stash-touching path, while the loot-container split path relies on a distance check
 * and SearchManager reveal checks instead.
 */
package syvilor.network.auth;

import syvilor.api.GameTokenApi;
import syvilor.api.LoginApi;
import syvilor.api.RegisterApi;
import syvilor.attachments.ModAttachments;
import syvilor.blocks.entity.LootContainerBlockEntity;
import syvilor.character.CharacterData;
import syvilor.component.ModDataComponents;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.equipment.EquipmentItem;
import syvilor.loot.search.SearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.character.SyncCharacterPacket;
import syvilor.network.equipment.EquipItemPacket;
import syvilor.network.equipment.EquipmentService;
import syvilor.network.equipment.UnequipItemPacket;
import syvilor.network.grid.ContainerSplit;
import syvilor.network.grid.MoveItemPacket;
import syvilor.network.grid.SplitItemPacket;
import syvilor.network.lootcontainer.OpenLootContainerPayload;
import syvilor.network.stash.RaidStashGuard;
import syvilor.network.stash.SyncStashPacket;
import syvilor.sounds.ItemActionSounds;
import syvilor.stash.StashData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server-side handlers for auth and item-move packets.
 * Each handler enqueues work on the server thread, reads the sender off the
 * {@link IPayloadContext}, applies the change and syncs the result back.
 */
public class ServerPacketHandler {

    /**
     * Requests from a non-server player or with a null or blank password are dropped without any
     * reply to the client.
     */
    public static void handleRegister(RegisterPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) { return; }
            String password = packet.password();
            if (password == null || password.isBlank()) { return; }
            RegisterApi.register(player, password);
        });
    }

    /**
     * Follows the same rule as registration: a missing or blank game token ends the task silently.
     */
    public static void handleLauncherLogin(LauncherLoginPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) { return; }
            String gameToken = packet.gameToken();
            if (gameToken == null || gameToken.isBlank()) { return; }
            GameTokenApi.login(player, gameToken);
        });
    }

    public static void handleLogin(LoginPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) { return; }
            String password = packet.password();
            if (password == null || password.isBlank()) { return; }
            LoginApi.login(player, password);
        });
    }

    /**
     * Equips the stash item at the given cell into the packet's slot. It checks that a cell item
     * exists, that it is an EquipmentItem, that it is valid for the slot, that the slot is empty,
     * and finally that EquipmentService accepts it. An empty cell returns without resync; every
     * later refusal calls resyncRefusedEquip so the client's slot is corrected.
     */
    public static void handleEquipItem(EquipItemPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (RaidStashGuard.blocks(player)) return;
            StashData stashData = player.getData(ModAttachments.STASH.get());
            CharacterData characterData = player.getData(ModAttachments.CHARACTER.get());

            GridInventory stash = stashData.getStash();
            PlacedItem placedItem = stash.getItemAt(packet.stashX(), packet.stashY());
            if (placedItem == null) return;

            ItemStack stack = placedItem.getItem().getStack();
            Item itemType = stack.getItem();
            if (!(itemType instanceof EquipmentItem equipmentItem)) {
                CharacterSyncUtil.resyncRefusedEquip(player, characterData, packet.slot());
                return;
            }

            if (!equipmentItem.isValidForSlot(packet.slot())) {
                CharacterSyncUtil.resyncRefusedEquip(player, characterData, packet.slot());
                return;
            }

            EquipmentSlotData targetSlot = characterData.getSlot(packet.slot());
            if (targetSlot == null || !targetSlot.isEmpty()) {
                CharacterSyncUtil.resyncRefusedEquip(player, characterData, packet.slot());
                return;
            }

            if (!EquipmentService.equip(player, characterData, packet.slot(), placedItem)) {
                CharacterSyncUtil.resyncRefusedEquip(player, characterData, packet.slot());
                return;
            }

            // The item leaves the stash only after the equip succeeded, so any refusal above
            // leaves the stash untouched.
            stash.removeItem(placedItem);
            PacketDistributor.sendToPlayer(player, new SyncStashPacket(stash.saveNBT(player.registryAccess())));
            PacketDistributor.sendToPlayer(player, new SyncCharacterPacket(characterData.saveNBT(player.registryAccess())));
            CharacterSyncUtil.broadcastToTrackers(player, characterData);
            ItemActionSounds.pickup(player, stack);
        });
    }

    /**
     * Moves a stash item to a new cell, first trying to merge it into a different item found at
     * the target cell.
     */
    public static void handleMoveItem(MoveItemPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (RaidStashGuard.blocks(player)) return;
            StashData stashData = player.getData(ModAttachments.STASH.get());
            GridInventory stash = stashData.getStash();

            PlacedItem item = stash.getItemAt(packet.oldX(), packet.oldY());
            if (item == null) return;

            PlacedItem existing = stash.getItemAt(packet.newX(), packet.newY());
            // When the target cell resolves to the moving item itself, no merge is attempted and
            // the request is handled as a plain reposition.
            if (existing != null && existing != item) {
                ItemStack sourceStack = item.getItem().getStack();
                ItemStack targetStack = existing.getItem().getStack();
                if (sourceStack.is(ModItems.RUB.get()) && targetStack.is(ModItems.RUB.get())) {
                    mergeRubStacks(stash, item, existing);
                    syncStash(player, stash);
                    ItemActionSounds.drop(player, sourceStack);
                    return;
                }
                // mergeAmmo returns false when it does not apply, and the request falls through to
                // a normal move; the lambda lets it delete the source item when it is used up.
                if (ContainerSplit.mergeAmmo(item, existing, () -> stash.removeItem(item))) {
                    syncStash(player, stash);
                    ItemActionSounds.drop(player, sourceStack);
                    return;
                }
            }

            // The packet carries the wanted orientation, so the item is rotated only when it
            // differs from the current one. For example, rotated=true on an unrotated item rotates
            // it once, and rotated=true on an already rotated item does nothing.
            boolean rotate = packet.rotated() != item.getItem().isRotated();
            if (rotate) {
                item.getItem().rotate();
            }

            // Removing the item first stops its own old cells from blocking the new spot. If
            // placement fails, the rotation and old position are restored and the item is put
            // back, and the stash is synced in both cases so the client snaps back.
            stash.removeItem(item);
            item.setGridPosition(packet.newX(), packet.newY());
            boolean moved = true;
            if (!stash.placeItem(item)) {
                if (rotate) {
                    item.getItem().rotate();
                }
                item.setGridPosition(packet.oldX(), packet.oldY());
                stash.placeItem(item);
                moved = false;
            }

            PacketDistributor.sendToPlayer(player, new SyncStashPacket(stash.saveNBT(player.registryAccess())));
            if (moved) {
                ItemActionSounds.drop(player, item.getItem().getStack());
            }
        });
    }

    /**
     * Moves as much RUB_AMOUNT as fits under the 1000000 cap from source to target. For example,
     * target 999500 and source 800 give free = 500, so the target becomes 1000000 and the source
     * keeps 300. With target 10 and source 300, the target becomes 310 and the emptied source is
     * removed from the grid.
     */
    private static void mergeRubStacks(GridInventory stash, PlacedItem sourceItem, PlacedItem targetItem) {
        ItemStack sourceStack = sourceItem.getItem().getStack();
        ItemStack targetStack = targetItem.getItem().getStack();
        int sourceAmount = sourceStack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
        int targetAmount = targetStack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
        int free = 1000000 - targetAmount;
        // A target already at or above the cap leaves both stacks unchanged, though the caller
        // still syncs and plays the drop sound.
        if (free <= 0) return;
        int transfer = Math.min(free, sourceAmount);
        targetStack.set(ModDataComponents.RUB_AMOUNT.get(), targetAmount + transfer);
        sourceAmount -= transfer;
        if (sourceAmount <= 0) {
            stash.removeItem(sourceItem);
        } else {
            sourceStack.set(ModDataComponents.RUB_AMOUNT.get(), sourceAmount);
        }
    }

    /**
     * Puts an equipped item into the stash at the packet's cell, using the packet's orientation.
     * If the cell cannot take it, the rotation is undone and both stash and character are resent,
     * so the client's drag is reverted.
     */
    public static void handleUnequipItem(UnequipItemPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (RaidStashGuard.blocks(player)) return;
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());

            EquipmentSlotData slot = character.getSlot(packet.slot());
            if (slot == null) return;

            PlacedItem item = slot.getItem();
            if (item == null) return;

            GridInventory stash = stashData.getStash();
            boolean rotate = packet.rotated() != item.getItem().isRotated();
            if (rotate) {
                item.getItem().rotate();
            }

            // A null ignore argument means every existing stash item counts as an obstacle.
            if (!stash.canPlaceIgnoring(item.getItem(), packet.gridX(), packet.gridY(), null)) {
                if (rotate) {
                    item.getItem().rotate();
                }
                PacketDistributor.sendToPlayer(player, new SyncStashPacket(stash.saveNBT(player.registryAccess())));
                PacketDistributor.sendToPlayer(player, new SyncCharacterPacket(character.saveNBT(player.registryAccess())));
                return;
            }
            item.setGridPosition(packet.gridX(), packet.gridY());
            if (!stash.placeItem(item)) return;
            // The slot is cleared only after the item is in the stash, so it never ends up in
            // neither place.
            slot.clear();

            PacketDistributor.sendToPlayer(player, new SyncStashPacket(stash.saveNBT(player.registryAccess())));
            PacketDistributor.sendToPlayer(player, new SyncCharacterPacket(character.saveNBT(player.registryAccess())));
            CharacterSyncUtil.broadcastToTrackers(player, character);
            ItemActionSounds.drop(player, item.getItem().getStack());
        });
    }

    /**
     * Splits part of a stack between locations identified by the packet's source and target codes.
     * Requests that arrive on a clientbound flow are ignored.
     */
    public static void handleSplitItem(SplitItemPacket packet, IPayloadContext context) {
        if (context.flow().isClientbound()) return;
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) {
                return;
            }
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            BlockPos containerPos = packet.containerPos();
            // Source or target 5 is a loot container; without a position the stash path is used
            if ((packet.target() == 5 || packet.source() == 5) && containerPos != null) {
                // The player must be within 2.0 blocks of the container block's centre, and any
                // container cell used as source or target must already be revealed by
                // SearchManager.
                if (player.position().distanceTo(Vec3.atCenterOf(containerPos)) > 2.0) {
                    return;
                }
                BlockEntity blockEntity = player.level().getBlockEntity(containerPos);
                if (!(blockEntity instanceof LootContainerBlockEntity container)) {
                    return;
                }
                if (packet.source() == 5
                        && !SearchManager.isRevealed(containerPos, packet.sourceX(), packet.sourceY())) {
                    return;
                }
                if (packet.target() == 5
                        && !SearchManager.isRevealed(containerPos, packet.targetX(), packet.targetY())) {
                    return;
                }
                GridInventory containerGrid = container.getInventory();
                ItemStack splitStack = ContainerSplit.performContainer(
                        player,
                        character,
                        containerGrid,
                        packet.source(),
                        packet.sourceX(),
                        packet.sourceY(),
                        packet.target(),
                        packet.targetX(),
                        packet.targetY(),
                        packet.amount());
                // A null result means the split was refused, and nothing is synced.
                if (splitStack == null) {
                    return;
                }
                // setChanged marks the block entity for saving. The updated container grid is then
                // resent through OpenLootContainerPayload together with the container type and its
                // grid size.
                container.setChanged();
                net.minecraft.nbt.CompoundTag gridNBT = containerGrid.saveNBT(player.registryAccess());
                PacketDistributor.sendToPlayer(player,
                        new OpenLootContainerPayload(
                                containerPos,
                                gridNBT,
                                container.getContainerType().name(),
                                container.getContainerType().getGridWidth(),
                                container.getContainerType().getGridHeight(),
                                List.of()));
                PacketDistributor.sendToPlayer(player,
                        new SyncCharacterPacket(character.saveNBT(player.registryAccess())));
                CharacterSyncUtil.broadcastToTrackers(player, character);
                // The drop sound plays only when the returned stack is non-empty.
                if (!splitStack.isEmpty()) {
                    ItemActionSounds.drop(player, splitStack);
                }
                return;
            }
            // The raid guard applies only to the stash path; container splits have already
            // returned above.
            if (RaidStashGuard.blocks(player)) {
                return;
            }
            StashData stashData = player.getData(ModAttachments.STASH.get());
            GridInventory stash = stashData.getStash();
            ItemStack splitStack = ContainerSplit.perform(
                    player,
                    character,
                    stash,
                    packet.source(),
                    packet.sourceX(),
                    packet.sourceY(),
                    packet.target(),
                    packet.targetX(),
                    packet.targetY(),
                    packet.amount());
            if (splitStack == null) {
                return;
            }
            if (!splitStack.isEmpty()) {
                ItemActionSounds.drop(player, splitStack);
            }
            PacketDistributor.sendToPlayer(player, new SyncStashPacket(stash.saveNBT(player.registryAccess())));
            PacketDistributor.sendToPlayer(player, new SyncCharacterPacket(character.saveNBT(player.registryAccess())));
            CharacterSyncUtil.broadcastToTrackers(player, character);
        });
    }

    /**
     * Resends the whole stash grid; used by the merge branches of handleMoveItem.
     */
    private static void syncStash(ServerPlayer player, GridInventory stash) {
        PacketDistributor.sendToPlayer(player, new SyncStashPacket(stash.saveNBT(player.registryAccess())));
    }
}
