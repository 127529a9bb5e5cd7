/*
 * Registers the mod's custom network payloads with NeoForge when the payload registration event
 * fires. Each payload type is paired with the stream codec that converts it to and from bytes, and
 * with the handler that runs when it arrives. Serverbound types are bound in one long method,
 * mostly to static methods of handler classes, with a few small lambdas that queue work for the
 * main thread. Clientbound types take one of two paths chosen by the physical side: the client's
 * own registration, or no-op bindings on a dedicated server. Every registration goes through one
 * optional registrar with a single version string.
 */
package syvilor.network;

import syvilor.client.ClientNetworkEvents;
import syvilor.event.EatingHandler;
import syvilor.event.RaidGameplayEvents;
import syvilor.event.RaidTimerHandler;
import syvilor.event.StanceEvents;
import syvilor.network.achievement.SyncAchievementsPayload;
import syvilor.network.admin.AdminActionPacket;
import syvilor.network.admin.AdminBarterActionPacket;
import syvilor.network.admin.AdminCharacterDataPacket;
import syvilor.network.admin.AdminCraftingActionPacket;
import syvilor.network.admin.AdminDataPacket;
import syvilor.network.admin.AdminHideoutActionPacket;
import syvilor.network.admin.AdminHideoutDataPacket;
import syvilor.network.admin.AdminLootTableActionPacket;
import syvilor.network.admin.AdminPanelPacketHandler;
import syvilor.network.admin.AdminRequestDataPacket;
import syvilor.network.admin.AdminShopItemActionPacket;
import syvilor.network.admin.AdminStarterKitActionPacket;
import syvilor.network.admin.AdminStashActionPacket;
import syvilor.network.admin.AdminStashDataPacket;
import syvilor.network.admin.AdminTradeActionPacket;
import syvilor.network.admin.AdminViewCharacterPacket;
import syvilor.network.admin.AdminViewHideoutPacket;
import syvilor.network.admin.AdminViewStashPacket;
import syvilor.network.admin.OpenAdminPanelPacket;
import syvilor.network.auth.CreateCharacterPacketHandler;
import syvilor.network.auth.LauncherLoginPacket;
import syvilor.network.auth.LoginPacket;
import syvilor.network.auth.LoginResultPacket;
import syvilor.network.auth.OpenFactionScreenPacket;
import syvilor.network.auth.OpenHubScreenPacket;
import syvilor.network.auth.OpenLoginScreenPacket;
import syvilor.network.auth.OpenRegisterScreenPacket;
import syvilor.network.auth.RegisterPacket;
import syvilor.network.auth.RegisterResultPacket;
import syvilor.network.auth.ServerPacketHandler;
import syvilor.network.character.CreateCharacterPacket;
import syvilor.network.character.SyncActiveWeaponSlotPacket;
import syvilor.network.character.SyncCharacterPacket;
import syvilor.network.character.SyncPocketInventoryPacket;
import syvilor.network.character.SyncRemoteEquipmentPacket;
import syvilor.network.character.SyncWeaponSlotPacket;
import syvilor.network.context.DiscardItemPacket;
import syvilor.network.context.DiscardItemPacketHandler;
import syvilor.network.context.DropItemPacket;
import syvilor.network.context.DropItemPacketHandler;
import syvilor.network.context.UseItemPacket;
import syvilor.network.context.UseItemPacketHandler;
import syvilor.network.corpse.DetachCorpseMagPacket;
import syvilor.network.corpse.DetachCorpseMagPacketHandler;
import syvilor.network.corpse.DropCorpseItemPacket;
import syvilor.network.corpse.DropCorpseItemPacketHandler;
import syvilor.network.corpse.LoadCorpseMagRoundPacket;
import syvilor.network.corpse.LoadCorpseMagRoundPacketHandler;
import syvilor.network.corpse.MoveCorpseItemPacket;
import syvilor.network.corpse.MoveCorpseItemPacketHandler;
import syvilor.network.corpse.OpenCorpseLootPayload;
import syvilor.network.corpse.OpenCorpsePacket;
import syvilor.network.corpse.OpenCorpsePacketHandler;
import syvilor.network.corpse.PutCorpseItemPacket;
import syvilor.network.corpse.PutCorpseItemPacketHandler;
import syvilor.network.corpse.QuickMoveFromCorpseContainerPacket;
import syvilor.network.corpse.QuickMoveFromCorpseContainerPacketHandler;
import syvilor.network.corpse.ReloadCorpseWeaponPacket;
import syvilor.network.corpse.ReloadCorpseWeaponPacketHandler;
import syvilor.network.corpse.ReloadCorpseWeaponWithMagPacket;
import syvilor.network.corpse.ReloadCorpseWeaponWithMagPacketHandler;
import syvilor.network.corpse.SyncCorpseSnapshotPayload;
import syvilor.network.corpse.TakeCorpseItemPacket;
import syvilor.network.corpse.TakeCorpseItemPacketHandler;
import syvilor.network.corpse.UnloadCorpseMagPacket;
import syvilor.network.corpse.UnloadCorpseMagPacketHandler;
import syvilor.network.corpse.UseCorpseItemPacket;
import syvilor.network.corpse.UseCorpseItemPacketHandler;
import syvilor.network.death.DeathInfoPayload;
import syvilor.network.discovery.CancelIdentifyPacket;
import syvilor.network.discovery.CancelIdentifyPacketHandler;
import syvilor.network.discovery.IdentifyCancelledPayload;
import syvilor.network.discovery.IdentifyItemPacket;
import syvilor.network.discovery.IdentifyItemPacketHandler;
import syvilor.network.discovery.IdentifyProgressPayload;
import syvilor.network.discovery.ItemDiscoveredPayload;
import syvilor.network.discovery.SyncItemDiscoveryPayload;
import syvilor.network.door.ToggleDoorPacket;
import syvilor.network.door.ToggleDoorPacketHandler;
import syvilor.network.eating.CancelEatingPacket;
import syvilor.network.eating.PlayerEatAnimPayload;
import syvilor.network.eating.SyncEatingPacket;
import syvilor.network.edition.SyncEditionPacket;
import syvilor.network.equipment.EquipItemPacket;
import syvilor.network.equipment.MoveEquipToEquipPacket;
import syvilor.network.equipment.MoveEquipToEquipPacketHandler;
import syvilor.network.equipment.ToggleVisorPacket;
import syvilor.network.equipment.UnequipItemPacket;
import syvilor.network.equipment.backpack.MoveBackpackToEquipPacket;
import syvilor.network.equipment.backpack.MoveBackpackToEquipPacketHandler;
import syvilor.network.equipment.backpack.MoveBackpackToPocketPacket;
import syvilor.network.equipment.backpack.MoveBackpackToPocketPacketHandler;
import syvilor.network.equipment.backpack.MoveBackpackToRigPacket;
import syvilor.network.equipment.backpack.MoveBackpackToRigPacketHandler;
import syvilor.network.equipment.backpack.MoveEquipToBackpackPacket;
import syvilor.network.equipment.backpack.MoveEquipToBackpackPacketHandler;
import syvilor.network.equipment.backpack.MoveFromBackpackPacket;
import syvilor.network.equipment.backpack.MoveFromBackpackPacketHandler;
import syvilor.network.equipment.backpack.MoveInsideBackpackPacket;
import syvilor.network.equipment.backpack.MoveInsideBackpackPacketHandler;
import syvilor.network.equipment.backpack.MovePocketToBackpackPacket;
import syvilor.network.equipment.backpack.MovePocketToBackpackPacketHandler;
import syvilor.network.equipment.backpack.MoveToBackpackPacket;
import syvilor.network.equipment.backpack.MoveToBackpackPacketHandler;
import syvilor.network.equipment.pocket.MoveEquipToPocketPacket;
import syvilor.network.equipment.pocket.MoveEquipToPocketPacketHandler;
import syvilor.network.equipment.pocket.MoveFromPocketPacket;
import syvilor.network.equipment.pocket.MoveFromPocketPacketHandler;
import syvilor.network.equipment.pocket.MoveInsidePocketPacket;
import syvilor.network.equipment.pocket.MoveInsidePocketPacketHandler;
import syvilor.network.equipment.pocket.MovePocketToEquipPacket;
import syvilor.network.equipment.pocket.MovePocketToEquipPacketHandler;
import syvilor.network.equipment.pocket.MoveToPocketPacket;
import syvilor.network.equipment.pocket.MoveToPocketPacketHandler;
import syvilor.network.equipment.pouch.MoveBackpackToPouchPacket;
import syvilor.network.equipment.pouch.MoveBackpackToPouchPacketHandler;
import syvilor.network.equipment.pouch.MoveEquipToPouchPacket;
import syvilor.network.equipment.pouch.MoveEquipToPouchPacketHandler;
import syvilor.network.equipment.pouch.MoveFromPouchPacket;
import syvilor.network.equipment.pouch.MoveFromPouchPacketHandler;
import syvilor.network.equipment.pouch.MoveInsidePouchPacket;
import syvilor.network.equipment.pouch.MoveInsidePouchPacketHandler;
import syvilor.network.equipment.pouch.MovePocketToPouchPacket;
import syvilor.network.equipment.pouch.MovePocketToPouchPacketHandler;
import syvilor.network.equipment.pouch.MovePouchToBackpackPacket;
import syvilor.network.equipment.pouch.MovePouchToBackpackPacketHandler;
import syvilor.network.equipment.pouch.MovePouchToEquipPacket;
import syvilor.network.equipment.pouch.MovePouchToEquipPacketHandler;
import syvilor.network.equipment.pouch.MovePouchToPocketPacket;
import syvilor.network.equipment.pouch.MovePouchToPocketPacketHandler;
import syvilor.network.equipment.pouch.MovePouchToRigPacket;
import syvilor.network.equipment.pouch.MovePouchToRigPacketHandler;
import syvilor.network.equipment.pouch.MoveRigToPouchPacket;
import syvilor.network.equipment.pouch.MoveRigToPouchPacketHandler;
import syvilor.network.equipment.pouch.MoveToPouchPacket;
import syvilor.network.equipment.pouch.MoveToPouchPacketHandler;
import syvilor.network.equipment.rig.MoveEquipToRigPacket;
import syvilor.network.equipment.rig.MoveEquipToRigPacketHandler;
import syvilor.network.equipment.rig.MoveFromRigPacket;
import syvilor.network.equipment.rig.MoveFromRigPacketHandler;
import syvilor.network.equipment.rig.MoveInsideRigPacket;
import syvilor.network.equipment.rig.MoveInsideRigPacketHandler;
import syvilor.network.equipment.rig.MovePocketToRigPacket;
import syvilor.network.equipment.rig.MovePocketToRigPacketHandler;
import syvilor.network.equipment.rig.MoveRigToBackpackPacket;
import syvilor.network.equipment.rig.MoveRigToBackpackPacketHandler;
import syvilor.network.equipment.rig.MoveRigToEquipPacket;
import syvilor.network.equipment.rig.MoveRigToEquipPacketHandler;
import syvilor.network.equipment.rig.MoveRigToPocketPacket;
import syvilor.network.equipment.rig.MoveRigToPocketPacketHandler;
import syvilor.network.equipment.rig.MoveToRigPacket;
import syvilor.network.equipment.rig.MoveToRigPacketHandler;
import syvilor.network.extraction.ConfirmExtractionPacket;
import syvilor.network.extraction.DimensionTeleportPayload;
import syvilor.network.extraction.ExtractionListPayload;
import syvilor.network.extraction.ExtractionNamePayload;
import syvilor.network.extraction.ExtractionSyncPayload;
import syvilor.network.extraction.TimerSyncPayload;
import syvilor.network.firearm.CheckMagPacket;
import syvilor.network.firearm.CheckMagPacketHandler;
import syvilor.network.firearm.CycleFireModePacket;
import syvilor.network.firearm.CycleFireModePacketHandler;
import syvilor.network.firearm.DamageNumberPayload;
import syvilor.network.firearm.DetachMagPacket;
import syvilor.network.firearm.DetachMagPacketHandler;
import syvilor.network.firearm.LoadMagPacket;
import syvilor.network.firearm.LoadMagPacketHandler;
import syvilor.network.firearm.PlayFirearmSoundPacket;
import syvilor.network.firearm.PlayFirearmSoundPacketHandler;
import syvilor.network.firearm.PlayerFireAnimPayload;
import syvilor.network.firearm.PreviewSlotToStashPacket;
import syvilor.network.firearm.PreviewSlotToStashPacketHandler;
import syvilor.network.firearm.RackSlidePacket;
import syvilor.network.firearm.RackSlidePacketHandler;
import syvilor.network.firearm.ReloadPacket;
import syvilor.network.firearm.ReloadPacketHandler;
import syvilor.network.firearm.ReloadWithMagPacket;
import syvilor.network.firearm.ReloadWithMagPacketHandler;
import syvilor.network.firearm.ScavFireAnimPayload;
import syvilor.network.firearm.SetActiveWeaponSlotPacket;
import syvilor.network.firearm.SetActiveWeaponSlotPacketHandler;
import syvilor.network.firearm.SetAimingPacket;
import syvilor.network.firearm.SetHoldBreathPacket;
import syvilor.network.firearm.ShootPacket;
import syvilor.network.firearm.ShootPacketHandler;
import syvilor.network.firearm.UnloadMagPacket;
import syvilor.network.firearm.UnloadMagPacketHandler;
import syvilor.network.firearm.WeaponModSlotPacket;
import syvilor.network.firearm.WeaponModSlotPacketHandler;
import syvilor.network.flea.BuyFleaOfferPacket;
import syvilor.network.flea.CancelFleaOfferPacket;
import syvilor.network.flea.ClaimFleaBalancePacket;
import syvilor.network.flea.ClaimReturnedItemPacket;
import syvilor.network.flea.CreateFleaOfferPacket;
import syvilor.network.flea.FleaPacketHandler;
import syvilor.network.flea.FleaResultPacket;
import syvilor.network.flea.FleaSoldPacket;
import syvilor.network.flea.RequestFleaOffersPacket;
import syvilor.network.flea.RequestFleaPriceStatsPacket;
import syvilor.network.flea.SyncFleaAccountPacket;
import syvilor.network.flea.SyncFleaOffersPacket;
import syvilor.network.flea.SyncFleaPriceStatsPacket;
import syvilor.network.flyover.AirDropVisualPacket;
import syvilor.network.flyover.FlyoverSoundPacket;
import syvilor.network.friends.AddFriendPacket;
import syvilor.network.friends.FriendActionPacket;
import syvilor.network.friends.FriendListSyncPacket;
import syvilor.network.friends.FriendPacketHandler;
import syvilor.network.friends.FriendRequestNotificationPacket;
import syvilor.network.friends.FriendStatusPacket;
import syvilor.network.friends.OnlinePlayersPacket;
import syvilor.network.friends.RequestOnlinePlayersPacket;
import syvilor.network.grenade.GrenadeCookCancelPacket;
import syvilor.network.grenade.GrenadeCookPacket;
import syvilor.network.grenade.GrenadeCookStartPacket;
import syvilor.network.grenade.GrenadeCookingHandler;
import syvilor.network.grenade.GrenadeTppStatePacket;
import syvilor.network.grid.MoveBackpackItemIntoContainerPacket;
import syvilor.network.grid.MoveBackpackItemIntoContainerPacketHandler;
import syvilor.network.grid.MoveContainerItemIntoContainerPacket;
import syvilor.network.grid.MoveContainerItemIntoContainerPacketHandler;
import syvilor.network.grid.MoveEquipItemIntoContainerPacket;
import syvilor.network.grid.MoveEquipItemIntoContainerPacketHandler;
import syvilor.network.grid.MoveFromNestedContainerPacket;
import syvilor.network.grid.MoveFromNestedContainerPacketHandler;
import syvilor.network.grid.MoveItemPacket;
import syvilor.network.grid.MovePocketItemIntoContainerPacket;
import syvilor.network.grid.MovePocketItemIntoContainerPacketHandler;
import syvilor.network.grid.MovePouchItemIntoContainerPacket;
import syvilor.network.grid.MovePouchItemIntoContainerPacketHandler;
import syvilor.network.grid.MoveRigItemIntoContainerPacket;
import syvilor.network.grid.MoveRigItemIntoContainerPacketHandler;
import syvilor.network.grid.MoveStashItemIntoContainerPacket;
import syvilor.network.grid.MoveStashItemIntoContainerPacketHandler;
import syvilor.network.grid.QuickMoveFromContainerPacket;
import syvilor.network.grid.QuickMoveFromContainerPacketHandler;
import syvilor.network.grid.SplitItemPacket;
import syvilor.network.hideout.CraftItemPacket;
import syvilor.network.hideout.CraftItemPacketHandler;
import syvilor.network.hideout.SyncCraftingConfigPacket;
import syvilor.network.hideout.SyncHideoutPacket;
import syvilor.network.hideout.UpgradeHideoutModulePacket;
import syvilor.network.hideout.UpgradeHideoutModulePacketHandler;
import syvilor.network.leaderboard.LeaderboardPacketHandler;
import syvilor.network.leaderboard.RequestLeaderboardPacket;
import syvilor.network.leaderboard.RequestPlayerProfilePacket;
import syvilor.network.leaderboard.SyncLeaderboardPacket;
import syvilor.network.leaderboard.SyncPlayerProfilePacket;
import syvilor.network.lean.SetLeanPacket;
import syvilor.network.lean.SyncLeanPacket;
import syvilor.network.lobby.LobbyActionPacket;
import syvilor.network.lobby.LobbyInvitePayload;
import syvilor.network.lobby.LobbyPacketHandler;
import syvilor.network.lobby.LobbyStatePayload;
import syvilor.network.lootcontainer.MoveContainerItemPacket;
import syvilor.network.lootcontainer.MoveContainerItemPacketHandler;
import syvilor.network.lootcontainer.OpenAirDropPacket;
import syvilor.network.lootcontainer.OpenAirDropPacketHandler;
import syvilor.network.lootcontainer.OpenGroundContainerPacket;
import syvilor.network.lootcontainer.OpenGroundContainerPacketHandler;
import syvilor.network.lootcontainer.OpenLootContainerBlockPacket;
import syvilor.network.lootcontainer.OpenLootContainerBlockPacketHandler;
import syvilor.network.lootcontainer.OpenLootContainerPayload;
import syvilor.network.lootcontainer.OpenPlayerContainerPacket;
import syvilor.network.lootcontainer.OpenPlayerContainerPacketHandler;
import syvilor.network.lootcontainer.OpenStashItemContainerPacket;
import syvilor.network.lootcontainer.OpenStashItemContainerPacketHandler;
import syvilor.network.lootcontainer.PutContainerItemPacket;
import syvilor.network.lootcontainer.PutContainerItemPacketHandler;
import syvilor.network.lootcontainer.TakeContainerItemPacket;
import syvilor.network.lootcontainer.TakeContainerItemPacketHandler;
import syvilor.network.lootcontainer.TakeContainerToEquipPacket;
import syvilor.network.lootcontainer.TakeContainerToEquipPacketHandler;
import syvilor.network.medical.BloodDecalPayload;
import syvilor.network.medical.HitHudEffectPayload;
import syvilor.network.medical.SyncBodyPartsPacket;
import syvilor.network.medical.SyncContusionPacket;
import syvilor.network.medical.SyncPoisoningPacket;
import syvilor.network.melee.MeleeAttackPacket;
import syvilor.network.melee.MeleeAttackPacketHandler;
import syvilor.network.message.MessageHistoryPacket;
import syvilor.network.message.RequestMessagesHandler;
import syvilor.network.message.RequestMessagesPacket;
import syvilor.network.modwhitelist.ClientModListPayload;
import syvilor.network.modwhitelist.ModVersionChannel;
import syvilor.network.modwhitelist.ModWhitelistHandler;
import syvilor.network.pickup.PickupFailedPacket;
import syvilor.network.pickup.PickupItemPacket;
import syvilor.network.pickup.PickupItemPacketHandler;
import syvilor.network.quest.QuestActionHandler;
import syvilor.network.quest.QuestActionPacket;
import syvilor.network.quest.SyncQuestsPayload;
import syvilor.network.raid.ExitRaidPayload;
import syvilor.network.raid.ExitRaidPayloadHandler;
import syvilor.network.raid.RaidKillListPayload;
import syvilor.network.raid.ResetBodyPartsPayload;
import syvilor.network.raid.ShowEndedRaidPayload;
import syvilor.network.raid.ShowRejoinOverlayPayload;
import syvilor.network.raid.TeamSyncPayload;
import syvilor.network.redeem.RedeemCodePacket;
import syvilor.network.redeem.RedeemCodePacketHandler;
import syvilor.network.redeem.RedeemResultPacket;
import syvilor.network.repair.RepairItemPacket;
import syvilor.network.repair.RepairItemPacketHandler;
import syvilor.network.reputation.SyncPlayerStatsPayload;
import syvilor.network.reputation.SyncRaidHistoryPayload;
import syvilor.network.reputation.SyncReputationPayload;
import syvilor.network.scav.SyncScavEquipmentPacket;
import syvilor.network.search.CancelCorpseSearchPacket;
import syvilor.network.search.CancelCorpseSearchPacketHandler;
import syvilor.network.search.CancelSearchPacket;
import syvilor.network.search.CancelSearchPacketHandler;
import syvilor.network.search.CorpseSearchStartedPayload;
import syvilor.network.search.CorpseSlotProgressPayload;
import syvilor.network.search.CorpseSlotRevealPayload;
import syvilor.network.search.RevealCorpseSlotPacket;
import syvilor.network.search.RevealCorpseSlotPacketHandler;
import syvilor.network.search.RevealSlotPacket;
import syvilor.network.search.RevealSlotPacketHandler;
import syvilor.network.search.SearchCancelledPayload;
import syvilor.network.search.SearchFinishedPayload;
import syvilor.network.search.SearchSlotRevealPayload;
import syvilor.network.search.SearchStartedPayload;
import syvilor.network.search.SlotSearchProgressPayload;
import syvilor.network.shop.ShopBuyItemPacket;
import syvilor.network.shop.ShopPurchasePacket;
import syvilor.network.shop.ShopPurchasePacketHandler;
import syvilor.network.shop.SyncShopItemsPacket;
import syvilor.network.skill.SkillLevelUpPacket;
import syvilor.network.skill.SyncSkillsPacket;
import syvilor.network.stamina.SyncArmStaminaPacket;
import syvilor.network.stamina.SyncStaminaPacket;
import syvilor.network.stance.ChangeStancePacket;
import syvilor.network.stance.SyncStancePacket;
import syvilor.network.starter.SyncStarterKitConfigPacket;
import syvilor.network.stash.OpenStashBlockPacket;
import syvilor.network.stash.OpenStashBlockPacketHandler;
import syvilor.network.stash.SortStashPacket;
import syvilor.network.stash.SortStashPacketHandler;
import syvilor.network.stash.StashFullPacket;
import syvilor.network.stash.SyncStashDeltaPacket;
import syvilor.network.stash.SyncStashPacket;
import syvilor.network.trade.ExecuteBarterPayload;
import syvilor.network.trade.ExecuteBarterPayloadHandler;
import syvilor.network.trade.ExecuteTradePayload;
import syvilor.network.trade.ExecuteTradePayloadHandler;
import syvilor.network.trade.SyncBarterConfigPacket;
import syvilor.network.trade.SyncTraderOverridesPacket;
import syvilor.network.trade.SyncTraderRepPayload;
import syvilor.network.uniform.SetUniformPacket;
import syvilor.network.uniform.SetUniformPacketHandler;
import syvilor.network.vitals.SyncPainkillerPacket;
import syvilor.network.vitals.SyncTremorPacket;
import syvilor.network.vitals.SyncVitalsPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * Mod networking registration.
 * Registra custom payloads y sus handlers con el nuevo sistema de NeoForge.
 */
