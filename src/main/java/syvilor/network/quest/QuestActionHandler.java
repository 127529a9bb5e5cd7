/*
 * Applies a client's quest action on the server: accept, abandon or hand in, chosen by the action
 * code and quest id. Unknown quests, or quests with no entry in the player's progress, are
 * ignored; while in a raid the action is refused with a message. Availability is refreshed before
 * the entry is read. Each action only proceeds from the status it requires, and any change is then
 * synced to the client.
 */
package syvilor.network.quest;

import syvilor.attachments.ModAttachments;
import syvilor.network.stash.StashSync;
import syvilor.quest.Quest;
import syvilor.quest.QuestData;
import syvilor.quest.QuestEvents;
import syvilor.quest.QuestProgress;
import syvilor.stash.StashData;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class QuestActionHandler {

    /**
     * Static-only holder; never instantiated.
     */
    private QuestActionHandler() {}

    public static void handle(QuestActionPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer player)) return;

            // An unknown quest id is dropped silently.
            Quest quest = QuestData.findById(packet.questId());
            if (quest == null) return;

            if (QuestEvents.isInRaid(player)) {
                player.sendSystemMessage(Component.translatable("message.syvilor.quest.in_raid"));
                return;
            }

            QuestProgress progress = player.getData(ModAttachments.QUESTS.get());
            // Refreshing first lets a quest whose availability just changed be acted on in the
            // same request.
            QuestEvents.refreshAvailability(player, progress);
            QuestProgress.QuestEntry entry = progress.get(quest.id());
            if (entry == null) return;

            // 0 = принять, 1 = отказаться, 2 = сдать
            switch (packet.action()) {
                case 0 -> {
                    // Accepting works only from AVAILABLE, so a repeated accept packet for an
                    // active quest does nothing.
                    if (entry.getStatus() != QuestProgress.Status.AVAILABLE) return;
                    entry.setStatus(QuestProgress.Status.ACTIVE);
                    // Accept items come with the entry's first accept only, not again after an abandon.
                    if (!entry.isAcceptGranted()) QuestEvents.grantAcceptItems(player, quest);
                    entry.setAcceptGranted(true);
                    player.sendSystemMessage(Component.translatable(
                            "message.syvilor.quest.accepted", quest.displayName()));
                }
                case 1 -> {
                    if (entry.getStatus() != QuestProgress.Status.ACTIVE) return;
                    // acceptGranted stays set, so accepting again after this does not grant the
                    // accept items a second time.
                    entry.setStatus(QuestProgress.Status.AVAILABLE);
                    // Сбрасываем прогресс при отмене.
                    for (int i = 0; i < quest.objectives().size(); i++) {
                        entry.setProgress(i, 0);
                    }
                    player.sendSystemMessage(Component.translatable(
                            "message.syvilor.quest.abandoned", quest.displayName()));
                }
                case 2 -> {
                    if (entry.getStatus() != QuestProgress.Status.ACTIVE) return;
                    // Refreshing first makes item objectives reflect what the player currently
                    // holds before they are checked.
                    QuestEvents.refreshItemObjectives(player, progress);
                    if (!QuestEvents.objectivesMet(quest, entry)) return;
                    // Items are taken only after objectives are met. If taking them fails, the
                    // quest is neither completed nor synced.
                    if (!QuestEvents.consumeHandoverItems(player, quest)) return;
                    // The full stash is resent to the client before completion is applied.
                    StashSync.sendFull(player, player.getData(ModAttachments.STASH.get()));
                    QuestEvents.completeQuest(player, quest, entry);
                    // Refreshes again after completion, so item objectives of other quests reflect
                    // the handover.
                    QuestEvents.refreshItemObjectives(player, progress);
                }
                // An unrecognised action code returns without syncing.
                default -> { return; }
            }

            // Reached only after a successful status change; every early return skips this sync.
            QuestEvents.syncToClient(player, progress);
        });
    }
}
