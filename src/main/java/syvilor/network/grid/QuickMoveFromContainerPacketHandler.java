package syvilor.network.grid;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.component.ModDataComponents;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.items.ModItems;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.context.NestedContainerAccess;
import syvilor.network.lootcontainer.PlayerZonePlacer;
import syvilor.network.stash.RaidStashGuard;
import syvilor.reputation.LootingExperience;
import syvilor.sounds.ItemActionSounds;
import syvilor.stash.StashData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class QuickMoveFromContainerPacketHandler {

    /**
     * Quick-moves an item out of a container lying in a host grid into the player's own gear: a
     * copy first tops up matching stacks (pockets, rig, backpack, pouch), then takes the first free
     * spot there. The container is looked up again afterwards, because the host may be one of the
     * grids just written, and loses the item, or only the part that found a place.
     */
    public static void handle(QuickMoveFromContainerPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (RaidStashGuard.blocks(player, packet.hostZone())) return;
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());

            NestedContainerAccess.Target target = resolve(player, character, stashData, packet);
            if (target == null) return;

            GridItem source = target.item().getItem();
            ItemStack copy = source.getStack().copy();
            GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(copy);
            GridItem moving = new GridItem(copy, size.width(), size.height());
            if (source.isRotated()) moving.rotate();

            boolean merged = PlayerZonePlacer.tryMergeAnywhere(character, moving, player);
            boolean placed = moving.getStack().isEmpty()
                    || PlayerZonePlacer.tryPlaceAnywhere(character, moving, player);
            if (!merged && !placed) return;

            NestedContainerAccess.Target fresh = resolve(player, character, stashData, packet);
            if (fresh != null) {
                if (placed) {
                    fresh.take();
                } else {
                    // Only part of it found room: the rest stays in the container.
                    keepRest(fresh.stack(), moving.getStack());
                    fresh.saveHost().run();
                }
                NestedContainerAccess.syncHost(player, stashData, packet.hostZone(), fresh);
            }
            CharacterSyncUtil.syncSlots(player, character,
                    EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.BACKPACK, EquipmentSlotType.POUCH);
            CharacterSyncUtil.syncPockets(player, character);
            ItemStack taken = source.getStack();
            ItemActionSounds.pickup(player, taken);
            LootingExperience.awardLootItemOnce(player, taken, source.getWidth(), source.getHeight());
        });
    }

    private static NestedContainerAccess.Target resolve(ServerPlayer player, CharacterData character,
                                                        StashData stashData, QuickMoveFromContainerPacket packet) {
        return NestedContainerAccess.resolve(player, character, stashData, packet.hostZone(),
                packet.hostX(), packet.hostY(), packet.itemX(), packet.itemY(), packet.containerPos());
    }

    /** Roubles keep their amount in a component, everything else in the count. */
    private static void keepRest(ItemStack live, ItemStack rest) {
        if (rest.is(ModItems.RUB.get())) {
            live.set(ModDataComponents.RUB_AMOUNT.get(), rest.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0));
        } else {
            live.setCount(rest.getCount());
        }
    }
}
