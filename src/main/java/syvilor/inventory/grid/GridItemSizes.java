/*
 * Fills GridItemSizeRegistry with a fixed pair of positive whole numbers for each item, which the
 * trailing comments write as the first value by the second (for example 4x3). The static register
 * method is the only member and is straight-line: no fields, branches or loops, so the registry
 * receives whatever the calls below pass it. Every line first evaluates get() on a ModItems field
 * and then passes the result along. Those get() calls must be able to produce their items by the
 * time register runs: if one throws, the exception leaves the method and no later line runs.
 */
package syvilor.inventory.grid;

import syvilor.items.ModItems;

/**
 * Has no fields and no instance methods, so creating an instance would do nothing. All of its
 * effect comes from calling the static register method.
 */
public class GridItemSizes {

    /**
     * Runs from top to bottom with no conditions. The banner comments only group the lines for a
     * reader and have no effect on the calls. Calling the method a second time issues every call
     * again with the same values. Each entry is self-contained, so an item is added by inserting
     * one more call anywhere in the body. It is moved between sections by moving its line, which
     * changes nothing but the order in which the registry receives it.
     */
    public static void register() {
        // =========================
        // CURRENCIES
        // =========================
        GridItemSizeRegistry.register(ModItems.RUB.get(), 1, 1);
        // The four currency entries use 1 and 1. No call in the method passes a value below 1. The
        // product of the pair is 1×1 = 1, the smallest footprint used here, shared by most
        // ammunition, medical and small barter entries.
        GridItemSizeRegistry.register(ModItems.USD.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.EUR.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.BSCOIN.get(), 1, 1);

        // =========================
        // WEARABLE RIGS & CONTAINERS
        // =========================
        GridItemSizeRegistry.register(ModItems.COMTAC_2.get(), 2, 2); // 2x2
        // Like the neighbouring 2x2 lines, this entry has no trailing comment. The trailing size
        // comments are optional notes and can drift from the arguments, so when they disagree the
        // two integer arguments are what the registry receives.
        GridItemSizeRegistry.register(ModItems.TACTICAL_SPORT.get(), 2, 2);
        GridItemSizeRegistry.register(ModItems.RAZOR.get(), 2, 2); // 2x2

        // The pair 3 and 3 gives a product of 9. That sits between the 2 and 2 entries above (4)
        // and the 4 and 3 entries below (12).
        GridItemSizeRegistry.register(ModItems.THUNDERBOLT.get(), 3, 3);
        // Argument order matters. This line passes 4 then 3, while the entry for ULEY_ARMORED_RIG
        // passes 3 then 4. The trailing comments copy that order ("4x3" against "3x4"), so
        // swapping the two numbers here would register a different pair rather than the same size.
        GridItemSizeRegistry.register(ModItems.COMMANDO.get(), 4, 3); // 4x3
        GridItemSizeRegistry.register(ModItems.M43_A.get(), 4, 3); // 4x3

        // Passes 3 then 4, the transpose of the COMMANDO and M43_A pairs just above. Both give a
        // product of 12, but they are not the same registration because the order of the arguments
        // differs.
        GridItemSizeRegistry.register(ModItems.ULEY_ARMORED_RIG.get(), 3, 4); // 3x4
        // The pair 4 and 4 (product 16) is the largest among the wearable rigs in this block. The
        // pairs for backpack-named entries further down reach 4 by 5 and beyond.
        GridItemSizeRegistry.register(ModItems.POYAS_RIG.get(), 4, 4); // 4x4
        // This entry passes 3 then 2 (product 6). That is smaller than the other rig entries
        // around it apart from the 2 by 3 ones. Its first value is the larger one, the reverse of
        // the SCAV_VEST and SECURITY lines.
        GridItemSizeRegistry.register(ModItems.DIY_IDEA.get(), 3, 2);
        GridItemSizeRegistry.register(ModItems.UMKA.get(), 3, 4); // 3x4

        // These two entries pass 2 then 3, the transpose of the DIY_IDEA pair above. Together they
        // show that the first argument is not always the larger value in this method.
        GridItemSizeRegistry.register(ModItems.SCAV_VEST.get(), 2, 3);
        GridItemSizeRegistry.register(ModItems.SECURITY.get(), 2, 3);

        // The pair 4 and 5 (product 20) is passed here and again for BERKUT two lines down.
        // MBSS_UCP between them uses 4 and 4.
        GridItemSizeRegistry.register(ModItems.SCAVBACKPACK.get(), 4, 5);
        GridItemSizeRegistry.register(ModItems.MBSS_UCP.get(), 4, 4);
        GridItemSizeRegistry.register(ModItems.BERKUT.get(), 4, 5);
        // The pair 5 and 7 gives 35, the second largest product in the whole method.
        GridItemSizeRegistry.register(ModItems.PILGRIM.get(), 5, 7);

        // The pair 6 and 7 gives 42, the largest product of any call in this method. Its 7 is also
        // the largest second value anywhere here. A grid that has to hold this entry needs room
        // for at least 6 by 7 under the same argument order.
        GridItemSizeRegistry.register(ModItems.SIX_SH_118.get(), 6, 7);

        // These three entries sit under the rigs-and-containers banner, but the banner has no
        // effect. PLEXIGLASS at 1 and 1 registers exactly as it would in any other section.
        GridItemSizeRegistry.register(ModItems.PILLBOX.get(), 4, 4);
        // The pair 5 and 5 gives 25, the only square pair above 4 by 4 in the method.
        GridItemSizeRegistry.register(ModItems.MECHANISM.get(), 5, 5);
        GridItemSizeRegistry.register(ModItems.PLEXIGLASS.get(), 1, 1);

        // =========================
        // HEADWEAR
        // =========================
        GridItemSizeRegistry.register(ModItems.BEAR_CAP_BLK.get(), 1, 1); // 1x1
        // Both cap entries here use 1 and 1, matching BEAR_CAP_BLK on the line above.
        GridItemSizeRegistry.register(ModItems.USEC_CAP_COYOTE.get(), 1, 1);
        // USHANKA is the only headwear entry near the caps with a 2 and 2 pair; the caps around it
        // use 1 and 1.
        GridItemSizeRegistry.register(ModItems.USHANKA.get(), 2, 2); // 2x2
        GridItemSizeRegistry.register(ModItems.ARMY_CAP.get(), 1, 1);

        // Every helmet entry from here through MASKA_1SCH_HELMET passes 2 and 2, whether or not
        // its line carries a trailing comment.
        GridItemSizeRegistry.register(ModItems.UNTAR_HELMET.get(), 2, 2); // 2x2
        GridItemSizeRegistry.register(ModItems.KOLPAK_1S_RIOT_HELMET.get(), 2, 2); // 2x2
        GridItemSizeRegistry.register(ModItems.LSHZ_LIGHTWEIGHT_HELMET.get(), 2, 2);
        GridItemSizeRegistry.register(ModItems.TAC_KEK_FAST_MT_HELMET.get(), 2, 2); // 2x2

        // Hard Helmets
        GridItemSizeRegistry.register(ModItems.MSA_ACH_TC_2001_MICH_HELMET.get(), 2, 2);
        // This hard-helmet group repeats the 2 and 2 pair of the helmets above. The subheading
        // comment has no effect on the calls, like the section banners.
        GridItemSizeRegistry.register(ModItems.MSA_ACH_TC_2002_MICH_HELMET.get(), 2, 2);
        GridItemSizeRegistry.register(ModItems.RATNIK_BSH_HELMET.get(), 2, 2);
        GridItemSizeRegistry.register(ModItems.ZSH_1_2M_HELMET_OLIVE_DRAB.get(), 2, 2);
        GridItemSizeRegistry.register(ModItems.ZSH_1_2M_HELMET_BLACK_COVER.get(), 2, 2);
        GridItemSizeRegistry.register(ModItems.ULACH_HELMET_TAN.get(), 2, 2);
        GridItemSizeRegistry.register(ModItems.ULACH_HELMET_BLACK.get(), 2, 2);
        // MASKA_1SCH_HELMET and MASKA_1SCH_FACE_SHIELD are separate entries with separate pairs: 2
        // and 2 here, 2 and 1 on the first face-cover line.
        GridItemSizeRegistry.register(ModItems.MASKA_1SCH_HELMET.get(), 2, 2);

        // =========================
        // FACE COVERS & GLASSES
        // =========================
        GridItemSizeRegistry.register(ModItems.MASKA_1SCH_FACE_SHIELD.get(), 2, 1); // 2x1
        // GHOST_BALACLAVA uses 1 and 1. The two face entries around it pass 2 then 1, first value
        // 2 and second value 1. That is the transpose of the 1 and 2 pairs used for most bottles
        // and cans below.
        GridItemSizeRegistry.register(ModItems.GHOST_BALACLAVA.get(), 1, 1);
        // Passes the same 2 and 1 pair as the face shield. The word "Glasses" in the trailing
        // comment is only a note.
        GridItemSizeRegistry.register(ModItems.AFGLASS.get(), 2, 1); // 2x1 Glasses

        // =========================
        // ARMOR
        // =========================
        GridItemSizeRegistry.register(ModItems.MF_UNTAR.get(), 3, 3); // 3x3

        // The armor entries use three pairs: 3 and 3 (product 9), 3 and 4, and 4 and 3 (both 12).
        GridItemSizeRegistry.register(ModItems.PACA.get(), 3, 3);

        GridItemSizeRegistry.register(ModItems.BNTI_MODULE_3M.get(), 3, 3);

        // Passes 3 then 4, while IOTV_GEN4 two lines down passes 4 then 3. The products match at
        // 12, but as with the rigs the order of the arguments is what separates the two
        // registrations.
        GridItemSizeRegistry.register(ModItems.ARMOR_6B23_1.get(), 3, 4);
        GridItemSizeRegistry.register(ModItems.BNTI_ZHUK_3.get(), 3, 3);
        GridItemSizeRegistry.register(ModItems.IOTV_GEN4.get(), 4, 3); // IOTV Gen4 (4x3)
        // ARMOR_6B13_M repeats the 3 and 4 pair of ARMOR_6B23_1 rather than the 4 and 3 of the
        // line above it.
        GridItemSizeRegistry.register(ModItems.ARMOR_6B13_M.get(), 3, 4);

        // Carriers
        GridItemSizeRegistry.register(ModItems.HEXGRID_PLATE_CARRIER.get(), 3, 3);

        // =========================
        // SECURE CONTAINERS
        // =========================
        GridItemSizeRegistry.register(ModItems.SECURE_CONTAINER_ALPHA.get(), 2, 2);
        // The two secure-container entries differ only in the first value: 2 and 2 (product 4) for
        // ALPHA, 3 and 2 (product 6) for BETA.
        GridItemSizeRegistry.register(ModItems.SECURE_CONTAINER_BETA.get(), 3, 2);

        // =========================
        // FOOD & DRINK
        // =========================
        GridItemSizeRegistry.register(ModItems.MRE.get(), 1, 2);
        // In the food and drink section, entries pass either 1 and 1 or 1 and 2. The exceptions
        // are SALTY_DOG_SAUSAGE at 2 and 1 and PURIFIED_WATER at 2 and 2. A 1 and 2 pair gives a
        // product of 2, twice a 1 and 1 entry.
        GridItemSizeRegistry.register(ModItems.WATER_BOTTLE.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.EMELYA_CROUTONS.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.ARMY_CRACKERS.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.RYE_CROUTONS.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.SLICKERS_BAR.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.ALYONKA_CHOCOLATE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.OATFLAKES.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.SUGAR.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.CONDENSED_MILK.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.DEVILDOG_MAYO.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.CANNED_BEEF_STEW_SMALL.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.CANNED_HERRING.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.CANNED_PACIFIC_SAURY.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.CANNED_BEEF_STEW_LARGE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.CANNED_HUMPBACK_SALMON.get(), 1, 1);
        // The only food entry whose first value is larger than its second. It passes 2 then 1, the
        // transpose of the 1 and 2 lines around it.
        GridItemSizeRegistry.register(ModItems.SALTY_DOG_SAUSAGE.get(), 2, 1);
        GridItemSizeRegistry.register(ModItems.CANNED_SPRATS.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.CANNED_GREEN_PEAS.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.TARKER_DRIED_MEAT.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.INSTANT_NOODLES.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.SQUASH_SPREAD.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.ISKRA_RATION.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.CANNED_DUCK_PATE.get(), 1, 1);

        // The drinks from here to SALEWA follow the same two patterns as the food above, 1 and 1
        // or 1 and 2, with one exception at PURIFIED_WATER.
        GridItemSizeRegistry.register(ModItems.ICE_GREEN_TEA.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.TAR_COLA.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.APPLE_JUICE.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.HOT_ROD.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.MAX_ENERGY.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.VITA_JUICE.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.GRAND_JUICE.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.PINEAPPLE_JUICE.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.RAT_COLA.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.PACK_OF_MILK.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.PEVKO_BEER.get(), 1, 2); // 1x2

        GridItemSizeRegistry.register(ModItems.EMERGENCY_WATER_RATION.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.KVASS.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.AQUAMARI.get(), 1, 2); // 1x2
        // PURIFIED_WATER passes 2 and 2 (product 4). That is the largest pair in the food and
        // drink section, twice the 1 and 2 bottles around it.
        GridItemSizeRegistry.register(ModItems.PURIFIED_WATER.get(), 2, 2);
        GridItemSizeRegistry.register(ModItems.WHISKEY.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.VODKA.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.SALEWA.get(), 1, 2); // 1x2

        // This entry passes 1 and 1 and is the last call before the medical banner. Its place in
        // the drinks group comes only from its position in the code.
        GridItemSizeRegistry.register(ModItems.AI2.get(), 1, 1);

        // =========================
        // MEDICAL
        // =========================
        GridItemSizeRegistry.register(ModItems.CAR_FIRST_AID_KIT.get(), 2, 1);
        // CAR_FIRST_AID_KIT above and CMS here both pass 2 then 1. SURV12 passes 3 then 1 (product
        // 3), the largest first value among the medical entries. GRIZZLY at 2 and 2 has the
        // largest product there, 4.
        GridItemSizeRegistry.register(ModItems.CMS.get(), 2, 1);
        GridItemSizeRegistry.register(ModItems.SURV12.get(), 3, 1);
        GridItemSizeRegistry.register(ModItems.ANALGIN.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.SPLINT.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.ALUMINUM_SPLINT.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.TIGZRESQ_SPLINT.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.BANDAGE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.IFAK.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AFAK.get(), 1, 1);
        // GRIZZLY is the only medical entry with a 2 and 2 pair; the other kits here use 1 and 1
        // or a first value of 2 or 3 with a second value of 1.
        GridItemSizeRegistry.register(ModItems.GRIZZLY.get(), 2, 2);
        GridItemSizeRegistry.register(ModItems.ARMY_BANDAGE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.TOURNIQUET.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.HEMOSTAT.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.CALOK_B.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AUGMENTIN.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.IBUPROFEN.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.VASELINE_BALM.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.GOLDENSTAR_BALM.get(), 1, 1);

        // =========================
        // TOOLS & PARTS
        // =========================
        GridItemSizeRegistry.register(ModItems.MEASURING_TAPE.get(), 1, 1);
        // Most tool and part entries use 1 and 1. The larger pairs in this section are spread
        // through it, for example MILITARY_BATTERY at 4 and 2 and FIERCE_BLOW_SLEDGEHAMMER at 2
        // and 5.
        GridItemSizeRegistry.register(ModItems.WD40.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.NIPPERS.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.PLIERS_ELITE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.TP200_TNT_BRICK.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.F1_GRENADE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.M67_GRENADE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.NIXXOR_LENS.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.WORKING_LCD.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.BUNDLE_OF_WIRES.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.SSD_DRIVE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.CRICKENT_LIGHTER.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.ZIBBO_LIGHTER.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.LIGHT_BULB.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.ENERGY_SAVING_LAMP.get(), 1, 1);

        GridItemSizeRegistry.register(ModItems.CAPACITORS.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.SPARK_PLUG.get(), 1, 1);
        // This line passes 1 and 2, in line with WORKING_LCD and WATER_FILTER in this section.
        GridItemSizeRegistry.register(ModItems.BULBEX_CABLE_CUTTER.get(), 1, 2); // 1x2

        GridItemSizeRegistry.register(ModItems.PHASE_CONTROL_RELAY.get(), 1, 1);
        // ELECTRIC_MOTOR and POWER_SUPPLY_UNIT both pass 2 and 2 (product 4), more than the 1 and
        // 1 parts around them.
        GridItemSizeRegistry.register(ModItems.ELECTRIC_MOTOR.get(), 2, 2);
        GridItemSizeRegistry.register(ModItems.POWER_SUPPLY_UNIT.get(), 2, 2);
        GridItemSizeRegistry.register(ModItems.METAL_SPARE_PARTS.get(), 1, 1);

        // Passes 2 then 1. The two entries below it use 1 and 1, so the first value is the only
        // one that differs.
        GridItemSizeRegistry.register(ModItems.GAS_MASK_AIR_FILTER.get(), 2, 1);
        GridItemSizeRegistry.register(ModItems.MILITARY_POWER_FILTER.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.MILITARY_CORRUGATED_TUBE.get(), 1, 1);

        GridItemSizeRegistry.register(ModItems.IRIDIUM_MILITARY_THERMAL_VISION_MODULE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.TSHAPED_PLUG.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.UZRGM_GRENADE_FUZE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.VPX_FLASH_STORAGE_MODULE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.VIRTEX_PROGRAMMABLE_PROCESSOR.get(), 1, 1);

        GridItemSizeRegistry.register(ModItems.WATER_FILTER.get(), 1, 2); // 1x2

        GridItemSizeRegistry.register(ModItems.WILSTON_CIGARETTES.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.POWER_CORD.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.CPU_FAN.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.PRINTED_CIRCUIT_BOARD.get(), 1, 1);

        GridItemSizeRegistry.register(ModItems.SILICONE_TUBE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.PRESSURE_GAUGE.get(), 2, 1); // 2x1
        // The pair 4 and 2 gives 8, the largest product in the tools and parts section before the
        // sledgehammer line.
        GridItemSizeRegistry.register(ModItems.MILITARY_BATTERY.get(), 4, 2);
        GridItemSizeRegistry.register(ModItems.RADIATOR_HELIX.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.PIPE_GRIP_WRENCH.get(), 1, 2);
        GridItemSizeRegistry.register(ModItems.ANALOG_THERMOMETER.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.PAID_ANTI_ROACH_SPRAY.get(), 1, 2);
        GridItemSizeRegistry.register(ModItems.CAN_OF_WHITE_SALT.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.SURVL_SURVIVOR_LIGHTER.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.WI_FI_CAMERA.get(), 1, 1);

        GridItemSizeRegistry.register(ModItems.FLEECE_FABRIC.get(), 2, 1); // 2x1
        // The pair 2 and 5 gives 10, the largest product in the tools and parts section. Its
        // second value of 5 is the largest second value in the method outside the rig and backpack
        // entries.
        GridItemSizeRegistry.register(ModItems.FIERCE_BLOW_SLEDGEHAMMER.get(), 2, 5);
        GridItemSizeRegistry.register(ModItems.METAL_CUTTING_SCISSORS.get(), 1, 2);
        GridItemSizeRegistry.register(ModItems.TOOLSET.get(), 2, 2);
        GridItemSizeRegistry.register(ModItems.CORRUGATED_HOSE.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.DUCT_TAPE.get(), 1, 1);
        // Passes 1 and 3. SHUSTRILO_SEALING_FOAM under the firearm-parts banner repeats the same
        // pair.
        GridItemSizeRegistry.register(ModItems.XENOMORPH_SEALING_FOAM.get(), 1, 3);

        GridItemSizeRegistry.register(ModItems.ELECTRIC_DRILL.get(), 2, 2);
        GridItemSizeRegistry.register(ModItems.SEWING_KIT.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AWL.get(), 1, 1);

        // =========================
        // FIREARM PARTS & ATTACHMENTS
        // =========================
        GridItemSizeRegistry.register(ModItems.MOSIN_KOCHETOV_MOUNT.get(), 1, 1);
        // Firearm-part entries pass either 1 and 1 or 2 and 1, except for the two barrel entries
        // at 3 and 1 and the two 2 and 1 suppressor entries. None of the entries in this section
        // has a second value above 1.
        GridItemSizeRegistry.register(ModItems.OP_SKS_DOVETAIL_MOUNT.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.MFI_HK_MOUNT.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.GLOCK17_SLIDE.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.AKM_DUST_COVER.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.AK74M_DUST_COVER.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.TWS_DOG_LEG_RAIL.get(), 2, 1);
        GridItemSizeRegistry.register(ModItems.AKM_GAS_TUBE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AK74_GAS_TUBE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.TROY_FULL_LENGTH_RAIL.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.AKS74U_WOODEN_HANDGUARD.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.MP5_WT_HANDGUARD.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.MP5_HX5_HANDGUARD.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.AKS74U_B11_HANDGUARD.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.M4_CARBINE_HANDGUARD.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.M4_FRONT_SIGHT.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.MK12_GAS_BLOCK.get(), 1, 1);
        // The barrel entries pass 3 then 1 (product 3), the largest pair among the firearm parts.
        GridItemSizeRegistry.register(ModItems.AR15_BARREL_14_5.get(), 3, 1);
        GridItemSizeRegistry.register(ModItems.MOLOT_ARMS_16_BARREL.get(), 3, 1);
        GridItemSizeRegistry.register(ModItems.USGI_A2_FLASH_HIDER.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.ROTOR43_SUPPRESSOR.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.M4SS_STOCK.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.ADAR_WOODEN_STOCK.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.COLT_A2_BUFFER_TUBE.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.COLT_A2_PISTOL_GRIP.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.LMT_SOPMOD_STOCK_BLK.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.LMT_SOPMOD_STOCK_FDE.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.KAC_RIS_HANDGUARD.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.ADAR_WOODEN_HANDGUARD.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.DD_RIS_II_95_BLK.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.DD_RIS_II_95_CB.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.AK74_WOODEN_HANDGUARD.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AKM_WOODEN_HANDGUARD.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AK74M_POLYMER_HANDGUARD.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.CAF_WOODEN_FOREGRIP.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AK100_HANDGUARD.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.SOK_12_POLYMER_HANDGUARD.get(), 1, 1);
        // MTU002S_HANDGUARD passes 2 and 1 without a trailing comment, the same pair as
        // B30_HANDGUARD two lines down, which carries one.
        GridItemSizeRegistry.register(ModItems.MTU002S_HANDGUARD.get(), 2, 1);
        GridItemSizeRegistry.register(ModItems.B10M_B19_HANDGUARD.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.B30_HANDGUARD.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.MOE_AKM_HANDGUARD_BLACK.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.MOE_AKM_HANDGUARD_FDE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.MOE_AKM_HANDGUARD_OD.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.MOE_AKM_HANDGUARD_PLUM.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.MOE_AKM_HANDGUARD_SG.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.VPO136_HANDGUARD.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.PU_SCOPE_RING_MOUNT.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.PU_SCOPE_3_5X.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.EOTECH_XPS3_2.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.EOTECH_XPS3_0.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AR15_CARRY_HANDLE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.COLT_A2_REAR_SIGHT.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AKM_REAR_SIGHT.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AKM_MUZZLE_BRAKE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AK74_MUZZLE_BRAKE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AKS74U_MUZZLE_BRAKE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.PBS1_SUPPRESSOR.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.KAC_VERTICAL_FOREGRIP.get(), 1, 1);

        // These six entries appear after the attachment lines but before the ammunition banner, so
        // in the code they fall under the firearm-parts heading. Placement has no effect on what
        // each call registers.
        GridItemSizeRegistry.register(ModItems.LEATHERMAN_MULTITOOL.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.BOLTS.get(), 1, 1);
        // Repeats the 1 and 3 pair of XENOMORPH_SEALING_FOAM; it is the only entry in this section
        // with a second value above 1.
        GridItemSizeRegistry.register(ModItems.SHUSTRILO_SEALING_FOAM.get(), 1, 3);
        GridItemSizeRegistry.register(ModItems.PACK_OF_NAILS.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.ARAMID_FIBER_FABRIC.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.WRENCH.get(), 1, 1);

        // =========================
        // AMMUNITION
        // =========================
        GridItemSizeRegistry.register(ModItems.AMMO_9X19_PST.get(), 1, 1);
        // Every ammunition entry from the first 9x19 line through the last 5.45x39 line passes 1
        // and 1. A maintainer adding a new round to this block can follow that pattern.
        GridItemSizeRegistry.register(ModItems.AMMO_9X19_M882.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_9X19_RIP.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_9X19_QUAKEMAKER.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_9X19_PSO.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_9X19_LUGER_CCI.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_9X19_GREEN_TRACER.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_9X19_AP_6_3.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_9X19_PBP.get(), 1, 1);

        GridItemSizeRegistry.register(ModItems.AMMO_12X70_BUCKSHOT.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_12X70_LEAD_SLUG.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_12X70_525_BUCKSHOT.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_12X70_65_EXPRESS_BUCKSHOT.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_12X70_7MM_BUCKSHOT.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_12X70_PIRANHA.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_12X70_FLECHETTE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_12X70_RIP.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_12X70_SUPERFORMANCE_HP_SLUG.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_12X70_GRIZZLY_40_SLUG.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_12X70_COPPER_SABOT_SLUG.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_12X70_POLEVA_3_SLUG.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_12X70_DUAL_SABOT_SLUG.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_12X70_FTX_CUSTOM_LITE_SLUG.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_12X70_POLEVA_6U_SLUG.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_12X70_MAKESHIFT_50_BMG_SLUG.get(), 1, 1);

        // This slug entry stands apart from the other 12x70 lines only by a blank line. It
        // registers the same 1 and 1 pair.
        GridItemSizeRegistry.register(ModItems.AMMO_12X70_AP_20_SLUG.get(), 1, 1);

        GridItemSizeRegistry.register(ModItems.AMMO_7_62X39_PS.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_7_62X51_BCP_FMJ.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_7_62X51_M61.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_7_62X51_M62.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_7_62X51_M80.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_7_62X51_M80A1.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_7_62X51_M993.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_7_62X51_TCW_SP.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_7_62X51_ULTRA_NOSLER.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_7_62X51_BALL_11.get(), 1, 1);

        GridItemSizeRegistry.register(ModItems.AMMO_7_62X39_BP.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_7_62X39_FMJ.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_7_62X39_HP.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_7_62X39_MAI_AP.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_7_62X39_PP.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_7_62X39_SP.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_7_62X39_T45M.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_7_62X39_US.get(), 1, 1);

        GridItemSizeRegistry.register(ModItems.AMMO_366_TKM_FMJ.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_366_TKM_GEKSA.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_366_TKM_EKO.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_366_TKM_AP_M.get(), 1, 1);

        // This section's only 7.62x54R entry, again at 1 and 1.
        GridItemSizeRegistry.register(ModItems.AMMO_7_62X54R_LPS.get(), 1, 1);

        GridItemSizeRegistry.register(ModItems.AMMO_5_56X45_M855.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_5_56X45_SHELLDROP.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_5_56X45_HP.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_5_56X45_M855A1.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_5_56X45_M856.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_5_56X45_M856A1.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_5_56X45_M995.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_5_56X45_MK255.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_5_56X45_MK318.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_5_56X45_SSA_AP.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_5_56X45_WARMAGEDDON.get(), 1, 1);

        GridItemSizeRegistry.register(ModItems.AMMO_5_45X39_7N40.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_5_45X39_BP.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_5_45X39_BS.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_5_45X39_BT.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_5_45X39_FMJ.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_5_45X39_HP.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_5_45X39_PP.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_5_45X39_PPBS.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_5_45X39_PRS.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_5_45X39_PS.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_5_45X39_SP.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_5_45X39_T.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AMMO_5_45X39_US.get(), 1, 1);

        // =========================
        // FIREARMS
        // =========================
        GridItemSizeRegistry.register(ModItems.M9A3.get(), 2, 1); // 2x1
        // Passes 2 then 1, like the other two pistol entries around it. MP133 below passes 5 then
        // 1 (product 5), a larger first value with the same second value of 1.
        GridItemSizeRegistry.register(ModItems.GLOCK17.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.MP443.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.MP133.get(), 5, 1);

        // The 4 and 2 pair (product 8) is shared by these entries and by AK102, AK104, AK105 and
        // AKS_74U below. The longer rifles use 5 and 2 (product 10).
        GridItemSizeRegistry.register(ModItems.MP5.get(), 4, 2);
        GridItemSizeRegistry.register(ModItems.SAIGA9.get(), 4, 2);
        GridItemSizeRegistry.register(ModItems.SAIGA12K.get(), 5, 2); // 5x2

        GridItemSizeRegistry.register(ModItems.VITYAZ.get(), 4, 2);

        // The rifle entries from here through AK101 all pass 5 and 2. The three lines after them
        // drop the first value to 4 while keeping the second at 2.
        GridItemSizeRegistry.register(ModItems.AKM.get(), 5, 2); // 5x2
        GridItemSizeRegistry.register(ModItems.AKMS.get(), 5, 2); // 5x2
        GridItemSizeRegistry.register(ModItems.VPO_136.get(), 5, 2);
        GridItemSizeRegistry.register(ModItems.VPO_101.get(), 5, 2); // 5x2
        GridItemSizeRegistry.register(ModItems.VPO_209.get(), 5, 2); // 5x2
        GridItemSizeRegistry.register(ModItems.AK74.get(), 5, 2); // 5x2
        GridItemSizeRegistry.register(ModItems.AK74M.get(), 5, 2); // 5x2
        GridItemSizeRegistry.register(ModItems.AK103.get(), 5, 2); // 5x2
        GridItemSizeRegistry.register(ModItems.AK101.get(), 5, 2); // 5x2
        // AK102, AK104 and AK105 pass 4 and 2 rather than the 5 and 2 of the lines just above, so
        // the first value is the only one that changes.
        GridItemSizeRegistry.register(ModItems.AK102.get(), 4, 2);
        GridItemSizeRegistry.register(ModItems.AK104.get(), 4, 2);
        GridItemSizeRegistry.register(ModItems.AK105.get(), 4, 2);

        GridItemSizeRegistry.register(ModItems.M4A1.get(), 5, 2); // 5x2
        GridItemSizeRegistry.register(ModItems.ADAR_2_15.get(), 5, 2);

        GridItemSizeRegistry.register(ModItems.AKS_74U.get(), 4, 2);

        // MOSIN passes 6 then 1, one of only two calls with a first value of 6; the other is
        // SIX_SH_118 in the rig section. SKS and OP_SKS below keep the second value of 1 with a
        // first value of 5.
        GridItemSizeRegistry.register(ModItems.MOSIN.get(), 6, 1); // 6x1
        GridItemSizeRegistry.register(ModItems.SKS.get(), 5, 1);
        GridItemSizeRegistry.register(ModItems.OP_SKS.get(), 5, 1);
        // Passes 2 then 1, the same pair as the pistols, although it sits with the rifles.
        GridItemSizeRegistry.register(ModItems.SIX_KH5_BAYONET.get(), 2, 1);

        // =========================
        // QUEST & BARTER LOOT
        // =========================
        GridItemSizeRegistry.register(ModItems.BODY_ARMOR_REPAIR_KIT.get(), 3, 2);

        // The barter entries mix many pairs: mostly 1 and 1 or 1 and 2, with larger ones such as 4
        // and 4 for LUCKY_SCAV_JUNK_BOX and 3 and 3 for MR_HOLODILNICK_THERMAL_BAG and
        // FP100_FILTER_ABSORBER.
        GridItemSizeRegistry.register(ModItems.MAJAICA_COFFEE_BEANS.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.SODIUM_BICARBONATE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.CHIMNEY_DRAIN_CLEANER.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.MAGNET.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.DVD_DRIVE.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.GREENBAT_BATTERY.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.CYCLON_BATTERY.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.D_SIZE_BATTERY.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.AA_BATTERY.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.FIERCE_HATCHLING_MOONSHINE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.GOLDEN_NECK_CHAIN.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.GOLD_SKULL_RING.get(), 1, 1);
        // The pair 4 and 4 gives 16, the largest product in the quest and barter section.
        GridItemSizeRegistry.register(ModItems.LUCKY_SCAV_JUNK_BOX.get(), 4, 4);

        GridItemSizeRegistry.register(ModItems.ROLER_SUBMARINER_WATCH.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.CHRISTMAS_TREE_ORNAMENT_RED.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.CHRISTMAS_TREE_ORNAMENT_SILVER.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.CHRISTMAS_TREE_ORNAMENT_VIOLET.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.PHASED_ARRAY_ELEMENT.get(), 2, 2);
        GridItemSizeRegistry.register(ModItems.ADVANCED_CURRENT_CONVERTER.get(), 2, 2);
        // HAND_DRILL and CAR_BATTERY both pass 3 then 2 (product 6), the same pair
        // BODY_ARMOR_REPAIR_KIT uses at the top of the section.
        GridItemSizeRegistry.register(ModItems.HAND_DRILL.get(), 3, 2);
        GridItemSizeRegistry.register(ModItems.CAR_BATTERY.get(), 3, 2);
        GridItemSizeRegistry.register(ModItems.PROPANE_TANK.get(), 2, 2);
        GridItemSizeRegistry.register(ModItems.MR_HOLODILNICK_THERMAL_BAG.get(), 3, 3);

        // DOGTAG_CASE passes 1 and 1, so despite its name it is registered at the smallest pair in
        // the method.
        GridItemSizeRegistry.register(ModItems.DOGTAG_CASE.get(), 1, 1); // 1x1

        GridItemSizeRegistry.register(ModItems.AMMUNITION_CASE.get(), 2, 2);
        GridItemSizeRegistry.register(ModItems.WEAPON_PARTS.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.FIREKLEAN_GUN_LUBE.get(), 1, 1);

        GridItemSizeRegistry.register(ModItems.CAN_OF_THERMITE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.CORDURA_POLYAMIDE_FABRIC.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.PC_CPU.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.FORTY_TWO_SIGNATURE_BLEND_ENGLISH_TEA.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.APOLLO_SOYUZ_CIGARETTES.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.BEAR_BUDDY_PLUSH_TOY.get(), 2, 2); // 2x2
        GridItemSizeRegistry.register(ModItems.ARSENIY_BUCKWHEAT.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.DR_LUPOS_COFFEE_BEANS.get(), 1, 1);
        // The pair 3 and 3 (product 9) matches MR_HOLODILNICK_THERMAL_BAG earlier in this section.
        GridItemSizeRegistry.register(ModItems.FP100_FILTER_ABSORBER.get(), 3, 3);
        GridItemSizeRegistry.register(ModItems.JAR_OF_PICKLES.get(), 1, 2); // 1x2

        GridItemSizeRegistry.register(ModItems.MALBORO_CIGARETTES.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.OFZ_SHELL.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.PARACORD.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.PRESS_PASS.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.RIPSTOP_FABRIC.get(), 2, 1); // 2x1

        GridItemSizeRegistry.register(ModItems.ALKALINE_CLEANER.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.KEKTAPE_DUCT_TAPE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.SET_OF_FILES_MASTER.get(), 2, 2); // 2x2
        GridItemSizeRegistry.register(ModItems.RATCHET_WRENCH.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.INSULATING_TAPE.get(), 1, 1);

        // Passes 1 then 3, the only 1 and 3 pair in this section. The other two 1 and 3 entries
        // are the sealing foams.
        GridItemSizeRegistry.register(ModItems.CAT_FIGURINE.get(), 1, 3); // 1x3
        GridItemSizeRegistry.register(ModItems.ROUND_PLIERS.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.TECH_MANUAL.get(), 1, 2); // 1x2

        GridItemSizeRegistry.register(ModItems.GOLDEN_ROOSTER_FIGURINE.get(), 2, 2); // 2x2
        GridItemSizeRegistry.register(ModItems.PACK_OF_SCREWS.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.POXERAM_COLD_WELDING.get(), 1, 1);
        // Passes 3 then 2 (product 6), the largest of the figurine entries.
        // GOLDEN_ROOSTER_FIGURINE uses 2 and 2 and CAT_FIGURINE uses 1 and 3.
        GridItemSizeRegistry.register(ModItems.BRONZE_LION_FIGURINE.get(), 3, 2);

        GridItemSizeRegistry.register(ModItems.CLASSIC_MATCHES.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.DRY_FUEL.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.GUNPOWDER_KITE.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.HUNTING_MATCHES.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.SCREW_NUTS.get(), 1, 1);

        // =========================
        // MATERIALS
        // =========================
        GridItemSizeRegistry.register(ModItems.INTELLIGENCE_FOLDER.get(), 2, 1); // 2x1
        // The materials entries use only three pairs: 1 and 1, 2 and 1, and 1 and 2 (for
        // MILITARY_GYROTACHOMETER).
        GridItemSizeRegistry.register(ModItems.VORON_NOTE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.TOPOGRAPHIC_SURVEY_MAPS.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.FACTORY_PLAN_MAP.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.SECURE_FLASH_DRIVE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.DAMAGED_HARD_DRIVE.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.MILITARY_CABLE.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.MILITARY_COFDM_TRANSMITTER.get(), 2, 1); // 2x1
        GridItemSizeRegistry.register(ModItems.MILITARY_GYROTACHOMETER.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.GPS_SIGNAL_AMPLIFIER_UNIT.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.MILITARY_FLASH_DRIVE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.SECURE_MAGNETIC_TAPE_CASSETTE.get(), 1, 1);

        // =========================
        // VALUABLES (BARTER)
        // =========================
        GridItemSizeRegistry.register(ModItems.TOILET_PAPER.get(), 1, 1);
        // The valuables entries also use only 1 and 1 or 1 and 2. The 1 and 2 lines are those
        // carrying the trailing "1x2" comment.
        GridItemSizeRegistry.register(ModItems.TOOTHPASTE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.SOAP.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.STRIKE_CIGARETTES.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.BAKEEZY_COOK_BOOK.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.SLIM_DIARY.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.DIARY.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.CHAINLET.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.BEAR_DOGTAG.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.USEC_DOGTAG.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.HORSE_FIGURINE.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.ANTIQUE_TEAPOT.get(), 1, 2); // 1x2

        // =========================
        // MARKET EXTRA ITEMS
        // =========================
        GridItemSizeRegistry.register(ModItems.DISPOSABLE_SYRINGE.get(), 1, 1);
        // Every entry under this market banner passes 1 and 1, the same as most medical entries.
        GridItemSizeRegistry.register(ModItems.PILE_OF_MEDS.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.OLOLO_MULTIVITAMINS.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.SALINE_SOLUTION.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.MEDICAL_TOOLS.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.MEDICAL_BLOODSET.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.OPHTHALMOSCOPE.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.LEDX_SKIN_TRANSILLUMINATOR.get(), 1, 1);

        // =========================
        // MAGAZINES (MAGS)
        // =========================
        GridItemSizeRegistry.register(ModItems.M9A3_MAG_17.get(), 1, 1);
        // The pistol-magazine entries here and on the line above pass 1 and 1. The other magazine
        // entries pass 1 and 2, except SAIGA12_MAG_5 and VPO101_MAG_5 at 1 and 1 and MOLOT_MAG_75
        // at 2 and 2.
        GridItemSizeRegistry.register(ModItems.GLOCK17_MAG_17.get(), 1, 1);
        GridItemSizeRegistry.register(ModItems.MP443_MAG_18.get(), 1, 1);

        GridItemSizeRegistry.register(ModItems.MP5_MAG_30.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.X5_MAG_50.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.VITYAZ_MAG_30.get(), 1, 2); // 1x2

        GridItemSizeRegistry.register(ModItems.SAIGA12_MAG_5.get(), 1, 1);
        // MOLOT_MAG_75 is the only magazine entry with a 2 and 2 pair (product 4), twice the 1 and
        // 2 magazines.
        GridItemSizeRegistry.register(ModItems.MOLOT_MAG_75.get(), 2, 2); // 2x2

        GridItemSizeRegistry.register(ModItems.AKM_MAG_30.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.VPO101_MAG_5.get(), 1, 1);

        GridItemSizeRegistry.register(ModItems.AK74_MAG_30.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.AK74_6L23_MAG_30.get(), 1, 2); // 1x2
        // This entry with the _60 suffix passes the same 1 and 2 pair as the _30 entries around
        // it, so the number in the name does not change what is registered.
        GridItemSizeRegistry.register(ModItems.AK74_6L31_MAG_60.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.AK103_MAG_30.get(), 1, 2); // 1x2
        GridItemSizeRegistry.register(ModItems.AK101_MAG_30.get(), 1, 2); // 1x2
        // The last call in the method. Once it returns, the method ends with no further work, so
        // any item without a line in this body is never passed to GridItemSizeRegistry here.
        GridItemSizeRegistry.register(ModItems.STANAG_MAG_30.get(), 1, 2); // 1x2
    }
}
