/*
 * Handles a client's buy or sell request against a trader, on the server. It resolves the trader
 * by id and reads the player's stash and both reputation attachments. The player's trader level is
 * the lower of a level derived from shared reputation level and one derived from per-trader
 * reputation. A buy takes the currency first, then places the goods, and undoes both if the stash
 * runs out of room. A sell checks and prices every selected item before removing any, then pays
 * out once. Requests that pass validation end by sending the full stash and reputation state back
 * to the client.
 */
package syvilor.network.trade;

import syvilor.attachments.ModAttachments;
import syvilor.component.ModDataComponents;
import syvilor.gui.trade.TraderData;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.ammo.AmmoItem;
import syvilor.items.currency.EURItem;
import syvilor.items.currency.RublesItem;
import syvilor.items.currency.USDItem;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.tool.DogtagItem;
import syvilor.network.stash.StashFullPacket;
import syvilor.network.stash.StashSync;
import syvilor.reputation.ReputationData;
import syvilor.stash.StashData;
import syvilor.trade.TraderReputationData;
import syvilor.util.CreativeBypass;

import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ExecuteTradePayloadHandler {

    /**
     * Upper bound on rounds per ammo purchase; the client's requested quantity is clamped into
     * 1..999.
     */
    private static final int MAX_AMMO_BUY_QUANTITY = 999;

    public static void handle(ExecuteTradePayload payload, IPayloadContext context) {
        // Everything below runs inside enqueueWork, so it runs on the main server thread rather
        // than the network thread.
        context.enqueueWork(() -> {
            if (context.player() instanceof ServerPlayer player) {
                // Find trader by ID
                Optional<TraderData.Trader> traderOpt = TraderData.getAll().stream()
                    .filter(t -> t.id().equals(payload.traderId()))
                    .findFirst();

                // An unknown trader id is ignored: nothing changes and nothing is synced.
                if (traderOpt.isEmpty()) return;

                TraderData.Trader trader = traderOpt.get();
                StashData stashData = player.getData(ModAttachments.STASH.get());
                if (stashData == null) return;

                GridInventory stash = stashData.getStash();
                if (stash == null) return;
                ReputationData repData = player.getData(ModAttachments.REPUTATION.get());
                TraderReputationData traderRepData = player.getData(ModAttachments.TRADER_REPUTATION.get());

                // Shared reputation level and per-trader reputation both gate trade access.
                int pLevel = repData != null ? repData.getLevel() : 1;
                // levelReq[i] is the shared level needed for trader level i+2, and the loop stops
                // at the first unmet entry. For example, levelReq {15, 30, 45}, maxLevel 4, pLevel
                // 32: i=0 gives 2, i=1 gives 3, i=2 fails, so the result is 3. A player with no
                // reputation data counts as level 1.
                int levelFromXp = 1;
                int[] levelReq = trader.levelReq();
                int maxLevel = trader.maxLevel();
                for (int i = 0; i < levelReq.length && i < maxLevel - 1; i++) {
                    if (pLevel >= levelReq[i]) levelFromXp = i + 2;
                    else break;
                }
                levelFromXp = Math.min(levelFromXp, maxLevel);
                // A missing per-trader attachment is treated as zero reputation.
                float repVal = traderRepData != null ? traderRepData.getReputation(payload.traderId()) : 0f;
                int levelFromRep = TraderReputationData.levelFromRep(repVal, trader.repReq());
                levelFromRep = Math.min(levelFromRep, maxLevel);
                // Creative bypass grants the trader's max level. Otherwise the weaker gate
                // decides, so levelFromXp 3 and levelFromRep 2 gives 2.
                int playerTraderLevel = CreativeBypass.unlocked(player)
                    ? maxLevel
                    : Math.min(levelFromXp, levelFromRep);

                if (payload.isBuy()) {
                    // Buy: find the offer, take the currency, add item to stash
                    
                    List<TraderData.Offer> sells = trader.sells();
                    // offerIndex comes from the client, so an out-of-range value is rejected
                    // before the stash is touched.
                    if (payload.offerIndex() < 0 || payload.offerIndex() >= sells.size()) return;

                    TraderData.Offer offer = sells.get(payload.offerIndex());
                    // Offers locked above the player's trader level are refused silently.
                    if (offer.minLevel() > playerTraderLevel) return;

                    ItemStack boughtStack = offer.createStack();
                    // Only ammo honours the requested quantity; anything else is bought one at a
                    // time. A request of 1500 becomes 999, and 0 or a negative value becomes 1.
                    int quantity = boughtStack.getItem() instanceof AmmoItem
                        ? Math.max(1, Math.min(payload.quantity(), MAX_AMMO_BUY_QUANTITY))
                        : 1;
                    // priceRubles is the unit price in offer.currency(), whatever that currency
                    // is. For example, 30 per round times 120 rounds gives 3600.
                    int totalPrice = offer.priceRubles() * quantity;

                    // Deduct currency; fails if the player doesn't have enough
                    if (!removeCurrency(stash, offer.currency(), totalPrice)) return;

                    // Records every stack actually placed, so a partly placed purchase can be
                    // rolled back.
                    List<PlacedItem> placedItems = new java.util.ArrayList<>();
                    boolean placed = placeBoughtStacks(stash, boughtStack, quantity, placedItems);
                    if (!placed) {
                        // Stash full: take back any packs that did fit and refund.
                        for (PlacedItem placedItem : placedItems) {
                            // The placed stacks are removed before the refund, freeing their cells
                            // for the returned currency.
                            stash.removeItem(placedItem);
                        }
                        addCurrency(stash, offer.currency(), totalPrice);
                        StashFullPacket.send(player, "trade_buy");
                    } else {
                        // Reputation is credited only for a completed buy, using the full price
                        // paid.
                        if (traderRepData != null) {
                            addTradeValueTowardTraderReputation(traderRepData, trader, offer.currency(), totalPrice);
                        }
                        // XP gain for buying
                        if (repData != null) {
                            addTradeValueTowardReputation(repData, trader, offer.currency(), totalPrice);
                            // A flat 50 XP per buy, whatever the quantity.
                            repData.addXp(50); // +50 XP on trade buy
                        }
                    }
                } else {
                    // Sell: remove all selected stacks and issue a single payout.
                    java.util.List<int[]> failedPositions = new java.util.ArrayList<>();
                    java.util.List<PlacedItem> itemsToRemove = new java.util.ArrayList<>();
                    // Positions that resolve to the same PlacedItem count once, so an item
                    // covering several selected cells is sold once. Selection order is kept.
                    java.util.Set<PlacedItem> uniqueItems = new java.util.LinkedHashSet<>();
                    for (int[] pos : payload.sourcePositions()) {
                        int sx = pos[0]; int sy = pos[1];
                        var item = stash.getItemAt(sx, sy);
                        // An empty cell is recorded here and aborts the whole sale below.
                        if (item == null) {
                            failedPositions.add(pos);
                            continue;
                        }
                        uniqueItems.add(item);
                    }
                    itemsToRemove.addAll(uniqueItems);

                    // Any empty position rejects the entire request, leaving nothing removed.
                    if (!failedPositions.isEmpty()) return;
                    if (itemsToRemove.isEmpty()) return;

                    // The first pass only prices items; every return in it leaves the stash
                    // untouched because nothing has been removed yet.
                    int totalPayout = 0;
                    TraderData.Currency payoutCurrency = null;
                    for (PlacedItem item : itemsToRemove) {
                        ItemStack stack = item.getItem().getStack();
                        // A container that still holds contents cannot be sold.
                        if (GroundContainerUtil.hasContents(stack, player.registryAccess())) {
                            return;
                        }
                        // The item must match one of the trader's buy offers.
                        TraderData.Offer sellOffer = sellOffer(trader, stack);
                        if (sellOffer == null) return;
                        // The first item fixes the payout currency, and mixing currencies rejects
                        // the sale, since only one payout is made.
                        if (payoutCurrency == null) {
                            payoutCurrency = sellOffer.currency();
                        } else if (payoutCurrency != sellOffer.currency()) {
                            return;
                        }
                        int itemPrice;
                        if (stack.getItem() instanceof DogtagItem) {
                            itemPrice = DogtagItem.getSellPrice(stack, sellOffer.priceRubles());
                        } else if (stack.getItem() instanceof FirearmItem gun) {
                            // The base price is scaled by the weapon's durability value and
                            // rounded, never going below zero.
                            itemPrice = Math.max(0, Math.round(sellOffer.priceRubles() * gun.getWeaponDurability(stack)));
                        } else if (stack.getItem() instanceof EquipmentBaseItem equipment && equipment.getMaxDurability() > 0) {
                            // The price is proportional to remaining durability, e.g. base 10000
                            // at 40 of 80 gives 5000. The maxDurability > 0 guard avoids division
                            // by zero; such equipment falls through to the base price.
                            float durabilityRatio = (float) equipment.getCurrentDurability(stack) / (float) equipment.getMaxDurability();
                            itemPrice = Math.max(0, Math.round(sellOffer.priceRubles() * durabilityRatio));
                        } else {
                            itemPrice = sellOffer.priceRubles();
                        }
                        // A single worthless item aborts the whole sale.
                        if (itemPrice <= 0) return;
                        // The unit price is multiplied by the stack count, with counts below 1
                        // treated as 1. For example, 2000 times 3 gives 6000.
                        totalPayout += itemPrice * Math.max(1, stack.getCount());
                    }

                    // Removal happens only after every item has passed pricing.
                    for (PlacedItem item : itemsToRemove) {
                        stash.removeItem(item);
                    }
                    if (totalPayout <= 0) return;
                    // If the stash cannot take the payout, it is dropped near the player as one
                    // currency stack. The sale still completes, because the items are already
                    // gone.
                    if (!addCurrency(stash, payoutCurrency, totalPayout)) {
                        player.drop(createCurrencyStack(payoutCurrency, totalPayout), true);
                        StashFullPacket.send(player, "trade_payout");
                    }
                    if (traderRepData != null) {
                        addTradeValueTowardTraderReputation(traderRepData, trader, payoutCurrency, totalPayout);
                    }
                    if (repData != null) {
                        addTradeValueTowardReputation(repData, trader, payoutCurrency, totalPayout);
                        // 25 XP per distinct item sold, not per unit in a stack.
                        repData.addXp(25 * itemsToRemove.size()); // +25 XP per item sold
                    }
                }

                // Re-sync stash + reputation to client
                StashSync.sendFull(player, stashData);
                if (repData != null) {
                    net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                        syvilor.network.reputation.SyncReputationPayload.from(0, 0f, repData));
                }
                if (traderRepData != null) {
                    // Sends the whole per-trader reputation map, not just this trader's entry.
                    net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(player,
                        new SyncTraderRepPayload(traderRepData.getAll()));
                }
            }
        });
    }

    /**
     * Returns the first of the trader's buy offers whose item is exactly the stack's item, or null
     * if the trader does not buy it.
     */
    private static TraderData.Offer sellOffer(TraderData.Trader trader, ItemStack stack) {
        for (TraderData.Offer buyOffer : trader.buys()) {
            if (stack.getItem() == buyOffer.item().get()) return buyOffer;
        }
        return null;
    }

    /**
     * Shared reputation credit follows these rules: roubles always count, dollars count only when
     * trading with the trader whose id is "peacekeeper", and euros never count. Non-positive
     * amounts are skipped.
     */
    private static void addTradeValueTowardReputation(ReputationData repData, TraderData.Trader trader,
                                                      TraderData.Currency currency, int amount) {
        if (amount <= 0) return;
        if (currency == TraderData.Currency.RUB) {
            repData.addTradeRublesTowardReputation(amount);
        } else if (currency == TraderData.Currency.USD && "peacekeeper".equals(trader.id())) {
            repData.addTradeUsdTowardReputation(amount);
        }
    }

    /**
     * Applies the same currency rule as above, but credits the per-trader record keyed by this
     * trader's id.
     */
    private static void addTradeValueTowardTraderReputation(TraderReputationData traderRepData,
                                                            TraderData.Trader trader,
                                                            TraderData.Currency currency,
                                                            int amount) {
        if (amount <= 0) return;
        if (currency == TraderData.Currency.RUB) {
            traderRepData.addTradeRublesTowardReputation(trader.id(), amount);
        } else if (currency == TraderData.Currency.USD && "peacekeeper".equals(trader.id())) {
            traderRepData.addTradeUsdTowardReputation(trader.id(), amount);
        }
    }

    /**
     * Splits the quantity into stacks of at most the ammo's max stack size (one for other items)
     * and places each at the first free spot. For example, 999 rounds with a stack limit of 60
     * makes 16 stacks of 60 and one of 39. It returns false at the first stack that does not fit,
     * leaving the earlier ones in placedItems for the caller to roll back.
     */
    private static boolean placeBoughtStacks(GridInventory stash, ItemStack template, int quantity,
                                              java.util.List<PlacedItem> placedItems) {
        int stackLimit = template.getItem() instanceof AmmoItem ? template.getMaxStackSize() : 1;
        int remaining = quantity;
        while (remaining > 0) {
            int count = Math.min(remaining, stackLimit);
            ItemStack stack = template.copy();
            stack.setCount(count);
            // The grid footprint is looked up per stack, after the count is set.
            var size = GridItemSizeRegistry.getSize(stack);
            GridItem gridItem = new GridItem(stack, size.width(), size.height());
            PlacedItem placed = placeFirstAvailable(stash, gridItem);
            if (placed == null) {
                return false;
            }
            placedItems.add(placed);
            remaining -= count;
        }
        return true;
    }

    /**
     * Scans row by row from the top-left and uses the first cell where canPlace succeeds. If
     * placeItem then refuses, it returns null rather than trying further cells.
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

    /**
     * Deposits into the stash: USD and EUR go to their own deposit methods, and RUB or any other
     * currency goes to roubles. The result reports whether the stash accepted the amount.
     */
    private static boolean addCurrency(GridInventory stash, TraderData.Currency currency, int amount) {
        return switch (currency) {
            case USD -> stash.addUsd(amount);
            case EUR -> stash.addEur(amount);
            default -> stash.addRubles(amount);
        };
    }

    /**
     * Builds a single physical currency stack holding the whole amount, used when the payout must
     * be dropped. As with deposits, any currency other than USD or EUR becomes roubles.
     */
    private static ItemStack createCurrencyStack(TraderData.Currency currency, int amount) {
        return switch (currency) {
            case USD -> USDItem.create(amount);
            case EUR -> EURItem.create(amount);
            default -> RublesItem.create(amount);
        };
    }

    /**
     * Dispatches the withdrawal to the per-currency method, following the same rouble fallback as
     * the deposit.
     */
    private static boolean removeCurrency(GridInventory stash, TraderData.Currency currency, int amount) {
        return switch (currency) {
            case USD -> removeUsd(stash, amount);
            case EUR -> removeEur(stash, amount);
            default -> removeRubles(stash, amount);
        };
    }

    /**
     * Sums the amount component over all rouble items in the stash; a stack without the component
     * counts as 0.
     */
    private static int countRubles(GridInventory stash) {
        int total = 0;
        for (PlacedItem item : stash.getItems()) {
            ItemStack stack = item.getItem().getStack();
            if (stack.is(ModItems.RUB.get())) {
                total += stack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
            }
        }
        return total;
    }

    /**
     * Checks the total up front, so nothing is modified unless the full amount is available. It
     * then drains rouble stacks in stash list order. For example, with stacks of 500 and 300 and a
     * charge of 600, the first stack empties and is removed, and the second is left at 200.
     */
    private static boolean removeRubles(GridInventory stash, int amount) {
        if (amount <= 0) return true;
        if (countRubles(stash) < amount) return false;

        List<PlacedItem> emptyRubStacks = new java.util.ArrayList<>();
        int remaining = amount;
        // The loop runs over a copy of the item list, and emptied stacks are removed only after it
        // ends. A zero-amount stack met before the charge is covered is removed too.
        for (PlacedItem item : new java.util.ArrayList<>(stash.getItems())) {
            if (remaining <= 0) break;
            ItemStack stack = item.getItem().getStack();
            if (!stack.is(ModItems.RUB.get())) continue;

            int current = stack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
            int take = Math.min(current, remaining);
            current -= take;
            remaining -= take;
            if (current <= 0) {
                emptyRubStacks.add(item);
            } else {
                stack.set(ModDataComponents.RUB_AMOUNT.get(), current);
            }
        }

        for (PlacedItem item : emptyRubStacks) {
            stash.removeItem(item);
        }

        return remaining <= 0;
    }

    /**
     * Sums the dollar amount component, exactly as countRubles does for roubles.
     */
    private static int countUsd(GridInventory stash) {
        int total = 0;
        for (PlacedItem item : stash.getItems()) {
            ItemStack stack = item.getItem().getStack();
            if (stack.is(ModItems.USD.get())) {
                total += stack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
            }
        }
        return total;
    }

    /**
     * Withdraws dollars with the same check-then-drain logic as removeRubles, using the USD item
     * and its amount component.
     */
    private static boolean removeUsd(GridInventory stash, int amount) {
        if (amount <= 0) return true;
        if (countUsd(stash) < amount) return false;

        List<PlacedItem> emptyUsdStacks = new java.util.ArrayList<>();
        int remaining = amount;
        for (PlacedItem item : new java.util.ArrayList<>(stash.getItems())) {
            if (remaining <= 0) break;
            ItemStack stack = item.getItem().getStack();
            if (!stack.is(ModItems.USD.get())) continue;

            int current = stack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
            int take = Math.min(current, remaining);
            current -= take;
            remaining -= take;
            if (current <= 0) {
                emptyUsdStacks.add(item);
            } else {
                stack.set(ModDataComponents.USD_AMOUNT.get(), current);
            }
        }

        for (PlacedItem item : emptyUsdStacks) {
            stash.removeItem(item);
        }

        return remaining <= 0;
    }

    /**
     * Sums the euro amount component, exactly as countRubles does for roubles.
     */
    private static int countEur(GridInventory stash) {
        int total = 0;
        for (PlacedItem item : stash.getItems()) {
            ItemStack stack = item.getItem().getStack();
            if (stack.is(ModItems.EUR.get())) {
                total += stack.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
            }
        }
        return total;
    }

    /**
     * Withdraws euros with the same check-then-drain logic as removeRubles, using the EUR item and
     * its amount component.
     */
    private static boolean removeEur(GridInventory stash, int amount) {
        if (amount <= 0) return true;
        if (countEur(stash) < amount) return false;

        List<PlacedItem> emptyEurStacks = new java.util.ArrayList<>();
        int remaining = amount;
        for (PlacedItem item : new java.util.ArrayList<>(stash.getItems())) {
            if (remaining <= 0) break;
            ItemStack stack = item.getItem().getStack();
            if (!stack.is(ModItems.EUR.get())) continue;

            int current = stack.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
            int take = Math.min(current, remaining);
            current -= take;
            remaining -= take;
            if (current <= 0) {
                emptyEurStacks.add(item);
            } else {
                stack.set(ModDataComponents.EUR_AMOUNT.get(), current);
            }
        }

        for (PlacedItem item : emptyEurStacks) {
            stash.removeItem(item);
        }

        return remaining <= 0;
    }
}