public class ModNetworking {

    /**
     * Runs when NeoForge posts RegisterPayloadHandlersEvent, which is a mod-bus event, so this
     * class must be subscribed on the mod bus for the method to run at all. The registrar is
     * created once with version "1.0.0" and marked optional, which lets a connection proceed when
     * the other side does not declare these payloads. Every type below shares that registrar, its
     * version and its optional flag. Each playToServer call gives the payload's type id, the codec
     * that decodes incoming bytes into the payload, and a handler taking the payload plus its
     * IPayloadContext.
     */
    @SubscribeEvent
    public static void registerNetworkPackets(final RegisterPayloadHandlersEvent event) {
        // Crear registrador opcional
        final PayloadRegistrar registrar = event.registrar("1.0.0").optional();

        // Client-facing payloads are registered separately. A dedicated server
        // cannot load client classes.
        registerClientboundPayloads(event, registrar);

        // RAID / MENUS Client -> Server
        registrar.playToServer(
            DimensionTeleportPayload.TYPE,
            DimensionTeleportPayload.CODEC,
            (payload, context) -> {
                // enqueueWork schedules the body on the main game thread, where world and player
                // state are owned, instead of running it inside the packet handler call itself.
                context.enqueueWork(() -> {
                    // context.player() is the player whose connection sent this payload;
                    // startRaidForPlayer takes it as a ServerPlayer, so the result of
                    // context.player() is cast to that type here.
                    ServerPlayer player = (ServerPlayer) context.player();
                    // mapName is the only field read from this payload, and no check of it happens
                    // here; the string goes unchanged to startRaidForPlayer.
                    String mapName = payload.mapName();
                    // Passes the sending player, the server that player is attached to and the
                    // requested map name, in that order, to start the raid.
                    RaidGameplayEvents.startRaidForPlayer(player, player.server, mapName);
                });
            }
        );
        
        // Uses the same queue-on-main-thread pattern as the teleport handler above, but tests the
        // sender's type before acting; the payload's own fields are never read, so the packet acts
        // as a bare signal from its sender.
        registrar.playToServer(
            ConfirmExtractionPacket.TYPE,
            ConfirmExtractionPacket.STREAM_CODEC,
            (payload, context) -> {
                // Queuing the call keeps confirmExtraction on the main thread alongside the rest
                // of the raid timer logic rather than in the handler call.
                context.enqueueWork(() -> {
                    // The sender is read inside the queued work, so the value used is the one the
                    // context reports when the work actually runs.
                    Player contextPlayer = context.player();
                    // The pattern match binds sp only when the sender is a ServerPlayer; for any
                    // other Player subtype the block is skipped and the packet has no effect.
                    if (contextPlayer instanceof ServerPlayer sp) {
                        // Only the player is handed on; which extraction is confirmed is not
                        // carried in this payload, so nothing else is passed.
                        RaidTimerHandler.confirmExtraction(sp);
                    }
                });
            }
        );

        // 0. AUTH Client -> Server
        registrar.playToServer(
            RegisterPacket.TYPE,
            RegisterPacket.STREAM_CODEC,
            ServerPacketHandler::handleRegister
        );

        // Register, login and launcher login all go to ServerPacketHandler, each through its own
        // method, so changes to authentication flow through that one class; the codec decodes the
        // client's fields before handleLogin sees them.
        registrar.playToServer(
            LoginPacket.TYPE,
            LoginPacket.STREAM_CODEC,
            ServerPacketHandler::handleLogin
        );

        // 0.1 AUTH Launcher login
        registrar.playToServer(
            LauncherLoginPacket.TYPE,
            LauncherLoginPacket.STREAM_CODEC,
            ServerPacketHandler::handleLauncherLogin
        );

        // Mod whitelist handshake (Client -> Server)
        registrar.playToServer(
            ClientModListPayload.TYPE,
            ClientModListPayload.STREAM_CODEC,
            ModWhitelistHandler::handle
        );

        // Mod version channel declaration (Client -> Server)
        registrar.playToServer(
            ModVersionChannel.TYPE,
            ModVersionChannel.STREAM_CODEC,
            (payload, context) -> {}   // Only the channel is registered; payloads are ignored
        );

        // INVENTORY Client -> Server
        registrar.playToServer(
            MoveItemPacket.TYPE,
            MoveItemPacket.STREAM_CODEC,
            ServerPacketHandler::handleMoveItem
        );
        
        // Splitting, moving, equipping and unequipping plain inventory items are also routed into
        // ServerPacketHandler, the same class that handles authentication, through separate
        // methods per action.
        registrar.playToServer(
            SplitItemPacket.TYPE,
            SplitItemPacket.STREAM_CODEC,
            ServerPacketHandler::handleSplitItem
        );
        
        // Equip and unequip are separate payload types with separate methods rather than one
        // toggle, so each direction decodes its own field layout.
        registrar.playToServer(
            EquipItemPacket.TYPE,
            EquipItemPacket.STREAM_CODEC,
            ServerPacketHandler::handleEquipItem
        );
        
        // Paired with the equip registration above; both target ServerPacketHandler, so a change
        // to slot rules may need matching edits in both methods.
        registrar.playToServer(
            UnequipItemPacket.TYPE,
            UnequipItemPacket.STREAM_CODEC,
            ServerPacketHandler::handleUnequipItem
        );
        
        // Character creation
        registrar.playToServer(
            CreateCharacterPacket.TYPE,
            CreateCharacterPacket.STREAM_CODEC,
            CreateCharacterPacketHandler::handle
        );
        
        // Rig packets (Tactical Vest)
        registrar.playToServer(
            MoveToRigPacket.TYPE,
            MoveToRigPacket.STREAM_CODEC,
            MoveToRigPacketHandler::handle
        );
        
        // Rig moves are split by source and destination into distinct payload types, each with its
        // own handler class; supporting a new direction means a new type, codec and handler
        // registered next to these.
        registrar.playToServer(
            MoveFromRigPacket.TYPE,
            MoveFromRigPacket.STREAM_CODEC,
            MoveFromRigPacketHandler::handle
        );
        
        // Moves that stay inside the rig get their own type, separate from moves into or out of
        // it.
        registrar.playToServer(
            MoveInsideRigPacket.TYPE,
            MoveInsideRigPacket.STREAM_CODEC,
            MoveInsideRigPacketHandler::handle
        );
        
        // Rig to equipment and equipment to rig are registered as two one-way types, so each
        // direction is handled by a different class.
        registrar.playToServer(
            MoveRigToEquipPacket.TYPE,
            MoveRigToEquipPacket.STREAM_CODEC,
            MoveRigToEquipPacketHandler::handle
        );
        
        // The reverse of the rig-to-equipment move above, with its own codec and handler.
        registrar.playToServer(
            MoveEquipToRigPacket.TYPE,
            MoveEquipToRigPacket.STREAM_CODEC,
            MoveEquipToRigPacketHandler::handle
        );
        
        // Pocket to rig and rig to pocket, like the equipment pair above, are one-way types with
        // separate handlers.
        registrar.playToServer(
            MovePocketToRigPacket.TYPE,
            MovePocketToRigPacket.STREAM_CODEC,
            MovePocketToRigPacketHandler::handle
        );
        
        // Closes the rig group; the rig-to-backpack move is registered with the backpack group
        // below even though its classes come from the rig package.
        registrar.playToServer(
            MoveRigToPocketPacket.TYPE,
            MoveRigToPocketPacket.STREAM_CODEC,
            MoveRigToPocketPacketHandler::handle
        );
        
        // Backpack packets
        registrar.playToServer(MoveToBackpackPacket.TYPE, MoveToBackpackPacket.STREAM_CODEC, MoveToBackpackPacketHandler::handle);
        // Backpack registrations follow the same one-type-per-direction layout as the rig ones,
        // written one call per line.
        registrar.playToServer(MoveInsideBackpackPacket.TYPE, MoveInsideBackpackPacket.STREAM_CODEC, MoveInsideBackpackPacketHandler::handle);
        // Moves out of the backpack to an unspecified target go through this type, while moves to
        // equipment or the rig have dedicated types below.
        registrar.playToServer(MoveFromBackpackPacket.TYPE, MoveFromBackpackPacket.STREAM_CODEC, MoveFromBackpackPacketHandler::handle);
        // Backpack to equipment has its own type and handler, the counterpart of the
        // equipment-to-backpack move on the next line.
        registrar.playToServer(MoveBackpackToEquipPacket.TYPE, MoveBackpackToEquipPacket.STREAM_CODEC, MoveBackpackToEquipPacketHandler::handle);
        // The reverse of the previous registration, handled by a separate class.
        registrar.playToServer(MoveEquipToBackpackPacket.TYPE, MoveEquipToBackpackPacket.STREAM_CODEC, MoveEquipToBackpackPacketHandler::handle);
        // Its type and handler live in the rig package but it is registered with the backpack
        // group.
        registrar.playToServer(MoveRigToBackpackPacket.TYPE, MoveRigToBackpackPacket.STREAM_CODEC, MoveRigToBackpackPacketHandler::handle);
        // The reverse of the rig-to-backpack move, with its classes in the backpack package.
        registrar.playToServer(MoveBackpackToRigPacket.TYPE, MoveBackpackToRigPacket.STREAM_CODEC, MoveBackpackToRigPacketHandler::handle);
        
        // Pocket packets
        registrar.playToServer(MoveInsidePocketPacket.TYPE, MoveInsidePocketPacket.STREAM_CODEC, MoveInsidePocketPacketHandler::handle);
        // Pocket registrations mirror the rig and backpack groups: inside, into, out of and to or
        // from other containers each get a separate type.
        registrar.playToServer(MoveToPocketPacket.TYPE, MoveToPocketPacket.STREAM_CODEC, MoveToPocketPacketHandler::handle);
        // Moves leaving a pocket for an unspecified target use this type; moves to equipment and
        // to the backpack have their own types below.
        registrar.playToServer(MoveFromPocketPacket.TYPE, MoveFromPocketPacket.STREAM_CODEC, MoveFromPocketPacketHandler::handle);
        // Pocket to equipment; the equipment-to-pocket counterpart is registered a few lines
        // further down.
        registrar.playToServer(MovePocketToEquipPacket.TYPE, MovePocketToEquipPacket.STREAM_CODEC, MovePocketToEquipPacketHandler::handle);
        // Pocket to backpack; the reverse, backpack to pocket, is the next registration.
        registrar.playToServer(MovePocketToBackpackPacket.TYPE, MovePocketToBackpackPacket.STREAM_CODEC, MovePocketToBackpackPacketHandler::handle);
        // Its classes come from the backpack package although it sits in the pocket group.
        registrar.playToServer(MoveBackpackToPocketPacket.TYPE, MoveBackpackToPocketPacket.STREAM_CODEC, MoveBackpackToPocketPacketHandler::handle);
        // The counterpart of the pocket-to-equipment registration above.
        registrar.playToServer(MoveEquipToPocketPacket.TYPE, MoveEquipToPocketPacket.STREAM_CODEC, MoveEquipToPocketPacketHandler::handle);
        // Registered with the pocket group, but its type and handler come from the equipment
        // package and cover moves between two equipment slots.
        registrar.playToServer(MoveEquipToEquipPacket.TYPE, MoveEquipToEquipPacket.STREAM_CODEC, MoveEquipToEquipPacketHandler::handle);

        // Pouch packets
        registrar.playToServer(MoveToPouchPacket.TYPE, MoveToPouchPacket.STREAM_CODEC, MoveToPouchPacketHandler::handle);
        // Pouch registrations follow the same per-direction scheme, with a pair of types for each
        // other container the pouch exchanges items with.
        registrar.playToServer(MoveFromPouchPacket.TYPE, MoveFromPouchPacket.STREAM_CODEC, MoveFromPouchPacketHandler::handle);
        // Moves that stay inside the pouch have their own type, like the other containers.
        registrar.playToServer(MoveInsidePouchPacket.TYPE, MoveInsidePouchPacket.STREAM_CODEC, MoveInsidePouchPacketHandler::handle);
        // Rig to pouch and pouch to rig are two separate types, both from the pouch package.
        registrar.playToServer(MoveRigToPouchPacket.TYPE, MoveRigToPouchPacket.STREAM_CODEC, MoveRigToPouchPacketHandler::handle);
        // The reverse of the rig-to-pouch move registered on the previous line.
        registrar.playToServer(MovePouchToRigPacket.TYPE, MovePouchToRigPacket.STREAM_CODEC, MovePouchToRigPacketHandler::handle);
        // Backpack and pouch exchanges are registered as a one-way pair, this one and the next.
        registrar.playToServer(MoveBackpackToPouchPacket.TYPE, MoveBackpackToPouchPacket.STREAM_CODEC, MoveBackpackToPouchPacketHandler::handle);
        // The reverse of the backpack-to-pouch move.
        registrar.playToServer(MovePouchToBackpackPacket.TYPE, MovePouchToBackpackPacket.STREAM_CODEC, MovePouchToBackpackPacketHandler::handle);
        // Pocket and pouch exchanges form another one-way pair with the next registration.
        registrar.playToServer(MovePocketToPouchPacket.TYPE, MovePocketToPouchPacket.STREAM_CODEC, MovePocketToPouchPacketHandler::handle);
        // The reverse of the pocket-to-pouch move.
        registrar.playToServer(MovePouchToPocketPacket.TYPE, MovePouchToPocketPacket.STREAM_CODEC, MovePouchToPocketPacketHandler::handle);
        // Pouch to equipment; its counterpart from equipment to pouch is the last registration of
        // the group.
        registrar.playToServer(MovePouchToEquipPacket.TYPE, MovePouchToEquipPacket.STREAM_CODEC, MovePouchToEquipPacketHandler::handle);
        // Ends the pouch group; every pouch type sends its payload to a handler class of the same
        // name plus Handler.
        registrar.playToServer(MoveEquipToPouchPacket.TYPE, MoveEquipToPouchPacket.STREAM_CODEC, MoveEquipToPouchPacketHandler::handle);

        // Context menu packets
        registrar.playToServer(
            DiscardItemPacket.TYPE,
            DiscardItemPacket.STREAM_CODEC,
            DiscardItemPacketHandler::handle
        );
        // Drop and discard are distinct payload types with distinct handlers, so dropping and
        // discarding an item follow separate server paths.
        registrar.playToServer(
            DropItemPacket.TYPE,
            DropItemPacket.STREAM_CODEC,
            DropItemPacketHandler::handle
        );
        // Repair is grouped with the context-menu actions and has its own handler class.
        registrar.playToServer(
            RepairItemPacket.TYPE,
            RepairItemPacket.STREAM_CODEC,
            RepairItemPacketHandler::handle
        );

        // Aiming / hold breath
        registrar.playToServer(
            SetAimingPacket.TYPE,
            SetAimingPacket.STREAM_CODEC,
            StanceEvents::handleSetAiming
        );
        // StanceEvents receives four serverbound types in this method: aiming, hold breath, stance
        // change and lean, each through its own static method.
        registrar.playToServer(
            SetHoldBreathPacket.TYPE,
            SetHoldBreathPacket.STREAM_CODEC,
            StanceEvents::handleSetHoldBreath
        );

        // Weapon packets
        registrar.playToServer(
            ShootPacket.TYPE,
            ShootPacket.STREAM_CODEC,
            ShootPacketHandler::handle
        );
        // Each firearm action is its own payload type; cycling fire mode, reloading and magazine
        // handling never share a codec or handler class.
        registrar.playToServer(
            CycleFireModePacket.TYPE,
            CycleFireModePacket.STREAM_CODEC,
            CycleFireModePacketHandler::handle
        );
        // Plain reload and reload with a chosen magazine, registered further down, are separate
        // types with separate handlers.
        registrar.playToServer(
            ReloadPacket.TYPE,
            ReloadPacket.STREAM_CODEC,
            ReloadPacketHandler::handle
        );
        // Loading a magazine is separate from reloading the weapon; it has its own payload and
        // handler.
        registrar.playToServer(
            LoadMagPacket.TYPE,
            LoadMagPacket.STREAM_CODEC,
            LoadMagPacketHandler::handle
        );
        // Checking a magazine is a serverbound request with its own handler, distinct from the
        // load and unload types around it.
        registrar.playToServer(
            CheckMagPacket.TYPE,
            CheckMagPacket.STREAM_CODEC,
            CheckMagPacketHandler::handle
        );
        // Unloading a magazine is the counterpart of the load registration above.
        registrar.playToServer(
            UnloadMagPacket.TYPE,
            UnloadMagPacket.STREAM_CODEC,
            UnloadMagPacketHandler::handle
        );
        // Racking the slide is its own payload type, apart from reloading.
        registrar.playToServer(
            RackSlidePacket.TYPE,
            RackSlidePacket.STREAM_CODEC,
            RackSlidePacketHandler::handle
        );
        // A client-to-server sound request; the server-side handler decides what follows from it.
        registrar.playToServer(
            PlayFirearmSoundPacket.TYPE,
            PlayFirearmSoundPacket.STREAM_CODEC,
            PlayFirearmSoundPacketHandler::handle
        );
        // Detaching a magazine is registered separately from unloading rounds from one.
        registrar.playToServer(
            DetachMagPacket.TYPE,
            DetachMagPacket.STREAM_CODEC,
            DetachMagPacketHandler::handle
        );
        // Reloading with a specific magazine uses its own payload, separate from the plain reload
        // type above.
        registrar.playToServer(
            ReloadWithMagPacket.TYPE,
            ReloadWithMagPacket.STREAM_CODEC,
            ReloadWithMagPacketHandler::handle
        );
        // Weapon mod slot changes are bound here with the other firearm types.
        registrar.playToServer(
            WeaponModSlotPacket.TYPE,
            WeaponModSlotPacket.STREAM_CODEC,
            WeaponModSlotPacketHandler::handle
        );
        // Its type and handler live in the firearm package, even though the name refers to the
        // stash.
        registrar.playToServer(
            PreviewSlotToStashPacket.TYPE,
            PreviewSlotToStashPacket.STREAM_CODEC,
            PreviewSlotToStashPacketHandler::handle
        );
        // Setting the active weapon slot is serverbound; the matching clientbound sync type is
        // registered in the clientbound list below.
        registrar.playToServer(
            SetActiveWeaponSlotPacket.TYPE,
            SetActiveWeaponSlotPacket.STREAM_CODEC,
            SetActiveWeaponSlotPacketHandler::handle
        );

        // Melee attack packet
        registrar.playToServer(
            MeleeAttackPacket.TYPE,
            MeleeAttackPacket.STREAM_CODEC,
            MeleeAttackPacketHandler::handle
        );

        // Use item / healing / medicines
        registrar.playToServer(
            UseItemPacket.TYPE,
            UseItemPacket.STREAM_CODEC,
            UseItemPacketHandler::handle
        );

        // Grenade cooking
        registrar.playToServer(
            GrenadeCookPacket.TYPE,
            GrenadeCookPacket.STREAM_CODEC,
            GrenadeCookingHandler::handle
        );

        // Cancel eating/healing animation
        registrar.playToServer(
            CancelEatingPacket.TYPE,
            CancelEatingPacket.STREAM_CODEC,
            (packet, context) -> {
                // As with the extraction lambda, the cancel is queued onto the main thread rather
                // than run where the handler is called.
                context.enqueueWork(() -> {
                    // The sender is looked up inside the queued work; the packet itself carries
                    // nothing that is read.
                    Player contextPlayer = context.player();
                    // Only a ServerPlayer sender cancels anything; any other Player type makes the
                    // packet a no-op.
                    if (contextPlayer instanceof ServerPlayer sp) {
                        // Cancelling is keyed only on the player, so the packet cannot pick which
                        // eating or healing action to stop.
                        EatingHandler.cancelEating(sp);
                    }
                });
            }
        );
        
        // Item pickup
        registrar.playToServer(
            PickupItemPacket.TYPE,
            PickupItemPacket.STREAM_CODEC,
            PickupItemPacketHandler::handle
        );

        // Posture / stance
        registrar.playToServer(
            ChangeStancePacket.TYPE,
            ChangeStancePacket.STREAM_CODEC,
            StanceEvents::handleChangeStance
        );

        // Headgear visor toggle
        registrar.playToServer(
            ToggleVisorPacket.TYPE,
            ToggleVisorPacket.STREAM_CODEC,
            ToggleVisorPacket::handle
        );

        // Lean left/right
        registrar.playToServer(
            SetLeanPacket.TYPE,
            SetLeanPacket.STREAM_CODEC,
            StanceEvents::handleSetLean
        );

        // Uniform packet
        registrar.playToServer(
            SetUniformPacket.TYPE,
            SetUniformPacket.STREAM_CODEC,
            SetUniformPacketHandler::handle
        );

        // Container ↔ player inventory
        registrar.playToServer(
            TakeContainerItemPacket.TYPE,
            TakeContainerItemPacket.STREAM_CODEC,
            TakeContainerItemPacketHandler::handle
        );
        // Taking from a container into equipment has its own type, separate from taking into the
        // general inventory registered just above.
        registrar.playToServer(
            TakeContainerToEquipPacket.TYPE,
            TakeContainerToEquipPacket.STREAM_CODEC,
            TakeContainerToEquipPacketHandler::handle
        );
        // Putting an item into a container is the reverse of the take registrations above, with
        // its own handler.
        registrar.playToServer(
            PutContainerItemPacket.TYPE,
            PutContainerItemPacket.STREAM_CODEC,
            PutContainerItemPacketHandler::handle
        );

        // Move item between containers
        registrar.playToServer(
            MoveContainerItemPacket.TYPE,
            MoveContainerItemPacket.STREAM_CODEC,
            MoveContainerItemPacketHandler::handle
        );

        // Open ground / air drop loot container
        registrar.playToServer(
            OpenGroundContainerPacket.TYPE,
            OpenGroundContainerPacket.STREAM_CODEC,
            OpenGroundContainerPacketHandler::handle
        );
        // Each kind of container opening has its own payload and handler: ground, air drop, loot
        // block and player container.
        registrar.playToServer(
            OpenAirDropPacket.TYPE,
            OpenAirDropPacket.STREAM_CODEC,
            OpenAirDropPacketHandler::handle
        );
        // Opening a loot container block is separate from opening a ground container or an air
        // drop.
        registrar.playToServer(
            OpenLootContainerBlockPacket.TYPE,
            OpenLootContainerBlockPacket.STREAM_CODEC,
            OpenLootContainerBlockPacketHandler::handle
        );
        // Opening a player container completes the set of container-opening types in this group.
        registrar.playToServer(
            OpenPlayerContainerPacket.TYPE,
            OpenPlayerContainerPacket.STREAM_CODEC,
            OpenPlayerContainerPacketHandler::handle
        );

        // Open nested item-container
        registrar.playToServer(
            OpenStashItemContainerPacket.TYPE,
            OpenStashItemContainerPacket.STREAM_CODEC,
            OpenStashItemContainerPacketHandler::handle
        );

        // STASH
        registrar.playToServer(
            OpenStashBlockPacket.TYPE,
            OpenStashBlockPacket.STREAM_CODEC,
            OpenStashBlockPacketHandler::handle
        );
        // Sorting the stash is a separate request from opening it, with its own handler.
        registrar.playToServer(
            SortStashPacket.TYPE,
            SortStashPacket.STREAM_CODEC,
            SortStashPacketHandler::handle
        );

        // LEADERBOARD
        registrar.playToServer(
            RequestLeaderboardPacket.TYPE,
            RequestLeaderboardPacket.STREAM_CODEC,
            LeaderboardPacketHandler::handleRequest
        );
        // Leaderboard and profile requests share LeaderboardPacketHandler through two methods;
        // their replies are clientbound types registered below.
        registrar.playToServer(
            RequestPlayerProfilePacket.TYPE,
            RequestPlayerProfilePacket.STREAM_CODEC,
            LeaderboardPacketHandler::handleProfileRequest
        );

        // STASH ↔ ITEM CONTAINER
        registrar.playToServer(
            MoveStashItemIntoContainerPacket.TYPE,
            MoveStashItemIntoContainerPacket.STREAM_CODEC,
            MoveStashItemIntoContainerPacketHandler::handle
        );

        // PLAYER CONTAINER → NESTED CONTAINER
        registrar.playToServer(
            MoveContainerItemIntoContainerPacket.TYPE,
            MoveContainerItemIntoContainerPacket.STREAM_CODEC,
            MoveContainerItemIntoContainerPacketHandler::handle
        );

        // QUICK MOVE
        registrar.playToServer(
            QuickMoveFromContainerPacket.TYPE,
            QuickMoveFromContainerPacket.STREAM_CODEC,
            QuickMoveFromContainerPacketHandler::handle
        );

        // Nested-container moves are split by where the item comes from: nested container, pocket,
        // equipment, rig, backpack or pouch, each with its own type.
        registrar.playToServer(
            MoveFromNestedContainerPacket.TYPE,
            MoveFromNestedContainerPacket.STREAM_CODEC,
            MoveFromNestedContainerPacketHandler::handle
        );
        // Pocket items moving into a container use this type rather than the general pocket moves
        // registered earlier.
        registrar.playToServer(
            MovePocketItemIntoContainerPacket.TYPE,
            MovePocketItemIntoContainerPacket.STREAM_CODEC,
            MovePocketItemIntoContainerPacketHandler::handle
        );
        // Equipment items moving into a container have a dedicated type and handler.
        registrar.playToServer(
            MoveEquipItemIntoContainerPacket.TYPE,
            MoveEquipItemIntoContainerPacket.STREAM_CODEC,
            MoveEquipItemIntoContainerPacketHandler::handle
        );
        // Rig items moving into a container have a dedicated type, apart from the rig group's own
        // moves.
        registrar.playToServer(
            MoveRigItemIntoContainerPacket.TYPE,
            MoveRigItemIntoContainerPacket.STREAM_CODEC,
            MoveRigItemIntoContainerPacketHandler::handle
        );
        // Backpack items moving into a container likewise have their own type.
        registrar.playToServer(
            MoveBackpackItemIntoContainerPacket.TYPE,
            MoveBackpackItemIntoContainerPacket.STREAM_CODEC,
            MoveBackpackItemIntoContainerPacketHandler::handle
        );
        // Pouch items moving into a container complete the per-source set of into-container moves.
        registrar.playToServer(
            MovePouchItemIntoContainerPacket.TYPE,
            MovePouchItemIntoContainerPacket.STREAM_CODEC,
            MovePouchItemIntoContainerPacketHandler::handle
        );

        // CORPSE
        registrar.playToServer(
            OpenCorpsePacket.TYPE,
            OpenCorpsePacket.STREAM_CODEC,
            OpenCorpsePacketHandler::handle
        );
        // Corpse looting has its own set of types separate from the loot-container ones, each
        // paired with a handler in the corpse package.
        registrar.playToServer(
            TakeCorpseItemPacket.TYPE,
            TakeCorpseItemPacket.STREAM_CODEC,
            TakeCorpseItemPacketHandler::handle
        );
        // Putting an item onto a corpse is the reverse of taking from it.
        registrar.playToServer(
            PutCorpseItemPacket.TYPE,
            PutCorpseItemPacket.STREAM_CODEC,
            PutCorpseItemPacketHandler::handle
        );
        // Quick-moving from a corpse container is separate from the general quick move registered
        // above for other containers.
        registrar.playToServer(
            QuickMoveFromCorpseContainerPacket.TYPE,
            QuickMoveFromCorpseContainerPacket.STREAM_CODEC,
            QuickMoveFromCorpseContainerPacketHandler::handle
        );
        // Moving items within a corpse has its own type and handler.
        registrar.playToServer(
            MoveCorpseItemPacket.TYPE,
            MoveCorpseItemPacket.STREAM_CODEC,
            MoveCorpseItemPacketHandler::handle
        );
        // Dropping an item from a corpse is separate from the inventory drop registered with the
        // context-menu actions.
        registrar.playToServer(
            DropCorpseItemPacket.TYPE,
            DropCorpseItemPacket.STREAM_CODEC,
            DropCorpseItemPacketHandler::handle
        );
        // Using an item directly from a corpse has its own handler, apart from the general
        // use-item registration.
        registrar.playToServer(
            UseCorpseItemPacket.TYPE,
            UseCorpseItemPacket.STREAM_CODEC,
            UseCorpseItemPacketHandler::handle
        );
        // The corpse firearm actions below mirror the player firearm ones (reload, detach, unload,
        // reload with magazine, load round), with corpse-specific handlers.
        registrar.playToServer(
            ReloadCorpseWeaponPacket.TYPE,
            ReloadCorpseWeaponPacket.STREAM_CODEC,
            ReloadCorpseWeaponPacketHandler::handle
        );
        // Detaching a magazine from a corpse's weapon, the corpse counterpart of the firearm
        // detach type.
        registrar.playToServer(
            DetachCorpseMagPacket.TYPE,
            DetachCorpseMagPacket.STREAM_CODEC,
            DetachCorpseMagPacketHandler::handle
        );
        // Unloading a magazine on a corpse, the corpse counterpart of the firearm unload type.
        registrar.playToServer(
            UnloadCorpseMagPacket.TYPE,
            UnloadCorpseMagPacket.STREAM_CODEC,
            UnloadCorpseMagPacketHandler::handle
        );
        // Reloading a corpse's weapon with a chosen magazine uses its own type, separate from the
        // plain corpse reload above.
        registrar.playToServer(
            ReloadCorpseWeaponWithMagPacket.TYPE,
            ReloadCorpseWeaponWithMagPacket.STREAM_CODEC,
            ReloadCorpseWeaponWithMagPacketHandler::handle
        );
        // Loading a round into a corpse magazine ends the corpse group.
        registrar.playToServer(
            LoadCorpseMagRoundPacket.TYPE,
            LoadCorpseMagRoundPacket.STREAM_CODEC,
            LoadCorpseMagRoundPacketHandler::handle
        );

        // DISCOVERY / SEARCH / IDENTIFY
        registrar.playToServer(
            CancelSearchPacket.TYPE,
            CancelSearchPacket.STREAM_CODEC,
            CancelSearchPacketHandler::handle
        );
        
        // Cancelling identification is separate from cancelling a search above; the server's
        // replies for both arrive through clientbound types registered below.
        registrar.playToServer(
            CancelIdentifyPacket.TYPE,
            CancelIdentifyPacket.STREAM_CODEC,
            CancelIdentifyPacketHandler::handle
        );

        // Starting identification is serverbound; its progress and cancelled notices are
        // clientbound payloads registered below.
        registrar.playToServer(
            IdentifyItemPacket.TYPE,
            IdentifyItemPacket.STREAM_CODEC,
            IdentifyItemPacketHandler::handle
        );

        // Revealing a search slot is the container counterpart of the corpse reveal registered
        // next.
        registrar.playToServer(
            RevealSlotPacket.TYPE,
            RevealSlotPacket.STREAM_CODEC,
            RevealSlotPacketHandler::handle
        );

        // Reveal corpse slot
        registrar.playToServer(
            RevealCorpseSlotPacket.TYPE,
            RevealCorpseSlotPacket.STREAM_CODEC,
            RevealCorpseSlotPacketHandler::handle
        );

        // Cancel corpse search in progress
        registrar.playToServer(
            CancelCorpseSearchPacket.TYPE,
            CancelCorpseSearchPacket.STREAM_CODEC,
            CancelCorpseSearchPacketHandler::handle
        );

        // RAID EXIT
        registrar.playToServer(
            ExitRaidPayload.TYPE,
            ExitRaidPayload.STREAM_CODEC,
            ExitRaidPayloadHandler::handle
        );
        
        // Reset of body parts goes to a second method of the raid-exit handler class, so both
        // raid-exit payloads are processed in ExitRaidPayloadHandler.
        registrar.playToServer(
            ResetBodyPartsPayload.TYPE,
            ResetBodyPartsPayload.STREAM_CODEC,
            ExitRaidPayloadHandler::handleResetBodyParts
        );

        // FRIENDS
        registrar.playToServer(
            FriendActionPacket.TYPE,
            FriendActionPacket.STREAM_CODEC,
            FriendPacketHandler::handle
        );
        
        // Friend actions, adding a friend and the online-player request all share
        // FriendPacketHandler through three methods.
        registrar.playToServer(
            AddFriendPacket.TYPE,
            AddFriendPacket.STREAM_CODEC,
            FriendPacketHandler::handleAddFriend
        );
        
        // The online-players reply is a clientbound type registered in the clientbound list below.
        registrar.playToServer(
            RequestOnlinePlayersPacket.TYPE,
            RequestOnlinePlayersPacket.STREAM_CODEC,
            FriendPacketHandler::handleRequestOnlinePlayers
        );
        
        // HIDEOUT CRAFTING
        registrar.playToServer(
            UpgradeHideoutModulePacket.TYPE,
            UpgradeHideoutModulePacket.STREAM_CODEC,
            UpgradeHideoutModulePacketHandler::handle
        );

        // Crafting and module upgrades are separate types with separate handlers in the hideout
        // package.
        registrar.playToServer(
            CraftItemPacket.TYPE,
            CraftItemPacket.STREAM_CODEC,
            CraftItemPacketHandler::handle
        );
        
        // Registered in the hideout group, but the handler is AdminPanelPacketHandler, like the
        // other admin types further down.
        registrar.playToServer(
            AdminCraftingActionPacket.TYPE,
            AdminCraftingActionPacket.STREAM_CODEC,
            AdminPanelPacketHandler::handleCraftingAction
        );

        // LOBBY / MATCHMAKING
        registrar.playToServer(
            LobbyActionPacket.TYPE,
            LobbyActionPacket.STREAM_CODEC,
            LobbyPacketHandler::handle
        );

        // TRADING SYSTEM
        registrar.playToServer(
            ExecuteTradePayload.TYPE,
            ExecuteTradePayload.STREAM_CODEC,
            ExecuteTradePayloadHandler::handle
        );
        
        // Barter and trade are separate payload types with separate handler classes.
        registrar.playToServer(
            ExecuteBarterPayload.TYPE,
            ExecuteBarterPayload.STREAM_CODEC,
            ExecuteBarterPayloadHandler::handle
        );

        // Shop purchase and single-item buy share ShopPurchasePacketHandler through two methods.
        registrar.playToServer(
            ShopPurchasePacket.TYPE,
            ShopPurchasePacket.STREAM_CODEC,
            ShopPurchasePacketHandler::handle
        );

        // Routed to handleItem rather than handle, so the two shop types take different paths
        // through the same class.
        registrar.playToServer(
            ShopBuyItemPacket.TYPE,
            ShopBuyItemPacket.STREAM_CODEC,
            ShopPurchasePacketHandler::handleItem
        );

        // The shop-item admin action sits in the trading group but goes to
        // AdminPanelPacketHandler.
        registrar.playToServer(
            AdminShopItemActionPacket.TYPE,
            AdminShopItemActionPacket.STREAM_CODEC,
            AdminPanelPacketHandler::handleShopItemAction
        );

        // REDEMPTION CODES
        registrar.playToServer(
            RedeemCodePacket.TYPE,
            RedeemCodePacket.STREAM_CODEC,
            RedeemCodePacketHandler::handle
        );

        // MESSAGES (history request)
        registrar.playToServer(
            RequestMessagesPacket.TYPE,
            RequestMessagesPacket.STREAM_CODEC,
            RequestMessagesHandler::handle
        );

        // DOOR TOGGLE
        registrar.playToServer(
            ToggleDoorPacket.TYPE,
            ToggleDoorPacket.STREAM_CODEC,
            ToggleDoorPacketHandler::handle
        );

        // ADMIN PANEL
        registrar.playToServer(
            AdminRequestDataPacket.TYPE,
            AdminRequestDataPacket.STREAM_CODEC,
            AdminPanelPacketHandler::handleRequestData
        );
        // Every admin payload from here to the flea group goes to AdminPanelPacketHandler, each
        // through its own method.
        registrar.playToServer(
            AdminActionPacket.TYPE,
            AdminActionPacket.STREAM_CODEC,
            AdminPanelPacketHandler::handleAction
        );
        // Viewing a stash is a request; the data comes back as a clientbound admin stash type
        // registered below.
        registrar.playToServer(
            AdminViewStashPacket.TYPE,
            AdminViewStashPacket.STREAM_CODEC,
            AdminPanelPacketHandler::handleViewStash
        );
        // Stash edits are a separate type from stash viewing.
        registrar.playToServer(
            AdminStashActionPacket.TYPE,
            AdminStashActionPacket.STREAM_CODEC,
            AdminPanelPacketHandler::handleStashAction
        );
        // Viewing a character is answered with a clientbound admin character data type registered
        // below.
        registrar.playToServer(
            AdminViewCharacterPacket.TYPE,
            AdminViewCharacterPacket.STREAM_CODEC,
            AdminPanelPacketHandler::handleViewCharacter
        );
        // Trade admin actions are separate from barter admin actions, registered a few lines
        // below.
        registrar.playToServer(
            AdminTradeActionPacket.TYPE,
            AdminTradeActionPacket.STREAM_CODEC,
            AdminPanelPacketHandler::handleTradeAction
        );
        // Viewing a hideout gets a clientbound admin hideout data reply registered below.
        registrar.playToServer(
            AdminViewHideoutPacket.TYPE,
            AdminViewHideoutPacket.STREAM_CODEC,
            AdminPanelPacketHandler::handleViewHideout
        );
        // Hideout edits are separate from hideout viewing.
        registrar.playToServer(
            AdminHideoutActionPacket.TYPE,
            AdminHideoutActionPacket.STREAM_CODEC,
            AdminPanelPacketHandler::handleHideoutAction
        );
        // Starter kit admin actions go to their own method in the admin handler.
        registrar.playToServer(
            AdminStarterKitActionPacket.TYPE,
            AdminStarterKitActionPacket.STREAM_CODEC,
            AdminPanelPacketHandler::handleStarterKitAction
        );
        // Barter admin actions go to their own method in the admin handler.
        registrar.playToServer(
            AdminBarterActionPacket.TYPE,
            AdminBarterActionPacket.STREAM_CODEC,
            AdminPanelPacketHandler::handleBarterAction
        );
        // Loot table admin actions are the last admin registration.
        registrar.playToServer(
            AdminLootTableActionPacket.TYPE,
            AdminLootTableActionPacket.STREAM_CODEC,
            AdminPanelPacketHandler::handleLootTableAction
        );

        // FLEA MARKET
        registrar.playToServer(
            RequestFleaOffersPacket.TYPE,
            RequestFleaOffersPacket.STREAM_CODEC,
            FleaPacketHandler::handleRequestOffers
        );
        // Every flea market request goes to FleaPacketHandler through its own method; results and
        // syncs return as clientbound flea types below.
        registrar.playToServer(
            RequestFleaPriceStatsPacket.TYPE,
            RequestFleaPriceStatsPacket.STREAM_CODEC,
            FleaPacketHandler::handleRequestPriceStats
        );
        // Offer creation is a distinct request from buying and cancelling.
        registrar.playToServer(
            CreateFleaOfferPacket.TYPE,
            CreateFleaOfferPacket.STREAM_CODEC,
            FleaPacketHandler::handleCreateOffer
        );
        // Buying an offer goes to handleBuyOffer.
        registrar.playToServer(
            BuyFleaOfferPacket.TYPE,
            BuyFleaOfferPacket.STREAM_CODEC,
            FleaPacketHandler::handleBuyOffer
        );
        // Cancelling an offer goes to handleCancelOffer.
        registrar.playToServer(
            CancelFleaOfferPacket.TYPE,
            CancelFleaOfferPacket.STREAM_CODEC,
            FleaPacketHandler::handleCancelOffer
        );
        // Claiming a balance is separate from claiming a returned item, registered next.
        registrar.playToServer(
            ClaimFleaBalancePacket.TYPE,
            ClaimFleaBalancePacket.STREAM_CODEC,
            FleaPacketHandler::handleClaimBalance
        );
        // Claiming a returned item is the last flea market request.
        registrar.playToServer(
            ClaimReturnedItemPacket.TYPE,
            ClaimReturnedItemPacket.STREAM_CODEC,
            FleaPacketHandler::handleClaimReturn
        );

        // QUEST / MISSION ACTIONS
        registrar.playToServer(
            QuestActionPacket.TYPE,
            QuestActionPacket.STREAM_CODEC,
            QuestActionHandler::handle
        );
    }

