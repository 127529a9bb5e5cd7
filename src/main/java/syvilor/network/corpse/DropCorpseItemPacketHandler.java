/*
 * Drops one revealed item from a corpse onto the ground, and only inside a raid dimension. After
 * the reach and reveal checks, it resolves the item, copies it and removes it from the snapshot.
 * The copy is then spawned as an item thrown by the player. Finally the corpse is checked for
 * emptiness and the snapshot is resent.
 */
package syvilor.network.corpse;

import syvilor.entity.CorpseEntity;
import syvilor.event.RaidGameplayEvents;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.loot.search.CorpseSearchManager;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class DropCorpseItemPacketHandler {

    private static final double MAX_REACH = 2.0;

    /**
     * Drops a revealed item of a corpse on the ground, as the player's own drop is, and only in a
     * raid. A worn rig or backpack still hiding unrevealed contents stays on the corpse.
     */
    public static void handle(DropCorpseItemPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (!RaidGameplayEvents.isRaidDimension(player.level())) return;
            if (!(player.level().getEntity(packet.entityId()) instanceof CorpseEntity corpse)) return;
            if (corpse.distanceTo(player) > MAX_REACH) return;
            if (!CorpseSearchManager.isRevealed(packet.entityId(), packet.zone(), packet.x(), packet.y())) return;
            if ("EQUIP".equals(packet.zone())) {
                EquipmentSlotType[] types = EquipmentSlotType.values();
                // The bounds are checked before values() is indexed, so an ordinal of -1, or one
                // equal to the number of slot types, is ignored instead of throwing.
                if (packet.x() < 0 || packet.x() >= types.length) return;
                if (CorpseSearchManager.hasUnrevealedContentsInEquippedContainer(packet.entityId(), types[packet.x()])) return;
            }

            CorpseWeaponResolver.Ref ref = CorpseWeaponResolver.resolve(
                    player, corpse.getSnapshot(), packet.zone(), packet.x(), packet.y());
            if (ref == null) return;
            // The copy is taken before remove runs, so the dropped stack does not depend on what
            // removal does to the original.
            ItemStack dropped = ref.stack().copy();
            ref.remove().run();

            ItemEntity entity = player.drop(dropped, false);
            // drop can return null, and then there is no entity to mark.
            if (entity != null) entity.setThrower(player);

            // Checked after the removal, so dropping the last item is counted.
            CorpseSyncUtil.markLootedIfEmpty(corpse, player.registryAccess());
            CorpseSearchManager.sendResync(player, corpse, corpse.getSnapshot().saveNBT(player.registryAccess()));
        });
    }
}
