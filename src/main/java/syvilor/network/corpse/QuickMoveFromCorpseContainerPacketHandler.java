/*
 * Quick-moves one item out of a container that sits in the corpse's rig or backpack, into the
 * player's own inventory, on the server thread. It finds the host grid from the zone, the
 * container at hostX,hostY in it, and the item at itemX,itemY in the container. The item is then
 * merged into matching stacks the player already holds, and whatever remains is placed anywhere.
 * Only after something was taken does it change the corpse: the nested container and host are
 * saved, both sides are synced, and looting experience and a pickup sound follow.
 */
package syvilor.network.corpse;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.component.ModDataComponents;
import syvilor.entity.CorpseEntity;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.loot.search.CorpseSearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.lootcontainer.PlayerZonePlacer;
import syvilor.reputation.LootingExperience;
import syvilor.sounds.ItemActionSounds;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class QuickMoveFromCorpseContainerPacketHandler {

    /**
     * Largest distanceTo value, in blocks, at which the request is honoured.
     */
    private static final double MAX_REACH = 2.0;

    public static void handle(QuickMoveFromCorpseContainerPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            Entity entity = player.level().getEntity(packet.entityId());
            if (!(entity instanceof CorpseEntity corpse)) return;
            if (corpse.distanceTo(player) > MAX_REACH) return;

            // The reveal check is made on the container's cell in the host grid, not on the item's
            // cell inside it.
            if (!CorpseSearchManager.isRevealed(packet.entityId(), packet.hostZone(), packet.hostX(), packet.hostY())) {
                return;
            }

            CharacterData corpseData = corpse.getSnapshot();

            EquipmentSlotType hostSlotType;
            ItemStack hostStack;
            GridInventory hostGrid;

            // The zone picks the host slot, and that slot must hold the matching item type. Any
            // other zone, an empty slot or a wrong item ends the request. Because the default
            // branch returns, all three host variables are assigned below.
            switch (packet.hostZone()) {
                case "RIG" -> {
                    hostSlotType = EquipmentSlotType.TACTICAL_RIG;
                    EquipmentSlotData slot = corpseData.getSlot(hostSlotType);
                    PlacedItem placed = slot != null ? slot.getItem() : null;
                    if (placed == null) return;
                    hostStack = placed.getItem().getStack();
                    Item hostItem = hostStack.getItem();
                    if (!(hostItem instanceof RigItem rig)) return;
                    hostGrid = RigUtils.getInventory(hostStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
                }
                case "BACKPACK" -> {
                    hostSlotType = EquipmentSlotType.BACKPACK;
                    EquipmentSlotData slot = corpseData.getSlot(hostSlotType);
                    PlacedItem placed = slot != null ? slot.getItem() : null;
                    if (placed == null) return;
                    hostStack = placed.getItem().getStack();
                    Item hostItem = hostStack.getItem();
                    if (!(hostItem instanceof BackpackItem bp)) return;
                    hostGrid = BackpackUtils.getInventory(hostStack, bp.getGridWidth(), bp.getGridHeight(), player.registryAccess());
                }
                default -> { return; }
            }

            PlacedItem containerPlaced = hostGrid.getItemAt(packet.hostX(), packet.hostY());
            if (containerPlaced == null) return;

            ItemStack containerStack = containerPlaced.getItem().getStack();
            if (!GroundContainerUtil.isContainer(containerStack)) return;

            GridInventory nested = GroundContainerUtil.getInventory(containerStack, player.registryAccess());
            if (nested == null) return;

            PlacedItem itemPlaced = nested.getItemAt(packet.itemX(), packet.itemY());
            if (itemPlaced == null) return;

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            // A copy is used, so the corpse is untouched until it is known that something fitted;
            // a full failure returns with no change to either side.
            ItemStack stackCopy = itemPlaced.getItem().getStack().copy();
            boolean rotated = itemPlaced.getItem().isRotated();

            var size = GridItemSizeRegistry.getSize(stackCopy);
            GridItem copyGridItem = new GridItem(stackCopy, size.width(), size.height());
            if (rotated) copyGridItem.rotate();

            // tryMergeAnywhere is read as lowering the copy's amount by what it absorbed, and the
            // next lines measure what is left.
            boolean merged = PlayerZonePlacer.tryMergeAnywhere(character, copyGridItem, player);

            // Rubles keep their amount in a data component rather than the stack count
            ItemStack remainingStack = copyGridItem.getStack();
            boolean isRubles = remainingStack.is(ModItems.RUB.get());
            // For example, a 30-count stack of which merging absorbs 20 leaves 10. Rubles read the
            // amount component and treat a missing one as 0.
            int remaining = isRubles
                    ? remainingStack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0)
                    : remainingStack.getCount();

            boolean placed = false;
            // Placing is tried only if some amount remains after merging, so a fully merged copy
            // is never placed a second time.
            if (remaining > 0) {
                placed = PlayerZonePlacer.tryPlaceAnywhere(character, copyGridItem, player);
            }

            if (!merged && !placed) {
                return;
            }

            // Once anything was taken, the source item is removed, or keeps only the amount that
            // found no room. The nested container is saved before the host, because the host save
            // serialises the nested stack.
            ItemStack originalStack = itemPlaced.getItem().getStack().copy();
            // Reaching this branch means something merged but the rest found no room. In the 30/20
            // example the source keeps 10.
            if (remaining > 0 && !placed) {
                if (isRubles) {
                    itemPlaced.getItem().getStack().set(ModDataComponents.RUB_AMOUNT.get(), remaining);
                } else {
                    itemPlaced.getItem().getStack().setCount(remaining);
                }
            } else {
                nested.removeItem(itemPlaced);
            }
            GroundContainerUtil.saveInventory(containerStack, nested, player.registryAccess());
            // The host slot chosen above decides which utility writes the host grid back.
            if (hostSlotType == EquipmentSlotType.TACTICAL_RIG) {
                RigUtils.saveInventory(hostStack, hostGrid, player.registryAccess());
            } else {
                BackpackUtils.saveInventory(hostStack, hostGrid, player.registryAccess());
            }
            CorpseSearchManager.sendResync(player, corpse, corpseData.saveNBT(player.registryAccess()));
            // The player's rig, backpack, pouch and pockets are synced, since any of them may have
            // received the item.
            CharacterSyncUtil.syncSlots(player, character,
                    EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.BACKPACK, EquipmentSlotType.POUCH);
            CharacterSyncUtil.syncPockets(player, character);
            CharacterSyncUtil.broadcastToTrackers(player, character);
            // The source item's width and height are read after its removal; itemPlaced still
            // holds them.
            LootingExperience.awardLootItemOnce(player, originalStack, itemPlaced.getItem().getWidth(), itemPlaced.getItem().getHeight());
            ItemActionSounds.pickup(player, originalStack);
        });
    }
}
