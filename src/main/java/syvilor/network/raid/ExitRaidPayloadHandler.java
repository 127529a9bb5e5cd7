package syvilor.network.raid;

import syvilor.attachments.ModAttachments;
import syvilor.event.PlayerEvents;
import syvilor.event.RaidGameplayEvents;
import syvilor.event.RaidTimerHandler;
import syvilor.event.StanceEvents;
import syvilor.leaderboard.LeaderboardData;
import syvilor.medical.BodyPartHpData;
import syvilor.network.friends.FriendPacketHandler;
import syvilor.network.medical.SyncBodyPartsPacket;
import syvilor.network.reputation.SyncPlayerStatsPayload;
import syvilor.network.reputation.SyncRaidHistoryPayload;
import syvilor.network.reputation.SyncReputationPayload;
import syvilor.network.stash.SyncStashPacket;
import syvilor.raid.RaidDimensionManager;
import syvilor.raid.RaidInstanceManager;
import syvilor.raid.RaidKillTracker;
import syvilor.reputation.ReputationData;
import syvilor.stash.StashData;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Server side of leaving a raid from the exit screen, and of the body reset the ended-raid screen
 * asks for afterwards.
 */
public class ExitRaidPayloadHandler {

    /**
     * Leaving mid-raid counts as "left": the gear stays behind in a corpse, as for MIA, the raid's
     * XP is forfeited (MULT_LEFT), and the player goes back to the safe zone. A player who already
     * extracted is no longer in a raid, so the ended-raid screen's request changes nothing.
     */
    public static void handle(ExitRaidPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (!RaidGameplayEvents.isRaidDimension(player.level())) return;
            UUID uuid = player.getUUID();
            ServerLevel raidLevel = (ServerLevel) player.level();
            // Read before stopTimerForPlayer drops it.
            ResourceKey<Level> instanceKey = RaidTimerHandler.getPlayerInstanceKey(uuid);

            ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
            rep.applyEndOfRaidMultiplier(ReputationData.MULT_LEFT);
            rep.incrementRaidCount();
            rep.incrementRaidLeftCount();
            rep.recordRaidOutcome(5); // raid history: left
            // Leaving breaks the streaks, as a death does.
            rep.setStat("survival_streak", 0);
            rep.setStat("kill_streak", 0);
            SyncRaidHistoryPayload.send(player);
            LeaderboardData.record(player);
            SyncPlayerStatsPayload.send(player);
            PacketDistributor.sendToPlayer(player, SyncReputationPayload.from(rep.getRaidEarnedXp(), 0f, rep));
            RaidKillTracker.syncToClient(player);

            // The corpse is made in the raid level, before the teleport.
            PlayerEvents.wipeGearAndSpawnCorpse(player);

            StanceEvents.forceStanding(player);
            ServerLevel safeZone = player.server.getLevel(RaidGameplayEvents.SAFE_ZONE_KEY);
            if (safeZone != null) {
                player.teleportTo(safeZone, -328.0, 71.0, -203.0, 0f, 0f);
            }

            RaidTimerHandler.stopTimerForPlayer(player);
            RaidDimensionManager.playerLeftRaid(raidLevel);
            if (instanceKey != null) {
                RaidInstanceManager.playerLeftInstance(instanceKey);
            }

            StashData stashData = player.getData(ModAttachments.STASH.get());
            PacketDistributor.sendToPlayer(player,
                    new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
            // The body is restored when the ended-raid screen asks for it.
            RaidTimerHandler.markPendingBodyReset(uuid);
            FriendPacketHandler.notifyFriends(player, true);
            player.displayClientMessage(Component.literal("§7[Left] You left the raid"), false);
        });
    }

    /**
     * Restores every body part after a raid the player extracted from or left. Only a player
     * marked for it, and back out of the raid, is reset, so the request cannot heal in a raid.
     */
    public static void handleResetBodyParts(ResetBodyPartsPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (RaidGameplayEvents.isRaidDimension(player.level())) return;
            if (!RaidTimerHandler.takePendingBodyReset(player.getUUID())) return;
            BodyPartHpData fresh = new BodyPartHpData();
            player.setData(ModAttachments.BODY_PARTS.get(), fresh);
            player.setHealth(player.getMaxHealth());
            PacketDistributor.sendToPlayer(player, SyncBodyPartsPacket.of(fresh));
        });
    }
}
