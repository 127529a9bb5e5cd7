/*
 * Handles a repair request on the server. It locates the item from the packet's source and
 * position, checks that the item can be repaired, takes the cost from the stash wallet and repairs
 * the stack in place, then saves and re-syncs what changed. Grid sources go through
 * ContainerHostResolver, whose host supplies both the inventory searched and the save step run
 * afterwards. Pockets and equipment are read directly from CharacterData. The stash is re-sent
 * after each repair, along with the changed equipment slot or the pockets.
 */
package syvilor.network.repair;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.event.RaidGameplayEvents;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.money.StashWallet;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.grid.ContainerHostResolver;
import syvilor.network.stash.SyncStashPacket;
import syvilor.repair.RepairSystem;
import syvilor.stash.StashData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class RepairItemPacketHandler {

    /**
     * Repairs one item for roubles taken from the stash, at the price the client showed. Repairs
     * happen only outside a raid. Refused silently when the item can't be repaired or the stash
     * holds too little money.
     */
    public static void handle(RepairItemPacket packet, IPayloadContext context) {
        // Only requests travelling toward the server are processed; a copy arriving in the
        // client-bound flow is dropped.
        if (context.flow().isClientbound()) return;
        // enqueueWork runs the body on the main thread, so player data and the stash are not
        // touched from the network thread.
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (RaidGameplayEvents.isRaidDimension(player.level())) return;

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());

            // The grid the item lies in, for the sources that have one; it is saved after the repair.
            ContainerHostResolver.Host host = switch (packet.source()) {
                case STASH -> ContainerHostResolver.resolve(player, character, stashData, "STASH");
                case RIG -> ContainerHostResolver.resolve(player, character, stashData, "RIG");
                case BACKPACK -> ContainerHostResolver.resolve(player, character, stashData, "BACKPACK");
                case POUCH -> ContainerHostResolver.resolve(player, character, stashData, "POUCH");
                // POCKET and EQUIPMENT have no grid, so host stays null; findItem then reads
                // CharacterData directly and no save step runs.
                default -> null;
            };
            ItemStack stack = findItem(packet, character, host);
            // A missing item and an empty stack both end the request with nothing charged.
            if (stack == null || stack.isEmpty()) return;
            if (!RepairSystem.canRepair(stack)) return;

            int cost = RepairSystem.repairCost(stack);
            // The money is taken first, and the repair runs only if withdraw returns true, so a
            // stash that holds too little leaves both the stack and the money unchanged.
            if (!StashWallet.withdraw(stashData.getStash(), cost)) return;
            RepairSystem.repair(stack);
            // The stack was changed in place, and the host's save writes the updated grid back to
            // its owner.
            if (host != null) host.save().run();

            switch (packet.source()) {
                case RIG -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.TACTICAL_RIG);
                case BACKPACK -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.BACKPACK);
                case POUCH -> CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.POUCH);
                case POCKET -> CharacterSyncUtil.syncPockets(player, character);
                case EQUIPMENT -> CharacterSyncUtil.syncSlot(player, character, packet.equipmentSlot());
                // STASH needs no slot sync, because the stash packet sent below covers it.
                default -> {
                }
            }
            // The money always comes out of the stash, so it is re-sent whatever was repaired.
            PacketDistributor.sendToPlayer(player,
                    new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
        });
    }

    private static ItemStack findItem(RepairItemPacket p, CharacterData character, ContainerHostResolver.Host host) {
        return switch (p.source()) {
            case STASH, RIG, BACKPACK, POUCH -> {
                if (host == null) yield null;
                // Looks the item up by grid cell; a null result means there is no item at that
                // position.
                PlacedItem placed = host.inventory().getItemAt(p.gridX(), p.gridY());
                yield placed == null ? null : placed.getItem().getStack();
            }
            case POCKET -> {
                PlacedItem placed = character.getPocketInventory().getItem(p.pocketSlot());
                yield placed == null ? null : placed.getItem().getStack();
            }
            case EQUIPMENT -> {
                if (p.equipmentSlot() == null) yield null;
                EquipmentSlotData slot = character.getSlot(p.equipmentSlot());
                yield slot == null || slot.isEmpty() ? null : slot.getItem().getItem().getStack();
            }
            default -> null;
        };
    }
}
