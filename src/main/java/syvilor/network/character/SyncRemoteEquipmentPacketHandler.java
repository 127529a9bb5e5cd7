package syvilor.network.character;

import syvilor.character.CharacterData;
import syvilor.character.data.RemoteCharacterCache;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client side of {@link SyncRemoteEquipmentPacket}: stores the other player's character in
 * RemoteCharacterCache, where the renderers look it up by entity id.
 */
public class SyncRemoteEquipmentPacketHandler {

    public static void handle(SyncRemoteEquipmentPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            // Items can't be decoded without the level's registries.
            if (mc.level == null) return;
            // A fresh CharacterData each time, so nothing of an earlier sync is left over.
            CharacterData character = new CharacterData();
            character.load(packet.characterTag(), mc.level.registryAccess());
            RemoteCharacterCache.put(packet.entityId(), character);
        });
    }
}
