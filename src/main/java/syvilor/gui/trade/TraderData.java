/*
 * Holds the table of traders and their offers, and prices items the player offers to a trader,
 * using client-side player data. buildTraders assembles fixed Trader records. Each record's
 * constructor re-sorts its sells list by item weight and its buys list by item group, and the
 * whole list then passes through TraderOfferManager.applyOverrides. The result sits in a static
 * list that refresh() replaces and that current() and select() index into. Trader.getPlayerLevel
 * turns the player's level and their reputation with that trader into a trader level capped at
 * maxLevel. sellPriceFor finds the first matching buys offer and scales its price for dogtags,
 * firearm durability or equipment durability, and canBuyFromPlayer treats any positive result as
 * acceptance.
 */
package syvilor.gui.trade;

import syvilor.client.ClientCreativeBypass;
import syvilor.client.ExtractionClientData;
import syvilor.inventory.grid.ItemWeightRegistry;
import syvilor.items.ModItems;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.tool.DogtagItem;
import syvilor.loot.LootValueTier;
import syvilor.repair.RepairSystem;
import syvilor.trade.TraderOfferManager;
import syvilor.trade.TraderPriceIndex;
import syvilor.trade.TraderReputationData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Static-only holder. The private constructor prevents instances, and the only mutable state is
 * the two static fields TRADERS and currentTraderIndex.
 */
public final class TraderData {
    /**
     * Currency tag stored on each Offer. The three-argument Offer constructor fills in RUB. Among
     * the literal offers built here, only the peacekeeper's name a currency, and all of those are
     * USD.
     */
    public enum Currency {
        RUB, USD, EUR
    }

    /**
     * One entry in a trader list: an item supplier, an integer price, a level number and a
     * currency. Within this code, minLevel serves only as a sort key. sellPriceFor returns
     * priceRubles unconverted whatever the currency, so a USD offer of 3 yields 3.
     */
    public record Offer(Supplier<Item> item, int priceRubles, int minLevel, Currency currency) {

        /**
         * Convenience form used by every non-peacekeeper offer below; it delegates to the
         * canonical constructor with Currency.RUB.
         */
        public Offer(Supplier<Item> item, int priceRubles, int minLevel) {
            this(item, priceRubles, minLevel, Currency.RUB);
        }

        /**
         * Builds a fresh stack on each call, so callers never share one ItemStack instance between
         * purchases. Every offer item, firearm or not, goes through both FirearmItem helpers in
         * the order shown.
         */
        public ItemStack createStack() {
            // Calling the supplier here is what resolves the item. The item must therefore be
            // obtainable by the time a stack is requested.
            ItemStack stack = item.get().getDefaultInstance();
            // Default mods are applied before ammo is stripped. Each helper returns a stack that
            // replaces the local variable, so the second step works on the first step's output.
            stack = FirearmItem.withDefaultMods(stack);
            stack = FirearmItem.withoutAmmo(stack);
            return stack;
        }
    }

    /**
     * One trader: an id used as the reputation-map key and for the therapist dogtag rate, a
     * display name and description, a faction tag, two offer lists, and the XP and reputation
     * thresholds that getPlayerLevel reads. levelReq and repReq are arrays stored by reference, so
     * writing into them later changes this record's level results.
     */
    public record Trader(
            String id,
            String name,
            int maxLevel,
            String description,
            String faction,
            List<Offer> sells,
            List<Offer> buys,
            int[] levelReq,
            float[] repReq
    ) {
        /**
         * The compact constructor replaces both incoming lists before the fields are assigned.
         * Every Trader therefore holds sorted lists no matter how its offers were listed.
         * Stream.toList returns unmodifiable lists, so code that later tries to add or remove
         * offers on a Trader gets an exception.
         */
        public Trader {
            // Sells are ordered by item weight first. Sorting calls item().get() through
            // offerWeightGrams, so constructing a Trader resolves every sells-list supplier.
            sells = sortedOffersByWeight(sells);
            // Buys are ordered by item group and never call the suppliers, because offerCategory
            // and offerItemOrder compare supplier references only.
            buys  = sortedOffers(buys);
        }

        /**
         * Returns the trader level the player has reached: the lower of the level earned by player
         * XP level and the level earned by reputation, each capped at maxLevel. In creative
         * bypass, maxLevel is returned outright. Example with prapor's levelReq {6, 21, 36} and
         * maxLevel 4: a player at level 22 earns 3 from XP. If reputation earns only 2, the result
         * is 2.
         */
        public int getPlayerLevel() {
            // The bypass check comes first, so neither the level nor the reputation data is read
            // while it is unlocked.
            if (ClientCreativeBypass.unlocked()) return maxLevel;
            // This is the player's overall level, not a trader level. levelFromXp starts at 1, so
            // a player below the first threshold still gets trader level 1.
            int pLevel = ExtractionClientData.playerLevel;
            int levelFromXp = 1;
            // The loop stops at whichever is shorter: the threshold array, or maxLevel - 1 steps.
            // Because the starting level is 1, maxLevel - 1 steps can reach at most maxLevel. For
            // a four-level trader with three thresholds, all three are checked.
            for (int i = 0; i < levelReq.length && i < maxLevel - 1; i++) {
                // Threshold i unlocks trader level i + 2, because level 1 needs no threshold. The
                // first threshold not met ends the scan, so thresholds are assumed to be
                // ascending. A later, lower entry after a failed one is never reached.
                if (pLevel >= levelReq[i]) levelFromXp = i + 2;
                else break;
            }
            // Clamps the result in case levelReq is longer than maxLevel allows. With the loop
            // bound above, this matters only if maxLevel is below 1.
            levelFromXp = Math.min(levelFromXp, maxLevel);

            // A trader id with no entry in the reputation map is treated as reputation 0.
            float rep = ExtractionClientData.traderReputations.getOrDefault(id, 0f);
            // TraderReputationData maps the reputation onto this trader's repReq thresholds, and
            // the result is clamped to maxLevel just like the XP level.
            int levelFromRep = TraderReputationData.levelFromRep(rep, repReq);
            levelFromRep = Math.min(levelFromRep, maxLevel);

            // Taking the minimum means both requirements must be met. Level 30 XP with too little
            // reputation for level 2 yields 1.
            return Math.min(levelFromXp, levelFromRep);
        }

        /**
         * Same lookup and 0 fallback as in getPlayerLevel, exposed for display or checks without
         * computing a level.
         */
        public float getPlayerReputation() {
            return ExtractionClientData.traderReputations.getOrDefault(id, 0f);
        }
    }

    /**
     * Built once when the class is first loaded and replaced wholesale by refresh(). It is not
     * final, so getAll() returns whichever list object is current at call time. Readers holding an
     * earlier reference keep the old traders.
     */
    private static List<Trader> TRADERS = buildTraders();
    /**
     * Index into TRADERS. It is changed only by select(), which rejects out-of-range values, and
     * it is not reset by refresh().
     */
    private static int currentTraderIndex = 0;

    private TraderData() {}

    /**
     * Returns the live list object itself. It comes from List.copyOf and applyOverrides, and
     * callers should treat it as read-only.
     */
    public static List<Trader> getAll() {
        return TRADERS;
    }

    /**
     * Rebuilds every trader from scratch, including re-running the offer overrides, and then
     * invalidates three price caches.
     */
    public static void refresh() {
        // The new list is installed before any cache is invalidated. Any of those caches that
        // re-reads traders after this call therefore sees the rebuilt offers, not the old ones.
        TRADERS = buildTraders();
        // The three invalidations are independent of one another. Each one clears a cache kept
        // outside this class that holds values based on trader prices.
        LootValueTier.invalidatePriceCache();
        RepairSystem.invalidatePriceCache();
        TraderPriceIndex.invalidate();
    }

    /**
     * Looks up the trader at the stored index in the current list. There is no bounds check here;
     * the only guard is the one in select().
     */
    public static Trader current() {
        return TRADERS.get(currentTraderIndex);
    }

    /**
     * Exposes the raw index so UI code can highlight or step through traders alongside current().
     */
    public static int currentIndex() {
        return currentTraderIndex;
    }

    /**
     * Switches the active trader. Negative or too-large indices are ignored silently, leaving the
     * previous selection in place. With seven traders, select(7) does nothing.
     */
    public static void select(int index) {
        if (index >= 0 && index < TRADERS.size()) {
            currentTraderIndex = index;
        }
    }

    /**
     * A trader accepts a stack exactly when sellPriceFor gives a positive price. Items missing
     * from the buys list, a null trader, and an empty stack all give 0 and are refused. So is a
     * firearm at zero durability, since its scaled price is 0.
     */
    public static boolean canBuyFromPlayer(Trader trader, ItemStack stack) {
        return sellPriceFor(trader, stack) > 0;
    }

    /**
     * Fixed per-level dogtag rate, chosen by currency first and then by trader id. The USD check
     * runs first, so any trader asked for USD gets 3, the therapist included. This rate is a
     * constant in code and is not read from any trader's buys list.
     */
    public static int dogtagRatePerLevel(Trader trader, Currency currency) {
        if (currency == Currency.USD) return 3;
        // Comparing the literal against trader.id() handles a null id without throwing. The id
        // must match the lowercase "therapist" used in buildTraders.
        if (trader != null && "therapist".equals(trader.id())) return 450;
        // The default rate works out to 320 × 1.0969 = 351.008, which Math.round turns into 351
        // before the cast to int.
        return (int) Math.round(320 * 1.0969);
    }

