/*
 * Serves the server side of an in-game admin panel. Each public handle method takes one client
 * packet and queues its work on the server thread. It then checks that the sender is an online
 * server player with operator permission level 2 or higher, and only after that changes game state
 * or config for a target player, raid instance, trader, shop, barter, crafting recipe, starter kit
 * or loot table. General player and raid actions come through handleAction and go to private
 * helpers that find the target among online players and report to the admin in chat. Changes reach
 * clients through sync packets or the managers' own broadcasts. sendData builds a full snapshot
 * for the panel and is resent after general actions, loot table edits and stash edits.
 */
package syvilor.network.admin;

import syvilor.api.EditionApi;
import syvilor.attachments.ModAttachments;
import syvilor.ban.BanManager;
import syvilor.character.CharacterData;
import syvilor.character.starter.StarterKitConfigManager;
import syvilor.component.ModDataComponents;
import syvilor.config.LootContainerConfigManager;
import syvilor.config.LootTableConfigManager;
import syvilor.config.MatchConfig;
import syvilor.config.ScavAiConfigManager;
import syvilor.config.ScavSpawnConfigManager;
import syvilor.config.ShopConfigManager;
import syvilor.config.ShopItemConfigManager;
import syvilor.event.RaidGameplayEvents;
import syvilor.event.RaidTimerHandler;
import syvilor.gui.trade.TraderData;
import syvilor.hideout.CraftingConfigManager;
import syvilor.hideout.CraftingRecipe;
import syvilor.hideout.CraftingRecipes;
import syvilor.hideout.HideoutData;
import syvilor.hideout.HideoutModuleType;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.currency.BScoinItem;
import syvilor.items.currency.EURItem;
import syvilor.items.currency.USDItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.loot.LootContainerType;
import syvilor.matchmaking.MatchmakingManager;
import syvilor.medical.BodyPartHpData;
import syvilor.network.hideout.SyncHideoutPacket;
import syvilor.network.medical.SyncBodyPartsPacket;
import syvilor.network.reputation.SyncReputationPayload;
import syvilor.network.stash.StashSync;
import syvilor.network.stash.SyncStashPacket;
import syvilor.network.vitals.SyncVitalsPacket;
import syvilor.raid.RaidDimensionManager;
import syvilor.raid.RaidInstanceManager;
import syvilor.raid.RaidMaps;
import syvilor.reputation.ReputationData;
import syvilor.stash.StashData;
import syvilor.trade.BarterConfigManager;
import syvilor.trade.TraderOfferManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * Holds no instance state and every member is static; the shared state it touches lives in the
 * managers it calls and in player attachments.
 */
public class AdminPanelPacketHandler {

