package syvilor.client;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.network.character.SyncCharacterPacket;
import syvilor.network.stash.SyncStashPacket;
import syvilor.stash.StashData;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Client side of the full stash and character syncs: each replaces the local copy in
 * ClientPlayerData on the client thread. Without a level there are no registries to decode items
 * with, so the sync is dropped.
 */
public final class ClientProxy {

    private ClientProxy() {}

    /** The stash grid tag carries its row count, which is applied before the items. */
    public static void syncStash(SyncStashPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null) return;
            CompoundTag tag = packet.stashTag();
            StashData stash = ClientPlayerData.getStash();
            if (tag.contains("Height")) stash.setStashHeight(tag.getInt("Height"));
            stash.getStash().loadNBT(tag, mc.level.registryAccess());
        });
    }

    public static void CharacterSync(SyncCharacterPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null) return;
            CharacterData character = ClientPlayerData.getCharacter();
            if (character == null) {
                character = new CharacterData();
                ClientPlayerData.setCharacter(character);
            }
            character.load(packet.characterTag(), mc.level.registryAccess());
        });
    }
}