    /**
     * Price the trader pays for this stack, in the matched offer's own currency units. The buys
     * list is searched in its sorted order, and the first offer whose item is the stack's item
     * decides the price. Later duplicates are never seen. Level requirements and currency are not
     * checked here.
     */
    public static int sellPriceFor(Trader trader, ItemStack stack) {
        // Null and empty inputs return 0, which canBuyFromPlayer reads as refusal.
        if (trader == null || stack == null || stack.isEmpty()) return 0;
        // A linear scan over the sorted buys list. Each comparison calls the offer's supplier, so
        // this resolves items on every lookup.
        for (Offer offer : trader.buys()) {
            // Items are compared by identity, so a stack matches only the exact Item instance the
            // supplier returns.
            if (stack.getItem() == offer.item().get()) {
                // Dogtags are checked first and get their price entirely from
                // DogtagItem.getSellPrice, which receives the offer price as its base. Prapor's
                // BEAR_DOGTAG offer, for example, passes 350.
                if (stack.getItem() instanceof DogtagItem) {
                    return DogtagItem.getSellPrice(stack, offer.priceRubles());
                }
                // The firearm price is the offer price scaled by the weapon's durability factor,
                // then rounded and floored at 0. If that factor ran from 0 to 1, a 19779 AKM at
                // factor 0.5 would round to 9890.
                if (stack.getItem() instanceof FirearmItem gun) {
                    return Math.max(0, Math.round(offer.priceRubles() * gun.getWeaponDurability(stack)));
                }
                // Equipment is scaled only when it has a positive max durability. This avoids
                // dividing by zero, and equipment without durability falls through to the flat
                // price.
                if (stack.getItem() instanceof EquipmentBaseItem equipment && equipment.getMaxDurability() > 0) {
                    // Both values are cast to float before dividing, so integer division cannot
                    // truncate the ratio to 0. A PACA at 50 of 100 gives condition 0.5, and
                    // Ragman's 14000 becomes 7000.
                    float condition = (float) equipment.getCurrentDurability(stack) / (float) equipment.getMaxDurability();
                    return Math.max(0, Math.round(offer.priceRubles() * condition));
                }
                // Every other matched item pays the full offer price, regardless of stack size or
                // any other stack data.
                return offer.priceRubles();
            }
        }
        // Reached when no buys offer matches, including when the buys list is empty.
        return 0;
    }


    /**
     * Ordering for buys lists: by item group first, then minLevel, then position in
     * offerItemOrder's fixed list, then price. Stream.sorted is stable on an ordered stream, so
     * offers equal on all four keys keep their source order.
     */
    private static List<Offer> sortedOffers(List<Offer> offers) {
        return offers.stream()
                .sorted(Comparator
                        .comparingInt(TraderData::offerCategory)
                        .thenComparingInt(Offer::minLevel)
                        .thenComparingInt(TraderData::offerItemOrder)
                        .thenComparingInt(Offer::priceRubles))
                .toList();
    }

    /**
     * Ordering for sells lists: lightest item first, then the same keys as sortedOffers with
     * minLevel moved ahead of the group. Two items of equal weight thus list lower-level offers
     * first.
     */
    private static List<Offer> sortedOffersByWeight(List<Offer> offers) {
        return offers.stream()
                .sorted(Comparator
                        .comparingInt(TraderData::offerWeightGrams)
                        .thenComparingInt(Offer::minLevel)
                        .thenComparingInt(TraderData::offerCategory)
                        .thenComparingInt(TraderData::offerItemOrder)
                        .thenComparingInt(Offer::priceRubles))
                .toList();
    }

