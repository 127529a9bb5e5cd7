/*
 * Loads a single round into a magazine lying on a corpse, one round per packet. The handler checks
 * reach and that the magazine is revealed, and also the round when it comes from the corpse. It
 * resolves the magazine in the corpse snapshot and the round in whichever CharacterData holds it,
 * then checks caliber and free room. It takes one round off the ammo stack and adds its item id to
 * the magazine. Last, it awards MagDrills progress, plays a sound and resends the corpse, plus the
 * player's own gear when the round came from there.
 */
package syvilor.network.corpse;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.discovery.ItemUseGate;
import syvilor.entity.CorpseEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.loot.search.CorpseSearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.skill.MagDrills;
import syvilor.sounds.ModSounds;
import syvilor.sounds.PositionalAudio;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class LoadCorpseMagRoundPacketHandler {

    private static final double MAX_REACH = 2.0;

    /**
     * Loads one round into a revealed magazine lying on a corpse. The round comes from the corpse
     * or from the player's own gear. It must fit the magazine's caliber and the magazine must have
     * room. The round is taken first and the magazine looked up afresh, since both may lie in the
     * same grid.
     */
    public static void handle(LoadCorpseMagRoundPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (!(player.level().getEntity(packet.entityId()) instanceof CorpseEntity corpse)) return;
            if (corpse.distanceTo(player) > MAX_REACH) return;
            if (!CorpseSearchManager.isRevealed(packet.entityId(), packet.magZone(), packet.magX(), packet.magY())) return;
            // Rounds taken from the player's own gear need no reveal check.
            if (packet.ammoFromCorpse()
                    && !CorpseSearchManager.isRevealed(packet.entityId(), packet.ammoZone(), packet.ammoX(), packet.ammoY())) return;

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            // The same resolver serves both sources; only the CharacterData it searches differs.
            CharacterData ammoOwner = packet.ammoFromCorpse() ? corpse.getSnapshot() : character;

            CorpseWeaponResolver.Ref magRef = CorpseWeaponResolver.resolve(
                    player, corpse.getSnapshot(), packet.magZone(), packet.magX(), packet.magY());
            CorpseWeaponResolver.Ref ammoRef = CorpseWeaponResolver.resolve(
                    player, ammoOwner, packet.ammoZone(), packet.ammoX(), packet.ammoY());
            if (magRef == null || ammoRef == null) return;
            ItemStack ammoStack = ammoRef.stack();
            if (ammoStack.isEmpty() || !ItemUseGate.allow(player, ammoStack)) return;
            if (!(magRef.stack().getItem() instanceof M9A3Mag17Item magItem)) return;
            if (!M9A3Mag17Item.isCompatibleAmmoForMagazine(magRef.stack(), ammoStack)) return;
            // Magazine already full: with a capacity of 17 and 17 rounds loaded, nothing is taken.
            if (M9A3Mag17Item.getAmmo(magRef.stack()) >= magItem.getCapacity()) return;

            // Read before shrink, because a stack shrunk to zero reads as air and its id would be
            // lost.
            String ammoId = BuiltInRegistries.ITEM.getKey(ammoStack.getItem()).toString();
            ammoStack.shrink(1);
            // A stack of 1 becomes empty and its ref is removed; a stack of 30 drops to 29 and is
            // saved.
            if (ammoStack.isEmpty()) {
                ammoRef.remove().run();
            } else {
                ammoRef.save().run();
            }

            magRef = CorpseWeaponResolver.resolve(player, corpse.getSnapshot(), packet.magZone(), packet.magX(), packet.magY());
            // Stops when the fresh lookup finds nothing at the magazine's place.
            if (magRef == null) return;
            M9A3Mag17Item.addRound(magRef.stack(), ammoId);
            magRef.save().run();
            // Awarded only after the round has been saved into the magazine.
            MagDrills.awardRounds(player, 1);

            // nextFloat lies in [0, 1), so the pitch runs from 0.95 up to just under 1.07.
            float pitch = 0.95f + player.getRandom().nextFloat() * 0.12f;
            PositionalAudio.sendSound(player, player.position(), ModSounds.LOAD_MAG_ROUND.get(),
                    SoundSource.PLAYERS, 0.7f, pitch);

            CorpseSearchManager.sendResync(player, corpse, corpse.getSnapshot().saveNBT(player.registryAccess()));
            // The corpse snapshot is always resent; the player's own containers change only when
            // the round came from them.
            if (!packet.ammoFromCorpse()) {
                CharacterSyncUtil.syncSlots(player, character,
                        EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.BACKPACK, EquipmentSlotType.POUCH);
                CharacterSyncUtil.syncPockets(player, character);
            }
        });
    }
}
