/*
 * Reloads a gun that stays on the corpse, drawing magazines or rounds from the player's own gear.
 * After the reach, reveal, item-gate and gun-state checks, the handler uses the same two reload
 * routines as ReloadPacketHandler: magazine first, then loose rounds. It then saves the gun
 * through its ref and resends the corpse snapshot. It also resends the player's rig, backpack,
 * pouch and pockets, because the supplies come from there.
 */
package syvilor.network.corpse;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.discovery.ItemUseGate;
import syvilor.entity.CorpseEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.firearm.FirearmItem;
import syvilor.loot.search.CorpseSearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.firearm.ReloadPacketHandler;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ReloadCorpseWeaponPacketHandler {

    private static final double MAX_REACH = 2.0;

    /**
     * Reloads a revealed firearm lying on a corpse from the player's own supplies, the same way
     * the player's own guns are reloaded: the fullest compatible magazine from their rig or
     * pockets, else loose rounds where the gun takes them. The gun stays on the corpse.
     */
    public static void handle(ReloadCorpseWeaponPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (!(player.level().getEntity(packet.entityId()) instanceof CorpseEntity corpse)) return;
            if (corpse.distanceTo(player) > MAX_REACH) return;
            if (!CorpseSearchManager.isRevealed(packet.entityId(), packet.zone(), packet.x(), packet.y())) return;

            CorpseWeaponResolver.Ref gunRef = CorpseWeaponResolver.resolve(
                    player, corpse.getSnapshot(), packet.zone(), packet.x(), packet.y());
            if (gunRef == null) return;
            ItemStack weaponStack = gunRef.stack();
            if (!(weaponStack.getItem() instanceof FirearmItem gun)) return;
            // The gate is checked against the gun before any ammo is spent.
            if (!ItemUseGate.allow(player, weaponStack)) return;
            if (!gun.hasRequiredParts(weaponStack) || gun.isReloading(weaponStack)) return;
            // Stops only when the magazine is full and a round is also chambered; a full magazine
            // with an empty chamber still reloads.
            if (gun.isMagazineFull(weaponStack) && gun.hasChamberRound(weaponStack)) return;

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            // Loose rounds are tried only when the magazine reload reports failure.
            if (!ReloadPacketHandler.tryMagazineReload(player, character, weaponStack, gun)) {
                ReloadPacketHandler.looseAmmoReload(player, character, weaponStack, gun);
            }
            // Runs whichever path was taken, even if neither loaded anything, and before the
            // snapshot is saved for the resync.
            gunRef.save().run();

            CorpseSearchManager.sendResync(player, corpse, corpse.getSnapshot().saveNBT(player.registryAccess()));
            CharacterSyncUtil.syncSlots(player, character,
                    EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.BACKPACK, EquipmentSlotType.POUCH);
            CharacterSyncUtil.syncPockets(player, character);
        });
    }
}