    /**
     * Weight lookup for sorting. Any exception, from the supplier or from the registry, maps to
     * Integer.MAX_VALUE, so that offer sorts after every weighable one instead of aborting Trader
     * construction.
     */
    private static int offerWeightGrams(Offer offer) {
        try {
            return ItemWeightRegistry.getWeight(offer.item().get());
        } catch (Exception ignored) {
            // Integer.MAX_VALUE is used as the largest possible key. Since comparingInt compares
            // rather than subtracts, it cannot overflow.
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Assigns a group number from 0 to 9 by testing the supplier reference against fixed lists of
     * ModItems fields. The tests run in order and the first match wins, so a supplier listed in
     * two groups gets the lower number. Any supplier in no list, such as a different Supplier
     * object for the same item, falls into 9.
     */
    private static int offerCategory(Offer offer) {
        Supplier<Item> i = offer.item();
        // Group 0 is every AMMO_ constant listed here. Ammunition therefore heads each buys list.
        // Note that AMMO_5_56X45_ suppliers do not appear in this list.
        if (isAny(i, ModItems.AMMO_9X19_PST, ModItems.AMMO_9X19_M882, ModItems.AMMO_9X19_RIP,
                ModItems.AMMO_9X19_QUAKEMAKER, ModItems.AMMO_9X19_PSO, ModItems.AMMO_9X19_LUGER_CCI,
                ModItems.AMMO_9X19_GREEN_TRACER, ModItems.AMMO_9X19_AP_6_3, ModItems.AMMO_9X19_PBP,
                ModItems.AMMO_12X70_LEAD_SLUG, ModItems.AMMO_12X70_BUCKSHOT, ModItems.AMMO_12X70_525_BUCKSHOT,
                ModItems.AMMO_12X70_65_EXPRESS_BUCKSHOT, ModItems.AMMO_12X70_7MM_BUCKSHOT, ModItems.AMMO_12X70_PIRANHA,
                ModItems.AMMO_12X70_FLECHETTE, ModItems.AMMO_12X70_RIP, ModItems.AMMO_12X70_SUPERFORMANCE_HP_SLUG,
                ModItems.AMMO_12X70_GRIZZLY_40_SLUG, ModItems.AMMO_12X70_COPPER_SABOT_SLUG, ModItems.AMMO_12X70_POLEVA_3_SLUG,
                ModItems.AMMO_12X70_DUAL_SABOT_SLUG, ModItems.AMMO_12X70_FTX_CUSTOM_LITE_SLUG, ModItems.AMMO_12X70_POLEVA_6U_SLUG,
                ModItems.AMMO_12X70_MAKESHIFT_50_BMG_SLUG, ModItems.AMMO_12X70_AP_20_SLUG,
                ModItems.AMMO_7_62X39_FMJ, ModItems.AMMO_7_62X39_US, ModItems.AMMO_7_62X39_T45M, ModItems.AMMO_7_62X39_HP,
                ModItems.AMMO_7_62X39_SP, ModItems.AMMO_7_62X39_PS, ModItems.AMMO_7_62X39_PP, ModItems.AMMO_7_62X39_BP,
                ModItems.AMMO_7_62X39_MAI_AP, ModItems.AMMO_7_62X54R_LPS, ModItems.AMMO_5_45X39_7N40, ModItems.AMMO_5_45X39_BP,
                ModItems.AMMO_5_45X39_BS, ModItems.AMMO_5_45X39_BT, ModItems.AMMO_5_45X39_FMJ, ModItems.AMMO_5_45X39_HP,
                ModItems.AMMO_5_45X39_PP, ModItems.AMMO_5_45X39_PPBS, ModItems.AMMO_5_45X39_PRS, ModItems.AMMO_5_45X39_PS,
                ModItems.AMMO_5_45X39_SP, ModItems.AMMO_5_45X39_T, ModItems.AMMO_5_45X39_US)) return 0;
        // Group 1 is the _MAG_ constants. Magazines sort ahead of the weapons in group 2.
        if (isAny(i, ModItems.MP443_MAG_18, ModItems.M9A3_MAG_17, ModItems.AKM_MAG_30, ModItems.AK74_MAG_30,
                ModItems.AK74_6L23_MAG_30, ModItems.AK74_6L31_MAG_60, ModItems.AK103_MAG_30, ModItems.AK101_MAG_30,
                ModItems.MP5_MAG_30, ModItems.VITYAZ_MAG_30, ModItems.STANAG_MAG_30)) return 1;
        // Group 2 is the weapon constants listed here. Items like AK74M_DUST_COVER or
        // GLOCK17_SLIDE are absent and land in 9.
        if (isAny(i, ModItems.MP443, ModItems.M9A3, ModItems.MP133, ModItems.AKM, ModItems.AKMS, ModItems.VPO_136,
                ModItems.VPO_209, ModItems.AK74, ModItems.AK74M, ModItems.AK103, ModItems.AK101, ModItems.AK102,
                ModItems.AK104, ModItems.AK105, ModItems.AKS_74U, ModItems.MOSIN, ModItems.SKS, ModItems.OP_SKS,
                ModItems.MP5, ModItems.SAIGA9, ModItems.VITYAZ)) return 2;
        // Group 3 is the helmet constants. These are tested before group 4, so they return 3 even
        // though group 4's list names most of them again.
        if (isAny(i, ModItems.UNTAR_HELMET, ModItems.KOLPAK_1S_RIOT_HELMET, ModItems.LSHZ_LIGHTWEIGHT_HELMET,
                ModItems.TAC_KEK_FAST_MT_HELMET, ModItems.MSA_ACH_TC_2001_MICH_HELMET, ModItems.RATNIK_BSH_HELMET,
                ModItems.ZSH_1_2M_HELMET_OLIVE_DRAB, ModItems.ZSH_1_2M_HELMET_BLACK_COVER)) return 3;
        // Group 4 is the armor constants that group 3 has not already caught, such as PACA or
        // IOTV_GEN4.
        if (isAny(i, ModItems.PACA, ModItems.BNTI_MODULE_3M, ModItems.ARMOR_6B23_1, ModItems.MF_UNTAR,
                ModItems.ARMOR_6B13_M, ModItems.IOTV_GEN4, ModItems.HEXGRID_PLATE_CARRIER, ModItems.UNTAR_HELMET,
                ModItems.KOLPAK_1S_RIOT_HELMET, ModItems.LSHZ_LIGHTWEIGHT_HELMET, ModItems.TAC_KEK_FAST_MT_HELMET,
                ModItems.MSA_ACH_TC_2001_MICH_HELMET, ModItems.ZSH_1_2M_HELMET_OLIVE_DRAB,
                ModItems.ZSH_1_2M_HELMET_BLACK_COVER)) return 4;
        // Group 5 is the rig, backpack and container constants listed, including both
        // SECURE_CONTAINER entries and LUCKY_SCAV_JUNK_BOX.
        if (isAny(i, ModItems.COMMANDO, ModItems.THUNDERBOLT, ModItems.DIY_IDEA, ModItems.UMKA,
                ModItems.SCAV_VEST, ModItems.SECURITY, ModItems.SCAVBACKPACK, ModItems.BERKUT,
                ModItems.PILGRIM, ModItems.SIX_SH_118, ModItems.PILLBOX, ModItems.MECHANISM,
                ModItems.SECURE_CONTAINER_ALPHA, ModItems.SECURE_CONTAINER_BETA, ModItems.LUCKY_SCAV_JUNK_BOX)) return 5;
        // Group 6 is the eyewear, headset and headwear constants listed.
        if (isAny(i, ModItems.AFGLASS, ModItems.COMTAC_2, ModItems.TACTICAL_SPORT, ModItems.RAZOR,
                ModItems.GHOST_BALACLAVA, ModItems.BEAR_CAP_BLK, ModItems.USEC_CAP_COYOTE)) return 6;
        // Group 7 is the medical constants listed, from SALEWA through CALOK_B.
        if (isAny(i, ModItems.SALEWA, ModItems.AI2, ModItems.CAR_FIRST_AID_KIT, ModItems.CMS, ModItems.SURV12,
                ModItems.BANDAGE, ModItems.TOURNIQUET, ModItems.HEMOSTAT, ModItems.SPLINT,
                ModItems.ALUMINUM_SPLINT, ModItems.ANALGIN, ModItems.AUGMENTIN, ModItems.IBUPROFEN,
                ModItems.VASELINE_BALM, ModItems.GOLDENSTAR_BALM, ModItems.CALOK_B)) return 7;
        // Group 8 holds only MRE, WATER_BOTTLE and SUGAR.
        if (isAny(i, ModItems.MRE, ModItems.WATER_BOTTLE, ModItems.SUGAR)) return 8;
        // Every other supplier, including the barter, electronics and explosive items, shares
        // group 9. It is ordered within that group by offerItemOrder and then price.
        return 9;
    }

    /**
     * Tie-breaker inside a group: the supplier's index in one fixed array, or order.length if it
     * is absent. For example, AMMO_9X19_PST gives 0. CYCLON_BATTERY, which is not listed, gives
     * order.length, so it follows every listed item that has the same group and minLevel.
     */
    private static int offerItemOrder(Offer offer) {
        Supplier<Item> i = offer.item();
        // The raw-array creation needs the unchecked suppression because Java cannot create a
        // generic Supplier<Item>[] directly. The array is rebuilt on every call, and each
        // comparator call makes two calls here.
        @SuppressWarnings("unchecked")
        Supplier<Item>[] order = new Supplier[] {
                ModItems.AMMO_9X19_PST, ModItems.AMMO_9X19_M882, ModItems.AMMO_9X19_RIP, ModItems.AMMO_9X19_QUAKEMAKER,
                ModItems.AMMO_9X19_PSO, ModItems.AMMO_9X19_LUGER_CCI, ModItems.AMMO_9X19_GREEN_TRACER,
                ModItems.AMMO_9X19_AP_6_3, ModItems.AMMO_9X19_PBP,
                ModItems.AMMO_12X70_LEAD_SLUG, ModItems.AMMO_12X70_BUCKSHOT, ModItems.AMMO_12X70_525_BUCKSHOT,
                ModItems.AMMO_12X70_65_EXPRESS_BUCKSHOT, ModItems.AMMO_12X70_7MM_BUCKSHOT, ModItems.AMMO_12X70_PIRANHA,
                ModItems.AMMO_12X70_FLECHETTE, ModItems.AMMO_12X70_RIP, ModItems.AMMO_12X70_SUPERFORMANCE_HP_SLUG,
                ModItems.AMMO_12X70_GRIZZLY_40_SLUG, ModItems.AMMO_12X70_COPPER_SABOT_SLUG, ModItems.AMMO_12X70_POLEVA_3_SLUG,
                ModItems.AMMO_12X70_DUAL_SABOT_SLUG, ModItems.AMMO_12X70_FTX_CUSTOM_LITE_SLUG, ModItems.AMMO_12X70_POLEVA_6U_SLUG,
                ModItems.AMMO_12X70_MAKESHIFT_50_BMG_SLUG, ModItems.AMMO_12X70_AP_20_SLUG,
                ModItems.AMMO_7_62X39_FMJ, ModItems.AMMO_7_62X39_US, ModItems.AMMO_7_62X39_T45M, ModItems.AMMO_7_62X39_HP,
                ModItems.AMMO_7_62X39_SP, ModItems.AMMO_7_62X39_PS, ModItems.AMMO_7_62X39_PP, ModItems.AMMO_7_62X39_BP,
                ModItems.AMMO_7_62X39_MAI_AP, ModItems.AMMO_7_62X54R_LPS, ModItems.AMMO_5_45X39_7N40, ModItems.AMMO_5_45X39_BP,
                ModItems.AMMO_5_45X39_BS, ModItems.AMMO_5_45X39_BT, ModItems.AMMO_5_45X39_FMJ, ModItems.AMMO_5_45X39_HP,
                ModItems.AMMO_5_45X39_PP, ModItems.AMMO_5_45X39_PPBS, ModItems.AMMO_5_45X39_PRS, ModItems.AMMO_5_45X39_PS,
                ModItems.AMMO_5_45X39_SP, ModItems.AMMO_5_45X39_T, ModItems.AMMO_5_45X39_US,
                ModItems.MP443, ModItems.MP443_MAG_18, ModItems.M9A3_MAG_17, ModItems.AKM_MAG_30, ModItems.AK74_MAG_30,
                ModItems.AK74_6L23_MAG_30, ModItems.AK74_6L31_MAG_60, ModItems.AK103_MAG_30, ModItems.AK101_MAG_30,
                ModItems.MP5_MAG_30, ModItems.VITYAZ_MAG_30, ModItems.STANAG_MAG_30,
                ModItems.M9A3, ModItems.MP133, ModItems.AKM, ModItems.AKMS, ModItems.VPO_136, ModItems.VPO_209,
                ModItems.AK74, ModItems.AK74M, ModItems.AK103, ModItems.AK101, ModItems.AK102, ModItems.AK104,
                ModItems.AK105, ModItems.AKS_74U, ModItems.MOSIN, ModItems.SKS, ModItems.OP_SKS, ModItems.MP5,
                ModItems.SAIGA9, ModItems.VITYAZ,
                ModItems.UNTAR_HELMET, ModItems.KOLPAK_1S_RIOT_HELMET, ModItems.LSHZ_LIGHTWEIGHT_HELMET,
                ModItems.TAC_KEK_FAST_MT_HELMET, ModItems.MSA_ACH_TC_2001_MICH_HELMET, ModItems.RATNIK_BSH_HELMET,
                ModItems.ZSH_1_2M_HELMET_OLIVE_DRAB, ModItems.ZSH_1_2M_HELMET_BLACK_COVER,
                ModItems.PACA, ModItems.BNTI_MODULE_3M, ModItems.ARMOR_6B23_1, ModItems.MF_UNTAR, ModItems.ARMOR_6B13_M,
                ModItems.IOTV_GEN4, ModItems.HEXGRID_PLATE_CARRIER,
                ModItems.COMMANDO, ModItems.THUNDERBOLT, ModItems.DIY_IDEA, ModItems.UMKA, ModItems.SCAV_VEST,
                ModItems.SECURITY, ModItems.SCAVBACKPACK, ModItems.BERKUT, ModItems.PILGRIM, ModItems.SIX_SH_118,
                ModItems.PILLBOX, ModItems.MECHANISM, ModItems.SECURE_CONTAINER_ALPHA, ModItems.SECURE_CONTAINER_BETA,
                ModItems.LUCKY_SCAV_JUNK_BOX,
                ModItems.AFGLASS, ModItems.COMTAC_2, ModItems.TACTICAL_SPORT, ModItems.RAZOR, ModItems.GHOST_BALACLAVA,
                ModItems.BEAR_CAP_BLK, ModItems.USEC_CAP_COYOTE,
                ModItems.SALEWA, ModItems.AI2, ModItems.CAR_FIRST_AID_KIT, ModItems.CMS, ModItems.SURV12,
                ModItems.BANDAGE, ModItems.TOURNIQUET, ModItems.HEMOSTAT, ModItems.SPLINT, ModItems.ALUMINUM_SPLINT,
                ModItems.ANALGIN, ModItems.AUGMENTIN, ModItems.IBUPROFEN, ModItems.VASELINE_BALM,
                ModItems.GOLDENSTAR_BALM, ModItems.CALOK_B,
                ModItems.MRE, ModItems.WATER_BOTTLE, ModItems.SUGAR,
                ModItems.PLIERS_ELITE, ModItems.WD40, ModItems.MEASURING_TAPE, ModItems.BULBEX_CABLE_CUTTER,
                ModItems.CRICKENT_LIGHTER, ModItems.ZIBBO_LIGHTER, ModItems.LIGHT_BULB, ModItems.ENERGY_SAVING_LAMP,
                ModItems.SPARK_PLUG, ModItems.CAPACITORS, ModItems.BUNDLE_OF_WIRES, ModItems.WORKING_LCD,
                ModItems.SSD_DRIVE, ModItems.NIXXOR_LENS, ModItems.MILITARY_GYROTACHOMETER, ModItems.PHASE_CONTROL_RELAY,
                ModItems.ELECTRIC_MOTOR, ModItems.POWER_SUPPLY_UNIT, ModItems.METAL_SPARE_PARTS,
                ModItems.GAS_MASK_AIR_FILTER, ModItems.MILITARY_POWER_FILTER, ModItems.MILITARY_CORRUGATED_TUBE,
                ModItems.TP200_TNT_BRICK, ModItems.F1_GRENADE, ModItems.M67_GRENADE
        };
        // Matching uses reference equality, like isAny, so index lookups agree with
        // offerCategory's grouping. The first occurrence wins if a supplier appears twice.
        for (int idx = 0; idx < order.length; idx++) {
            if (i == order[idx]) return idx;
        }
        // order.length places unlisted suppliers after all listed ones while keeping them equal to
        // each other, so price decides among them.
        return order.length;
    }

    @SafeVarargs
    private static boolean isAny(Supplier<Item> item, Supplier<Item>... others) {
        // Identity test, not equals: the offer must hold the very supplier object stored in the
        // ModItems field. An empty others array returns false.
        for (Supplier<Item> other : others) {
            if (item == other) return true;
        }
        return false;
    }

    /**
     * Builds the trader list in a fixed order, so select(0) is prapor until applyOverrides changes
     * anything. Each Trader constructor sorts its lists as it is built, so the listing order below
     * affects only ties. All seven traders use maxLevel 4 with three XP thresholds, so levelFromXp
     * can reach 4 through the loop.
     */
    private static List<Trader> buildTraders() {
        // A mutable ArrayList is used only during assembly. It is copied into an unmodifiable list
        // before the overrides run.
        List<Trader> list = new ArrayList<>();

        // Prapor: XP thresholds 6, 21 and 36 unlock levels 2, 3 and 4. A level-20 player gets 2
        // from XP. In the buys list, the unlisted barter items such as FP100_FILTER_ABSORBER fall
        // into group 9 and sort by price after the groups 0 to 8.
        list.add(new Trader(
                "prapor",
                "PRAPOR",
                4,
                "Russian weapons and ammunition dealer",
                "BEAR",
                List.of(
                        new Offer(ModItems.MP443, 15000, 1),
                        new Offer(ModItems.MP443_MAG_18, 1100, 1),
                        new Offer(ModItems.AKM_MAG_30, 1922, 2),
                        new Offer(ModItems.AKM, 43122, 2),
                        new Offer(ModItems.AKMS, 39800, 2),
                        new Offer(ModItems.VPO_136, 28500, 1),
                        new Offer(ModItems.VPO_209, 26800, 1),
                        new Offer(ModItems.VITYAZ, 24600, 1),
                        new Offer(ModItems.AK74_MAG_30, 2200, 2),
                        new Offer(ModItems.AK74_6L23_MAG_30, 2600, 3),
                        new Offer(ModItems.AK103_MAG_30, 2400, 3),
                        new Offer(ModItems.AK74, 35000, 2),
                        new Offer(ModItems.AK74M, 42000, 3),
                        new Offer(ModItems.AK74M_DUST_COVER, 8000, 2),
                        new Offer(ModItems.AK103, 52000, 3),
                        new Offer(ModItems.AKS_74U, 27000, 1),
                        new Offer(ModItems.AMMO_9X19_PST, 70, 1),
                        new Offer(ModItems.AMMO_5_45X39_FMJ, 100, 2),
                        new Offer(ModItems.AMMO_5_45X39_PRS, 90, 1),
                        new Offer(ModItems.AMMO_5_45X39_US, 120, 1),
                        new Offer(ModItems.AMMO_5_45X39_T, 130, 2),
                        new Offer(ModItems.AMMO_5_45X39_PS, 150, 3),
                        new Offer(ModItems.AMMO_5_45X39_BT, 600, 4),
                        new Offer(ModItems.AMMO_5_45X39_PP, 330, 2),
                        new Offer(ModItems.AMMO_5_45X39_BP, 450, 2),
                        new Offer(ModItems.AMMO_5_45X39_7N40, 750, 4),
                        new Offer(ModItems.AMMO_5_45X39_BS, 600, 2),
                        new Offer(ModItems.AMMO_5_45X39_PPBS, 700, 2),
                        new Offer(ModItems.AMMO_9X19_M882, 60, 1),
                        new Offer(ModItems.AMMO_9X19_PSO, 40, 1),
                        new Offer(ModItems.AMMO_9X19_LUGER_CCI, 45, 1),
                        new Offer(ModItems.AMMO_9X19_QUAKEMAKER, 120, 2),
                        new Offer(ModItems.AMMO_9X19_RIP, 180, 3),
                        new Offer(ModItems.AMMO_9X19_GREEN_TRACER, 90, 2),
                        new Offer(ModItems.AMMO_9X19_AP_6_3, 250, 3),
                        new Offer(ModItems.AMMO_9X19_PBP, 400, 4),
                        new Offer(ModItems.AMMO_12X70_LEAD_SLUG, 120, 1),
                        new Offer(ModItems.AMMO_7_62X39_FMJ, 153, 2),
                        new Offer(ModItems.AMMO_7_62X39_US, 175, 3),
                        new Offer(ModItems.AMMO_7_62X39_T45M, 218, 3),
                        new Offer(ModItems.AMMO_7_62X39_PS, 262, 3),
                        new Offer(ModItems.AMMO_7_62X39_PP, 1007, 4),
                        new Offer(ModItems.SUGAR, 38762, 4),
                        new Offer(ModItems.IBUPROFEN, 100954, 4),
                        new Offer(ModItems.MOSIN, 42203, 2),
                        new Offer(ModItems.SKS, 26000, 1),
                        new Offer(ModItems.AMMO_7_62X54R_LPS, 320, 2),
                        new Offer(ModItems.SCAVBACKPACK, 8000, 1),
                        new Offer(ModItems.RATNIK_BSH_HELMET, 33000, 2),
                        new Offer(ModItems.MP5, 35000, 3),
                        new Offer(ModItems.MP5_MAG_30, 3000, 3),
                        new Offer(ModItems.TP200_TNT_BRICK, 15000, 2),
                        new Offer(ModItems.F1_GRENADE, 8000, 2),
                        new Offer(ModItems.M67_GRENADE, 9000, 2)
                ),
                List.of(
                        new Offer(ModItems.FP100_FILTER_ABSORBER, 32800, 1),
                        new Offer(ModItems.FLEECE_FABRIC, 1600, 1),
                        new Offer(ModItems.CORDURA_POLYAMIDE_FABRIC, 5280, 1),
                        new Offer(ModItems.MAJAICA_COFFEE_BEANS, 5990, 1),
                        new Offer(ModItems.ARSENIY_BUCKWHEAT, 8920, 1),
                        new Offer(ModItems.BEAR_BUDDY_PLUSH_TOY, 34680, 1),
                        new Offer(ModItems.ARAMID_FIBER_FABRIC, 3520, 1),
                        new Offer(ModItems.APOLLO_SOYUZ_CIGARETTES, 1000, 1),
                        new Offer(ModItems.FORTY_TWO_SIGNATURE_BLEND_ENGLISH_TEA, 11101, 1),
                        new Offer(ModItems.AMMO_9X19_PST, 35, 1),
                        new Offer(ModItems.AMMO_7_62X39_HP, 35, 1),
                        new Offer(ModItems.AMMO_7_62X39_FMJ, 70, 1),
                        new Offer(ModItems.AMMO_7_62X39_US, 80, 1),
                        new Offer(ModItems.AMMO_7_62X39_T45M, 100, 1),
                        new Offer(ModItems.AMMO_7_62X39_PS, 120, 1),
                        new Offer(ModItems.AMMO_7_62X39_PP, 355, 1),
                        new Offer(ModItems.AMMO_7_62X39_MAI_AP, 700, 1),
                        new Offer(ModItems.AMMO_5_56X45_M855, 95, 1),
                        new Offer(ModItems.AMMO_5_56X45_SHELLDROP, 65, 1),
                        new Offer(ModItems.AMMO_5_45X39_FMJ, 45, 1),
                        new Offer(ModItems.AMMO_5_45X39_HP, 50, 1),
                        new Offer(ModItems.AMMO_5_45X39_PRS, 40, 1),
                        new Offer(ModItems.AMMO_5_45X39_US, 55, 1),
                        new Offer(ModItems.AMMO_5_45X39_SP, 50, 1),
                        new Offer(ModItems.AMMO_5_45X39_T, 60, 1),
                        new Offer(ModItems.AMMO_5_45X39_PS, 70, 1),
                        new Offer(ModItems.AMMO_5_45X39_BT, 280, 1),
                        new Offer(ModItems.AMMO_5_45X39_PP, 150, 1),
                        new Offer(ModItems.AMMO_5_45X39_BP, 200, 1),
                        new Offer(ModItems.AMMO_5_45X39_7N40, 250, 1),
                        new Offer(ModItems.AMMO_5_45X39_BS, 280, 1),
                        new Offer(ModItems.AMMO_5_45X39_PPBS, 320, 1),
                        new Offer(ModItems.SUGAR, 10745, 1),
                        new Offer(ModItems.IBUPROFEN, 10094, 1),
                        new Offer(ModItems.AKM_MAG_30, 881, 1),
                        new Offer(ModItems.AKM, 19779, 1),
                        new Offer(ModItems.AK74_MAG_30, 700, 1),
                        new Offer(ModItems.AK74_6L23_MAG_30, 850, 1),
                        new Offer(ModItems.AK103_MAG_30, 900, 1),
                        new Offer(ModItems.AK74, 14000, 1),
                        new Offer(ModItems.AK74M, 16800, 1),
                        new Offer(ModItems.AK103, 21000, 1),
                        new Offer(ModItems.AKS_74U, 12000, 1),
                        new Offer(ModItems.MOSIN, 7788, 1),
                        new Offer(ModItems.SKS, 9000, 1),
                        new Offer(ModItems.F1_GRENADE, 2331, 1),
                        new Offer(ModItems.M67_GRENADE, 2600, 1),
                        new Offer(ModItems.MP133, 7221, 1),
                        new Offer(ModItems.M9A3, 6337, 1),
                        new Offer(ModItems.SCAVBACKPACK, 4000, 1),
                        new Offer(ModItems.BERKUT, 6500, 1),
                        new Offer(ModItems.M9A3_MAG_17, 1000, 1),
                        new Offer(ModItems.SPARK_PLUG, 3000, 1),
                        new Offer(ModItems.BUNDLE_OF_WIRES, 4000, 2),
                        new Offer(ModItems.WORKING_LCD, 8000, 2),
                        new Offer(ModItems.SSD_DRIVE, 12000, 2),
                        new Offer(ModItems.METAL_SPARE_PARTS, 5000, 1),
                        new Offer(ModItems.BEAR_DOGTAG, 350, 1),
                        new Offer(ModItems.USEC_DOGTAG, 350, 1)
                ),
                new int[]{6, 21, 36},
                TraderReputationData.REP_PRAPOR
        ));

        // Therapist: thresholds 5, 18 and 37. This id is also the one dogtagRatePerLevel checks
        // for its RUB rate of 450, which matches the 450 on this trader's dogtag buys offers. The
        // buys list mixes ammo, medical supplies and barter goods, and sorting regroups them with
        // ammo first.
        list.add(new Trader(
                "therapist",
                "THERAPIST",
                4,
                "Medical supplies and food",
                "USEC",
                List.of(
                        new Offer(ModItems.SUGAR, 38762, 4),
                        new Offer(ModItems.IBUPROFEN, 100954, 4),
                        new Offer(ModItems.SALEWA, 11000, 1),
                        new Offer(ModItems.AI2, 6000, 1),
                        new Offer(ModItems.CAR_FIRST_AID_KIT, 9000, 2),
                        new Offer(ModItems.CMS, 18000, 2),
                        new Offer(ModItems.SURV12, 28000, 3),
                        new Offer(ModItems.BANDAGE, 3500, 1),
                        new Offer(ModItems.TOURNIQUET, 4000, 1),
                        new Offer(ModItems.HEMOSTAT, 5000, 1),
                        new Offer(ModItems.SPLINT, 4500, 1),
                        new Offer(ModItems.ALUMINUM_SPLINT, 7000, 2),
                        new Offer(ModItems.ANALGIN, 6000, 1),
                        new Offer(ModItems.AUGMENTIN, 8000, 2),
                        new Offer(ModItems.VASELINE_BALM, 12000, 2),
                        new Offer(ModItems.GOLDENSTAR_BALM, 18000, 3),
                        new Offer(ModItems.CALOK_B, 7500, 2),
                        new Offer(ModItems.MRE, 8000, 1),
                        new Offer(ModItems.WATER_BOTTLE, 5000, 1),
                        new Offer(ModItems.LUCKY_SCAV_JUNK_BOX, 500000, 1)
                ),
                List.of(
                        new Offer(ModItems.FP100_FILTER_ABSORBER, 41820, 1),
                        new Offer(ModItems.FLEECE_FABRIC, 2040, 1),
                        new Offer(ModItems.CORDURA_POLYAMIDE_FABRIC, 6723, 1),
                        new Offer(ModItems.MAJAICA_COFFEE_BEANS, 7638, 1),
                        new Offer(ModItems.ARSENIY_BUCKWHEAT, 11373, 1),
                        new Offer(ModItems.BEAR_BUDDY_PLUSH_TOY, 44217, 1),
                        new Offer(ModItems.ARAMID_FIBER_FABRIC, 4488, 1),
                        new Offer(ModItems.APOLLO_SOYUZ_CIGARETTES, 1275, 1),
                        new Offer(ModItems.FORTY_TWO_SIGNATURE_BLEND_ENGLISH_TEA, 14154, 1),
                        new Offer(ModItems.AMMO_9X19_PST, 35, 1),
                        new Offer(ModItems.AMMO_7_62X39_FMJ, 42, 1),
                        new Offer(ModItems.AMMO_7_62X39_US, 48, 1),
                        new Offer(ModItems.AMMO_7_62X39_T45M, 60, 1),
                        new Offer(ModItems.AMMO_7_62X39_PS, 72, 1),
                        new Offer(ModItems.AMMO_7_62X39_PP, 213, 1),
                        new Offer(ModItems.SUGAR, 13538, 1),
                        new Offer(ModItems.IBUPROFEN, 12718, 1),
                        new Offer(ModItems.AKM_MAG_30, 528, 1),
                        new Offer(ModItems.SALEWA, 5500, 1),
                        new Offer(ModItems.AI2, 3000, 1),
                        new Offer(ModItems.CAR_FIRST_AID_KIT, 4500, 1),
                        new Offer(ModItems.CMS, 9000, 1),
                        new Offer(ModItems.MRE, 4000, 1),
                        new Offer(ModItems.WATER_BOTTLE, 2500, 1),
                        new Offer(ModItems.ANALGIN, 3000, 1),
                        new Offer(ModItems.GAS_MASK_AIR_FILTER, 2000, 1),
                        new Offer(ModItems.TOURNIQUET, 2000, 1),
                        new Offer(ModItems.HEMOSTAT, 2500, 1),
                        new Offer(ModItems.BEAR_DOGTAG, 450, 1),
                        new Offer(ModItems.USEC_DOGTAG, 450, 1)
                ),
                new int[]{5, 18, 37},
                TraderReputationData.REP_THERAPIST
        ));

        // Skier: thresholds 7, 22 and 38, so a level-22 player reaches trader level 3 from XP. The
        // sells list includes tool and electronics items that are all group 9 and are ordered here
        // first by weight.
        list.add(new Trader(
                "skier",
                "SKIER",
                4,
                "Tools, equipment and barter items",
                "USEC",
                List.of(
                        new Offer(ModItems.AKM_MAG_30, 1922, 1),
                        new Offer(ModItems.AMMO_9X19_PST, 70, 1),
                        new Offer(ModItems.AMMO_9X19_M882, 58, 1),
                        new Offer(ModItems.AMMO_7_62X39_FMJ, 153, 1),
                        new Offer(ModItems.AMMO_7_62X39_US, 175, 1),
                        new Offer(ModItems.AMMO_7_62X39_SP, 117, 1),
                        new Offer(ModItems.AMMO_7_62X39_T45M, 218, 1),
                        new Offer(ModItems.AMMO_7_62X39_PS, 262, 1),
                        new Offer(ModItems.AMMO_7_62X39_PP, 1007, 1),
                        new Offer(ModItems.AMMO_5_45X39_SP, 115, 1),
                        new Offer(ModItems.SUGAR, 38762, 1),
                        new Offer(ModItems.IBUPROFEN, 100954, 1),
                        new Offer(ModItems.AFGLASS, 38000, 2),
                        new Offer(ModItems.COMTAC_2, 35000, 2),
                        new Offer(ModItems.SECURE_CONTAINER_ALPHA, 150000, 3),
                        new Offer(ModItems.SECURE_CONTAINER_BETA, 240000, 4),
                        new Offer(ModItems.PLIERS_ELITE, 15000, 2),
                        new Offer(ModItems.WD40, 8000, 1),
                        new Offer(ModItems.MEASURING_TAPE, 6000, 1),
                        new Offer(ModItems.BULBEX_CABLE_CUTTER, 18000, 2),
                        new Offer(ModItems.PHASE_CONTROL_RELAY, 8500, 1),
                        new Offer(ModItems.ELECTRIC_MOTOR, 12000, 2),
                        new Offer(ModItems.POWER_SUPPLY_UNIT, 10000, 1),
                        new Offer(ModItems.NIXXOR_LENS, 14000, 2)
                ),
                List.of(
                        new Offer(ModItems.FP100_FILTER_ABSORBER, 31980, 1),
                        new Offer(ModItems.FLEECE_FABRIC, 1560, 1),
                        new Offer(ModItems.CORDURA_POLYAMIDE_FABRIC, 5148, 1),
                        new Offer(ModItems.MAJAICA_COFFEE_BEANS, 5841, 1),
                        new Offer(ModItems.ARSENIY_BUCKWHEAT, 8697, 1),
                        new Offer(ModItems.BEAR_BUDDY_PLUSH_TOY, 33813, 1),
                        new Offer(ModItems.ARAMID_FIBER_FABRIC, 3432, 1),
                        new Offer(ModItems.APOLLO_SOYUZ_CIGARETTES, 975, 1),
                        new Offer(ModItems.FORTY_TWO_SIGNATURE_BLEND_ENGLISH_TEA, 10824, 1),
                        new Offer(ModItems.AMMO_9X19_PST, 35, 1),
                        new Offer(ModItems.AMMO_7_62X39_FMJ, 68, 1),
                        new Offer(ModItems.AMMO_7_62X39_US, 78, 1),
                        new Offer(ModItems.AMMO_7_62X39_HP, 34, 1),
                        new Offer(ModItems.AMMO_7_62X39_SP, 49, 1),
                        new Offer(ModItems.AMMO_7_62X39_T45M, 98, 1),
                        new Offer(ModItems.AMMO_7_62X39_PS, 117, 1),
                        new Offer(ModItems.AMMO_7_62X39_PP, 347, 1),
                        new Offer(ModItems.AMMO_7_62X39_BP, 544, 1),
                        new Offer(ModItems.AMMO_7_62X39_MAI_AP, 686, 1),
                        new Offer(ModItems.AMMO_5_56X45_M855, 88, 1),
                        new Offer(ModItems.AMMO_5_56X45_SHELLDROP, 63, 1),
                        new Offer(ModItems.SUGAR, 10530, 1),
                        new Offer(ModItems.IBUPROFEN, 9891, 1),
                        new Offer(ModItems.AKM_MAG_30, 863, 1),
                        new Offer(ModItems.AKM, 14756, 1),
                        new Offer(ModItems.MOSIN, 7632, 1),
                        new Offer(ModItems.MP133, 7077, 1),
                        new Offer(ModItems.M9A3, 6337, 1),
                        new Offer(ModItems.GHOST_BALACLAVA, 6000, 1),
                        new Offer(ModItems.BEAR_CAP_BLK, 4000, 1),
                        new Offer(ModItems.CAPACITORS, 3500, 1),
                        new Offer(ModItems.CRICKENT_LIGHTER, 2000, 1),
                        new Offer(ModItems.ZIBBO_LIGHTER, 3500, 1),
                        new Offer(ModItems.LIGHT_BULB, 2500, 1),
                        new Offer(ModItems.ENERGY_SAVING_LAMP, 3000, 1),
                        new Offer(ModItems.PLIERS_ELITE, 7500, 2),
                        new Offer(ModItems.WD40, 4000, 2),
                        new Offer(ModItems.BUNDLE_OF_WIRES, 5000, 2),
                        new Offer(ModItems.SSD_DRIVE, 10000, 2),
                        new Offer(ModItems.BULBEX_CABLE_CUTTER, 9000, 2),
                        new Offer(ModItems.SPARK_PLUG, 4500, 1),
                        new Offer(ModItems.NIXXOR_LENS, 7000, 2),
                        new Offer(ModItems.WORKING_LCD, 9000, 2),
                        new Offer(ModItems.BEAR_DOGTAG, 350, 1),
                        new Offer(ModItems.USEC_DOGTAG, 350, 1)
                ),
                new int[]{7, 22, 38},
                TraderReputationData.REP_SKIER
        ));

        // Peacekeeper: every offer passes Currency.USD, and sellPriceFor returns those prices
        // unconverted. Its dogtag buys price is 3, matching the USD rate in dogtagRatePerLevel.
        // AMMO_12X70_LEAD_SLUG appears twice in buys with identical price and level, so
        // sellPriceFor gives 1 whichever copy it meets first. Thresholds are 8, 19 and 37.
        list.add(new Trader(
                "peacekeeper",
                "PEACEKEEPER",
                4,
                "UN weapons and equipment dealer",
                "USEC",
                List.of(
                        new Offer(ModItems.AMMO_12X70_LEAD_SLUG, 1, 1, Currency.USD),
                        new Offer(ModItems.AKM_MAG_30, 1922, 1, Currency.USD),
                        new Offer(ModItems.AMMO_9X19_M882, 1, 1, Currency.USD),
                        new Offer(ModItems.AMMO_7_62X39_FMJ, 153, 1, Currency.USD),
                        new Offer(ModItems.AMMO_7_62X39_US, 175, 1, Currency.USD),
                        new Offer(ModItems.AMMO_7_62X39_T45M, 218, 1, Currency.USD),
                        new Offer(ModItems.AMMO_7_62X39_PS, 262, 1, Currency.USD),
                        new Offer(ModItems.AMMO_7_62X39_PP, 1007, 1, Currency.USD),
                        new Offer(ModItems.AMMO_5_56X45_SHELLDROP, 90, 2, Currency.USD),
                        new Offer(ModItems.AMMO_5_56X45_M855, 2, 3, Currency.USD),
                        new Offer(ModItems.SUGAR, 38762, 1, Currency.USD),
                        new Offer(ModItems.IBUPROFEN, 100954, 1, Currency.USD),
                        new Offer(ModItems.UNTAR_HELMET, 25000, 2, Currency.USD),
                        new Offer(ModItems.MSA_ACH_TC_2001_MICH_HELMET, 260, 2, Currency.USD),
                        new Offer(ModItems.COMMANDO, 18000, 1, Currency.USD),
                        new Offer(ModItems.THUNDERBOLT, 15000, 1, Currency.USD),
                        new Offer(ModItems.BERKUT, 22000, 2, Currency.USD),
                        new Offer(ModItems.AMMO_9X19_PST, 70, 1, Currency.USD),
                        new Offer(ModItems.AMMO_9X19_M882, 60, 1, Currency.USD),
                        new Offer(ModItems.M9A3, 125, 1, Currency.USD),
                        new Offer(ModItems.M9A3_MAG_17, 18, 1, Currency.USD),
                        new Offer(ModItems.MP5, 231, 2, Currency.USD),
                        new Offer(ModItems.MP5_MAG_30, 4000, 2, Currency.USD),
                        new Offer(ModItems.STANAG_MAG_30, 28, 2, Currency.USD)
                ),
                List.of(
                        new Offer(ModItems.AMMO_9X19_PST, 1, 1, Currency.USD),
                        new Offer(ModItems.AMMO_7_62X39_FMJ, 62, 1, Currency.USD),
                        new Offer(ModItems.AMMO_7_62X39_US, 72, 1, Currency.USD),
                        new Offer(ModItems.AMMO_7_62X39_T45M, 90, 1, Currency.USD),
                        new Offer(ModItems.AMMO_7_62X39_PS, 108, 1, Currency.USD),
                        new Offer(ModItems.AMMO_7_62X39_PP, 319, 1, Currency.USD),
                        new Offer(ModItems.AMMO_7_62X39_MAI_AP, 4, 1, Currency.USD),
                        new Offer(ModItems.AMMO_5_56X45_M855, 1, 1, Currency.USD),
                        new Offer(ModItems.AMMO_5_56X45_SHELLDROP, 1, 1, Currency.USD),
                        new Offer(ModItems.SUGAR, 9670, 1, Currency.USD),
                        new Offer(ModItems.IBUPROFEN, 9084, 1, Currency.USD),
                        new Offer(ModItems.AKM_MAG_30, 793, 1, Currency.USD),
                        new Offer(ModItems.AMMO_12X70_LEAD_SLUG, 1, 1, Currency.USD),
                        new Offer(ModItems.AMMO_9X19_M882, 1, 1, Currency.USD),
                        new Offer(ModItems.AMMO_12X70_LEAD_SLUG, 1, 1, Currency.USD),
                        new Offer(ModItems.MP133, 8083, 1, Currency.USD),
                        new Offer(ModItems.M9A3, 51, 1, Currency.USD),
                        new Offer(ModItems.NIXXOR_LENS, 8000, 2, Currency.USD),
                        new Offer(ModItems.WORKING_LCD, 7000, 2, Currency.USD),
                        new Offer(ModItems.SSD_DRIVE, 11000, 2, Currency.USD),
                        new Offer(ModItems.MILITARY_POWER_FILTER, 5000, 1, Currency.USD),
                        new Offer(ModItems.MILITARY_CORRUGATED_TUBE, 3000, 1, Currency.USD),
                        new Offer(ModItems.ARMOR_6B23_1, 20000, 2, Currency.USD),
                        new Offer(ModItems.PACA, 10000, 1, Currency.USD),
                        new Offer(ModItems.BEAR_DOGTAG, 3, 1, Currency.USD),
                        new Offer(ModItems.USEC_DOGTAG, 3, 1, Currency.USD)
                ),
                new int[]{8, 19, 37},
                TraderReputationData.REP_PEACEKEEPER
        ));

        // Ragman: the highest XP thresholds here, 12, 27 and 42. A level-26 player is held at
        // trader level 2 by XP whatever their reputation. MBSS_UCP appears in no group list, so it
        // sorts in group 9 in both lists.
        list.add(new Trader(
                "ragman",
                "RAGMAN",
                4,
                "Armor, rigs, backpacks and clothing",
                "USEC",
                List.of(
                        new Offer(ModItems.AMMO_9X19_PST, 70, 1),
                        new Offer(ModItems.AMMO_7_62X39_FMJ, 153, 1),
                        new Offer(ModItems.AMMO_7_62X39_US, 175, 1),
                        new Offer(ModItems.AMMO_7_62X39_T45M, 218, 1),
                        new Offer(ModItems.AMMO_7_62X39_PS, 262, 1),
                        new Offer(ModItems.AMMO_7_62X39_PP, 1007, 1),
                        new Offer(ModItems.SUGAR, 38762, 1),
                        new Offer(ModItems.IBUPROFEN, 100954, 1),
                        new Offer(ModItems.AKM_MAG_30, 1922, 1),
                        new Offer(ModItems.PACA, 28000, 1),
                        new Offer(ModItems.BNTI_MODULE_3M, 35000, 1),
                        new Offer(ModItems.ARMOR_6B23_1, 45000, 2),
                        new Offer(ModItems.ARMOR_6B13_M, 58000, 2),
                        new Offer(ModItems.IOTV_GEN4, 85000, 3),
                        new Offer(ModItems.HEXGRID_PLATE_CARRIER, 65000, 3),
                        new Offer(ModItems.SCAVBACKPACK, 9000, 1),
                        new Offer(ModItems.MBSS_UCP, 12000, 2),
                        new Offer(ModItems.PILGRIM, 35000, 2),
                        new Offer(ModItems.SIX_SH_118, 70000, 3),
                        new Offer(ModItems.PILLBOX, 28000, 2),
                        new Offer(ModItems.MECHANISM, 38000, 2),
                        new Offer(ModItems.KOLPAK_1S_RIOT_HELMET, 18000, 1),
                        new Offer(ModItems.LSHZ_LIGHTWEIGHT_HELMET, 28000, 2),
                        new Offer(ModItems.ZSH_1_2M_HELMET_OLIVE_DRAB, 45000, 2),
                        new Offer(ModItems.ZSH_1_2M_HELMET_BLACK_COVER, 45000, 3),
                        new Offer(ModItems.TACTICAL_SPORT, 32000, 4),
                        new Offer(ModItems.GHOST_BALACLAVA, 14000, 1),
                        new Offer(ModItems.BEAR_CAP_BLK, 9000, 1),
                        new Offer(ModItems.USEC_CAP_COYOTE, 10000, 1),
                        new Offer(ModItems.SECURE_CONTAINER_ALPHA, 180000, 3),
                        new Offer(ModItems.SECURE_CONTAINER_BETA, 290000, 4)
                ),
                List.of(
                        new Offer(ModItems.FLEECE_FABRIC, 2000, 1),
                        new Offer(ModItems.CORDURA_POLYAMIDE_FABRIC, 6600, 1),
                        new Offer(ModItems.AMMO_9X19_PST, 35, 1),
                        new Offer(ModItems.AMMO_7_62X39_FMJ, 42, 1),
                        new Offer(ModItems.AMMO_7_62X39_US, 48, 1),
                        new Offer(ModItems.AMMO_7_62X39_T45M, 60, 1),
                        new Offer(ModItems.AMMO_7_62X39_PS, 72, 1),
                        new Offer(ModItems.AMMO_7_62X39_PP, 213, 1),
                        new Offer(ModItems.SUGAR, 13324, 1),
                        new Offer(ModItems.IBUPROFEN, 12516, 1),
                        new Offer(ModItems.AKM_MAG_30, 528, 1),
                        new Offer(ModItems.PACA, 14000, 1),
                        new Offer(ModItems.BNTI_MODULE_3M, 18000, 1),
                        new Offer(ModItems.ARMOR_6B23_1, 22000, 1),
                        new Offer(ModItems.ARMOR_6B13_M, 29000, 1),
                        new Offer(ModItems.IOTV_GEN4, 42000, 2),
                        new Offer(ModItems.HEXGRID_PLATE_CARRIER, 32000, 2),
                        new Offer(ModItems.MF_UNTAR, 28000, 2),
                        new Offer(ModItems.SCAVBACKPACK, 4500, 1),
                        new Offer(ModItems.MBSS_UCP, 6000, 1),
                        new Offer(ModItems.PILGRIM, 18000, 1),
                        new Offer(ModItems.SIX_SH_118, 35000, 1),
                        new Offer(ModItems.PILLBOX, 14000, 1),
                        new Offer(ModItems.MECHANISM, 19000, 1),
                        new Offer(ModItems.COMMANDO, 9000, 1),
                        new Offer(ModItems.M9A3, 3802, 1),
                        new Offer(ModItems.THUNDERBOLT, 7500, 1),
                        new Offer(ModItems.TACTICAL_SPORT, 16000, 1),
                        new Offer(ModItems.GHOST_BALACLAVA, 7000, 1),
                        new Offer(ModItems.BEAR_CAP_BLK, 4500, 1),
                        new Offer(ModItems.BERKUT, 11000, 1),
                        new Offer(ModItems.UNTAR_HELMET, 12000, 1),
                        new Offer(ModItems.BEAR_DOGTAG, 350, 1),
                        new Offer(ModItems.USEC_DOGTAG, 350, 1)
                ),
                new int[]{12, 27, 42},
                TraderReputationData.REP_RAGMAN
        ));

        // Mechanic: thresholds 12, 26 and 40. The sells list includes GLOCK17_SLIDE and the buys
        // list includes CYCLON_BATTERY, VIRTEX_PROGRAMMABLE_PROCESSOR and
        // IRIDIUM_MILITARY_THERMAL_VISION_MODULE. None of these are in offerItemOrder's array, so
        // all of them tie at order.length and sort by minLevel and price.
        list.add(new Trader(
                "mechanic",
                "MECHANIC",
                4,
                "Tech parts, tools and electronics",
                "BEAR",
                List.of(
                        new Offer(ModItems.AKM_MAG_30, 1922, 1),
                        new Offer(ModItems.AMMO_9X19_PST, 70, 1),
                        new Offer(ModItems.AMMO_7_62X39_FMJ, 153, 1),
                        new Offer(ModItems.AMMO_7_62X39_US, 175, 1),
                        new Offer(ModItems.AMMO_7_62X39_T45M, 218, 1),
                        new Offer(ModItems.AMMO_7_62X39_PS, 262, 1),
                        new Offer(ModItems.AMMO_7_62X39_PP, 1007, 1),
                        new Offer(ModItems.SUGAR, 38762, 1),
                        new Offer(ModItems.IBUPROFEN, 100954, 1),
                        new Offer(ModItems.MEASURING_TAPE, 7000, 1),
                        new Offer(ModItems.BULBEX_CABLE_CUTTER, 20000, 2),
                        new Offer(ModItems.NIXXOR_LENS, 15000, 2),
                        new Offer(ModItems.WORKING_LCD, 12000, 1),
                        new Offer(ModItems.BUNDLE_OF_WIRES, 8000, 1),
                        new Offer(ModItems.SSD_DRIVE, 20000, 3),
                        new Offer(ModItems.PHASE_CONTROL_RELAY, 10000, 1),
                        new Offer(ModItems.ELECTRIC_MOTOR, 15000, 2),
                        new Offer(ModItems.POWER_SUPPLY_UNIT, 12000, 1),
                        new Offer(ModItems.METAL_SPARE_PARTS, 6000, 1),
                        new Offer(ModItems.GAS_MASK_AIR_FILTER, 5000, 1),
                        new Offer(ModItems.MILITARY_POWER_FILTER, 8000, 1),
                        new Offer(ModItems.MILITARY_CORRUGATED_TUBE, 6000, 1),
                        new Offer(ModItems.AKS_74U, 22000, 1),
                        new Offer(ModItems.AK101, 48000, 3),
                        new Offer(ModItems.AK101_MAG_30, 2200, 3),
                        new Offer(ModItems.GLOCK17_SLIDE, 9500, 1)
                ),
                List.of(
                        new Offer(ModItems.AMMO_9X19_PST, 35, 1),
                        new Offer(ModItems.AMMO_7_62X39_HP, 39, 1),
                        new Offer(ModItems.AMMO_7_62X39_FMJ, 78, 1),
                        new Offer(ModItems.AMMO_7_62X39_US, 89, 1),
                        new Offer(ModItems.AMMO_7_62X39_T45M, 112, 1),
                        new Offer(ModItems.AMMO_7_62X39_PS, 134, 1),
                        new Offer(ModItems.AMMO_7_62X39_PP, 397, 1),
                        new Offer(ModItems.AMMO_7_62X39_BP, 622, 1),
                        new Offer(ModItems.AMMO_7_62X39_MAI_AP, 784, 1),
                        new Offer(ModItems.AMMO_5_56X45_M855, 100, 1),
                        new Offer(ModItems.AMMO_5_56X45_SHELLDROP, 72, 1),
                        new Offer(ModItems.SUGAR, 12034, 1),
                        new Offer(ModItems.IBUPROFEN, 11305, 1),
                        new Offer(ModItems.AKM_MAG_30, 987, 1),
                        new Offer(ModItems.AKM, 16527, 1),
                        new Offer(ModItems.AKS_74U, 10000, 1),
                        new Offer(ModItems.MOSIN, 8723, 1),
                        new Offer(ModItems.MP5, 23263, 1),
                        new Offer(ModItems.MP133, 8088, 1),
                        new Offer(ModItems.M9A3, 7096, 1),
                        new Offer(ModItems.CRICKENT_LIGHTER, 2500, 1),
                        new Offer(ModItems.LIGHT_BULB, 3000, 1),
                        new Offer(ModItems.ENERGY_SAVING_LAMP, 3500, 1),
                        new Offer(ModItems.SPARK_PLUG, 5000, 1),
                        new Offer(ModItems.CYCLON_BATTERY, 8200, 1),
                        new Offer(ModItems.BUNDLE_OF_WIRES, 4000, 2),
                        new Offer(ModItems.WORKING_LCD, 10000, 2),
                        new Offer(ModItems.SSD_DRIVE, 10000, 2),
                        new Offer(ModItems.NIXXOR_LENS, 7500, 2),
                        new Offer(ModItems.IRIDIUM_MILITARY_THERMAL_VISION_MODULE, 28000, 4),
                        new Offer(ModItems.VIRTEX_PROGRAMMABLE_PROCESSOR, 22000, 3),
                        new Offer(ModItems.MILITARY_GYROTACHOMETER, 18000, 2),
                        new Offer(ModItems.PHASE_CONTROL_RELAY, 5000, 1),
                        new Offer(ModItems.METAL_SPARE_PARTS, 3000, 1),
                        new Offer(ModItems.GAS_MASK_AIR_FILTER, 2500, 1),
                        new Offer(ModItems.MILITARY_POWER_FILTER, 4000, 1),
                        new Offer(ModItems.MILITARY_CORRUGATED_TUBE, 3000, 1),
                        new Offer(ModItems.TP200_TNT_BRICK, 7500, 2),
                        new Offer(ModItems.BEAR_DOGTAG, 350, 1),
                        new Offer(ModItems.USEC_DOGTAG, 350, 1)
                ),
                new int[]{12, 26, 40},
                TraderReputationData.REP_MECHANIC
        ));

        // Jaeger: thresholds 9, 17 and 33. Its sells list carries most of the AMMO_12X70_ offers,
        // which all share group 0. In the buys order they follow their position in
        // offerItemOrder's array, not their listing order here.
        list.add(new Trader(
                "jaeger",
                "JAEGER",
                4,
                "Hunter, survival gear and shotguns",
                "BEAR",
                List.of(
                        new Offer(ModItems.AKM_MAG_30, 1922, 1),
                        new Offer(ModItems.AMMO_7_62X39_HP, 74, 1),
                        new Offer(ModItems.AMMO_7_62X39_FMJ, 153, 1),
                        new Offer(ModItems.AMMO_7_62X39_US, 175, 1),
                        new Offer(ModItems.AMMO_7_62X39_T45M, 218, 1),
                        new Offer(ModItems.AMMO_7_62X39_PS, 262, 1),
                        new Offer(ModItems.AMMO_7_62X39_PP, 1007, 1),
                        new Offer(ModItems.AMMO_5_45X39_HP, 110, 1),
                        new Offer(ModItems.SUGAR, 38762, 2),
                        new Offer(ModItems.IBUPROFEN, 100954, 2),
                        new Offer(ModItems.MP133, 34999, 1),
                        new Offer(ModItems.OP_SKS, 25811, 1),
                        new Offer(ModItems.AMMO_12X70_BUCKSHOT, 200, 3),
                        new Offer(ModItems.AMMO_12X70_LEAD_SLUG, 140, 1),
                        new Offer(ModItems.AMMO_12X70_525_BUCKSHOT, 90, 1),
                        new Offer(ModItems.AMMO_12X70_65_EXPRESS_BUCKSHOT, 110, 1),
                        new Offer(ModItems.AMMO_12X70_7MM_BUCKSHOT, 105, 1),
                        new Offer(ModItems.AMMO_12X70_PIRANHA, 900, 4),
                        new Offer(ModItems.AMMO_12X70_FLECHETTE, 1200, 4),
                        new Offer(ModItems.AMMO_12X70_RIP, 450, 3),
                        new Offer(ModItems.AMMO_12X70_SUPERFORMANCE_HP_SLUG, 400, 3),
                        new Offer(ModItems.AMMO_12X70_GRIZZLY_40_SLUG, 220, 2),
                        new Offer(ModItems.AMMO_12X70_COPPER_SABOT_SLUG, 260, 2),
                        new Offer(ModItems.AMMO_12X70_POLEVA_3_SLUG, 150, 1),
                        new Offer(ModItems.AMMO_12X70_DUAL_SABOT_SLUG, 300, 2),
                        new Offer(ModItems.AMMO_12X70_FTX_CUSTOM_LITE_SLUG, 340, 2),
                        new Offer(ModItems.AMMO_12X70_POLEVA_6U_SLUG, 200, 1),
                        new Offer(ModItems.AMMO_12X70_MAKESHIFT_50_BMG_SLUG, 600, 3),
                        new Offer(ModItems.AMMO_12X70_AP_20_SLUG, 1400, 4),
                        new Offer(ModItems.SCAVBACKPACK, 7500, 1),
                        new Offer(ModItems.MRE, 9000, 1),
                        new Offer(ModItems.WATER_BOTTLE, 5500, 1),
                        new Offer(ModItems.BANDAGE, 4000, 1),
                        new Offer(ModItems.TOURNIQUET, 4500, 1),
                        new Offer(ModItems.SPLINT, 5000, 1),
                        new Offer(ModItems.ANALGIN, 6500, 1),
                        new Offer(ModItems.CAR_FIRST_AID_KIT, 10000, 2),
                        new Offer(ModItems.CMS, 20000, 2),
                        new Offer(ModItems.GOLDENSTAR_BALM, 20000, 3),
                        new Offer(ModItems.M9A3_MAG_17, 2800, 2),
                        new Offer(ModItems.AMMO_9X19_PST, 70, 1),
                        new Offer(ModItems.AMMO_9X19_M882, 60, 1),
                        new Offer(ModItems.TP200_TNT_BRICK, 18000, 2),
                        new Offer(ModItems.VASELINE_BALM, 13000, 2),
                        new Offer(ModItems.SURV12, 30000, 3)
                ),
                List.of(
                        new Offer(ModItems.AMMO_9X19_PST, 35, 1),
                        new Offer(ModItems.AMMO_7_62X39_FMJ, 42, 1),
                        new Offer(ModItems.AMMO_7_62X39_US, 48, 1),
                        new Offer(ModItems.AMMO_7_62X39_T45M, 60, 1),
                        new Offer(ModItems.AMMO_7_62X39_PS, 72, 1),
                        new Offer(ModItems.AMMO_7_62X39_PP, 213, 1),
                        new Offer(ModItems.SUGAR, 12893, 1),
                        new Offer(ModItems.IBUPROFEN, 12112, 1),
                        new Offer(ModItems.AKM_MAG_30, 528, 1),
                        new Offer(ModItems.MP133, 8665, 1),
                        new Offer(ModItems.MP5, 20000, 2),
                        new Offer(ModItems.AKM, 14461, 1),
                        new Offer(ModItems.MOSIN, 9346, 1),
                        new Offer(ModItems.M9A3, 6209, 1),
                        new Offer(ModItems.SCAVBACKPACK, 4000, 1),
                        new Offer(ModItems.MRE, 4500, 1),
                        new Offer(ModItems.WATER_BOTTLE, 3000, 1),
                        new Offer(ModItems.GAS_MASK_AIR_FILTER, 2500, 1),
                        new Offer(ModItems.METAL_SPARE_PARTS, 5500, 1),
                        new Offer(ModItems.SPARK_PLUG, 5000, 1),
                        new Offer(ModItems.CAPACITORS, 3500, 1),
                        new Offer(ModItems.CRICKENT_LIGHTER, 2500, 1),
                        new Offer(ModItems.LIGHT_BULB, 3000, 1),
                        new Offer(ModItems.TP200_TNT_BRICK, 9000, 2),
                        new Offer(ModItems.WD40, 5000, 2),
                        new Offer(ModItems.MILITARY_POWER_FILTER, 4500, 1),
                        new Offer(ModItems.MILITARY_CORRUGATED_TUBE, 3500, 1),
                        new Offer(ModItems.PLIERS_ELITE, 8500, 2),
                        new Offer(ModItems.PHASE_CONTROL_RELAY, 5500, 2),
                        new Offer(ModItems.BEAR_DOGTAG, 350, 1),
                        new Offer(ModItems.USEC_DOGTAG, 350, 1)
                ),
                new int[]{9, 17, 33},
                TraderReputationData.REP_JAEGER
        ));

        // List.copyOf hands the override step an unmodifiable list of the traders built above.
        // Whatever applyOverrides returns becomes TRADERS, both at class load and on each
        // refresh().
        return TraderOfferManager.applyOverrides(List.copyOf(list));
    }
}
