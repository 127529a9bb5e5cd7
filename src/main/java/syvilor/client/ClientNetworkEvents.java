/*
 * Registers the client's handlers for every server-to-client payload on one NeoForge registrar,
 * pairing each payload type and codec with a handler that defers its work to the client main
 * thread through the payload context. Most handlers copy packet fields into static client holders
 * (flea, stamina, vitals, extraction, friends, corpse and search data) that screens and overlays
 * read later, or open or refresh the current screen only when it is of the matching type.
 * Loot-container, container-search and corpse-search handlers share state: start packets reset
 * LootContainerClientData or CorpseLootClientData and the search state, per-slot reveal packets
 * then patch the grid or snapshot in place, and corpse snapshot syncs strip cells that are not yet
 * revealed. Private helpers pick the weapon loot-open animation and the ambient sound that goes
 * with it. registerClientPayloads has to receive the registration event before any of these
 * payloads can be handled.
 */
package syvilor.client;

import syvilor.character.CharacterData;
import syvilor.character.starter.StarterKitConfigManager;
import syvilor.client.hideout.ClientHideoutData;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.overlay.FriendToastOverlay;
import syvilor.client.overlay.RejoinOverlay;
import syvilor.client.renderer.layer.PlayerGeckoBodyLayer;
import syvilor.client.screen.EndedRaidScreen;
import syvilor.client.screen.FriendsScreen;
import syvilor.client.screen.InvitePopupScreen;
import syvilor.client.screen.LobbyScreen;
import syvilor.client.screen.LoginScreen;
import syvilor.client.screen.MatchmakingScreen;
import syvilor.client.screen.RegisterScreen;
import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.client.weapon.DamageNumberManager;
import syvilor.config.ShopItemConfigManager;
import syvilor.gui.lootcontainer.LootContainerMenu;
import syvilor.gui.lootcontainer.LootContainerScreen;
import syvilor.hideout.CraftingConfigManager;
import syvilor.hideout.HideoutData;
import syvilor.inventory.grid.GridInventory;
import syvilor.launcher.LauncherHandoff;
import syvilor.launcher.LauncherSession;
import syvilor.loot.ContainerTypeInfo;
import syvilor.loot.search.SearchAmbientSoundConfig;
import syvilor.network.achievement.SyncAchievementsPayload;
import syvilor.network.admin.AdminCharacterDataPacket;
import syvilor.network.admin.AdminDataPacket;
import syvilor.network.admin.AdminHideoutDataPacket;
import syvilor.network.admin.AdminStashDataPacket;
import syvilor.network.admin.OpenAdminPanelPacket;
import syvilor.network.auth.LauncherLoginPacket;
import syvilor.network.auth.LoginResultPacket;
import syvilor.network.auth.OpenFactionScreenPacket;
import syvilor.network.auth.OpenHubScreenPacket;
import syvilor.network.auth.OpenLoginScreenPacket;
import syvilor.network.auth.OpenRegisterScreenPacket;
import syvilor.network.auth.RegisterResultPacket;
import syvilor.network.character.SyncActiveWeaponSlotPacket;
import syvilor.network.character.SyncCharacterPacket;
import syvilor.network.character.SyncPocketInventoryPacket;
import syvilor.network.character.SyncRemoteEquipmentPacket;
import syvilor.network.character.SyncRemoteEquipmentPacketHandler;
import syvilor.network.character.SyncWeaponSlotPacket;
import syvilor.network.corpse.OpenCorpseLootPayload;
import syvilor.network.corpse.SyncCorpseSnapshotPayload;
import syvilor.network.death.DeathInfoPayload;
import syvilor.network.eating.SyncEatingPacket;
import syvilor.network.edition.SyncEditionPacket;
import syvilor.network.extraction.ExtractionListPayload;
import syvilor.network.extraction.ExtractionListPayloadHandler;
import syvilor.network.extraction.ExtractionNamePayload;
import syvilor.network.extraction.ExtractionNamePayloadHandler;
import syvilor.network.extraction.ExtractionSyncPayload;
import syvilor.network.extraction.TimerSyncPayload;
import syvilor.network.extraction.TimerSyncPayloadHandler;
import syvilor.network.firearm.DamageNumberPayload;
import syvilor.network.firearm.PlayerFireAnimPayload;
import syvilor.network.firearm.ScavFireAnimPayload;
import syvilor.network.flea.FleaResultPacket;
import syvilor.network.flea.FleaSoldPacket;
import syvilor.network.flea.SyncFleaAccountPacket;
import syvilor.network.flea.SyncFleaOffersPacket;
import syvilor.network.flea.SyncFleaPriceStatsPacket;
import syvilor.network.flyover.AirDropVisualPacket;
import syvilor.network.flyover.FlyoverSoundPacket;
import syvilor.network.friends.FriendListSyncPacket;
import syvilor.network.friends.FriendRequestNotificationPacket;
import syvilor.network.friends.FriendStatusPacket;
import syvilor.network.friends.OnlinePlayersPacket;
import syvilor.network.grid.ClientPacketHandler;
import syvilor.network.hideout.SyncCraftingConfigPacket;
import syvilor.network.hideout.SyncHideoutPacket;
import syvilor.network.leaderboard.SyncLeaderboardPacket;
import syvilor.network.leaderboard.SyncPlayerProfilePacket;
import syvilor.network.lean.SyncLeanPacket;
import syvilor.network.lobby.LobbyInvitePayload;
import syvilor.network.lobby.LobbyStatePayload;
import syvilor.network.lootcontainer.OpenLootContainerPayload;
import syvilor.network.medical.BloodDecalPayload;
import syvilor.network.medical.SyncBodyPartsPacket;
import syvilor.network.medical.SyncContusionPacket;
import syvilor.network.medical.SyncPoisoningPacket;
import syvilor.network.message.MessageHistoryPacket;
import syvilor.network.pickup.PickupFailedPacket;
import syvilor.network.raid.RaidKillListPayload;
import syvilor.network.raid.ShowEndedRaidPayload;
import syvilor.network.raid.ShowRejoinOverlayPayload;
import syvilor.network.raid.TeamSyncPayload;
import syvilor.network.redeem.RedeemResultPacket;
import syvilor.network.reputation.SyncPlayerStatsPayload;
import syvilor.network.reputation.SyncRaidHistoryPayload;
import syvilor.network.reputation.SyncReputationPayload;
import syvilor.network.scav.SyncScavEquipmentPacket;
import syvilor.network.search.CorpseSearchStartedPayload;
import syvilor.network.search.CorpseSlotProgressPayload;
import syvilor.network.search.CorpseSlotRevealPayload;
import syvilor.network.search.SearchCancelledPayload;
import syvilor.network.search.SearchFinishedPayload;
import syvilor.network.search.SearchSlotRevealPayload;
import syvilor.network.search.SearchStartedPayload;
import syvilor.network.search.SlotSearchProgressPayload;
import syvilor.network.shop.SyncShopItemsPacket;
import syvilor.network.skill.SkillLevelUpPacket;
import syvilor.network.skill.SyncSkillsPacket;
import syvilor.network.stamina.SyncArmStaminaPacket;
import syvilor.network.stamina.SyncStaminaPacket;
import syvilor.network.stance.SyncStancePacket;
import syvilor.network.starter.SyncStarterKitConfigPacket;
import syvilor.network.stash.StashFullPacket;
import syvilor.network.stash.SyncStashDeltaPacket;
import syvilor.network.stash.SyncStashPacket;
import syvilor.network.trade.SyncBarterConfigPacket;
import syvilor.network.trade.SyncTraderOverridesPacket;
import syvilor.network.trade.SyncTraderRepPayload;
import syvilor.network.vitals.SyncPainkillerPacket;
import syvilor.network.vitals.SyncTremorPacket;
import syvilor.network.vitals.SyncVitalsPacket;
import syvilor.reputation.ReputationData;
import syvilor.trade.BarterConfigManager;
import syvilor.trade.TraderOfferManager;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Every member is static and the class keeps no fields of its own; handlers keep their results in
 * the static client data classes and screens they write to, so the order in which packets are
 * processed decides what those holders contain.
 */
public class ClientNetworkEvents {

