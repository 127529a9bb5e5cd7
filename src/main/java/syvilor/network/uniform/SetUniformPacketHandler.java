/*
 * Server-side handling for a uniform change request. On the main thread it checks the sender, its
 * character data and the requested pair, and stores the pair on the character only if every check
 * passes. It then sends the full character state back to the sender and to players tracking it.
 * Any failed check ends handling silently with no reply.
 */
package syvilor.network.uniform;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.character.SyncCharacterPacket;
import syvilor.uniform.UniformAssets;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class SetUniformPacketHandler {

    private SetUniformPacketHandler() {}

    public static void handle(SetUniformPacket packet, IPayloadContext context) {
        // Deferred to the main thread so that the player attachment is read and changed outside
        // the network thread.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer player)) {
                return;
            }
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            // A character with no side chosen yet cannot change clothing; the request is dropped.
            if (character == null || character.getSide() == null) {
                return;
            }
            if (packet.upper() == null || packet.lower() == null) {
                return;
            }
            // The creative flag and the character are passed so the allow rule can depend on game
            // mode and on the character's own state.
            if (!UniformAssets.isAllowed(packet.upper(), packet.lower(), player.isCreative(), character)) {
                return;
            }
            // Both halves are set before saving, so the synced tag already holds the new pair.
            character.setUpperClothing(packet.upper());
            character.setLowerClothing(packet.lower());

            CompoundTag tag = character.saveNBT(player.registryAccess());
            // The sender gets the whole saved character tag, so its local copy matches the server
            // state.
            PacketDistributor.sendToPlayer(player, new SyncCharacterPacket(tag), new CustomPacketPayload[0]);
            // Other players who can see this player are updated separately, so they render the new
            // uniform too.
            CharacterSyncUtil.broadcastToTrackers(player, character);
        });
    }
}
