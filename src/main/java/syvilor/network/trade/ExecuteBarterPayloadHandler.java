/*
 * Handles a barter request on the server thread. It checks the trader, the offer and the player's
 * trader level, then takes the offer's inputs in one of two ways: manual mode uses the stash cells
 * the client selected, and automatic mode searches the stash, the equipped rig, the equipped
 * backpack and containers nested inside them. Consumed inputs are tracked as whole removals or
 * partial shrinks so that rollbackConsumed can restore them if the output cannot be placed.
 * completeTrade places the output into the stash, awards reputation and calls syncAfterTrade.
 * syncAfterTrade writes changed container grids back into their stacks and sends the new state to
 * the client.
 */
package syvilor.network.trade;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.component.ModDataComponents;
import syvilor.gui.trade.TraderData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.tool.DogtagItem;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.stash.SyncStashPacket;
import syvilor.reputation.ReputationData;
import syvilor.stash.StashData;
import syvilor.trade.BarterConfigManager;
import syvilor.trade.TraderReputationData;
import syvilor.util.CreativeBypass;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ExecuteBarterPayloadHandler {

    /**
     * Pairs an item with the grid that holds it, so removal and re-placement reach the right
     * inventory; record equality uses both parts, which the removed.contains check in automatic
     * mode depends on.
     */
    private record Source(GridInventory inv, PlacedItem item) {}

    /** Partial (non whole-stack) consumption that can be safely rolled back. */
    private record Shrunk(PlacedItem item, int taken) {}

    /**
     * An opened container: the stack its grid is saved back into, the grid itself, and the grid
     * that holds the stack, so a save can be carried outward to the parent.
     */
    private record Nested(ItemStack stack, GridInventory inv, GridInventory parent) {}
    /**
     * Carries what syncAfterTrade needs; manual mode passes nulls and empty collections, so only
     * the stash is resent.
     */
    private record SyncInfo(CharacterData character, ItemStack rigStack, GridInventory rigInv,
                            ItemStack bpStack, GridInventory bpInv,
                            Set<GridInventory> touched, List<Nested> nested) {}

    /**
     * Each root starts at depth 0, so containers at depths 0, 1 and 2 are opened; items found at
     * depth 3 are still sources but are never opened.
     */
    private static final int CONTAINER_SEARCH_DEPTH = 3;

    /**
     * Collect every item source reachable from an inventory by scanning containers recursively
     * up to CONTAINER_SEARCH_DEPTH nested levels.
     * nested receives only the containers that were actually opened and scanned.
     * Containers beyond CONTAINER_SEARCH_DEPTH are treated as regular items and are
     * NOT recorded in nested, so they will not be modified by the barter flow.
     */
    private static void collectSources(ServerPlayer player, GridInventory inv,
                                       List<Source> sources, List<Nested> nested,
                                       int depth) {
        // Accepts null so rig or backpack grids can be passed straight in without a check at the
        // call site.
        if (inv == null) return;
        for (PlacedItem it : inv.getItems()) {
            // Every item, containers included, becomes a source before any descent, so a container
            // can itself satisfy an input.
            sources.add(new Source(inv, it));

            // At max depth the item is treated as a regular item and never opened.
            if (depth >= CONTAINER_SEARCH_DEPTH) continue;

            ItemStack stack = it.getItem().getStack();
            if (!GroundContainerUtil.isContainer(stack)) continue;
            GridInventory inner;
            // A container whose grid fails to load is skipped and stays a plain source.
            try {
                inner = GroundContainerUtil.getInventory(stack, player.registryAccess());
            } catch (Exception ignored) {
                continue;
            }
            if (inner == null) continue;
            // Parents are added before their children, and syncAfterTrade walks this list
            // backwards based on that order.
            nested.add(new Nested(stack, inner, inv));
            collectSources(player, inner, sources, nested, depth + 1);
        }
    }

    public static void handle(ExecuteBarterPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // Only server players are handled; anything else is ignored without a message.
            if (!(context.player() instanceof ServerPlayer player)) return;

            // ── Validate trader ──
            Optional<TraderData.Trader> trader = TraderData.getAll().stream()
                    .filter(t -> t.id().equals(payload.traderId()))
                    .findFirst();
            if (trader.isEmpty()) return;

            // ── Validate offer ──
            var offer = BarterConfigManager.get(payload.offerId());
            // The offer must belong to the named trader, so an offer id cannot be used through a
            // different trader.
            if (offer == null || !offer.traderId().equals(payload.traderId())) return;
            if (offer.inputs().isEmpty()) return;

            // ── Validate player level meets trader requirement ──
            ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
            TraderReputationData traderRep = player.getData(ModAttachments.TRADER_REPUTATION.get());
            int pLevel = rep != null ? rep.getLevel() : 1;
            int maxLevel = trader.get().maxLevel();
            int levelFromXp = 1;
            int[] levelReq = trader.get().levelReq();
            // Level i+2 is reached while pLevel meets levelReq[i], and the loop stops at the first
            // unmet entry or at maxLevel. Example: levelReq {15, 30, 40}, maxLevel 4, pLevel 32
            // gives 2, then 3, then stops at 40, so the result is 3.
            for (int i = 0; i < levelReq.length && i < maxLevel - 1 && pLevel >= levelReq[i]; i++) {
                levelFromXp = i + 2;
            }
            levelFromXp = Math.min(levelFromXp, maxLevel);
            float repVal = traderRep != null ? traderRep.getReputation(payload.traderId()) : 0f;
            int levelFromRep = TraderReputationData.levelFromRep(repVal, trader.get().repReq());
            levelFromRep = Math.min(levelFromRep, maxLevel);
            // The effective level is the lower of the XP level and the reputation level; creative
            // bypass grants the trader's maximum.
            int playerTraderLevel = CreativeBypass.unlocked(player) ? maxLevel : Math.min(levelFromXp, levelFromRep);
            if (offer.minLevel() > playerTraderLevel) return;

            // ── Get stash ──
            StashData stashData = player.getData(ModAttachments.STASH.get());
            if (stashData == null) return;
            GridInventory stash = stashData.getStash();
            if (stash == null) return;

            // ── Manual mode: client selected specific stash cells ──
            if (payload.sourcePositions() != null && !payload.sourcePositions().isEmpty()) {
                handleManual(player, stash, offer, payload.sourcePositions());
                return;
            }

            // ── Automatic mode: consume required items from searched containers, then stash ──
            handleAuto(player, stash, offer);
        });
    }

    // ── Manual mode: consume the exact selected stash cells, then stash the output ──
    private static void handleManual(ServerPlayer player, GridInventory stash,
                                     BarterConfigManager.BarterOffer offer,
                                     List<int[]> sourcePositions) {
        List<PlacedItem> items = new ArrayList<>();
        // Several selected cells can cover one multi-cell item, so the LinkedHashSet collapses
        // them while keeping selection order.
        Set<PlacedItem> unique = new LinkedHashSet<>();
        for (int[] pos : sourcePositions) {
            PlacedItem item = stash.getItemAt(pos[0], pos[1]);
            // Any empty selected cell aborts before anything is changed.
            if (item == null) {
                fail(player, "ไอเทมในกริดหายไปแล้ว — ลองใหม่");
                return;
            }
            unique.add(item);
        }
        if (unique.isEmpty()) {
            fail(player, "ยังไม่ได้วางไอเทมที่จะแลก");
            return;
        }
        items.addAll(unique);

        Set<PlacedItem> matched = new HashSet<>();
        // Matching is greedy, and each item serves at most one input. A whole stack counts toward
        // the input, so with 3 required and a selected stack of 5, remaining becomes -2 and all 5
        // are later removed.
        for (BarterConfigManager.BarterInput in : offer.inputs()) {
            int remaining = in.count();
            for (PlacedItem item : items) {
                if (remaining <= 0) break;
                if (matched.contains(item)) continue;
                ItemStack stack = item.getItem().getStack();
                if (!matchesInput(stack, in)) continue;
                remaining -= stack.getCount();
                matched.add(item);
            }
            if (remaining > 0) {
                fail(player, "ไอเทมที่วางไม่ตรงกับ recipe — ต้องใช้ " + requirementName(in) + " x" + in.count());
                return;
            }
        }
        // Every selected item must be used by some input, so an extra unmatched item rejects the
        // trade.
        if (matched.size() != items.size()) {
            fail(player, "ไอเทมที่วางไม่ตรงกับ recipe — ดูสิ่งที่ต้องการทางซ้าย");
            return;
        }

        // Manual mode removes whole items only, so the rollback list holds removals and no
        // shrinks.
        List<Source> removed = new ArrayList<>();
        for (PlacedItem item : items) {
            removed.add(new Source(stash, item));
            stash.removeItem(item);
        }
        completeTrade(player, stash, offer, removed, List.of(),
                new SyncInfo(null, null, null, null, null, Set.of(), List.of()));
    }

    // ── Automatic mode: consume required items from searched containers, then stash ──
    private static void handleAuto(ServerPlayer player, GridInventory stash,
                                   BarterConfigManager.BarterOffer offer) {
        // The character supplies the rig and backpack slots; if it is missing, the method returns
        // without a message.
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        if (character == null) return;

        // ── Gather candidate sources (stash + recursively-expanded containers) ──
        List<Source> sources = new ArrayList<>();
        List<Nested> nested = new ArrayList<>();
        // Sources are gathered from the stash, then the rig, then the backpack, and this order
        // decides which stacks are consumed first.
        collectSources(player, stash, sources, nested, 0);

        ItemStack rigStack = null; GridInventory rigInv = null;
        var rigData = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
        // The rig is searched only when the slot holds a RigItem, whose grid size is used to load
        // its inventory.
        if (rigData != null && !rigData.isEmpty()
                && rigData.getItem().getItem().getStack().getItem() instanceof RigItem rig) {
            rigStack = rigData.getItem().getItem().getStack();
            rigInv = RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(), player.registryAccess());
            collectSources(player, rigInv, sources, nested, 0);
        }
        ItemStack bpStack = null; GridInventory bpInv = null;
        var bpData = character.getSlot(EquipmentSlotType.BACKPACK);
        if (bpData != null && !bpData.isEmpty()
                && bpData.getItem().getItem().getStack().getItem() instanceof BackpackItem bp) {
            bpStack = bpData.getItem().getItem().getStack();
            bpInv = BackpackUtils.getInventory(bpStack, bp.getGridWidth(), bp.getGridHeight(), player.registryAccess());
            collectSources(player, bpInv, sources, nested, 0);
        }

        // ── Dry check: does the player have every required input? ──
        for (BarterConfigManager.BarterInput in : offer.inputs()) {
            // This check sums every matching stack for each input on its own, so a stack matching
            // two inputs counts toward both; the consumption pass below catches any real
            // shortfall.
            if (countMatchingSources(sources, in) < in.count()) {
                fail(player, "ของไม่พอ — ต้องใช้ " + requirementName(in) + " x" + in.count());
                return;
            }
        }

        // ── Consume inputs (track removals so we can roll back on failure) ──
        List<Source> removed = new ArrayList<>();
        List<Shrunk> shrunk = new ArrayList<>();
        Set<GridInventory> touched = new HashSet<>();
        boolean ok = true;
        for (BarterConfigManager.BarterInput in : offer.inputs()) {
            // Per input, sources are taken in gathered order. Example: need 5, first stack 3 gives
            // take 3 and a full removal with 2 remaining; the next stack of 10 gives take 2 and
            // shrinks it to 8.
            int remaining = in.count();
            for (Source s : sources) {
                if (remaining <= 0) break;
                ItemStack st = s.item().getItem().getStack();
                if (!matchesInput(st, in)) continue;
                // Skips stacks already fully claimed by an earlier input; a shrunk stack stays
                // eligible with its reduced count.
                if (removed.contains(s)) continue;
                int take = Math.min(remaining, st.getCount());
                remaining -= take;
                if (take >= st.getCount()) {
                    removed.add(s);
                } else {
                    shrunk.add(new Shrunk(s.item(), take));
                    // Shrinks change the stack at once, while full removals are only recorded and
                    // are committed after every input is satisfied.
                    st.shrink(take);
                }
                // The grids recorded here decide which containers syncAfterTrade saves and
                // resends.
                touched.add(s.inv());
            }
            if (remaining > 0) { ok = false; break; }
        }
        if (!ok) {
            // Insufficient — roll back any partial consumption and bail.
            rollbackConsumed(removed, shrunk);
            fail(player, "ของไม่พอ — แลกไม่สำเร็จ");
            return;
        }

        // ── Commit removals ──
        for (Source s : removed) s.inv().removeItem(s.item());

        completeTrade(player, stash, offer, removed, shrunk,
                new SyncInfo(character, rigStack, rigInv, bpStack, bpInv, touched, nested));
    }

    /**
     * Places the output and finishes the trade. On any failure it restores consumed inputs and
     * still syncs, so the client sees the restored state.
     */
    private static void completeTrade(ServerPlayer player, GridInventory stash,
                                      BarterConfigManager.BarterOffer offer,
                                      List<Source> removed, List<Shrunk> shrunk,
                                      SyncInfo sync) {
        // ── Place output(s) into the stash ──
        ItemStack outputTemplate = BarterConfigManager.createOutputStack(offer.outputItemId(), 1);
        Item outputItem = outputTemplate.getItem();
        // An invalid output id undoes consumption before the failure message.
        if (outputTemplate.isEmpty() || outputItem == Items.AIR) {
            rollbackConsumed(removed, shrunk);
            syncAfterTrade(player, sync);
            fail(player, "ของที่ได้จาก recipe ผิดพลาด — แจ้ง Admin");
            return;
        }

        // The floor of 1 keeps the loop moving if the stack size is zero. Example: outputCount 130
        // with limit 64 places pieces of 64, 64 and 2.
        int stackLimit = Math.max(1, outputTemplate.getMaxStackSize());
        int remaining = offer.outputCount();
        List<PlacedItem> placedOutput = new ArrayList<>();

        boolean ok = true;
        while (remaining > 0) {
            int count = Math.min(remaining, stackLimit);
            ItemStack stack = BarterConfigManager.createOutputStack(offer.outputItemId(), count);
            var size = GridItemSizeRegistry.getSize(outputItem);
            GridItem gridItem = new GridItem(stack, size.width(), size.height());
            // Each piece is placed separately in the first free spot of the stash.
            PlacedItem placed = placeFirstAvailable(stash, gridItem);
            if (placed == null) { ok = false; break; }
            placedOutput.add(placed);
            remaining -= count;
        }

        if (!ok) {
            // Stash full for part of the output — undo EVERYTHING so items aren't lost
            for (PlacedItem p : placedOutput) stash.removeItem(p);
            // Output pieces already placed are removed first, then the inputs are restored, so no
            // items are created or lost.
            rollbackConsumed(removed, shrunk);
            syncAfterTrade(player, sync);
            fail(player, "Stash เต็ม — ไม่มีที่ว่างสำหรับของที่ได้");
            return;
        }

        // Reputation is awarded only after all output has been placed.
        awardTraderReputation(player, offer);
        syncAfterTrade(player, sync);
        // The message reports the offer's full output count, not the number of pieces.
        player.sendSystemMessage(Component.literal("§a[Barter] §fแลกสำเร็จ! ได้รับ §e" + outputTemplate.getHoverName().getString() + " §fx" + offer.outputCount()));
    }

    private static void awardTraderReputation(ServerPlayer player, BarterConfigManager.BarterOffer offer) {
        TraderReputationData traderRep = player.getData(ModAttachments.TRADER_REPUTATION.get());
        if (traderRep == null) return;
        // Offers with no positive estimated value award nothing.
        long valueRubles = BarterConfigManager.estimateRepValueRubles(offer);
        if (valueRubles <= 0) return;

        if ("peacekeeper".equals(offer.traderId())) {
            // This trader's value is converted with the 0.006 factor and rounded, with a minimum
            // of 1. Example: 10000 gives 60.
            long valueUsd = Math.max(1, Math.round(valueRubles * 0.006));
            traderRep.addTradeUsdTowardReputation(offer.traderId(), valueUsd);
        } else {
            traderRep.addTradeRublesTowardReputation(offer.traderId(), valueRubles);
        }
        // Sends the whole reputation map, not just the changed trader.
        PacketDistributor.sendToPlayer(player, new SyncTraderRepPayload(traderRep.getAll()));
    }

    /** Undo a partial consumption: grow shrunk stacks back and re-place fully-removed items. */
    private static void rollbackConsumed(List<Source> removed, List<Shrunk> shrunk) {
        // Shrunk stacks grow back by the amount taken, and removed items go back at their recorded
        // positions.
        for (Shrunk s : shrunk) s.item().getItem().getStack().grow(s.taken());
        for (Source s : removed) s.inv().placeItem(s.item());
    }

    private static void syncAfterTrade(ServerPlayer player, SyncInfo sync) {
        if (sync != null && sync.nested() != null && !sync.nested().isEmpty()) {
            List<Nested> ordered = new ArrayList<>(sync.nested());
            // Walking backwards saves inner containers before outer ones. Marking the parent
            // touched lets its own stack be saved later in this pass, and lets the rig or backpack
            // grid be saved below. Example: a box inside a pouch inside the backpack is saved,
            // then the pouch, then the backpack.
            for (int i = ordered.size() - 1; i >= 0; i--) {
                Nested n = ordered.get(i);
                if (sync.touched().contains(n.inv())) {
                    GroundContainerUtil.saveInventory(n.stack(), n.inv(), player.registryAccess());
                    // Mark parent as touched so it gets saved/synced next iteration.
                    sync.touched().add(n.parent());
                }
            }
        }

        // The stash is resent on every call, including after a failed trade.
        StashData stashData = player.getData(ModAttachments.STASH.get());
        if (stashData != null && stashData.getStash() != null) {
            PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashData.getStash().saveNBT(player.registryAccess())));
        }
        if (sync != null && sync.character() != null) {
            // The rig is saved and broadcast only if its grid or something nested in it changed.
            if (sync.rigInv() != null && sync.touched().contains(sync.rigInv())) {
                RigUtils.saveInventory(sync.rigStack(), sync.rigInv(), player.registryAccess());
                CharacterSyncUtil.syncSlot(player, sync.character(), EquipmentSlotType.TACTICAL_RIG);
                CharacterSyncUtil.broadcastToTrackers(player, sync.character());
            }
            if (sync.bpInv() != null && sync.touched().contains(sync.bpInv())) {
                BackpackUtils.saveInventory(sync.bpStack(), sync.bpInv(), player.registryAccess());
                CharacterSyncUtil.syncSlot(player, sync.character(), EquipmentSlotType.BACKPACK);
                CharacterSyncUtil.broadcastToTrackers(player, sync.character());
            }
        }
    }

    private static void fail(ServerPlayer player, String reason) {
        player.sendSystemMessage(Component.literal("§c[Barter] §f" + reason));
    }

    /**
     * Falls back to the raw id when it cannot be parsed or names no registered item.
     */
    private static String itemName(String itemId) {
        ResourceLocation id = ResourceLocation.tryParse(BarterConfigManager.baseItemId(itemId));
        if (id == null) return itemId;
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item == null || item == Items.AIR) return itemId;
        return item.getDescription().getString();
    }

    private static int countMatchingSources(List<Source> sources, BarterConfigManager.BarterInput input) {
        int total = 0;
        for (Source source : sources) {
            ItemStack stack = source.item().getItem().getStack();
            if (matchesInput(stack, input)) total += stack.getCount();
        }
        return total;
    }

    /**
     * Any-dogtag inputs accept any DogtagItem; other inputs need an exact registry id match. A
     * positive minDogtagLevel also requires a dogtag whose level component, read as 0 when absent,
     * reaches that minimum.
     */
    private static boolean matchesInput(ItemStack stack, BarterConfigManager.BarterInput input) {
        if (stack == null || stack.isEmpty() || input == null) return false;
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        if (BarterConfigManager.isAnyDogtagInput(input.itemId())) {
            if (!(stack.getItem() instanceof DogtagItem)) return false;
        } else if (!id.equals(input.itemId())) {
            return false;
        }
        if (input.minDogtagLevel() <= 0) return true;
        if (!(stack.getItem() instanceof DogtagItem)) return false;
        int level = stack.getOrDefault(ModDataComponents.DOGTAG_LEVEL.get(), 0);
        return level >= input.minDogtagLevel();
    }

    /**
     * Builds the name shown in failure messages, adding a level suffix when a minimum dogtag level
     * is set.
     */
    private static String requirementName(BarterConfigManager.BarterInput input) {
        if (BarterConfigManager.isAnyDogtagInput(input.itemId())) {
            String name = "Dogtag";
            if (input.minDogtagLevel() > 0) name += " Lv." + input.minDogtagLevel() + "+";
            return name;
        }
        String name = itemName(input.itemId());
        if (input.minDogtagLevel() > 0) name += " Lv." + input.minDogtagLevel() + "+";
        return name;
    }

    /**
     * Scans row by row for the first top-left cell where the item fits; returns null if none fits
     * or placeItem refuses.
     */
    private static PlacedItem placeFirstAvailable(GridInventory stash, GridItem item) {
        for (int y = 0; y < stash.getHeight(); y++) {
            for (int x = 0; x < stash.getWidth(); x++) {
                if (stash.canPlace(item, x, y)) {
                    PlacedItem placed = new PlacedItem(item, x, y);
                    return stash.placeItem(placed) ? placed : null;
                }
            }
        }
        return null;
    }
}
