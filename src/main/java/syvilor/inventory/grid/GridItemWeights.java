/*
 * Assigns a fixed numeric weight to each item of the mod by passing item-and-number pairs to
 * ItemWeightRegistry.register. The one static method runs a straight list of these calls with no
 * branches, loops or local state, so data moves only one way: from a ModItems entry, through its
 * get(), into the registry. Every weight is an integer literal written inline; the only arithmetic
 * is the 1*0 used for the money entries. The class keeps no fields, so whatever state results
 * lives in ItemWeightRegistry, and calling register() is the step that fills it.
 */
package syvilor.inventory.grid;

import syvilor.items.ModItems;

/**
 * Has no fields or constructor logic and is never instantiated by its own code; it only groups the
 * static register() table. Changes are made by editing, adding or removing single register lines
 * inside that method.
 */
public class GridItemWeights {

    /*
    Формула веса:
    1. USD and EUR +0 гр.
     */

    public static void register() {
        // Each call resolves its item through get() when register() runs, not when this class
        // loads, so register() has to be called at a point where every ModItems entry named here
        // can already be returned. The money entries are written as 1*0, a compile-time constant
        // expression that Java folds to 0, so they receive weight zero whatever the left factor
        // is; changing the 1 alone has no effect, only changing the 0 does.
        ItemWeightRegistry.register(ModItems.RUB.get(), 1*0);
        ItemWeightRegistry.register(ModItems.USD.get(), 1*0);
        ItemWeightRegistry.register(ModItems.EUR.get(), 1*0);
        // BSCOIN follows the same 1*0 pattern as the three entries above it, so it also gets
        // weight zero even though the header comment names only USD and EUR.
        ItemWeightRegistry.register(ModItems.BSCOIN.get(), 1*0);

        // From here on the second argument is a plain literal with no formula applied, in the unit
        // the header comment writes as гр (grams); 700 for COMTAC_2 is therefore seven hundred of
        // those units and 1000 would be one kilogram. Because only integer literals are used, no
        // weight in this table is finer than one unit.
        ItemWeightRegistry.register(ModItems.COMTAC_2.get(), 700);
        ItemWeightRegistry.register(ModItems.TACTICAL_SPORT.get(), 600);
        ItemWeightRegistry.register(ModItems.RAZOR.get(), 430);
        ItemWeightRegistry.register(ModItems.THUNDERBOLT.get(), 620);
        // COMMANDO at 1350 and M43_A at 1300 differ by 50 units; entries of a group are not
        // required to be equal or ordered by size, since each line stands on its own.
        ItemWeightRegistry.register(ModItems.COMMANDO.get(), 1350);
        ItemWeightRegistry.register(ModItems.M43_A.get(), 1300);
        ItemWeightRegistry.register(ModItems.POYAS_RIG.get(), 1700);

        // This block mixes small and large values: DIY_IDEA at 220 against SCAVBACKPACK at 2214 is
        // a ratio of roughly ten to one. The odd figures such as 2214 and 2338 are taken as given
        // and are not rounded anywhere in this class.
        ItemWeightRegistry.register(ModItems.DIY_IDEA.get(), 220);
        ItemWeightRegistry.register(ModItems.UMKA.get(), 1200);
        ItemWeightRegistry.register(ModItems.SCAV_VEST.get(), 400);
        ItemWeightRegistry.register(ModItems.SECURITY.get(), 510);
        ItemWeightRegistry.register(ModItems.SCAVBACKPACK.get(), 2214);
        ItemWeightRegistry.register(ModItems.MBSS_UCP.get(), 1100);
        ItemWeightRegistry.register(ModItems.BERKUT.get(), 1000);
        // PILGRIM (3480) and SIX_SH_118 (3500) sit only 20 units apart, so reordering these lines
        // changes nothing; each call is independent of the ones before it.
        ItemWeightRegistry.register(ModItems.PILGRIM.get(), 3480);
        ItemWeightRegistry.register(ModItems.SIX_SH_118.get(), 3500);
        ItemWeightRegistry.register(ModItems.PILLBOX.get(), 2338);

        // MECHANISM at 997 shows that values do not have to be multiples of ten or fifty; any
        // integer literal is passed through unchanged.
        ItemWeightRegistry.register(ModItems.MECHANISM.get(), 997);
        ItemWeightRegistry.register(ModItems.PLEXIGLASS.get(), 700);
        // The three caps at 100 each share one value, but each still needs its own register line;
        // there is no grouping or default weight in this method, so an item left out here gets no
        // call at all.
        ItemWeightRegistry.register(ModItems.BEAR_CAP_BLK.get(), 100);
        ItemWeightRegistry.register(ModItems.USEC_CAP_COYOTE.get(), 100);
        ItemWeightRegistry.register(ModItems.USHANKA.get(), 350);
        ItemWeightRegistry.register(ModItems.ARMY_CAP.get(), 100);
        // Helmet values range from 450 for TAC_KEK_FAST_MT_HELMET up to 3700 for both ZSH_1_2M
        // variants; the two ZSH colour entries are separate items and each must be registered even
        // though their weights match.
        ItemWeightRegistry.register(ModItems.UNTAR_HELMET.get(), 2200);
        ItemWeightRegistry.register(ModItems.KOLPAK_1S_RIOT_HELMET.get(), 1900);
        ItemWeightRegistry.register(ModItems.LSHZ_LIGHTWEIGHT_HELMET.get(), 950);
        ItemWeightRegistry.register(ModItems.TAC_KEK_FAST_MT_HELMET.get(), 450);
        ItemWeightRegistry.register(ModItems.MSA_ACH_TC_2001_MICH_HELMET.get(), 1400);
        ItemWeightRegistry.register(ModItems.MSA_ACH_TC_2002_MICH_HELMET.get(), 1450);
        ItemWeightRegistry.register(ModItems.RATNIK_BSH_HELMET.get(), 1300);
        ItemWeightRegistry.register(ModItems.ZSH_1_2M_HELMET_OLIVE_DRAB.get(), 3700);
        ItemWeightRegistry.register(ModItems.ZSH_1_2M_HELMET_BLACK_COVER.get(), 3700);

        // ULACH_HELMET_TAN and ULACH_HELMET_BLACK repeat the same 1900 value, following the same
        // rule as the ZSH pair above: colour variants are distinct items and need their own lines.
        ItemWeightRegistry.register(ModItems.ULACH_HELMET_TAN.get(), 1900);
        ItemWeightRegistry.register(ModItems.ULACH_HELMET_BLACK.get(), 1900);
        ItemWeightRegistry.register(ModItems.MASKA_1SCH_HELMET.get(), 2600);
        // The face shield is listed separately from MASKA_1SCH_HELMET (2600 against 1100), so
        // combining the two would mean 2600 + 1100 = 3700 if a caller sums them; this method
        // itself only records each value.
        ItemWeightRegistry.register(ModItems.MASKA_1SCH_FACE_SHIELD.get(), 1100);
        ItemWeightRegistry.register(ModItems.GHOST_BALACLAVA.get(), 100);

        // Armor values are among the larger ones in the table: IOTV_GEN4 at 8180 is more than
        // eight times HEXGRID_PLATE_CARRIER at 1020. All still fit easily in an int, so no
        // overflow can come from any single literal here.
        ItemWeightRegistry.register(ModItems.PACA.get(), 3500);
        ItemWeightRegistry.register(ModItems.BNTI_MODULE_3M.get(), 6000);
        ItemWeightRegistry.register(ModItems.ARMOR_6B23_1.get(), 3300);
        ItemWeightRegistry.register(ModItems.BNTI_ZHUK_3.get(), 2370);
        ItemWeightRegistry.register(ModItems.IOTV_GEN4.get(), 8180);
        ItemWeightRegistry.register(ModItems.ARMOR_6B13_M.get(), 2800);
        ItemWeightRegistry.register(ModItems.HEXGRID_PLATE_CARRIER.get(), 1020);

        // MF_UNTAR at 8500 sits in the same block as AFGLASS at 110; blank lines between blocks
        // only group lines visually and have no effect on behaviour.
        ItemWeightRegistry.register(ModItems.MF_UNTAR.get(), 8500);
        ItemWeightRegistry.register(ModItems.AFGLASS.get(), 110);
        // The two secure container entries differ by 200 units (600 against 800); nothing here
        // links a container's weight to its contents.
        ItemWeightRegistry.register(ModItems.SECURE_CONTAINER_ALPHA.get(), 600);
        ItemWeightRegistry.register(ModItems.SECURE_CONTAINER_BETA.get(), 800);

        // Food and drink blocks start here; weights are per item, so for example two WATER_BOTTLE
        // items would amount to 2 × 650 = 1300 only if whatever reads the registry multiplies by
        // count.
        ItemWeightRegistry.register(ModItems.MRE.get(), 740);
        ItemWeightRegistry.register(ModItems.WATER_BOTTLE.get(), 650);

        ItemWeightRegistry.register(ModItems.EMELYA_CROUTONS.get(), 400);
        ItemWeightRegistry.register(ModItems.ARMY_CRACKERS.get(), 200);
        ItemWeightRegistry.register(ModItems.RYE_CROUTONS.get(), 400);
        // SLICKERS_BAR at 48 is one of the smallest food values; weights below 100 are kept as
        // written, with no minimum enforced in this method.
        ItemWeightRegistry.register(ModItems.SLICKERS_BAR.get(), 48);
        ItemWeightRegistry.register(ModItems.ALYONKA_CHOCOLATE.get(), 100);
        ItemWeightRegistry.register(ModItems.OATFLAKES.get(), 400);
        ItemWeightRegistry.register(ModItems.SUGAR.get(), 500);

        ItemWeightRegistry.register(ModItems.CONDENSED_MILK.get(), 440);
        ItemWeightRegistry.register(ModItems.DEVILDOG_MAYO.get(), 850);
        ItemWeightRegistry.register(ModItems.CANNED_BEEF_STEW_SMALL.get(), 340);
        ItemWeightRegistry.register(ModItems.CANNED_HERRING.get(), 280);
        ItemWeightRegistry.register(ModItems.CANNED_PACIFIC_SAURY.get(), 280);
        // CANNED_BEEF_STEW_LARGE (378) is only 38 units heavier than CANNED_BEEF_STEW_SMALL (340);
        // the names' size words are not tied to any rule, only the literal matters.
        ItemWeightRegistry.register(ModItems.CANNED_BEEF_STEW_LARGE.get(), 378);
        ItemWeightRegistry.register(ModItems.CANNED_HUMPBACK_SALMON.get(), 280);
        ItemWeightRegistry.register(ModItems.SALTY_DOG_SAUSAGE.get(), 600);
        ItemWeightRegistry.register(ModItems.CANNED_SPRATS.get(), 280);
        ItemWeightRegistry.register(ModItems.CANNED_GREEN_PEAS.get(), 462);
        ItemWeightRegistry.register(ModItems.TARKER_DRIED_MEAT.get(), 280);
        ItemWeightRegistry.register(ModItems.INSTANT_NOODLES.get(), 90);
        ItemWeightRegistry.register(ModItems.SQUASH_SPREAD.get(), 430);
        // ISKRA_RATION at 1750 is the heaviest entry of this block, against INSTANT_NOODLES at 90
        // two lines above.
        ItemWeightRegistry.register(ModItems.ISKRA_RATION.get(), 1750);
        ItemWeightRegistry.register(ModItems.CANNED_DUCK_PATE.get(), 340);

        // Several drinks share 1000 or 360; a shared value is just a repeated literal, so editing
        // one line leaves the others untouched.
        ItemWeightRegistry.register(ModItems.ICE_GREEN_TEA.get(), 300);
        ItemWeightRegistry.register(ModItems.TAR_COLA.get(), 360);
        ItemWeightRegistry.register(ModItems.APPLE_JUICE.get(), 1000);
        ItemWeightRegistry.register(ModItems.HOT_ROD.get(), 450);
        ItemWeightRegistry.register(ModItems.MAX_ENERGY.get(), 360);
        ItemWeightRegistry.register(ModItems.VITA_JUICE.get(), 1000);
        ItemWeightRegistry.register(ModItems.GRAND_JUICE.get(), 1000);
        ItemWeightRegistry.register(ModItems.PINEAPPLE_JUICE.get(), 1000);
        ItemWeightRegistry.register(ModItems.RAT_COLA.get(), 360);
        ItemWeightRegistry.register(ModItems.PACK_OF_MILK.get(), 1000);
        ItemWeightRegistry.register(ModItems.PEVKO_BEER.get(), 850);
        ItemWeightRegistry.register(ModItems.EMERGENCY_WATER_RATION.get(), 128);
        ItemWeightRegistry.register(ModItems.KVASS.get(), 621);
        ItemWeightRegistry.register(ModItems.AQUAMARI.get(), 600);
        // PURIFIED_WATER at 3300 is the largest drink value, and WHISKEY follows at 1400; the
        // literals are taken as they stand.
        ItemWeightRegistry.register(ModItems.PURIFIED_WATER.get(), 3300);
        ItemWeightRegistry.register(ModItems.WHISKEY.get(), 1400);
        ItemWeightRegistry.register(ModItems.VODKA.get(), 100);
        // WATER_FILTER closes the drink block at 400; block membership has no meaning to the
        // registry, only the item and the number passed.
        ItemWeightRegistry.register(ModItems.WATER_FILTER.get(), 400);

        // Medical and personal items start here and run down to HEMOSTAT; values go from ANALGIN
        // at 10 up to GRIZZLY at 1600, so the block spans a factor of 160.
        ItemWeightRegistry.register(ModItems.WILSTON_CIGARETTES.get(), 20);
        ItemWeightRegistry.register(ModItems.SALEWA.get(), 600);
        ItemWeightRegistry.register(ModItems.AI2.get(), 135);
        ItemWeightRegistry.register(ModItems.CAR_FIRST_AID_KIT.get(), 1000);
        ItemWeightRegistry.register(ModItems.CMS.get(), 400);
        ItemWeightRegistry.register(ModItems.SURV12.get(), 1200);
        ItemWeightRegistry.register(ModItems.ANALGIN.get(), 10);
        ItemWeightRegistry.register(ModItems.SPLINT.get(), 170);
        ItemWeightRegistry.register(ModItems.ALUMINUM_SPLINT.get(), 220);
        ItemWeightRegistry.register(ModItems.TIGZRESQ_SPLINT.get(), 220);
        // BANDAGE (40) and ARMY_BANDAGE (43) are close but distinct; each call sets only its own
        // item.
        ItemWeightRegistry.register(ModItems.BANDAGE.get(), 40);
        ItemWeightRegistry.register(ModItems.IFAK.get(), 500);
        ItemWeightRegistry.register(ModItems.AFAK.get(), 800);
        ItemWeightRegistry.register(ModItems.GRIZZLY.get(), 1600);
        ItemWeightRegistry.register(ModItems.ARMY_BANDAGE.get(), 43);
        ItemWeightRegistry.register(ModItems.TOURNIQUET.get(), 132);
        ItemWeightRegistry.register(ModItems.HEMOSTAT.get(), 80);

        // Ammunition is registered per round, so the literals are small: most 9x19 entries use 5,
        // while AP_6_3 uses 9 and LUGER_CCI uses 15. A stack of 30 rounds at 5 works out to 150
        // units only if the reading side multiplies by stack size.
        ItemWeightRegistry.register(ModItems.AMMO_9X19_PST.get(), 5);
        ItemWeightRegistry.register(ModItems.AMMO_9X19_M882.get(), 5);
        ItemWeightRegistry.register(ModItems.AMMO_9X19_RIP.get(), 5);
        ItemWeightRegistry.register(ModItems.AMMO_9X19_QUAKEMAKER.get(), 5);
        ItemWeightRegistry.register(ModItems.AMMO_9X19_PSO.get(), 5);
        ItemWeightRegistry.register(ModItems.AMMO_9X19_LUGER_CCI.get(), 15);
        ItemWeightRegistry.register(ModItems.AMMO_9X19_GREEN_TRACER.get(), 5);
        ItemWeightRegistry.register(ModItems.AMMO_9X19_AP_6_3.get(), 9);
        ItemWeightRegistry.register(ModItems.AMMO_9X19_PBP.get(), 5);
        // 12x70 entries fall into two values, 59 for the buckshot-style names and 98 for the
        // slug-style names plus RIP, so a new 12x70 line has to pick its own literal; nothing
        // copies a value from a neighbour.
        ItemWeightRegistry.register(ModItems.AMMO_12X70_BUCKSHOT.get(), 59);
        ItemWeightRegistry.register(ModItems.AMMO_12X70_LEAD_SLUG.get(), 98);
        ItemWeightRegistry.register(ModItems.AMMO_12X70_525_BUCKSHOT.get(), 59);
        ItemWeightRegistry.register(ModItems.AMMO_12X70_65_EXPRESS_BUCKSHOT.get(), 59);
        ItemWeightRegistry.register(ModItems.AMMO_12X70_7MM_BUCKSHOT.get(), 59);
        ItemWeightRegistry.register(ModItems.AMMO_12X70_PIRANHA.get(), 59);
        ItemWeightRegistry.register(ModItems.AMMO_12X70_FLECHETTE.get(), 59);
        ItemWeightRegistry.register(ModItems.AMMO_12X70_RIP.get(), 98);
        ItemWeightRegistry.register(ModItems.AMMO_12X70_SUPERFORMANCE_HP_SLUG.get(), 98);
        ItemWeightRegistry.register(ModItems.AMMO_12X70_GRIZZLY_40_SLUG.get(), 98);
        ItemWeightRegistry.register(ModItems.AMMO_12X70_COPPER_SABOT_SLUG.get(), 98);
        ItemWeightRegistry.register(ModItems.AMMO_12X70_POLEVA_3_SLUG.get(), 98);
        ItemWeightRegistry.register(ModItems.AMMO_12X70_DUAL_SABOT_SLUG.get(), 98);
        ItemWeightRegistry.register(ModItems.AMMO_12X70_FTX_CUSTOM_LITE_SLUG.get(), 98);
        ItemWeightRegistry.register(ModItems.AMMO_12X70_POLEVA_6U_SLUG.get(), 98);
        ItemWeightRegistry.register(ModItems.AMMO_12X70_MAKESHIFT_50_BMG_SLUG.get(), 98);
        ItemWeightRegistry.register(ModItems.AMMO_12X70_AP_20_SLUG.get(), 98);
        // The 7.62x39 and 7.62x51 entries are interleaved rather than grouped by calibre; order in
        // this list has no effect, so new lines may be added anywhere in the method.
        ItemWeightRegistry.register(ModItems.AMMO_7_62X39_PS.get(), 16);
        ItemWeightRegistry.register(ModItems.AMMO_7_62X51_BCP_FMJ.get(), 23);
        ItemWeightRegistry.register(ModItems.AMMO_7_62X51_M61.get(), 24);
        ItemWeightRegistry.register(ModItems.AMMO_7_62X51_M62.get(), 23);
        ItemWeightRegistry.register(ModItems.AMMO_7_62X51_M80.get(), 24);
        ItemWeightRegistry.register(ModItems.AMMO_7_62X51_M80A1.get(), 22);
        ItemWeightRegistry.register(ModItems.AMMO_7_62X51_M993.get(), 22);
        ItemWeightRegistry.register(ModItems.AMMO_7_62X51_TCW_SP.get(), 23);
        ItemWeightRegistry.register(ModItems.AMMO_7_62X51_ULTRA_NOSLER.get(), 21);
        // BALL_11 at 15 is the lightest 7.62x51 value, against 24 for M61 and M80; the spread of 9
        // units is stored as is.
        ItemWeightRegistry.register(ModItems.AMMO_7_62X51_BALL_11.get(), 15);
        // Within 7.62x39, values run from 7 for HP and SP to 20 for US, while PS further up uses
        // 16.
        ItemWeightRegistry.register(ModItems.AMMO_7_62X39_BP.get(), 8);
        ItemWeightRegistry.register(ModItems.AMMO_7_62X39_FMJ.get(), 12);
        ItemWeightRegistry.register(ModItems.AMMO_7_62X39_HP.get(), 7);
        ItemWeightRegistry.register(ModItems.AMMO_7_62X39_MAI_AP.get(), 9);
        ItemWeightRegistry.register(ModItems.AMMO_7_62X39_PP.get(), 16);
        ItemWeightRegistry.register(ModItems.AMMO_7_62X39_SP.get(), 7);
        ItemWeightRegistry.register(ModItems.AMMO_7_62X39_T45M.get(), 16);
        ItemWeightRegistry.register(ModItems.AMMO_7_62X39_US.get(), 20);
        // The 366 TKM entries use 16, 16, 10 and 19; EKO at 10 is the only one below the others.
        ItemWeightRegistry.register(ModItems.AMMO_366_TKM_FMJ.get(), 16);
        ItemWeightRegistry.register(ModItems.AMMO_366_TKM_GEKSA.get(), 16);
        ItemWeightRegistry.register(ModItems.AMMO_366_TKM_EKO.get(), 10);
        ItemWeightRegistry.register(ModItems.AMMO_366_TKM_AP_M.get(), 19);

        // Most 5.56x45 entries share 12, with SSA_AP at 13 and WARMAGEDDON at 11 as the
        // exceptions; 7.62x54R LPS is placed at the head of this block with 12 as well.
        ItemWeightRegistry.register(ModItems.AMMO_7_62X54R_LPS.get(), 12);
        ItemWeightRegistry.register(ModItems.AMMO_5_56X45_M855.get(), 12);
        ItemWeightRegistry.register(ModItems.AMMO_5_56X45_SHELLDROP.get(), 12);
        ItemWeightRegistry.register(ModItems.AMMO_5_56X45_HP.get(), 12);
        ItemWeightRegistry.register(ModItems.AMMO_5_56X45_M855A1.get(), 12);
        ItemWeightRegistry.register(ModItems.AMMO_5_56X45_M856.get(), 12);
        ItemWeightRegistry.register(ModItems.AMMO_5_56X45_M856A1.get(), 12);
        ItemWeightRegistry.register(ModItems.AMMO_5_56X45_M995.get(), 12);
        ItemWeightRegistry.register(ModItems.AMMO_5_56X45_MK255.get(), 12);
        ItemWeightRegistry.register(ModItems.AMMO_5_56X45_MK318.get(), 12);
        ItemWeightRegistry.register(ModItems.AMMO_5_56X45_SSA_AP.get(), 13);
        ItemWeightRegistry.register(ModItems.AMMO_5_56X45_WARMAGEDDON.get(), 11);

        // The 5.45x39 entries are mostly 10, with 7N40 and PPBS at 11; a single unit of difference
        // is the finest step an integer literal allows.
        ItemWeightRegistry.register(ModItems.AMMO_5_45X39_7N40.get(), 11);
        ItemWeightRegistry.register(ModItems.AMMO_5_45X39_BP.get(), 10);
        ItemWeightRegistry.register(ModItems.AMMO_5_45X39_BS.get(), 10);
        ItemWeightRegistry.register(ModItems.AMMO_5_45X39_BT.get(), 10);
        ItemWeightRegistry.register(ModItems.AMMO_5_45X39_FMJ.get(), 10);
        ItemWeightRegistry.register(ModItems.AMMO_5_45X39_HP.get(), 10);
        ItemWeightRegistry.register(ModItems.AMMO_5_45X39_PP.get(), 10);
        ItemWeightRegistry.register(ModItems.AMMO_5_45X39_PPBS.get(), 11);
        ItemWeightRegistry.register(ModItems.AMMO_5_45X39_PRS.get(), 10);
        ItemWeightRegistry.register(ModItems.AMMO_5_45X39_PS.get(), 10);
        ItemWeightRegistry.register(ModItems.AMMO_5_45X39_SP.get(), 10);
        ItemWeightRegistry.register(ModItems.AMMO_5_45X39_T.get(), 10);
        ItemWeightRegistry.register(ModItems.AMMO_5_45X39_US.get(), 10);
        // Weapons are registered directly after the ammunition with no blank line; values range
        // from M9A3 at 818 to MOSIN at 4880, roughly a factor of six.
        ItemWeightRegistry.register(ModItems.M9A3.get(), 818);
        ItemWeightRegistry.register(ModItems.GLOCK17.get(), 877);
        ItemWeightRegistry.register(ModItems.MP443.get(), 950);
        ItemWeightRegistry.register(ModItems.MP133.get(), 1100);
        ItemWeightRegistry.register(ModItems.MP5.get(), 2710);
        ItemWeightRegistry.register(ModItems.SAIGA9.get(), 3011);
        ItemWeightRegistry.register(ModItems.SAIGA12K.get(), 3600);
        ItemWeightRegistry.register(ModItems.VITYAZ.get(), 2858);
        ItemWeightRegistry.register(ModItems.AKM.get(), 2092);
        // AKM at 2092 and AKMS at 3445 are separate literals with no relation enforced between
        // them; each weapon's weight is only what its own line says.
        ItemWeightRegistry.register(ModItems.AKMS.get(), 3445);
        ItemWeightRegistry.register(ModItems.VPO_136.get(), 3245);
        ItemWeightRegistry.register(ModItems.VPO_101.get(), 3807);
        ItemWeightRegistry.register(ModItems.VPO_209.get(), 3235);
        ItemWeightRegistry.register(ModItems.AK74.get(), 3320);
        // AK74M, AK103 and AK101 share 3605, and AK102, AK104 and AK105 share 3205, a fixed gap of
        // 400 between the two sets.
        ItemWeightRegistry.register(ModItems.AK74M.get(), 3605);
        ItemWeightRegistry.register(ModItems.AK103.get(), 3605);
        ItemWeightRegistry.register(ModItems.AK101.get(), 3605);
        ItemWeightRegistry.register(ModItems.AK102.get(), 3205);
        ItemWeightRegistry.register(ModItems.AK104.get(), 3205);
        ItemWeightRegistry.register(ModItems.AK105.get(), 3205);
        ItemWeightRegistry.register(ModItems.M4A1.get(), 2849);
        ItemWeightRegistry.register(ModItems.ADAR_2_15.get(), 3267);
        ItemWeightRegistry.register(ModItems.AKS_74U.get(), 2694);
        ItemWeightRegistry.register(ModItems.MOSIN.get(), 4880);
        ItemWeightRegistry.register(ModItems.SKS.get(), 3793);
        ItemWeightRegistry.register(ModItems.OP_SKS.get(), 3793);
        // The bayonet and the following medicine and balm entries are placed right after the
        // weapons; placement has no meaning here, only the pairs passed.
        ItemWeightRegistry.register(ModItems.SIX_KH5_BAYONET.get(), 223);
        ItemWeightRegistry.register(ModItems.AUGMENTIN.get(), 70);
        ItemWeightRegistry.register(ModItems.IBUPROFEN.get(), 70);
        ItemWeightRegistry.register(ModItems.VASELINE_BALM.get(), 16);
        ItemWeightRegistry.register(ModItems.GOLDENSTAR_BALM.get(), 16);
        ItemWeightRegistry.register(ModItems.CALOK_B.get(), 43);

        // Tool items here range from 150 to 300; later tool lines further down use the same
        // register call with their own values.
        ItemWeightRegistry.register(ModItems.MEASURING_TAPE.get(), 150);
        ItemWeightRegistry.register(ModItems.WD40.get(), 200);
        ItemWeightRegistry.register(ModItems.NIPPERS.get(), 300);
        ItemWeightRegistry.register(ModItems.PLIERS_ELITE.get(), 250);

        // TP200_TNT_BRICK at 200 is lighter than either grenade (F1 at 600, M67 at 396); the
        // literals are not cross-checked.
        ItemWeightRegistry.register(ModItems.TP200_TNT_BRICK.get(), 200);
        ItemWeightRegistry.register(ModItems.F1_GRENADE.get(), 600);
        ItemWeightRegistry.register(ModItems.M67_GRENADE.get(), 396);

        // Electronics and household parts start here; the smallest is SSD_DRIVE at 40 and the
        // largest in this block is POWER_SUPPLY_UNIT at 1500.
        ItemWeightRegistry.register(ModItems.NIXXOR_LENS.get(), 150);
        ItemWeightRegistry.register(ModItems.WORKING_LCD.get(), 50);
        ItemWeightRegistry.register(ModItems.BUNDLE_OF_WIRES.get(), 250);
        ItemWeightRegistry.register(ModItems.SSD_DRIVE.get(), 40);
        ItemWeightRegistry.register(ModItems.CRICKENT_LIGHTER.get(), 50);
        ItemWeightRegistry.register(ModItems.ZIBBO_LIGHTER.get(), 100);
        ItemWeightRegistry.register(ModItems.LIGHT_BULB.get(), 90);
        ItemWeightRegistry.register(ModItems.ENERGY_SAVING_LAMP.get(), 200);
        ItemWeightRegistry.register(ModItems.CAPACITORS.get(), 100);
        ItemWeightRegistry.register(ModItems.SPARK_PLUG.get(), 80);
        ItemWeightRegistry.register(ModItems.BULBEX_CABLE_CUTTER.get(), 550);
        ItemWeightRegistry.register(ModItems.PHASE_CONTROL_RELAY.get(), 80);
        ItemWeightRegistry.register(ModItems.ELECTRIC_MOTOR.get(), 1400);
        ItemWeightRegistry.register(ModItems.POWER_SUPPLY_UNIT.get(), 1500);
        ItemWeightRegistry.register(ModItems.METAL_SPARE_PARTS.get(), 450);
        ItemWeightRegistry.register(ModItems.GAS_MASK_AIR_FILTER.get(), 500);
        ItemWeightRegistry.register(ModItems.MILITARY_POWER_FILTER.get(), 200);

        // This block keeps going with the same pattern; each value is independent, so moving a
        // line between blocks changes nothing.
        ItemWeightRegistry.register(ModItems.MILITARY_CORRUGATED_TUBE.get(), 400);
        ItemWeightRegistry.register(ModItems.TSHAPED_PLUG.get(), 130);
        ItemWeightRegistry.register(ModItems.VPX_FLASH_STORAGE_MODULE.get(), 800);
        ItemWeightRegistry.register(ModItems.POWER_CORD.get(), 600);
        ItemWeightRegistry.register(ModItems.CPU_FAN.get(), 100);
        ItemWeightRegistry.register(ModItems.PRINTED_CIRCUIT_BOARD.get(), 300);
        ItemWeightRegistry.register(ModItems.SILICONE_TUBE.get(), 220);
        ItemWeightRegistry.register(ModItems.PRESSURE_GAUGE.get(), 800);
        // MILITARY_BATTERY at 43200 is the largest literal in the whole table, about three times
        // the next largest, LUCKY_SCAV_JUNK_BOX at 15000.
        ItemWeightRegistry.register(ModItems.MILITARY_BATTERY.get(), 43200);
        ItemWeightRegistry.register(ModItems.RADIATOR_HELIX.get(), 420);
        ItemWeightRegistry.register(ModItems.PIPE_GRIP_WRENCH.get(), 1500);
        ItemWeightRegistry.register(ModItems.ANALOG_THERMOMETER.get(), 300);
        ItemWeightRegistry.register(ModItems.PAID_ANTI_ROACH_SPRAY.get(), 500);
        ItemWeightRegistry.register(ModItems.CAN_OF_WHITE_SALT.get(), 320);
        ItemWeightRegistry.register(ModItems.SURVL_SURVIVOR_LIGHTER.get(), 60);
        ItemWeightRegistry.register(ModItems.WI_FI_CAMERA.get(), 500);
        ItemWeightRegistry.register(ModItems.FLEECE_FABRIC.get(), 50);
        // FIERCE_BLOW_SLEDGEHAMMER at 5500 ends this block, more than five times the 1000 mark
        // that stands for one kilogram in the gram scale.
        ItemWeightRegistry.register(ModItems.FIERCE_BLOW_SLEDGEHAMMER.get(), 5500);

        // Tool and repair supplies continue here, from AWL at 100 to ELECTRIC_DRILL at 1200.
        ItemWeightRegistry.register(ModItems.METAL_CUTTING_SCISSORS.get(), 890);
        ItemWeightRegistry.register(ModItems.TOOLSET.get(), 900);
        ItemWeightRegistry.register(ModItems.CORRUGATED_HOSE.get(), 600);
        ItemWeightRegistry.register(ModItems.DUCT_TAPE.get(), 100);
        ItemWeightRegistry.register(ModItems.XENOMORPH_SEALING_FOAM.get(), 800);
        ItemWeightRegistry.register(ModItems.ELECTRIC_DRILL.get(), 1200);
        ItemWeightRegistry.register(ModItems.SEWING_KIT.get(), 360);
        ItemWeightRegistry.register(ModItems.AWL.get(), 100);

        // Weapon parts follow, starting with two mounts at 20 each; these small values sit well
        // below the weapons they attach to, but nothing here links a part's weight to a weapon's.
        ItemWeightRegistry.register(ModItems.MOSIN_KOCHETOV_MOUNT.get(), 20);
        ItemWeightRegistry.register(ModItems.OP_SKS_DOVETAIL_MOUNT.get(), 20);
        ItemWeightRegistry.register(ModItems.MFI_HK_MOUNT.get(), 71);
        ItemWeightRegistry.register(ModItems.GLOCK17_SLIDE.get(), 355);

        // Dust covers, rails, handguards and barrels are registered one by one; the AKM and AK74M
        // dust covers both use 88 and the two gas tubes both use 120.
        ItemWeightRegistry.register(ModItems.AKM_DUST_COVER.get(), 88);
        ItemWeightRegistry.register(ModItems.AK74M_DUST_COVER.get(), 88);
        ItemWeightRegistry.register(ModItems.TWS_DOG_LEG_RAIL.get(), 195);
        ItemWeightRegistry.register(ModItems.AKM_GAS_TUBE.get(), 120);
        ItemWeightRegistry.register(ModItems.AK74_GAS_TUBE.get(), 120);
        ItemWeightRegistry.register(ModItems.TROY_FULL_LENGTH_RAIL.get(), 550);
        ItemWeightRegistry.register(ModItems.AKS74U_WOODEN_HANDGUARD.get(), 116);
        ItemWeightRegistry.register(ModItems.MP5_WT_HANDGUARD.get(), 170);
        ItemWeightRegistry.register(ModItems.MP5_HX5_HANDGUARD.get(), 308);
        ItemWeightRegistry.register(ModItems.AKS74U_B11_HANDGUARD.get(), 150);
        ItemWeightRegistry.register(ModItems.M4_CARBINE_HANDGUARD.get(), 322);
        ItemWeightRegistry.register(ModItems.M4_FRONT_SIGHT.get(), 150);
        ItemWeightRegistry.register(ModItems.MK12_GAS_BLOCK.get(), 53);
        ItemWeightRegistry.register(ModItems.AR15_BARREL_14_5.get(), 509);
        ItemWeightRegistry.register(ModItems.MOLOT_ARMS_16_BARREL.get(), 594);

        // Muzzle devices, stocks, buffer tube and grips follow; ADAR_WOODEN_STOCK at 695 is more
        // than four times M4SS_STOCK at 162.
        ItemWeightRegistry.register(ModItems.USGI_A2_FLASH_HIDER.get(), 64);
        ItemWeightRegistry.register(ModItems.ROTOR43_SUPPRESSOR.get(), 570);
        ItemWeightRegistry.register(ModItems.M4SS_STOCK.get(), 162);
        ItemWeightRegistry.register(ModItems.ADAR_WOODEN_STOCK.get(), 695);
        ItemWeightRegistry.register(ModItems.COLT_A2_BUFFER_TUBE.get(), 90);
        ItemWeightRegistry.register(ModItems.COLT_A2_PISTOL_GRIP.get(), 80);
        ItemWeightRegistry.register(ModItems.LMT_SOPMOD_STOCK_BLK.get(), 148);
        ItemWeightRegistry.register(ModItems.LMT_SOPMOD_STOCK_FDE.get(), 148);
        ItemWeightRegistry.register(ModItems.KAC_RIS_HANDGUARD.get(), 323);
        ItemWeightRegistry.register(ModItems.ADAR_WOODEN_HANDGUARD.get(), 385);
        ItemWeightRegistry.register(ModItems.DD_RIS_II_95_BLK.get(), 279);
        ItemWeightRegistry.register(ModItems.DD_RIS_II_95_CB.get(), 279);

        // The five MOE_AKM_HANDGUARD colour entries all use 221 and each has its own line,
        // following the rule that every variant is a separate item with a separate call.
        ItemWeightRegistry.register(ModItems.AK74_WOODEN_HANDGUARD.get(), 260);
        ItemWeightRegistry.register(ModItems.AKM_WOODEN_HANDGUARD.get(), 260);
        ItemWeightRegistry.register(ModItems.AK74M_POLYMER_HANDGUARD.get(), 250);
        ItemWeightRegistry.register(ModItems.CAF_WOODEN_FOREGRIP.get(), 280);
        ItemWeightRegistry.register(ModItems.AK100_HANDGUARD.get(), 270);
        ItemWeightRegistry.register(ModItems.SOK_12_POLYMER_HANDGUARD.get(), 180);
        ItemWeightRegistry.register(ModItems.MTU002S_HANDGUARD.get(), 408);
        ItemWeightRegistry.register(ModItems.B10M_B19_HANDGUARD.get(), 260);
        ItemWeightRegistry.register(ModItems.B30_HANDGUARD.get(), 390);
        ItemWeightRegistry.register(ModItems.MOE_AKM_HANDGUARD_BLACK.get(), 221);
        ItemWeightRegistry.register(ModItems.MOE_AKM_HANDGUARD_FDE.get(), 221);
        ItemWeightRegistry.register(ModItems.MOE_AKM_HANDGUARD_OD.get(), 221);
        ItemWeightRegistry.register(ModItems.MOE_AKM_HANDGUARD_PLUM.get(), 221);
        ItemWeightRegistry.register(ModItems.MOE_AKM_HANDGUARD_SG.get(), 221);
        ItemWeightRegistry.register(ModItems.VPO136_HANDGUARD.get(), 260);

        // Sights and mounts: PU_SCOPE_RING_MOUNT at 20 is registered apart from PU_SCOPE_3_5X at
        // 400, so the two would add to 420 only if they are combined outside this method.
        ItemWeightRegistry.register(ModItems.PU_SCOPE_RING_MOUNT.get(), 20);
        ItemWeightRegistry.register(ModItems.PU_SCOPE_3_5X.get(), 400);
        ItemWeightRegistry.register(ModItems.EOTECH_XPS3_2.get(), 255);
        ItemWeightRegistry.register(ModItems.EOTECH_XPS3_0.get(), 255);

        // Rear sights range from 25 for AKM_REAR_SIGHT to 150 for the AR15 and Colt entries.
        ItemWeightRegistry.register(ModItems.AR15_CARRY_HANDLE.get(), 150);
        ItemWeightRegistry.register(ModItems.COLT_A2_REAR_SIGHT.get(), 150);
        ItemWeightRegistry.register(ModItems.AKM_REAR_SIGHT.get(), 25);

        // AKM_MUZZLE_BRAKE at 20 is a fifth of the AK74 and AKS74U brakes at 100, and
        // PBS1_SUPPRESSOR at 435 is the heaviest line in this group.
        ItemWeightRegistry.register(ModItems.AKM_MUZZLE_BRAKE.get(), 20);
        ItemWeightRegistry.register(ModItems.AK74_MUZZLE_BRAKE.get(), 100);
        ItemWeightRegistry.register(ModItems.AKS74U_MUZZLE_BRAKE.get(), 100);
        ItemWeightRegistry.register(ModItems.PBS1_SUPPRESSOR.get(), 435);
        ItemWeightRegistry.register(ModItems.KAC_VERTICAL_FOREGRIP.get(), 72);

        // Mixed supplies follow, from LEATHERMAN_MULTITOOL at 142 upward; the large values appear
        // further down in this block.
        ItemWeightRegistry.register(ModItems.LEATHERMAN_MULTITOOL.get(), 142);
        ItemWeightRegistry.register(ModItems.BOLTS.get(), 400);
        ItemWeightRegistry.register(ModItems.SHUSTRILO_SEALING_FOAM.get(), 1000);
        ItemWeightRegistry.register(ModItems.PACK_OF_NAILS.get(), 600);
        ItemWeightRegistry.register(ModItems.ARAMID_FIBER_FABRIC.get(), 140);
        ItemWeightRegistry.register(ModItems.WRENCH.get(), 500);
        // BODY_ARMOR_REPAIR_KIT at 14000 and ULEY_ARMORED_RIG at 12200 are among the few literals
        // above 10000; the others are FP100_FILTER_ABSORBER, LUCKY_SCAV_JUNK_BOX, CAR_BATTERY,
        // MR_HOLODILNICK_THERMAL_BAG and MILITARY_BATTERY.
        ItemWeightRegistry.register(ModItems.BODY_ARMOR_REPAIR_KIT.get(), 14000);
        ItemWeightRegistry.register(ModItems.ULEY_ARMORED_RIG.get(), 12200);
        ItemWeightRegistry.register(ModItems.ALKALINE_CLEANER.get(), 1000);
        ItemWeightRegistry.register(ModItems.MAJAICA_COFFEE_BEANS.get(), 500);
        ItemWeightRegistry.register(ModItems.SODIUM_BICARBONATE.get(), 500);
        ItemWeightRegistry.register(ModItems.CHIMNEY_DRAIN_CLEANER.get(), 750);
        ItemWeightRegistry.register(ModItems.PC_CPU.get(), 80);
        ItemWeightRegistry.register(ModItems.FORTY_TWO_SIGNATURE_BLEND_ENGLISH_TEA.get(), 220);
        ItemWeightRegistry.register(ModItems.APOLLO_SOYUZ_CIGARETTES.get(), 20);
        ItemWeightRegistry.register(ModItems.BEAR_BUDDY_PLUSH_TOY.get(), 380);
        ItemWeightRegistry.register(ModItems.ARSENIY_BUCKWHEAT.get(), 800);
        ItemWeightRegistry.register(ModItems.DR_LUPOS_COFFEE_BEANS.get(), 600);
        // FP100_FILTER_ABSORBER at 13000 sits between JAR_OF_PICKLES at 2000 and
        // DR_LUPOS_COFFEE_BEANS at 600; neighbours do not have to be of similar size.
        ItemWeightRegistry.register(ModItems.FP100_FILTER_ABSORBER.get(), 13000);
        ItemWeightRegistry.register(ModItems.JAR_OF_PICKLES.get(), 2000);
        ItemWeightRegistry.register(ModItems.MALBORO_CIGARETTES.get(), 20);
        ItemWeightRegistry.register(ModItems.OFZ_SHELL.get(), 839);
        ItemWeightRegistry.register(ModItems.PARACORD.get(), 350);
        ItemWeightRegistry.register(ModItems.PRESS_PASS.get(), 120);

        // Fabric, batteries and valuables follow; AA_BATTERY at 10 and CYCLON_BATTERY at 1700 are
        // far apart within the same block.
        ItemWeightRegistry.register(ModItems.RIPSTOP_FABRIC.get(), 90);
        ItemWeightRegistry.register(ModItems.MAGNET.get(), 400);
        ItemWeightRegistry.register(ModItems.DVD_DRIVE.get(), 600);
        ItemWeightRegistry.register(ModItems.GREENBAT_BATTERY.get(), 43);
        ItemWeightRegistry.register(ModItems.CYCLON_BATTERY.get(), 1700);
        ItemWeightRegistry.register(ModItems.D_SIZE_BATTERY.get(), 80);
        ItemWeightRegistry.register(ModItems.AA_BATTERY.get(), 10);
        ItemWeightRegistry.register(ModItems.FIERCE_HATCHLING_MOONSHINE.get(), 1200);
        ItemWeightRegistry.register(ModItems.GOLDEN_NECK_CHAIN.get(), 100);
        // GOLD_SKULL_RING at 6 is one of the smallest non-zero weights outside ammunition; only
        // the matches at 5 and the zero money entries are lower.
        ItemWeightRegistry.register(ModItems.GOLD_SKULL_RING.get(), 6);
        // LUCKY_SCAV_JUNK_BOX at 15000 is the second-largest literal in the table after
        // MILITARY_BATTERY.
        ItemWeightRegistry.register(ModItems.LUCKY_SCAV_JUNK_BOX.get(), 15000);
        ItemWeightRegistry.register(ModItems.ROLER_SUBMARINER_WATCH.get(), 150);
        // The three ornament colour variants use 20 each and are registered on separate lines, as
        // with the other colour variants above.
        ItemWeightRegistry.register(ModItems.CHRISTMAS_TREE_ORNAMENT_RED.get(), 20);
        ItemWeightRegistry.register(ModItems.CHRISTMAS_TREE_ORNAMENT_SILVER.get(), 20);
        ItemWeightRegistry.register(ModItems.CHRISTMAS_TREE_ORNAMENT_VIOLET.get(), 20);
        ItemWeightRegistry.register(ModItems.PHASED_ARRAY_ELEMENT.get(), 1700);
        ItemWeightRegistry.register(ModItems.ADVANCED_CURRENT_CONVERTER.get(), 5000);
        ItemWeightRegistry.register(ModItems.HAND_DRILL.get(), 2300);
        // CAR_BATTERY at 12000 and PROPANE_TANK at 5300 close this block with two of the heavier
        // values.
        ItemWeightRegistry.register(ModItems.CAR_BATTERY.get(), 12000);
        ItemWeightRegistry.register(ModItems.PROPANE_TANK.get(), 5300);

        // MR_HOLODILNICK_THERMAL_BAG at 12000 equals CAR_BATTERY above, while DOGTAG_CASE at 200
        // and AMMUNITION_CASE at 508 are far lighter.
        ItemWeightRegistry.register(ModItems.MR_HOLODILNICK_THERMAL_BAG.get(), 12000);
        ItemWeightRegistry.register(ModItems.DOGTAG_CASE.get(), 200);
        ItemWeightRegistry.register(ModItems.AMMUNITION_CASE.get(), 508);

        // Repair and crafting supplies follow; BRONZE_LION_FIGURINE at 7200 ends the block and is
        // the heaviest of its three figurines.
        ItemWeightRegistry.register(ModItems.WEAPON_PARTS.get(), 560);
        ItemWeightRegistry.register(ModItems.FIREKLEAN_GUN_LUBE.get(), 200);
        ItemWeightRegistry.register(ModItems.CAN_OF_THERMITE.get(), 650);
        ItemWeightRegistry.register(ModItems.CORDURA_POLYAMIDE_FABRIC.get(), 110);
        ItemWeightRegistry.register(ModItems.KEKTAPE_DUCT_TAPE.get(), 150);
        ItemWeightRegistry.register(ModItems.SET_OF_FILES_MASTER.get(), 450);
        ItemWeightRegistry.register(ModItems.RATCHET_WRENCH.get(), 1200);
        ItemWeightRegistry.register(ModItems.INSULATING_TAPE.get(), 50);
        ItemWeightRegistry.register(ModItems.CAT_FIGURINE.get(), 3100);
        ItemWeightRegistry.register(ModItems.ROUND_PLIERS.get(), 250);
        ItemWeightRegistry.register(ModItems.TECH_MANUAL.get(), 200);
        ItemWeightRegistry.register(ModItems.GOLDEN_ROOSTER_FIGURINE.get(), 3800);
        ItemWeightRegistry.register(ModItems.PACK_OF_SCREWS.get(), 300);
        // POXERAM_COLD_WELDING at 20 is light next to the figurines; literals here are not scaled
        // to the block they sit in.
        ItemWeightRegistry.register(ModItems.POXERAM_COLD_WELDING.get(), 20);
        ItemWeightRegistry.register(ModItems.BRONZE_LION_FIGURINE.get(), 7200);

        // Both match entries use 5, so CLASSIC_MATCHES and HUNTING_MATCHES equal the lightest 9x19
        // rounds.
        ItemWeightRegistry.register(ModItems.CLASSIC_MATCHES.get(), 5);
        ItemWeightRegistry.register(ModItems.DRY_FUEL.get(), 100);
        ItemWeightRegistry.register(ModItems.GUNPOWDER_KITE.get(), 600);
        ItemWeightRegistry.register(ModItems.HUNTING_MATCHES.get(), 5);
        ItemWeightRegistry.register(ModItems.SCREW_NUTS.get(), 400);

        // Documents and data items: FACTORY_PLAN_MAP at 45 is the lightest and
        // MILITARY_COFDM_TRANSMITTER at 2000 the heaviest of this group.
        ItemWeightRegistry.register(ModItems.INTELLIGENCE_FOLDER.get(), 230);
        ItemWeightRegistry.register(ModItems.VORON_NOTE.get(), 100);
        ItemWeightRegistry.register(ModItems.TOPOGRAPHIC_SURVEY_MAPS.get(), 270);
        ItemWeightRegistry.register(ModItems.FACTORY_PLAN_MAP.get(), 45);
        ItemWeightRegistry.register(ModItems.SECURE_FLASH_DRIVE.get(), 80);
        ItemWeightRegistry.register(ModItems.DAMAGED_HARD_DRIVE.get(), 250);
        ItemWeightRegistry.register(ModItems.MILITARY_CABLE.get(), 650);
        ItemWeightRegistry.register(ModItems.MILITARY_COFDM_TRANSMITTER.get(), 2000);
        ItemWeightRegistry.register(ModItems.MILITARY_GYROTACHOMETER.get(), 900);
        ItemWeightRegistry.register(ModItems.IRIDIUM_MILITARY_THERMAL_VISION_MODULE.get(), 210);
        ItemWeightRegistry.register(ModItems.GPS_SIGNAL_AMPLIFIER_UNIT.get(), 440);
        ItemWeightRegistry.register(ModItems.VIRTEX_PROGRAMMABLE_PROCESSOR.get(), 300);
        ItemWeightRegistry.register(ModItems.MILITARY_FLASH_DRIVE.get(), 140);
        ItemWeightRegistry.register(ModItems.SECURE_MAGNETIC_TAPE_CASSETTE.get(), 250);

        // Hygiene items and keepsakes: both dogtag entries use 100, and ANTIQUE_TEAPOT at 1100 is
        // the heaviest line of this block.
        ItemWeightRegistry.register(ModItems.TOILET_PAPER.get(), 70);
        ItemWeightRegistry.register(ModItems.UZRGM_GRENADE_FUZE.get(), 55);
        ItemWeightRegistry.register(ModItems.TOOTHPASTE.get(), 200);
        ItemWeightRegistry.register(ModItems.SOAP.get(), 80);
        ItemWeightRegistry.register(ModItems.STRIKE_CIGARETTES.get(), 20);
        ItemWeightRegistry.register(ModItems.BAKEEZY_COOK_BOOK.get(), 250);
        ItemWeightRegistry.register(ModItems.SLIM_DIARY.get(), 100);
        ItemWeightRegistry.register(ModItems.DIARY.get(), 200);
        ItemWeightRegistry.register(ModItems.CHAINLET.get(), 100);
        ItemWeightRegistry.register(ModItems.BEAR_DOGTAG.get(), 100);
        ItemWeightRegistry.register(ModItems.USEC_DOGTAG.get(), 100);
        ItemWeightRegistry.register(ModItems.HORSE_FIGURINE.get(), 500);
        ItemWeightRegistry.register(ModItems.ANTIQUE_TEAPOT.get(), 1100);

        // Medical supplies continue here, with OPHTHALMOSCOPE at 67 and LEDX_SKIN_TRANSILLUMINATOR
        // at 83 as the lightest.
        ItemWeightRegistry.register(ModItems.DISPOSABLE_SYRINGE.get(), 60);
        ItemWeightRegistry.register(ModItems.PILE_OF_MEDS.get(), 200);
        ItemWeightRegistry.register(ModItems.OLOLO_MULTIVITAMINS.get(), 200);
        ItemWeightRegistry.register(ModItems.SALINE_SOLUTION.get(), 500);
        ItemWeightRegistry.register(ModItems.MEDICAL_TOOLS.get(), 250);
        ItemWeightRegistry.register(ModItems.MEDICAL_BLOODSET.get(), 200);
        ItemWeightRegistry.register(ModItems.OPHTHALMOSCOPE.get(), 67);
        ItemWeightRegistry.register(ModItems.LEDX_SKIN_TRANSILLUMINATOR.get(), 83);
        // Magazines start here without a blank line and are weighed as items of their own;
        // M9A3_MAG_17 at 82 against the M9A3 weapon at 818 is a ratio of one to ten.
        ItemWeightRegistry.register(ModItems.M9A3_MAG_17.get(), 82);
        ItemWeightRegistry.register(ModItems.GLOCK17_MAG_17.get(), 96);
        ItemWeightRegistry.register(ModItems.MP443_MAG_18.get(), 105);
        ItemWeightRegistry.register(ModItems.MP5_MAG_30.get(), 240);
        // X5_MAG_50 at 640 and MOLOT_MAG_75 at 900 are the heaviest magazines; a larger number in
        // the name does not set the weight, only the literal does.
        ItemWeightRegistry.register(ModItems.X5_MAG_50.get(), 640);
        ItemWeightRegistry.register(ModItems.VITYAZ_MAG_30.get(), 230);
        ItemWeightRegistry.register(ModItems.SAIGA12_MAG_5.get(), 200);
        ItemWeightRegistry.register(ModItems.MOLOT_MAG_75.get(), 900);
        ItemWeightRegistry.register(ModItems.AKM_MAG_30.get(), 350);
        ItemWeightRegistry.register(ModItems.VPO101_MAG_5.get(), 200);
        ItemWeightRegistry.register(ModItems.AK74_MAG_30.get(), 250);
        ItemWeightRegistry.register(ModItems.AK74_6L23_MAG_30.get(), 250);
        // AK74_6L31_MAG_60 at 300 is only 50 units above the 30-round AK74 magazines at 250, and
        // AK103 and AK101 magazines both use 215.
        ItemWeightRegistry.register(ModItems.AK74_6L31_MAG_60.get(), 300);
        ItemWeightRegistry.register(ModItems.AK103_MAG_30.get(), 215);
        ItemWeightRegistry.register(ModItems.AK101_MAG_30.get(), 215);

        // STANAG_MAG_30 at 117 is the last call, so once register() returns every item in this
        // method has been passed to ItemWeightRegistry exactly as listed; calling register() again
        // would repeat each call, with results that depend on how ItemWeightRegistry handles a
        // repeated item.
        ItemWeightRegistry.register(ModItems.STANAG_MAG_30.get(), 117);

    }
}
