package syvilor.network.character;

import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-to-client sync helpers for character equipment slots, pockets
 * and remote equipment views.
 */
public final class CharacterSyncUtil {

    /**
     * Static helpers only; never instantiated.
     */
    private CharacterSyncUtil() {}

    /**
     * Re-emit the live state of a single equipment slot to the player.
     */
    public static void syncSlot(ServerPlayer player, CharacterData character, EquipmentSlotType slot) {
        // A null slot sends nothing, so a slot taken straight from a packet can be passed without
        // a check.
        if (slot == null) return;
        EquipmentSlotData slotData = character.getSlot(slot);
        // No data for this slot type also sends nothing.
        if (slotData == null) return;

        CompoundTag tag = new CompoundTag();
        slotData.save(tag, player.registryAccess());
        // The packet names the slot so the client knows which slot the tag replaces.
        PacketDistributor.sendToPlayer(player, new SyncWeaponSlotPacket(slot, tag));
    }

    /**
     * Re-emit the given slot, the pocket inventory and the full character
     * state to the player.
     */
    public static void resyncRefusedEquip(ServerPlayer player, CharacterData character, EquipmentSlotType slot) {
        if (character == null) return;
        // Order is slot, then pockets, then the full character state last.
        syncSlot(player, character, slot);
        syncPockets(player, character);
        PacketDistributor.sendToPlayer(player, new SyncCharacterPacket(character.saveNBT(player.registryAccess())));
    }

    /**
     * Re-emit each of the given slots to the player.
     */
    public static void syncSlots(ServerPlayer player, CharacterData character, EquipmentSlotType... slots) {
        for (EquipmentSlotType slot : slots) {
            syncSlot(player, character, slot);
        }
    }

    /**
     * Re-emit the pocket inventory to the player.
     */
    public static void syncPockets(ServerPlayer player, CharacterData character) {
        PacketDistributor.sendToPlayer(player, new SyncPocketInventoryPacket(
                character.getPocketInventory().saveNBT(player.registryAccess())));
    }

    /**
     * Broadcast the player's current equipment to all clients currently
     * tracking them.
     */
    public static void broadcastToTrackers(ServerPlayer player, CharacterData character) {
        // Serialised once and shared by every tracking client.
        CompoundTag tag = character.saveNBT(player.registryAccess());
        // Only players tracking this entity receive it; the player's own client is not included.
        PacketDistributor.sendToPlayersTrackingEntity(player,
                new SyncRemoteEquipmentPacket(player.getId(), tag));
    }

    /**
     * Send a single player's equipment NBT to a viewer.
     */
    public static void sendEquipmentTo(ServerPlayer viewer, ServerPlayer target, CharacterData targetCharacter) {
        CompoundTag tag = targetCharacter.saveNBT(viewer.registryAccess());
        // Keyed by the target's entity id, so the viewer's client applies it to that player.
        PacketDistributor.sendToPlayer(viewer,
                new SyncRemoteEquipmentPacket(target.getId(), tag));
    }
}
