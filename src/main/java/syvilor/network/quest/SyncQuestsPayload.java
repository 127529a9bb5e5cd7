package syvilor.network.quest;

import syvilor.client.ExtractionClientData;
import syvilor.quest.QuestProgress;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Every quest the player has an entry for: its status and the progress of each objective.
 */
public record SyncQuestsPayload(List<ClientQuestEntry> entries) implements CustomPacketPayload {

    /** The client's copy of one quest entry. */
    public record ClientQuestEntry(String questId, QuestProgress.Status status, int[] progress) {
        public boolean isActive() { return status == QuestProgress.Status.ACTIVE; }
        public boolean isCompleted() { return status == QuestProgress.Status.COMPLETED; }
    }

    public static final Type<SyncQuestsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_quests"));

    public static final StreamCodec<FriendlyByteBuf, SyncQuestsPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeCollection(p.entries, SyncQuestsPayload::writeEntry),
            buf -> new SyncQuestsPayload(buf.readCollection(ArrayList::new, SyncQuestsPayload::readEntry)));

    public static SyncQuestsPayload fromQuestProgress(QuestProgress progress) {
        List<ClientQuestEntry> entries = new ArrayList<>();
        for (Map.Entry<String, QuestProgress.QuestEntry> e : progress.getAll().entrySet()) {
            // The array is copied, so the payload never shares it with the live entry.
            entries.add(new ClientQuestEntry(e.getKey(), e.getValue().getStatus(),
                    e.getValue().getProgressArray().clone()));
        }
        return new SyncQuestsPayload(entries);
    }

    /** Replaces the client's quest progress; quests missing from the list lose their entry. */
    public static void applyToClient(List<ClientQuestEntry> entries) {
        ExtractionClientData.questProgress.clear();
        for (ClientQuestEntry entry : entries) {
            ExtractionClientData.questProgress.put(entry.questId(), entry);
        }
    }

    private static void writeEntry(FriendlyByteBuf buf, ClientQuestEntry entry) {
        buf.writeUtf(entry.questId());
        buf.writeEnum(entry.status());
        buf.writeVarIntArray(entry.progress());
    }

    private static ClientQuestEntry readEntry(FriendlyByteBuf buf) {
        return new ClientQuestEntry(buf.readUtf(), buf.readEnum(QuestProgress.Status.class), buf.readVarIntArray());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
