/*
 * Handles the server side of a player's life cycle: login, logout, per-second ticks, kills, drops,
 * death and respawn. Login checks bans, recovers or resumes raid sessions, and picks singleplayer
 * or account-checked authorization before pushing vitals, stash, hideout and reputation snapshots.
 * Logout records where a raid player left so a later login can teleport them back. Kills and
 * deaths share helper state with RaidTimerHandler and BodyPartsHandler, such as the last attacker,
 * the last hit body part and the grenade flag. The in-memory kill-streak map lives here. The
 * corpse and dogtag helpers move gear out of the player and into a spawned CorpseEntity.
 */
package syvilor.event;

import syvilor.api.AuthApi;
import syvilor.api.EditionApi;
import syvilor.attachments.ModAttachments;
import syvilor.ban.BanManager;
import syvilor.character.CharacterData;
import syvilor.entity.CorpseEntity;
import syvilor.hideout.HideoutData;
import syvilor.network.auth.OpenFactionScreenPacket;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.character.SyncCharacterPacket;
import syvilor.network.death.DeathInfoPayload;
import syvilor.network.friends.FriendPacketHandler;
import syvilor.network.hideout.SyncHideoutPacket;
import syvilor.network.raid.ShowRejoinOverlayPayload;
import syvilor.network.reputation.SyncReputationPayload;
import syvilor.network.stash.SyncStashPacket;
import syvilor.network.vitals.SyncVitalsPacket;
import syvilor.raid.RaidKillTracker;
import syvilor.reputation.ReputationData;
import syvilor.reputation.StatKeys;
import syvilor.stash.StashData;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * ╔══════════════════════════════════════════════════════════════════╗
 * ║  PlayerEvents — Hub/Global Player Lifecycle                      ║
 * ╠══════════════════════════════════════════════════════════════════╣
 * ║  Responsibilities:                                                ║
 * ║  • Login      → Sync data ด้วย packet                             ║
 * ║  • Logout     → Cleanup + flag disconnect                        ║
 * ║  • Death      → Reputation (คะแนน + level)                        ║
 * ║  • Tick       → นับเวลาเล่น, sync reputation                      ║
 * ║  • Kill       → XP + reputation reward                            ║
 * ╚══════════════════════════════════════════════════════════════════╝
 */
@EventBusSubscriber(modid = "syvilor")
public class PlayerEvents {

    // ════════════════════════════════════════════════════════════
    //  Kill Streak System — ตรวจจับการฆ่าต่อเนื่อง
    // ════════════════════════════════════════════════════════════

    /** หน้าต่างเวลา (tick) ที่ kill ถือว่าต่อเนื่อง (400 tick = 20 วินาที) */
    private static final int STREAK_TIMEOUT_TICKS = 400;

    /**
     * Mutable per-player streak record, updated in place by updateKillStreak rather than replaced
     * while the streak continues.
     */
    private static class KillStreak {
        int count;          // จำนวน kill ต่อเนื่อง
        long lastKillTick;  // tick ของ kill ล่าสุด

        KillStreak(int count, long lastKillTick) {
            this.count = count;
            this.lastKillTick = lastKillTick;
        }
    }

    /** เก็บ streak ของ player แต่ละคน (UUID → KillStreak) */
    private static final java.util.Map<java.util.UUID, KillStreak> PLAYER_KILL_STREAKS = new java.util.HashMap<>();

    /** คำนวณ XP bonus ตาม streak แบบ quadratic
     *  streak 2: +20, streak 3: +50, streak 4: +90, streak 5: +140
     *  streak 6: +200, streak 7: +270, streak 8: +350 → ไต่สูงขึ้นเรื่อยๆ */
    private static int calculateStreakBonus(int streakCount) {
        // Quadratic bonus 5n² + 5n − 10. For n = 2 it gives 20 + 10 − 10 = 20, for n = 3 it gives
        // 45 + 15 − 10 = 50, and for n = 4 it gives 80 + 20 − 10 = 90. For n = 1 it would give 0,
        // so single kills add nothing even if called.
        return 5 * streakCount * streakCount + 5 * streakCount - 10;
    }

    /** อัพเดท kill streak สำหรับ player แล้วคืน streak bonus (0 ถ้ายังไม่ถึง streak 2+) */
    private static int updateKillStreak(java.util.UUID playerUuid, long currentGameTick) {
        // The map is memory only, so streaks do not survive a restart; entries are dropped when
        // the player logs out.
        KillStreak streak = PLAYER_KILL_STREAKS.get(playerUuid);

        // A kill counts as continuing the streak when it comes at most 400 game ticks after the
        // previous one, inclusive. Example: last kill at tick 1000 and this kill at 1400 continues
        // the streak, while 1401 starts over. A missing entry also starts over.
        if (streak != null && currentGameTick - streak.lastKillTick <= STREAK_TIMEOUT_TICKS) {
            // ต่อเนื่อง — เพิ่ม streak
            streak.count++;
            // The window slides: each kill in the chain resets the timeout from its own tick, not
            // from the first kill.
            streak.lastKillTick = currentGameTick;

            // streak bonus ตั้งแต่ streak 2 ขึ้นไป (quadratic)
            return streak.count >= 2 ? calculateStreakBonus(streak.count) : 0;
        } else {
            // streak ใหม่ (หรือ kill ครั้งแรก)
            streak = new KillStreak(1, currentGameTick);
            // Replaces any expired record with a fresh count of 1, so the next kill inside the
            // window becomes streak 2.
            PLAYER_KILL_STREAKS.put(playerUuid, streak);
            // A continued streak always has a count of at least 2, because counts start at 1 and
            // only grow, so only this new-streak path returns 0.
            return 0;
        }
    }