    /**
     * The dimension key syvilor:safe_zone, where raids send players back to.
     */
    private static final ResourceKey<Level> SAFE_ZONE_KEY = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("syvilor", "safe_zone"));

    /**
     * Returns false when the player has no server attached. Otherwise it compares the operator
     * permission level stored for the player's profile against 2, the vanilla level for cheat
     * commands. Every handler below stops for a sender under that level.
     */
    private static boolean isRealAdmin(ServerPlayer player) {
        return player.getServer() != null
                && player.getServer().getProfilePermissions(player.getGameProfile()) >= 2;
    }

    /**
     * Answers a refresh request with a sendData snapshot. A sender without the permission level is
     * dropped silently here, while handleAction sends a refusal message.
     */
    public static void handleRequestData(AdminRequestDataPacket packet, IPayloadContext context) {
        // enqueueWork moves the body onto the main server thread. Packet handlers may run on the
        // network thread, and the player, level and attachment access below belongs on the game
        // thread.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            // The pattern binding rejects any sender that is not a server player and names the
            // player admin for the rest of the lambda.
            if (!(contextPlayer instanceof ServerPlayer admin)) return;
            if (!isRealAdmin(admin)) return;
            sendData(admin, admin.server);
        });
    }

    /**
     * Entry point for the general admin actions. A sender below the permission level gets a
     * refusal message and no snapshot.
     */
    public static void handleAction(AdminActionPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer admin)) return;
            if (!isRealAdmin(admin)) {
                admin.sendSystemMessage(Component.literal("§cคุณไม่มีสิทธิ์ใช้งาน Admin Panel"));
                return;
            }
            MinecraftServer server = admin.server;
            // Each case reads only the packet fields it needs. target is the player UUID, argA and
            // argB are free strings and intArg is a number, and what they mean changes per case.
            // For example, argA is a currency for GIVE_MONEY, an item id for GIVE_ITEM and a game
            // mode name for SET_GAMEMODE.
            switch (packet.action()) {
                case KICK -> kick(admin, server, packet.target());
                case END_RAID -> endRaid(admin, server, packet.target());
                case RESET_INSTANCE -> resetInstance(admin, server, packet.argA());
                case RESET_ALL -> resetAll(admin, server);
                case GIVE_MONEY -> giveMoney(admin, server, packet.target(), packet.argA(), packet.intArg());
                case SET_CONFIG -> setConfig(admin, packet.argA(), packet.argB());
                case GIVE_ITEM -> giveItem(admin, server, packet.target(), packet.argA(), packet.intArg());
                case BAN -> banPlayer(admin, server, packet.target(), packet.argB());
                case UNBAN -> unbanPlayer(admin, packet.target());
                case ADD_SCAV_SPAWN -> addScavSpawn(admin, packet.argA());
                case REMOVE_NEAREST_SCAV_SPAWN -> removeNearestScavSpawn(admin);
                case REMOVE_SCAV_SPAWN_INDEX -> removeScavSpawnIndex(admin, packet.intArg());
                case RESET_SCAV_SPAWNS -> resetScavSpawns(admin);
                // SET_LEVEL and ADD_LEVEL share setLevel, and the boolean chooses an absolute or a
                // relative change.
                case SET_LEVEL -> setLevel(admin, server, packet.target(), packet.intArg(), false);
                case ADD_LEVEL -> setLevel(admin, server, packet.target(), packet.intArg(), true);
                case ADD_XP -> addXp(admin, server, packet.target(), packet.intArg());
                case ADD_REPUTATION -> addReputation(admin, server, packet.target(), packet.argA());
                case HEAL -> healPlayer(admin, server, packet.target());
                // TELEPORT_TO and BRING share teleport. The flag decides whether the admin moves
                // to the target or the target is brought to the admin.
                case TELEPORT_TO -> teleport(admin, server, packet.target(), true);
                case BRING -> teleport(admin, server, packet.target(), false);
                case SET_GAMEMODE -> setGameMode(admin, server, packet.target(), packet.argA());
                case KILL -> killPlayer(admin, server, packet.target());
                case CLEAR_EFFECTS -> clearEffects(admin, server, packet.target());
                case MESSAGE -> messagePlayer(admin, server, packet.target(), packet.argB());
            }
            // The snapshot is resent after every dispatched action, including ones that ended
            // early with only an error message, so the panel redraws from current server state.
            sendData(admin, server);
        });
    }

    /**
     * Collects five lists into one packet: a row per online player, one per active match, every
     * config option from five managers, every ban, and the table of each loot container type. The
     * whole state is rebuilt on each call, with nothing cached between calls.
     */
    private static void sendData(ServerPlayer admin, MinecraftServer server) {
        List<AdminDataPacket.PlayerInfo> players = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            UUID uuid = p.getUUID();
            ReputationData rep = p.getData(ModAttachments.REPUTATION.get());
            CharacterData character = p.getData(ModAttachments.CHARACTER.get());
            // A player with no character data, or with a character that has no side, is listed
            // with "-" as faction.
            String faction = character != null && character.getSide() != null ? character.getSide().name() : "-";
            // Fields are positional and must stay in the order of the PlayerInfo constructor. The
            // money column comes from countStashRubles and so counts rubles only.
            players.add(new AdminDataPacket.PlayerInfo(uuid, p.getGameProfile().getName(),
                    p.connection.latency(), p.level().dimension().location().toString(),
                    RaidGameplayEvents.isRaidDimension(p.level()), RaidTimerHandler.getRaidTimeForPlayer(uuid),
                    countStashRubles(p), rep.getLevel(), faction, rep.getXp(), rep.getXpInCurrentLevel(),
                    rep.getXpForNextLevel(), rep.getReputation(), rep.getRaidCount(), rep.getKillsCount(),
                    p.getHealth(), p.getMaxHealth(), p.gameMode.getGameModeForPlayer().getName(),
                    p.getBlockX(), p.getBlockY(), p.getBlockZ(), rep.getRaidSurvivedCount(),
                    p.getData(ModAttachments.ENERGY), p.getData(ModAttachments.HYDRATION),
                    EditionApi.ownedTier(uuid)));
        }
        List<AdminDataPacket.MatchInfo> matches = new ArrayList<>();
        // Active matches are copied field by field from MatchmakingManager, including elapsed
        // seconds and whether the match is still open.
        for (MatchmakingManager.ActiveMatchInfo m : MatchmakingManager.getActiveMatchInfos()) {
            matches.add(new AdminDataPacket.MatchInfo(m.instanceKey(), m.mapName(), m.playerCount(),
                    m.maxTeams(), m.elapsedSeconds(), m.open()));
        }
        // Options are appended in a fixed order: MatchConfig, Scav AI, Scav spawn, loot container,
        // then shop. All share the ConfigOption shape, and each sends its current value from the
        // getter plus its bounds and floating flag.
        List<AdminDataPacket.ConfigEntry> configs = new ArrayList<>();
        for (MatchConfig.ConfigOption opt : MatchConfig.getOptions()) {
            configs.add(new AdminDataPacket.ConfigEntry(opt.key(), opt.category(),
                    opt.getter().get(), opt.min(), opt.max(), opt.floating()));
        }
        for (MatchConfig.ConfigOption opt : ScavAiConfigManager.getOptions()) {
            configs.add(new AdminDataPacket.ConfigEntry(opt.key(), opt.category(),
                    opt.getter().get(), opt.min(), opt.max(), opt.floating()));
        }
        for (MatchConfig.ConfigOption opt : ScavSpawnConfigManager.getOptions()) {
            configs.add(new AdminDataPacket.ConfigEntry(opt.key(), opt.category(),
                    opt.getter().get(), opt.min(), opt.max(), opt.floating()));
        }
        for (MatchConfig.ConfigOption opt : LootContainerConfigManager.getOptions()) {
            configs.add(new AdminDataPacket.ConfigEntry(opt.key(), opt.category(),
                    opt.getter().get(), opt.min(), opt.max(), opt.floating()));
        }
        for (MatchConfig.ConfigOption opt : ShopConfigManager.getOptions()) {
            configs.add(new AdminDataPacket.ConfigEntry(opt.key(), opt.category(),
                    opt.getter().get(), opt.min(), opt.max(), opt.floating()));
        }
        List<AdminDataPacket.BanInfo> bans = new ArrayList<>();
        // Every stored ban is sent, including bans on players who are offline.
        for (BanManager.BanEntry e : BanManager.getBans()) {
            bans.add(new AdminDataPacket.BanInfo(e.uuid(), e.name(), e.reason(), e.bannedBy(), e.bannedAt()));
        }
        List<AdminDataPacket.LootTableInfo> lootTables = new ArrayList<>();
        // Every LootContainerType gets an entry, so a type whose table is empty is still sent,
        // with an empty entry list.
        for (LootContainerType t : LootContainerType.values()) {
            List<AdminDataPacket.LootEntryInfo> entryInfos = new ArrayList<>();
            for (LootTableConfigManager.LootEntry e : LootTableConfigManager.getTable(t)) {
                entryInfos.add(new AdminDataPacket.LootEntryInfo(e.kind().name(), e.item(),
                        e.countMin(), e.countMax(), e.chance()));
            }
            lootTables.add(new AdminDataPacket.LootTableInfo(t.name(), entryInfos));
        }
        // Only the requesting admin receives the snapshot; other open panels are not refreshed by
        // this call.
        PacketDistributor.sendToPlayer(admin, new AdminDataPacket(players, matches, configs, bans, lootTables));
    }

    // -------------------------------------------------------------------------
    // Loot Table Admin
    // -------------------------------------------------------------------------

    public static void handleLootTableAction(AdminLootTableActionPacket packet, IPayloadContext context) {
        // Applies whole-table edits for one loot container type. SET_TABLE replaces the table with
        // entries parsed from the packet's serialized text, and RESET_TABLE returns the table to
        // its defaults.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer admin)) return;
            if (!isRealAdmin(admin)) {
                admin.sendSystemMessage(Component.literal("§cคุณไม่มีสิทธิ์ใช้งาน Admin Panel"));
                return;
            }

            // The container is found by an exact, case-sensitive match on the enum constant name.
            // An unknown name ends the handler with a message and no snapshot.
            LootContainerType type = null;
            for (LootContainerType t : LootContainerType.values()) {
                if (t.name().equals(packet.containerName())) { type = t; break; }
            }
            if (type == null) {
                admin.sendSystemMessage(Component.literal("§c[Admin] §fไม่พบ container: " + packet.containerName()));
                return;
            }

            switch (packet.action()) {
                case SET_TABLE -> {
                    java.util.List<LootTableConfigManager.LootEntry> entries =
                            LootTableConfigManager.parseSerialized(packet.entries());
                    // A false result from setTable is reported to the admin as an empty table. The
                    // count in the success message is the number of entries parsed from the
                    // packet.
                    if (LootTableConfigManager.setTable(type, entries)) {
                        admin.sendSystemMessage(Component.literal(
                                "§a[Admin] §fบันทึกตาราง loot ของ §e" + type.getTitle() + " §fเรียบร้อย ("
                                        + entries.size() + " รายการ)"));
                    } else {
                        admin.sendSystemMessage(Component.literal(
                                "§c[Admin] §fตาราง loot ของ §e" + type.getTitle() + " §fว่าง — บันทึกไม่สำเร็จ"));
                    }
                }
                case RESET_TABLE -> {
                    // A false result from resetTable is reported as the table already being on
                    // defaults, in yellow as a notice rather than in red as an error.
                    if (LootTableConfigManager.resetTable(type)) {
                        admin.sendSystemMessage(Component.literal(
                                "§a[Admin] §fรีเซ็ตตาราง loot ของ §e" + type.getTitle() + " §fกลับเป็นค่า default"));
                    } else {
                        admin.sendSystemMessage(Component.literal(
                                "§e[Admin] §fตาราง loot ของ §e" + type.getTitle() + " §fกำลังใช้ค่า default อยู่แล้ว"));
                    }
                }
            }
            // Resends the snapshot so the edited table shows up in the panel's loot table listing.
            sendData(admin, admin.server);
        });
    }

    // -------------------------------------------------------------------------
    // Ban
    // -------------------------------------------------------------------------

    private static void banPlayer(ServerPlayer admin, MinecraftServer server, UUID targetUuid, String reason) {
        // Banning needs the target online, because BanManager.ban takes the ServerPlayer. An
        // offline UUID only gets an error message.
        ServerPlayer target = server.getPlayerList().getPlayer(targetUuid);
        if (target == null) {
            admin.sendSystemMessage(Component.literal("§c[Admin] §fไม่พบผู้เล่นเป้าหมาย (ต้องออนไลน์ถึงจะแบนได้)"));
            return;
        }
        // The admin's profile name is recorded as bannedBy. The confirmation shows the reason
        // stored on the returned entry rather than the raw packet text.
        BanManager.BanEntry ban = BanManager.ban(target, reason, admin.getGameProfile().getName());
        admin.sendSystemMessage(Component.literal("§a[Admin] §fแบน §e" + target.getGameProfile().getName()
                + " §fถาวร เหตุผล: §b" + ban.reason()));
    }

    private static void unbanPlayer(ServerPlayer admin, UUID targetUuid) {
        // Unbanning works from the UUID alone, so it also works for offline players. The entry is
        // read before removal so its stored name can go into the confirmation.
        BanManager.BanEntry ban = BanManager.getBan(targetUuid);
        if (ban == null) {
            admin.sendSystemMessage(Component.literal("§c[Admin] §fไม่พบบันทึกการแบนนี้"));
            return;
        }
        BanManager.unban(targetUuid);
        admin.sendSystemMessage(Component.literal("§a[Admin] §fปลดแบน §e" + ban.name() + " §fเรียบร้อย"));
    }

    // -------------------------------------------------------------------------
    // View Stash
    // -------------------------------------------------------------------------

    public static void handleViewStash(AdminViewStashPacket packet, IPayloadContext context) {
        // Read-only. Serializes the target's whole StashData with the target's registry access and
        // sends it to the admin's stash viewer.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer admin)) return;
            if (!isRealAdmin(admin)) return;
            // The target is looked up among online players only.
            ServerPlayer target = admin.server.getPlayerList().getPlayer(packet.targetUuid());
            if (target == null) {
                admin.sendSystemMessage(Component.literal("§c[Admin] §fไม่พบผู้เล่นเป้าหมาย (ต้องออนไลน์ถึงจะดู Stash ได้)"));
                return;
            }
            StashData stash = target.getData(ModAttachments.STASH.get());
            PacketDistributor.sendToPlayer(admin,
                    new AdminStashDataPacket(target.getUUID(), target.getGameProfile().getName(),
                            stash.save(target.registryAccess())));
        });
    }

    /**
     * Edits a target's stash. REMOVE_ITEM takes out the item found at the packet's grid cell.
     * CLEAR empties the whole stash and tells the target as well as the admin.
     */
    public static void handleStashAction(AdminStashActionPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer admin)) return;
            if (!isRealAdmin(admin)) return;
            ServerPlayer target = admin.server.getPlayerList().getPlayer(packet.targetUuid());
            if (target == null) {
                admin.sendSystemMessage(Component.literal("§c[Admin] §fไม่พบผู้เล่นเป้าหมาย (offline แล้ว)"));
                return;
            }
            StashData stash = target.getData(ModAttachments.STASH.get());
            switch (packet.action()) {
                case REMOVE_ITEM -> {
                    // The cell comes from the packet's gridX and gridY. If no item is found there,
                    // nothing is removed and no message is sent, but the syncs below still run.
                    PlacedItem placed = stash.getStash().getItemAt(packet.gridX(), packet.gridY());
                    if (placed != null) {
                        stash.getStash().removeItem(placed);
                        admin.sendSystemMessage(Component.literal(
                                "§a[Admin] §fลบไอเทม §e" + placed.getItem().getStack().getHoverName().getString()
                                        + " §fออกจาก Stash ของ §e" + target.getGameProfile().getName()));
                    }
                }
                case CLEAR -> {
                    stash.getStash().clear();
                    target.sendSystemMessage(Component.literal("§c[Admin] §fStash ของคุณถูกล้างโดย Admin"));
                    admin.sendSystemMessage(Component.literal(
                            "§a[Admin] §fล้าง Stash ของ §e" + target.getGameProfile().getName() + " §fเรียบร้อย"));
                }
            }
            // Push the changes back to the player's own client, and to the
            // admin panel so the listing picks up the new state.
            PacketDistributor.sendToPlayer(target,
                    new SyncStashPacket(stash.getStash().saveNBT(target.registryAccess())));
            // The admin gets the full serialized StashData for the viewer, while the target above
            // gets only the grid's NBT.
            PacketDistributor.sendToPlayer(admin,
                    new AdminStashDataPacket(target.getUUID(), target.getGameProfile().getName(),
                            stash.save(target.registryAccess())));
            // A fresh snapshot also updates the ruble total shown in the admin's player list.
            sendData(admin, admin.server);
        });
    }

    // -------------------------------------------------------------------------
    // View Character
    // -------------------------------------------------------------------------

    public static void handleViewCharacter(AdminViewCharacterPacket packet, IPayloadContext context) {
        // Read-only. Serializes the target's character attachment and sends it to the admin; an
        // offline target gets an error.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer admin)) return;
            if (!isRealAdmin(admin)) return;
            ServerPlayer target = admin.server.getPlayerList().getPlayer(packet.targetUuid());
            if (target == null) {
                admin.sendSystemMessage(Component.literal("§c[Admin] §fไม่พบผู้เล่นเป้าหมาย (ต้องออนไลน์ถึงจะดูตัวละครได้)"));
                return;
            }
            CharacterData character = target.getData(ModAttachments.CHARACTER.get());
            PacketDistributor.sendToPlayer(admin,
                    new AdminCharacterDataPacket(target.getUUID(), target.getGameProfile().getName(),
                            character.saveNBT(target.registryAccess())));
        });
    }

    // -------------------------------------------------------------------------
    // Hideout
    // -------------------------------------------------------------------------

    public static void handleViewHideout(AdminViewHideoutPacket packet, IPayloadContext context) {
        // Read-only. Sends the target's serialized hideout to the admin's hideout viewer.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer admin)) return;
            if (!isRealAdmin(admin)) return;
            ServerPlayer target = admin.server.getPlayerList().getPlayer(packet.targetUuid());
            if (target == null) {
                admin.sendSystemMessage(Component.literal("§c[Admin] §fไม่พบผู้เล่นเป้าหมาย (ต้องออนไลน์ถึงจะดู Hideout ได้)"));
                return;
            }
            HideoutData hideout = target.getData(ModAttachments.HIDEOUT.get());
            PacketDistributor.sendToPlayer(admin,
                    new AdminHideoutDataPacket(target.getUUID(), target.getGameProfile().getName(),
                            hideout.save(target.registryAccess())));
        });
    }

    /**
     * Sets one hideout module of an online target to the packet's level, clamped to the module's
     * range. For the STASH module it also resizes the stash grid, and it refuses to shrink the
     * grid below rows that still hold items.
     */
    public static void handleHideoutAction(AdminHideoutActionPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer admin)) return;
            if (!isRealAdmin(admin)) return;
            ServerPlayer target = admin.server.getPlayerList().getPlayer(packet.targetUuid());
            if (target == null) {
                admin.sendSystemMessage(Component.literal("§c[Admin] §fไม่พบผู้เล่นเป้าหมาย (offline แล้ว)"));
                return;
            }
            // A null from byName means no such module, and the handler ends before any data is
            // read or changed.
            HideoutModuleType type = HideoutModuleType.byName(packet.moduleName());
            if (type == null) {
                admin.sendSystemMessage(Component.literal("§c[Admin] §fไม่พบโมดูล: " + packet.moduleName()));
                return;
            }
            HideoutData hideout = target.getData(ModAttachments.HIDEOUT.get());
            // Clamped to 0 through the module's max level. If getMaxLevel() were 4, a requested 9
            // would become 4 and -2 would become 0.
            int clampedLevel = Math.max(0, Math.min(packet.level(), type.getMaxLevel()));

            // Refuse to shrink the stash below rows that still hold items.
            if (type == HideoutModuleType.STASH && clampedLevel < hideout.getModuleLevel(type)) {
                // rowsNeeded is the largest bottom edge of any item, its gridY plus its height. It
                // starts at 1, so an empty stash needs one row. An item at gridY 50 with height 2
                // needs 52 rows.
                int rowsNeeded = 1;
                for (PlacedItem p : target.getData(ModAttachments.STASH.get()).getStash().getItems()) {
                    rowsNeeded = Math.max(rowsNeeded, p.getGridY() + p.getItem().getHeight());
                }
                // Rows per level: 30 for levels 0 and 1, plus 14 for each level above 1, capped at
                // 194. Level 3 gives 30 + 2*14 = 58, and level 13 would give 198, which is capped
                // to 194. With the item above, dropping to level 2 (44 rows) is refused.
                int newHeight = Math.min(30 + Math.max(0, clampedLevel - 1) * 14, 194);
                if (rowsNeeded > newHeight) {
                    admin.sendSystemMessage(Component.literal("§c[Admin] §fไม่สามารถลด STASH ของ §e"
                            + target.getGameProfile().getName()
                            + " §fได้ — ยังมีไอเทมค้างอยู่ในแถวที่เกินความสูงระดับใหม่"));
                    return;
                }
            }

            // Reached when the level goes up or stays the same, when the module is not STASH, or
            // when every stash item fits within the new height.
            hideout.setModuleLevel(type, clampedLevel);
            if (type == HideoutModuleType.STASH) {
                // The height uses the level read back from the hideout and the same formula as the
                // shrink check. The two formulas must stay identical, or the check would test a
                // different height from the one applied.
                int stashLevel = hideout.getModuleLevel(HideoutModuleType.STASH);
                StashData stashData = target.getData(ModAttachments.STASH.get());
                int targetHeight = Math.min(30 + Math.max(0, stashLevel - 1) * 14, 194);
                stashData.setStashHeight(targetHeight);
                // StashSync sends the resized stash to the target's client.
                StashSync.send(target, stashData);
            }
            // The target's client gets the new hideout, and the admin's hideout viewer gets the
            // same serialized data. No general snapshot is sent from this handler.
            PacketDistributor.sendToPlayer(target, new SyncHideoutPacket(hideout.save(target.registryAccess())));
            PacketDistributor.sendToPlayer(admin,
                    new AdminHideoutDataPacket(target.getUUID(), target.getGameProfile().getName(),
                            hideout.save(target.registryAccess())));
            // The level in the message is read back from the hideout, not taken from the packet.
            admin.sendSystemMessage(Component.literal("§a[Admin] §fตั้ง §e" + type.getDisplayName()
                    + " §fของ §e" + target.getGameProfile().getName()
                    + " §fเป็นระดับ §b" + hideout.getModuleLevel(type)));
        });
    }

    // -------------------------------------------------------------------------
    // Trader Offers
    // -------------------------------------------------------------------------

    public static void handleTradeAction(AdminTradeActionPacket packet, IPayloadContext context) {
        // Adds, removes or reprices one trader offer. The side string picks the buy or sell list,
        // and success is decided by TraderOfferManager.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer admin)) return;
            if (!isRealAdmin(admin)) {
                admin.sendSystemMessage(Component.literal("§cคุณไม่มีสิทธิ์ใช้งาน Admin Panel"));
                return;
            }
            // The trader id must exactly equal the id of one trader in TraderData.getAll(); the
            // stream stops at the first match.
            boolean traderExists = TraderData.getAll().stream().anyMatch(t -> t.id().equals(packet.traderId()));
            if (!traderExists) {
                admin.sendSystemMessage(Component.literal("§c[Admin] §fไม่พบเทรดเดอร์: " + packet.traderId()));
                return;
            }
            // Only the exact string SELL gets the sell label, and any other side value is labelled
            // as buying. The side string itself goes unchanged to TraderOfferManager.
            String sideLabel = "SELL".equals(packet.side()) ? "ขาย" : "ซื้อ";
            boolean ok = false;
            switch (packet.action()) {
                case ADD_OFFER -> {
                    ok = TraderOfferManager.addOffer(packet.traderId(), packet.side(), packet.itemId(),
                            packet.price(), packet.minLevel(), packet.currency());
                    if (ok) {
                        admin.sendSystemMessage(Component.literal("§a[Admin] §fเพิ่ม offer §e" + packet.itemId()
                                + " §f(ราคา " + packet.price() + ") ให้ §e" + packet.traderId()
                                + " §f(" + sideLabel + ")"));
                    } else {
                        admin.sendSystemMessage(Component.literal(
                                "§c[Admin] §fเพิ่ม offer ไม่สำเร็จ — ตรวจสอบ item id / ราคา / ระดับ"));
                    }
                }
                case REMOVE_OFFER -> {
                    // A failed removal sends no message at all.
                    ok = TraderOfferManager.removeOffer(packet.traderId(), packet.side(), packet.itemId());
                    if (ok) {
                        admin.sendSystemMessage(Component.literal("§a[Admin] §fลบ offer §e" + packet.itemId()
                                + " §fของ §e" + packet.traderId() + " §f(" + sideLabel + ") เรียบร้อย"));
                    }
                }
                case SET_PRICE -> {
                    ok = TraderOfferManager.setPrice(packet.traderId(), packet.side(), packet.itemId(),
                            packet.price());
                    if (ok) {
                        admin.sendSystemMessage(Component.literal("§a[Admin] §fตั้งราคา §e" + packet.itemId()
                                + " §f= " + packet.price() + " (§e" + packet.traderId() + " " + sideLabel + ")"));
                    } else {
                        admin.sendSystemMessage(Component.literal(
                                "§c[Admin] §fตั้งราคาไม่สำเร็จ — ราคาต้องมากกว่า 0 และ offer ต้องไม่ถูกลบไปแล้ว"));
                    }
                }
            }
            // Trader data is refreshed and offers are broadcast only after a successful change. A
            // failure leaves both as they were.
            if (ok) {
                TraderData.refresh();
                TraderOfferManager.broadcast();
            }
        });
    }

    // -------------------------------------------------------------------------
    // Shop Items
    // -------------------------------------------------------------------------

    public static void handleShopItemAction(AdminShopItemActionPacket packet, IPayloadContext context) {
        // Edits shop items. ADD takes an item id, while UPDATE and REMOVE take the stored entry
        // id.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer admin)) return;
            if (!isRealAdmin(admin)) {
                admin.sendSystemMessage(Component.literal("§cคุณไม่มีสิทธิ์ใช้งาน Admin Panel"));
                return;
            }
            // ADD and UPDATE count as success when the manager returns a non-null entry, and
            // REMOVE returns its boolean directly. Any success is broadcast.
            boolean ok = switch (packet.action()) {
                case ADD -> ShopItemConfigManager.add(packet.itemId(), packet.count(), packet.priceBs()) != null;
                case UPDATE -> ShopItemConfigManager.update(packet.id(), packet.count(), packet.priceBs(),
                        packet.enabled()) != null;
                case REMOVE -> ShopItemConfigManager.remove(packet.id());
            };
            if (ok) {
                admin.sendSystemMessage(Component.literal("§a[Admin] §fอัปเดตสินค้าใน Shop เรียบร้อย"));
                ShopItemConfigManager.broadcast();
            } else {
                admin.sendSystemMessage(Component.literal(
                        "§c[Admin] §fอัปเดตสินค้าใน Shop ไม่สำเร็จ — ตรวจ item / จำนวน (1-999) / ราคา (1-1000000)"));
            }
        });
    }

    // -------------------------------------------------------------------------
    // Barter
    // -------------------------------------------------------------------------

    public static void handleBarterAction(AdminBarterActionPacket packet, IPayloadContext context) {
        // Builds barter offers from input strings and then adds or updates them through
        // BarterConfigManager, or removes an offer by its id.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer admin)) return;
            if (!isRealAdmin(admin)) {
                admin.sendSystemMessage(Component.literal("§cคุณไม่มีสิทธิ์ใช้งาน Admin Panel"));
                return;
            }
            switch (packet.action()) {
                case ADD_OFFER, UPDATE_OFFER -> {
                    List<BarterConfigManager.BarterInput> inputs = new ArrayList<>();
                    for (String s : packet.inputs()) {
                        // Null and blank input lines are skipped, so empty rows add nothing to the
                        // offer.
                        if (s == null || s.isBlank()) continue;
                        int lastColon = s.lastIndexOf(':');
                        // The last colon must have text on both sides. A result of -1 (no colon),
                        // 0 (leading colon) or the last index (trailing colon) is rejected. One
                        // bad line aborts the whole action, with nothing saved.
                        if (lastColon <= 0 || lastColon == s.length() - 1) {
                            admin.sendSystemMessage(Component.literal("§c[Admin] §fรูปแบบ input ผิด: \"" + s
                                    + "\" (ต้องเป็น itemId:count เช่น syvilor:aluminum_splint:1)"));
                            return;
                        }
                        // Accepts itemId:count or itemId:count:repValueRubles; item ids may contain a colon.
                        int repValueRubles = 0;
                        int count;
                        String itemId;
                        try {
                            // The trailing number is always parsed first, and a non-number there
                            // goes to the outer catch. For syvilor:aluminum_splint:1, the text
                            // between the last two colons (aluminum_splint) is not a number, so
                            // count is 1 and the id keeps its namespace. For
                            // syvilor:aluminum_splint:2:500 that text is 2, so count is 2 and
                            // repValueRubles is 500.
                            int lastValue = Integer.parseInt(s.substring(lastColon + 1).trim());
                            int secondLastColon = s.lastIndexOf(':', lastColon - 1);
                            // A second colon must exist and not sit at index 0. With stick:3 there
                            // is none, so count is 3 and the id is stick. A bare id with three
                            // fields, such as a:1:2, is read as count 1 and rep value 2.
                            if (secondLastColon > 0) {
                                try {
                                    count = Integer.parseInt(s.substring(secondLastColon + 1, lastColon).trim());
                                    repValueRubles = lastValue;
                                    itemId = s.substring(0, secondLastColon).trim();
                                } catch (NumberFormatException noRepValue) {
                                    count = lastValue;
                                    itemId = s.substring(0, lastColon).trim();
                                }
                            } else {
                                count = lastValue;
                                itemId = s.substring(0, lastColon).trim();
                            }
                        } catch (NumberFormatException e) {
                            admin.sendSystemMessage(Component.literal("§c[Admin] §fรูปแบบ input ผิด: \"" + s
                                    + "\" (ต้องเป็น itemId:count หรือ itemId:count:repValueRubles)"));
                            return;
                        }
                        inputs.add(new BarterConfigManager.BarterInput(itemId, count, repValueRubles));
                    }
                    // UPDATE_OFFER finds the existing offer by offerId and does not pass traderId,
                    // while ADD_OFFER uses traderId. Either call returns null on failure.
                    boolean update = packet.action() == AdminBarterActionPacket.BarterAction.UPDATE_OFFER;
                    BarterConfigManager.BarterOffer created = update
                            ? BarterConfigManager.updateOffer(packet.offerId(), inputs, packet.outputItemId(),
                                    packet.outputCount(), packet.minLevel())
                            : BarterConfigManager.addOffer(packet.traderId(), inputs, packet.outputItemId(),
                                    packet.outputCount(), packet.minLevel());
                    if (created != null) {
                        // The confirmation lists the inputs as stored in the returned offer,
                        // joined with " + ", and adds the rep value only when it is above 0, as in
                        // "syvilor:aluminum_splint x2 (rep 500 RUB ea)".
                        StringBuilder sb = new StringBuilder();
                        for (BarterConfigManager.BarterInput in : created.inputs()) {
                            if (sb.length() > 0) sb.append(" + ");
                            sb.append(in.itemId()).append(" x").append(in.count());
                            if (in.repValueRubles() > 0) {
                                sb.append(" (rep ").append(in.repValueRubles()).append(" RUB ea)");
                            }
                        }
                        admin.sendSystemMessage(Component.literal("§a[Admin] §f" + (update ? "แก้ไข" : "เพิ่ม")
                                + " recipe แลกของ: §e" + sb + " §f→ §e" + created.outputItemId() + " x"
                                + created.outputCount() + " §f(เทรดเดอร์ " + created.traderId()
                                + ", LL" + created.minLevel() + ")"));
                        BarterConfigManager.broadcast();
                    } else {
                        admin.sendSystemMessage(Component.literal("§c[Admin] §f" + (update ? "แก้ไข" : "เพิ่ม")
                                + " recipe ไม่สำเร็จ — ตรวจสอบ เทรดเดอร์ / item id / จำนวน"));
                    }
                }
                case REMOVE_OFFER -> {
                    // Removal needs only the offer id. Success is broadcast, and a missing id is
                    // reported.
                    boolean ok = BarterConfigManager.removeOffer(packet.offerId());
                    if (ok) {
                        admin.sendSystemMessage(Component.literal("§a[Admin] §fลบ recipe " + packet.offerId()
                                + " เรียบร้อย"));
                        BarterConfigManager.broadcast();
                    } else {
                        admin.sendSystemMessage(Component.literal("§c[Admin] §fไม่พบ recipe " + packet.offerId()));
                    }
                }
            }
        });
    }

    // -------------------------------------------------------------------------
    // Crafting
    // -------------------------------------------------------------------------

    public static void handleCraftingAction(AdminCraftingActionPacket packet, IPayloadContext context) {
        // Sets, resets or deletes crafting recipes by recipe id. Crafting inputs accept only the
        // itemId:count form, split at the last colon.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer admin)) return;
            if (!isRealAdmin(admin)) {
                admin.sendSystemMessage(Component.literal("§cคุณไม่มีสิทธิ์ใช้งาน Admin Panel"));
                return;
            }
            switch (packet.action()) {
                case SET_RECIPE -> {
                    List<CraftingConfigManager.RecipeInput> inputs = new ArrayList<>();
                    for (String s : packet.inputs()) {
                        if (s == null || s.isBlank()) continue;
                        int lastColon = s.lastIndexOf(':');
                        if (lastColon <= 0 || lastColon == s.length() - 1) {
                            admin.sendSystemMessage(Component.literal("§c[Admin] §fรูปแบบ input ผิด: \"" + s
                                    + "\" (ต้องเป็น itemId:count เช่น syvilor:aluminum_splint:1)"));
                            return;
                        }
                        try {
                            // syvilor:aluminum_splint:3 splits into syvilor:aluminum_splint and 3.
                            // A count of 0 or less, or a non-number after the colon, aborts the
                            // whole action with no recipe saved.
                            int count = Integer.parseInt(s.substring(lastColon + 1).trim());
                            if (count < 1) {
                                admin.sendSystemMessage(Component.literal("§c[Admin] §fจำนวนต้องมากกว่า 0: \""
                                        + s + "\""));
                                return;
                            }
                            inputs.add(new CraftingConfigManager.RecipeInput(s.substring(0, lastColon).trim(), count));
                        } catch (NumberFormatException e) {
                            admin.sendSystemMessage(Component.literal("§c[Admin] §fรูปแบบ input ผิด: \"" + s
                                    + "\" (ต้องเป็น itemId:count)"));
                            return;
                        }
                    }
                    // Every recipe field comes straight from the packet, and setRecipe alone
                    // decides whether it is accepted.
                    boolean ok = CraftingConfigManager.setRecipe(packet.recipeId(), packet.enabled(),
                            packet.moduleName(), packet.moduleLevel(), packet.durationSeconds(), inputs,
                            packet.outputCount(), packet.outputItemId());
                    if (ok) {
                        // The recipe is resolved again after saving so the message can use its
                        // output item's name. If resolve returns null, the raw recipe id is shown.
                        CraftingRecipe recipe = CraftingConfigManager.resolve(packet.recipeId());
                        admin.sendSystemMessage(Component.literal("§a[Admin] §fตั้งค่า recipe §e"
                                + (recipe != null ? recipe.output().getHoverName().getString() : packet.recipeId())
                                + " §fเรียบร้อย (โมดูล " + packet.moduleName() + " Lv." + packet.moduleLevel()
                                + ", เวลา " + CraftingRecipes.formatMinutes(packet.durationSeconds())
                                + (packet.enabled() ? "" : ", ปิดใช้งาน") + ")"));
                        CraftingConfigManager.broadcast();
                    } else {
                        admin.sendSystemMessage(Component.literal(
                                "§c[Admin] §fตั้งค่า recipe ไม่สำเร็จ — ตรวจสอบ recipe id / โมดูล / ไอเทม"));
                    }
                }
                case RESET_RECIPE -> {
                    // The active-job check runs only for recipes that isCustom reports as custom.
                    // For other recipes, reset goes ahead even while someone is crafting them.
                    if (CraftingConfigManager.isCustom(packet.recipeId())
                            && hasActiveCraftJob(admin, packet.recipeId())) {
                        admin.sendSystemMessage(Component.literal("§c[Admin] §fลบ recipe ไม่ได้ — มีผู้เล่นกำลัง craft อยู่"));
                        return;
                    }
                    boolean ok = CraftingConfigManager.resetRecipe(packet.recipeId());
                    if (ok) {
                        admin.sendSystemMessage(Component.literal("§a[Admin] §fรีเซ็ต recipe " + packet.recipeId()
                                + " กลับเป็นค่าเริ่มต้นเรียบร้อย"));
                        CraftingConfigManager.broadcast();
                    } else {
                        admin.sendSystemMessage(Component.literal("§c[Admin] §fไม่พบ override ของ recipe "
                                + packet.recipeId()));
                    }
                }
                case DELETE_RECIPE -> {
                    // Same guard as reset: a custom recipe with a running job on any online player
                    // cannot be deleted.
                    if (CraftingConfigManager.isCustom(packet.recipeId())
                            && hasActiveCraftJob(admin, packet.recipeId())) {
                        admin.sendSystemMessage(Component.literal("§c[Admin] §fลบ recipe ไม่ได้ — มีผู้เล่นกำลัง craft อยู่"));
                        return;
                    }
                    boolean ok = CraftingConfigManager.removeRecipe(packet.recipeId());
                    if (ok) {
                        admin.sendSystemMessage(Component.literal("§a[Admin] §fลบ recipe " + packet.recipeId()
                                + " เรียบร้อย"));
                        CraftingConfigManager.broadcast();
                    } else {
                        admin.sendSystemMessage(Component.literal("§c[Admin] §fไม่พบ recipe " + packet.recipeId()));
                    }
                }
            }
        });
    }

    /** True if any online player has a craft job running for {@code recipeId}. */
    private static boolean hasActiveCraftJob(ServerPlayer admin, String recipeId) {
        // Only online players are scanned, so jobs held by offline players are not found. Players
        // with no hideout attachment are skipped.
        for (ServerPlayer p : admin.server.getPlayerList().getPlayers()) {
            HideoutData hideout = p.getData(ModAttachments.HIDEOUT.get());
            if (hideout == null) continue;
            for (HideoutData.CraftJob job : hideout.getCraftJobs()) {
                // The match is an exact comparison of recipe id strings.
                if (job.recipeId().equals(recipeId)) return true;
            }
        }
        return false;
    }

    // -------------------------------------------------------------------------
    // Starter Kits
    // -------------------------------------------------------------------------

    public static void handleStarterKitAction(AdminStarterKitActionPacket packet, IPayloadContext context) {
        // Edits the starter kits, one per faction. The faction string must pass isFaction before
        // any action runs.
        context.enqueueWork(() -> {
            Player contextPlayer = context.player();
            if (!(contextPlayer instanceof ServerPlayer admin)) return;
            if (!isRealAdmin(admin)) {
                admin.sendSystemMessage(Component.literal("§cคุณไม่มีสิทธิ์ใช้งาน Admin Panel"));
                return;
            }
            String faction = packet.faction();
            if (!StarterKitConfigManager.isFaction(faction)) {
                admin.sendSystemMessage(Component.literal("§c[Admin] §fไม่พบ faction: " + faction));
                return;
            }
            boolean ok = false;
            switch (packet.action()) {
                case SET_MONEY -> {
                    // SET_MONEY reuses the count field as the money amount. The message formats it
                    // with the default locale's digit grouping, so 25000 shows as 25,000 in
                    // English locales.
                    ok = StarterKitConfigManager.setMoney(faction, packet.count());
                    if (ok) {
                        admin.sendSystemMessage(Component.literal("§a[Admin] §fตั้งเงินเริ่มต้น " + faction
                                + " §f= §b" + String.format("%,d", packet.count()) + " §f₽"));
                    }
                }
                case ADD_ITEM -> {
                    ok = StarterKitConfigManager.addItem(faction, packet.itemId(), packet.count());
                    if (ok) {
                        admin.sendSystemMessage(Component.literal("§a[Admin] §fเพิ่ม §e" + packet.itemId()
                                + " §fx" + packet.count() + " §fเข้าชุด " + faction));
                    } else {
                        admin.sendSystemMessage(Component.literal(
                                "§c[Admin] §fเพิ่มไอเทมไม่สำเร็จ — ตรวจสอบ item id / จำนวน"));
                    }
                }
                case REMOVE_ITEM -> {
                    // REMOVE_ITEM reuses count as the list index of the item to remove, not as a
                    // quantity.
                    ok = StarterKitConfigManager.removeItem(faction, packet.count());
                    if (ok) {
                        admin.sendSystemMessage(Component.literal("§a[Admin] §fลบไอเทม (index " + packet.count()
                                + ") ออกจากชุด " + faction + " เรียบร้อย"));
                    }
                }
                case RESET -> {
                    ok = StarterKitConfigManager.resetFaction(faction);
                    if (ok) {
                        admin.sendSystemMessage(Component.literal("§a[Admin] §fรีเซ็ตชุด " + faction
                                + " กลับเป็นค่าเริ่มต้นเรียบร้อย"));
                    }
                }
            }
            // Only a successful change is broadcast. Failures of SET_MONEY, REMOVE_ITEM and RESET
            // send no message.
            if (ok) {
                StarterKitConfigManager.broadcast();
            }
        });
    }

    // -------------------------------------------------------------------------
    // Raid Timer Management
    // -------------------------------------------------------------------------

    /**
     * Admin Panel → "สิ้นสุด Raid" on an online player. Stops the
     * player's raid timer, pulls them out of the instance, and sends them
     * back to the safe zone.
     */
    private static void endRaid(ServerPlayer admin, MinecraftServer server, UUID targetUuid) {
        ServerPlayer target = server.getPlayerList().getPlayer(targetUuid);
        if (target == null) {
            admin.sendSystemMessage(Component.literal("§c[Admin] §fไม่พบผู้เล่นเป้าหมาย (offline แล้ว)"));
            return;
        }

        UUID uuid = target.getUUID();
        // Either condition is enough to go on: standing in a raid dimension, or having a timer
        // while outside one.
        boolean inRaid = RaidGameplayEvents.isRaidDimension(target.level());
        // A raid timer can still be active while the player is outside a
        // raid dimension; that case is ended too.
        boolean hasPausedTimer = RaidTimerHandler.hasActiveTimer(uuid);
        if (!inRaid && !hasPausedTimer) {
            admin.sendSystemMessage(Component.literal("§c[Admin] §fผู้เล่น "
                    + target.getGameProfile().getName() + " ไม่อยู่ใน raid"));
            return;
        }

        // Repeats the timer check. A player in a raid dimension with no timer skips the instance
        // cleanup and is only teleported and cleared.
        if (RaidTimerHandler.hasActiveTimer(uuid)) {
            // The instance key is read before the timer is stopped. The raid level and instance
            // are released only when a key was recorded.
            ResourceKey<Level> instanceKey = RaidTimerHandler.getPlayerInstanceKey(uuid);
            RaidTimerHandler.stopTimerForPlayer(target);
            if (instanceKey != null) {
                ServerLevel raidLevel = server.getLevel(instanceKey);
                // playerLeftRaid needs the loaded level, while playerLeftInstance works from the
                // key, so it still runs when the level is not loaded.
                if (raidLevel != null) RaidDimensionManager.playerLeftRaid(raidLevel);
                RaidInstanceManager.playerLeftInstance(instanceKey);
            }
        }

        // If the safe zone level is not loaded, the player stays where they are, although the
        // timer and instance cleanup above has already run. The fixed coordinates are the same
        // ones resetAll uses.
        ServerLevel safeZone = server.getLevel(SAFE_ZONE_KEY);
        if (safeZone != null) {
            target.teleportTo(safeZone, -328, 71, -203, 0f, 0f);
        }
        // Called for every target that gets this far, whether or not a timer was active.
        RaidTimerHandler.clearDisconnected(uuid);

        target.sendSystemMessage(Component.literal("§c[Raid] §fAdmin ได้สิ้นสุด Raid ของคุณ"));
        admin.sendSystemMessage(Component.literal("§a[Admin] §fสิ้นสุด Raid ของ §e"
                + target.getGameProfile().getName() + " §fเรียบร้อย"));
    }

    /**
     * Admin Panel → "รีเซ็ต" on a single instance row. Accepts a full
     * dimension id, or a path that is resolved under the syvilor
     * namespace.
     */
    private static void resetInstance(ServerPlayer admin, MinecraftServer server, String instanceName) {
        // A null or empty name is ignored without any message to the admin.
        if (instanceName == null || instanceName.isEmpty()) return;
        ResourceKey<Level> instanceKey = null;
        try {
            // ResourceLocation.parse throws on characters it does not allow. In that case the key
            // stays null and the namespace fallback below is tried. A bare path such as
            // "skadowsky_1" parses into the minecraft namespace, which has no such level, so it
            // also falls through to the syvilor namespace.
            instanceKey = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(instanceName));
        } catch (Exception ignored) {
        }
        ServerLevel level = server.getLevel(instanceKey);
        if (level == null) {
            // The second attempt treats the whole input as a path under syvilor.
            instanceKey = ResourceKey.create(Registries.DIMENSION,
                    ResourceLocation.fromNamespaceAndPath("syvilor", instanceName));
            level = server.getLevel(instanceKey);
        }
        if (level == null) {
            admin.sendSystemMessage(Component.literal("§c[Admin] §fไม่พบ instance: " + instanceName));
            return;
        }
        // The match is removed from matchmaking and then the instance is reset, under the key the
        // level was found with. The confirmation prints that resolved key, so skadowsky_1 is
        // reported as syvilor:skadowsky_1.
        MatchmakingManager.removeActiveMatch(instanceKey);
        RaidInstanceManager.autoResetInstance(instanceKey);
        admin.sendSystemMessage(Component.literal("§a[Admin] §fรีเซ็ต instance §e" + instanceKey.location() + " §fเรียบร้อย"));
    }

    /**
     * Admin Panel → "รีเซ็ต Raid ทั้งหมด". Resets instances 1-3 of every
     * active map, then ends the raid for everyone still in a raid
     * dimension (timer stopped, dimension freed, sent to the safe zone).
     */
    private static void resetAll(ServerPlayer admin, MinecraftServer server) {
        // A one-element array holding the number of loaded instances that were reset.
        int[] count = {0};
        // Three instances, numbered 1 to 3, are tried for every map name in RaidMaps.ACTIVE.
        for (String map : RaidMaps.ACTIVE) {
            for (int i = 1; i <= 3; i++) {
                // Instance ids are the map name plus "_1" to "_3", such as
                // syvilor:skadowsky_1. Levels that are not loaded are skipped and not
                // counted in the total.
                ResourceKey<Level> instanceKey = ResourceKey.create(Registries.DIMENSION,
                        ResourceLocation.fromNamespaceAndPath("syvilor", map + "_" + i));
                ServerLevel level = server.getLevel(instanceKey);
                if (level == null) continue;
                // Same order as resetInstance: the match is removed first, then the instance is
                // reset.
                MatchmakingManager.removeActiveMatch(instanceKey);
                RaidInstanceManager.autoResetInstance(instanceKey);
                count[0]++;
            }
        }
        // End the raid for anyone still inside a raid dimension.
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Only players standing in a raid dimension are moved. A player with a timer who is
            // outside a raid dimension is not handled by this loop.
            if (!RaidGameplayEvents.isRaidDimension(player.level())) continue;
            // If no instance key is recorded, the timer is still stopped but no level or instance
            // is released.
            ResourceKey<Level> instanceKey = RaidTimerHandler.getPlayerInstanceKey(player.getUUID());
            RaidTimerHandler.stopTimerForPlayer(player);
            if (instanceKey != null) {
                ServerLevel raidLevel = server.getLevel(instanceKey);
                if (raidLevel != null) RaidDimensionManager.playerLeftRaid(raidLevel);
                RaidInstanceManager.playerLeftInstance(instanceKey);
            }
            ServerLevel safeZone = server.getLevel(SAFE_ZONE_KEY);
            if (safeZone != null) {
                player.teleportTo(safeZone, -328, 71, -203, 0f, 0f);
            }
            player.sendSystemMessage(Component.literal("§c[Raid] §fAdmin ได้รีเซ็ต Raid ทั้งหมด"));
        }
        // The number reported counts reset instances, not moved players.
        admin.sendSystemMessage(Component.literal("§a[Admin] §fรีเซ็ต §e" + count[0] + " §finstance เรียบร้อย"));
    }

    // -------------------------------------------------------------------------
    // Give Money
    // -------------------------------------------------------------------------

    /**
     * Adds {@code amount} of {@code currency} (USD, EUR, BS/BSCOIN, or RUB
     * otherwise) to the target's stash. If it doesn't fit, the admin is told
     * the stash is full.
     */
    private static void giveMoney(ServerPlayer admin, MinecraftServer server, UUID targetUuid, String currency, int amount) {
        // Zero and negative amounts are rejected before the target is looked up.
        if (amount <= 0) {
            admin.sendSystemMessage(Component.literal("§c[Admin] §fจำนวนเงินต้องมากกว่า 0"));
            return;
        }

        ServerPlayer target = server.getPlayerList().getPlayer(targetUuid);
        if (target == null) {
            admin.sendSystemMessage(Component.literal("§c[Admin] §fไม่พบผู้เล่นเป้าหมาย (offline แล้ว)"));
            return;
        }

        StashData stash = target.getData(ModAttachments.STASH.get());
        // The currency is trimmed and upper-cased with Locale.ROOT, so " usd " becomes USD. Null
        // or blank means RUB, and any code not listed, such as GBP, also falls into the ruble
        // branch.
        String cur = currency == null || currency.isBlank() ? "RUB" : currency.trim().toUpperCase(Locale.ROOT);
        boolean added;
        String label;
        if ("USD".equals(cur)) {
            added = stash.getStash().addItem(currencyGridItem(USDItem.create(amount)));
            label = "$";
        } else if ("EUR".equals(cur)) {
            added = stash.getStash().addItem(currencyGridItem(EURItem.create(amount)));
            label = "€";
        } else if ("BS".equals(cur) || "BSCOIN".equals(cur)) {
            added = stash.getStash().addItem(currencyGridItem(BScoinItem.create(amount)));
            label = "BS";
        } else {
            // Rubles go through addRubles, while each other currency becomes one grid item built
            // by its item's create factory.
            added = stash.getStash().addRubles(amount);
            label = "₽";
        }
        // The stash is synced to the target only on success. A full stash sends no sync and only
        // tells the admin.
        if (added) {
            PacketDistributor.sendToPlayer(target,
                    new SyncStashPacket(stash.getStash().saveNBT(target.registryAccess())));
            target.sendSystemMessage(Component.literal("§a[Admin] §fได้รับเงิน §e" + amount + " §f" + label));
            admin.sendSystemMessage(Component.literal("§a[Admin] §fให้เงิน §e" + amount + " " + label + " §fแก่ §e"
                    + target.getGameProfile().getName()));
        } else {
            admin.sendSystemMessage(Component.literal("§c[Admin] §fStash ของ " + target.getGameProfile().getName()
                    + " เต็ม ไม่สามารถเพิ่มเงินได้"));
        }
    }

    /**
     * Wraps a stack in a GridItem whose width and height come from GridItemSizeRegistry's size for
     * that stack.
     */
    private static GridItem currencyGridItem(ItemStack stack) {
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack);
        return new GridItem(stack, size.width(), size.height());
    }

    // -------------------------------------------------------------------------
    // Give Item
    // -------------------------------------------------------------------------

    /**
     * Pushes {@code count} (clamped to 1-64) of the registry item
     * {@code itemId} into the target's stash, split into stacks of the
     * item's max stack size.
     */
    private static void giveItem(ServerPlayer admin, MinecraftServer server, UUID targetUuid, String itemId, int count) {
        // A null or empty id returns without any message.
        if (itemId == null || itemId.isEmpty()) return;

        ServerPlayer target = server.getPlayerList().getPlayer(targetUuid);
        if (target == null) {
            admin.sendSystemMessage(Component.literal("§c[Admin] §fไม่พบผู้เล่นเป้าหมาย (offline แล้ว)"));
            return;
        }

        // tryParse returns null for malformed ids instead of throwing.
        ResourceLocation id = ResourceLocation.tryParse(itemId);
        if (id == null) {
            admin.sendSystemMessage(Component.literal("§c[Admin] §fItem ID ไม่ถูกต้อง: " + itemId));
            return;
        }
        // The item registry returns air for unknown ids, so the AIR check is what catches an id
        // with no item behind it.
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == null || item == Items.AIR) {
            admin.sendSystemMessage(Component.literal("§c[Admin] §fไม่พบไอเทม: " + itemId));
            return;
        }

        // Clamped to 1 through 64: 100 becomes 64, and 0 or -5 become 1.
        int safeCount = Math.max(1, Math.min(64, count));
        // Every stack, whatever the item, passes through FirearmItem.withDefaultMods before it is
        // copied into pieces.
        ItemStack stack = FirearmItem.withDefaultMods(new ItemStack(item));
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(item);
        StashData stash = target.getData(ModAttachments.STASH.get());

        boolean allPlaced = true;
        // Example with a max stack size of 16 and 40 requested: pieces of 16, 16 and 8 are added,
        // with remaining going 40, 24, 8 and then -8, which ends the loop. The max with 1 keeps
        // the step above zero.
        int perStack = Math.max(1, stack.getMaxStackSize());
        int remaining = safeCount;
        while (remaining > 0) {
            ItemStack piece = stack.copyWithCount(Math.min(remaining, perStack));
            // Each piece gets the size looked up for the item. The first piece that does not fit
            // stops the loop, and pieces added before it stay in the stash.
            if (!stash.getStash().addItem(new GridItem(piece, size.width(), size.height()))) {
                allPlaced = false;
                break;
            }
            remaining -= perStack;
        }

        if (allPlaced) {
            PacketDistributor.sendToPlayer(target,
                    new SyncStashPacket(stash.getStash().saveNBT(target.registryAccess())));
            target.sendSystemMessage(Component.literal("§a[Admin] §fได้รับไอเทม §e" + stack.getHoverName().getString()
                    + " §fx" + safeCount));
            admin.sendSystemMessage(Component.literal("§a[Admin] §fให้ไอเทม §e" + stack.getHoverName().getString()
                    + " §fx" + safeCount + " §fแก่ §e" + target.getGameProfile().getName()));
        } else {
            // The failure branch still syncs because the pieces placed before the stash filled up
            // are kept.
            PacketDistributor.sendToPlayer(target,
                    new SyncStashPacket(stash.getStash().saveNBT(target.registryAccess())));
            admin.sendSystemMessage(Component.literal("§c[Admin] §fStash ของ " + target.getGameProfile().getName()
                    + " เต็ม ไม่สามารถเพิ่มไอเทมได้"));
        }
    }

    // -------------------------------------------------------------------------
    // Config
    // -------------------------------------------------------------------------

    private static void setConfig(ServerPlayer admin, String key, String value) {
        // The key is offered to each manager in turn, and the first one that accepts it applies
        // it. The same failure message covers an unknown key and a value that was rejected.
        if (MatchConfig.applyOption(key, value)) {
            MatchConfig.saveConfig();
            admin.sendSystemMessage(Component.literal("§a[Admin] §fอัปเดต config §e" + key + " §f= §b" + value));
        } else if (ScavAiConfigManager.applyOption(key, value)) {
            admin.sendSystemMessage(Component.literal("§a[Admin] §fอัปเดต Scav config §e" + key + " §f= §b" + value));
        } else if (LootContainerConfigManager.applyOption(key, value)) {
            admin.sendSystemMessage(Component.literal("§a[Admin] §fอัปเดต Loot config §e" + key + " §f= §b" + value));
        } else if (ShopConfigManager.applyOption(key, value)) {
            admin.sendSystemMessage(Component.literal("§a[Admin] §fอัปเดต Shop config §e" + key + " §f= §b" + value));
        } else {
            admin.sendSystemMessage(Component.literal("§c[Admin] §fไม่สามารถอัปเดต config §e" + key + " §f= §b" + value));
        }
    }

    private static void addScavSpawn(ServerPlayer admin, String xyz) {
        // The point is parsed from argA, or the admin's own block position is used. The spawn list
        // is chosen by the map of the dimension the admin is standing in.
        BlockPos pos = parseBlockPos(xyz, admin.blockPosition());
        // A false result from addPoint is reported as a point that already exists.
        if (ScavSpawnConfigManager.addPoint(mapOf(admin), pos)) {
            admin.sendSystemMessage(Component.literal("§a[Admin] §fเพิ่มจุดเกิด Scav ที่ §e"
                    + pos.getX() + ", " + pos.getY() + ", " + pos.getZ()));
        } else {
            admin.sendSystemMessage(Component.literal("§e[Admin] §fจุดเกิด Scav นี้มีอยู่แล้ว"));
        }
    }

    /** Parses `x y z` or `x,y,z`; falls back to the caller's position on invalid input. */
    private static BlockPos parseBlockPos(String xyz, BlockPos fallback) {
        if (xyz == null || xyz.isBlank()) return fallback;
        // Splitting on runs of commas and whitespace accepts "10 64 -5", "10,64,-5" and "10, 64,
        // -5". Two or four numbers, or any non-integer, give the fallback.
        String[] parts = xyz.trim().split("[,\\s]+");
        if (parts.length != 3) return fallback;
        try {
            return new BlockPos(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static void removeNearestScavSpawn(ServerPlayer admin) {
        // The nearest point is measured from the admin's block position within the admin's current
        // map list. A null result is reported as a refusal.
        BlockPos removed = ScavSpawnConfigManager.removeNearest(mapOf(admin), admin.blockPosition());
        if (removed == null) {
            admin.sendSystemMessage(Component.literal("§c[Admin] §fลบไม่ได้ ต้องเหลือจุดเกิด Scav อย่างน้อย 1 จุด"));
        } else {
            admin.sendSystemMessage(Component.literal("§a[Admin] §fลบจุดเกิด Scav ใกล้สุดที่ §e"
                    + removed.getX() + ", " + removed.getY() + ", " + removed.getZ()));
        }
    }

    private static void removeScavSpawnIndex(ServerPlayer admin, int index) {
        // removeAt takes a bare index and no map, unlike removeNearest. A null result is reported
        // as a bad index or a single remaining point.
        BlockPos removed = ScavSpawnConfigManager.removeAt(index);
        if (removed == null) {
            admin.sendSystemMessage(Component.literal("§c[Admin] §fลบจุดเกิด Scav ไม่ได้ index ไม่ถูกต้องหรือเหลือจุดเดียว"));
        } else {
            admin.sendSystemMessage(Component.literal("§a[Admin] §fลบจุดเกิด Scav #" + index + " ที่ §e"
                    + removed.getX() + ", " + removed.getY() + ", " + removed.getZ()));
        }
    }

    private static String mapOf(ServerPlayer admin) {
        // Outside a raid instance getMapForInstance gives null, and the skadowsky map is used
        // instead.
        String map = RaidInstanceManager.getMapForInstance(admin.level().dimension());
        return map != null ? map : "skadowsky";
    }

    private static void resetScavSpawns(ServerPlayer admin) {
        // Restores the default spawn points; no map is passed to resetDefaults.
        ScavSpawnConfigManager.resetDefaults();
        admin.sendSystemMessage(Component.literal("§a[Admin] §fรีเซ็ตจุดเกิด Scav เป็นค่าเริ่มต้นแล้ว"));
    }

    // -------------------------------------------------------------------------
    // Player Editor
    // -------------------------------------------------------------------------

    private static ServerPlayer resolveTarget(ServerPlayer admin, MinecraftServer server, UUID targetUuid) {
        // A null UUID is treated as an offline target. The not-found message is sent here, so
        // callers only need to return on null.
        ServerPlayer target = targetUuid == null ? null : server.getPlayerList().getPlayer(targetUuid);
        if (target == null) {
            admin.sendSystemMessage(Component.literal("§c[Admin] §fไม่พบผู้เล่นเป้าหมาย (offline แล้ว)"));
        }
        return target;
    }

    private static void setLevel(ServerPlayer admin, MinecraftServer server, UUID targetUuid, int value, boolean relative) {
        ServerPlayer target = resolveTarget(admin, server, targetUuid);
        if (target == null) return;
        ReputationData rep = target.getData(ModAttachments.REPUTATION.get());
        int before = rep.getLevel();
        // The level is clamped to 1 through 79. From level 10, ADD_LEVEL 5 gives 15 and ADD_LEVEL
        // -20 gives 1, while SET_LEVEL 120 gives 79.
        int level = Math.max(1, Math.min(79, relative ? before + value : value));
        // The level is stored as XP. The total is replaced with the cumulative value for the new
        // level, so XP earned within the old level is not kept.
        rep.setXp(ReputationData.getCumulativeXpForLevel(level));
        syncProgression(target, rep);
        admin.sendSystemMessage(Component.literal("§a[Admin] §f" + target.getGameProfile().getName()
                + " เลเวล §e" + before + " §f→ §e" + level));
        target.sendSystemMessage(Component.literal("§e[Admin] §fเลเวลของคุณถูกตั้งเป็น §e" + level));
    }

    private static void addXp(ServerPlayer admin, MinecraftServer server, UUID targetUuid, int amount) {
        ServerPlayer target = resolveTarget(admin, server, targetUuid);
        // A zero amount returns without a message. The new total is floored at 0, so 300 XP with
        // -500 becomes 0.
        if (target == null || amount == 0) return;
        ReputationData rep = target.getData(ModAttachments.REPUTATION.get());
        int before = rep.getLevel();
        rep.setXp(Math.max(0, rep.getXp() + amount));
        syncProgression(target, rep);
        // The message shows the level before and after, which can jump several levels for a large
        // amount.
        admin.sendSystemMessage(Component.literal("§a[Admin] §f" + target.getGameProfile().getName()
                + (amount > 0 ? " +" : " ") + amount + " XP §7(เลเวล " + before + " → " + rep.getLevel() + ")"));
    }

    private static void addReputation(ServerPlayer admin, MinecraftServer server, UUID targetUuid, String rawAmount) {
        ServerPlayer target = resolveTarget(admin, server, targetUuid);
        if (target == null) return;
        float amount;
        try {
            // The amount arrives as text in argA and may be negative or fractional. Text that is
            // not a number is reported to the admin.
            amount = Float.parseFloat(rawAmount);
        } catch (NumberFormatException e) {
            admin.sendSystemMessage(Component.literal("§c[Admin] §fค่า reputation ไม่ถูกต้อง: " + rawAmount));
            return;
        }
        ReputationData rep = target.getData(ModAttachments.REPUTATION.get());
        rep.addReputation(amount);
        syncProgression(target, rep);
        // The message shows the resulting total, rounded to two decimals.
        admin.sendSystemMessage(Component.literal("§a[Admin] §f" + target.getGameProfile().getName()
                + " reputation → §e" + String.format("%.2f", rep.getReputation())));
    }

    private static void healPlayer(ServerPlayer admin, MinecraftServer server, UUID targetUuid) {
        ServerPlayer target = resolveTarget(admin, server, targetUuid);
        if (target == null) return;
        // A new BodyPartHpData replaces the attachment instead of the old one being edited, and
        // the same object is then sent to the client.
        BodyPartHpData fresh = new BodyPartHpData();
        target.setData(ModAttachments.BODY_PARTS.get(), fresh);
        // Vanilla health is filled separately from the mod's per-part hp.
        target.setHealth(target.getMaxHealth());
        PacketDistributor.sendToPlayer(target, SyncBodyPartsPacket.of(fresh));
        // Energy and hydration are both set to 100 and synced together in one vitals packet.
        target.setData(ModAttachments.ENERGY, 100f);
        target.setData(ModAttachments.HYDRATION, 100f);
        PacketDistributor.sendToPlayer(target, new SyncVitalsPacket(100f, 100f));
        admin.sendSystemMessage(Component.literal("§a[Admin] §fรักษา §e" + target.getGameProfile().getName() + " §fเต็มแล้ว"));
        target.sendSystemMessage(Component.literal("§a[Admin] §fคุณถูกรักษาจนเต็ม"));
    }

    private static void setGameMode(ServerPlayer admin, MinecraftServer server, UUID targetUuid, String modeName) {
        ServerPlayer target = resolveTarget(admin, server, targetUuid);
        if (target == null) return;
        // Lower-casing lets CREATIVE or Survival match. byName returns the given null default for
        // unknown names.
        GameType mode = GameType.byName(modeName == null ? "" : modeName.toLowerCase(Locale.ROOT), null);
        if (mode == null) {
            admin.sendSystemMessage(Component.literal("§c[Admin] §fไม่รู้จัก gamemode: " + modeName));
            return;
        }
        target.setGameMode(mode);
        admin.sendSystemMessage(Component.literal("§a[Admin] §fตั้ง gamemode ของ §e" + target.getGameProfile().getName()
                + " §fเป็น §e" + mode.getName()));
    }

    private static void killPlayer(ServerPlayer admin, MinecraftServer server, UUID targetUuid) {
        ServerPlayer target = resolveTarget(admin, server, targetUuid);
        if (target == null) return;
        // Uses the vanilla kill; only the admin gets a confirmation.
        target.kill();
        admin.sendSystemMessage(Component.literal("§a[Admin] §fฆ่า §e" + target.getGameProfile().getName()));
    }

    private static void clearEffects(ServerPlayer admin, MinecraftServer server, UUID targetUuid) {
        ServerPlayer target = resolveTarget(admin, server, targetUuid);
        if (target == null) return;
        target.removeAllEffects();
        admin.sendSystemMessage(Component.literal("§a[Admin] §fล้างเอฟเฟกต์ของ §e" + target.getGameProfile().getName() + " §fแล้ว"));
    }

    private static void messagePlayer(ServerPlayer admin, MinecraftServer server, UUID targetUuid, String text) {
        ServerPlayer target = resolveTarget(admin, server, targetUuid);
        if (target == null) return;
        if (text == null || text.isBlank()) {
            admin.sendSystemMessage(Component.literal("§c[Admin] §fพิมพ์ข้อความก่อน"));
            return;
        }
        // Text over 200 characters is cut to its first 200. The same text goes to the target's
        // chat and, through the true flag, to their action bar.
        String trimmed = text.length() > 200 ? text.substring(0, 200) : text;
        target.sendSystemMessage(Component.literal("§6[Admin] §f" + trimmed));
        target.displayClientMessage(Component.literal("§6[Admin] §f" + trimmed), true);
        admin.sendSystemMessage(Component.literal("§a[Admin] §fส่งข้อความถึง §e" + target.getGameProfile().getName()
                + "§f: " + trimmed));
    }

    private static void teleport(ServerPlayer admin, MinecraftServer server, UUID targetUuid, boolean toTarget) {
        ServerPlayer target = resolveTarget(admin, server, targetUuid);
        if (target == null) return;
        // Targeting yourself is refused before anyone is moved.
        if (target == admin) {
            admin.sendSystemMessage(Component.literal("§c[Admin] §fเป้าหมายคือตัวคุณเอง"));
            return;
        }
        // TELEPORT_TO moves the admin to the target, and BRING moves the target to the admin. The
        // moved player takes the anchor's level, position, yaw and pitch.
        ServerPlayer moved = toTarget ? admin : target;
        ServerPlayer anchor = toTarget ? target : admin;
        moved.teleportTo((ServerLevel) anchor.level(),
                anchor.getX(), anchor.getY(), anchor.getZ(), anchor.getYRot(), anchor.getXRot());
        admin.sendSystemMessage(Component.literal("§a[Admin] §f"
                + (toTarget ? "วาร์ปไปหา §e" : "เรียกมาหา §e") + target.getGameProfile().getName()));
    }

    /** Sends the updated progression to the target's client. */
    private static void syncProgression(ServerPlayer target, ReputationData rep) {
        // Sends the whole reputation state, with 0 and 0f as the first two arguments.
        PacketDistributor.sendToPlayer(target, SyncReputationPayload.from(0, 0f, rep));
    }

    // -------------------------------------------------------------------------
    // Kick
    // -------------------------------------------------------------------------

    private static void kick(ServerPlayer admin, MinecraftServer server, UUID targetUuid) {
        ServerPlayer target = server.getPlayerList().getPlayer(targetUuid);
        if (target == null) {
            admin.sendSystemMessage(Component.literal("§c[Admin] §fไม่พบผู้เล่นเป้าหมาย (offline แล้ว)"));
            return;
        }
        // Closes the target's connection with the given reason text. No ban or other record is
        // made.
        target.connection.disconnect(Component.literal("§cคุณถูก Admin เตะออกจากเซิร์ฟเวอร์"));
        admin.sendSystemMessage(Component.literal("§a[Admin] §fเตะผู้เล่น §e" + target.getGameProfile().getName()));
    }

    /** Sums the RUB amounts of all ruble items in the player's stash. */
    private static int countStashRubles(ServerPlayer player) {
        StashData stash = player.getData(ModAttachments.STASH.get());
        int total = 0;
        // Only stacks of the RUB item count, each adding its RUB_AMOUNT component or 0 if the
        // component is absent. Two stacks of 500 and 1200 sum to 1700, and other currencies are
        // ignored.
        for (PlacedItem placed : stash.getStash().getItems()) {
            ItemStack stack = placed.getItem().getStack();
            if (stack.is(ModItems.RUB.get())) {
                total += stack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
            }
        }
        return total;
    }
}
