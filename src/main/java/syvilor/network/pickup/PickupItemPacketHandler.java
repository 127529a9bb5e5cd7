/*
 * Handles a client's request to pick up a dropped item entity on the server. The entity must be an
 * item entity within reach whose stack is not empty. Destinations are then tried in a fixed order:
 * an empty equipment slot the item may occupy, a pocket (1x1 items only), the tactical rig grid,
 * the backpack grid and the pouch grid. Each grid is tried unrotated and then rotated. The first
 * success discards the world entity, syncs the changed part of the character and awards looting
 * experience. If every destination refuses, the client is sent a PickupFailedPacket. One GridItem
 * is shared by all attempts, so a failed grid attempt rotates it back before the next one.
 */
package syvilor.network.pickup;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackSlot;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchSlot;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigSlot;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.equipment.EquipmentService;
import syvilor.reputation.LootingExperience;

import java.util.List;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class PickupItemPacketHandler {

    /**
     * Largest allowed distance between the player and the item entity, as measured by distanceTo.
     * A request from further away is dropped without any reply to the client.
     */
    private static final double MAX_REACH = 2.0;

    public static void handle(PickupItemPacket packet, IPayloadContext context) {
        // Runs on the main server thread, so world and attachment access is not done on the
        // network thread.
        context.enqueueWork(() -> {
            // The cast assumes this payload only arrives server-bound, from a player connection.
            ServerPlayer player = (ServerPlayer) context.player();
            Entity entity = player.level().getEntity(packet.entityId());

            if (!(entity instanceof ItemEntity itemEntity)) {
                return;
            }

            if (player.distanceTo(itemEntity) > MAX_REACH) {
                return;
            }

            // Works on a copy, so the entity's own stack is not touched while placement is being
            // attempted.
            ItemStack stack = itemEntity.getItem().copy();
            if (stack.isEmpty()) {
                return;
            }

            // The size is in grid cells. GridItem starts with these dimensions, and a later rotate
            // may swap them.
            GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack);
            GridItem gridItem = new GridItem(stack, size.width(), size.height());

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            // Equipping comes first, so a pickup-able rig or backpack is worn when its slot is
            // free instead of being stored.
            EquipmentSlotType equippedSlot = tryEquipItem(player, character, stack, gridItem);
            if (equippedSlot != null) {
                itemEntity.discard();
                // The owner gets the changed slot, and trackers get the character, because
                // equipment is visible to other players.
                CharacterSyncUtil.syncSlot(player, character, equippedSlot);
                CharacterSyncUtil.broadcastToTrackers(player, character);
                awardLootXp(player, stack, gridItem);
                return;
            }

            // Pockets only take 1x1 items, so a 2x1 item goes straight on to the rig.
            if (size.width() == 1 && size.height() == 1) {
                if (tryPlaceInPocket(character, gridItem)) {
                    itemEntity.discard();
                    // Pocket contents are synced only to the owner, with no broadcast to trackers.
                    CharacterSyncUtil.syncPockets(player, character);
                    awardLootXp(player, stack, gridItem);
                    return;
                }
            }

            if (tryPlaceInRig(character, gridItem, player)) {
                itemEntity.discard();
                CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
                CharacterSyncUtil.broadcastToTrackers(player, character);
                awardLootXp(player, stack, gridItem);
                return;
            }

            if (tryPlaceInBackpack(character, gridItem, player)) {
                itemEntity.discard();
                CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
                CharacterSyncUtil.broadcastToTrackers(player, character);
                awardLootXp(player, stack, gridItem);
                return;
            }

            if (tryPlaceInPouch(character, gridItem, player)) {
                itemEntity.discard();
                CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.POUCH);
                CharacterSyncUtil.broadcastToTrackers(player, character);
                awardLootXp(player, stack, gridItem);
                return;
            }

            // Reached only when every destination refused; the item entity stays in the world
            // untouched.
            PacketDistributor.sendToPlayer(player, new PickupFailedPacket());
        });
    }

    /**
     * Passes the GridItem's current footprint. After a rotated grid placement this is swapped: a
     * 2x1 item stored rotated is reported as 1x2.
     */
    private static void awardLootXp(ServerPlayer player, ItemStack stack, GridItem gridItem) {
        LootingExperience.awardLootItemOnce(player, stack, gridItem.getWidth(), gridItem.getHeight());
    }

    /**
     * Walks the item's valid slots in their given order and returns the first one that exists, is
     * empty, and accepts the item through EquipmentService.equip. The item is placed at 0,0
     * because a slot holds a single item. Returns null for non-equipment items or when no slot
     * takes it.
     */
    private static EquipmentSlotType tryEquipItem(ServerPlayer player, CharacterData character,
                                                  ItemStack stack, GridItem gridItem) {
        if (!(stack.getItem() instanceof EquipmentItem eq)) return null;

        for (EquipmentSlotType targetSlot : eq.getValidSlots()) {
            EquipmentSlotData slot = character.getSlot(targetSlot);
            if (slot != null && slot.isEmpty()) {
                PlacedItem placed = new PlacedItem(gridItem, 0, 0);
                if (EquipmentService.equip(player, character, targetSlot, placed)) {
                    return targetSlot;
                }
            }
        }
        return null;
    }

    /**
     * Only applies when a rig is equipped and its stack really is a RigItem. The grid is read from
     * the rig stack and saved back only after a successful placement. Example: a 2x1 item is tried
     * as 2x1 first, then as 1x2.
     */
    private static boolean tryPlaceInRig(CharacterData character, GridItem gridItem, ServerPlayer player) {
        EquipmentSlotData rigSlot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (rigSlot == null || rigSlot.isEmpty()) return false;

        // Unwraps the slot's PlacedItem, then its GridItem, to reach the worn rig's stack.
        ItemStack rigStack = rigSlot.getItem().getItem().getStack();
        if (!(rigStack.getItem() instanceof RigItem rigItem)) return false;

        GridInventory inv = RigUtils.getInventory(rigStack, rigItem.getGridWidth(), rigItem.getGridHeight(),
                player.registryAccess());
        List<RigSlot> layout = rigItem.getLayout();

        if (tryAddToGridWithLayout(inv, gridItem, layout)) {
            RigUtils.saveInventory(rigStack, inv, player.registryAccess());
            return true;
        }

        gridItem.rotate();
        if (tryAddToGridWithLayout(inv, gridItem, layout)) {
            RigUtils.saveInventory(rigStack, inv, player.registryAccess());
            return true;
        }
        // Undoes the trial rotation, so the backpack and pouch attempts start from the item's
        // original orientation.
        gridItem.rotate();
        return false;
    }

    /**
     * Scans row by row from the top-left, e.g. in a 4x2 grid: (0,0),(1,0),(2,0),(3,0),(0,1)... The
     * first cell where the grid has room and the rig layout allows the footprint decides the
     * outcome. The placeItem result is returned without trying later cells.
     */
    private static boolean tryAddToGridWithLayout(GridInventory inv, GridItem item, List<RigSlot> layout) {
        for (int y = 0; y < inv.getHeight(); y++) {
            for (int x = 0; x < inv.getWidth(); x++) {
                if (inv.canPlace(item, x, y)) {
                    if (RigUtils.fitsInLayout(layout, x, y, item.getWidth(), item.getHeight())) {
                        return inv.placeItem(new PlacedItem(item, x, y));
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same flow as the rig: an equipped BackpackItem is required, the unrotated then rotated
     * attempt follows, and the grid is saved to the backpack stack on success.
     */
    private static boolean tryPlaceInBackpack(CharacterData character, GridItem gridItem, ServerPlayer player) {
        EquipmentSlotData bpSlot = character.getSlot(EquipmentSlotType.BACKPACK);
        if (bpSlot == null || bpSlot.isEmpty()) return false;

        ItemStack bpStack = bpSlot.getItem().getItem().getStack();
        if (!(bpStack.getItem() instanceof BackpackItem bpItem)) return false;

        GridInventory inv = BackpackUtils.getInventory(bpStack, bpItem.getGridWidth(), bpItem.getGridHeight(),
                player.registryAccess());
        List<BackpackSlot> layout = bpItem.getLayout();

        if (tryAddToBackpackGrid(inv, gridItem, layout)) {
            BackpackUtils.saveInventory(bpStack, inv, player.registryAccess());
            return true;
        }

        gridItem.rotate();
        if (tryAddToBackpackGrid(inv, gridItem, layout)) {
            BackpackUtils.saveInventory(bpStack, inv, player.registryAccess());
            return true;
        }
        // Restores the original orientation before the pouch is tried.
        gridItem.rotate();
        return false;
    }

    /**
     * Same row-major first-fit scan as the rig grid, but using the backpack layout check below.
     */
    private static boolean tryAddToBackpackGrid(GridInventory inv, GridItem item, List<BackpackSlot> layout) {
        for (int y = 0; y < inv.getHeight(); y++) {
            for (int x = 0; x < inv.getWidth(); x++) {
                if (inv.canPlace(item, x, y)) {
                    if (fitsInBackpackLayout(layout, x, y, item.getWidth(), item.getHeight())) {
                        return inv.placeItem(new PlacedItem(item, x, y));
                    }
                }
            }
        }
        return false;
    }

    /**
     * True only when the w by h rectangle at (startX, startY) lies wholly inside one layout slot.
     * Example: a slot at x=0 with width 2 rejects a 2-wide item at startX=1, since 1+2=3 exceeds
     * 2. Spanning two adjacent slots therefore fails.
     */
    private static boolean fitsInBackpackLayout(List<BackpackSlot> layout, int startX, int startY, int w, int h) {
        for (BackpackSlot slot : layout) {
            if (startX >= slot.x() && startX + w <= slot.x() + slot.width()
                    && startY >= slot.y() && startY + h <= slot.y() + slot.height()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the first of the four pocket indices that holds null. Each pocket holds one item, so
     * it is placed at 0,0.
     */
    private static boolean tryPlaceInPocket(CharacterData character, GridItem gridItem) {
        syvilor.inventory.grid.PocketInventory pockets = character.getPocketInventory();
        for (int i = 0; i < 4; i++) {
            if (pockets.getItem(i) == null) {
                pockets.setItem(i, new PlacedItem(gridItem, 0, 0));
                return true;
            }
        }
        return false;
    }

    /**
     * Last destination tried. It mirrors the rig and backpack flow, using the pouch stack's grid
     * and layout.
     */
    private static boolean tryPlaceInPouch(CharacterData character, GridItem gridItem, ServerPlayer player) {
        EquipmentSlotData pouchSlot = character.getSlot(EquipmentSlotType.POUCH);
        if (pouchSlot == null || pouchSlot.isEmpty()) return false;

        ItemStack pouchStack = pouchSlot.getItem().getItem().getStack();
        if (!(pouchStack.getItem() instanceof PouchItem pouchItem)) return false;

        GridInventory inv = PouchUtils.getInventory(pouchStack, pouchItem.getGridWidth(), pouchItem.getGridHeight(),
                player.registryAccess());
        List<PouchSlot> layout = pouchItem.getLayout();

        if (tryAddToPouchGrid(inv, gridItem, layout)) {
            PouchUtils.saveInventory(pouchStack, inv, player.registryAccess());
            return true;
        }

        gridItem.rotate();
        if (tryAddToPouchGrid(inv, gridItem, layout)) {
            PouchUtils.saveInventory(pouchStack, inv, player.registryAccess());
            return true;
        }
        // Restores the original orientation; the caller then reports the pickup as failed.
        gridItem.rotate();
        return false;
    }

    /**
     * Row-major first-fit scan over the pouch grid, constrained by the pouch layout.
     */
    private static boolean tryAddToPouchGrid(GridInventory inv, GridItem item, List<PouchSlot> layout) {
        for (int y = 0; y < inv.getHeight(); y++) {
            for (int x = 0; x < inv.getWidth(); x++) {
                if (inv.canPlace(item, x, y)) {
                    if (fitsInPouchLayout(layout, x, y, item.getWidth(), item.getHeight())) {
                        return inv.placeItem(new PlacedItem(item, x, y));
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same whole-rectangle-inside-one-slot rule as the backpack check, applied to pouch slots.
     */
    private static boolean fitsInPouchLayout(List<PouchSlot> layout, int startX, int startY, int w, int h) {
        for (PouchSlot slot : layout) {
            if (startX >= slot.x() && startX + w <= slot.x() + slot.width()
                    && startY >= slot.y() && startY + h <= slot.y() + slot.height()) {
                return true;
            }
        }
        return false;
    }
}
