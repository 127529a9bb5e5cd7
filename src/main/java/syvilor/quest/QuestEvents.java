package syvilor.quest;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.component.ModDataComponents;
import syvilor.entity.F1GrenadeProjectile;
import syvilor.entity.F1ShrapnelProjectile;
import syvilor.event.RaidGameplayEvents;
import syvilor.hideout.HideoutData;
import syvilor.hideout.HideoutModuleType;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.money.StashWallet;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.character.SyncCharacterPacket;
import syvilor.network.quest.SyncQuestsPayload;
import syvilor.network.reputation.SyncReputationPayload;
import syvilor.network.stash.StashSync;
import syvilor.network.trade.SyncTraderRepPayload;
import syvilor.reputation.ReputationData;
import syvilor.skill.SkillManager;
import syvilor.stash.StashData;
import syvilor.trade.TraderLoyalty;
import syvilor.trade.TraderReputationData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "syvilor", bus = EventBusSubscriber.Bus.GAME)
public class QuestEvents {

    // ===== Login =====

    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        QuestProgress progress = player.getData(ModAttachments.QUESTS.get());
        refreshAvailability(player, progress);
        refreshItemObjectives(player, progress);
        syncToClient(player, progress);
    }

    /**
     * Rotates the DAILY / WEEKLY slot windows and unlocks story quests the player now qualifies for.
     * Never deletes story progress.
     *
     * <ul>
     *   <li>DAILY: replaced once per day.</li>
     *   <li>WEEKLY: replaced once per week.</li>
     *   <li>STORY: statuses re-evaluated via the LOCKED → AVAILABLE rule.</li>
     * </ul>
     *
     * @return {@code true} if any state changed, so the caller knows to sync.
     */
    public static boolean refreshAvailability(ServerPlayer player, QuestProgress progress) {
        int playerLevel = ReputationData.calculateLevel(player.getData(ModAttachments.REPUTATION.get()).getXp());
        boolean changed = false;

        changed |= rotate(player, progress, QuestCycle.DAILY, playerLevel);
        changed |= rotate(player, progress, QuestCycle.WEEKLY, playerLevel);

        for (Quest q : QuestData.getByCycle(QuestCycle.STORY)) {
            changed |= unlockByLevel(player, progress, q, playerLevel);
        }
        return changed;
    }

    /** Re-draws one repeatable cycle's slot window when its day/week has rolled over. */
    private static boolean rotate(ServerPlayer player, QuestProgress progress,
                                  QuestCycle cycle, int playerLevel) {
        long period = cycle == QuestCycle.WEEKLY ? QuestRotation.currentWeek() : QuestRotation.currentDay();
        long last = cycle == QuestCycle.WEEKLY ? progress.getLastWeeklyWeek() : progress.getLastDailyDay();
        // The stored period key makes rotation idempotent. Calling this many times in one day or
        // week does nothing after the first call.
        if (period == last) return false;

        // Drop the previous slots.
        for (Quest old : QuestData.getByCycle(cycle)) {
            // Removes every quest of this cycle whatever its status, including active or completed
            // entries from the last period. Their objective progress is discarded.
            progress.remove(old.id());
        }

        // Unlock this period's slots (or lock if the player falls short of a gate).
        for (String id : QuestRotation.currentSelection(cycle)) {
            Quest q = QuestData.findById(id);
            // Unknown ids are skipped. The unlock result is ignored because a rotation always
            // reports a change.
            if (q != null) unlockByLevel(player, progress, q, playerLevel);
        }

        // The key is stored only after the new slots exist, so the next call within this period
        // returns early.
        if (cycle == QuestCycle.WEEKLY) progress.setLastWeeklyWeek(period);
        else progress.setLastDailyDay(period);
        return true;
    }

    /**
     * Applies the level gate to one quest: missing → LOCKED/AVAILABLE, LOCKED → AVAILABLE only.
     * An active or completed quest is never re-locked — that would blank its objective progress.
     */
    private static boolean unlockByLevel(ServerPlayer player, QuestProgress progress,
                                         Quest quest, int playerLevel) {
        // Both gates must pass: player level from reputation XP, and loyalty level with the
        // quest's trader.
        boolean ok = playerLevel >= quest.requiredPlayerLevel()
            && TraderLoyalty.levelFor(player, quest.traderId()) >= quest.requiredTraderLevel();
        QuestProgress.QuestEntry entry = progress.get(quest.id());
        if (entry == null) {
            entry = progress.getOrCreate(quest.id());
            // A quest seen for the first time always gets an entry, even when locked, so it counts
            // as a change.
            entry.setStatus(ok ? QuestProgress.Status.AVAILABLE : QuestProgress.Status.LOCKED);
            return true;
        }
        // One-way promotion. If the player later drops below a gate, an AVAILABLE quest stays
        // AVAILABLE.
        if (entry.getStatus() == QuestProgress.Status.LOCKED && ok) {
            entry.setStatus(QuestProgress.Status.AVAILABLE);
            return true;
        }
        return false;
    }

    // ===== Raid scope =====

    /**
     * True when the player is in a raid dimension. Used to hold quest tracking until extraction —
     * the stash mustn't count toward HANDOVER_ITEM / FIND_ITEM while the player is raiding.
     */
    public static boolean isInRaid(ServerPlayer player) {
        return RaidGameplayEvents.isRaidDimension(player.level());
    }

    // ===== Periodic refresh =====

    private static int questTicks = 0;

    // Weapon-objective tagging. A grenade hit writes the game time into this tag on the damaged entity.
    // On death we read the tag to know if the victim was grenaded recently, and whether they were a PMC or Scav.
    private static final String GRENADE_HIT_TAG = "syvilor_grenade_hit";
    private static final long GRENADE_KILL_WINDOW_TICKS = 100L; // 5s — a grenade kill is near-instant
    public static final String GRENADE_TARGET_PMC = "pmc";
    public static final String GRENADE_TARGET_SCAV = "scav";

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        // The counter advances once per server tick, so at 20 ticks per second the body runs once
        // a second. Because 600 is a multiple of 20, every 600th tick (30 s) always passes this
        // gate and gets the rotation check.
        if (++questTicks % 20 != 0) return;
        // Re-check the daily/weekly slots and level gates every 30 seconds (the period-key guard makes
        // extra checks a no-op). Item objectives run every second.
        boolean checkRotation = questTicks % 600 == 0;
        for (ServerPlayer player : event.getServer().getPlayerList().getPlayers()) {
            QuestProgress progress = player.getData(ModAttachments.QUESTS.get());
            // Short-circuit: refreshAvailability is only called on rotation ticks; on other ticks
            // changed starts false.
            boolean changed = checkRotation && refreshAvailability(player, progress);
            // Uses |= rather than || so item objectives are recounted every second even when
            // rotation already reported a change.
            changed |= refreshItemObjectives(player, progress);
            if (changed) syncToClient(player, progress);
        }
    }

    /** Mid-raid transitions can't touch the stash — don't sync quests while the player is raiding. */
    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The quest sync is deferred until the player is back out of a raid dimension.
        if (isInRaid(player)) return;
        QuestProgress progress = player.getData(ModAttachments.QUESTS.get());
        refreshAvailability(player, progress);
        refreshItemObjectives(player, progress);
        syncToClient(player, progress);
    }

    // ===== Objective Hooks =====

    public static void onKill(ServerPlayer killer, boolean isPmc) {
        QuestProgress progress = killer.getData(ModAttachments.QUESTS.get());
        String map = RaidGameplayEvents.raidMapName(killer.level());
        // One kill credits two objective types: the PMC- or Scav-specific one and KILL_ANY.
        incrementObjective(progress, isPmc ? QuestType.KILL_PMC : QuestType.KILL_SCAV, map, 1);
        incrementObjective(progress, QuestType.KILL_ANY, map, 1);
        syncToClient(killer, progress);
    }

    /** Tag a victim with the game time the moment an F1 grenade or its shrapnel damages them. */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide()) return;
        Entity direct = event.getSource().getDirectEntity();
        boolean fromGrenade = direct instanceof F1GrenadeProjectile || direct instanceof F1ShrapnelProjectile;
        if (!fromGrenade) return;
        // Each grenade or shrapnel hit overwrites the timestamp, so the window is measured from
        // the most recent hit.
        event.getEntity().getPersistentData().putLong(GRENADE_HIT_TAG, event.getEntity().level().getGameTime());
    }

    /** On a player kill, credit KILL_WITH_GRENADE if the victim was grenaded moments earlier. */
    public static void onGrenadeKill(ServerPlayer killer, LivingEntity victim) {
        long hitAt = victim.getPersistentData().getLong(GRENADE_HIT_TAG);
        // getLong yields 0 when the tag is absent, so victims never hit by a grenade are skipped
        // here.
        if (hitAt <= 0L) return;
        // Inclusive window. For a hit at tick 1000, a death at 1100 counts and a death at 1101
        // does not.
        if (victim.level().getGameTime() - hitAt > GRENADE_KILL_WINDOW_TICKS) return;
        QuestProgress progress = killer.getData(ModAttachments.QUESTS.get());
        // Any Player victim counts as a PMC; every other living entity counts as a Scav.
        String victimKind = victim instanceof Player ? GRENADE_TARGET_PMC : GRENADE_TARGET_SCAV;
        incrementObjective(progress, QuestType.KILL_WITH_GRENADE, victimKind, 1);
        syncToClient(killer, progress);
    }

    /**
     * Boss kill. NOT routed through {@link #isInRaid} — that is the extract-only hold for
     * HANDOVER_ITEM / FIND_ITEM; a boss kill advances mid-raid like a scav kill.
     */
    public static void onBossKill(ServerPlayer killer, String bossId) {
        QuestProgress progress = killer.getData(ModAttachments.QUESTS.get());
        incrementObjective(progress, QuestType.KILL_BOSS, bossId, 1);
        syncToClient(killer, progress);
    }

    // ===== Item objectives (re-derived from where the items actually are) =====

    /**
     * Recomputes FIND_ITEM / HANDOVER_ITEM progress from a fresh count taken from the stash + all
     * equipment + pockets, so an item leaving your inventory un-counts it immediately. NEVER consumes
     * (see {@link #consumeHandoverItems}). Set, don't add: progress always equals a live count.
     *
     * @return {@code true} if any progress value changed.
     */
    public static boolean refreshItemObjectives(ServerPlayer player, QuestProgress progress) {
        Map<String, Integer> counts = countByItemId(itemSources(player));
        boolean changed = false;
        for (String activeId : progress.getActiveQuestIds()) {
            Quest quest = QuestData.findById(activeId);
            if (quest == null) continue;
            QuestProgress.QuestEntry entry = progress.get(activeId);
            if (entry == null) continue;
            for (int i = 0; i < quest.objectives().size(); i++) {
                QuestObjective obj = quest.objectives().get(i);
                if (obj.type() != QuestType.FIND_ITEM && obj.type() != QuestType.HANDOVER_ITEM) continue;
                // Clamped to the target, so holding 7 of a 5-item target stores 5. Losing items
                // lowers the value again, because progress is set, not added.
                int have = Math.min(counts.getOrDefault(obj.targetId(), 0), obj.targetCount());
                if (entry.getObjectiveProgress(i) != have) {
                    entry.setProgress(i, have);
                    changed = true;
                }
            }
        }
        return changed;
    }

    /**
     * Consumes the items for a HANDOVER_ITEM quest, but ONLY if the player holds enough of every
     * handover item — otherwise nothing is taken.
     *
     * @return {@code true} if items were consumed; {@code false} if the player is still short.
     */
    public static boolean consumeHandoverItems(ServerPlayer player, Quest quest) {
        List<ItemSource> sources = itemSources(player);
        Map<String, Integer> counts = countByItemId(sources);
        for (QuestObjective obj : quest.objectives()) {
            if (obj.type() != QuestType.HANDOVER_ITEM) continue;
            // First pass only checks every handover objective. Nothing is removed unless all of
            // them can be met, which makes the handover all-or-nothing.
            if (counts.getOrDefault(obj.targetId(), 0) < obj.targetCount()) return false;
        }
        for (QuestObjective obj : quest.objectives()) {
            if (obj.type() != QuestType.HANDOVER_ITEM) continue;
            // Removal walks the same source list the counts came from, so the totals checked above
            // are available.
            removeItems(sources, obj.targetId(), obj.targetCount());
        }
        // Every source is written back and synced, including ones no item was taken from.
        for (ItemSource source : sources) source.save().run();
        return true;
    }

    /** A grid to count + remove items from, with the write-back its backing store needs. */
    private record ItemSource(GridInventory inventory, Runnable save) {}

    /** Every item-bearing grid on the player: stash, all equipment containers, and the pocket row. */
    private static List<ItemSource> itemSources(ServerPlayer player) {
        List<ItemSource> sources = new ArrayList<>();

        GridInventory stash = stashOf(player);
        // Skip the stash while the player is raiding — FIND_ITEM / HANDOVER_ITEM only see it again once extracted.
        if (stash != null && !isInRaid(player)) {
            StashData stashData = player.getData(ModAttachments.STASH.get());
            sources.add(new ItemSource(stash, () -> StashSync.sendFull(player, stashData)));
        }

        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        // With no character data, only the stash is searched.
        if (character == null) return sources;

        addEquipmentSource(sources, player, character, EquipmentSlotType.TACTICAL_RIG);
        addEquipmentSource(sources, player, character, EquipmentSlotType.BACKPACK);
        addEquipmentSource(sources, player, character, EquipmentSlotType.POUCH);

        // Pockets sit in a fixed spaced row instead of a grid; wrap them in one so removal shares the path.
        PocketInventory pockets = character.getPocketInventory();
        // The pocket row becomes a 28×4 grid. The seven pockets sit at x = 0, 4, … 24, so items up
        // to 4 cells wide do not collide. Pocket 6 at x = 24 spans at most x = 24..27.
        GridInventory pocketGrid = new GridInventory(28, 4);
        PlacedItem[] pocketItems = new PlacedItem[7];
        for (int i = 0; i < 7; i++) {
            PlacedItem item = pockets.getItem(i);
            if (item != null) {
                pocketItems[i] = item;
                pocketGrid.placeItem(new PlacedItem(item.getItem(), i * POCKET_SLOT_SPACING, 0));
            }
        }
        // Write-back only clears pockets whose wrapped item has left the grid, then syncs the
        // pocket row.
        sources.add(new ItemSource(pocketGrid, () -> {
            for (int i = 0; i < 7; i++) {
                if (pocketItems[i] != null && pocketGrid.getItemAt(i * POCKET_SLOT_SPACING, 0) == null) {
                    pockets.removeItem(i);
                }
            }
            CharacterSyncUtil.syncPockets(player, character);
        }));
        return sources;
    }

    private static final int POCKET_SLOT_SPACING = 4;

    private static void addEquipmentSource(List<ItemSource> sources, ServerPlayer player,
                                           CharacterData character, EquipmentSlotType slotType) {
        EquipmentSlotData slot = character.getSlot(slotType);
        if (slot == null || slot.isEmpty()) return;
        // The container's grid is decoded from this stack. The save lambda writes it back into the
        // same stack before the slot is synced.
        ItemStack stack = slot.getItem().getItem().getStack();
        GridInventory inv;
        Runnable save;
        switch (slotType) {
            case TACTICAL_RIG -> {
                // A slot holding an item of the wrong kind contributes no source.
                if (!(stack.getItem() instanceof RigItem rig)) return;
                inv = RigUtils.getInventory(stack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
                save = () -> RigUtils.saveInventory(stack, inv, player.registryAccess());
            }
            case BACKPACK -> {
                if (!(stack.getItem() instanceof BackpackItem backpack)) return;
                inv = BackpackUtils.getInventory(stack, backpack.getGridWidth(), backpack.getGridHeight(), player.registryAccess());
                save = () -> BackpackUtils.saveInventory(stack, inv, player.registryAccess());
            }
            case POUCH -> {
                if (!(stack.getItem() instanceof PouchItem pouch)) return;
                inv = PouchUtils.getInventory(stack, pouch.getGridWidth(), pouch.getGridHeight(), player.registryAccess());
                save = () -> PouchUtils.saveInventory(stack, inv, player.registryAccess());
            }
            default -> { return; }
        }
        // The container is saved into its stack first, then the slot is synced, so the client sees
        // the saved contents.
        sources.add(new ItemSource(inv, () -> { save.run(); CharacterSyncUtil.syncSlot(player, character, slotType); }));
    }

    private static GridInventory stashOf(ServerPlayer player) {
        StashData stashData = player.getData(ModAttachments.STASH.get());
        return stashData != null ? stashData.getStash() : null;
    }

    private static Map<String, Integer> countByItemId(List<ItemSource> sources) {
        Map<String, Integer> counts = new HashMap<>();
        for (ItemSource source : sources) {
            for (PlacedItem placed : source.inventory().getItems()) {
                ItemStack stack = placed.getItem().getStack();
                // Only non-empty stacks marked Found-in-Raid count. Other copies of the same item
                // are ignored.
                if (stack.isEmpty() || !isFoundInRaid(stack)) continue;
                // Counts are summed across all sources. Three in the stash plus two in a rig gives
                // 5.
                counts.merge(itemIdOf(stack), stack.getCount(), Integer::sum);
            }
        }
        return counts;
    }

    /** Found-in-Raid gate. Quest item objectives only accept items that carry the in-raid component. */
    public static boolean isFoundInRaid(ItemStack stack) {
        // A stack without the component counts as not found in raid.
        return stack.getOrDefault(ModDataComponents.IN_RAID.get(), false);
    }

    private static void removeItems(List<ItemSource> sources, String itemId, int amount) {
        int remaining = amount;
        for (ItemSource source : sources) {
            GridInventory inv = source.inventory();
            // Iterates over a copy because removeItem below changes the inventory's item list.
            for (PlacedItem placed : new ArrayList<>(inv.getItems())) {
                // Stops as soon as the amount is met. Sources are drained in list order: stash,
                // rig, backpack, pouch, then pockets.
                if (remaining <= 0) return;
                ItemStack stack = placed.getItem().getStack();
                if (stack.isEmpty() || !isFoundInRaid(stack) || !itemIdOf(stack).equals(itemId)) continue;
                int take = Math.min(remaining, stack.getCount());
                stack.shrink(take);
                remaining -= take;
                // A fully consumed stack is taken off the grid. A partly consumed one stays with
                // its reduced count.
                if (stack.isEmpty()) inv.removeItem(placed);
            }
        }
    }

    /** Namespaced item id, e.g. {@code syvilor:f1_grenade} — matches {@code QuestObjective.targetId}. */
    private static String itemIdOf(ItemStack stack) {
        return stack.getItem().builtInRegistryHolder().key().location().toString();
    }

    /**
     * Applies the Intelligence Center's quest-rouble bonus to a base payout: L1 +5%, L2 and above +15%,
     * level 0 pays the full base.
     */
    public static int questMoneyFor(ServerPlayer player, int baseRubles) {
        int level = intelligenceCenterLevel(player);
        if (level <= 0) return baseRubles;
        // Example: with a base of 10000, level 1 pays 10500 and level 2 or higher pays 11500.
        // Float rounding means a base of 333 at level 1 (349.65) pays 350.
        float bonus = level == 1 ? 0.05F : 0.15F;
        return Math.round(baseRubles * (1.0F + bonus));
    }

    private static int intelligenceCenterLevel(ServerPlayer player) {
        HideoutData hideout = player.getData(ModAttachments.HIDEOUT.get());
        return hideout == null ? 0 : hideout.getModuleLevel(HideoutModuleType.INTELLIGENCE_CENTER);
    }

    private static void incrementObjective(QuestProgress progress, QuestType type, String targetId, int amount) {
        for (String activeId : progress.getActiveQuestIds()) {
            Quest quest = QuestData.findById(activeId);
            if (quest == null) continue;
            QuestProgress.QuestEntry entry = progress.get(activeId);
            if (entry == null) continue;
            for (int i = 0; i < quest.objectives().size(); i++) {
                QuestObjective obj = quest.objectives().get(i);
                // An objective with an empty targetId accepts any target, for example any map or
                // any boss.
                if (obj.type() == type && (obj.targetId().isEmpty() || obj.targetId().equals(targetId))) {
                    entry.addProgress(i, amount);
                }
            }
        }
    }

    // ===== Objective evaluation =====

    /** True when every objective has met its target. Does NOT complete the quest — see completeQuest. */
    public static boolean objectivesMet(Quest quest, QuestProgress.QuestEntry entry) {
        for (int i = 0; i < quest.objectives().size(); i++) {
            // Assumes the entry's progress array has at least as many slots as the quest has
            // objectives.
            if (entry.getProgressArray()[i] < quest.objectives().get(i).targetCount()) return false;
        }
        return true;
    }

    /** Pays the rewards, marks the entry COMPLETED (no auto-forget), and re-evaluates unlocks. */
    public static void completeQuest(ServerPlayer player, Quest quest, QuestProgress.QuestEntry entry) {
        // Rewards are paid before the status flips to COMPLETED.
        grantRewards(player, quest);
        entry.setStatus(QuestProgress.Status.COMPLETED);
        player.sendSystemMessage(Component.translatable("message.syvilor.quest.completed", quest.displayName()));
        QuestProgress progress = player.getData(ModAttachments.QUESTS.get());
        // Newly unlocked follow-ups are not synced from here. Sending that state is left to the
        // caller or the next sync.
        refreshAvailability(player, progress); // unlock any follow-up quests
    }

    private static void grantRewards(ServerPlayer player, Quest quest) {
        QuestReward reward = quest.reward();

        // Reputation
        if (reward.reputationGain() > 0) {
            TraderReputationData traderRep = player.getData(ModAttachments.TRADER_REPUTATION.get());
            traderRep.addReputation(quest.traderId(), reward.reputationGain());
        }

        // XP
        if (reward.xpGain() > 0) {
            ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
            rep.addXp(reward.xpGain());
        }

        // Rubles — deposit the stash-currency directly
        if (reward.rublesGain() > 0) {
            StashData stashData = player.getData(ModAttachments.STASH.get());
            GridInventory stash = stashData != null ? stashData.getStash() : null;
            // Without a stash, the rouble reward is not paid at all.
            if (stash != null) {
                // Intelligence Center bonus. XP above is untouched — only the rouble payout scales.
                int payout = questMoneyFor(player, reward.rublesGain());
                // Only the deposited part lands in the stash. The leftover amount is reported to
                // the player but not paid.
                long leftover = StashWallet.deposit(stash, payout);
                StashSync.sendFull(player, stashData);
                if (leftover > 0) {
                    player.sendSystemMessage(Component.translatable(
                        "message.syvilor.quest.stash_full", leftover));
                }
            }
        }

        // Skill level rewards
        for (QuestSkillReward skillReward : reward.skillLevels()) {
            int gained = SkillManager.awardLevels(player, skillReward.skill(), skillReward.levels());
            if (gained > 0) {
                player.sendSystemMessage(Component.translatable(
                    "message.syvilor.quest.skill_reward", skillReward.skill().displayName, gained));
            }
        }

        // Uniform unlocks
        if (reward.unlocksUniform()) {
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            if (character != null) {
                // Both unlocks are always attempted. Uses |= so a lower-body unlock still triggers
                // the sync when the upper one was a no-op.
                boolean unlocked = character.unlockUpper(reward.unlockUpper());
                unlocked |= character.unlockLower(reward.unlockLower());
                if (unlocked) {
                    PacketDistributor.sendToPlayer(player,
                        new SyncCharacterPacket(character.saveNBT(player.registryAccess())));
                    CharacterSyncUtil.broadcastToTrackers(player, character);
                    player.sendSystemMessage(
                        Component.translatable("message.syvilor.quest.uniform_unlocked"));
                }
            }
        }

        // Sync all client-facing updates
        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        // Reputation and trader data are resent after every completion, even when the reward gave
        // neither.
        PacketDistributor.sendToPlayer(player,
            SyncReputationPayload.from(reward.xpGain(), 0f, rep));
        TraderReputationData traderRep = player.getData(ModAttachments.TRADER_REPUTATION.get());
        PacketDistributor.sendToPlayer(player,
            new SyncTraderRepPayload(traderRep.getAll()));
    }

    /** Grants a quest's {@code acceptGrants} items into the stash on accept. Partial safe on a full stash. */
    public static void grantAcceptItems(ServerPlayer player, Quest quest) {
        if (quest.acceptGrants().isEmpty()) return;
        StashData stashData = player.getData(ModAttachments.STASH.get());
        GridInventory stash = stashData != null ? stashData.getStash() : null;
        if (stash == null) return;
        int dropped = 0;
        for (QuestGrant issue : quest.acceptGrants()) {
            Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(issue.itemId()));
            // Grants whose id does not resolve to an item are skipped.
            if (item == null || item == Items.AIR) continue;
            // Each unit is placed as its own single-item stack. A count of 3 makes three separate
            // placements.
            for (int i = 0; i < issue.count(); i++) {
                ItemStack stack = new ItemStack(item);
                GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack);
                boolean placed = stash.addItem(new GridItem(stack, size.width(), size.height()));
                // Units that don't fit are counted and not given. The rest stay granted.
                if (!placed) dropped++;
            }
        }
        // The stash is resent even when nothing was placed.
        StashSync.sendFull(player, stashData);
        if (dropped > 0) {
            player.sendSystemMessage(Component.translatable(
                "message.syvilor.quest.stash_full_items", dropped));
        }
    }

    public static void syncToClient(ServerPlayer player, QuestProgress progress) {
        // Runs before building the payload, so the updated ready-notified flags go out in the same
        // sync.
        notifyReadyQuests(player, progress);
        PacketDistributor.sendToPlayer(player, SyncQuestsPayload.fromQuestProgress(progress));
    }

    /**
     * Fires the "ready to turn in" message once per objectives-not-met → objectives-met transition,
     * tracked via {@link QuestProgress.QuestEntry#setReadyNotified}. Does not complete the quest.
     */
    private static void notifyReadyQuests(ServerPlayer player, QuestProgress progress) {
        for (String activeId : progress.getActiveQuestIds()) {
            Quest quest = QuestData.findById(activeId);
            if (quest == null) continue;
            QuestProgress.QuestEntry entry = progress.get(activeId);
            if (entry == null) continue;

            boolean ready = objectivesMet(quest, entry);
            // Acts only on a change. Dropping back below the targets clears the flag, so the
            // message can fire again when the quest becomes ready again.
            if (ready == entry.isReadyNotified()) continue;
            entry.setReadyNotified(ready);
            if (ready) {
                player.sendSystemMessage(Component.translatable(
                    "message.syvilor.quest.ready", quest.displayName()));
            }
        }
    }
}
