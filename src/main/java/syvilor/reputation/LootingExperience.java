/*
 * Awards looting XP and skill training for breaching doors, searching containers, identifying
 * items and the first pickup of each item type. The public methods derive an amount from an item's
 * grid footprint or loot tier, clamp it to 1..200 and pass it to the private award overloads.
 * Those overloads apply Attention scaling when the looted or searched flag is set, update the
 * player's ReputationData and push a SyncReputationPayload. Two static collections hold state
 * across calls. Door keys are never removed in this class, while each player's looted-type set
 * lasts until resetRaidLootedItemTypes is called.
 */
package syvilor.reputation;

import syvilor.attachments.ModAttachments;
import syvilor.component.ModDataComponents;
import syvilor.flea.FleaCategory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.loot.LootValueTier;
import syvilor.network.reputation.SyncPlayerStatsPayload;
import syvilor.network.reputation.SyncReputationPayload;
import syvilor.skill.Skill;
import syvilor.skill.SkillEffects;
import syvilor.skill.SkillManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class LootingExperience {
    /**
     * Keys have the form uuid|dimension|packed position, so each player can be rewarded once per
     * door per dimension for as long as this set lives.
     */
    private static final Set<String> BREACHED_DOORS = new HashSet<>();
    private static final Map<UUID, Set<ResourceLocation>> RAID_LOOTED_ITEM_TYPES = new HashMap<>();

    private LootingExperience() {
    }

    public static void awardDoorBreachOnce(ServerPlayer player, ServerLevel level, BlockPos pos) {
        String key = player.getUUID() + "|" + level.dimension().location() + "|" + pos.asLong();
        // Set.add returns false for a key already present, so repeat breaches of the same door
        // give nothing.
        if (BREACHED_DOORS.add(key)) {
            award(player, 20);
        }
    }

    public static void awardSearchItem(ServerPlayer player, int width, int height) {
        // Math.max(1, …) turns a zero or negative size into one cell, so a 0x0 item still earns 5
        // XP, while a 2x3 item earns 6 * 5 = 30.
        int footprint = Math.max(1, width * height);
        int amount = clamp(1, footprint * 5, 200);
        // The searched-container flag makes award apply Attention scaling and count a searched
        // container.
        award(player, amount, false, true);
        SkillManager.award(player, Skill.SEARCH, 4);
        // Searching also trains the Attention skill.
        SkillManager.award(player, Skill.ATTENTION, 1);
    }

    /**
     * Gives a loot XP reward for identifying an item, scaled by the item's
     * loot-value tier.
     *
     * @param player server player
     * @param item   item that was identified
     */
    public static void awardIdentify(ServerPlayer player, Item item) {
        if (player == null || item == null) {
            return;
        }
        // Base reward comes from the item's tier, then the Attention skill scales it.
        int amount = switch (LootValueTier.tierFor(item)) {
            case COMMON -> 5;
            case UNCOMMON -> 15;
            case RARE -> 35;
            case VALUABLE -> 70;
            case HIGH_VALUE -> 150;
        };
        // Scaling is applied here because the two-argument award passes both flags as false and
        // would not scale again.
        amount = SkillEffects.attentionLootXp(player, amount);
        // Clamping after scaling keeps the 200 cap even when Attention raises the value.
        award(player, clamp(1, amount, 200));
        // Identifying gear also trains the Attention skill itself.
        SkillManager.award(player, Skill.ATTENTION, 1);
    }

    public static void awardSearchItems(ServerPlayer player, Iterable<PlacedItem> items) {
        int total = 0;
        for (PlacedItem placed : items) {
            if (placed == null || placed.getItem().getStack().isEmpty()) {
                continue;
            }
            int footprint = Math.max(1, placed.getItem().getWidth() * placed.getItem().getHeight());
            // Each item is capped on its own before the total is capped, so three 1x1 items give
            // 15 XP. An empty list gives 0, which award ignores, but SEARCH is still trained.
            total += clamp(1, footprint * 5, 200);
        }
        award(player, Math.min(200, total), false, true);
        SkillManager.award(player, Skill.SEARCH, 4);
    }

    public static void awardLootItemOnce(ServerPlayer player, ItemStack stack, int width, int height) {
        if (stack.isEmpty()) {
            return;
        }
        ResourceLocation itemId = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Item types are tracked per player UUID until resetRaidLootedItemTypes removes the entry.
        Set<ResourceLocation> looted = RAID_LOOTED_ITEM_TYPES.computeIfAbsent(player.getUUID(), ignored -> new HashSet<>());
        // Deduplication is by item type, not by stack, so a second stack of the same type yields
        // no XP, rubles, stats or skill training.
        if (!looted.add(itemId)) {
            return;
        }

        int footprint = Math.max(1, width * height);
        int amount = clamp(1, footprint * 5, 200);
        // Only a RUB stack contributes rubles, read from its amount component with a default of 0.
        long rublesFound = stack.is(ModItems.RUB.get())
                ? stack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0)
                : 0L;
        award(player, amount, true, false, rublesFound);
        recordLootKind(player, stack);
        SkillManager.award(player, Skill.SEARCH, 1);
        // Looting an item also trains the Attention skill.
        SkillManager.award(player, Skill.ATTENTION, 1);
    }

    /**
     * Feeds the per-category and per-currency loot counters from a freshly looted
     * stack, then syncs the player's stats to the client.
     */
    private static void recordLootKind(ServerPlayer player, ItemStack stack) {
        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        // Without reputation data the loot counters and stats sync are skipped.
        if (rep == null) {
            return;
        }
        if (stack.is(ModItems.USD.get())) {
            rep.addStat("usd_found",
                    stack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0));
        }
        if (stack.is(ModItems.EUR.get())) {
            rep.addStat("eur_found",
                    stack.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0));
        }
        // USD and EUR are counted above and may also fall into a category here. Categories not
        // listed map to null and raise no counter.
        String key = switch (FleaCategory.of(stack)) {
            case WEAPONS -> "weapons_found";
            case WEAPON_PARTS -> "mods_found";
            case FOOD -> "provisions_found";
            case BARTER -> "barter_found";
            case GEAR, CONTAINERS -> "equipment_found";
            default -> null;
        };
        if (key != null) {
            rep.addStat(key, 1L);
        }
        SyncPlayerStatsPayload.send(player);
    }

    public static void resetRaidLootedItemTypes(ServerPlayer player) {
        RAID_LOOTED_ITEM_TYPES.remove(player.getUUID());
    }

    private static void award(ServerPlayer player, int amount) {
        award(player, amount, false, false, 0L);
    }

    private static void award(ServerPlayer player, int amount, boolean lootedItem, boolean searchedContainer) {
        award(player, amount, lootedItem, searchedContainer, 0L);
    }

    private static void award(ServerPlayer player, int amount, boolean lootedItem, boolean searchedContainer, long rublesFound) {
        // A non-positive amount stops before any reputation change or packet is sent.
        if (amount <= 0) {
            return;
        }
        // The Attention skill scales XP from items picked up and containers searched.
        if (lootedItem || searchedContainer) {
            amount = SkillEffects.attentionLootXp(player, amount);
        }
        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        rep.addXp(amount, "xp_looting");
        rep.addRublesFound(rublesFound);
        if (lootedItem) {
            rep.incrementItemsLooted();
        }
        if (searchedContainer) {
            rep.incrementContainersSearched();
        }
        // The client receives the amount after scaling, together with the updated reputation.
        PacketDistributor.sendToPlayer(player, SyncReputationPayload.from(amount, 0.0F, rep));
    }

    private static int clamp(int min, int value, int max) {
        // For example, clamp(1, 250, 200) returns 200, and clamp(1, 0, 200) returns 1.
        return Math.max(min, Math.min(max, value));
    }
}
