/*
 * Reads the raid outcome list from ReputationData and copies it. It sends the list as a var-int
 * count followed by one var-int per outcome, and decodes it into an ArrayList that keeps the
 * order.
 */
package syvilor.network.reputation;

import syvilor.attachments.ModAttachments;
import syvilor.reputation.ReputationData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The outcomes of the player's recent raids, oldest first, as ReputationData keeps them.
 */
public record SyncRaidHistoryPayload(List<Integer> outcomes) implements CustomPacketPayload {

    public static final Type<SyncRaidHistoryPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_raid_history"));

    /**
     * Outcome codes are small numbers, such as the 5 that ExitRaidPayloadHandler records for a
     * raid left early, so each one fits in a single byte.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncRaidHistoryPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeCollection(p.outcomes, FriendlyByteBuf::writeVarInt),
            buf -> new SyncRaidHistoryPayload(buf.readCollection(ArrayList::new, FriendlyByteBuf::readVarInt)));

    /** Sends the player's raid history to them; a player without reputation data gets an empty one. */
    public static void send(ServerPlayer player) {
        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        // Copying into a new ArrayList snapshots the history, so outcomes recorded on the server
        // later do not alter a payload already built.
        PacketDistributor.sendToPlayer(player,
                new SyncRaidHistoryPayload(rep == null ? List.of() : new ArrayList<>(rep.getRaidHistory())));
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
