/*
 * Carries a player's completed achievement ids from server to client. send reads the list from the
 * player's ACHIEVEMENTS attachment and hands a snapshot to PacketDistributor. STREAM_CODEC writes
 * it as a VarInt count followed by that many UTF strings, which decode reads back in the same
 * order.
 */
package syvilor.network.achievement;

import syvilor.attachments.ModAttachments;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server → Client. Полный список id выполненных достижений
 * игрока.
 */
public record SyncAchievementsPayload(List<String> completed) implements CustomPacketPayload {

    /* Кап размера списка при записи и чтении. */
    private static final int MAX_ENTRIES = 512;

    public static final Type<SyncAchievementsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_achievements"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncAchievementsPayload> STREAM_CODEC =
            StreamCodec.of(SyncAchievementsPayload::encode, SyncAchievementsPayload::decode);

    private static void encode(RegistryFriendlyByteBuf buf, SyncAchievementsPayload p) {
        // Only the first 512 ids are written; with 600 completed, n is 512 and ids 513 to 600
        // never reach the client.
        int n = Math.min(MAX_ENTRIES, p.completed.size());
        buf.writeVarInt(n);
        // writeUtf with a limit of 64 throws if an id is longer than 64 characters, so ids must
        // stay within that length.
        for (int i = 0; i < n; i++) buf.writeUtf(p.completed.get(i), 64);
    }

    private static SyncAchievementsPayload decode(RegistryFriendlyByteBuf buf) {
        int n = Math.min(MAX_ENTRIES, buf.readVarInt());
        List<String> ids = new ArrayList<>(n);
        for (int i = 0; i < n; i++) ids.add(buf.readUtf(64));
        return new SyncAchievementsPayload(ids);
    }

    public static void send(ServerPlayer player) {
        // A missing attachment is sent as an empty list rather than null.
        List<String> completed = player.getData(ModAttachments.ACHIEVEMENTS.get());
        PacketDistributor.sendToPlayer(player,
                new SyncAchievementsPayload(completed == null ? List.of() : List.copyOf(completed)));
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
