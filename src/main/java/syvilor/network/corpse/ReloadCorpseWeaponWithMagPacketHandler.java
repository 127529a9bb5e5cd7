/*
 * Serves a client request to reload a gun lying on a corpse with a chosen magazine. On the server
 * thread it checks the corpse, the reach and the searched cells, then finds both stacks through
 * CorpseWeaponResolver. Each Ref gives the stack plus remove and save actions, and only these
 * actions write changes back to their owner. The magazine's rounds then move into the gun, and any
 * magazine the gun already held is rebuilt. Finally the corpse snapshot and the player's gear are
 * resent, and a pickup sound plays.
 */
package syvilor.network.corpse;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.discovery.ItemUseGate;
import syvilor.entity.CorpseEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.loot.search.CorpseSearchManager;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.lootcontainer.PlayerZonePlacer;
import syvilor.sounds.ItemActionSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Stateless: everything read or changed lives on the corpse snapshot or on the player's
 * CharacterData attachment.
 */
public class ReloadCorpseWeaponWithMagPacketHandler {

    /**
     * Blocks, compared with Entity.distanceTo between the player and the corpse.
     */
    private static final double MAX_REACH = 2.0;

    /**
     * Loads a chosen magazine, from the corpse or from the player's own gear, into a revealed
     * firearm lying on the corpse. The magazine leaves its place first; the gun is then looked up
     * afresh, since both may lie in the same grid. A magazine the gun already held goes to the
     * player (or to the ground when they have no room).
     */
    public static void handle(ReloadCorpseWeaponWithMagPacket packet, IPayloadContext context) {
        // The handler body is deferred to the main server thread, where entities and attachments
        // may be touched.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            // The id comes from the client; anything that is not a corpse in the player's level
            // ends the request with no reply.
            if (!(player.level().getEntity(packet.entityId()) instanceof CorpseEntity corpse)) return;
            if (corpse.distanceTo(player) > MAX_REACH) return;
            if (!CorpseSearchManager.isRevealed(packet.entityId(), packet.gunZone(), packet.gunX(), packet.gunY())) return;
            // The magazine's reveal check applies only when it comes from the corpse; a magazine
            // from the player's own gear skips it.
            if (packet.magFromCorpse()
                    && !CorpseSearchManager.isRevealed(packet.entityId(), packet.magZone(), packet.magX(), packet.magY())) return;

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            // Picks the CharacterData the magazine is resolved in: the corpse snapshot or the
            // player's own attachment.
            CharacterData magOwner = packet.magFromCorpse() ? corpse.getSnapshot() : character;

            CorpseWeaponResolver.Ref gunRef = CorpseWeaponResolver.resolve(
                    player, corpse.getSnapshot(), packet.gunZone(), packet.gunX(), packet.gunY());
            CorpseWeaponResolver.Ref magRef = CorpseWeaponResolver.resolve(
                    player, magOwner, packet.magZone(), packet.magX(), packet.magY());
            // The same stack for both means gun and magazine point at one item, which is rejected.
            if (gunRef == null || magRef == null || gunRef.stack() == magRef.stack()) return;
            if (!(gunRef.stack().getItem() instanceof FirearmItem gun)) return;
            ItemStack magStack = magRef.stack();
            if (!gun.isCompatibleMagazine(magStack)) return;
            if (!ItemUseGate.allow(player, gunRef.stack()) || !ItemUseGate.allow(player, magStack)) return;
            // A gun already mid-reload is left untouched.
            if (gun.isReloading(gunRef.stack())) return;

            // Rounds and item type are captured before removal, because after remove() the
            // magazine stack no longer sits anywhere.
            List<String> newRounds = new ArrayList<>(M9A3Mag17Item.getRounds(magStack));
            Item newMagItem = magStack.getItem();
            // Runs before the gun is resolved again below.
            magRef.remove().run();

            gunRef = CorpseWeaponResolver.resolve(player, corpse.getSnapshot(), packet.gunZone(), packet.gunX(), packet.gunY());
            if (gunRef == null) return;
            ItemStack weaponStack = gunRef.stack();
            if (gun.hasMagazineLoaded(weaponStack)) {
                Item oldMagItem = gun.getLoadedMagazineItem(weaponStack);
                // When the gun records no loaded magazine item, its default magazine item stands
                // in.
                if (oldMagItem == null) oldMagItem = gun.getMagazineItem();
                if (oldMagItem != null) {
                    ItemStack oldMag = new ItemStack(oldMagItem);
                    // The ejected magazine is a fresh stack carrying the rounds that were in the
                    // gun.
                    M9A3Mag17Item.setRounds(oldMag, new ArrayList<>(gun.getMagazineRounds(weaponStack)));
                    GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(oldMagItem);
                    // Placed in the player's own CharacterData, never on the corpse, using the
                    // registry footprint.
                    if (!PlayerZonePlacer.tryPlaceAnywhere(character, new GridItem(oldMag, size.width(), size.height()), player)) {
                        player.drop(oldMag, false);
                    }
                }
            }
            gun.setMagazineRounds(weaponStack, newRounds);
            gun.setLoadedMagazineItem(weaponStack, newMagItem);
            gun.setMagazineLoaded(weaponStack, true);
            // Chambers only into an empty chamber, so a round already chambered stays and the new
            // magazine keeps all its rounds.
            if (!gun.hasChamberRound(weaponStack)) gun.chamberFromMag(weaponStack);
            // Writes weaponStack back into the corpse snapshot; without it the reload would not
            // persist.
            gunRef.save().run();

            // Sends the whole saved snapshot so the client's copy matches the server.
            CorpseSearchManager.sendResync(player, corpse, corpse.getSnapshot().saveNBT(player.registryAccess()));
            CharacterSyncUtil.syncSlots(player, character,
                    EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.BACKPACK, EquipmentSlotType.POUCH);
            // For EQUIP the magazine's x is the slot ordinal; e.g. magX 2 syncs
            // EquipmentSlotType.values()[2]; out-of-range values sync nothing.
            if (!packet.magFromCorpse() && "EQUIP".equals(packet.magZone())) {
                EquipmentSlotType[] types = EquipmentSlotType.values();
                if (packet.magX() >= 0 && packet.magX() < types.length) {
                    CharacterSyncUtil.syncSlot(player, character, types[packet.magX()]);
                }
            }
            // Pockets are resent too, covering a magazine taken from a pocket.
            CharacterSyncUtil.syncPockets(player, character);
            ItemActionSounds.pickup(player, weaponStack);
        });
    }
}
