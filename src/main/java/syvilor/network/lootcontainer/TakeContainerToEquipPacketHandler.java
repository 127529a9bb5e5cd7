package syvilor.network.lootcontainer;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.EquipmentItem;
import syvilor.loot.search.SearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.equipment.EquipmentService;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class TakeContainerToEquipPacketHandler {

    public static void handle(TakeContainerToEquipPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();

            // Resolve container at the packet's position.
            ContainerHandle container = ContainerResolver.resolve(player, packet.containerPos());
            if (container == null) return;

            // Гейт видимости — нельзя экипировать скрытый слот.
            if (!SearchManager.isRevealed(packet.containerPos(), packet.gridX(), packet.gridY())) return;

            // Get item at grid position
            PlacedItem placed = container.getInventory().getItemAt(packet.gridX(), packet.gridY());
            if (placed == null) return;

            ItemStack stack = placed.getItem().getStack();

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());

            // Equipment for the target slot, the slot empty, and the equip allowed; the item leaves
            // the grid only after the equip succeeded.
            EquipmentSlotData targetSlot = character.getSlot(packet.slotType());
            boolean equipped = stack.getItem() instanceof EquipmentItem equip && equip.isValidForSlot(packet.slotType())
                    && targetSlot != null && targetSlot.isEmpty()
                    && EquipmentService.equip(player, character, packet.slotType(), placed);
            if (equipped) {
                container.getInventory().removeItem(placed);
                container.setChanged();
            }

            // The container grid is re-sent either way: the client took the item out of its copy already.
            CompoundTag gridNBT = container.getInventory().saveNBT(player.registryAccess());
            PacketDistributor.sendToPlayer(player, new OpenLootContainerPayload(
                    packet.containerPos(),
                    gridNBT,
                    container.typeName(),
                    container.gridWidth(),
                    container.gridHeight(),
                    container.layout()));
            if (!equipped) {
                CharacterSyncUtil.resyncRefusedEquip(player, character, packet.slotType());
                return;
            }

            // Sync equipment slot to client
            CharacterSyncUtil.syncSlot(player, character, packet.slotType());
            CharacterSyncUtil.broadcastToTrackers(player, character);
        });
    }

}
