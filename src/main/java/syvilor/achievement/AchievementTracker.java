package syvilor.achievement;

import syvilor.attachments.ModAttachments;
import syvilor.network.achievement.SyncAchievementsPayload;
import syvilor.network.reputation.SyncPlayerStatsPayload;
import syvilor.network.reputation.SyncReputationPayload;
import syvilor.reputation.ReputationData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Evaluates achievement completion for a player and announces/persists new
 * completions. Server-side only.
 *
 * <p>{@link #evaluate} walks the catalog, adds any newly-met achievement IDs to the
 * persistent {@link ModAttachments#ACHIEVEMENTS} list, keeps the
 * {@code achievements_done} counter in sync (which powers Completionist), and fires
 * a chat banner + sound for each new unlock.
 */
public final class AchievementTracker {

    private AchievementTracker() {}

    /**
     * Re-evaluate all achievements for {@code player} and grant any newly met.
     */
    public static void evaluate(ServerPlayer player) {
        // Only runs on the server. Client-side calls and null players are ignored.
        if (player == null || player.level().isClientSide()) return;
        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        if (rep == null) return;

        List<String> stored = player.getData(ModAttachments.ACHIEVEMENTS.get());
        // A null attachment counts as empty. LinkedHashSet keeps the stored order and appends new
        // unlocks at the end.
        Set<String> set = new LinkedHashSet<>(stored == null ? List.of() : stored);

        List<AchievementDef> newly = new ArrayList<>();
        for (AchievementDef def : Achievements.all()) {
            // Stored ids are never re-checked or removed, so each unlock is announced once even if
            // its stat later drops.
            if (set.contains(def.id())) continue;
            if (def.isComplete(rep)) {
                set.add(def.id());
                newly.add(def);
            }
        }
        // With no new unlocks, nothing is written and no packets are sent.
        if (newly.isEmpty()) return;

        // Keep the persistent counter in sync with the completed set (it powers
        // the Completionist achievement). Non-completionist count toward done.
        long done = countTowardCompletion(set);
        // The counter is updated only after the loop. Completionist is last in the catalog and was
        // checked against the old count, so its own unlock lands on a later evaluate call.
        rep.setStat("achievements_done", done);

        // Stored as an immutable snapshot of the set in its current order.
        player.setData(ModAttachments.ACHIEVEMENTS.get(), List.copyOf(set));
        for (AchievementDef def : newly) {
            announce(player, def);
        }
        // Push the updated completions + counter to the client.
        SyncAchievementsPayload.send(player);
        SyncPlayerStatsPayload.send(player);
        // The stats and reputation packets are resent too, because achievements_done changed
        // above.
        PacketDistributor.sendToPlayer(player,
                SyncReputationPayload.from(0, 0f, rep), new CustomPacketPayload[0]);
    }

    /** Achievements that count toward the Completionist total — all but itself. */
    private static long countTowardCompletion(Set<String> completed) {
        long n = 0;
        for (String id : completed) {
            if (Achievements.COMPLETIONIST_ID.equals(id)) continue;
            // Stored ids that no longer exist in the catalog are not counted.
            if (Achievements.byId(id) != null) n++;
        }
        return n;
    }

    private static void announce(ServerPlayer player, AchievementDef def) {
        player.sendSystemMessage(Component.translatable(
                "message.syvilor.achievement.completed", def.name())
                .withStyle(ChatFormatting.GOLD));
        player.playNotifySound(SoundEvents.PLAYER_LEVELUP, SoundSource.PLAYERS, 0.5f, 1.4f);
    }
}
