/*
 * Assigns each item one of five value tiers, scales loot drop chances by tier, and provides
 * weighted rollers that build ammunition stacks. A tier comes from trader prices when it can: each
 * item's highest rubles price across traders is ranked by percentile within its category, or
 * within all prices when the category is small or absent. Items no trader sells fall back to fixed
 * membership lists. The price tables are built lazily under the class lock on the first lookup and
 * kept until invalidatePriceCache drops them. Each ammo roller draws a round id from a percentage
 * table, maps the id to an item, then rolls a stack count.
 */
package syvilor.loot;

import syvilor.gui.trade.TraderData;
import syvilor.items.ModItems;
import syvilor.items.category.ItemCategory;
import syvilor.items.category.ItemCategoryRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class LootValueTier {

    /**
     * Declared from lowest to highest value. tierFromTraderPrice indexes Tier.values() by
     * percentile band, so reordering these constants would change which tier each price band gets.
     */
    public enum Tier {
        COMMON,
        UNCOMMON,
        RARE,
        VALUABLE,
        HIGH_VALUE
    }

    /**
     * Holds only static members; the private constructor keeps it from being instantiated.
     */
    private LootValueTier() {
    }

    /**
     * Trader pricing wins whenever it yields a tier. An item that appears in the lists below and
     * is also sold by a trader is tiered by its price, and its list entry is ignored; the lists
     * are reached only when the price path returns null.
     */
    public static Tier tierFor(Item item) {
        Tier priced = tierFromTraderPrice(item);
        return priced != null ? priced : tierFromLists(item);
    }

    /**
     * Hand-picked tier lists, used as the fallback for items that no trader sells. Items with a
     * trader price are tiered by that price instead (see {@link #tierFromTraderPrice}).
     */
    private static Tier tierFromLists(Item item) {
        // Lists are checked from most to least valuable, and the first hit returns, so an item
        // placed in two lists takes the higher tier. Each check resolves suppliers one by one
        // through isAny until a match, so a lookup can cost one get per listed item.
        if (isAny(item,
                ModItems.LEDX_SKIN_TRANSILLUMINATOR,
                ModItems.PHASED_ARRAY_ELEMENT,
                ModItems.IRIDIUM_MILITARY_THERMAL_VISION_MODULE,
                ModItems.MILITARY_COFDM_TRANSMITTER,
                ModItems.MILITARY_GYROTACHOMETER,
                ModItems.GPS_SIGNAL_AMPLIFIER_UNIT,
                ModItems.SECURE_CONTAINER_ALPHA,
                ModItems.SECURE_CONTAINER_BETA,
                ModItems.HEXGRID_PLATE_CARRIER,
                ModItems.AMMO_7_62X39_MAI_AP,
                ModItems.AMMO_5_45X39_BS,
                ModItems.AMMO_5_45X39_PPBS)) {
            return Tier.HIGH_VALUE;
        }

        if (isAny(item,
                ModItems.IBUPROFEN,
                ModItems.GOLDENSTAR_BALM,
                ModItems.GRIZZLY,
                ModItems.VPX_FLASH_STORAGE_MODULE,
                ModItems.VIRTEX_PROGRAMMABLE_PROCESSOR,
                ModItems.MILITARY_POWER_FILTER,
                ModItems.MILITARY_CORRUGATED_TUBE,
                ModItems.MILITARY_BATTERY,
                ModItems.ADVANCED_CURRENT_CONVERTER,
                ModItems.FIERCE_BLOW_SLEDGEHAMMER,
                ModItems.BODY_ARMOR_REPAIR_KIT,
                ModItems.OPHTHALMOSCOPE,
                ModItems.FIERCE_HATCHLING_MOONSHINE,
                ModItems.GOLDEN_NECK_CHAIN,
                ModItems.GOLD_SKULL_RING,
                ModItems.ANTIQUE_TEAPOT,
                ModItems.LUCKY_SCAV_JUNK_BOX,
                ModItems.ROLER_SUBMARINER_WATCH,
                ModItems.GOLDEN_ROOSTER_FIGURINE,
                ModItems.BRONZE_LION_FIGURINE,
                ModItems.IOTV_GEN4,
                ModItems.ARMOR_6B13_M,
                ModItems.MF_UNTAR,
                ModItems.PILGRIM,
                ModItems.SIX_SH_118,
                ModItems.MOSIN,
                ModItems.AKM,
                ModItems.AKMS,
                ModItems.VPO_136,
                ModItems.VPO_209,
                ModItems.AK74,
                ModItems.AK74M,
                ModItems.AK103,
                ModItems.AK101,
                ModItems.AK102,
                ModItems.AK104,
                ModItems.AK105,
                ModItems.AKS_74U,
                ModItems.AK74_MAG_30,
                ModItems.AK74_6L23_MAG_30,
                ModItems.AMMO_7_62X39_BP,
                ModItems.AMMO_7_62X39_PP,
                ModItems.AMMO_7_62X54R_LPS,
                ModItems.AMMO_5_45X39_BP,
                ModItems.AMMO_5_45X39_7N40)) {
            return Tier.VALUABLE;
        }

        if (isAny(item,
                ModItems.SUGAR,
                ModItems.CONDENSED_MILK,
                ModItems.WHISKEY,
                ModItems.VODKA,
                ModItems.AQUAMARI,
                ModItems.SURV12,
                ModItems.CMS,
                ModItems.IFAK,
                ModItems.AFAK,
                ModItems.CALOK_B,
                ModItems.VASELINE_BALM,
                ModItems.MEDICAL_TOOLS,
                ModItems.MEDICAL_BLOODSET,
                ModItems.SALINE_SOLUTION,
                ModItems.OLOLO_MULTIVITAMINS,
                ModItems.MILITARY_CABLE,
                ModItems.CAR_BATTERY,
                ModItems.DAMAGED_HARD_DRIVE,
                ModItems.SSD_DRIVE,
                ModItems.SECURE_FLASH_DRIVE,
                ModItems.MILITARY_FLASH_DRIVE,
                ModItems.SECURE_MAGNETIC_TAPE_CASSETTE,
                ModItems.INTELLIGENCE_FOLDER,
                ModItems.TOPOGRAPHIC_SURVEY_MAPS,
                ModItems.FACTORY_PLAN_MAP,
                ModItems.OFZ_SHELL,
                ModItems.PARACORD,
                ModItems.FIREKLEAN_GUN_LUBE,
                ModItems.CAN_OF_THERMITE,
                ModItems.WATER_FILTER,
                ModItems.GREENBAT_BATTERY,
                ModItems.CYCLON_BATTERY,
                ModItems.TOOLSET,
                ModItems.ELECTRIC_DRILL,
                ModItems.ANALOG_THERMOMETER,
                ModItems.HAND_DRILL,
                ModItems.PIPE_GRIP_WRENCH,
                ModItems.RATCHET_WRENCH,
                ModItems.SET_OF_FILES_MASTER,
                ModItems.LEATHERMAN_MULTITOOL,
                ModItems.NIPPERS,
                ModItems.PLIERS_ELITE,
                ModItems.METAL_CUTTING_SCISSORS,
                ModItems.PRESSURE_GAUGE,
                ModItems.WI_FI_CAMERA,
                ModItems.WEAPON_PARTS,
                ModItems.MBSS_UCP,
                ModItems.BERKUT,
                ModItems.PILLBOX,
                ModItems.MECHANISM,
                ModItems.THUNDERBOLT,
                ModItems.COMMANDO,
                ModItems.ULEY_ARMORED_RIG,
                ModItems.POYAS_RIG,
                ModItems.COMTAC_2,
                ModItems.UNTAR_HELMET,
                ModItems.KOLPAK_1S_RIOT_HELMET,
                ModItems.LSHZ_LIGHTWEIGHT_HELMET,
                ModItems.TAC_KEK_FAST_MT_HELMET,
                ModItems.MSA_ACH_TC_2001_MICH_HELMET,
                ModItems.MSA_ACH_TC_2002_MICH_HELMET,
                ModItems.RATNIK_BSH_HELMET,
                ModItems.ZSH_1_2M_HELMET_OLIVE_DRAB,
                ModItems.ZSH_1_2M_HELMET_BLACK_COVER,
                ModItems.ARMOR_6B23_1,
                ModItems.BNTI_ZHUK_3,
                ModItems.BNTI_MODULE_3M,
                ModItems.SKS,
                ModItems.OP_SKS,
                ModItems.MP5,
                ModItems.SAIGA9,
                ModItems.VITYAZ,
                ModItems.MP133,
                ModItems.MP5_MAG_30,
                ModItems.VITYAZ_MAG_30,
                ModItems.AKM_MAG_30,
                ModItems.AK103_MAG_30,
                ModItems.AK101_MAG_30,
                ModItems.F1_GRENADE,
                ModItems.M67_GRENADE,
                ModItems.AMMO_12X70_LEAD_SLUG,
                ModItems.AMMO_5_56X45_M855,
                ModItems.AMMO_5_56X45_SHELLDROP,
                ModItems.AMMO_7_62X39_PS,
                ModItems.AMMO_7_62X39_T45M,
                ModItems.AMMO_7_62X39_SP,
                ModItems.AMMO_5_45X39_PS,
                ModItems.AMMO_5_45X39_BT,
                ModItems.AMMO_5_45X39_PP,
                ModItems.AMMO_5_45X39_HP,
                ModItems.AMMO_5_45X39_T)) {
            return Tier.RARE;
        }

        if (isAny(item,
                ModItems.MRE,
                ModItems.WATER_BOTTLE,
                ModItems.OATFLAKES,
                ModItems.ISKRA_RATION,
                ModItems.APPLE_JUICE,
                ModItems.CANNED_SPRATS,
                ModItems.CANNED_DUCK_PATE,
                ModItems.SQUASH_SPREAD,
                ModItems.TARKER_DRIED_MEAT,
                ModItems.HOT_ROD,
                ModItems.MAX_ENERGY,
                ModItems.RAT_COLA,
                ModItems.PACK_OF_MILK,
                ModItems.KVASS,
                ModItems.PEVKO_BEER,
                ModItems.PINEAPPLE_JUICE,
                ModItems.GRAND_JUICE,
                ModItems.VITA_JUICE,
                ModItems.SALEWA,
                ModItems.AI2,
                ModItems.CAR_FIRST_AID_KIT,
                ModItems.AUGMENTIN,
                ModItems.ALUMINUM_SPLINT,
                ModItems.TIGZRESQ_SPLINT,
                ModItems.SPLINT,
                ModItems.HEMOSTAT,
                ModItems.TOURNIQUET,
                ModItems.ANALGIN,
                ModItems.PILE_OF_MEDS,
                ModItems.DISPOSABLE_SYRINGE,
                ModItems.GAS_MASK_AIR_FILTER,
                ModItems.NIXXOR_LENS,
                ModItems.WORKING_LCD,
                ModItems.BUNDLE_OF_WIRES,
                ModItems.ENERGY_SAVING_LAMP,
                ModItems.CAPACITORS,
                ModItems.ELECTRIC_MOTOR,
                ModItems.POWER_SUPPLY_UNIT,
                ModItems.BULBEX_CABLE_CUTTER,
                ModItems.PHASE_CONTROL_RELAY,
                ModItems.CPU_FAN,
                ModItems.PRINTED_CIRCUIT_BOARD,
                ModItems.POWER_CORD,
                ModItems.SPARK_PLUG,
                ModItems.TSHAPED_PLUG,
                ModItems.RADIATOR_HELIX,
                ModItems.METAL_SPARE_PARTS,
                ModItems.CORRUGATED_HOSE,
                ModItems.CORDURA_POLYAMIDE_FABRIC,
                ModItems.ARAMID_FIBER_FABRIC,
                ModItems.RIPSTOP_FABRIC,
                ModItems.FP100_FILTER_ABSORBER,
                ModItems.BEAR_BUDDY_PLUSH_TOY,
                ModItems.PRESS_PASS,
                ModItems.HORSE_FIGURINE,
                ModItems.CAT_FIGURINE,
                ModItems.APOLLO_SOYUZ_CIGARETTES,
                ModItems.CHAINLET,
                ModItems.CHRISTMAS_TREE_ORNAMENT_RED,
                ModItems.CHRISTMAS_TREE_ORNAMENT_SILVER,
                ModItems.CHRISTMAS_TREE_ORNAMENT_VIOLET,
                ModItems.DIARY,
                ModItems.SLIM_DIARY,
                ModItems.BAKEEZY_COOK_BOOK,
                ModItems.PACA,
                ModItems.SCAVBACKPACK,
                ModItems.AFGLASS,
                ModItems.GHOST_BALACLAVA,
                ModItems.SIX_KH5_BAYONET,
                ModItems.USEC_CAP_COYOTE,
                ModItems.BEAR_CAP_BLK,
                ModItems.USHANKA,
                ModItems.ARMY_CAP,
                ModItems.M9A3,
                ModItems.M9A3_MAG_17,
                ModItems.GLOCK17,
                ModItems.GLOCK17_MAG_17,
                ModItems.MP443,
                ModItems.MP443_MAG_18,
                ModItems.AMMO_12X70_BUCKSHOT,
                ModItems.AMMO_12X70_525_BUCKSHOT,
                ModItems.AMMO_12X70_7MM_BUCKSHOT,
                ModItems.AMMO_12X70_65_EXPRESS_BUCKSHOT,
                ModItems.AMMO_9X19_PST,
                ModItems.AMMO_9X19_M882,
                ModItems.AMMO_9X19_PSO,
                ModItems.AMMO_9X19_LUGER_CCI,
                ModItems.AMMO_9X19_GREEN_TRACER,
                ModItems.AMMO_7_62X39_FMJ,
                ModItems.AMMO_7_62X39_HP,
                ModItems.AMMO_7_62X39_US)) {
            return Tier.UNCOMMON;
        }

        if (isAny(item,
                ModItems.ALKALINE_CLEANER,
                ModItems.ARSENIY_BUCKWHEAT,
                ModItems.AWL,
                ModItems.BANDAGE,
                ModItems.ARMY_BANDAGE,
                ModItems.BOLTS,
                ModItems.CAN_OF_WHITE_SALT,
                ModItems.CHIMNEY_DRAIN_CLEANER,
                ModItems.CLASSIC_MATCHES,
                ModItems.CRICKENT_LIGHTER,
                ModItems.DEVILDOG_MAYO,
                ModItems.DR_LUPOS_COFFEE_BEANS,
                ModItems.DRY_FUEL,
                ModItems.DUCT_TAPE,
                ModItems.DVD_DRIVE,
                ModItems.FLEECE_FABRIC,
                ModItems.FORTY_TWO_SIGNATURE_BLEND_ENGLISH_TEA,
                ModItems.HUNTING_MATCHES,
                ModItems.INSULATING_TAPE,
                ModItems.JAR_OF_PICKLES,
                ModItems.KEKTAPE_DUCT_TAPE,
                ModItems.LIGHT_BULB,
                ModItems.MAGNET,
                ModItems.MAJAICA_COFFEE_BEANS,
                ModItems.MALBORO_CIGARETTES,
                ModItems.MEASURING_TAPE,
                ModItems.PACK_OF_NAILS,
                ModItems.PACK_OF_SCREWS,
                ModItems.PAID_ANTI_ROACH_SPRAY,
                ModItems.PC_CPU,
                ModItems.PLEXIGLASS,
                ModItems.POXERAM_COLD_WELDING,
                ModItems.ROUND_PLIERS,
                ModItems.SCREW_NUTS,
                ModItems.SEWING_KIT,
                ModItems.SHUSTRILO_SEALING_FOAM,
                ModItems.SILICONE_TUBE,
                ModItems.SOAP,
                ModItems.SODIUM_BICARBONATE,
                ModItems.STRIKE_CIGARETTES,
                ModItems.SURVL_SURVIVOR_LIGHTER,
                ModItems.TECH_MANUAL,
                ModItems.TOILET_PAPER,
                ModItems.TOOTHPASTE,
                ModItems.TP200_TNT_BRICK,
                ModItems.UZRGM_GRENADE_FUZE,
                ModItems.WD40,
                ModItems.WILSTON_CIGARETTES,
                ModItems.WRENCH,
                ModItems.XENOMORPH_SEALING_FOAM,
                ModItems.ZIBBO_LIGHTER)) {
            return Tier.COMMON;
        }

        // Items outside every list also end up COMMON, so an item left off the lists lands in the
        // lowest tier rather than failing.
        return Tier.COMMON;
    }

    /**
     * An empty stack short-circuits to COMMON without touching the price cache or the lists;
     * otherwise only the item counts, not the stack size.
     */
    public static Tier tierFor(ItemStack stack) {
        return stack.isEmpty() ? Tier.COMMON : tierFor(stack.getItem());
    }

    /**
     * Lowercase keys, one per tier. The switch expression has no default, so adding a Tier
     * constant without a case here stops it compiling.
     */
    public static String displayName(Tier tier) {
        return switch (tier) {
            case COMMON -> "common";
            case UNCOMMON -> "uncommon";
            case RARE -> "rare";
            case VALUABLE -> "valuable";
            case HIGH_VALUE -> "high_value";
        };
    }

    /**
     * Factors that shrink a drop chance as value rises: a RARE item keeps 45% of its base chance
     * and a HIGH_VALUE one keeps 12%.
     */
    public static float chanceMultiplier(Tier tier) {
        return switch (tier) {
            case COMMON -> 1.0F;
            case UNCOMMON -> 0.75F;
            case RARE -> 0.45F;
            case VALUABLE -> 0.25F;
            case HIGH_VALUE -> 0.12F;
        };
    }

    public static int adjustChance(int baseChance, ItemStack stack) {
        // Rounds to the nearest int and floors at 1. Base 20 for a RARE item gives 20 × 0.45 = 9.
        // Base 10 for VALUABLE gives 2.5, which Math.round lifts to 3. Base 4 for HIGH_VALUE gives
        // 0.48, which rounds to 0 and is raised to 1. Even a zero base chance comes back as 1.
        return Math.max(1, Math.round(baseChance * chanceMultiplier(tierFor(stack))));
    }

    /** Picks a caliber at random, then rolls a round of that caliber. */
    public static ItemStack rollAmmo(Random rand, int minCount, int extraCount) {
        // nextInt(100) yields 0..99, so the thresholds are cumulative percentages: 9x19 18%, 12x70
        // 15%, 5.56x45 15%, 5.45x39 17%, 7.62x39 20%, and 7.62x54R the remaining 15%. The 366 TKM
        // and 7.62x51 rollers are not part of this table.
        int caliber = rand.nextInt(100);
        if (caliber < 18) return roll9x19Ammo(rand, minCount, extraCount);
        if (caliber < 33) return roll12x70Ammo(rand, minCount, extraCount);
        if (caliber < 48) return roll556x45Ammo(rand, minCount, extraCount);
        if (caliber < 65) return roll545x39Ammo(rand, minCount, extraCount);
        if (caliber < 85) return roll762x39Ammo(rand, minCount, extraCount);
        return roll762x54rAmmo(rand, minCount, extraCount);
    }

    public static ItemStack roll762x39Ammo(Random rand, int minCount, int extraCount) {
        // The round type is drawn before the count, so with a seeded Random the same seed
        // reproduces both in that order.
        String roundId = roll762x39RoundId(rand);
        Item item = itemFor762x39RoundId(roundId);
        // nextInt's bound is exclusive, so the count spans minCount to minCount + extraCount - 1;
        // minCount 5 with extraCount 10 gives 5..14, and extraCount 1 always gives exactly
        // minCount. A non-positive extraCount skips the draw, and the floor of 1 means minCount 0
        // with extraCount 0 still yields one round. The other rollers use the same rule.
        int count = Math.max(1, minCount + (extraCount > 0 ? rand.nextInt(extraCount) : 0));
        // For the PP round the stack is further capped by a second draw of 4..10 (4 + nextInt(7)),
        // so the result can fall below minCount.
        if (item == ModItems.AMMO_7_62X39_PP.get()) {
            count = Math.min(count, 4 + rand.nextInt(7));
        }
        return new ItemStack(item, count);
    }

    public static String roll762x39RoundId(Random rand) {
        // Bands over 0..99: FMJ 30%, US 25%, T45M 23%, PS 22% (rolls 78..99).
        int roll = rand.nextInt(100);
        if (roll < 30) {
            return "syvilor:7_62x39_fmj";
        } else if (roll < 55) {
            return "syvilor:7_62x39_us";
        } else if (roll < 78) {
            return "syvilor:7_62x39_t45m";
        } else {
            return "syvilor:7_62x39_ps";
        }
    }

    static Item itemFor762x39RoundId(String roundId) {
        // Any unmatched id, the PS id included, falls to the default and yields PS, so a misspelt
        // id quietly becomes PS rather than failing.
        return switch (roundId) {
            case "syvilor:7_62x39_fmj" -> ModItems.AMMO_7_62X39_FMJ.get();
            case "syvilor:7_62x39_us" -> ModItems.AMMO_7_62X39_US.get();
            case "syvilor:7_62x39_t45m" -> ModItems.AMMO_7_62X39_T45M.get();
            case "syvilor:7_62x39_pp" -> ModItems.AMMO_7_62X39_PP.get();
            default -> ModItems.AMMO_7_62X39_PS.get();
        };
    }

    public static ItemStack roll366TkmAmmo(Random rand, int minCount, int extraCount) {
        String roundId = roll366TkmRoundId(rand);
        Item item = itemFor366TkmRoundId(roundId);
        // No per-round cap here, unlike the 7.62x39 roller; the count follows the shared
        // minCount/extraCount rule.
        int count = Math.max(1, minCount + (extraCount > 0 ? rand.nextInt(extraCount) : 0));
        return new ItemStack(item, count);
    }

    /** Rolls one of the 7.62x51 rounds. */
    public static ItemStack roll762x51Ammo(Random rand, int minCount, int extraCount) {
        String roundId = roll762x51RoundId(rand);
        Item item = itemFor762x51RoundId(roundId);
        int count = Math.max(1, minCount + (extraCount > 0 ? rand.nextInt(extraCount) : 0));
        return new ItemStack(item, count);
    }

    public static String roll762x51RoundId(Random rand) {
        // Bands: BCP FMJ 40%, Ultra Nosler 25%, TCW SP 20%, M80 11%, M62 the top 4% (rolls
        // 96..99).
        int roll = rand.nextInt(100);
        if (roll < 40) return "syvilor:7_62x51_bcp_fmj";
        if (roll < 65) return "syvilor:7_62x51_ultra_nosler";
        if (roll < 85) return "syvilor:7_62x51_tcw_sp";
        if (roll < 96) return "syvilor:7_62x51_m80";
        return "syvilor:7_62x51_m62";
    }

    private static Item itemFor762x51RoundId(String roundId) {
        // BCP FMJ comes through the default, which also catches any unknown id.
        return switch (roundId) {
            case "syvilor:7_62x51_ultra_nosler" -> ModItems.AMMO_7_62X51_ULTRA_NOSLER.get();
            case "syvilor:7_62x51_tcw_sp" -> ModItems.AMMO_7_62X51_TCW_SP.get();
            case "syvilor:7_62x51_m80" -> ModItems.AMMO_7_62X51_M80.get();
            case "syvilor:7_62x51_m62" -> ModItems.AMMO_7_62X51_M62.get();
            default -> ModItems.AMMO_7_62X51_BCP_FMJ.get();
        };
    }

    public static String roll366TkmRoundId(Random rand) {
        // Bands: FMJ 45%, Geksa 30%, EKO 18%, AP-M the top 7% (rolls 93..99).
        int roll = rand.nextInt(100);
        if (roll < 45) return "syvilor:366_tkm_fmj";
        if (roll < 75) return "syvilor:366_tkm_geksa";
        if (roll < 93) return "syvilor:366_tkm_eko";
        return "syvilor:366_tkm_ap_m";
    }

    private static Item itemFor366TkmRoundId(String roundId) {
        // FMJ comes from the default branch, which also catches any unknown id.
        return switch (roundId) {
            case "syvilor:366_tkm_geksa" -> ModItems.AMMO_366_TKM_GEKSA.get();
            case "syvilor:366_tkm_eko" -> ModItems.AMMO_366_TKM_EKO.get();
            case "syvilor:366_tkm_ap_m" -> ModItems.AMMO_366_TKM_AP_M.get();
            default -> ModItems.AMMO_366_TKM_FMJ.get();
        };
    }

    public static ItemStack roll545x39Ammo(Random rand, int minCount, int extraCount) {
        String roundId = roll545x39RoundId(rand);
        Item item = itemFor545x39RoundId(roundId);
        int count = Math.max(1, minCount + (extraCount > 0 ? rand.nextInt(extraCount) : 0));
        return new ItemStack(item, count);
    }

    public static String roll545x39RoundId(Random rand) {
        // Bands: FMJ 28%, PRS 20%, SP 17%, US 15%, T 10%, PS 10% (rolls 90..99).
        int roll = rand.nextInt(100);
        if (roll < 28) {
            return "syvilor:5_45x39_fmj";
        } else if (roll < 48) {
            return "syvilor:5_45x39_prs";
        } else if (roll < 65) {
            return "syvilor:5_45x39_sp";
        } else if (roll < 80) {
            return "syvilor:5_45x39_us";
        } else if (roll < 90) {
            return "syvilor:5_45x39_t";
        } else {
            return "syvilor:5_45x39_ps";
        }
    }

    private static Item itemFor545x39RoundId(String roundId) {
        // PS has no case of its own and is reached through the default, as is any unrecognised id.
        return switch (roundId) {
            case "syvilor:5_45x39_fmj" -> ModItems.AMMO_5_45X39_FMJ.get();
            case "syvilor:5_45x39_prs" -> ModItems.AMMO_5_45X39_PRS.get();
            case "syvilor:5_45x39_sp" -> ModItems.AMMO_5_45X39_SP.get();
            case "syvilor:5_45x39_us" -> ModItems.AMMO_5_45X39_US.get();
            case "syvilor:5_45x39_t" -> ModItems.AMMO_5_45X39_T.get();
            case "syvilor:5_45x39_bt" -> ModItems.AMMO_5_45X39_BT.get();
            default -> ModItems.AMMO_5_45X39_PS.get();
        };
    }

    public static ItemStack roll9x19Ammo(Random rand, int minCount, int extraCount) {
        String roundId = roll9x19RoundId(rand);
        Item item = itemFor9x19RoundId(roundId);
        int count = Math.max(1, minCount + (extraCount > 0 ? rand.nextInt(extraCount) : 0));
        return new ItemStack(item, count);
    }

    private static String roll9x19RoundId(Random rand) {
        // Nine bands: PST 22%, M882 18%, PSO 15%, Luger CCI 13%, green tracer 10%, Quakemaker 8%,
        // RIP 6%, AP 6.3 5%, and PBP the top 3% (rolls 97..99).
        int roll = rand.nextInt(100);
        if (roll < 22) {
            return "syvilor:9x19_pst_gzh";
        } else if (roll < 40) {
            return "syvilor:9x19_m882";
        } else if (roll < 55) {
            return "syvilor:9x19_pso_gzh";
        } else if (roll < 68) {
            return "syvilor:9x19_luger_cci";
        } else if (roll < 78) {
            return "syvilor:9x19_green_tracer";
        } else if (roll < 86) {
            return "syvilor:9x19_quakemaker";
        } else if (roll < 92) {
            return "syvilor:9x19_rip";
        } else if (roll < 97) {
            return "syvilor:9x19_ap_6_3";
        } else {
            return "syvilor:9x19_pbp_gzh";
        }
    }

    private static Item itemFor9x19RoundId(String roundId) {
        // The PST id has no case and maps through the default, like any unrecognised id.
        return switch (roundId) {
            case "syvilor:9x19_m882" -> ModItems.AMMO_9X19_M882.get();
            case "syvilor:9x19_rip" -> ModItems.AMMO_9X19_RIP.get();
            case "syvilor:9x19_quakemaker" -> ModItems.AMMO_9X19_QUAKEMAKER.get();
            case "syvilor:9x19_pso_gzh" -> ModItems.AMMO_9X19_PSO.get();
            case "syvilor:9x19_luger_cci" -> ModItems.AMMO_9X19_LUGER_CCI.get();
            case "syvilor:9x19_green_tracer" -> ModItems.AMMO_9X19_GREEN_TRACER.get();
            case "syvilor:9x19_ap_6_3" -> ModItems.AMMO_9X19_AP_6_3.get();
            case "syvilor:9x19_pbp_gzh" -> ModItems.AMMO_9X19_PBP.get();
            default -> ModItems.AMMO_9X19_PST.get();
        };
    }

    public static ItemStack roll12x70Ammo(Random rand, int minCount, int extraCount) {
        String roundId = roll12x70RoundId(rand);
        Item item = itemFor12x70RoundId(roundId);
        int count = Math.max(1, minCount + (extraCount > 0 ? rand.nextInt(extraCount) : 0));
        return new ItemStack(item, count);
    }

    private static String roll12x70RoundId(Random rand) {
        // Seventeen bands that sum to 100. The four buckshot loads take 55% (20 + 13 + 12 + 10),
        // the slugs take most of the rest, and Piranha, flechette and AP-20 each get a single roll
        // value, or 1%.
        int roll = rand.nextInt(100);

        if (roll < 20) {
            return "syvilor:12x70_buckshot";
        } else if (roll < 33) {
            return "syvilor:12x70_525_buckshot";
        } else if (roll < 45) {
            return "syvilor:12x70_7mm_buckshot";
        } else if (roll < 55) {
            return "syvilor:12x70_65_express_buckshot";
        } else if (roll < 63) {
            return "syvilor:12x70_lead_slug";
        } else if (roll < 70) {
            return "syvilor:12x70_poleva_3_slug";
        } else if (roll < 76) {
            return "syvilor:12x70_poleva_6u_slug";
        } else if (roll < 81) {
            return "syvilor:12x70_grizzly_40_slug";
        } else if (roll < 85) {
            return "syvilor:12x70_copper_sabot_premier_hp_slug";
        } else if (roll < 88) {
            return "syvilor:12x70_ftx_custom_lite_slug";
        } else if (roll < 91) {
            return "syvilor:12x70_dual_sabot_slug";
        } else if (roll < 93) {
            return "syvilor:12x70_superformance_hp_slug";
        } else if (roll < 95) {
            return "syvilor:12x70_rip";
        } else if (roll < 97) {
            return "syvilor:12x70_makeshift_50_bmg_slug";
        } else if (roll < 98) {
            return "syvilor:12x70_piranha";
        } else if (roll < 99) {
            return "syvilor:12x70_flechette";
        } else {
            return "syvilor:12x70_ap_20_slug";
        }
    }

    private static Item itemFor12x70RoundId(String roundId) {
        // Plain buckshot is the default, so an unknown id turns into the most common round rather
        // than a rare one.
        return switch (roundId) {
            case "syvilor:12x70_lead_slug" -> ModItems.AMMO_12X70_LEAD_SLUG.get();
            case "syvilor:12x70_525_buckshot" -> ModItems.AMMO_12X70_525_BUCKSHOT.get();
            case "syvilor:12x70_65_express_buckshot" -> ModItems.AMMO_12X70_65_EXPRESS_BUCKSHOT.get();
            case "syvilor:12x70_7mm_buckshot" -> ModItems.AMMO_12X70_7MM_BUCKSHOT.get();
            case "syvilor:12x70_piranha" -> ModItems.AMMO_12X70_PIRANHA.get();
            case "syvilor:12x70_flechette" -> ModItems.AMMO_12X70_FLECHETTE.get();
            case "syvilor:12x70_rip" -> ModItems.AMMO_12X70_RIP.get();
            case "syvilor:12x70_superformance_hp_slug" -> ModItems.AMMO_12X70_SUPERFORMANCE_HP_SLUG.get();
            case "syvilor:12x70_grizzly_40_slug" -> ModItems.AMMO_12X70_GRIZZLY_40_SLUG.get();
            case "syvilor:12x70_copper_sabot_premier_hp_slug" -> ModItems.AMMO_12X70_COPPER_SABOT_SLUG.get();
            case "syvilor:12x70_poleva_3_slug" -> ModItems.AMMO_12X70_POLEVA_3_SLUG.get();
            case "syvilor:12x70_dual_sabot_slug" -> ModItems.AMMO_12X70_DUAL_SABOT_SLUG.get();
            case "syvilor:12x70_ftx_custom_lite_slug" -> ModItems.AMMO_12X70_FTX_CUSTOM_LITE_SLUG.get();
            case "syvilor:12x70_poleva_6u_slug" -> ModItems.AMMO_12X70_POLEVA_6U_SLUG.get();
            case "syvilor:12x70_makeshift_50_bmg_slug" -> ModItems.AMMO_12X70_MAKESHIFT_50_BMG_SLUG.get();
            case "syvilor:12x70_ap_20_slug" -> ModItems.AMMO_12X70_AP_20_SLUG.get();
            default -> ModItems.AMMO_12X70_BUCKSHOT.get();
        };
    }

    public static ItemStack roll556x45Ammo(Random rand, int minCount, int extraCount) {
        String roundId = roll556x45RoundId(rand);
        Item item = itemFor556x45RoundId(roundId);
        int count = Math.max(1, minCount + (extraCount > 0 ? rand.nextInt(extraCount) : 0));
        return new ItemStack(item, count);
    }

    public static String roll556x45RoundId(Random rand) {
        // M855 on rolls 0..59 (60%), Shelldrop on 60..99 (40%).
        int roll = rand.nextInt(100);
        if (roll < 60) {
            return "syvilor:5_56x45_m855";
        } else {
            return "syvilor:5_56x45_shelldrop";
        }
    }

    private static Item itemFor556x45RoundId(String roundId) {
        // Only Shelldrop has a case; every other id, M855 included, maps to M855.
        return switch (roundId) {
            case "syvilor:5_56x45_shelldrop" -> ModItems.AMMO_5_56X45_SHELLDROP.get();
            default -> ModItems.AMMO_5_56X45_M855.get();
        };
    }

    /** Always 7.62x54R LPS; only the count is rolled. */
    public static ItemStack roll762x54rAmmo(Random rand, int minCount, int extraCount) {
        int count = Math.max(1, minCount + (extraCount > 0 ? rand.nextInt(extraCount) : 0));
        return new ItemStack(ModItems.AMMO_7_62X54R_LPS.get(), count);
    }

    // ----------------------------------------------------------------------------------------
    // Trader-price tiering
    // ----------------------------------------------------------------------------------------

    // Price percentiles at which each tier ends; a price at or above the last one is HIGH_VALUE.
    private static final double[] TIER_PERCENTILES = new double[] {0.40, 0.65, 0.85, 0.95};

    /** Categories with fewer priced items than this are tiered against all trader prices instead. */
    private static final int MIN_CATEGORY_SAMPLE = 4;

    /**
     * Highest trader price per item. Null means the cache is unbuilt. buildPriceCache assigns it
     * last, so a non-null value means all three tables are ready.
     */
    private static Map<Item, Integer> priceByItem;
    /**
     * Ascending price arrays per category, used as percentile scales. Categories with few prices
     * are still stored here; the MIN_CATEGORY_SAMPLE check happens at lookup.
     */
    private static Map<ItemCategory, int[]> pricesByCategory;

    /** Drops the cached price tables so they are rebuilt from the trader data on next use. */
    public static synchronized void invalidatePriceCache() {
        // Clearing priceByItem is what forces the rebuild, because buildPriceCache tests only that
        // field. ALL_PRICES is left as it is and gets replaced on the next build. The class lock
        // keeps this from interleaving with a build or a lookup.
        priceByItem = null;
        pricesByCategory = null;
    }

    private static synchronized void buildPriceCache() {
        // Returns at once when already built, so the call from every lookup costs one null check.
        // It shares the class lock with lookup and invalidation, so only one build runs at a time.
        if (priceByItem != null) {
            return;
        }
        Map<Item, Integer> prices = new HashMap<>();
        // Across traders keep the highest offer.
        for (TraderData.Trader trader : TraderData.getAll()) {
            for (TraderData.Offer offer : trader.sells()) {
                // Each offer's supplier is resolved here, so the map is keyed by the resolved Item
                // that lookups pass in.
                Item item = offer.item().get();
                // merge keeps the larger value when an item is offered more than once: offers of
                // 1200 and 1500 rubles store 1500.
                prices.merge(item, offer.priceRubles(), Math::max);
            }
        }

        Map<ItemCategory, List<Integer>> grouped = new HashMap<>();
        List<Integer> all = new ArrayList<>();
        for (Map.Entry<Item, Integer> e : prices.entrySet()) {
            // Items whose category lookup returns null are grouped under the null key, which
            // HashMap allows. Every price also goes into the overall list, whatever its category.
            grouped.computeIfAbsent(ItemCategoryRegistry.getCategory(e.getKey()), k -> new ArrayList<>())
                    .add(e.getValue());
            all.add(e.getValue());
        }
        // Publish only after a full build so a concurrent reader never sees a half-filled map.
        Map<ItemCategory, int[]> sorted = new HashMap<>();
        for (Map.Entry<ItemCategory, List<Integer>> e : grouped.entrySet()) {
            if (e.getKey() == null) {
                continue; // uncategorized items are tiered against all prices
            }
            // Each group becomes a sorted int array so percentile can index it directly.
            sorted.put(e.getKey(), e.getValue().stream().mapToInt(Integer::intValue).sorted().toArray());
        }
        // ALL_PRICES is set before the two maps, so by the time priceByItem turns non-null the
        // overall scale is already in place.
        ALL_PRICES = all.stream().mapToInt(Integer::intValue).sorted().toArray();
        pricesByCategory = sorted;
        priceByItem = prices;
    }

    /**
     * Overall ascending price scale, used for uncategorised items and for categories below
     * MIN_CATEGORY_SAMPLE; empty until the first build.
     */
    private static int[] ALL_PRICES = new int[0];

    /**
     * Percentile tier for {@code item} among its category's traded prices, or among all traded
     * prices when the category is too small. Returns {@code null} when no trader sells it
     * (caller falls back to the hand-tuned lists).
     */
    private static synchronized Tier tierFromTraderPrice(Item item) {
        // After this returns, both maps are non-null: this method and the build share the class
        // lock, so an invalidation cannot slip in between.
        buildPriceCache();
        Integer price = priceByItem.get(item);
        if (price == null) {
            return null;
        }

        // A null category finds no entry, because null groups are skipped at build time, and so
        // falls back to ALL_PRICES, as does a category with fewer than four prices.
        int[] scale = pricesByCategory.get(ItemCategoryRegistry.getCategory(item));
        if (scale == null || scale.length < MIN_CATEGORY_SAMPLE) {
            scale = ALL_PRICES;
        }
        // An empty scale offers no value to compare against, so the item goes to the list
        // fallback.
        if (scale.length == 0) {
            return null;
        }

        Tier[] tiers = Tier.values();
        // Walks the bands upward and returns the first whose threshold the price is below, mapping
        // band i to the i-th Tier constant. On a sorted scale of 10, 20, ..., 100 the thresholds
        // are 50, 70, 90 and 100, so a price of 40 is COMMON, 50 is UNCOMMON, 90 is VALUABLE and
        // 100 is HIGH_VALUE.
        for (int i = 0; i < TIER_PERCENTILES.length; i++) {
            // The test is strict, so a price equal to a threshold counts toward the higher tier.
            if (price < percentile(scale, TIER_PERCENTILES[i])) {
                return tiers[i];
            }
        }
        // Reached only when the price is at or above the 95th-percentile value, which includes the
        // highest price on the scale.
        return Tier.HIGH_VALUE;
    }

    /** Value at quantile {@code q} of an ascending-sorted array (clamped to the last element). */
    private static int percentile(int[] sortedPrices, double q) {
        // floor(q × length) picks the element at that rank, and the min keeps the index inside the
        // array. On a four-price scale the indices are 1, 2, 3 and 3, so the last two thresholds
        // coincide and such a scale never yields VALUABLE. An empty array would index -1, which is
        // why the caller rejects empty scales first.
        int idx = Math.min(sortedPrices.length - 1, (int) Math.floor(q * sortedPrices.length));
        return sortedPrices[idx];
    }

    /**
     * Resolves suppliers one at a time and stops at the first match; an empty candidate list
     * returns false. The generic varargs array is only read, never stored or written.
     */
    @SafeVarargs
    private static boolean isAny(Item item, Supplier<? extends Item>... candidates) {
        for (Supplier<? extends Item> candidate : candidates) {
            // Reference comparison, so a match requires the very instance that the supplier
            // returns.
            if (item == candidate.get()) {
                return true;
            }
        }

        return false;
    }
}
