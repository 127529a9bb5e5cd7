package syvilor.inventory.grid;

import syvilor.items.ModItems;

/**
 * Fills ItemWeightRegistry with one whole-number weight per item, in the gram units the note
 * inside the class uses for currency. Nothing else in this class holds state, so register() is the
 * only effect. Each ModItems entry is fetched with get() when register() runs, not when the class
 * loads, so the call must come after those entries can be resolved. An item with no line here gets
 * no entry from this method.
 */
public class GridItemWeights {

    /*
    Формула веса:
    1. USD and EUR +0 гр.
     */

    public static void register() {
        // All four currencies get 0, RUB and BSCOIN as well as the USD and EUR named in the note
        // above. The expression 1*0 is a constant 0, so changing the 1 alone still yields 0. To
        // give a currency weight, replace the whole expression with the new number.
        ItemWeightRegistry.register(ModItems.RUB.get(), (int) (1*0));
        ItemWeightRegistry.register(ModItems.USD.get(), (int) (1*0));
        ItemWeightRegistry.register(ModItems.EUR.get(), (int) (1*0));
        ItemWeightRegistry.register(ModItems.BSCOIN.get(), (int) (1*0));

        // Every (int) cast in this method wraps an int literal and changes nothing, e.g. (int) (
        // 700) is just 700. The value passed is the literal itself, so a weight is edited by
        // changing that number only. Values must stay whole numbers: a fractional literal would
        // compile only because of the cast, and it would be cut toward zero, so 48.9 would become
        // 48.
        ItemWeightRegistry.register(ModItems.COMTAC_2.get(), (int) ( 700));
        ItemWeightRegistry.register(ModItems.TACTICAL_SPORT.get(), (int) ( 600));
        ItemWeightRegistry.register(ModItems.RAZOR.get(), (int) ( 430));
        ItemWeightRegistry.register(ModItems.THUNDERBOLT.get(), (int) ( 620));
        ItemWeightRegistry.register(ModItems.COMMANDO.get(), (int) ( 1350));
        ItemWeightRegistry.register(ModItems.M43_A.get(), (int) ( 1300));
        ItemWeightRegistry.register(ModItems.POYAS_RIG.get(), (int) ( 1700));

        ItemWeightRegistry.register(ModItems.DIY_IDEA.get(), (int) ( 220));
        ItemWeightRegistry.register(ModItems.UMKA.get(), (int) ( 1200));
        ItemWeightRegistry.register(ModItems.SCAV_VEST.get(), (int) ( 400));
        ItemWeightRegistry.register(ModItems.SECURITY.get(), (int) ( 510));
        ItemWeightRegistry.register(ModItems.SCAVBACKPACK.get(), (int) ( 2214));
        ItemWeightRegistry.register(ModItems.MBSS_UCP.get(), (int) ( 1100));
        ItemWeightRegistry.register(ModItems.BERKUT.get(), (int) ( 1000));
        ItemWeightRegistry.register(ModItems.PILGRIM.get(), (int) ( 3480));
        ItemWeightRegistry.register(ModItems.SIX_SH_118.get(), (int) ( 3500));
        ItemWeightRegistry.register(ModItems.PILLBOX.get(), (int) ( 2338));

        ItemWeightRegistry.register(ModItems.MECHANISM.get(), (int) ( 997));
        ItemWeightRegistry.register(ModItems.PLEXIGLASS.get(), (int) ( 700));
        ItemWeightRegistry.register(ModItems.BEAR_CAP_BLK.get(), (int) ( 100));
        ItemWeightRegistry.register(ModItems.USEC_CAP_COYOTE.get(), (int) ( 100));
        ItemWeightRegistry.register(ModItems.USHANKA.get(), (int) ( 350));
        ItemWeightRegistry.register(ModItems.ARMY_CAP.get(), (int) ( 100));
        ItemWeightRegistry.register(ModItems.UNTAR_HELMET.get(), (int) ( 2200));
        ItemWeightRegistry.register(ModItems.KOLPAK_1S_RIOT_HELMET.get(), (int) ( 1900));
        ItemWeightRegistry.register(ModItems.LSHZ_LIGHTWEIGHT_HELMET.get(), (int) ( 950));
        ItemWeightRegistry.register(ModItems.TAC_KEK_FAST_MT_HELMET.get(), (int) ( 450));
        ItemWeightRegistry.register(ModItems.MSA_ACH_TC_2001_MICH_HELMET.get(), (int) ( 1400));
        ItemWeightRegistry.register(ModItems.MSA_ACH_TC_2002_MICH_HELMET.get(), (int) ( 1450));
        ItemWeightRegistry.register(ModItems.RATNIK_BSH_HELMET.get(), (int) ( 1300));
        // The two ZSH_1_2M variants share 3700. Colour variants throughout keep one value each:
        // ULACH at 1900, LMT_SOPMOD at 148, DD_RIS_II_95 at 279 and the five MOE_AKM handguards at
        // 221. A change to one variant leaves the others as they are.
        ItemWeightRegistry.register(ModItems.ZSH_1_2M_HELMET_OLIVE_DRAB.get(), (int) ( 3700));
        ItemWeightRegistry.register(ModItems.ZSH_1_2M_HELMET_BLACK_COVER.get(), (int) ( 3700));

        ItemWeightRegistry.register(ModItems.ULACH_HELMET_TAN.get(), (int) ( 1900));
        ItemWeightRegistry.register(ModItems.ULACH_HELMET_BLACK.get(), (int) ( 1900));
        ItemWeightRegistry.register(ModItems.MASKA_1SCH_HELMET.get(), (int) ( 2600));
        ItemWeightRegistry.register(ModItems.MASKA_1SCH_FACE_SHIELD.get(), (int) ( 1100));
        ItemWeightRegistry.register(ModItems.GHOST_BALACLAVA.get(), (int) ( 100));

        ItemWeightRegistry.register(ModItems.PACA.get(), (int) ( 3500));
        ItemWeightRegistry.register(ModItems.BNTI_MODULE_3M.get(), (int) ( 6000));
        ItemWeightRegistry.register(ModItems.ARMOR_6B23_1.get(), (int) ( 3300));
        ItemWeightRegistry.register(ModItems.BNTI_ZHUK_3.get(), (int) ( 2370));
        ItemWeightRegistry.register(ModItems.IOTV_GEN4.get(), (int) ( 8180));
        ItemWeightRegistry.register(ModItems.ARMOR_6B13_M.get(), (int) ( 2800));
        ItemWeightRegistry.register(ModItems.HEXGRID_PLATE_CARRIER.get(), (int) ( 1020));

        ItemWeightRegistry.register(ModItems.MF_UNTAR.get(), (int) ( 8500));
        ItemWeightRegistry.register(ModItems.AFGLASS.get(), (int) ( 110));
        // The two secure containers get 600 and 800. These values are set here the same way as for
        // any other item.
        ItemWeightRegistry.register(ModItems.SECURE_CONTAINER_ALPHA.get(), (int) ( 600));
        ItemWeightRegistry.register(ModItems.SECURE_CONTAINER_BETA.get(), (int) ( 800));

        ItemWeightRegistry.register(ModItems.MRE.get(), (int) ( 740));
        ItemWeightRegistry.register(ModItems.WATER_BOTTLE.get(), (int) ( 650));

        ItemWeightRegistry.register(ModItems.EMELYA_CROUTONS.get(), (int) ( 400));
        ItemWeightRegistry.register(ModItems.ARMY_CRACKERS.get(), (int) ( 200));
        ItemWeightRegistry.register(ModItems.RYE_CROUTONS.get(), (int) ( 400));
        ItemWeightRegistry.register(ModItems.SLICKERS_BAR.get(), (int) ( 48));
        ItemWeightRegistry.register(ModItems.ALYONKA_CHOCOLATE.get(), (int) ( 100));
        ItemWeightRegistry.register(ModItems.OATFLAKES.get(), (int) ( 400));
        ItemWeightRegistry.register(ModItems.SUGAR.get(), (int) ( 500));

        ItemWeightRegistry.register(ModItems.CONDENSED_MILK.get(), (int) ( 440));
        ItemWeightRegistry.register(ModItems.DEVILDOG_MAYO.get(), (int) ( 850));
        ItemWeightRegistry.register(ModItems.CANNED_BEEF_STEW_SMALL.get(), (int) ( 340));
        ItemWeightRegistry.register(ModItems.CANNED_HERRING.get(), (int) ( 280));
        ItemWeightRegistry.register(ModItems.CANNED_PACIFIC_SAURY.get(), (int) ( 280));
        ItemWeightRegistry.register(ModItems.CANNED_BEEF_STEW_LARGE.get(), (int) ( 378));
        ItemWeightRegistry.register(ModItems.CANNED_HUMPBACK_SALMON.get(), (int) ( 280));
        ItemWeightRegistry.register(ModItems.SALTY_DOG_SAUSAGE.get(), (int) ( 600));
        ItemWeightRegistry.register(ModItems.CANNED_SPRATS.get(), (int) ( 280));
        ItemWeightRegistry.register(ModItems.CANNED_GREEN_PEAS.get(), (int) ( 462));
        ItemWeightRegistry.register(ModItems.TARKER_DRIED_MEAT.get(), (int) ( 280));
        ItemWeightRegistry.register(ModItems.INSTANT_NOODLES.get(), (int) ( 90));
        ItemWeightRegistry.register(ModItems.SQUASH_SPREAD.get(), (int) ( 430));
        ItemWeightRegistry.register(ModItems.ISKRA_RATION.get(), (int) ( 1750));
        ItemWeightRegistry.register(ModItems.CANNED_DUCK_PATE.get(), (int) ( 340));

        // Several drinks share round values: the juices and PACK_OF_MILK at 1000, and TAR_COLA,
        // MAX_ENERGY and RAT_COLA at 360. Each is its own literal.
        ItemWeightRegistry.register(ModItems.ICE_GREEN_TEA.get(), (int) ( 300));
        ItemWeightRegistry.register(ModItems.TAR_COLA.get(), (int) ( 360));
        ItemWeightRegistry.register(ModItems.APPLE_JUICE.get(), (int) ( 1000));
        ItemWeightRegistry.register(ModItems.HOT_ROD.get(), (int) ( 450));
        ItemWeightRegistry.register(ModItems.MAX_ENERGY.get(), (int) ( 360));
        ItemWeightRegistry.register(ModItems.VITA_JUICE.get(), (int) ( 1000));
        ItemWeightRegistry.register(ModItems.GRAND_JUICE.get(), (int) ( 1000));
        ItemWeightRegistry.register(ModItems.PINEAPPLE_JUICE.get(), (int) ( 1000));
        ItemWeightRegistry.register(ModItems.RAT_COLA.get(), (int) ( 360));
        ItemWeightRegistry.register(ModItems.PACK_OF_MILK.get(), (int) ( 1000));
        ItemWeightRegistry.register(ModItems.PEVKO_BEER.get(), (int) ( 850));
        ItemWeightRegistry.register(ModItems.EMERGENCY_WATER_RATION.get(), (int) ( 128));
        ItemWeightRegistry.register(ModItems.KVASS.get(), (int) ( 621));
        ItemWeightRegistry.register(ModItems.AQUAMARI.get(), (int) ( 600));
        ItemWeightRegistry.register(ModItems.PURIFIED_WATER.get(), (int) ( 3300));
        ItemWeightRegistry.register(ModItems.WHISKEY.get(), (int) ( 1400));
        ItemWeightRegistry.register(ModItems.VODKA.get(), (int) ( 100));
        ItemWeightRegistry.register(ModItems.WATER_FILTER.get(), (int) ( 400));

        // All the cigarette entries across the method use 20: WILSTON here, and APOLLO_SOYUZ,
        // MALBORO and STRIKE further down.
        ItemWeightRegistry.register(ModItems.WILSTON_CIGARETTES.get(), (int) ( 20));
        ItemWeightRegistry.register(ModItems.SALEWA.get(), (int) ( 600));
        ItemWeightRegistry.register(ModItems.AI2.get(), (int) ( 135));
        ItemWeightRegistry.register(ModItems.CAR_FIRST_AID_KIT.get(), (int) ( 1000));
        ItemWeightRegistry.register(ModItems.CMS.get(), (int) ( 400));
        ItemWeightRegistry.register(ModItems.SURV12.get(), (int) ( 1200));
        ItemWeightRegistry.register(ModItems.ANALGIN.get(), (int) ( 10));
        ItemWeightRegistry.register(ModItems.SPLINT.get(), (int) ( 170));
        ItemWeightRegistry.register(ModItems.ALUMINUM_SPLINT.get(), (int) ( 220));
        ItemWeightRegistry.register(ModItems.TIGZRESQ_SPLINT.get(), (int) ( 220));
        ItemWeightRegistry.register(ModItems.BANDAGE.get(), (int) ( 40));
        ItemWeightRegistry.register(ModItems.IFAK.get(), (int) ( 500));
        ItemWeightRegistry.register(ModItems.AFAK.get(), (int) ( 800));
        ItemWeightRegistry.register(ModItems.GRIZZLY.get(), (int) ( 1600));
        ItemWeightRegistry.register(ModItems.ARMY_BANDAGE.get(), (int) ( 43));
        ItemWeightRegistry.register(ModItems.TOURNIQUET.get(), (int) ( 132));
        ItemWeightRegistry.register(ModItems.HEMOSTAT.get(), (int) ( 80));

        // 9x19 rounds are 5 each, except AMMO_9X19_LUGER_CCI at 15 and AMMO_9X19_AP_6_3 at 9. Each
        // is its own literal, so keep this in mind when adjusting the group.
        ItemWeightRegistry.register(ModItems.AMMO_9X19_PST.get(), (int) ( 5));
        ItemWeightRegistry.register(ModItems.AMMO_9X19_M882.get(), (int) ( 5));
        ItemWeightRegistry.register(ModItems.AMMO_9X19_RIP.get(), (int) ( 5));
        ItemWeightRegistry.register(ModItems.AMMO_9X19_QUAKEMAKER.get(), (int) ( 5));
        ItemWeightRegistry.register(ModItems.AMMO_9X19_PSO.get(), (int) ( 5));
        ItemWeightRegistry.register(ModItems.AMMO_9X19_LUGER_CCI.get(), (int) ( 15));
        ItemWeightRegistry.register(ModItems.AMMO_9X19_GREEN_TRACER.get(), (int) ( 5));
        ItemWeightRegistry.register(ModItems.AMMO_9X19_AP_6_3.get(), (int) ( 9));
        ItemWeightRegistry.register(ModItems.AMMO_9X19_PBP.get(), (int) ( 5));
        // 12x70 weights come in two tiers. The buckshot and flechette lines use 59 and the slug
        // lines use 98, with AMMO_12X70_RIP also at 98. There is no shared constant, so changing a
        // tier means editing every line in it.
        ItemWeightRegistry.register(ModItems.AMMO_12X70_BUCKSHOT.get(), (int) ( 59));
        ItemWeightRegistry.register(ModItems.AMMO_12X70_LEAD_SLUG.get(), (int) ( 98));
        ItemWeightRegistry.register(ModItems.AMMO_12X70_525_BUCKSHOT.get(), (int) ( 59));
        ItemWeightRegistry.register(ModItems.AMMO_12X70_65_EXPRESS_BUCKSHOT.get(), (int) ( 59));
        ItemWeightRegistry.register(ModItems.AMMO_12X70_7MM_BUCKSHOT.get(), (int) ( 59));
        ItemWeightRegistry.register(ModItems.AMMO_12X70_PIRANHA.get(), (int) ( 59));
        ItemWeightRegistry.register(ModItems.AMMO_12X70_FLECHETTE.get(), (int) ( 59));
        ItemWeightRegistry.register(ModItems.AMMO_12X70_RIP.get(), (int) ( 98));
        ItemWeightRegistry.register(ModItems.AMMO_12X70_SUPERFORMANCE_HP_SLUG.get(), (int) ( 98));
        ItemWeightRegistry.register(ModItems.AMMO_12X70_GRIZZLY_40_SLUG.get(), (int) ( 98));
        ItemWeightRegistry.register(ModItems.AMMO_12X70_COPPER_SABOT_SLUG.get(), (int) ( 98));
        ItemWeightRegistry.register(ModItems.AMMO_12X70_POLEVA_3_SLUG.get(), (int) ( 98));
        ItemWeightRegistry.register(ModItems.AMMO_12X70_DUAL_SABOT_SLUG.get(), (int) ( 98));
        ItemWeightRegistry.register(ModItems.AMMO_12X70_FTX_CUSTOM_LITE_SLUG.get(), (int) ( 98));
        ItemWeightRegistry.register(ModItems.AMMO_12X70_POLEVA_6U_SLUG.get(), (int) ( 98));
        ItemWeightRegistry.register(ModItems.AMMO_12X70_MAKESHIFT_50_BMG_SLUG.get(), (int) ( 98));
        ItemWeightRegistry.register(ModItems.AMMO_12X70_AP_20_SLUG.get(), (int) ( 98));
        // 7.62x39 rounds are split: AMMO_7_62X39_PS is here, and the other 7.62x39 loads follow
        // the 7.62x51 block. No item is registered twice in this method, so line order decides no
        // value. A new line can go anywhere without shadowing another.
        ItemWeightRegistry.register(ModItems.AMMO_7_62X39_PS.get(), (int) ( 16));
        ItemWeightRegistry.register(ModItems.AMMO_7_62X51_BCP_FMJ.get(), (int) ( 23));
        ItemWeightRegistry.register(ModItems.AMMO_7_62X51_M61.get(), (int) ( 24));
        ItemWeightRegistry.register(ModItems.AMMO_7_62X51_M62.get(), (int) ( 23));
        ItemWeightRegistry.register(ModItems.AMMO_7_62X51_M80.get(), (int) ( 24));
        ItemWeightRegistry.register(ModItems.AMMO_7_62X51_M80A1.get(), (int) ( 22));
        ItemWeightRegistry.register(ModItems.AMMO_7_62X51_M993.get(), (int) ( 22));
        ItemWeightRegistry.register(ModItems.AMMO_7_62X51_TCW_SP.get(), (int) ( 23));
        ItemWeightRegistry.register(ModItems.AMMO_7_62X51_ULTRA_NOSLER.get(), (int) ( 21));
        ItemWeightRegistry.register(ModItems.AMMO_7_62X51_BALL_11.get(), (int) ( 15));
        ItemWeightRegistry.register(ModItems.AMMO_7_62X39_BP.get(), (int) ( 8));
        ItemWeightRegistry.register(ModItems.AMMO_7_62X39_FMJ.get(), (int) ( 12));
        ItemWeightRegistry.register(ModItems.AMMO_7_62X39_HP.get(), (int) ( 7));
        ItemWeightRegistry.register(ModItems.AMMO_7_62X39_MAI_AP.get(), (int) ( 9));
        ItemWeightRegistry.register(ModItems.AMMO_7_62X39_PP.get(), (int) ( 16));
        ItemWeightRegistry.register(ModItems.AMMO_7_62X39_SP.get(), (int) ( 7));
        ItemWeightRegistry.register(ModItems.AMMO_7_62X39_T45M.get(), (int) ( 16));
        ItemWeightRegistry.register(ModItems.AMMO_7_62X39_US.get(), (int) ( 20));
        ItemWeightRegistry.register(ModItems.AMMO_366_TKM_FMJ.get(), (int) ( 16));
        ItemWeightRegistry.register(ModItems.AMMO_366_TKM_GEKSA.get(), (int) ( 16));
        ItemWeightRegistry.register(ModItems.AMMO_366_TKM_EKO.get(), (int) ( 10));
        ItemWeightRegistry.register(ModItems.AMMO_366_TKM_AP_M.get(), (int) ( 19));

        // AMMO_7_62X54R_LPS sits at the head of the 5.56x45 block and shares their 12. The 5.56x45
        // rounds are all 12, except SSA_AP at 13 and WARMAGEDDON at 11.
        ItemWeightRegistry.register(ModItems.AMMO_7_62X54R_LPS.get(), (int) ( 12));
        ItemWeightRegistry.register(ModItems.AMMO_5_56X45_M855.get(), (int) ( 12));
        ItemWeightRegistry.register(ModItems.AMMO_5_56X45_SHELLDROP.get(), (int) ( 12));
        ItemWeightRegistry.register(ModItems.AMMO_5_56X45_HP.get(), (int) ( 12));
        ItemWeightRegistry.register(ModItems.AMMO_5_56X45_M855A1.get(), (int) ( 12));
        ItemWeightRegistry.register(ModItems.AMMO_5_56X45_M856.get(), (int) ( 12));
        ItemWeightRegistry.register(ModItems.AMMO_5_56X45_M856A1.get(), (int) ( 12));
        ItemWeightRegistry.register(ModItems.AMMO_5_56X45_M995.get(), (int) ( 12));
        ItemWeightRegistry.register(ModItems.AMMO_5_56X45_MK255.get(), (int) ( 12));
        ItemWeightRegistry.register(ModItems.AMMO_5_56X45_MK318.get(), (int) ( 12));
        ItemWeightRegistry.register(ModItems.AMMO_5_56X45_SSA_AP.get(), (int) ( 13));
        ItemWeightRegistry.register(ModItems.AMMO_5_56X45_WARMAGEDDON.get(), (int) ( 11));

        // 5.45x39 rounds are 10, except 7N40 and PPBS at 11.
        ItemWeightRegistry.register(ModItems.AMMO_5_45X39_7N40.get(), (int) ( 11));
        ItemWeightRegistry.register(ModItems.AMMO_5_45X39_BP.get(), (int) ( 10));
        ItemWeightRegistry.register(ModItems.AMMO_5_45X39_BS.get(), (int) ( 10));
        ItemWeightRegistry.register(ModItems.AMMO_5_45X39_BT.get(), (int) ( 10));
        ItemWeightRegistry.register(ModItems.AMMO_5_45X39_FMJ.get(), (int) ( 10));
        ItemWeightRegistry.register(ModItems.AMMO_5_45X39_HP.get(), (int) ( 10));
        ItemWeightRegistry.register(ModItems.AMMO_5_45X39_PP.get(), (int) ( 10));
        ItemWeightRegistry.register(ModItems.AMMO_5_45X39_PPBS.get(), (int) ( 11));
        ItemWeightRegistry.register(ModItems.AMMO_5_45X39_PRS.get(), (int) ( 10));
        ItemWeightRegistry.register(ModItems.AMMO_5_45X39_PS.get(), (int) ( 10));
        ItemWeightRegistry.register(ModItems.AMMO_5_45X39_SP.get(), (int) ( 10));
        ItemWeightRegistry.register(ModItems.AMMO_5_45X39_T.get(), (int) ( 10));
        ItemWeightRegistry.register(ModItems.AMMO_5_45X39_US.get(), (int) ( 10));
        // Weapon weights start here with no gap after the ammo lines. AK74M, AK103 and AK101 share
        // 3605, and AK102, AK104 and AK105 share 3205. SKS and OP_SKS share 3793.
        ItemWeightRegistry.register(ModItems.M9A3.get(), (int) ( 818));
        ItemWeightRegistry.register(ModItems.GLOCK17.get(), (int) ( 877));
        ItemWeightRegistry.register(ModItems.MP443.get(), (int) ( 950));
        ItemWeightRegistry.register(ModItems.MP133.get(), (int) ( 1100));
        ItemWeightRegistry.register(ModItems.MP5.get(), (int) ( 2710));
        ItemWeightRegistry.register(ModItems.SAIGA9.get(), (int) ( 3011));
        ItemWeightRegistry.register(ModItems.SAIGA12K.get(), (int) ( 3600));
        ItemWeightRegistry.register(ModItems.VITYAZ.get(), (int) ( 2858));
        ItemWeightRegistry.register(ModItems.AKM.get(), (int) ( 2092));
        ItemWeightRegistry.register(ModItems.AKMS.get(), (int) ( 3445));
        ItemWeightRegistry.register(ModItems.VPO_136.get(), (int) ( 3245));
        ItemWeightRegistry.register(ModItems.VPO_101.get(), (int) ( 3807));
        ItemWeightRegistry.register(ModItems.VPO_209.get(), (int) ( 3235));
        ItemWeightRegistry.register(ModItems.AK74.get(), (int) ( 3320));
        ItemWeightRegistry.register(ModItems.AK74M.get(), (int) ( 3605));
        ItemWeightRegistry.register(ModItems.AK103.get(), (int) ( 3605));
        ItemWeightRegistry.register(ModItems.AK101.get(), (int) ( 3605));
        ItemWeightRegistry.register(ModItems.AK102.get(), (int) ( 3205));
        ItemWeightRegistry.register(ModItems.AK104.get(), (int) ( 3205));
        ItemWeightRegistry.register(ModItems.AK105.get(), (int) ( 3205));
        ItemWeightRegistry.register(ModItems.M4A1.get(), (int) ( 2849));
        ItemWeightRegistry.register(ModItems.ADAR_2_15.get(), (int) ( 3267));
        ItemWeightRegistry.register(ModItems.AKS_74U.get(), (int) ( 2694));
        ItemWeightRegistry.register(ModItems.MOSIN.get(), (int) ( 4880));
        ItemWeightRegistry.register(ModItems.SKS.get(), (int) ( 3793));
        ItemWeightRegistry.register(ModItems.OP_SKS.get(), (int) ( 3793));
        ItemWeightRegistry.register(ModItems.SIX_KH5_BAYONET.get(), (int) ( 223));
        // These medical entries follow the bayonet inside the weapon run. Grouping in this list is
        // by position only and has no effect on the values.
        ItemWeightRegistry.register(ModItems.AUGMENTIN.get(), (int) ( 70));
        ItemWeightRegistry.register(ModItems.IBUPROFEN.get(), (int) ( 70));
        ItemWeightRegistry.register(ModItems.VASELINE_BALM.get(), (int) ( 16));
        ItemWeightRegistry.register(ModItems.GOLDENSTAR_BALM.get(), (int) ( 16));
        ItemWeightRegistry.register(ModItems.CALOK_B.get(), (int) ( 43));

        ItemWeightRegistry.register(ModItems.MEASURING_TAPE.get(), (int) ( 150));
        ItemWeightRegistry.register(ModItems.WD40.get(), (int) ( 200));
        ItemWeightRegistry.register(ModItems.NIPPERS.get(), (int) ( 300));
        ItemWeightRegistry.register(ModItems.PLIERS_ELITE.get(), (int) ( 250));

        ItemWeightRegistry.register(ModItems.TP200_TNT_BRICK.get(), (int) ( 200));
        ItemWeightRegistry.register(ModItems.F1_GRENADE.get(), (int) ( 600));
        ItemWeightRegistry.register(ModItems.M67_GRENADE.get(), (int) ( 396));

        ItemWeightRegistry.register(ModItems.NIXXOR_LENS.get(), (int) ( 150));
        ItemWeightRegistry.register(ModItems.WORKING_LCD.get(), (int) ( 50));
        ItemWeightRegistry.register(ModItems.BUNDLE_OF_WIRES.get(), (int) ( 250));
        ItemWeightRegistry.register(ModItems.SSD_DRIVE.get(), (int) ( 40));
        ItemWeightRegistry.register(ModItems.CRICKENT_LIGHTER.get(), (int) ( 50));
        ItemWeightRegistry.register(ModItems.ZIBBO_LIGHTER.get(), (int) ( 100));
        ItemWeightRegistry.register(ModItems.LIGHT_BULB.get(), (int) ( 90));
        ItemWeightRegistry.register(ModItems.ENERGY_SAVING_LAMP.get(), (int) ( 200));
        ItemWeightRegistry.register(ModItems.CAPACITORS.get(), (int) ( 100));
        ItemWeightRegistry.register(ModItems.SPARK_PLUG.get(), (int) ( 80));
        ItemWeightRegistry.register(ModItems.BULBEX_CABLE_CUTTER.get(), (int) ( 550));
        ItemWeightRegistry.register(ModItems.PHASE_CONTROL_RELAY.get(), (int) ( 80));
        ItemWeightRegistry.register(ModItems.ELECTRIC_MOTOR.get(), (int) ( 1400));
        ItemWeightRegistry.register(ModItems.POWER_SUPPLY_UNIT.get(), (int) ( 1500));
        ItemWeightRegistry.register(ModItems.METAL_SPARE_PARTS.get(), (int) ( 450));
        ItemWeightRegistry.register(ModItems.GAS_MASK_AIR_FILTER.get(), (int) ( 500));
        ItemWeightRegistry.register(ModItems.MILITARY_POWER_FILTER.get(), (int) ( 200));

        ItemWeightRegistry.register(ModItems.MILITARY_CORRUGATED_TUBE.get(), (int) ( 400));
        ItemWeightRegistry.register(ModItems.TSHAPED_PLUG.get(), (int) ( 130));
        ItemWeightRegistry.register(ModItems.VPX_FLASH_STORAGE_MODULE.get(), (int) ( 800));
        ItemWeightRegistry.register(ModItems.POWER_CORD.get(), (int) ( 600));
        ItemWeightRegistry.register(ModItems.CPU_FAN.get(), (int) ( 100));
        ItemWeightRegistry.register(ModItems.PRINTED_CIRCUIT_BOARD.get(), (int) ( 300));
        ItemWeightRegistry.register(ModItems.SILICONE_TUBE.get(), (int) ( 220));
        ItemWeightRegistry.register(ModItems.PRESSURE_GAUGE.get(), (int) ( 800));
        // This is the largest value in the method, at 43200. The smallest non-zero values are 5,
        // on several 9x19 rounds and both kinds of matches. If weights are added up as int, about
        // 49,710 items at 43200 each would pass Integer.MAX_VALUE (2147483647 / 43200 ≈ 49710).
        ItemWeightRegistry.register(ModItems.MILITARY_BATTERY.get(), (int) ( 43200));
        ItemWeightRegistry.register(ModItems.RADIATOR_HELIX.get(), (int) ( 420));
        ItemWeightRegistry.register(ModItems.PIPE_GRIP_WRENCH.get(), (int) ( 1500));
        ItemWeightRegistry.register(ModItems.ANALOG_THERMOMETER.get(), (int) ( 300));
        ItemWeightRegistry.register(ModItems.PAID_ANTI_ROACH_SPRAY.get(), (int) ( 500));
        ItemWeightRegistry.register(ModItems.CAN_OF_WHITE_SALT.get(), (int) ( 320));
        ItemWeightRegistry.register(ModItems.SURVL_SURVIVOR_LIGHTER.get(), (int) ( 60));
        ItemWeightRegistry.register(ModItems.WI_FI_CAMERA.get(), (int) ( 500));
        ItemWeightRegistry.register(ModItems.FLEECE_FABRIC.get(), (int) ( 50));
        ItemWeightRegistry.register(ModItems.FIERCE_BLOW_SLEDGEHAMMER.get(), (int) ( 5500));

        ItemWeightRegistry.register(ModItems.METAL_CUTTING_SCISSORS.get(), (int) ( 890));
        ItemWeightRegistry.register(ModItems.TOOLSET.get(), (int) ( 900));
        ItemWeightRegistry.register(ModItems.CORRUGATED_HOSE.get(), (int) ( 600));
        ItemWeightRegistry.register(ModItems.DUCT_TAPE.get(), (int) ( 100));
        ItemWeightRegistry.register(ModItems.XENOMORPH_SEALING_FOAM.get(), (int) ( 800));
        ItemWeightRegistry.register(ModItems.ELECTRIC_DRILL.get(), (int) ( 1200));
        ItemWeightRegistry.register(ModItems.SEWING_KIT.get(), (int) ( 360));
        ItemWeightRegistry.register(ModItems.AWL.get(), (int) ( 100));

        ItemWeightRegistry.register(ModItems.MOSIN_KOCHETOV_MOUNT.get(), (int) ( 20));
        ItemWeightRegistry.register(ModItems.OP_SKS_DOVETAIL_MOUNT.get(), (int) ( 20));
        ItemWeightRegistry.register(ModItems.MFI_HK_MOUNT.get(), (int) ( 71));
        ItemWeightRegistry.register(ModItems.GLOCK17_SLIDE.get(), (int) ( 355));

        ItemWeightRegistry.register(ModItems.AKM_DUST_COVER.get(), (int) ( 88));
        ItemWeightRegistry.register(ModItems.AK74M_DUST_COVER.get(), (int) ( 88));
        ItemWeightRegistry.register(ModItems.TWS_DOG_LEG_RAIL.get(), (int) ( 195));
        ItemWeightRegistry.register(ModItems.AKM_GAS_TUBE.get(), (int) ( 120));
        ItemWeightRegistry.register(ModItems.AK74_GAS_TUBE.get(), (int) ( 120));
        ItemWeightRegistry.register(ModItems.TROY_FULL_LENGTH_RAIL.get(), (int) ( 550));
        ItemWeightRegistry.register(ModItems.AKS74U_WOODEN_HANDGUARD.get(), (int) ( 116));
        ItemWeightRegistry.register(ModItems.MP5_WT_HANDGUARD.get(), (int) ( 170));
        ItemWeightRegistry.register(ModItems.MP5_HX5_HANDGUARD.get(), (int) ( 308));
        ItemWeightRegistry.register(ModItems.AKS74U_B11_HANDGUARD.get(), (int) ( 150));
        ItemWeightRegistry.register(ModItems.M4_CARBINE_HANDGUARD.get(), (int) ( 322));
        ItemWeightRegistry.register(ModItems.M4_FRONT_SIGHT.get(), (int) ( 150));
        ItemWeightRegistry.register(ModItems.MK12_GAS_BLOCK.get(), (int) ( 53));
        ItemWeightRegistry.register(ModItems.AR15_BARREL_14_5.get(), (int) ( 509));
        ItemWeightRegistry.register(ModItems.MOLOT_ARMS_16_BARREL.get(), (int) ( 594));

        ItemWeightRegistry.register(ModItems.USGI_A2_FLASH_HIDER.get(), (int) ( 64));
        ItemWeightRegistry.register(ModItems.ROTOR43_SUPPRESSOR.get(), (int) ( 570));
        ItemWeightRegistry.register(ModItems.M4SS_STOCK.get(), (int) ( 162));
        ItemWeightRegistry.register(ModItems.ADAR_WOODEN_STOCK.get(), (int) ( 695));
        ItemWeightRegistry.register(ModItems.COLT_A2_BUFFER_TUBE.get(), (int) ( 90));
        ItemWeightRegistry.register(ModItems.COLT_A2_PISTOL_GRIP.get(), (int) ( 80));
        ItemWeightRegistry.register(ModItems.LMT_SOPMOD_STOCK_BLK.get(), (int) ( 148));
        ItemWeightRegistry.register(ModItems.LMT_SOPMOD_STOCK_FDE.get(), (int) ( 148));
        ItemWeightRegistry.register(ModItems.KAC_RIS_HANDGUARD.get(), (int) ( 323));
        ItemWeightRegistry.register(ModItems.ADAR_WOODEN_HANDGUARD.get(), (int) ( 385));
        ItemWeightRegistry.register(ModItems.DD_RIS_II_95_BLK.get(), (int) ( 279));
        ItemWeightRegistry.register(ModItems.DD_RIS_II_95_CB.get(), (int) ( 279));

        ItemWeightRegistry.register(ModItems.AK74_WOODEN_HANDGUARD.get(), (int) ( 260));
        ItemWeightRegistry.register(ModItems.AKM_WOODEN_HANDGUARD.get(), (int) ( 260));
        ItemWeightRegistry.register(ModItems.AK74M_POLYMER_HANDGUARD.get(), (int) ( 250));
        ItemWeightRegistry.register(ModItems.CAF_WOODEN_FOREGRIP.get(), (int) ( 280));
        ItemWeightRegistry.register(ModItems.AK100_HANDGUARD.get(), (int) ( 270));
        ItemWeightRegistry.register(ModItems.SOK_12_POLYMER_HANDGUARD.get(), (int) ( 180));
        ItemWeightRegistry.register(ModItems.MTU002S_HANDGUARD.get(), (int) ( 408));
        ItemWeightRegistry.register(ModItems.B10M_B19_HANDGUARD.get(), (int) ( 260));
        ItemWeightRegistry.register(ModItems.B30_HANDGUARD.get(), (int) ( 390));
        // Five colour variants of one handguard, each registered separately at 221. Editing one
        // line changes only that colour.
        ItemWeightRegistry.register(ModItems.MOE_AKM_HANDGUARD_BLACK.get(), (int) ( 221));
        ItemWeightRegistry.register(ModItems.MOE_AKM_HANDGUARD_FDE.get(), (int) ( 221));
        ItemWeightRegistry.register(ModItems.MOE_AKM_HANDGUARD_OD.get(), (int) ( 221));
        ItemWeightRegistry.register(ModItems.MOE_AKM_HANDGUARD_PLUM.get(), (int) ( 221));
        ItemWeightRegistry.register(ModItems.MOE_AKM_HANDGUARD_SG.get(), (int) ( 221));
        ItemWeightRegistry.register(ModItems.VPO136_HANDGUARD.get(), (int) ( 260));

        ItemWeightRegistry.register(ModItems.PU_SCOPE_RING_MOUNT.get(), (int) ( 20));
        ItemWeightRegistry.register(ModItems.PU_SCOPE_3_5X.get(), (int) ( 400));
        ItemWeightRegistry.register(ModItems.EOTECH_XPS3_2.get(), (int) ( 255));
        ItemWeightRegistry.register(ModItems.EOTECH_XPS3_0.get(), (int) ( 255));

        ItemWeightRegistry.register(ModItems.AR15_CARRY_HANDLE.get(), (int) ( 150));
        ItemWeightRegistry.register(ModItems.COLT_A2_REAR_SIGHT.get(), (int) ( 150));
        ItemWeightRegistry.register(ModItems.AKM_REAR_SIGHT.get(), (int) ( 25));

        ItemWeightRegistry.register(ModItems.AKM_MUZZLE_BRAKE.get(), (int) ( 20));
        ItemWeightRegistry.register(ModItems.AK74_MUZZLE_BRAKE.get(), (int) ( 100));
        ItemWeightRegistry.register(ModItems.AKS74U_MUZZLE_BRAKE.get(), (int) ( 100));
        ItemWeightRegistry.register(ModItems.PBS1_SUPPRESSOR.get(), (int) ( 435));
        ItemWeightRegistry.register(ModItems.KAC_VERTICAL_FOREGRIP.get(), (int) ( 72));

        ItemWeightRegistry.register(ModItems.LEATHERMAN_MULTITOOL.get(), (int) ( 142));
        ItemWeightRegistry.register(ModItems.BOLTS.get(), (int) ( 400));
        ItemWeightRegistry.register(ModItems.SHUSTRILO_SEALING_FOAM.get(), (int) ( 1000));
        ItemWeightRegistry.register(ModItems.PACK_OF_NAILS.get(), (int) ( 600));
        ItemWeightRegistry.register(ModItems.ARAMID_FIBER_FABRIC.get(), (int) ( 140));
        ItemWeightRegistry.register(ModItems.WRENCH.get(), (int) ( 500));
        ItemWeightRegistry.register(ModItems.BODY_ARMOR_REPAIR_KIT.get(), (int) ( 14000));
        ItemWeightRegistry.register(ModItems.ULEY_ARMORED_RIG.get(), (int) ( 12200));
        ItemWeightRegistry.register(ModItems.ALKALINE_CLEANER.get(), (int) ( 1000));
        ItemWeightRegistry.register(ModItems.MAJAICA_COFFEE_BEANS.get(), (int) ( 500));
        ItemWeightRegistry.register(ModItems.SODIUM_BICARBONATE.get(), (int) ( 500));
        ItemWeightRegistry.register(ModItems.CHIMNEY_DRAIN_CLEANER.get(), (int) ( 750));
        ItemWeightRegistry.register(ModItems.PC_CPU.get(), (int) ( 80));
        ItemWeightRegistry.register(ModItems.FORTY_TWO_SIGNATURE_BLEND_ENGLISH_TEA.get(), (int) ( 220));
        ItemWeightRegistry.register(ModItems.APOLLO_SOYUZ_CIGARETTES.get(), (int) ( 20));
        ItemWeightRegistry.register(ModItems.BEAR_BUDDY_PLUSH_TOY.get(), (int) ( 380));
        ItemWeightRegistry.register(ModItems.ARSENIY_BUCKWHEAT.get(), (int) ( 800));
        ItemWeightRegistry.register(ModItems.DR_LUPOS_COFFEE_BEANS.get(), (int) ( 600));
        ItemWeightRegistry.register(ModItems.FP100_FILTER_ABSORBER.get(), (int) ( 13000));
        ItemWeightRegistry.register(ModItems.JAR_OF_PICKLES.get(), (int) ( 2000));
        ItemWeightRegistry.register(ModItems.MALBORO_CIGARETTES.get(), (int) ( 20));
        ItemWeightRegistry.register(ModItems.OFZ_SHELL.get(), (int) ( 839));
        ItemWeightRegistry.register(ModItems.PARACORD.get(), (int) ( 350));
        ItemWeightRegistry.register(ModItems.PRESS_PASS.get(), (int) ( 120));

        ItemWeightRegistry.register(ModItems.RIPSTOP_FABRIC.get(), (int) ( 90));
        ItemWeightRegistry.register(ModItems.MAGNET.get(), (int) ( 400));
        ItemWeightRegistry.register(ModItems.DVD_DRIVE.get(), (int) ( 600));
        ItemWeightRegistry.register(ModItems.GREENBAT_BATTERY.get(), (int) ( 43));
        ItemWeightRegistry.register(ModItems.CYCLON_BATTERY.get(), (int) ( 1700));
        ItemWeightRegistry.register(ModItems.D_SIZE_BATTERY.get(), (int) ( 80));
        ItemWeightRegistry.register(ModItems.AA_BATTERY.get(), (int) ( 10));
        ItemWeightRegistry.register(ModItems.FIERCE_HATCHLING_MOONSHINE.get(), (int) ( 1200));
        ItemWeightRegistry.register(ModItems.GOLDEN_NECK_CHAIN.get(), (int) ( 100));
        ItemWeightRegistry.register(ModItems.GOLD_SKULL_RING.get(), (int) ( 6));
        ItemWeightRegistry.register(ModItems.LUCKY_SCAV_JUNK_BOX.get(), (int) ( 15000));
        ItemWeightRegistry.register(ModItems.ROLER_SUBMARINER_WATCH.get(), (int) ( 150));
        // The three ornament colours share 20. They are separate items, each with its own line.
        ItemWeightRegistry.register(ModItems.CHRISTMAS_TREE_ORNAMENT_RED.get(), (int) ( 20));
        ItemWeightRegistry.register(ModItems.CHRISTMAS_TREE_ORNAMENT_SILVER.get(), (int) ( 20));
        ItemWeightRegistry.register(ModItems.CHRISTMAS_TREE_ORNAMENT_VIOLET.get(), (int) ( 20));
        ItemWeightRegistry.register(ModItems.PHASED_ARRAY_ELEMENT.get(), (int) ( 1700));
        ItemWeightRegistry.register(ModItems.ADVANCED_CURRENT_CONVERTER.get(), (int) ( 5000));
        ItemWeightRegistry.register(ModItems.HAND_DRILL.get(), (int) ( 2300));
        ItemWeightRegistry.register(ModItems.CAR_BATTERY.get(), (int) ( 12000));
        ItemWeightRegistry.register(ModItems.PROPANE_TANK.get(), (int) ( 5300));

        ItemWeightRegistry.register(ModItems.MR_HOLODILNICK_THERMAL_BAG.get(), (int) ( 12000));
        ItemWeightRegistry.register(ModItems.DOGTAG_CASE.get(), (int) ( 200));
        ItemWeightRegistry.register(ModItems.AMMUNITION_CASE.get(), (int) ( 508));

        ItemWeightRegistry.register(ModItems.WEAPON_PARTS.get(), (int) ( 560));
        ItemWeightRegistry.register(ModItems.FIREKLEAN_GUN_LUBE.get(), (int) ( 200));
        ItemWeightRegistry.register(ModItems.CAN_OF_THERMITE.get(), (int) ( 650));
        ItemWeightRegistry.register(ModItems.CORDURA_POLYAMIDE_FABRIC.get(), (int) ( 110));
        ItemWeightRegistry.register(ModItems.KEKTAPE_DUCT_TAPE.get(), (int) ( 150));
        ItemWeightRegistry.register(ModItems.SET_OF_FILES_MASTER.get(), (int) ( 450));
        ItemWeightRegistry.register(ModItems.RATCHET_WRENCH.get(), (int) ( 1200));
        ItemWeightRegistry.register(ModItems.INSULATING_TAPE.get(), (int) ( 50));
        ItemWeightRegistry.register(ModItems.CAT_FIGURINE.get(), (int) ( 3100));
        ItemWeightRegistry.register(ModItems.ROUND_PLIERS.get(), (int) ( 250));
        ItemWeightRegistry.register(ModItems.TECH_MANUAL.get(), (int) ( 200));
        ItemWeightRegistry.register(ModItems.GOLDEN_ROOSTER_FIGURINE.get(), (int) ( 3800));
        ItemWeightRegistry.register(ModItems.PACK_OF_SCREWS.get(), (int) ( 300));
        ItemWeightRegistry.register(ModItems.POXERAM_COLD_WELDING.get(), (int) ( 20));
        ItemWeightRegistry.register(ModItems.BRONZE_LION_FIGURINE.get(), (int) ( 7200));

        // Both kinds of matches are 5, tied with the lightest rounds for the smallest non-zero
        // weight in the method.
        ItemWeightRegistry.register(ModItems.CLASSIC_MATCHES.get(), (int) ( 5));
        ItemWeightRegistry.register(ModItems.DRY_FUEL.get(), (int) ( 100));
        ItemWeightRegistry.register(ModItems.GUNPOWDER_KITE.get(), (int) ( 600));
        ItemWeightRegistry.register(ModItems.HUNTING_MATCHES.get(), (int) ( 5));
        ItemWeightRegistry.register(ModItems.SCREW_NUTS.get(), (int) ( 400));

        ItemWeightRegistry.register(ModItems.INTELLIGENCE_FOLDER.get(), (int) ( 230));
        ItemWeightRegistry.register(ModItems.VORON_NOTE.get(), (int) ( 100));
        ItemWeightRegistry.register(ModItems.TOPOGRAPHIC_SURVEY_MAPS.get(), (int) ( 270));
        ItemWeightRegistry.register(ModItems.FACTORY_PLAN_MAP.get(), (int) ( 45));
        ItemWeightRegistry.register(ModItems.SECURE_FLASH_DRIVE.get(), (int) ( 80));
        ItemWeightRegistry.register(ModItems.DAMAGED_HARD_DRIVE.get(), (int) ( 250));
        ItemWeightRegistry.register(ModItems.MILITARY_CABLE.get(), (int) ( 650));
        ItemWeightRegistry.register(ModItems.MILITARY_COFDM_TRANSMITTER.get(), (int) ( 2000));
        ItemWeightRegistry.register(ModItems.MILITARY_GYROTACHOMETER.get(), (int) ( 900));
        ItemWeightRegistry.register(ModItems.IRIDIUM_MILITARY_THERMAL_VISION_MODULE.get(), (int) ( 210));
        ItemWeightRegistry.register(ModItems.GPS_SIGNAL_AMPLIFIER_UNIT.get(), (int) ( 440));
        ItemWeightRegistry.register(ModItems.VIRTEX_PROGRAMMABLE_PROCESSOR.get(), (int) ( 300));
        ItemWeightRegistry.register(ModItems.MILITARY_FLASH_DRIVE.get(), (int) ( 140));
        ItemWeightRegistry.register(ModItems.SECURE_MAGNETIC_TAPE_CASSETTE.get(), (int) ( 250));

        ItemWeightRegistry.register(ModItems.TOILET_PAPER.get(), (int) ( 70));
        ItemWeightRegistry.register(ModItems.UZRGM_GRENADE_FUZE.get(), (int) ( 55));
        ItemWeightRegistry.register(ModItems.TOOTHPASTE.get(), (int) ( 200));
        ItemWeightRegistry.register(ModItems.SOAP.get(), (int) ( 80));
        ItemWeightRegistry.register(ModItems.STRIKE_CIGARETTES.get(), (int) ( 20));
        ItemWeightRegistry.register(ModItems.BAKEEZY_COOK_BOOK.get(), (int) ( 250));
        ItemWeightRegistry.register(ModItems.SLIM_DIARY.get(), (int) ( 100));
        ItemWeightRegistry.register(ModItems.DIARY.get(), (int) ( 200));
        ItemWeightRegistry.register(ModItems.CHAINLET.get(), (int) ( 100));
        // The BEAR and USEC dogtags share 100. A change meant for both must touch both lines.
        ItemWeightRegistry.register(ModItems.BEAR_DOGTAG.get(), (int) ( 100));
        ItemWeightRegistry.register(ModItems.USEC_DOGTAG.get(), (int) ( 100));
        ItemWeightRegistry.register(ModItems.HORSE_FIGURINE.get(), (int) ( 500));
        ItemWeightRegistry.register(ModItems.ANTIQUE_TEAPOT.get(), (int) ( 1100));

        ItemWeightRegistry.register(ModItems.DISPOSABLE_SYRINGE.get(), (int) ( 60));
        ItemWeightRegistry.register(ModItems.PILE_OF_MEDS.get(), (int) ( 200));
        ItemWeightRegistry.register(ModItems.OLOLO_MULTIVITAMINS.get(), (int) ( 200));
        ItemWeightRegistry.register(ModItems.SALINE_SOLUTION.get(), (int) ( 500));
        ItemWeightRegistry.register(ModItems.MEDICAL_TOOLS.get(), (int) ( 250));
        ItemWeightRegistry.register(ModItems.MEDICAL_BLOODSET.get(), (int) ( 200));
        ItemWeightRegistry.register(ModItems.OPHTHALMOSCOPE.get(), (int) ( 67));
        ItemWeightRegistry.register(ModItems.LEDX_SKIN_TRANSILLUMINATOR.get(), (int) ( 83));
        // Magazine weights are registered per item, whatever the capacity in the name. For
        // example, AK74_6L31_MAG_60 is 300 against 250 for the 30-round AK74 magazines, and
        // AK103_MAG_30 and AK101_MAG_30 are 215 while AKM_MAG_30 is 350.
        ItemWeightRegistry.register(ModItems.M9A3_MAG_17.get(), (int) ( 82));
        ItemWeightRegistry.register(ModItems.GLOCK17_MAG_17.get(), (int) ( 96));
        ItemWeightRegistry.register(ModItems.MP443_MAG_18.get(), (int) ( 105));
        ItemWeightRegistry.register(ModItems.MP5_MAG_30.get(), (int) ( 240));
        ItemWeightRegistry.register(ModItems.X5_MAG_50.get(), (int) ( 640));
        ItemWeightRegistry.register(ModItems.VITYAZ_MAG_30.get(), (int) ( 230));
        ItemWeightRegistry.register(ModItems.SAIGA12_MAG_5.get(), (int) ( 200));
        ItemWeightRegistry.register(ModItems.MOLOT_MAG_75.get(), (int) ( 900));
        ItemWeightRegistry.register(ModItems.AKM_MAG_30.get(), (int) ( 350));
        ItemWeightRegistry.register(ModItems.VPO101_MAG_5.get(), (int) ( 200));
        ItemWeightRegistry.register(ModItems.AK74_MAG_30.get(), (int) ( 250));
        ItemWeightRegistry.register(ModItems.AK74_6L23_MAG_30.get(), (int) ( 250));
        ItemWeightRegistry.register(ModItems.AK74_6L31_MAG_60.get(), (int) ( 300));
        ItemWeightRegistry.register(ModItems.AK103_MAG_30.get(), (int) ( 215));
        ItemWeightRegistry.register(ModItems.AK101_MAG_30.get(), (int) ( 215));

        // STANAG_MAG_30 stands apart from the block above. Its value of 117 is independent of the
        // other 30-round magazines.
        ItemWeightRegistry.register(ModItems.STANAG_MAG_30.get(), (int) ( 117));

    }
}