    // ════════════════════════════════════════════════════════════
    //  Item Pickup Prevention
    // ════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onItemPickup(ItemEntityPickupEvent.Pre event) {
        // ห้ามหยิบของจากพื้น
        event.setCanPickup(net.neoforged.neoforge.common.util.TriState.FALSE);
    }
    /**
     * Passed to CorpseEntity.create as the corpse lifetime for every corpse this class spawns.
     */
    private static final int PLAYER_CORPSE_LIFETIME_TICKS = 12000; // 10 นาที (20 tick/sec * 60 * 10)
    /**
     * Persistent-data flag written onto a dying victim so that a repeated death event for the same
     * entity grants no second kill reward.
     */
    private static final String KILL_COUNTED_TAG = "syvilor:kill_counted"; 
    
    // ════════════════════════════════════════════════════════════
    //  Login — Server-authoritative sync
    // ════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only server-side players are handled; a client-side entity exits before any state is
        // touched.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        java.util.UUID uuid = player.getUUID();
        // Runs before the ban check, so even a banned player gets registered_at set and a stats
        // packet sent before being kicked.
        recordSessionStart(player);

        // 🚫 เช็ค ban — kick ทันที
        if (BanManager.isBanned(uuid)) {
            // The ban record may be null even when isBanned is true, so both the reason and the
            // banner fall back to placeholder text.
            var ban = BanManager.getBan(uuid);
            player.connection.disconnect(net.minecraft.network.chat.Component.literal(
                    "§cคุณถูกแบนจากเซิร์ฟเวอร์\n\n§7เหตุผล: §f"
                    + (ban != null ? ban.reason() : "ไม่มีเหตุผล")
                    + "\n§7แบนโดย: §f" + (ban != null ? ban.bannedBy() : "-")
                    + "\n\n§7ติดต่อแอดมินหากสงสัยว่าผิดพลาด"));
            // A banned player returns here, so no raid recovery, authorization or sync happens for
            // them.
            return;
        }

        // ล้าง MIA flag
        RaidTimerHandler.clearMiaFlag(uuid);
        // ล้าง pending MIA respawn
        RaidTimerHandler.clearPendingMiaRespawn(uuid);

        // The MIA flags are cleared first. If the earlier disconnect was abandoned, the gear is
        // moved into a corpse at the current position, with no damage source or killer.
        if (RaidTimerHandler.isDisconnectAbandoned(uuid)) {
            // The corpse return value is not needed here; the call is made for its side effect of
            // clearing the slots and syncing the emptied inventory.
            wipeGearAndSpawnCorpse(player);
        }

        // player ค้างอยู่ใน raid dimension โดยไม่มี raid timer → ย้ายกลับ SafeZone
        if (RaidGameplayEvents.isRaidDimension(player.level()) && !RaidTimerHandler.hasActiveTimer(uuid)) {
            // A player found in a raid dimension with no timer is moved to the safe zone before
            // the rejoin check. After that, hasActiveTimer is still false, so the rejoin branch
            // below is skipped.
            recoverStrandedRaidPlayer(player);
        }

        // 🔥 Rejoin Raid: เช็คว่ากลับเข้าเกมทันหรือยัง
        if (RaidTimerHandler.hasActiveTimer(uuid) && !RaidTimerHandler.isDisconnectedExpired(uuid)) {
            // ✅ กลับเข้าเกมทัน! ดัน player กลับเข้า instance เดิม (ตำแหน่งเดิม + gear เดิม)
            RaidTimerHandler.DisconnectedPlayerData disconnectData = RaidTimerHandler.getDisconnectedData(uuid);
            // The rejoin needs both the position and rotation saved by markDisconnected at logout
            // and the instance dimension key. If either is missing, the code falls through to
            // cleanupPlayer.
            net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> instanceKey =
                    RaidTimerHandler.getPlayerInstanceKey(uuid);
            if (disconnectData != null && instanceKey != null) {
                // The instance level must still be loaded and still be a raid dimension, otherwise
                // the player is not sent back.
                net.minecraft.server.level.ServerLevel raidLevel = player.server.getLevel(instanceKey);
                if (raidLevel != null && RaidGameplayEvents.isRaidDimension(raidLevel)) {
                    // X and Z get +0.5 to stand the player in the middle of the saved block,
                    // because logout stored blockPosition rather than exact coordinates.
                    player.teleportTo(
                            raidLevel,
                            disconnectData.position.getX() + 0.5,
                            disconnectData.position.getY(),
                            disconnectData.position.getZ() + 0.5,
                            disconnectData.yRot, disconnectData.xRot);
                    // The disconnect record is cleared only after a successful teleport, so a
                    // failed lookup leaves cleanup to the fallback below.
                    RaidTimerHandler.clearDisconnected(uuid);
                    // แสดง rejoin overlay
                    PacketDistributor.sendToPlayer(player, new ShowRejoinOverlayPayload());
                    // The rest of this branch repeats the normal login sync (vitals, character,
                    // stash, hideout, reputation), because the early return skips the shared sync
                    // at the end of the method.
                    player.sendSystemMessage(net.minecraft.network.chat.Component.literal("§a[Raid] §fคุณกลับเข้าสู่ Raid!"));
                    // sync vitals + gear กลับให้ client ทันที
                    float energy = player.getData(ModAttachments.ENERGY);
                    float hydration = player.getData(ModAttachments.HYDRATION);
                    PacketDistributor.sendToPlayer(player, new SyncVitalsPacket(energy, hydration));
                    CharacterData character = player.getData(ModAttachments.CHARACTER.get());
                    PacketDistributor.sendToPlayer(player, new SyncCharacterPacket(character.saveNBT(player.registryAccess())));
                    CharacterSyncUtil.broadcastToTrackers(player, character);
                    StashData rejoinStash = player.getData(ModAttachments.STASH.get());
                    PacketDistributor.sendToPlayer(player, new SyncStashPacket(rejoinStash.getStash().saveNBT(player.registryAccess())));
                    HideoutData rejoinHideout = player.getData(ModAttachments.HIDEOUT.get());
                    PacketDistributor.sendToPlayer(player, new SyncHideoutPacket(rejoinHideout.save(player.registryAccess())));
                    syncReputationToClient(player);
                    // Returning here keeps the raid total time and the authorization step
                    // untouched for a rejoining player.
                    return;
                }
            }
            // disconnected data/instance หาย — cleanup
            RaidTimerHandler.cleanupPlayer(uuid);
        }

        // Reached by every player who is not rejoining a live raid, including those whose rejoin
        // data was missing, so the raid time always starts fresh.
        RaidTimerHandler.clearRaidTotalTime(uuid);

        // Authorization:
        //   - Singleplayer host (เปิด LAN / integrated server) → ข้าม AuthApi
        //   - SMP / dedicated server   → AuthApi.checkAccount
        if (isSingleplayerServer(player)) {
            // 🔧 SOLO MODE: ข้าม AuthApi, sync character ทันที
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            // On a non-dedicated server the character is pushed directly with no account check.
            PacketDistributor.sendToPlayer(player,
                new SyncCharacterPacket(character.saveNBT(player.registryAccess())));
            CharacterSyncUtil.broadcastToTrackers(player, character);
            // ถ้ายังไม่ created → เปิด FactionScreen ทันที
            if (!character.isCreated()) {
                // A character not yet created opens the faction picker. On a dedicated server this
                // decision is left to AuthApi.checkAccount instead.
                PacketDistributor.sendToPlayer(player, new OpenFactionScreenPacket());
            }
        } else {
            // 🌐 SMP MODE: เช็ค account ผ่าน AuthApi
            AuthApi.checkAccount(player);
        }

        // Sync vitals to client
        float energy = player.getData(ModAttachments.ENERGY);
        // This sync and the ones below run in both authorization modes, right after the
        // mode-specific step.
        float hydration = player.getData(ModAttachments.HYDRATION);
        PacketDistributor.sendToPlayer(player,
            new SyncVitalsPacket(energy, hydration));

        // Sync player stash to client
        StashData stash = player.getData(ModAttachments.STASH.get());
        // The stash is serialized with the player's registry access so that item components encode
        // against the same registries the client uses.
        PacketDistributor.sendToPlayer(player,
            new SyncStashPacket(stash.getStash().saveNBT(player.registryAccess())));

        // Sync hideout state to client
        HideoutData hideout = player.getData(ModAttachments.HIDEOUT.get());
        PacketDistributor.sendToPlayer(player,
            new SyncHideoutPacket(hideout.save(player.registryAccess())));

        // Sync reputation to client
        syncReputationToClient(player);
    }

    /** true = ไม่ใช่ dedicated server (singleplayer / เปิด LAN) — ข้าม AuthApi */
    private static boolean isSingleplayerServer(ServerPlayer player) {
        // A negated dedicated-server check, so it is true for integrated servers, including ones
        // opened to LAN.
        return !player.server.isDedicatedServer();
    }

    /**
     * Clears raid timer state, the kill list and the last-attacker record without touching gear,
     * then returns the player to base.
     */
    private static void recoverStrandedRaidPlayer(ServerPlayer player) {
        UUID uuid = player.getUUID();
        // Cleanup runs before the teleport so no stale timer or instance data follows the player
        // into the safe zone.
        RaidTimerHandler.cleanupPlayer(uuid);
        cleanupRaidKillTracker(uuid);
        BodyPartsHandler.removeLastAttacker(uuid);

        ServerLevel safeZone = player.server.getLevel(RaidGameplayEvents.SAFE_ZONE_KEY);
        if (safeZone != null) {
            // The same safe-zone coordinates are used by onPlayerDeath and onPlayerRespawn; keep
            // all three in step if the spawn moves. The teleport is skipped silently if the
            // safe-zone level is not loaded.
            player.teleportTo(safeZone, -328, 71, -203, 0.0f, 0.0f); // ย้ายไป SafeZone
        }
        // Friends are told about the player's new state after the move.
        FriendPacketHandler.notifyFriends(player, true);
        player.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                "§a[Raid] §fตรวจพบว่าคุณค้างอยู่ใน Raid จากการปิดเซิร์ฟเวอร์ จึงส่งกลับฐานโดยไม่เสียของ"));
    }

    // ════════════════════════════════════════════════════════════
    //  Logout — Cleanup + flag disconnect
    // ════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logout does the reverse of login for per-player memory state; all caches keyed by this
        // UUID are released here.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The UUID is captured once and reused for every cleanup call below.
        java.util.UUID uuid = player.getUUID();

        // ล้าง cached edition เพื่อให้ re-login ครั้งหน้าเช็คใหม่
        EditionApi.forget(uuid);

        // บันทึก last_session timestamp
        ReputationData logoutRep = player.getData(ModAttachments.REPUTATION.get());
        if (logoutRep != null) {
            // Stores wall-clock milliseconds, not game ticks.
            logoutRep.setStat("last_session", System.currentTimeMillis());
        }

        // ถ้าอยู่ใน raid → mark disconnected (rejoin ได้)
        boolean wasInRaid = RaidGameplayEvents.isRaidDimension(player.level());
        // Only the raid-dimension check decides rejoin eligibility; the timer is not consulted
        // here. The saved block position and rotation are what onPlayerJoin teleports back to.
        if (wasInRaid) {
            RaidTimerHandler.markDisconnected(uuid,
                    player.blockPosition(), player.getYRot(), player.getXRot());
        } else {
            // Outside a raid, all timer data is dropped immediately, so a later login takes the
            // normal path.
            RaidTimerHandler.cleanupPlayer(uuid);
        }

        // Kill tracking and the attacker record are dropped even for raid players, so a rejoined
        // raid starts a fresh kill list and numbering.
        cleanupRaidKillTracker(uuid);
        BodyPartsHandler.removeLastAttacker(uuid);
        // The tick-window streak ends at logout.
        PLAYER_KILL_STREAKS.remove(uuid);

        // จัดการ Lobby Party
        net.minecraft.server.MinecraftServer server = player.getServer();
        // The server reference comes from the player and is passed on so the lobby can notify or
        // dissolve the party.
        syvilor.lobby.LobbyManager.onPlayerDisconnect(uuid, server);
    }

    /**
     * Cleanup kill tracker data for a player.
     */
    private static void cleanupRaidKillTracker(java.util.UUID uuid) {
        // A thin wrapper so login recovery and logout share one call.
        RaidKillTracker.cleanupPlayer(uuid);
    }

    // ════════════════════════════════════════════════════════════
    //  Sync helpers
    // ════════════════════════════════════════════════════════════

    /** Send reputation data to client HUD */
    private static void syncReputationToClient(ServerPlayer player) {
        // Used at login and rejoin; it sends zero earned XP and zero earned reputation, so the
        // client shows totals without a gain popup.
        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        // The first packet carries the reputation totals; the calls after it push the other panels
        // the client needs after a fresh connection.
        PacketDistributor.sendToPlayer(player, SyncReputationPayload.from(0, 0, rep));
        // push raid history / leaderboard / ranks / trader rep / offers
        syvilor.network.reputation.SyncRaidHistoryPayload.send(player);
        // Records the player on the leaderboard as part of the login sync, alongside the raid
        // history.
        syvilor.leaderboard.LeaderboardData.record(player);
        syvilor.network.reputation.SyncPlayerStatsPayload.send(player);
        // Trader reputation and quest progress are sent together through the helper below.
        syncTraderRepToClient(player);
        syvilor.trade.TraderOfferManager.sendSnapshotTo(player);
        // Each config manager sends its own snapshot, so the client's shop, barter, starter kit
        // and crafting tables match the server after every login.
        syvilor.character.starter.StarterKitConfigManager.sendSnapshotTo(player);
        syvilor.trade.BarterConfigManager.sendSnapshotTo(player);
        syvilor.config.ShopItemConfigManager.sendSnapshotTo(player);
        // Crafting config is the last snapshot in the login sync order.
        syvilor.hideout.CraftingConfigManager.sendSnapshotTo(player);
    }

    /** Send trader reputation data to client HUD + trader panel */
    private static void syncTraderRepToClient(ServerPlayer player) {
        // Sends every trader's standing in one payload via getAll.
        syvilor.trade.TraderReputationData traderRep =
            player.getData(ModAttachments.TRADER_REPUTATION.get());
        // The trader panel and the HUD both read this packet.
        PacketDistributor.sendToPlayer(player,
            new syvilor.network.trade.SyncTraderRepPayload(traderRep.getAll()));
        // also push quest progress
        syvilor.quest.QuestProgress quests =
            player.getData(ModAttachments.QUESTS.get());
        // Quest progress is sent right after the trader data, since quests appear alongside the
        // trader panel.
        PacketDistributor.sendToPlayer(player,
            syvilor.network.quest.SyncQuestsPayload.fromQuestProgress(quests));
    }

    // ════════════════════════════════════════════════════════════
    //  Tick — Play time tracking
    // ════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Runs after each player tick on the server only.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // tickCount counts the player's own ticks, so one play-time second is added every 20 ticks
        // the player exists; at 20 ticks per second this matches real time.
        if (player.tickCount % 20 != 0) return; // tick ทุก 1 วินาที

        // Play time accrues everywhere, in the hub and in raids alike.
        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        // Play time therefore grows only while the player is online and ticking.
        rep.addPlayTimeSeconds(1);

        // Sync reputation ทุก 30 วินาทีของเวลาเล่น
        if (rep.getPlayTimeSeconds() % 30 == 0) {
            // Example: the counter goes from 59 to 60, 60 % 30 == 0, so a sync is sent. Nothing is
            // sent at 61 to 89.
            PacketDistributor.sendToPlayer(player, SyncReputationPayload.from(0, 0, rep));
        }
    }

    // ════════════════════════════════════════════════════════════
    //  Kill — XP + reputation reward
    // ════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onEntityKilled(net.neoforged.neoforge.event.entity.living.LivingDeathEvent event) {
        // Server-only
        if (event.getEntity().level().isClientSide()) return;

        // ── Only Scav or Player victims count ─────────
        if (!(event.getEntity() instanceof syvilor.entity.ScavEntity) && !(event.getEntity() instanceof Player)) return;

        // Both this handler and onPlayerDeath listen to LivingDeathEvent. For a player victim,
        // both run on the same event.
        java.util.UUID victimUuid = event.getEntity().getUUID();

        // ── Server-side kill lock: ตรวจ NBT tag ป้องกัน kill reward ซ้ำ ────────
        if (event.getEntity().getPersistentData().getBoolean(KILL_COUNTED_TAG)) {
            // A victim already tagged has been rewarded once, so later death events for the same
            // entity give nothing.
            return;  // ← ข้ามไป ถ้า tag มีอยู่แล้ว กรองซ้ำ
        }
        // The tag is set before the MIA and killer checks, so a death that earns no reward still
        // uses up its one chance to be counted.
        event.getEntity().getPersistentData().putBoolean(KILL_COUNTED_TAG, true);

        // player ที่ MIA ไม่ให้คะแนน
        if (event.getEntity() instanceof Player && RaidTimerHandler.isPlayerMia(victimUuid)) {
            // A player who is MIA when they die gives no XP, stats or kill entry to anyone.
            return;
        }

        // หา attacker (ผู้เล่น) ที่ฆ่า entity นี้

        // First try: entity ที่เป็นต้นเหตุของ damage
        net.minecraft.world.entity.LivingEntity killer = null;
        // The direct damage owner is preferred, such as the shooter behind a projectile.
        if (event.getSource().getEntity() instanceof net.minecraft.world.entity.LivingEntity sourceEntity) {
            // Any living entity is accepted here; whether it is a player is checked only after the
            // fallback.
            killer = sourceEntity;
        }

        // Fallback: attacker ล่าสุดที่ BodyPartsHandler บันทึกไว้
        if (killer == null) {
            // Used when the damage had no living source; the attacker is whatever BodyPartsHandler
            // last stored for this victim.
            killer = BodyPartsHandler.getLastAttacker(victimUuid);
        }

        // Only kills made by a server player are rewarded; kills by scavs or the environment end
        // here.
        if (!(killer instanceof ServerPlayer player)) return;
        // Suicide and self-inflicted deaths are excluded.
        if (event.getEntity() == player) return;

        // The kill counter goes up before any XP math, so it counts every kill that passes the
        // filters above.
        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        // The kill counter goes up before the XP is calculated.
        rep.incrementKillsCount();

        // ─── Calculate base XP based on kill type ───────────────────────────────────
        int baseXp;
        // The victim is stored as a LivingEntity for the classification below.
        net.minecraft.world.entity.LivingEntity killed = event.getEntity();
        boolean isPmc = killed instanceof Player;
        // A boss must be a ScavEntity reporting isBoss, and the boss check wins over the player
        // check.
        boolean isBoss = killed instanceof syvilor.entity.ScavEntity scav && scav.isBoss();

        // Base XP: boss 1100, any player victim 120, ordinary scav 55.
        if (isBoss) baseXp = 1100;
        else if (isPmc) baseXp = 120;
        else baseXp = 55;

        // ─── Quest stat hooks ───────────────────────────────────────────────────────
        syvilor.quest.QuestEvents.onKill(player, isPmc);
        // Every kill is sent to the grenade quest hook, with the victim, which decides for itself.
        syvilor.quest.QuestEvents.onGrenadeKill(player, killed);
        // Only KillaEntity victims trigger the named boss quest hook.
        if (killed instanceof syvilor.entity.KillaEntity)
            syvilor.quest.QuestEvents.onBossKill(player, "killa");

        // ─── Calculate bonus XP ─────────────────────────────────────────────────────
        int headshotBonus = 0;
        // Reads the shared static lastHitBodyPart on BodyPartsHandler, so the value is whatever
        // body part was recorded last.
        boolean isHeadshot = BodyPartsHandler.lastHitBodyPart == syvilor.medical.BodyPart.HEAD;
        // Headshot bonus is 20% of base for a player victim and 10% otherwise.
        if (isHeadshot) {
            // The multiplier applies only when the last hit was the head.
            float mult = isPmc ? 1.2f : 1.1f;
            // Example: a PMC headshot gives round(120 × 0.2) = 24, a scav headshot gives round(55
            // × 0.1) = round(5.5) = 6, and a boss headshot gives 110.
            headshotBonus = Math.round(baseXp * (mult - 1.0f));
        }

        // The distance is measured between the victim's body and the killer at the moment of
        // death, in blocks.
        double distance = killed.distanceTo(player);
        int longshotBonus = 0;
        // A flat 100 XP at 50 blocks or more, with no scaling beyond that.
        if (distance >= 50) {
            longshotBonus = 100;
        }

        // ─── Kill streak bonus (quadratic: 20, 50, 90, 140, 200, 270, 350, ...) ─
        int streakBonus = updateKillStreak(player.getUUID(), player.level().getGameTime());

        // ─── Award XP immediately (works in raid) ──────────────────────────────────
        int earnedXp = baseXp + headshotBonus + longshotBonus + streakBonus;
        // XP is added right away and tagged as xp_kill, even mid-raid.
        rep.addXp(earnedXp, "xp_kill");
        // Unlike the login sync, this packet carries the earned amount, so the client can show the
        // gain.
        PacketDistributor.sendToPlayer(player, SyncReputationPayload.from(earnedXp, 0, rep));

        // 📝 Record kill detail
        String targetName = killed instanceof Player p
            ? p.getGameProfile().getName()
            : killed.getName().getString();
        // A scav keeps level 0; only player victims read their reputation level.
        int targetLevel = 0;
        // A victim that is neither scav nor player would keep UNKNOWN, but the filter at the top
        // only lets those two through.
        String targetFaction = "UNKNOWN";
        if (killed instanceof syvilor.entity.ScavEntity) {
            // Scav kills record a fixed faction and level 0.
            targetFaction = "SCAV";
        } else if (killed instanceof Player) {
            // PMC — ดึง level จาก ReputationData + faction จาก CharacterData ของเป้าหมาย
            syvilor.reputation.ReputationData targetRep =
                killed.getData(ModAttachments.REPUTATION.get());
            // The target's level is read only when its reputation attachment is present.
            if (targetRep != null) {
                // The level is stored in the kill entry and used for the per-level stat in
                // recordKillStats.
                targetLevel = targetRep.getLevel();
            }

            // Try to extract faction from CharacterData
            try {
                // The faction comes from the victim's CharacterData side.
                syvilor.character.CharacterData charData =
                    killed.getData(ModAttachments.CHARACTER.get());
                // A null attachment falls back to UNKNOWN.
                if (charData != null) {
                    // The enum constant name is stored, and recordKillStats compares it against
                    // BEAR and USEC.
                    targetFaction = charData.getSide().name();
                } else {
                    // An UNKNOWN faction counts toward no faction stat.
                    targetFaction = "UNKNOWN";
                }
            } catch (Exception e) {
                // Any exception while reading the side, such as a null side, also falls back to
                // UNKNOWN instead of aborting the reward.
                targetFaction = "UNKNOWN";
            }
        }

        // Resolve killer's weapon
        net.minecraft.world.item.ItemStack weapon;
        // The killer is already known to be a ServerPlayer at this point, so the player branch
        // below is the one that picks the weapon.
        if (killer instanceof syvilor.entity.ScavEntity scav) {
            weapon = scav.getActiveFirearmStack();
        } else if (killer instanceof ServerPlayer sp) {
            // The active slot index comes from the killer's CharacterData.
            syvilor.character.CharacterData charData = sp.getData(ModAttachments.CHARACTER.get());
            // The slot may be null or empty, in which case the held item is used.
            var weaponSlot = charData.getSlot(charData.getActiveWeaponSlot());
            // A non-empty slot wins over the main hand.
            if (weaponSlot != null && !weaponSlot.isEmpty()) {
                var placedInWeaponSlot = weaponSlot.getItem();
                // A slot holding a null placed item yields an empty stack, which is later reported
                // as Fists.
                weapon = placedInWeaponSlot != null ? placedInWeaponSlot.getItem().getStack() : net.minecraft.world.item.ItemStack.EMPTY;
            } else {
                // With no weapon-slot item, the killer's main-hand item is used, so a melee or
                // held item still gets a name.
                weapon = sp.getMainHandItem();
            }
        } else {
            // For a non-player killer, the main-hand item is used.
            weapon = killer.getMainHandItem();
        }

        // Use short name for weapon (short name registry first)
        String weaponName = "Fists";
        // Short name first, then display name; an empty stack stays as Fists.
        if (!weapon.isEmpty()) {
            // The registry supplies the compact name shown in kill lists.
            weaponName = syvilor.inventory.grid.ItemShortNameRegistry.getShortName(weapon);
            // The registry may return an empty string, in which case the display name is used.
            if (weaponName.isEmpty()) {
                // The display name covers items with no short-name entry.
                weaponName = weapon.getDisplayName().getString();
            }
        }
        // A last resort if both lookups produced nothing: the item's string form prefixed with
        // Item#.
        if (weaponName == null || weaponName.isEmpty()) {
            // Guarantees the kill entry never records an empty weapon name.
            weaponName = "Item#" + weapon.getItem();
        }

        // Override if death was by grenade
        if (BodyPartsHandler.isLastHitByGrenade(victimUuid)) {
            // A grenade flag on the victim overrides whatever weapon was resolved, even a firearm
            // in hand.
            weaponName = "F-1 Fragmentation Grenade";
        }

        // Get current zone + time
        String zoneName = player.level().dimension().location().getPath();
        // The kill count is read before addKill, so the first kill of a raid is numbered 1, the
        // second 2, and so on.
        int order = syvilor.raid.RaidKillTracker.getKills(player.getUUID()).size() + 1;
        // The timestamp is the killer's elapsed raid seconds, not the victim's.
        int timeSeconds = RaidTimerHandler.getRaidElapsedSeconds(player.getUUID());

        // The entry bundles order, zone, time, target details, distance and weapon for the raid
        // kill list.
        syvilor.raid.RaidKillEntry entry = new syvilor.raid.RaidKillEntry(
            order, zoneName, timeSeconds, targetName,
            targetLevel, targetFaction, distance, weaponName
        );
        // Stored per killer UUID; onPlayerDeath sends this list to the client via syncToClient,
        // and logout clears it.
        syvilor.raid.RaidKillTracker.addKill(player.getUUID(), entry);
        // The same order value is passed as killsThisRaid, so it includes the kill just made.
        recordKillStats(player, rep, weapon, isPmc, isBoss, isHeadshot, distance, targetLevel, targetFaction, order);
    }

    /** บันทึก registered_at ครั้งแรก + sync stats */
    private static void recordSessionStart(ServerPlayer player) {
        // Called at the start of every login, before the ban check.
        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        // A missing reputation attachment skips both the timestamp and the stats sync.
        if (rep == null) return;
        // A value of zero or below counts as unset, so registered_at is written once and kept on
        // later logins.
        if (rep.stat("registered_at") <= 0L) {
            // Wall-clock milliseconds of the first recorded login.
            rep.setStat("registered_at", System.currentTimeMillis());
        }
        // Sends stats on every login, whether or not registered_at changed.
        syvilor.network.reputation.SyncPlayerStatsPayload.send(player);
    }

    /** บันทึก / อัปเดตสถิติการฆ่า (lifetime) */
    private static void recordKillStats(ServerPlayer killer, ReputationData rep,
                                        net.minecraft.world.item.ItemStack weapon,
                                        boolean isPmc, boolean isBoss, boolean isHeadshot,
                                        double distance, int targetLevel, String targetFaction,
                                        int killsThisRaid) {
        // Every rewarded kill counts as one fatal hit.
        rep.addStat("fatal_hits",  1);
        // Any victim that is not a player is counted as a scav kill, bosses included.
        rep.addStat(isPmc ? "kills_pmc" : "kills_scav", 1);
        // Bosses are counted in kills_scav and also in kills_boss.
        if (isBoss)     rep.addStat("kills_boss", 1);
        // Headshots go through the same shared lastHitBodyPart value used for the XP bonus.
        if (isHeadshot) {
            // One headshot stat per headshot kill.
            rep.addStat("headshots", 1);
            // Uses the same 50-block threshold as the longshot XP bonus.
            if (distance >= 50) rep.addStat("long_headshot_kills", 1);
        }
        // The distance is rounded to whole blocks before raiseStat, for example 57.6 becomes 58.
        rep.raiseStat("longest_shot", Math.round(distance));

        // Per-level and per-faction stats apply only to player victims.
        if (isPmc) {
            // The key for the per-level stat comes from StatKeys using the target's level.
            rep.addStat(StatKeys.killsAgainstLevel(targetLevel), 1);
            // Faction matching ignores case; UNKNOWN and other sides add to neither counter.
            if ("BEAR".equalsIgnoreCase(targetFaction)) rep.addStat("kills_bear", 1);
            else if ("USEC".equalsIgnoreCase(targetFaction)) rep.addStat("kills_usec", 1);
        }
        // Firearm kills are counted per weapon class name; other items count as melee only if the
        // flea MELEE sub-category matches them.
        if (weapon.getItem() instanceof syvilor.items.firearm.FirearmItem gun) {
            // The class name becomes part of the stat key via StatKeys.
            rep.addStat(StatKeys.killsWithWeapon(gun.getWeaponClass().name()), 1);
        } else if (syvilor.flea.FleaSubCategory.MELEE.matches(weapon)) {
            // Melee kill counter.
            rep.addStat("kills_melee", 1);
        }
        // This kill_streak stat counts kills since the last death, unlike the 400-tick window
        // above; onPlayerDeath sets it back to 0.
        rep.addStat("kill_streak", 1);
        // The updated kill_streak value is passed to raiseStat for longest_kill_streak.
        rep.raiseStat("longest_kill_streak", rep.stat("kill_streak"));
        // killsThisRaid comes from the kill entry's order, so it counts kills since the tracker
        // was last cleared.
        rep.raiseStat("most_kills_in_raid", killsThisRaid);

        // Stats go only to the killer here; the victim's stats are synced in onPlayerDeath.
        syvilor.network.reputation.SyncPlayerStatsPayload.send(killer);
    }

    // ════════════════════════════════════════════════════════════
    //  Death
    // ════════════════════════════════════════════════════════════

    @SubscribeEvent
    public static void onLivingDrops(net.neoforged.neoforge.event.entity.living.LivingDropsEvent event) {
        // Only players and scavs are handled; other mobs drop loot normally.
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer) && 
            !(event.getEntity() instanceof syvilor.entity.ScavEntity)) return;
            
        // บล็อกการดรอปของใน raid
        if (RaidGameplayEvents.isRaidDimension(event.getEntity().level())) {
            // Raid deaths drop nothing into the world; for players the gear instead goes into the
            // corpse spawned by wipeGearAndSpawnCorpse.
            event.getDrops().clear();
            // The drop list is emptied and the event is also cancelled, so no drops leak through
            // either way.
            event.setCanceled(true);
        }
    }

    /**
     * This death handler runs for player deaths in every dimension. Only the dogtag, the trip home
     * and the instance release below are limited to raids.
     */
    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // Non-player deaths are handled only by onEntityKilled.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // บังคับยืน (เลิกนั่ง / หมอบ) ตอนตาย
        StanceEvents.forceStanding(player);

        // Captured before any teleport, so it reflects where the player died.
        boolean inRaid = RaidGameplayEvents.isRaidDimension(player.level());
        
        // ─── ดักจับข้อมูลการตาย ─────────────────────────────────────────────────
        net.minecraft.world.damagesource.DamageSource source = event.getSource();
        // These defaults reach the death screen when no killer can be found.
        String killerName = "Unknown";
        String weaponName = "Unknown";
        double distance = 0.0;
        boolean killerIsBoss = false;

        // Same rule as onEntityKilled: the damage source's living entity first, else the last
        // recorded attacker for this player.
        net.minecraft.world.entity.LivingEntity killer = source.getEntity() instanceof net.minecraft.world.entity.LivingEntity entity ? entity : BodyPartsHandler.getLastAttacker(player.getUUID());

        if (killer != null) {
            // Players are named by their profile name; other killers by their display name.
            killerName = killer instanceof net.minecraft.world.entity.player.Player p ? p.getGameProfile().getName() : killer.getName().getString();
            // The weapon is chosen the same way as in onEntityKilled, but named by display name
            // only, without the short-name registry.
            net.minecraft.world.item.ItemStack weapon;
            if (killer instanceof syvilor.entity.ScavEntity scav) {
                // Scav killers report their active firearm.
                weapon = scav.getActiveFirearmStack();
            } else if (killer instanceof ServerPlayer sp) {
                // A player killer's active weapon slot takes priority.
                syvilor.character.CharacterData charData = sp.getData(ModAttachments.CHARACTER.get());
                // The slot is looked up through the killer's active weapon slot index.
                var weaponSlot = charData.getSlot(charData.getActiveWeaponSlot());
                // An empty or missing slot falls back to the main hand.
                if (weaponSlot != null && !weaponSlot.isEmpty()) {
                    var placedInWeaponSlot = weaponSlot.getItem();
                    // A null placed item gives an empty stack, which is shown as Fists.
                    weapon = placedInWeaponSlot != null ? placedInWeaponSlot.getItem().getStack() : net.minecraft.world.item.ItemStack.EMPTY;
                } else {
                    // The main-hand item is the fallback when the weapon slot is empty.
                    weapon = sp.getMainHandItem();
                }
            } else {
                // For other living killers, the main-hand item is used.
                weapon = killer.getMainHandItem();
            }
            
            // An empty stack is named Fists.
            weaponName = weapon.isEmpty() ? "Fists" : weapon.getDisplayName().getString();
            // Override jika mati kena granat
            if (BodyPartsHandler.isLastHitByGrenade(player.getUUID())) {
                // The grenade flag overrides the weapon name, matching the kill entry in
                // onEntityKilled.
                weaponName = "F-1 Fragmentation Grenade";
            }
            
            // Measured as the victim's distance to the killer.
            distance = player.distanceTo(killer);
            // Set only for a ScavEntity that reports isBoss.
            killerIsBoss = killer instanceof syvilor.entity.ScavEntity scavKiller && scavKiller.isBoss();
        }

        // แปลงชื่อ body part ที่โดนตายให้อ่านง่าย — ดึงจาก BodyPartsHandler
        String fatalBodyPart = BodyPartsHandler.lastHitBodyPart.name();
        // Splitting on underscores gives one word per segment of the enum name.
        String[] partWords = fatalBodyPart.split("_");
        StringBuilder readablePart = new StringBuilder();
        // Words are joined by single spaces, with a space only before the second and later words.
        for(int i=0; i<partWords.length; i++) {
            if (i > 0) readablePart.append(" ");
            String w = partWords[i];
            // First letter upper case, the rest lower case.
            readablePart.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1).toLowerCase());
        }
        // This readable name is what the death screen shows, unless the MIA branch below blanks
        // it.
        String deathBodyPart = readablePart.toString();

        // The MIA check runs after all the lookups, so its blanks replace whatever they found.
        boolean isMia = RaidTimerHandler.isPlayerMia(player.getUUID());
        // An MIA death hides killer, body part, weapon and distance behind dashes and zero.
        if (isMia) {
            // A dash is shown instead of a killer name.
            killerName = "-";
            // A dash is shown instead of the body part.
            deathBodyPart = "-";
            // A dash is shown instead of the weapon.
            weaponName = "-";
            // Distance is reset to zero.
            distance = 0.0;
            // The boss flag is cleared, so the death screen never shows a boss for an MIA death.
            killerIsBoss = false;
        }

        // The death info is sent before any gear is removed or any teleport happens.
        PacketDistributor.sendToPlayer(player, new DeathInfoPayload(killerName, deathBodyPart, weaponName, distance, isMia, killerIsBoss));

        // ─── Apply end-of-raid reputation multiplier ─────────────────────────
        // MIA / killed in raid: multiplier 0.75, no reputation earned
        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        // Both branches of each ternary give the same value: a 0.75 multiplier and 0 reputation,
        // whether the player was MIA or killed.
        float multiplier = isMia ? 0.75f : 0.75f;  // ทั้ง MIA และ ตาย ได้ 75%
        // No reputation is earned on death, whether MIA or killed.
        float earnedRep = isMia ? 0f : 0f;        // ตาย/MIA ไม่ได้ reputation
        // applyEndOfRaidMultiplier receives 0.75 in every case.
        rep.applyEndOfRaidMultiplier(multiplier);
        // addReputation receives 0 in every case.
        rep.addReputation(earnedRep);
        // The raid count goes up on every player death, including deaths outside a raid dimension.
        rep.incrementRaidCount();
        // Outcome 4 is passed when MIA and 3 otherwise, matching the MIA/KIA split in the existing
        // comment.
        rep.recordRaidOutcome(isMia ? 4 : 3); // raid history — MIA / KIA
        // The updated history goes out right away.
        syvilor.network.reputation.SyncRaidHistoryPayload.send(player);
        // Leaderboard recording happens after the outcome is stored.
        syvilor.leaderboard.LeaderboardData.record(player);

        // death breaks the kill/survival streaks
        rep.setStat("survival_streak", 0);
        // Pairs with recordKillStats, which raises longest_kill_streak before this reset wipes the
        // running count.
        rep.setStat("kill_streak", 0);
        // The victim's stats sync after the resets.
        syvilor.network.reputation.SyncPlayerStatsPayload.send(player);
        
        // Re-sync rep/xp จบ raid + sync kill list of raid
        int totalRaidXp = rep.getRaidEarnedXp();
        // Sends the XP gathered during the raid as the earned amount, with the zero reputation
        // from above.
        PacketDistributor.sendToPlayer(player, SyncReputationPayload.from(totalRaidXp, earnedRep, rep));
        // Sends this player's raid kill list; the tracker entry itself is cleared only at logout
        // or stranded recovery.
        syvilor.raid.RaidKillTracker.syncToClient(player);

        // ─── Wipe gear + spawn corpse world ───────────────────────────────────
        CorpseEntity corpse = wipeGearAndSpawnCorpse(player, source, killer);
        
        // ใส่ Dogtag ในศพเฉพาะตอนตายใน Raid
        if (inRaid) {
            // The dogtag is placed into the corpse that was just spawned, using the resolved
            // names, so an MIA death's tag records dashes.
            dropDogtag(player, corpse, killerName, weaponName);
        }
        
        // ตายใน Raid → ส่งกลับ SafeZone
        if (inRaid) {
            // The UUID is reused for the timer and instance lookups below.
            java.util.UUID pUUID = player.getUUID();
            // Read at the start of this block, before stopTimerForPlayer and the MIA clears run.
            net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> instanceKey = RaidTimerHandler.getPlayerInstanceKey(pUUID);
            
            // เคลียร์สถานะแขนขา และปลุก HP ให้ฟูลฟิต
            syvilor.medical.BodyPartHpData freshBodyParts = new syvilor.medical.BodyPartHpData();
            // A new BodyPartHpData replaces the old attachment outright.
            player.setData(ModAttachments.BODY_PARTS.get(), freshBodyParts);
            // Vanilla health is restored to full.
            player.setHealth(player.getMaxHealth());
            // The client receives the fresh body parts right away.
            PacketDistributor.sendToPlayer(player, syvilor.network.medical.SyncBodyPartsPacket.of(freshBodyParts));
                
            // The same safe-zone coordinates as login recovery and respawn.
            net.minecraft.server.level.ServerLevel safeZone = player.server.getLevel(RaidGameplayEvents.SAFE_ZONE_KEY);
            if (safeZone != null) {
                // The teleport is skipped if the safe zone is not loaded.
                player.teleportTo(safeZone, -328, 71, -203, 0.0f, 0.0f); // ก้าวไป SafeZone
            }
            
            // หยุด raid timer + เคลียร์ MIA
            RaidTimerHandler.stopTimerForPlayer(player);
            // The MIA flag is cleared along with the timer.
            RaidTimerHandler.clearMiaFlag(pUUID);
            // So a later respawn does not treat this as an MIA respawn.
            RaidTimerHandler.clearPendingMiaRespawn(pUUID);
            
            // With an instance key, both the dimension counter and the instance manager are told
            // the player left. Without one, the map's shared raid dimension is looked up by name
            // and only the dimension counter is updated.
            if (instanceKey != null) {
                // The instance level must still be loaded.
                net.minecraft.server.level.ServerLevel raidLevel = player.server.getLevel(instanceKey);
                if (raidLevel != null) {
                    // Released only when the level is found.
                    syvilor.raid.RaidDimensionManager.playerLeftRaid(raidLevel);
                    // The instance manager is keyed by the instance key.
                    syvilor.raid.RaidInstanceManager.playerLeftInstance(instanceKey);
                }
            } else {
                // The fallback path for raids with no per-player instance.
                String map = RaidTimerHandler.getPlayerMapName(pUUID);
                // No map name means there is nothing to release.
                if (map != null) {
                    // The map name resolves to its raid dimension key.
                    net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimKey = RaidGameplayEvents.getRaidKey(map);
                    // The level must be loaded before the player count is lowered.
                    net.minecraft.server.level.ServerLevel raidLevel = player.server.getLevel(dimKey);
                    if (raidLevel != null) {
                        // Only the dimension count is lowered on this path.
                        syvilor.raid.RaidDimensionManager.playerLeftRaid(raidLevel);
                    }
                }
            }
            
            // sync stash กลับ
            StashData stashData = player.getData(ModAttachments.STASH.get());
            // The stash is resent so the client's copy reflects the server after the raid.
            PacketDistributor.sendToPlayer(player,
                new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
            
            // Friends are notified after the teleport home.
            FriendPacketHandler.notifyFriends(player, true);
            // Only raid deaths show this return-to-base message here.
            player.sendSystemMessage(net.minecraft.network.chat.Component.literal("§cคุณเสียชีวิตใน Raid และถูกส่งกลับฐาน"));
        }
    }

    /**
     * ล้าง gear ของ player (ยกเว้น pouch / scabbard / dogtag) → ของเก็บใน corpse + spawn CorpseEntity
     *
     * @return corpse entity ที่เพิ่ง spawn (สำหรับ post-death operations เช่น Dogtag)
     */
    public static CorpseEntity wipeGearAndSpawnCorpse(ServerPlayer player) {
        // Used by login for abandoned disconnects, where there is no damage source or killer to
        // record.
        return wipeGearAndSpawnCorpse(player, null, null);
    }

    /**
     * ล้าง gear ของ player (ยกเว้น pouch / scabbard / dogtag) → ของเก็บใน corpse + spawn CorpseEntity
     * source / killer ใช้สร้างข้อมูลการตายของศพ (อาจเป็น null)
     *
     * @return corpse entity ที่เพิ่ง spawn
     */
    public static CorpseEntity wipeGearAndSpawnCorpse(ServerPlayer player,
                                                       net.minecraft.world.damagesource.DamageSource source,
                                                       LivingEntity killer) {
        // Returns null when the player is not in a server level; callers such as dropDogtag check
        // for null.
        if (!(player.level() instanceof ServerLevel level)) return null;

        // The position is captured before anything changes.
        var character = player.getData(ModAttachments.CHARACTER.get());
        // The corpse is placed at these coordinates.
        double x = player.getX();
        double y = player.getY();
        double z = player.getZ();

        // Extract POUCH and SCABBARD items to be preserved from corpse loot window
        syvilor.inventory.equipment.EquipmentSlotData pouchSlot = character.getSlot(syvilor.inventory.equipment.EquipmentSlotType.POUCH);
        // A missing slot gives a null item and skips the clear and restore.
        syvilor.inventory.grid.PlacedItem pouchItem = pouchSlot == null ? null : pouchSlot.getItem();
        // Cleared only when the slot exists.
        if (pouchSlot != null) pouchSlot.clear();

        // The scabbard is handled the same way as the pouch.
        syvilor.inventory.equipment.EquipmentSlotData scabbardSlot = character.getSlot(syvilor.inventory.equipment.EquipmentSlotType.SCABBARD);
        // Held aside until the corpse exists.
        syvilor.inventory.grid.PlacedItem scabbardItem = scabbardSlot == null ? null : scabbardSlot.getItem();
        // Cleared before the corpse is built.
        if (scabbardSlot != null) scabbardSlot.clear();

        // Extract DOGTAG slot items to be preserved from corpse loot window
        syvilor.inventory.equipment.EquipmentSlotData dogtagSlot = character.getSlot(syvilor.inventory.equipment.EquipmentSlotType.DOGTAG);
        // Held aside until the corpse exists.
        syvilor.inventory.grid.PlacedItem dogtagItem = dogtagSlot == null ? null : dogtagSlot.getItem();
        // Cleared before the corpse is built.
        if (dogtagSlot != null) dogtagSlot.clear();

        // สร้างศพ (snapshot ของ gear) ก่อนล้าง inventory
        CorpseEntity corpse = CorpseEntity.create(level, x, y + 0.5, z, character,
            player.getGameProfile().getName(), PLAYER_CORPSE_LIFETIME_TICKS,
            DeathHandler.createPlayerCorpseData(player, character, source, killer));
        // The corpse spawns half a block above the death point and lasts for the 12000-tick
        // lifetime set above.
        level.addFreshEntity(corpse);

        // Re-place POUCH, SCABBARD and DOGTAG items into cleared slots - so player keeps them on respawn
        if (pouchSlot != null) pouchSlot.setItem(pouchItem);
        // The scabbard item is put back.
        if (scabbardSlot != null) scabbardSlot.setItem(scabbardItem);
        // The dogtag item is put back.
        if (dogtagSlot != null) dogtagSlot.setItem(dogtagItem);

        // ค่อยล้าง player inventory หลังจาก snapshot ไว้ใน corpse แล้ว
        for (syvilor.inventory.equipment.EquipmentSlotType slotType : syvilor.inventory.equipment.EquipmentSlotType.values()) {
            // Every equipment slot except the three kept types is cleared, after the corpse has
            // been built.
            if (slotType == syvilor.inventory.equipment.EquipmentSlotType.POUCH) continue;
            // The scabbard slot is skipped.
            if (slotType == syvilor.inventory.equipment.EquipmentSlotType.SCABBARD) continue;
            // The dogtag slot is skipped.
            if (slotType == syvilor.inventory.equipment.EquipmentSlotType.DOGTAG) continue;
            // Slot types with no slot in this character are skipped by the null check below.
            syvilor.inventory.equipment.EquipmentSlotData slot = character.getSlot(slotType);
            // Clears each remaining equipment slot.
            if (slot != null) slot.clear();
        }

        // Clear Pocket inventory (4 slots)
        syvilor.inventory.grid.PocketInventory pockets = character.getPocketInventory();
        // Clears exactly four pocket indices; this bound must match the pocket inventory's size.
        for (int i = 0; i < 4; i++) {
            // Each pocket is set to null.
            pockets.setItem(i, null);
        }

        // Sync cleared inventory to player + nearby trackers
        PacketDistributor.sendToPlayer(player,
            new SyncCharacterPacket(character.saveNBT(player.registryAccess())));
        // The emptied character is sent both to the player and to nearby trackers, so other
        // clients stop rendering the gear.
        CharacterSyncUtil.broadcastToTrackers(player, character);

        // ❌ ไม่ spawn Dogtag ที่นี่ — ทำใน onPlayerDeath หลัง corpse ถูก create
        return corpse;
    }

    /**
     * ใส่ Dogtag เข้า DOGTAG slot ใน snapshot ของ corpse.
     * ข้อมูล: ชื่อ + ระดับ + ฝั่ง + time survived + killer + weapon + date
     */
    private static void dropDogtag(ServerPlayer player, CorpseEntity corpse, String killerName, String weaponName) {
        // No corpse (a non-server level) means no dogtag.
        if (corpse == null) return;

        // No tag is made unless the character exists and isCreated is true.
        var character = player.getData(ModAttachments.CHARACTER.get());
        // A missing or uncreated character leaves the corpse without a tag.
        if (character == null || !character.isCreated()) return;

        // Get player's reputation level
        syvilor.reputation.ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        // A missing reputation attachment defaults the level to 1.
        int playerLevel = rep != null ? rep.getLevel() : 1;

        // Get player's faction (side)
        String faction = character.getSide() != null ? character.getSide().name() : "UNKNOWN";
        // Only BEAR picks the BEAR tag; every other side, including UNKNOWN, gets the USEC tag.
        net.minecraft.world.item.Item dogtagItem = faction.equals("BEAR") 
            ? syvilor.items.ModItems.BEAR_DOGTAG.get()
            : syvilor.items.ModItems.USEC_DOGTAG.get();

        // Create Dogtag with death metadata
        String killer = killerName != null && !killerName.isEmpty() ? killerName : "Unknown";
        // The same fallback applies to the weapon.
        String weapon = weaponName != null && !weaponName.isEmpty() ? weaponName : "Unknown";
        
        // calculate time survived in raid (in seconds)
        int survivedSeconds = RaidTimerHandler.getRaidElapsedSeconds(player.getUUID());
        
        // The date is server local time formatted as year-month-day hour:minute, together with the
        // name, level, faction, killer, weapon and survived seconds.
        net.minecraft.world.item.ItemStack dogtag = syvilor.items.tool.DogtagItem.create(dogtagItem, player.getGameProfile().getName(), playerLevel, faction, killer, weapon, java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")), survivedSeconds);

        // Inject Dogtag into the corpse's PlayerSnapshot DOGTAG slot only
        syvilor.inventory.equipment.EquipmentSlotData dogtagSlot =
            corpse.getSnapshot().getSlot(syvilor.inventory.equipment.EquipmentSlotType.DOGTAG);
        // A snapshot without a dogtag slot just skips placement.
        if (dogtagSlot != null) {
            // The grid footprint comes from the size registry for the chosen dogtag item.
            syvilor.inventory.grid.GridItemSizeRegistry.ItemSize size =
                syvilor.inventory.grid.GridItemSizeRegistry.getSize(dogtagItem);
            // Placed at grid position 0,0 of the slot, replacing whatever item the slot held.
            dogtagSlot.setItem(new syvilor.inventory.grid.PlacedItem(
                new syvilor.inventory.grid.GridItem(dogtag, size.width(), size.height()), 0, 0));
        }
        // The corpse is re-broadcast so clients that already see it get the added dogtag.
        syvilor.network.corpse.CorpseSyncUtil.broadcast(corpse, player.registryAccess());

        // The player is told the dogtag stays with the corpse.
        player.sendSystemMessage(net.minecraft.network.chat.Component.literal("§7[Dogtag] §fป้ายห้อยคอของคุณถูกทิ้งไว้ในศพ"));
    }


    /**
     * When player respawns (from death), finish the death flow
     * but do NOT grant post-raid EXP/reputation rewards.
     */
    @SubscribeEvent
    public static void onPlayerRespawn(net.neoforged.neoforge.event.entity.player.PlayerEvent.PlayerRespawnEvent event) {
        // The raid state is read before the clears below, since those clears wipe the pending MIA
        // flag.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // A live raid timer at respawn means the player respawned from a raid.
        boolean hasActiveTimer = RaidTimerHandler.hasActiveTimer(player.getUUID());
        // A pending MIA respawn also routes the player home.
        boolean isMiaRespawn = RaidTimerHandler.isPendingMiaRespawn(player.getUUID());
        // The teleport happens only if the player is not already in the safe zone, for example
        // after onPlayerDeath sent them there.
        if ((hasActiveTimer || isMiaRespawn) && !player.level().dimension().equals(RaidGameplayEvents.SAFE_ZONE_KEY)) {
            // The safe-zone level must be loaded.
            ServerLevel safeZone = player.server.getLevel(RaidGameplayEvents.SAFE_ZONE_KEY);
            if (safeZone != null) {
                // The same coordinates as the other safe-zone moves.
                player.teleportTo(safeZone, -328, 71, -203, 0.0f, 0.0f);
            }
        }
        // เคลียร์ stale MIA/per-player raid data เสมอ ไม่ว่าจะมี active timer หรือไม่
        RaidTimerHandler.clearMiaFlag(player.getUUID());
        // The MIA flag and pending-MIA flag are cleared on every respawn.
        RaidTimerHandler.clearPendingMiaRespawn(player.getUUID());

        // รีเซ็ต HP / หยุด timer / sync stash เฉพาะกรณีมี active raid หรือ MIA respawn
        if (hasActiveTimer || isMiaRespawn) {
            // The body-part reset and stash sync repeat the raid steps of onPlayerDeath for a
            // respawn that still had raid state.
            syvilor.medical.BodyPartHpData freshBodyParts = new syvilor.medical.BodyPartHpData();
            // The fresh body parts are stored on the player.
            player.setData(ModAttachments.BODY_PARTS.get(), freshBodyParts);
            // Vanilla health is restored to full.
            player.setHealth(player.getMaxHealth());
            // The client gets the reset body parts.
            PacketDistributor.sendToPlayer(player, syvilor.network.medical.SyncBodyPartsPacket.of(freshBodyParts));

            // The timer is stopped only if it was still running.
            if (hasActiveTimer) {
                // Stops the player's raid timer.
                RaidTimerHandler.stopTimerForPlayer(player);
            }
            // The pending flag was already cleared above, so this second clear changes nothing.
            if (isMiaRespawn) {
                RaidTimerHandler.clearPendingMiaRespawn(player.getUUID());
            }

            // The stash is re-synced on a raid respawn.
            StashData stashData = player.getData(ModAttachments.STASH.get());
            // Sends the stash snapshot to the client.
            PacketDistributor.sendToPlayer(player,
                    new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));

            // The same return-to-base message as onPlayerDeath.
            player.sendSystemMessage(net.minecraft.network.chat.Component.literal("§cคุณเสียชีวิตใน Raid และถูกส่งกลับฐาน"));
        }

        // Sync character to client
        var character = player.getData(ModAttachments.CHARACTER.get());
        // Every respawn resends the character to the player and its trackers, whatever the raid
        // state.
        PacketDistributor.sendToPlayer(player,
                new SyncCharacterPacket(character.saveNBT(player.registryAccess())));
        // Other clients are told about the player's character.
        CharacterSyncUtil.broadcastToTrackers(player, character);
        // Friends are notified on every respawn.
        FriendPacketHandler.notifyFriends(player, true);
    }
}
