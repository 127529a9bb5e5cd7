/*
 * Serves a client request to empty a magazine lying on a corpse into the player's own gear. After
 * the corpse, reach and reveal checks it resolves the item through CorpseWeaponResolver. A firearm
 * is handed to UnloadMagPacketHandler.unloadInternalMagazine. An M9A3Mag17Item magazine instead
 * has its rounds counted by id and handed out through giveRounds. In both cases the changed stack
 * is saved back into the corpse snapshot, and then the snapshot and the player's gear grids and
 * pockets are resent.
 */
package syvilor.network.corpse;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.entity.CorpseEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.loot.search.CorpseSearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.firearm.UnloadMagPacketHandler;
import syvilor.network.lootcontainer.PlayerZonePlacer;
import syvilor.skill.MagDrills;
import syvilor.stash.StashData;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Stateless; works on the corpse snapshot and the player's CHARACTER and STASH attachments.
 */
public class UnloadCorpseMagPacketHandler {

    /**
     * Blocks, compared with Entity.distanceTo.
     */
    private static final double MAX_REACH = 2.0;

    /**
     * Empties a revealed magazine lying on a corpse into the player's own gear: rounds of each kind
     * top up matching stacks, then take free spots, and what finds no room is dropped at the
     * player's feet. A firearm's internal magazine (and chambered round) is unloaded the way the
     * player's own gun is.
     */
    public static void handle(UnloadCorpseMagPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (!(player.level().getEntity(packet.entityId()) instanceof CorpseEntity corpse)) return;
            if (corpse.distanceTo(player) > MAX_REACH) return;
            if (!CorpseSearchManager.isRevealed(packet.entityId(), packet.zone(), packet.x(), packet.y())) return;

            CorpseWeaponResolver.Ref ref = CorpseWeaponResolver.resolve(
                    player, corpse.getSnapshot(), packet.zone(), packet.x(), packet.y());
            if (ref == null) return;
            ItemStack stack = ref.stack();
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());

            if (stack.getItem() instanceof FirearmItem gun) {
                // A false result ends the request before anything is saved or resent.
                if (!UnloadMagPacketHandler.unloadInternalMagazine(player, character, stashData, gun, stack)) return;
            } else {
                // Only M9A3Mag17Item stacks count as detachable magazines; an empty one ends the
                // request with no resync.
                if (!(stack.getItem() instanceof M9A3Mag17Item)) return;
                List<String> rounds = M9A3Mag17Item.getRounds(stack);
                if (rounds.isEmpty()) return;

                // Kept in loading order, e.g. [a, b, a] gives {a=2, b=1}.
                Map<String, Integer> grouped = new LinkedHashMap<>();
                for (String key : rounds) grouped.merge(key, 1, Integer::sum);
                for (Map.Entry<String, Integer> entry : grouped.entrySet()) {
                    // Unknown ids resolve to the registry's default, air, so the check below skips
                    // them.
                    Item ammoItem = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.getKey()));
                    if (ammoItem == null || ammoItem == Items.AIR) continue;
                    giveRounds(player, character, ammoItem, entry.getValue());
                }
                // Counts every round in the magazine, including any whose id was skipped above.
                MagDrills.awardRounds(player, rounds.size());
                // Cleared before save() so the emptied magazine is what gets written back.
                M9A3Mag17Item.setRounds(stack, List.of());
            }
            // Commits the changed stack into the corpse snapshot for both the firearm and the
            // magazine case.
            ref.save().run();

            CorpseSearchManager.sendResync(player, corpse, corpse.getSnapshot().saveNBT(player.registryAccess()));
            CharacterSyncUtil.syncSlots(player, character,
                    EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.BACKPACK, EquipmentSlotType.POUCH);
            CharacterSyncUtil.syncPockets(player, character);
        });
    }

    /** Hands over count rounds in stacks no bigger than the item allows. */
    private static void giveRounds(ServerPlayer player, CharacterData character, Item ammoItem, int count) {
        // Splits into full stacks; e.g. 45 rounds of an item stacking to 20 give batches of 20, 20
        // and 5.
        while (count > 0) {
            ItemStack ammo = new ItemStack(ammoItem, Math.min(count, new ItemStack(ammoItem).getMaxStackSize()));
            count -= ammo.getCount();
            GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(ammo);
            GridItem gridItem = new GridItem(ammo, size.width(), size.height());
            // Merging first tops up matching stacks; a fully merged batch leaves an empty stack
            // and the loop moves on.
            PlayerZonePlacer.tryMergeAnywhere(character, gridItem, player);
            if (gridItem.getStack().isEmpty()) continue;
            if (!PlayerZonePlacer.tryPlaceAnywhere(character, gridItem, player)) {
                // Whatever neither merged nor found a free spot is dropped at the player.
                player.drop(gridItem.getStack(), false);
            }
        }
    }
}