    /**
     * Chooses how clientbound payloads are registered based on the physical side. On a client the
     * whole job is delegated and the registrar argument is unused; on a dedicated server every
     * clientbound type is bound here to a no-op handler. Adding a clientbound payload therefore
     * means adding it both here and in the client registration, or a dedicated server has no codec
     * to send it with.
     */
    private static void registerClientboundPayloads(RegisterPayloadHandlersEvent event, PayloadRegistrar registrar) {
        // FMLEnvironment.dist is the physical side: client for a game client, including its
        // integrated single-player server, and dedicated server otherwise.
        if (FMLEnvironment.dist.isClient()) {
            // ClientNetworkEvents is only reached on a physical client, so the class is only
            // resolved there; it receives the event, not the registrar built by the caller.
            ClientNetworkEvents.registerClientPayloads(event);
            // The early return keeps the dedicated-server bindings below from running on a client
            // as well.
            return;
        }

        // On a dedicated server each clientbound type still needs its codec registered so payloads
        // can be encoded when sent; the handler is the no-op below because clientbound payloads
        // are acted on only by the receiving client.
        registrar.playToClient(OpenRegisterScreenPacket.TYPE, OpenRegisterScreenPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // The screen-opening types, this and its neighbours, have no fields read on the server;
        // only their codecs matter here.
        registrar.playToClient(OpenLoginScreenPacket.TYPE, OpenLoginScreenPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Registered in the same no-op form as every other clientbound type in this method.
        registrar.playToClient(OpenFactionScreenPacket.TYPE, OpenFactionScreenPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Another screen-opening type, bound to the no-op handler.
        registrar.playToClient(OpenHubScreenPacket.TYPE, OpenHubScreenPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // This type exposes its codec as CODEC rather than STREAM_CODEC; the registrar takes it
        // the same way.
        registrar.playToClient(TimerSyncPayload.TYPE, TimerSyncPayload.CODEC, ModNetworking::ignoreClientboundPayload);
        // The result of a register request, sent back to the client after handleRegister.
        registrar.playToClient(RegisterResultPacket.TYPE, RegisterResultPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // The result of a login request, sent back after handleLogin.
        registrar.playToClient(LoginResultPacket.TYPE, LoginResultPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // The reply to the redeem request registered above.
        registrar.playToClient(RedeemResultPacket.TYPE, RedeemResultPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // The air drop visual and flyover sound types are only ever sent from the server, so the
        // handler here is never invoked.
        registrar.playToClient(AirDropVisualPacket.TYPE, AirDropVisualPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Bound in the same no-op form as the air drop visual above.
        registrar.playToClient(FlyoverSoundPacket.TYPE, FlyoverSoundPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Another sync type from server to client, bound to the no-op handler.
        registrar.playToClient(SyncEditionPacket.TYPE, SyncEditionPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // The reply to the message history request registered above.
        registrar.playToClient(MessageHistoryPacket.TYPE, MessageHistoryPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // The extraction list type uses STREAM_CODEC, while the name and sync types on the next
        // two lines use CODEC.
        registrar.playToClient(ExtractionListPayload.TYPE, ExtractionListPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Exposes its codec as CODEC, like the timer sync type above.
        registrar.playToClient(ExtractionNamePayload.TYPE, ExtractionNamePayload.CODEC, ModNetworking::ignoreClientboundPayload);
        // Also exposes its codec as CODEC.
        registrar.playToClient(ExtractionSyncPayload.TYPE, ExtractionSyncPayload.CODEC, ModNetworking::ignoreClientboundPayload);
        // A full stash sync; the delta type on the next line is registered separately, so both
        // full and partial stash updates can be sent.
        registrar.playToClient(SyncStashPacket.TYPE, SyncStashPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // The partial stash update, registered apart from the full sync above.
        registrar.playToClient(SyncStashDeltaPacket.TYPE, SyncStashDeltaPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // The character sync types from here on pair with the serverbound character and
        // weapon-slot types above.
        registrar.playToClient(SyncCharacterPacket.TYPE, SyncCharacterPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // A separate sync type for remote equipment, apart from the character's own sync.
        registrar.playToClient(SyncRemoteEquipmentPacket.TYPE, SyncRemoteEquipmentPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Weapon slot sync, apart from the active-slot sync a few lines below.
        registrar.playToClient(SyncWeaponSlotPacket.TYPE, SyncWeaponSlotPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Pocket inventory sync from server to client.
        registrar.playToClient(SyncPocketInventoryPacket.TYPE, SyncPocketInventoryPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // The clientbound counterpart of the active weapon slot request registered above.
        registrar.playToClient(SyncActiveWeaponSlotPacket.TYPE, SyncActiveWeaponSlotPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Sent after a pickup request fails, the reply side of the pickup registration above.
        registrar.playToClient(PickupFailedPacket.TYPE, PickupFailedPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Stamina and arm stamina are synced as two separate types.
        registrar.playToClient(SyncStaminaPacket.TYPE, SyncStaminaPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Arm stamina sync, apart from general stamina.
        registrar.playToClient(SyncArmStaminaPacket.TYPE, SyncArmStaminaPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // The clientbound counterpart of the stance change request.
        registrar.playToClient(SyncStancePacket.TYPE, SyncStancePacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // The clientbound counterpart of the lean request.
        registrar.playToClient(SyncLeanPacket.TYPE, SyncLeanPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Vitals sync from server to client.
        registrar.playToClient(SyncVitalsPacket.TYPE, SyncVitalsPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Eating sync, the other side of the cancel-eating request handled above.
        registrar.playToClient(SyncEatingPacket.TYPE, SyncEatingPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Grenade cook start and cancel are clientbound notices; the serverbound cook request goes
        // to GrenadeCookingHandler.
        registrar.playToClient(GrenadeCookStartPacket.TYPE, GrenadeCookStartPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // The cancel notice paired with the cook start above.
        registrar.playToClient(GrenadeCookCancelPacket.TYPE, GrenadeCookCancelPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Body part sync; the reset request for body parts is the serverbound type registered
        // above.
        registrar.playToClient(SyncBodyPartsPacket.TYPE, SyncBodyPartsPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Skill sync, apart from the level-up notice on the next line.
        registrar.playToClient(SyncSkillsPacket.TYPE, SyncSkillsPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Level-up notice, separate from the full skill sync.
        registrar.playToClient(SkillLevelUpPacket.TYPE, SkillLevelUpPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Hit HUD effect, one of the medical clientbound types.
        registrar.playToClient(HitHudEffectPayload.TYPE, HitHudEffectPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Contusion sync, in the medical package.
        registrar.playToClient(SyncContusionPacket.TYPE, SyncContusionPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Poisoning sync, in the medical package.
        registrar.playToClient(SyncPoisoningPacket.TYPE, SyncPoisoningPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Painkiller sync, in the vitals package.
        registrar.playToClient(SyncPainkillerPacket.TYPE, SyncPainkillerPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Tremor sync, in the vitals package.
        registrar.playToClient(SyncTremorPacket.TYPE, SyncTremorPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Opens the loot container screen on the client, the reply side of the open-container
        // requests above.
        registrar.playToClient(OpenLootContainerPayload.TYPE, OpenLootContainerPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Opens the corpse loot screen, separate from the loot container one.
        registrar.playToClient(OpenCorpseLootPayload.TYPE, OpenCorpseLootPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Corpse snapshot sync, separate from the open-corpse payload.
        registrar.playToClient(SyncCorpseSnapshotPayload.TYPE, SyncCorpseSnapshotPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Death info sent to the client.
        registrar.playToClient(DeathInfoPayload.TYPE, DeathInfoPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Player fire, player eat and scav fire animations are three separate clientbound types.
        registrar.playToClient(PlayerFireAnimPayload.TYPE, PlayerFireAnimPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // The eat animation type, from the eating package.
        registrar.playToClient(PlayerEatAnimPayload.TYPE, PlayerEatAnimPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // The scav fire animation, separate from the player one.
        registrar.playToClient(ScavFireAnimPayload.TYPE, ScavFireAnimPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Damage numbers, in the firearm package.
        registrar.playToClient(DamageNumberPayload.TYPE, DamageNumberPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Scav equipment sync, in the scav package.
        registrar.playToClient(SyncScavEquipmentPacket.TYPE, SyncScavEquipmentPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Blood decal, from the medical package.
        registrar.playToClient(BloodDecalPayload.TYPE, BloodDecalPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Identification progress, the reply side of the identify request registered above.
        registrar.playToClient(IdentifyProgressPayload.TYPE, IdentifyProgressPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Identification cancelled notice, paired with the cancel-identify request above.
        registrar.playToClient(IdentifyCancelledPayload.TYPE, IdentifyCancelledPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Item discovery sync, separate from the single discovered-item notice on the next line.
        registrar.playToClient(SyncItemDiscoveryPayload.TYPE, SyncItemDiscoveryPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Notice of a single discovered item.
        registrar.playToClient(ItemDiscoveredPayload.TYPE, ItemDiscoveredPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Search notices are split between container search and corpse search types, from here
        // down to the search cancelled notice.
        registrar.playToClient(SearchStartedPayload.TYPE, SearchStartedPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Corpse search started, separate from the container search started above.
        registrar.playToClient(CorpseSearchStartedPayload.TYPE, CorpseSearchStartedPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Corpse slot reveal, the reply side of the reveal-corpse-slot request.
        registrar.playToClient(CorpseSlotRevealPayload.TYPE, CorpseSlotRevealPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Slot search progress for containers.
        registrar.playToClient(SlotSearchProgressPayload.TYPE, SlotSearchProgressPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Slot search progress for corpses.
        registrar.playToClient(CorpseSlotProgressPayload.TYPE, CorpseSlotProgressPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Search finished notice.
        registrar.playToClient(SearchFinishedPayload.TYPE, SearchFinishedPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Search slot reveal, the reply side of the reveal-slot request.
        registrar.playToClient(SearchSlotRevealPayload.TYPE, SearchSlotRevealPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Search cancelled notice, paired with the cancel-search request.
        registrar.playToClient(SearchCancelledPayload.TYPE, SearchCancelledPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Friend list, status, request notification and online players are the friend replies,
        // matching the three friend requests above.
        registrar.playToClient(FriendListSyncPacket.TYPE, FriendListSyncPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Friend status update.
        registrar.playToClient(FriendStatusPacket.TYPE, FriendStatusPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Notification of a friend request.
        registrar.playToClient(FriendRequestNotificationPacket.TYPE, FriendRequestNotificationPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // The reply to the online players request.
        registrar.playToClient(OnlinePlayersPacket.TYPE, OnlinePlayersPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Lobby state and lobby invite are the clientbound side of the lobby action request.
        registrar.playToClient(LobbyStatePayload.TYPE, LobbyStatePayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Lobby invite notice.
        registrar.playToClient(LobbyInvitePayload.TYPE, LobbyInvitePayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Reputation, player stats, achievements and raid history are each synced as a separate
        // type.
        registrar.playToClient(SyncReputationPayload.TYPE, SyncReputationPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Player stats sync.
        registrar.playToClient(SyncPlayerStatsPayload.TYPE, SyncPlayerStatsPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Achievements sync.
        registrar.playToClient(SyncAchievementsPayload.TYPE, SyncAchievementsPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Raid history sync.
        registrar.playToClient(SyncRaidHistoryPayload.TYPE, SyncRaidHistoryPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Trader reputation sync, in the trade package.
        registrar.playToClient(SyncTraderRepPayload.TYPE, SyncTraderRepPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Quest sync, the clientbound side of the quest action request.
        registrar.playToClient(SyncQuestsPayload.TYPE, SyncQuestsPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Shows the ended raid on the client.
        registrar.playToClient(ShowEndedRaidPayload.TYPE, ShowEndedRaidPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Raid kill list sent to the client.
        registrar.playToClient(RaidKillListPayload.TYPE, RaidKillListPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Team sync for the raid.
        registrar.playToClient(TeamSyncPayload.TYPE, TeamSyncPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Hideout sync, the clientbound side of the upgrade and craft requests.
        registrar.playToClient(SyncHideoutPacket.TYPE, SyncHideoutPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Crafting config sync, separate from the hideout state sync.
        registrar.playToClient(SyncCraftingConfigPacket.TYPE, SyncCraftingConfigPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Shows the rejoin overlay on the client.
        registrar.playToClient(ShowRejoinOverlayPayload.TYPE, ShowRejoinOverlayPayload.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Grenade third-person state, separate from the cook start and cancel notices.
        registrar.playToClient(GrenadeTppStatePacket.TYPE, GrenadeTppStatePacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // The admin clientbound types, from here to the admin hideout data, answer the admin
        // requests registered in the serverbound method.
        registrar.playToClient(OpenAdminPanelPacket.TYPE, OpenAdminPanelPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // General admin data, the reply to the admin data request.
        registrar.playToClient(AdminDataPacket.TYPE, AdminDataPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Admin stash data, the reply to the stash view request.
        registrar.playToClient(AdminStashDataPacket.TYPE, AdminStashDataPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Admin character data, the reply to the character view request.
        registrar.playToClient(AdminCharacterDataPacket.TYPE, AdminCharacterDataPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Trader overrides sync, from the trade package, placed among the admin types.
        registrar.playToClient(SyncTraderOverridesPacket.TYPE, SyncTraderOverridesPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Admin hideout data, the reply to the hideout view request.
        registrar.playToClient(AdminHideoutDataPacket.TYPE, AdminHideoutDataPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Starter kit config sync.
        registrar.playToClient(SyncStarterKitConfigPacket.TYPE, SyncStarterKitConfigPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Barter config sync.
        registrar.playToClient(SyncBarterConfigPacket.TYPE, SyncBarterConfigPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Shop items sync.
        registrar.playToClient(SyncShopItemsPacket.TYPE, SyncShopItemsPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // The flea clientbound types, from here to the sold notice, answer the flea requests
        // registered above.
        registrar.playToClient(SyncFleaOffersPacket.TYPE, SyncFleaOffersPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Flea account sync.
        registrar.playToClient(SyncFleaAccountPacket.TYPE, SyncFleaAccountPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Flea price stats, the reply to the price stats request.
        registrar.playToClient(SyncFleaPriceStatsPacket.TYPE, SyncFleaPriceStatsPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // The result of a flea action.
        registrar.playToClient(FleaResultPacket.TYPE, FleaResultPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Notice that a flea offer has sold.
        registrar.playToClient(FleaSoldPacket.TYPE, FleaSoldPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Notice that the stash is full.
        registrar.playToClient(StashFullPacket.TYPE, StashFullPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Leaderboard data, the reply to the leaderboard request.
        registrar.playToClient(SyncLeaderboardPacket.TYPE, SyncLeaderboardPacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);
        // Last of the dedicated-server clientbound bindings; the profile reply matches the profile
        // request. A new clientbound type must be appended here as well as in the client
        // registration.
        registrar.playToClient(SyncPlayerProfilePacket.TYPE, SyncPlayerProfilePacket.STREAM_CODEC, ModNetworking::ignoreClientboundPayload);

    }

    /**
     * The parameter is declared as Object, so this one method reference fits every playToClient
     * call above regardless of payload type. The body is empty because a dedicated server does not
     * act on clientbound payloads; the binding exists only so the codec is registered.
     */
    private static void ignoreClientboundPayload(Object payload, IPayloadContext context) {
    }

}