    /** Registers the client-bound payload handlers. */
    public static void registerClientPayloads(RegisterPayloadHandlersEvent event) {
        // Every playToClient call below goes through this single registrar, so all these payloads
        // share its version string.
        final PayloadRegistrar registrar = event.registrar("1.0.0");

        registrar.playToClient(
                OpenRegisterScreenPacket.TYPE,
                OpenRegisterScreenPacket.STREAM_CODEC,
                (packet, context) -> {
                    // enqueueWork runs the lambda on the client main thread, where screens may be
                    // opened and client state is read by rendering; every handler in this method
                    // follows the same pattern, so rendering code that reads the holders sees
                    // whole updates.
                    context.enqueueWork(() -> {
                        ClientGUI.openRegisterScreen();
                    });
                });

        // Login — launcher token handoff if available, otherwise the login screen.
        registrar.playToClient(
                OpenLoginScreenPacket.TYPE,
                OpenLoginScreenPacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        // Launcher handoff path: if a launcher ticket is available,
                        // send its one-time token to the server to complete login
                        // without a password prompt.
                        // If no ticket is available, fall through to the password screen.
                        LauncherHandoff handoff = LauncherSession.take();
                        // LauncherSession.take() is called on every login-screen request; a
                        // non-null handoff sends only its game token to the server and opens no
                        // screen, so a later LoginResultPacket finds no LoginScreen and
                        // handleLoginResult changes nothing on this path.
                        if (handoff != null) {
                            PacketDistributor.sendToServer(new LauncherLoginPacket(handoff.gameToken()));
                        } else {
                            // The packet decides whether the login screen offers a register
                            // button; the flag is passed through unchanged.
                            ClientGUI.openLoginScreen(packet.showRegisterButton());
                        }
                    });
                });

        // Admin Panel
        registrar.playToClient(
                OpenAdminPanelPacket.TYPE,
                OpenAdminPanelPacket.STREAM_CODEC,
                (packet, context) -> {
                    // A method reference replaces the usual lambda here; openAdminPanel still runs
                    // on the main thread.
                    context.enqueueWork(ClientGUI::openAdminPanel);
                });

        registrar.playToClient(
                AdminDataPacket.TYPE,
                AdminDataPacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        Minecraft mc = Minecraft.getInstance();
                        // Admin data is applied only while AdminPanelScreen is the current screen;
                        // a packet that arrives after the panel closed or another screen opened is
                        // dropped, not buffered for later.
                        if (mc.screen instanceof syvilor.client.screen.AdminPanelScreen screen) {
                            screen.updateData(packet);
                        }
                    });
                });

        registrar.playToClient(
                AdminStashDataPacket.TYPE,
                AdminStashDataPacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        Minecraft mc = Minecraft.getInstance();
                        // Each admin view checks for its own screen type, so stash data reaches
                        // only the stash view and is discarded if that view is not open.
                        if (mc.screen instanceof syvilor.client.screen.AdminStashViewScreen screen) {
                            screen.setData(packet.targetUuid(), packet.targetName(), packet.stashTag());
                        }
                    });
                });

        registrar.playToClient(
                AdminCharacterDataPacket.TYPE,
                AdminCharacterDataPacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        Minecraft mc = Minecraft.getInstance();
                        // Character data goes only to the character view, passing the target's
                        // uuid, name and raw character tag for the screen to decode.
                        if (mc.screen instanceof syvilor.client.screen.AdminCharacterViewScreen screen) {
                            screen.setData(packet.targetUuid(), packet.targetName(), packet.characterTag());
                        }
                    });
                });

        registrar.playToClient(
                AdminHideoutDataPacket.TYPE,
                AdminHideoutDataPacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        Minecraft mc = Minecraft.getInstance();
                        // Hideout data goes only to the hideout view; like the other admin views,
                        // nothing is kept if the view is closed.
                        if (mc.screen instanceof syvilor.client.screen.AdminHideoutViewScreen screen) {
                            screen.setData(packet.targetUuid(), packet.targetName(), packet.hideoutTag());
                        }
                    });
                });

        registrar.playToClient(
                SyncFleaOffersPacket.TYPE,
                SyncFleaOffersPacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        // The myOffers flag picks the target list: the player's own offers replace
                        // myOffers wholesale and leave all browse paging fields untouched.
                        if (packet.myOffers()) {
                            syvilor.client.flea.ClientFleaData.myOffers = packet.rows();
                        } else {
                            // Page 0 replaces the browse rows; later pages append.
                            if (packet.page() == 0) {
                                syvilor.client.flea.ClientFleaData.browseRows = packet.rows();
                            } else {
                                // For example, page 0 with 20 rows followed by page 1 with 20 rows
                                // leaves 40 browse rows and browsePage set to 1.
                                syvilor.client.flea.ClientFleaData.appendBrowseRows(packet.rows());
                            }
                            // Paging metadata is overwritten on every browse packet after the
                            // rows, so browsePage always holds the page most recently received
                            // rather than the highest one.
                            syvilor.client.flea.ClientFleaData.browsePage = packet.page();
                            syvilor.client.flea.ClientFleaData.browseTotalPages = packet.totalPages();
                            syvilor.client.flea.ClientFleaData.browseTotalResults = packet.totalResults();
                        }
                    });
                });

        registrar.playToClient(
                SyncFleaAccountPacket.TYPE,
                SyncFleaAccountPacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        // All five account fields are written in one main-thread task, so a screen
                        // rendering between tasks never sees values from two different packets
                        // mixed.
                        syvilor.client.flea.ClientFleaData.pendingBalance = packet.pendingBalance();
                        syvilor.client.flea.ClientFleaData.returns = packet.returns();
                        syvilor.client.flea.ClientFleaData.totalSalesRub = packet.totalSalesRub();
                        syvilor.client.flea.ClientFleaData.activeOffers = packet.activeOffers();
                        syvilor.client.flea.ClientFleaData.unlockedSlots = packet.unlockedSlots();
                    });
                });

        // Player stats / achievements / raid history (server → client)
        registrar.playToClient(SyncPlayerStatsPayload.TYPE, SyncPlayerStatsPayload.STREAM_CODEC,
                ClientNetworkEvents::handlePlayerStats);
        registrar.playToClient(SyncAchievementsPayload.TYPE, SyncAchievementsPayload.STREAM_CODEC,
                ClientNetworkEvents::handleAchievements);
        registrar.playToClient(SyncRaidHistoryPayload.TYPE, SyncRaidHistoryPayload.STREAM_CODEC,
                ClientNetworkEvents::handleRaidHistory);

        registrar.playToClient(
                SyncFleaPriceStatsPacket.TYPE,
                SyncFleaPriceStatsPacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        // The stash coordinates are stored next to the price figures; each packet
                        // overwrites all ten fields, so only the most recent query's stats are
                        // kept.
                        syvilor.client.flea.ClientFleaData.statsStashX = packet.stashX();
                        syvilor.client.flea.ClientFleaData.statsStashY = packet.stashY();
                        syvilor.client.flea.ClientFleaData.statsLowest = packet.lowest();
                        syvilor.client.flea.ClientFleaData.statsAverage = packet.average();
                        syvilor.client.flea.ClientFleaData.statsHighest = packet.highest();
                        syvilor.client.flea.ClientFleaData.statsSamples = packet.samples();
                        syvilor.client.flea.ClientFleaData.statsTraderPrice = packet.traderPrice();
                        syvilor.client.flea.ClientFleaData.statsListingFee = packet.listingFee();
                        syvilor.client.flea.ClientFleaData.statsSellable = packet.sellable();
                        syvilor.client.flea.ClientFleaData.statsReason = packet.reason();
                    });
                });

        registrar.playToClient(
                FleaResultPacket.TYPE,
                FleaResultPacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        // The message, its success flag and its timestamp are set together so a
                        // reader can show the text with the right styling and age it out.
                        syvilor.client.flea.ClientFleaData.lastMessage = packet.message();
                        syvilor.client.flea.ClientFleaData.lastMessageSuccess = packet.success();
                        // The timestamp is taken when the packet is processed on the client, not
                        // when the server sent it, and is wall-clock milliseconds.
                        syvilor.client.flea.ClientFleaData.lastMessageAt = System.currentTimeMillis();
                        syvilor.client.ClientItemActionSounds.playFleaResult(packet.success());
                    });
                });

        // Item sold on the flea — toast plus success sound.
        registrar.playToClient(
                FleaSoldPacket.TYPE,
                FleaSoldPacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        // A sale always plays the success variant of the flea sound, with no
                        // failure path.
                        syvilor.client.overlay.FriendToastOverlay.showFleaSold(
                                packet.itemName(), packet.quantity(), packet.total());
                        syvilor.client.ClientItemActionSounds.playFleaResult(true);
                    });
                });

        // Per-player profile — stored in ClientProfileData.
        registrar.playToClient(
                SyncPlayerProfilePacket.TYPE,
                SyncPlayerProfilePacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        // The profile is stored under the player name carried in the packet.
                        syvilor.client.leaderboard.ClientProfileData.accept(
                                packet.name(), packet.progression());
                    });
                });

        // Public leaderboard rows for one metric.
        registrar.playToClient(
                SyncLeaderboardPacket.TYPE,
                SyncLeaderboardPacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        // Rows are handed over per metric, so each leaderboard metric keeps its
                        // own row set.
                        syvilor.client.leaderboard.ClientLeaderboardData.accept(
                                packet.metric(), packet.rows());
                    });
                });

        // Stash-full toast.
        registrar.playToClient(
                StashFullPacket.TYPE,
                StashFullPacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        // packet.context() is a field of StashFullPacket, not the handler's
                        // IPayloadContext parameter of the same name, and it is passed to the
                        // toast as is.
                        syvilor.client.overlay.FriendToastOverlay.showStashFull(packet.context());
                    });
                });

        registrar.playToClient(
                SyncShopItemsPacket.TYPE,
                SyncShopItemsPacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        // The config sync handlers share one shape: loadFromJson reloads the
                        // manager's config on this client from the server's JSON, then the admin
                        // panel is told to refresh only if it is the open screen.
                        ShopItemConfigManager.loadFromJson(packet.json());
                        Minecraft mc = Minecraft.getInstance();
                        if (mc.screen instanceof syvilor.client.screen.AdminPanelScreen screen) {
                            screen.onShopItemsUpdated();
                        }
                    });
                });

        registrar.playToClient(
                SyncBarterConfigPacket.TYPE,
                SyncBarterConfigPacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        // Barter config follows the same load-then-notify order, so the panel
                        // refresh reads the newly loaded config.
                        BarterConfigManager.loadFromJson(packet.json());
                        Minecraft mc = Minecraft.getInstance();
                        if (mc.screen instanceof syvilor.client.screen.AdminPanelScreen screen) {
                            screen.onBarterConfigUpdated();
                        }
                    });
                });

        registrar.playToClient(
                SyncCraftingConfigPacket.TYPE,
                SyncCraftingConfigPacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        // Crafting config is reloaded before the panel callback runs for the same
                        // reason.
                        CraftingConfigManager.loadFromJson(packet.json());
                        Minecraft mc = Minecraft.getInstance();
                        if (mc.screen instanceof syvilor.client.screen.AdminPanelScreen screen) {
                            screen.onCraftingConfigUpdated();
                        }
                    });
                });

        registrar.playToClient(
                SyncTraderOverridesPacket.TYPE,
                SyncTraderOverridesPacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        // Trader overrides load first, then TraderData.refresh rebuilds the trader
                        // data after the new overrides are in place, and only after that is the
                        // admin panel told.
                        TraderOfferManager.loadFromJson(packet.json());
                        syvilor.gui.trade.TraderData.refresh();
                        Minecraft mc = Minecraft.getInstance();
                        if (mc.screen instanceof syvilor.client.screen.AdminPanelScreen screen) {
                            screen.onTraderOverridesUpdated();
                        }
                    });
                });

        registrar.playToClient(
                SyncStarterKitConfigPacket.TYPE,
                SyncStarterKitConfigPacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        // Starter kit config reloads and notifies the panel like the other config
                        // syncs.
                        StarterKitConfigManager.loadFromJson(packet.json());
                        Minecraft mc = Minecraft.getInstance();
                        if (mc.screen instanceof syvilor.client.screen.AdminPanelScreen screen) {
                            screen.onStarterKitConfigUpdated();
                        }
                    });
                });

        // Faction selection
        registrar.playToClient(
                OpenFactionScreenPacket.TYPE,
                OpenFactionScreenPacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        // The faction screen opens unconditionally, replacing whatever screen is
                        // showing.
                        ClientGUI.openFactionScreen();
                    });
                });

        registrar.playToClient(
                OpenHubScreenPacket.TYPE,
                OpenHubScreenPacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        // The hub is not opened here directly; the request goes through
                        // SafeZoneHubHandler, which decides how and when to show it.
                        syvilor.client.screen.hub.SafeZoneHubHandler.requestOpenFromServer();
                    });
                });

        // This payload and the two extraction payloads below expose CODEC rather than
        // STREAM_CODEC, and their handlers live in their own classes.
        registrar.playToClient(TimerSyncPayload.TYPE, TimerSyncPayload.CODEC, TimerSyncPayloadHandler::handle);

        // Register, login and redeem results go to private static handlers below, each of which
        // touches only its own screen type.
        registrar.playToClient(RegisterResultPacket.TYPE, RegisterResultPacket.STREAM_CODEC, ClientNetworkEvents::handleRegisterResult);
        registrar.playToClient(LoginResultPacket.TYPE, LoginResultPacket.STREAM_CODEC, ClientNetworkEvents::handleLoginResult);
        registrar.playToClient(RedeemResultPacket.TYPE, RedeemResultPacket.STREAM_CODEC, ClientNetworkEvents::handleRedeemResult);
        registrar.playToClient(AirDropVisualPacket.TYPE, AirDropVisualPacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        // Each packet carries one crate's full state, including its landed and
                        // gone flags and variant, and ClientAirDropVisuals receives it keyed by
                        // crateId.
                        ClientAirDropVisuals.update(packet.crateId(), packet.x(), packet.y(), packet.z(), packet.landed(), packet.gone(), packet.variant());
                    });
                });
        registrar.playToClient(FlyoverSoundPacket.TYPE, FlyoverSoundPacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        // Without a loaded level the packet is dropped before any sound instance
                        // is created or any visuals started.
                        if (Minecraft.getInstance().level == null) return;
                        // Engine sound and plane visuals start from the same
                        // flight parameters (planeId, start position, direction,
                        // speed, flight ticks).
                        Minecraft.getInstance().getSoundManager().play(
                                new syvilor.client.sound.C130SoundInstance(
                                        packet.planeId(),
                                        packet.x(), packet.y(), packet.z(),
                                        packet.dirX(), packet.dirZ(),
                                        packet.speed(), packet.flightTicks()));
                        // Sound and visuals receive the same plane id and flight values, so both
                        // follow one flight path; the visuals start right after the sound is
                        // queued.
                        syvilor.client.ClientFlyoverVisuals.start(
                                packet.planeId(),
                                packet.x(), packet.y(), packet.z(),
                                packet.dirX(), packet.dirZ(),
                                packet.speed(), packet.flightTicks());
                    });
                });
        registrar.playToClient(SyncEditionPacket.TYPE, SyncEditionPacket.STREAM_CODEC,
                (packet, context) -> {
                    // Only the tier number is stored; what it unlocks is read elsewhere from
                    // ClientEditionData.
                    context.enqueueWork(() -> ClientEditionData.ownedTier = packet.tier());
                });
        registrar.playToClient(MessageHistoryPacket.TYPE, MessageHistoryPacket.STREAM_CODEC,
                (packet, context) -> {
                    // The whole message history is handed to ClientMessageData in one call.
                    context.enqueueWork(() -> syvilor.client.message.ClientMessageData.set(packet.messages()));
                });
        registrar.playToClient(ExtractionListPayload.TYPE, ExtractionListPayload.STREAM_CODEC, ExtractionListPayloadHandler::handle);
        registrar.playToClient(ExtractionNamePayload.TYPE, ExtractionNamePayload.CODEC, ExtractionNamePayloadHandler::handle);
        registrar.playToClient(ExtractionSyncPayload.TYPE, ExtractionSyncPayload.CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        // The same secondsLeft value is written to both the overlay and
                        // ExtractionClientData so both readers agree on the remaining extraction
                        // time.
                        ExtractionZoneOverlay.clientExtractionTime = packet.secondsLeft();
                        ExtractionClientData.currentExtractionTime = packet.secondsLeft();
                    });
                });
        // Full stash and character syncs are routed to ClientProxy, while the stash delta, weapon
        // slot and pocket syncs below go to ClientPacketHandler.
        registrar.playToClient(SyncStashPacket.TYPE, SyncStashPacket.STREAM_CODEC, ClientProxy::syncStash);

        // Incremental stash sync (delta)
        registrar.playToClient(SyncStashDeltaPacket.TYPE, SyncStashDeltaPacket.STREAM_CODEC,
                ClientPacketHandler::handleSyncStashDelta);
        // Character sync uses the ClientProxy handler, which receives the packet and context
        // directly.
        registrar.playToClient(SyncCharacterPacket.TYPE, SyncCharacterPacket.STREAM_CODEC, ClientProxy::CharacterSync);

        // Remote player equipment replication (other players → client)
        registrar.playToClient(SyncRemoteEquipmentPacket.TYPE, SyncRemoteEquipmentPacket.STREAM_CODEC,
                SyncRemoteEquipmentPacketHandler::handle);

        // Weapon slot sync (S2C)
        registrar.playToClient(SyncWeaponSlotPacket.TYPE, SyncWeaponSlotPacket.STREAM_CODEC,
                ClientPacketHandler::handleSyncWeaponSlot);
        // Pocket inventory sync goes to the grid ClientPacketHandler like the weapon slot sync.
        registrar.playToClient(SyncPocketInventoryPacket.TYPE, SyncPocketInventoryPacket.STREAM_CODEC,
                ClientPacketHandler::handleSyncPocketInventory);
        // The active weapon slot sync is handled separately from the slot contents.
        registrar.playToClient(SyncActiveWeaponSlotPacket.TYPE, SyncActiveWeaponSlotPacket.STREAM_CODEC,
                ClientPacketHandler::handleSyncActiveWeaponSlot);

        // Pickup inventory-full notification (S2C)
        registrar.playToClient(
                PickupFailedPacket.TYPE,
                PickupFailedPacket.STREAM_CODEC,
                (packet, context) -> {
                    // The packet carries no fields; its arrival alone triggers the inventory-full
                    // notice.
                    context.enqueueWork(PickupClientData::showInventoryFull);
                });

        // Stamina sync (S2C)
        registrar.playToClient(
                SyncStaminaPacket.TYPE,
                SyncStaminaPacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        // Current and maximum stamina are written in the same task, so a HUD ratio
                        // never mixes values from different packets.
                        StaminaClientData.stamina    = packet.stamina();
                        StaminaClientData.maxStamina = packet.max();
                    });
                });

        // Arm stamina sync (S2C)
        registrar.playToClient(
                SyncArmStaminaPacket.TYPE,
                SyncArmStaminaPacket.STREAM_CODEC,
                (packet, context) -> {
                    // Arm stamina is stored separately from body stamina and has no maximum in
                    // this packet.
                    context.enqueueWork(() ->
                            StaminaClientData.armStamina = packet.armStamina());
                });

        // Stance sync (S2C) — update local or remote stance data
        registrar.playToClient(
                SyncStancePacket.TYPE,
                SyncStancePacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
                        // A packet counts as local only when the local player exists and the uuids
                        // match; if mc.player is still null, even the player's own stance is
                        // stored as a remote entry under its uuid.
                        boolean isLocal = mc.player != null
                                && packet.playerUuid().equals(mc.player.getUUID());
                        if (isLocal) {
                            StanceClientData.stance = packet.stance();
                            // refreshDimensions asks the local player to recompute its size right
                            // after the stance changes, so any size that depends on the stance
                            // takes effect at once instead of waiting for another trigger.
                            mc.player.refreshDimensions();
                        } else {
                            // Remote stances are kept per uuid and no dimension refresh is done
                            // for other players here.
                            StanceClientData.setRemote(packet.playerUuid(), packet.stance());
                        }
                    });
                });

        // Vitals sync (energy/hydration) server -> client
        registrar.playToClient(
                SyncVitalsPacket.TYPE,
                SyncVitalsPacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        // Energy and hydration are overwritten together from each packet.
                        VitalsClientData.energy    = packet.energy();
                        VitalsClientData.hydration = packet.hydration();
                    });
                });

        // Eating state sync for the local player.
        registrar.playToClient(
                SyncEatingPacket.TYPE,
                SyncEatingPacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        // Besides the timing and label, the packet gives the food's location
                        // (source, grid cell or pocket slot), which is passed on unchanged.
                        syvilor.client.eating.ClientEatingState.update(
                                packet.ticksRemaining(), packet.totalTicks(), packet.label(),
                                packet.source(), packet.gridX(), packet.gridY(), packet.pocketSlot());
                    });
                });

        // F1 grenade cook-start — arms the client-side cook state.
        registrar.playToClient(
                syvilor.network.grenade.GrenadeCookStartPacket.TYPE,
                syvilor.network.grenade.GrenadeCookStartPacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        // Arming records where the grenade sits (source, grid cell, pocket slot or
                        // container position) along with the armed flag.
                        syvilor.client.grenade.GrenadeCookClientData.arm(
                                packet.source(), packet.gridX(), packet.gridY(),
                                packet.pocketSlot(), packet.containerPos(), packet.armed());
                    });
                });

        // F1 grenade cook-cancel — clears the client-side cook state.
        registrar.playToClient(
                syvilor.network.grenade.GrenadeCookCancelPacket.TYPE,
                syvilor.network.grenade.GrenadeCookCancelPacket.STREAM_CODEC,
                (packet, context) -> {
                    // Cancel carries no fields; clear resets the whole cook state.
                    context.enqueueWork(syvilor.client.grenade.GrenadeCookClientData::clear);
                });

        // Body parts HP + conditions sync server -> client
        registrar.playToClient(
                SyncBodyPartsPacket.TYPE,
                SyncBodyPartsPacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        // The hp arrays and the four condition masks are passed through unchanged;
                        // how each mask maps to body parts is decided inside BodyPartsClientData.
                        BodyPartsClientData.update(
                                packet.hp(), packet.maxHp(),
                                packet.fractureMask(), packet.lightBleedMask(), packet.heavyBleedMask(),
                                packet.freshWoundMask());
                    });
                });

        // Contusion ticks remaining.
        registrar.playToClient(
                SyncContusionPacket.TYPE,
                SyncContusionPacket.STREAM_CODEC,
                (packet, context) -> {
                    // Only the remaining tick count is sent; counting down is left to
                    // ContusionClientData.
                    context.enqueueWork(() ->
                        ContusionClientData.update(packet.ticks()));
                });

        // Poisoning ticks remaining.
        registrar.playToClient(
                SyncPoisoningPacket.TYPE,
                SyncPoisoningPacket.STREAM_CODEC,
                (packet, context) -> {
                    // Poisoning follows the same tick-count pattern as contusion.
                    context.enqueueWork(() ->
                        PoisoningClientData.update(packet.ticks()));
                });

        // Survival-skill XP table sync.
        registrar.playToClient(
                SyncSkillsPacket.TYPE,
                SyncSkillsPacket.STREAM_CODEC,
                (packet, context) -> {
                    // The full XP table replaces the client's skill data on each packet.
                    context.enqueueWork(() ->
                        SkillsClientData.update(packet.xp()));
                });

        // Skill level-up toast.
        registrar.playToClient(
                SkillLevelUpPacket.TYPE,
                SkillLevelUpPacket.STREAM_CODEC,
                (packet, context) -> {
                    // The toast shows the skill and new level exactly as sent; no comparison with
                    // the stored XP table is made here.
                    context.enqueueWork(() ->
                        syvilor.client.overlay.FriendToastOverlay.showSkillLevelUp(
                                packet.skill(), packet.level()));
                });

        // Incoming-hit HUD effect, scaled by the packet's intensity.
        registrar.playToClient(
                syvilor.network.medical.HitHudEffectPayload.TYPE,
                syvilor.network.medical.HitHudEffectPayload.STREAM_CODEC,
                (packet, context) -> {
                    // The intensity value is passed straight to the HUD effect trigger.
                    context.enqueueWork(() ->
                        HitHudEffectClientData.trigger(packet.intensity()));
                });

        // Painkiller effect ticks remaining.
        registrar.playToClient(
                SyncPainkillerPacket.TYPE,
                SyncPainkillerPacket.STREAM_CODEC,
                (packet, context) -> {
                    // Painkiller and tremor tick counts are stored as plain fields on
                    // VitalsClientData.
                    context.enqueueWork(() ->
                        VitalsClientData.painkillerTicks = packet.ticks());
                });

        // Tremor effect ticks remaining.
        registrar.playToClient(
                SyncTremorPacket.TYPE,
                SyncTremorPacket.STREAM_CODEC,
                (packet, context) -> {
                    // A tremor packet overwrites the stored ticks even if the new count is lower.
                    context.enqueueWork(() ->
                        VitalsClientData.tremorTicks = packet.ticks());
                });

        // Lean — local state for our own player, per-uuid state for others.
        registrar.playToClient(
                SyncLeanPacket.TYPE,
                SyncLeanPacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        // Lean uses the same local-versus-remote split as stance, including
                        // storing the local player's lean as remote while mc.player is null, but
                        // no dimension refresh follows.
                        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
                        boolean isLocal = mc.player != null
                                && packet.playerUuid().equals(mc.player.getUUID());
                        if (isLocal) {
                            LeanClientData.leanState = packet.lean();
                        } else {
                            LeanClientData.setRemote(
                                    packet.playerUuid(), packet.lean());
                        }
                    });
                });

        registrar.playToClient(
                OpenLootContainerPayload.TYPE,
                OpenLootContainerPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        // Resolve container type: try hardcoded enum first, fall back to data-driven ground container
                        ContainerTypeInfo type;
                        // Enum valueOf throws IllegalArgumentException for any name that is not a
                        // LootContainerType constant, which is the signal to build a data-driven
                        // ground container from the packet's name and size instead.
                        try {
                            type = syvilor.loot.LootContainerType.valueOf(payload.typeName());
                        } catch (IllegalArgumentException e) {
                            type = new syvilor.loot.GroundContainerTypeInfo(
                                    payload.typeName(), payload.gridWidth(), payload.gridHeight());
                        }
                        // The grid takes its size from the resolved type, so for an enum type the
                        // packet's gridWidth and gridHeight are not used.
                        GridInventory grid = new GridInventory(type.getGridWidth(), type.getGridHeight());
                        Minecraft mc = Minecraft.getInstance();
                        // Loading the grid NBT needs the level's registry access; with no level
                        // the grid stays empty but the screen state is still set.
                        if (mc.level != null) grid.loadNBT(payload.gridNBT(), mc.level.registryAccess());
                        // All four LootContainerClientData fields are set before the screen opens,
                        // because the screen reads them when drawing.
                        LootContainerClientData.openContainerPos = payload.pos();
                        LootContainerClientData.containerGrid = grid;
                        LootContainerClientData.containerType = type;
                        LootContainerClientData.containerLayout = payload.layout();
                        // Drop any stale search state unless it belongs to this container.
                        if (!syvilor.client.search.ClientSearchState.isActiveFor(payload.pos())) {
                            syvilor.client.search.ClientSearchState.clear();
                        }
                        // Open the loot container screen client-side
                        if (mc.player != null && !(mc.screen instanceof LootContainerScreen)) {
                            // Skip the loot animation when the key input already pre-played it.
                            if (!KeyInputHandler.consumePreplayedLootOpen(payload.pos())) {
                                // The animation's ambient sound comes from the resolved container
                                // type, so enum containers and ground containers can sound
                                // different.
                                triggerFirearmLootAnim(mc, resolveContainerAmbient(type));
                            }
                            // When a LootContainerScreen is already open, only the data above is
                            // swapped and no new screen is created; the menu is built with id 0
                            // over the player's own inventory.
                            mc.setScreen(new LootContainerScreen(new LootContainerMenu(0, mc.player.getInventory()), mc.player.getInventory(), Component.literal(type.getTitle())));
                        }
                    });
                });

        // Item identification S2C packets — update the client discovery state.
        registrar.playToClient(
                syvilor.network.discovery.IdentifyProgressPayload.TYPE,
                syvilor.network.discovery.IdentifyProgressPayload.STREAM_CODEC,
                (payload, context) -> {
                    // Identification progress is forwarded per item id with elapsed and total
                    // ticks for the progress display.
                    context.enqueueWork(() ->
                        syvilor.client.discovery.ClientIdentifyState.onProgress(
                            payload.itemId(), payload.elapsedTicks(), payload.totalTicks()));
                });

        registrar.playToClient(
                syvilor.network.discovery.IdentifyCancelledPayload.TYPE,
                syvilor.network.discovery.IdentifyCancelledPayload.STREAM_CODEC,
                (payload, context) -> {
                    // Cancelling identification is keyed by the same item id used for progress.
                    context.enqueueWork(() ->
                        syvilor.client.discovery.ClientIdentifyState.onCancelled(payload.itemId()));
                });

        registrar.playToClient(
                syvilor.network.discovery.SyncItemDiscoveryPayload.TYPE,
                syvilor.network.discovery.SyncItemDiscoveryPayload.STREAM_CODEC,
                (payload, context) -> {
                    // applyFull receives the complete discovered set, while the handler below adds
                    // single discoveries.
                    context.enqueueWork(() ->
                        syvilor.client.discovery.ClientItemDiscovery.applyFull(payload.discovered()));
                });

        registrar.playToClient(
                syvilor.network.discovery.ItemDiscoveredPayload.TYPE,
                syvilor.network.discovery.ItemDiscoveredPayload.STREAM_CODEC,
                (payload, context) -> {
                    // A single discovery carries its source along with the item id.
                    context.enqueueWork(() ->
                        syvilor.client.discovery.ClientItemDiscovery.applyDiscovered(
                            payload.itemId(), payload.source()));
                });

        // Container search S2C packets — progressive per-slot reveal.
        registrar.playToClient(
                SearchStartedPayload.TYPE,
                SearchStartedPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        ContainerTypeInfo type;
                        try {
                            // Type resolution repeats the open-container path: unknown names
                            // become a ground container sized by the packet.
                            type = syvilor.loot.LootContainerType.valueOf(payload.typeName());
                        } catch (IllegalArgumentException e) {
                            type = new syvilor.loot.GroundContainerTypeInfo(
                                    payload.typeName(), payload.gridWidth(), payload.gridHeight());
                        }
                        // The search state is started before the grid and screen are built, so the
                        // screen opens with slot timings already known.
                        syvilor.client.search.ClientSearchState.onStarted(
                                payload.pos(), payload.slotTicks(), payload.shapes());

                        // Build an empty grid for the container screen — slots fill in as reveals
                        // arrive. Also initialize LootContainerClientData so the screen's existing
                        // draw code can render the grid once it's on the menu.
                        GridInventory grid = new GridInventory(type.getGridWidth(), type.getGridHeight());
                        // The layout is set to an immutable empty list here, unlike the
                        // open-container path which takes it from the packet.
                        LootContainerClientData.openContainerPos = payload.pos();
                        LootContainerClientData.containerGrid = grid;
                        LootContainerClientData.containerType = type;
                        LootContainerClientData.containerLayout = java.util.List.of();

                        Minecraft mc = Minecraft.getInstance();
                        // Unlike the open-container handler, this one opens a fresh
                        // LootContainerScreen even when one is already showing, replacing it.
                        if (mc.player != null) {
                            // Skip the loot animation when the key input already pre-played it.
                            if (!KeyInputHandler.consumePreplayedLootOpen(payload.pos())) {
                                triggerFirearmLootAnim(mc, resolveContainerAmbient(type));
                            }
                            mc.setScreen(new LootContainerScreen(
                                    new LootContainerMenu(0, mc.player.getInventory()),
                                    mc.player.getInventory(),
                                    Component.literal(type.getTitle())));
                        }
                    });
                });

        registrar.playToClient(
                SlotSearchProgressPayload.TYPE,
                SlotSearchProgressPayload.STREAM_CODEC,
                (payload, context) -> {
                    // Progress is keyed by container position and grid cell, and forwarded with
                    // elapsed and total ticks.
                    context.enqueueWork(() ->
                        syvilor.client.search.ClientSearchState.onSlotProgress(
                                payload.pos(), payload.gridX(), payload.gridY(),
                                payload.elapsedTicks(), payload.totalTicks()));
                });

        // Personal-corpse slot progress — same wire shape as
        // SlotSearchProgressPayload, routed to the corpse-scoped
        // client state since the "container" is a personal corpse
        // identified by entity-id instead of BlockPos.
        registrar.playToClient(
                CorpseSlotProgressPayload.TYPE,
                CorpseSlotProgressPayload.STREAM_CODEC,
                (payload, context) -> {
                    // Corpse progress uses zone plus x and y to name a slot, matching the zones
                    // handled in the corpse reveal handler below.
                    context.enqueueWork(() ->
                        syvilor.client.search.ClientCorpseSearchState.onSlotProgress(
                                payload.entityId(), payload.zone(),
                                payload.x(), payload.y(),
                                payload.elapsedTicks(), payload.totalTicks()));
                });

        registrar.playToClient(
                SearchFinishedPayload.TYPE,
                SearchFinishedPayload.STREAM_CODEC,
                (payload, context) -> {
                    // A finished search is passed to the same onCancelled entry used by
                    // cancellations, but without the action-bar message or the corpse-state clear
                    // that SearchCancelledPayload adds.
                    context.enqueueWork(() ->
                        syvilor.client.search.ClientSearchState.onCancelled(payload.pos()));
                });

        // Personal-corpse search started — mirror of SearchStartedPayload.
        // Opens the corpse-loot screen with an empty snapshot and lets the
        // per-slot reveal packets fill it in.
        registrar.playToClient(
                CorpseSearchStartedPayload.TYPE,
                CorpseSearchStartedPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        // The corpse search state starts with the slot timings and shapes before
                        // the snapshot is reset.
                        syvilor.client.search.ClientCorpseSearchState.onStarted(
                                payload.entityId(), payload.slotTicks(), payload.shapes());
                        // Reset the snapshot so a stale prior corpse's data
                        // doesn't show through.
                        CorpseLootClientData.snapshot =
                                new CharacterData();
                        // The open corpse id is set here so later reveal packets for this entity
                        // patch the snapshot; reveals for any other id only update search state.
                        CorpseLootClientData.openCorpseEntityId = payload.entityId();
                        CorpseLootClientData.corpseLabel = payload.corpseLabel();
                        Minecraft mc = Minecraft.getInstance();
                        // If the corpse screen is already open it is kept, but the snapshot and
                        // label above are still replaced.
                        if (mc.player != null && !(mc.screen instanceof syvilor.gui.corpse.CorpseLootScreen)) {
                            // Corpse searches always use the SCAV_BODY ambient sound, whatever the
                            // corpse is.
                            triggerFirearmLootAnim(mc,
                                    syvilor.loot.search.SearchAmbientSoundConfig.ambientSoundFor(
                                            syvilor.loot.LootContainerType.SCAV_BODY));
                            mc.setScreen(new syvilor.gui.corpse.CorpseLootScreen(
                                    mc.player.getInventory(),
                                    Component.literal(payload.corpseLabel())));
                        }
                    });
                });

        // Per-slot reveal for personal-corpse search — patches the local
        // snapshot with the just-revealed item. Mirrors the loot-container
        // path (SearchSlotRevealPayload handler); the receiver is the
        // corpse snapshot instead of the container grid.
        registrar.playToClient(
                CorpseSlotRevealPayload.TYPE,
                CorpseSlotRevealPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        // Always record the reveal, even for empty slots.
                        syvilor.client.search.ClientCorpseSearchState.onSlotReveal(
                                payload.entityId(), payload.zone(),
                                payload.x(), payload.y(), payload.empty());
                        // Empty reveals end here, after the search state has marked the slot as
                        // revealed.
                        if (payload.empty()) return;
                        Minecraft mc = Minecraft.getInstance();
                        // The item stack can only be parsed with the level's registry access, so
                        // without a level the reveal updates search state only.
                        if (mc.level == null) return;
                        // A tag that fails to parse becomes EMPTY and the reveal is dropped one
                        // step later.
                        net.minecraft.world.item.ItemStack stack =
                                net.minecraft.world.item.ItemStack.parse(
                                        mc.level.registryAccess(), payload.stackTag())
                                        .orElse(net.minecraft.world.item.ItemStack.EMPTY);
                        if (stack.isEmpty()) return;
                        syvilor.inventory.grid.GridItem gi =
                                new syvilor.inventory.grid.GridItem(stack, payload.width(), payload.height());
                        // The GridItem is built with the packet's width and height, then rotated
                        // if the flag is set.
                        if (payload.rotated()) gi.rotate();
                        syvilor.inventory.grid.PlacedItem pi =
                                new syvilor.inventory.grid.PlacedItem(gi, payload.x(), payload.y());
                        // Reveals for a corpse other than the open one update the search state
                        // only.
                        if (CorpseLootClientData.openCorpseEntityId != payload.entityId()) return;
                        // Patch the open corpse snapshot in place.
                        CharacterData snap =
                                CorpseLootClientData.snapshot;
                        // The zone decides what x and y mean: for EQUIP x is an ordinal into
                        // EquipmentSlotType, for POCKET x is a pocket index, and for RIG and
                        // BACKPACK x and y are a cell in that container's grid.
                        switch (payload.zone()) {
                            case "EQUIP" -> {
                                // payload.x must be a valid EquipmentSlotType ordinal; a value
                                // outside the enum's range would throw from the array index inside
                                // the queued task.
                                syvilor.inventory.equipment.EquipmentSlotType slotType =
                                        syvilor.inventory.equipment.EquipmentSlotType.values()[payload.x()];
                                syvilor.inventory.equipment.EquipmentSlotData slot = snap.getSlot(slotType);
                                // Equipment slots hold one item, so the item is placed at 0,0
                                // within the slot regardless of the packet's y.
                                if (slot != null) slot.setItem(new syvilor.inventory.grid.PlacedItem(gi, 0, 0));
                            }
                            // Pocket items are also stored at 0,0, with the pocket index taken
                            // from x.
                            case "POCKET" -> snap.getPocketInventory().setItem(payload.x(),
                                    new syvilor.inventory.grid.PlacedItem(gi, 0, 0));
                            // Rig contents can be patched only when the snapshot has a tactical
                            // rig equipped and its stack is a RigItem; otherwise the revealed item
                            // is not placed anywhere.
                            case "RIG" -> {
                                syvilor.inventory.equipment.EquipmentSlotData rigSlot =
                                        snap.getSlot(syvilor.inventory.equipment.EquipmentSlotType.TACTICAL_RIG);
                                syvilor.inventory.grid.PlacedItem rigPlaced =
                                        rigSlot == null ? null : rigSlot.getItem();
                                if (rigPlaced != null) {
                                    net.minecraft.world.item.Item item =
                                            rigPlaced.getItem().getStack().getItem();
                                    if (item instanceof syvilor.items.equipment.rigs.RigItem rig) {
                                        net.minecraft.world.item.ItemStack rigStack =
                                                rigPlaced.getItem().getStack();
                                        syvilor.inventory.grid.GridInventory rigInv =
                                                syvilor.items.equipment.rigs.RigUtils.getInventory(
                                                        rigStack, rig.getGridWidth(), rig.getGridHeight(),
                                                        mc.level.registryAccess());
                                        // The revealed item goes into the rig grid at the packet's
                                        // x and y, using the rig's own width and height to read
                                        // the grid from its stack.
                                        rigInv.placeItem(pi);
                                        // saveInventory writes the changed grid back onto the rig
                                        // stack, so the placement is stored on the stack the
                                        // snapshot holds.
                                        syvilor.items.equipment.rigs.RigUtils.saveInventory(
                                                rigStack, rigInv, mc.level.registryAccess());
                                    }
                                }
                            }
                            // Backpack reveals follow the rig path but read the BACKPACK slot and
                            // BackpackUtils.
                            case "BACKPACK" -> {
                                syvilor.inventory.equipment.EquipmentSlotData bpSlot =
                                        snap.getSlot(syvilor.inventory.equipment.EquipmentSlotType.BACKPACK);
                                syvilor.inventory.grid.PlacedItem bpPlaced =
                                        bpSlot == null ? null : bpSlot.getItem();
                                if (bpPlaced != null) {
                                    net.minecraft.world.item.Item item =
                                            bpPlaced.getItem().getStack().getItem();
                                    if (item instanceof syvilor.items.equipment.backpack.BackpackItem bp) {
                                        net.minecraft.world.item.ItemStack bpStack =
                                                bpPlaced.getItem().getStack();
                                        syvilor.inventory.grid.GridInventory bpInv =
                                                syvilor.items.equipment.backpack.BackpackUtils.getInventory(
                                                        bpStack, bp.getGridWidth(), bp.getGridHeight(),
                                                        mc.level.registryAccess());
                                        // The item is placed at the packet's cell in the backpack
                                        // grid before the grid is saved back to the stack.
                                        bpInv.placeItem(pi);
                                        syvilor.items.equipment.backpack.BackpackUtils.saveInventory(
                                                bpStack, bpInv, mc.level.registryAccess());
                                    }
                                }
                            }
                            // Any other zone string is ignored after the search state update.
                            default -> {}
                        }
                    });
                });

        registrar.playToClient(
                SearchSlotRevealPayload.TYPE,
                SearchSlotRevealPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        // The reveal is always recorded first, even when the slot is empty or the
                        // search belongs to another container.
                        syvilor.client.search.ClientSearchState.onSlotReveal(
                                payload.pos(), payload.gridX(), payload.gridY(), payload.empty());
                        // The item goes into the grid only when it is non-empty, the search is
                        // still active for this position and a container grid exists, so a reveal
                        // that arrives after the player switched containers changes nothing.
                        if (!payload.empty()
                                && syvilor.client.search.ClientSearchState.isActiveFor(payload.pos())
                                && LootContainerClientData.containerGrid != null) {
                            // Reconstruct the item and place it into the grid for rendering.
                            Minecraft mc = Minecraft.getInstance();
                            if (mc.level != null) {
                                net.minecraft.world.item.ItemStack stack =
                                    net.minecraft.world.item.ItemStack.parse(mc.level.registryAccess(), payload.stackTag())
                                        .orElse(net.minecraft.world.item.ItemStack.EMPTY);
                                if (!stack.isEmpty()) {
                                    syvilor.inventory.grid.GridItem gi =
                                        new syvilor.inventory.grid.GridItem(stack, payload.width(), payload.height());
                                    // Rotation is applied after building with the sent width and
                                    // height, the same as in the corpse reveal path.
                                    if (payload.rotated()) gi.rotate();
                                    syvilor.inventory.grid.PlacedItem pi =
                                        new syvilor.inventory.grid.PlacedItem(gi, payload.gridX(), payload.gridY());
                                    // Placement uses the grid cell from the packet.
                                    LootContainerClientData.containerGrid.placeItem(pi);
                                }
                            }
                        }
                    });
                });

        registrar.playToClient(
                SearchCancelledPayload.TYPE,
                SearchCancelledPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        // Any cancel clears both the container search and the whole corpse search
                        // state, whichever kind of search was running.
                        syvilor.client.search.ClientSearchState.onCancelled(payload.pos());
                        // Also clear the corpse search state.
                        syvilor.client.search.ClientCorpseSearchState.clear();
                        Minecraft mc = Minecraft.getInstance();
                        if (mc.player != null) {
                            // The reason is shown on the action bar (the true flag) prefixed with
                            // a fixed label.
                            mc.player.displayClientMessage(
                                    Component.literal("Search cancelled: " + payload.reason()), true);
                        }
                    });
                });

        // Remote player fire animation: trigger the one-shot fire animation on the shooter's model.
        registrar.playToClient(
                PlayerFireAnimPayload.TYPE,
                PlayerFireAnimPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        Minecraft mc = Minecraft.getInstance();
                        if (mc.level == null) return;
                        // The entity is looked up by network id; if it is not loaded or is not a
                        // player, the packet does nothing.
                        net.minecraft.world.entity.Entity e = mc.level.getEntity(payload.entityId());
                        if (e instanceof net.minecraft.client.player.AbstractClientPlayer shooter) {
                            PlayerStanceAnimatable target =
                                    PlayerGeckoBodyLayer.getOrCreateAnimatable(shooter.getUUID(), shooter);
                            target.triggerFireAnim();
                        }
                    });
                });

        // Remote third-person grenade state sync; THROW phases also
        // trigger the throw animation on the remote player's model.
        registrar.playToClient(
                syvilor.network.grenade.GrenadeTppStatePacket.TYPE,
                syvilor.network.grenade.GrenadeTppStatePacket.STREAM_CODEC,
                (packet, context) -> {
                    context.enqueueWork(() -> {
                        Minecraft mc = Minecraft.getInstance();
                        if (mc.level == null) return;
                        // Skip our own player.
                        if (mc.player != null && packet.entityId() == mc.player.getId()) return;
                        net.minecraft.world.entity.Entity e = mc.level.getEntity(packet.entityId());
                        if (e instanceof net.minecraft.client.player.AbstractClientPlayer target) {
                            // Every phase is recorded for the remote player; only the two throw
                            // phases also start the throw animation.
                            syvilor.client.grenade.GrenadeTppClientState.onState(
                                    target.getUUID(), packet);
                            // Fire the throw clip explicitly on THROW_* phases.
                            if (packet.phase() == syvilor.network.grenade.GrenadeTppStatePacket.Phase.THROW_LEFT
                                    || packet.phase() == syvilor.network.grenade.GrenadeTppStatePacket.Phase.THROW_RIGHT) {
                                PlayerStanceAnimatable target2 =
                                        PlayerGeckoBodyLayer.getOrCreateAnimatable(target.getUUID(), target);
                                // The throw clip is triggered on the animatable keyed by the
                                // target's uuid, the same object the fire animation uses.
                                target2.triggerGrenadeThrow();
                            }
                        }
                    });
                });

        // Remote player eat/drink progress sync. The local player is skipped.
        registrar.playToClient(
                syvilor.network.eating.PlayerEatAnimPayload.TYPE,
                syvilor.network.eating.PlayerEatAnimPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        Minecraft mc = Minecraft.getInstance();
                        if (mc.level == null) return;
                        net.minecraft.world.entity.Entity e = mc.level.getEntity(payload.entityId());
                        if (e instanceof net.minecraft.client.player.AbstractClientPlayer target) {
                            // Here the local player is skipped after the entity lookup, by uuid
                            // comparison rather than by entity id.
                            if (mc.player != null && target.getUUID().equals(mc.player.getUUID())) return;
                            syvilor.client.eating.ClientEatingState.setRemote(
                                    target.getUUID(), payload.eating(), payload.label());
                        }
                    });
                });

        // Scav fire animation: trigger the one-shot shoot anim on the scav's GeckoLib model.
        registrar.playToClient(
                ScavFireAnimPayload.TYPE,
                ScavFireAnimPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        Minecraft mc = Minecraft.getInstance();
                        if (mc.level == null) return;
                        net.minecraft.world.entity.Entity e = mc.level.getEntity(payload.entityId());
                        // Only ScavEntity instances receive the fire trigger; any other entity
                        // with that id is ignored.
                        if (e instanceof syvilor.entity.ScavEntity scav) {
                            scav.triggerFireAnim();
                        }
                    });
                });

        // Damage number display
        registrar.playToClient(
                DamageNumberPayload.TYPE,
                DamageNumberPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        // Damage numbers are added at the world position with the body part and
                        // ammo key for display styling.
                        DamageNumberManager.add(
                                payload.x(), payload.y(), payload.z(),
                                payload.damage(), payload.bodyPart(), payload.ammoKey());
                    });
                });

        // Scav equipment sync — applies the server-rolled loadout to the client-side entity.
        registrar.playToClient(
                SyncScavEquipmentPacket.TYPE,
                SyncScavEquipmentPacket.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        Minecraft mc = Minecraft.getInstance();
                        if (mc.level == null) return;
                        net.minecraft.world.entity.Entity e = mc.level.getEntity(payload.entityId());
                        if (e instanceof syvilor.entity.ScavEntity scav) {
                            // The equipment tag is applied only when the entity is loaded and is a
                            // scav.
                            scav.loadEquipmentFromNetwork(payload.equipmentTag());
                        }
                    });
                });

        // Blood-decal drop registration: client adds the position to BloodSplatterManager.
        registrar.playToClient(
                BloodDecalPayload.TYPE,
                BloodDecalPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        // Only the x, y and z of the drop reach the splatter manager.
                        syvilor.client.weapon.BloodSplatterManager.addGroundDrop(
                                payload.x(), payload.y(), payload.z());
                    });
                });

        // Loot-corpse: open the CorpseLootScreen with a CharacterData snapshot
        // loaded from the corpse's NBT.
        registrar.playToClient(
                OpenCorpseLootPayload.TYPE,
                OpenCorpseLootPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        Minecraft mc = Minecraft.getInstance();
                        // Without a level nothing is cleared or opened, so earlier search state
                        // survives.
                        if (mc.level == null) return;
                        // Clear stale searched-container and personal-corpse
                        // search state; the snapshot arrives fully populated.
                        syvilor.client.search.ClientSearchState.clear();
                        // Both search states are cleared because this snapshot is complete and has
                        // no hidden cells to strip.
                        syvilor.client.search.ClientCorpseSearchState.clear();
                        CorpseLootClientData.openCorpseEntityId = payload.entityId();
                        CorpseLootClientData.corpseLabel = payload.corpseLabel();
                        // The snapshot object already held by CorpseLootClientData is loaded in
                        // place, whereas the corpse search start replaces it with a new
                        // CharacterData.
                        CorpseLootClientData.snapshot.load(payload.snapshotNBT(), mc.level.registryAccess());
                        // An already open corpse screen is kept and simply reads the reloaded
                        // snapshot.
                        if (mc.player != null && !(mc.screen instanceof syvilor.gui.corpse.CorpseLootScreen)) {
                            triggerFirearmLootAnim(mc,
                                    syvilor.loot.search.SearchAmbientSoundConfig.ambientSoundFor(
                                            syvilor.loot.LootContainerType.SCAV_BODY));
                            mc.setScreen(new syvilor.gui.corpse.CorpseLootScreen(
                                    mc.player.getInventory(), Component.literal(payload.corpseLabel())));
                        }
                    });
                });

        // Quest progress sync.
        registrar.playToClient(
                syvilor.network.quest.SyncQuestsPayload.TYPE,
                syvilor.network.quest.SyncQuestsPayload.STREAM_CODEC,
                (payload, context) -> {
                    // Applying the quest entries is left to the payload's own static method.
                    context.enqueueWork(() ->
                        syvilor.network.quest.SyncQuestsPayload.applyToClient(payload.entries()));
                });

        // Trader reputation sync — replaces the per-trader reputation map.
        registrar.playToClient(
                SyncTraderRepPayload.TYPE,
                SyncTraderRepPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        // Clearing first makes the packet a full replacement: a trader missing
                        // from the packet loses its stored reputation.
                        ExtractionClientData.traderReputations.clear();
                        ExtractionClientData.traderReputations.putAll(payload.reputations());
                    });
                });

        // Reputation sync from server → client. Sets totals + the per-raid
        // earned deltas. playerLevel is computed locally from totalXp.
        //
        // Preserves raidEarnedXp/Rep when the current packet carries 0/0.
        registrar.playToClient(SyncReputationPayload.TYPE,
                SyncReputationPayload.STREAM_CODEC, (payload, context) -> context.enqueueWork(() -> {
                    // For example, earnedXp 0 with earnedRep 0 keeps the previous raid values,
                    // while earnedXp 0 with earnedRep 2.5 overwrites both, setting raidEarnedXp to
                    // 0.
                    if (payload.earnedXp() != 0 || payload.earnedRep() != 0f) {
                        ExtractionClientData.raidEarnedXp = payload.earnedXp();
                        ExtractionClientData.raidEarnedRep = payload.earnedRep();
                    }
                    // The old level is captured before totalXp changes, so the level-up and toast
                    // checks compare against the previous packet.
                    int prevLevel = ExtractionClientData.playerLevel;
                    ExtractionClientData.totalXp = payload.totalXp();
                    ExtractionClientData.totalReputation = payload.totalReputation();
                    ExtractionClientData.raidCount = payload.raidCount();
                    ExtractionClientData.raidSurvivedCount = payload.raidSurvivedCount();
                    ExtractionClientData.raidLeftCount = payload.raidLeftCount();
                    ExtractionClientData.killsCount = payload.killsCount();
                    ExtractionClientData.playTimeSeconds = payload.playTimeSeconds();
                    ExtractionClientData.rublesFound = payload.rublesFound();
                    ExtractionClientData.itemsLooted = payload.itemsLooted();
                    ExtractionClientData.containersSearched = payload.containersSearched();
                    ExtractionClientData.hpHealed = payload.hpHealed();
                    ExtractionClientData.limbsLost = payload.limbsLost();
                    ExtractionClientData.fractures = payload.fractures();
                    ExtractionClientData.ammoUsed = payload.ammoUsed();
                    ExtractionClientData.hitsCount = payload.hitsCount();
                    ExtractionClientData.damageDealtToBody = payload.damageDealtToBody();
                    ExtractionClientData.damageAbsorbedByArmor = payload.damageAbsorbedByArmor();
                    // The level is always derived locally from totalXp through
                    // ReputationData.calculateLevel; no level is taken from the packet.
                    ExtractionClientData.playerLevel = ReputationData.calculateLevel(payload.totalXp());
                    // leveledUp is true only if this packet raised the level; the next packet with
                    // no change sets it back to false.
                    ExtractionClientData.leveledUp = ExtractionClientData.playerLevel > prevLevel;
                    // Flea Market unlock toast on crossing level 15. The
                    // levelSynced guard suppresses it on the first sync.
                    if (ExtractionClientData.levelSynced
                            && prevLevel < 15 && ExtractionClientData.playerLevel >= 15) {
                        // For example, going from 14 to 15 after an earlier sync shows the toast
                        // once, while a first sync that already puts the player at 20 shows none.
                        syvilor.client.overlay.FriendToastOverlay.showFleaUnlocked(15);
                    }
                    // Set after the check, so only the very first packet is treated as the initial
                    // load.
                    ExtractionClientData.levelSynced = true;
                }));

        // Snapshot sync — updates both the world entity's snapshot AND the local
        // CorpseLootClientData snapshot if it's the corpse the player has open.
        registrar.playToClient(
                SyncCorpseSnapshotPayload.TYPE,
                SyncCorpseSnapshotPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        Minecraft mc = Minecraft.getInstance();
                        if (mc.level == null) return;
                        net.minecraft.world.entity.Entity e = mc.level.getEntity(payload.entityId());
                        if (e instanceof syvilor.entity.CorpseEntity corpse) {
                            // The world corpse entity, if loaded, gets the full snapshot, hidden
                            // cells included.
                            corpse.getSnapshot().load(payload.snapshotNBT(), mc.level.registryAccess());
                        }
                        // The open corpse's local snapshot is reloaded from the same NBT,
                        // replacing any items placed by earlier reveals.
                        if (CorpseLootClientData.openCorpseEntityId == payload.entityId()) {
                            CorpseLootClientData.snapshot
                                .load(payload.snapshotNBT(), mc.level.registryAccess());
                            // While a personal-corpse search is in flight,
                            // unrevealed cells must stay empty on the client.
                            if (syvilor.client.search.ClientCorpseSearchState.isActiveFor(payload.entityId())) {
                                // Stripping runs only while a corpse search is active for this
                                // entity, and it removes whatever the reload brought back into
                                // unrevealed cells.
                                stripUnrevealedFromSnapshot(
                                        CorpseLootClientData.snapshot, mc);
                            }
                        }
                    });
                });

        // Death info → store on client.
        registrar.playToClient(DeathInfoPayload.TYPE, DeathInfoPayload.STREAM_CODEC, (payload, context) -> {
            context.enqueueWork(() -> {
                // All death fields are overwritten from the packet before the ended-raid request,
                // so the summary reads this death's values.
                ExtractionClientData.deathKillerName = payload.killerName();
                ExtractionClientData.deathLocation = payload.deathLocation();
                ExtractionClientData.deathWeaponName = payload.weaponName();
                ExtractionClientData.deathDistance = payload.distance();
                ExtractionClientData.raidIsMia = payload.isMia();
                ExtractionClientData.deathKillerIsBoss = payload.killerIsBoss();
                // The killed (or MIA) summary shows once the player is out of the raid.
                syvilor.client.screen.hub.SafeZoneHubHandler.requestEndedRaid();
            });
        });

        // ── Friends ──
        registrar.playToClient(FriendListSyncPacket.TYPE, FriendListSyncPacket.STREAM_CODEC, (packet, context) -> {
            context.enqueueWork(() -> {
                // Each of the three lists is cleared and refilled, so the packet replaces friends,
                // incoming and outgoing requests in full.
                FriendsScreen.friendsList.clear();
                FriendsScreen.friendsList.addAll(packet.friends());
                FriendsScreen.incomingList.clear();
                FriendsScreen.incomingList.addAll(packet.incomingRequests());
                FriendsScreen.outgoingList.clear();
                FriendsScreen.outgoingList.addAll(packet.outgoingRequests());
            });
        });

        registrar.playToClient(FriendStatusPacket.TYPE, FriendStatusPacket.STREAM_CODEC, (packet, context) -> {
            context.enqueueWork(() -> {
                java.util.UUID uuid = packet.friendUuid();
                String name = packet.friendName();
                syvilor.network.friends.FriendStatus status = packet.status();
                // Name and status are stored for every status packet, including offline ones, so
                // an offline friend keeps a known name.
                FriendsScreen.friendNames.put(uuid, name);
                FriendsScreen.friendStatuses.put(uuid, status);
                // Keep the onlineFriends set in line with the status.
                if (status == syvilor.network.friends.FriendStatus.OFFLINE) {
                    FriendsScreen.onlineFriends.remove(uuid);
                } else {
                    FriendsScreen.onlineFriends.add(uuid);
                }
                // Toast only when the packet asks for it.
                if (packet.showToast()) {
                    // The toast and the follow-up request for the full online list happen only
                    // when the packet sets showToast; silent updates change the maps alone.
                    syvilor.client.overlay.FriendToastOverlay.showStatus(name, status);
                    // Request the full online list after a status transition.
                    net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                            new syvilor.network.friends.RequestOnlinePlayersPacket());
                }
            });
        });

        registrar.playToClient(FriendRequestNotificationPacket.TYPE, FriendRequestNotificationPacket.STREAM_CODEC, (packet, context) -> {
            context.enqueueWork(() -> {
                // Incoming requests show a toast with the sender's uuid and name; the request
                // lists are not changed here.
                syvilor.client.overlay.FriendToastOverlay.show(
                        packet.senderUuid(), packet.senderName());
            });
        });

        registrar.playToClient(OnlinePlayersPacket.TYPE, OnlinePlayersPacket.STREAM_CODEC, (packet, context) -> {
            context.enqueueWork(() -> {
                // The online list is replaced in full, and each listed player's name is added to
                // friendNames, which this handler only adds to and never prunes.
                FriendsScreen.onlinePlayers.clear();
                FriendsScreen.onlinePlayers.addAll(packet.players());
                for (OnlinePlayersPacket.OnlinePlayerEntry entry : packet.players()) {
                    FriendsScreen.friendNames.put(entry.uuid(), entry.name());
                }
            });
        });

        // ── Hideout ──
        registrar.playToClient(SyncHideoutPacket.TYPE, SyncHideoutPacket.STREAM_CODEC, (packet, context) -> {
            context.enqueueWork(() -> {
                Minecraft mc = Minecraft.getInstance();
                if (mc.level != null) {
                    // A fresh HideoutData is built per packet and loaded with the level's registry
                    // access; without a level the packet is ignored.
                    HideoutData data = new HideoutData();
                    data.load(packet.hideoutTag(), mc.level.registryAccess());
                    ClientHideoutData.update(data);
                }
            });
        });

        // ── RaidEnd overlay signalling from server ──
        registrar.playToClient(ShowEndedRaidPayload.TYPE,
                ShowEndedRaidPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        // The survived flag is set before the screen opens, and the
                        // EndedRaidScreen replaces whatever screen is showing.
                        ExtractionClientData.raidIsSurvived = true;
                        Minecraft.getInstance().setScreen(new EndedRaidScreen());
                    });
                });

        // Show the rejoin overlay
        registrar.playToClient(ShowRejoinOverlayPayload.TYPE,
                ShowRejoinOverlayPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        // The packet has no fields; it only shows the rejoin overlay.
                        RejoinOverlay.show();
                    });
                });

        // Raid kill list — replaced with the full list from the server.
        registrar.playToClient(RaidKillListPayload.TYPE,
                RaidKillListPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        // The kill list is replaced in full with the server's copy.
                        ExtractionClientData.raidKillList.clear();
                        ExtractionClientData.raidKillList.addAll(payload.kills());
                    });
                });

        // Push the current team roster.
        registrar.playToClient(TeamSyncPayload.TYPE,
                TeamSyncPayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        // The teammate list is cleared first so departed teammates do not linger.
                        ExtractionClientData.TEAMMATES.clear();
                        ExtractionClientData.TEAMMATES.addAll(payload.teammates());
                    });
                });

        // ── Lobby / Matchmaking ──
        registrar.playToClient(LobbyInvitePayload.TYPE,
                LobbyInvitePayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        Minecraft mc = Minecraft.getInstance();
                        // The invite popup replaces the current screen unconditionally, with the
                        // inviter, room id and map from the packet.
                        mc.setScreen(new InvitePopupScreen(
                                payload.inviterName(), payload.roomId(), payload.selectedMap()));
                    });
                });

        registrar.playToClient(LobbyStatePayload.TYPE,
                LobbyStatePayload.STREAM_CODEC,
                (payload, context) -> {
                    context.enqueueWork(() -> {
                        Minecraft mc = Minecraft.getInstance();
                        if (payload.matchmakingActive()) {
                            // Matchmaking active: show matchmaking screen or update if already on it
                            if (mc.screen instanceof MatchmakingScreen mmScreen) {
                                // The queue size shown is the number of players in the payload;
                                // for example, three listed players show a queue of 3.
                                int queueSize = payload.players().size();
                                mmScreen.updateQueueStatus(payload.matchmakingTime(), queueSize);
                            } else {
                                mc.setScreen(new MatchmakingScreen(payload.selectedMap()));
                            }
                            // While matchmaking is active the lobby screen is never opened or
                            // updated.
                            return;
                        }
                        // No matchmaking: update the lobby screen, opening it unless the matchmaking screen is up
                        LobbyScreen lobbyScreen = null;
                        // If the matchmaking screen is still showing when matchmaking has stopped,
                        // no lobby screen is opened and the state is not applied anywhere.
                        if (mc.screen instanceof LobbyScreen ls) {
                            lobbyScreen = ls;
                        } else if (!(mc.screen instanceof MatchmakingScreen)) {
                            lobbyScreen = new LobbyScreen();
                            mc.setScreen(lobbyScreen);
                        }
                        if (lobbyScreen != null) {
                            // The state goes to either the existing lobby screen or the one just
                            // opened, so opening and filling happen in the same task.
                            lobbyScreen.updateState(payload.roomId(), payload.selectedMap(),
                                    payload.countdownActive(), payload.countdownSeconds(),
                                    payload.hostUuid(), payload.players());
                        }
                    });
                });
    }

    /**
     * Container-type → ambient sound. {@code LootContainerType} enums
     * resolve through {@link SearchAmbientSoundConfig}; data-driven ground
     * containers fall back to the default ground ambient.
     */
    private static net.minecraft.sounds.SoundEvent resolveContainerAmbient(syvilor.loot.ContainerTypeInfo type) {
        // Enum container types map through the ambient config, and every other ContainerTypeInfo,
        // such as a ground container, gets the single ground ambient.
        if (type instanceof syvilor.loot.LootContainerType lt) {
            return syvilor.loot.search.SearchAmbientSoundConfig.ambientSoundFor(lt);
        }
        return syvilor.loot.search.SearchAmbientSoundConfig.groundContainerAmbientSound();
    }

    /**
     * Fires the loot-open animation on the item in the active weapon slot,
     * falling back to the main-hand item if that doesn't trigger anything.
     */
    public static void triggerFirearmLootAnim(Minecraft mc, net.minecraft.sounds.SoundEvent ambientSound) {
        // With no local player there is nothing to animate.
        if (mc.player == null) return;
        // Prefer the active weapon slot's item over the main-hand stack.
        boolean triggered = false;
        // The active weapon slot is read from the client character data; if the character, slot or
        // placed item is missing, the main-hand fallback below decides alone.
        var character = syvilor.character.data.ClientPlayerData.getCharacter();
        if (character != null) {
            var slotData = character.getSlot(character.getActiveWeaponSlot());
            if (slotData != null && !slotData.isEmpty()) {
                var pi = slotData.getItem();
                if (pi != null) {
                    // triggered stays false when the slot item matches none of the known weapons,
                    // which lets the main-hand item try next.
                    triggered = triggerHeldLootAnim(mc, pi.getItem().getStack(), ambientSound);
                }
            }
        }
        // When the active slot and main hand hold the same unmatched item, both checks fail and no
        // animation plays.
        if (!triggered) {
            // Fallback — use the held item directly.
            triggerHeldLootAnim(mc, mc.player.getMainHandItem(), ambientSound);
        }
    }

    private static boolean triggerHeldLootAnim(Minecraft mc, net.minecraft.world.item.ItemStack held, net.minecraft.sounds.SoundEvent ambientSound) {
        // The checks run in order and the first match wins and returns true; SAIGA9 is tested by
        // item identity before the AKMItem type check and is animated through AKMItem with the
        // ambient sound.
        if (held == null || held.isEmpty()) return false;
        // M9A3, MP133, MP5, Mosin and SKS loot animations take only the player and ignore the
        // ambient sound.
        if (held.getItem() instanceof syvilor.items.firearm.M9A3Item) {
            syvilor.items.firearm.M9A3Item.triggerLootAnim(mc.player); return true;
        }
        if (held.getItem() instanceof syvilor.items.firearm.MP133Item) {
            syvilor.items.firearm.MP133Item.triggerLootAnim(mc.player); return true;
        }
        if (held.is(syvilor.items.ModItems.SAIGA9.get())) {
            syvilor.items.firearm.AKMItem.triggerLootAnim(mc.player, ambientSound); return true;
        }
        if (held.getItem() instanceof syvilor.items.firearm.MP5Item) {
            syvilor.items.firearm.MP5Item.triggerLootAnim(mc.player); return true;
        }
        // AKM and AK74 also take the ambient sound.
        if (held.getItem() instanceof syvilor.items.firearm.AKMItem) {
            syvilor.items.firearm.AKMItem.triggerLootAnim(mc.player, ambientSound); return true;
        }
        if (held.getItem() instanceof syvilor.items.firearm.AK74Item) {
            syvilor.items.firearm.AK74Item.triggerLootAnim(mc.player, ambientSound); return true;
        }
        if (held.getItem() instanceof syvilor.items.firearm.MosinItem) {
            syvilor.items.firearm.MosinItem.triggerLootAnim(mc.player); return true;
        }
        if (held.getItem() instanceof syvilor.items.firearm.SKSItem) {
            syvilor.items.firearm.SKSItem.triggerLootAnim(mc.player); return true;
        }
        // The bayonet loot animation also receives the ambient sound.
        if (held.getItem() instanceof syvilor.items.melee.SixKh5BayonetItem) {
            syvilor.items.melee.SixKh5BayonetItem.triggerLootAnim(mc.player, ambientSound); return true;
        }
        // F1 grenade uses its draw animation instead of a loot animation.
        if (held.getItem() instanceof syvilor.items.tool.F1GrenadeItem) {
            // The grenade reports success with its draw animation, so it also prevents the
            // main-hand fallback.
            syvilor.items.tool.F1GrenadeItem.triggerDrawAnim(mc.player); return true;
        }
        // False means no known weapon matched, which is what lets the caller try the main-hand
        // item.
        return false;
    }

    /**
     * The result is shown only while RegisterScreen is open; on failure the server message is
     * shown and the register button is enabled again so the player can retry.
     */
    private static void handleRegisterResult(RegisterResultPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Update the visible screen on the client.
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.screen instanceof RegisterScreen screen) {
                if (packet.success()) {
                    screen.setSuccess("Registration Successful");
                } else {
                    screen.setError(packet.message());
                    screen.enableRegisterButton();
                }
            }
        });
    }

    /**
     * The hub is told about the result only if it is the open screen, but the toast appears in
     * every case, so the player sees the result from any screen.
     */
    private static void handleRedeemResult(RedeemResultPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (Minecraft.getInstance().screen instanceof SafeZoneHubScreen hub) {
                hub.onRedeemResult(packet.success(), packet.message());
            }
            FriendToastOverlay.showRedeem(packet.success(), packet.message());
        });
    }

    /**
     * Mirror the server's reveal state onto the local CorpseLootClientData
     * snapshot by REMOVING items the client doesn't yet know about. For
     * each unrevealed slot in ClientCorpseSearchState, find the matching
     * slot in the snapshot (same zone + x + y) and clear it.
     */
    private static void stripUnrevealedFromSnapshot(
            CharacterData snap,
            net.minecraft.client.Minecraft mc) {
        // Each slot known to the corpse search state is checked; revealed slots are skipped, and
        // every unrevealed one has its item removed from the snapshot using the same zone meanings
        // as the reveal handler.
        for (syvilor.client.search.ClientCorpseSearchState.Slot slot
                : syvilor.client.search.ClientCorpseSearchState.getSlots()) {
            if (slot.revealed) continue;
            switch (slot.zone) {
                case "EQUIP" -> {
                    // slot.x is used as an EquipmentSlotType ordinal, the same rule the EQUIP
                    // reveal path relies on.
                    var type = syvilor.inventory.equipment.EquipmentSlotType.values()[slot.x];
                    var s = snap.getSlot(type);
                    if (s != null) s.clear();
                }
                // For pockets, slot.x is the pocket index passed to removeItem.
                case "POCKET" -> snap.getPocketInventory().removeItem(slot.x);
                case "RIG" -> {
                    var rigSlot = snap.getSlot(
                            syvilor.inventory.equipment.EquipmentSlotType.TACTICAL_RIG);
                    var rigPlaced = rigSlot == null ? null : rigSlot.getItem();
                    // Rig and backpack cells can be stripped only when that container is equipped
                    // in the snapshot and its stack is of the expected item type.
                    if (rigPlaced != null && rigPlaced.getItem().getStack().getItem()
                            instanceof syvilor.items.equipment.rigs.RigItem rig) {
                        net.minecraft.world.item.ItemStack rigStack = rigPlaced.getItem().getStack();
                        syvilor.inventory.grid.GridInventory rigInv =
                                syvilor.items.equipment.rigs.RigUtils.getInventory(
                                        rigStack, rig.getGridWidth(), rig.getGridHeight(),
                                        mc.level.registryAccess());
                        // The item is looked up at the unrevealed cell and removed as a whole, so
                        // an item touching that cell is removed even if it started elsewhere.
                        var item = rigInv.getItemAt(slot.x, slot.y);
                        if (item != null) rigInv.removeItem(item);
                        // The grid is saved back to the rig stack after each slot, even when
                        // nothing was removed.
                        syvilor.items.equipment.rigs.RigUtils.saveInventory(
                                rigStack, rigInv, mc.level.registryAccess());
                    }
                }
                case "BACKPACK" -> {
                    var bpSlot = snap.getSlot(
                            syvilor.inventory.equipment.EquipmentSlotType.BACKPACK);
                    var bpPlaced = bpSlot == null ? null : bpSlot.getItem();
                    if (bpPlaced != null && bpPlaced.getItem().getStack().getItem()
                            instanceof syvilor.items.equipment.backpack.BackpackItem bp) {
                        net.minecraft.world.item.ItemStack bpStack = bpPlaced.getItem().getStack();
                        syvilor.inventory.grid.GridInventory bpInv =
                                syvilor.items.equipment.backpack.BackpackUtils.getInventory(
                                        bpStack, bp.getGridWidth(), bp.getGridHeight(),
                                        mc.level.registryAccess());
                        // Backpack cells are stripped in the same way, item by cell lookup.
                        var item = bpInv.getItemAt(slot.x, slot.y);
                        if (item != null) bpInv.removeItem(item);
                        // The backpack grid is written back to its stack after every slot check,
                        // like the rig path.
                        syvilor.items.equipment.backpack.BackpackUtils.saveInventory(
                                bpStack, bpInv, mc.level.registryAccess());
                    }
                }
            }
        }
    }

    /**
     * Mirrors the register handler: only an open LoginScreen is updated, and a failure re-enables
     * the login button after showing the server's message.
     */
    private static void handleLoginResult(LoginResultPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.getInstance();
            if (minecraft.screen instanceof LoginScreen screen) {
                if (packet.success()) {
                    screen.setSuccess("Login Successful");
                } else {
                    screen.setError(packet.message());
                    screen.enableLoginButton();
                }
            }
        });
    }

    /**
     * The stats are copied into a new mutable HashMap, so later changes to the payload's map do
     * not reach the stored stats.
     */
    public static void handlePlayerStats(final SyncPlayerStatsPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> ExtractionClientData.stats = new java.util.HashMap<>(payload.stats()));
    }

    /**
     * Set.copyOf makes an immutable set, collapses duplicate entries and throws
     * NullPointerException if the payload contains a null element.
     */
    public static void handleAchievements(final SyncAchievementsPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> ExtractionClientData.completedAchievements = java.util.Set.copyOf(payload.completed()));
    }

    /**
     * List.copyOf keeps the order of outcomes in an immutable list and likewise rejects null
     * elements.
     */
    public static void handleRaidHistory(final SyncRaidHistoryPayload payload, final IPayloadContext context) {
        context.enqueueWork(() -> ExtractionClientData.raidHistory = java.util.List.copyOf(payload.outcomes()));
    }
}
