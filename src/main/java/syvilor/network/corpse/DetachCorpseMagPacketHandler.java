/*
 * Runs on the server when a player asks to pull the magazine out of a gun lying on a nearby
 * corpse. The handler checks reach and that the spot is revealed, then finds the gun in the corpse
 * snapshot through CorpseWeaponResolver. Guns with an internal magazine go to
 * UnloadMagPacketHandler. Other guns give their rounds to a new magazine stack, which is placed in
 * the player's gear. The gun is then saved through its ref, and both the corpse snapshot and the
 * player's containers are resent, in that order.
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
import syvilor.sounds.ItemActionSounds;
import syvilor.stash.StashData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class DetachCorpseMagPacketHandler {

    /**
     * Straight-line distance from corpse to player; a request made from 2.5 blocks away is
     * ignored.
     */
    private static final double MAX_REACH = 2.0;

    /**
     * Takes the magazine out of a revealed firearm lying on a corpse and gives it, rounds and all,
     * to the player: the first place in their pockets, rig, backpack or pouch, else dropped at
     * their feet. A gun with an internal magazine gives up its rounds instead, as when the
     * player's own gun is unloaded.
     */
    public static void handle(DetachCorpseMagPacket packet, IPayloadContext context) {
        // The entity lookup and every inventory change below run inside this queued task rather
        // than on the network thread.
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (!(player.level().getEntity(packet.entityId()) instanceof CorpseEntity corpse)) return;
            if (corpse.distanceTo(player) > MAX_REACH) return;
            if (!CorpseSearchManager.isRevealed(packet.entityId(), packet.zone(), packet.x(), packet.y())) return;

            CorpseWeaponResolver.Ref gunRef = CorpseWeaponResolver.resolve(
                    player, corpse.getSnapshot(), packet.zone(), packet.x(), packet.y());
            // No item was resolved at that zone and cell, so nothing has been touched yet.
            if (gunRef == null) return;
            ItemStack weaponStack = gunRef.stack();
            if (!(weaponStack.getItem() instanceof FirearmItem gun)) return;

            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());
            if (gun.usesInternalMagazine()) {
                // When this returns false, nothing is saved or synced and the corpse stays as it
                // was.
                if (!UnloadMagPacketHandler.unloadInternalMagazine(player, character, stashData, gun, weaponStack)) return;
            } else {
                if (!gun.hasMagazineLoaded(weaponStack) || gun.isReloading(weaponStack)) return;
                Item magazineItem = gun.getLoadedMagazineItem(weaponStack);
                // Falls back to the gun's own magazine item when the stack records no loaded
                // magazine.
                if (magazineItem == null) magazineItem = gun.getMagazineItem();
                if (magazineItem == null) return;

                // Copied before the gun's rounds are cleared, so the new magazine still gets them
                // after setMagazineRounds below.
                List<String> rounds = new ArrayList<>(gun.getMagazineRounds(weaponStack));
                gun.setMagazineRounds(weaponStack, List.of());
                gun.setMagazineLoaded(weaponStack, false);

                ItemStack magStack = new ItemStack(magazineItem);
                M9A3Mag17Item.setRounds(magStack, rounds);
                GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(magazineItem);
                // When no container has room, the magazine is dropped at the player's feet rather
                // than lost.
                if (!PlayerZonePlacer.tryPlaceAnywhere(character, new GridItem(magStack, size.width(), size.height()), player)) {
                    player.drop(magStack, false);
                }
                ItemActionSounds.pickup(player, magStack);
            }
            // Runs on both branches, after the gun stack has changed and before the snapshot is
            // written to NBT for the resync.
            gunRef.save().run();

            CorpseSearchManager.sendResync(player, corpse, corpse.getSnapshot().saveNBT(player.registryAccess()));
            // The magazine or the unloaded rounds may have landed in any of these containers, so
            // all of them are resent, along with the pockets.
            CharacterSyncUtil.syncSlots(player, character,
                    EquipmentSlotType.TACTICAL_RIG, EquipmentSlotType.BACKPACK, EquipmentSlotType.POUCH);
            CharacterSyncUtil.syncPockets(player, character);
        });
    }
}
