/*
 * Registers the mod's creative-menu tabs through one deferred register, and gives each tab a
 * translatable title, an icon stack and a fixed item list. Every tab field is created by a
 * register call in a static initializer, so loading the class queues all of them before register
 * attaches the deferred register to the mod event bus. The builder, icon and item-list lambdas run
 * later, after the item and block registries are filled, which is why they can call get on the
 * item suppliers. Two private helpers turn varargs lists of item suppliers into tab entries. One
 * adds each item's default stack and the other adds the plain item.
 */
package syvilor.creative;

import syvilor.blocks.ModBlocks;
import syvilor.items.ModItems;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static state: the deferred register and one supplier per tab. These fields must stay
 * static and must be initialized before register runs, because DeferredRegister refuses new
 * entries once its registration event has fired.
 */
public class ModCreativeTabs {

    /**
     * The namespace prefixes every tab id, so "blocks" becomes syvilor:blocks. Renaming a
     * path string below changes the registry id. Each title key is a separate literal and does not
     * follow the rename.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "syvilor");

    // Adds each item's default stack (with its default components) instead of a bare item
    @SafeVarargs
    private static void acceptDefaults(CreativeModeTab.Output output, Supplier<? extends Item>... items) {
        // The suppliers are read here, inside the display callback, rather than when the tab is
        // declared, so the items only need to exist by the time the tab contents are built. An
        // empty varargs array adds nothing, and the argument order becomes the order in the tab.
        for (Supplier<? extends Item> item : items) {
            // getDefaultInstance lets an item subclass supply a prepared stack. For an item that
            // does not override it, the result matches what acceptAll adds. The vanilla output
            // requires a stack count of exactly one and throws if an equal stack was already added
            // to this tab.
            output.accept(item.get().getDefaultInstance());
        }
    }

    @SafeVarargs
    private static void acceptAll(CreativeModeTab.Output output, Supplier<? extends Item>... items) {
        for (Supplier<? extends Item> item : items) {
            // Passing the same supplier twice in one call adds two equal stacks, which the vanilla
            // output rejects with an exception when the tab is built.
            output.accept(item.get());
        }
    }

    //<editor-fold desc="Custom Tabs">

    public static final Supplier<CreativeModeTab> BLOCKS = CREATIVE_TABS.register("blocks", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.syvilor.blocks"))
            .icon(() -> new ItemStack(ModBlocks.STASH_BLOCK.get()))
            .displayItems((itemDisplayParameters, output) -> {
                // Block constants are passed as ItemLike, so each entry is the block's item form.
                // Blocks and items can be mixed because accept takes either. The
                // itemDisplayParameters argument is ignored in every tab, so contents do not
                // change with enabled feature flags or operator permission.
                output.accept(ModBlocks.WASTE_CONTAINER_BLUE.get());
                output.accept(ModBlocks.WASTE_CONTAINER_RED.get());
                output.accept(ModBlocks.UN_TRUCK.get());
                output.accept(ModBlocks.SWAN_TANK.get());
                output.accept(ModBlocks.TOWER.get());
                output.accept(ModBlocks.CABLE_PALLET_FLAT.get());
                output.accept(ModBlocks.CABLE_PALLET_UPRIGHT.get());
                output.accept(ModBlocks.TRUCK_ARMY.get());
                output.accept(ModBlocks.ELECTROCAR.get());
                output.accept(ModBlocks.ELECTROCAR_2.get());
                output.accept(ModBlocks.TOILET.get());
                // This is the mod's own ModBlocks.BARRIER constant, not a vanilla block.
                output.accept(ModBlocks.BARRIER.get());
                output.accept(ModBlocks.LOCKER_SINGLE.get());
                output.accept(ModBlocks.LOCKER_TALL.get());
                output.accept(ModBlocks.LOCKER_DOUBLE.get());
                output.accept(ModBlocks.JACKET.get());
                output.accept(ModBlocks.WEAPON_CRATE.get());
                output.accept(ModBlocks.WOODEN_AMMO_BOX.get());
                output.accept(ModBlocks.GRENADE_BOX.get());
                output.accept(ModBlocks.MEDICAL_CRATE.get());
                output.accept(ModBlocks.SUPPLY_CRATE.get());
                output.accept(ModBlocks.TOOL_BOX.get());
                output.accept(ModBlocks.SAFE.get());
                output.accept(ModBlocks.FILING_CABINET.get());
                output.accept(ModBlocks.DUFFEL_BAG.get());
                output.accept(ModBlocks.WEAPON_BOX_6X3.get());
                output.accept(ModBlocks.WEAPON_BOX_5X5.get());
                output.accept(ModBlocks.WEAPON_BOX_5X2.get());
                output.accept(ModBlocks.WEAPON_BOX_4X4.get());
                output.accept(ModBlocks.WOODEN_TOOLBOX.get());
                output.accept(ModBlocks.TGSAFE.get());
                output.accept(ModBlocks.TS_CRATE.get());
                output.accept(ModBlocks.SPORTS_BAG.get());
                output.accept(ModBlocks.SCAV_BODY.get());
                output.accept(ModBlocks.BANK_CASH_REGISTER.get());
                output.accept(ModBlocks.PLASTIC_SUITCASE.get());
                output.accept(ModBlocks.MEDBAG_SMU06.get());
                output.accept(ModBlocks.WOODEN_CRATE.get());
                output.accept(ModBlocks.GROUND_CACHE.get());
                output.accept(ModBlocks.BURIED_BARREL_CACHE.get());
                output.accept(ModBlocks.PC.get());
                output.accept(ModBlocks.MEDICAL_SUPPLY_CRATE.get());
                // STASH_BLOCK is also this tab's icon, but the icon is a separate stack made by
                // the icon lambda. Listing it here is what puts it in the tab's contents.
                output.accept(ModBlocks.STASH_BLOCK.get());
                output.accept(ModBlocks.RAID_IN_BLOCK.get());
                // The spawn eggs come from ModItems yet sit in the blocks tab. The tab an entry
                // shows in is decided only by these lists, not by which class declares the
                // constant.
                output.accept(ModItems.SCAV_SPAWN_EGG.get());
                output.accept(ModItems.KILLA_SPAWN_EGG.get());
            }).build());

    /**
     * Registered under the path weapons, giving the id syvilor:weapons. The builder lambda passed
     * to register runs when the deferred register creates the entry, not when this field is
     * initialized.
     */
    public static final Supplier<CreativeModeTab> WEAPONS = CREATIVE_TABS.register("weapons", () -> CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.syvilor.weapons"))
                .icon(() -> new ItemStack(ModItems.M9A3.get()))
                .displayItems((itemDisplayParameters, output) -> {
                    // This is the only tab that uses acceptDefaults. Any weapon item whose class
                    // overrides getDefaultInstance shows here with that prepared stack rather than
                    // a bare one-count stack. The bayonet and the two grenades after the Other
                    // marker go through the same path.
                    acceptDefaults(output, ModItems.M9A3,
                            ModItems.GLOCK17,
                            ModItems.MP443,
                            ModItems.MP133,
                            ModItems.MP5,
                            ModItems.SAIGA9,
                            ModItems.SAIGA12K,
                            ModItems.VITYAZ,
                            ModItems.AKM,
                            ModItems.AKMS,
                            ModItems.VPO_136,
                            ModItems.VPO_101,
                            ModItems.VPO_209,
                            ModItems.AK74,
                            ModItems.AK74M,
                            ModItems.AK103,
                            ModItems.AK101,
                            ModItems.AK102,
                            ModItems.AK104,
                            ModItems.AK105,
                            ModItems.M4A1,
                            ModItems.ADAR_2_15,
                            ModItems.AKS_74U,
                            ModItems.MOSIN,
                            ModItems.SKS,
                            ModItems.OP_SKS,
                            // Other
                            ModItems.SIX_KH5_BAYONET,
                            ModItems.F1_GRENADE,
                            ModItems.M67_GRENADE
                    );
                })
                .build());

    /**
     * Weapon attachments use acceptAll, so every entry is a plain stack of the item even if its
     * class defines a default stack. The icon is EOTECH_XPS3_2, which also appears in the list.
     */
    public static final Supplier<CreativeModeTab> WEAPON_MODS = CREATIVE_TABS.register("weapon_mods", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.syvilor.weapon_mods"))
            .icon(() -> new ItemStack(ModItems.EOTECH_XPS3_2.get()))
            .displayItems((itemDisplayParameters, output) -> {
                // Entries appear in argument order, so moving a line here reorders the tab. Adding
                // a supplier that is already present would make the tab throw when its contents
                // are built.
                acceptAll(output,
                        ModItems.AK74_WOODEN_HANDGUARD,
                        ModItems.AKM_WOODEN_HANDGUARD,
                        ModItems.AK74M_POLYMER_HANDGUARD,
                        ModItems.CAF_WOODEN_FOREGRIP,
                        ModItems.AK100_HANDGUARD,
                        ModItems.SOK_12_POLYMER_HANDGUARD,
                        ModItems.MTU002S_HANDGUARD,
                        ModItems.B10M_B19_HANDGUARD,
                        ModItems.B30_HANDGUARD,
                        ModItems.MOE_AKM_HANDGUARD_BLACK,
                        ModItems.MOE_AKM_HANDGUARD_FDE,
                        ModItems.MOE_AKM_HANDGUARD_OD,
                        ModItems.MOE_AKM_HANDGUARD_PLUM,
                        ModItems.MOE_AKM_HANDGUARD_SG,
                        ModItems.VPO136_HANDGUARD,
                        ModItems.AKS74U_WOODEN_HANDGUARD,
                        ModItems.AKS74U_B11_HANDGUARD,
                        ModItems.MP5_WT_HANDGUARD,
                        ModItems.MP5_HX5_HANDGUARD,
                        ModItems.M4_CARBINE_HANDGUARD,
                        ModItems.M4_FRONT_SIGHT,
                        ModItems.MK12_GAS_BLOCK,
                        ModItems.AR15_BARREL_14_5,
                        ModItems.MOLOT_ARMS_16_BARREL,
                        ModItems.USGI_A2_FLASH_HIDER,
                        ModItems.ROTOR43_SUPPRESSOR,
                        ModItems.M4SS_STOCK,
                        ModItems.ADAR_WOODEN_STOCK,
                        ModItems.COLT_A2_BUFFER_TUBE,
                        ModItems.COLT_A2_PISTOL_GRIP,
                        ModItems.LMT_SOPMOD_STOCK_BLK,
                        ModItems.LMT_SOPMOD_STOCK_FDE,
                        ModItems.KAC_RIS_HANDGUARD,
                        ModItems.ADAR_WOODEN_HANDGUARD,
                        ModItems.DD_RIS_II_95_BLK,
                        ModItems.DD_RIS_II_95_CB,
                        ModItems.AKM_DUST_COVER,
                        ModItems.AK74M_DUST_COVER,
                        ModItems.TWS_DOG_LEG_RAIL,
                        ModItems.AKM_GAS_TUBE,
                        ModItems.AK74_GAS_TUBE,
                        ModItems.TROY_FULL_LENGTH_RAIL,
                        ModItems.GLOCK17_SLIDE,
                        ModItems.MOSIN_KOCHETOV_MOUNT,
                        ModItems.OP_SKS_DOVETAIL_MOUNT,
                        ModItems.MFI_HK_MOUNT,
                        ModItems.PU_SCOPE_RING_MOUNT,
                        ModItems.AR15_CARRY_HANDLE,
                        ModItems.COLT_A2_REAR_SIGHT,
                        ModItems.AKM_REAR_SIGHT,
                        ModItems.AKM_MUZZLE_BRAKE,
                        ModItems.AK74_MUZZLE_BRAKE,
                        ModItems.AKS74U_MUZZLE_BRAKE,
                        ModItems.PBS1_SUPPRESSOR,
                        ModItems.EOTECH_XPS3_2,
                        ModItems.EOTECH_XPS3_0,
                        ModItems.PU_SCOPE_3_5X,
                        ModItems.KAC_VERTICAL_FOREGRIP
                );

            }).build());

    /**
     * Magazines are added with direct accept calls instead of a helper. The effect is the same as
     * acceptAll: one plain stack per item, in call order.
     */
    public static final Supplier<CreativeModeTab> MAGAZINES = CREATIVE_TABS.register("magazines", () -> CreativeModeTab.builder()
                .title(Component.translatable("itemGroup.syvilor.magazines"))
                .icon(() -> new ItemStack(ModItems.M9A3_MAG_17.get()))
                .displayItems((itemDisplayParameters, output) -> {
                    // M9A3_MAG_17 is both the first entry and the icon source. The icon stack is
                    // produced separately, when the tab first asks its icon lambda for it.
                    output.accept(ModItems.M9A3_MAG_17.get());
                    output.accept(ModItems.GLOCK17_MAG_17.get());
                    output.accept(ModItems.MP443_MAG_18.get());
                    output.accept(ModItems.MP5_MAG_30.get());
                    output.accept(ModItems.VITYAZ_MAG_30.get());
                    output.accept(ModItems.SAIGA12_MAG_5.get());
                    output.accept(ModItems.AKM_MAG_30.get());
                    output.accept(ModItems.MOLOT_MAG_75.get());
                    output.accept(ModItems.X5_MAG_50.get());
                    output.accept(ModItems.VPO101_MAG_5.get());
                    output.accept(ModItems.AK74_MAG_30.get());
                    output.accept(ModItems.AK74_6L23_MAG_30.get());
                    output.accept(ModItems.AK74_6L31_MAG_60.get());
                    output.accept(ModItems.AK103_MAG_30.get());
                    output.accept(ModItems.AK101_MAG_30.get());
                    output.accept(ModItems.STANAG_MAG_30.get());
                }).build());

    /**
     * Ammunition is grouped under calibre marker comments, and the tab shows the groups in exactly
     * this call order.
     */
    public static final Supplier<CreativeModeTab> AMMO = CREATIVE_TABS.register("ammo", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.syvilor.ammo"))
            .icon(() -> new ItemStack(ModItems.AMMO_9X19_PST.get()))
            .displayItems((itemDisplayParameters, output) -> {
                // 9x19
                output.accept(ModItems.AMMO_9X19_PST.get());
                // Each accept call here adds one count-one stack that appears in this tab and,
                // with the default visibility, in the creative search tab too.
                output.accept(ModItems.AMMO_9X19_M882.get());
                output.accept(ModItems.AMMO_9X19_RIP.get());
                output.accept(ModItems.AMMO_9X19_QUAKEMAKER.get());
                output.accept(ModItems.AMMO_9X19_PSO.get());
                output.accept(ModItems.AMMO_9X19_LUGER_CCI.get());
                output.accept(ModItems.AMMO_9X19_GREEN_TRACER.get());
                output.accept(ModItems.AMMO_9X19_AP_6_3.get());
                output.accept(ModItems.AMMO_9X19_PBP.get());
                // 12x70
                output.accept(ModItems.AMMO_12X70_BUCKSHOT.get());
                output.accept(ModItems.AMMO_12X70_LEAD_SLUG.get());
                output.accept(ModItems.AMMO_12X70_525_BUCKSHOT.get());
                output.accept(ModItems.AMMO_12X70_65_EXPRESS_BUCKSHOT.get());
                output.accept(ModItems.AMMO_12X70_7MM_BUCKSHOT.get());

                // The blank line is layout only. The tab shows these entries directly after the
                // previous ones with no divider.
                output.accept(ModItems.AMMO_12X70_PIRANHA.get());
                output.accept(ModItems.AMMO_12X70_FLECHETTE.get());
                output.accept(ModItems.AMMO_12X70_RIP.get());
                output.accept(ModItems.AMMO_12X70_SUPERFORMANCE_HP_SLUG.get());
                output.accept(ModItems.AMMO_12X70_GRIZZLY_40_SLUG.get());
                output.accept(ModItems.AMMO_12X70_COPPER_SABOT_SLUG.get());
                output.accept(ModItems.AMMO_12X70_POLEVA_3_SLUG.get());
                output.accept(ModItems.AMMO_12X70_DUAL_SABOT_SLUG.get());
                output.accept(ModItems.AMMO_12X70_FTX_CUSTOM_LITE_SLUG.get());
                output.accept(ModItems.AMMO_12X70_POLEVA_6U_SLUG.get());
                output.accept(ModItems.AMMO_12X70_MAKESHIFT_50_BMG_SLUG.get());
                output.accept(ModItems.AMMO_12X70_AP_20_SLUG.get());
                // 7.62x39
                output.accept(ModItems.AMMO_7_62X39_PS.get());
                // 7.62x51
                output.accept(ModItems.AMMO_7_62X51_BCP_FMJ.get());
                output.accept(ModItems.AMMO_7_62X51_M61.get());
                output.accept(ModItems.AMMO_7_62X51_M62.get());
                output.accept(ModItems.AMMO_7_62X51_M80.get());
                output.accept(ModItems.AMMO_7_62X51_M80A1.get());
                output.accept(ModItems.AMMO_7_62X51_M993.get());
                output.accept(ModItems.AMMO_7_62X51_TCW_SP.get());
                output.accept(ModItems.AMMO_7_62X51_ULTRA_NOSLER.get());
                output.accept(ModItems.AMMO_7_62X51_BALL_11.get());
                // 7.62x39

                output.accept(ModItems.AMMO_7_62X39_BP.get());
                // This run follows the second 7.62x39 marker, so these rounds appear after the
                // 7.62x51 group. AMMO_7_62X39_PS, listed under the first marker, appears earlier.
                // Tab position follows call order, not the marker comments.
                output.accept(ModItems.AMMO_7_62X39_FMJ.get());
                output.accept(ModItems.AMMO_7_62X39_HP.get());
                output.accept(ModItems.AMMO_7_62X39_MAI_AP.get());
                output.accept(ModItems.AMMO_7_62X39_PP.get());
                output.accept(ModItems.AMMO_7_62X39_SP.get());
                output.accept(ModItems.AMMO_7_62X39_T45M.get());
                output.accept(ModItems.AMMO_7_62X39_US.get());
                // .366
                output.accept(ModItems.AMMO_366_TKM_FMJ.get());
                output.accept(ModItems.AMMO_366_TKM_GEKSA.get());
                output.accept(ModItems.AMMO_366_TKM_EKO.get());
                output.accept(ModItems.AMMO_366_TKM_AP_M.get());
                // 7.62x54R
                output.accept(ModItems.AMMO_7_62X54R_LPS.get());
                // 5.56x45
                output.accept(ModItems.AMMO_5_56X45_M855.get());
                // New rounds placed in this run appear in the tab between M855 and the entries
                // that follow.
                output.accept(ModItems.AMMO_5_56X45_HP.get());
                output.accept(ModItems.AMMO_5_56X45_M855A1.get());
                output.accept(ModItems.AMMO_5_56X45_M856.get());
                output.accept(ModItems.AMMO_5_56X45_M856A1.get());
                output.accept(ModItems.AMMO_5_56X45_M995.get());
                output.accept(ModItems.AMMO_5_56X45_MK255.get());
                output.accept(ModItems.AMMO_5_56X45_MK318.get());
                output.accept(ModItems.AMMO_5_56X45_SSA_AP.get());
                output.accept(ModItems.AMMO_5_56X45_WARMAGEDDON.get());
                output.accept(ModItems.AMMO_5_56X45_SHELLDROP.get());
                // 5.45x39
                output.accept(ModItems.AMMO_5_45X39_7N40.get());
                output.accept(ModItems.AMMO_5_45X39_BP.get());
                output.accept(ModItems.AMMO_5_45X39_BS.get());
                output.accept(ModItems.AMMO_5_45X39_BT.get());
                output.accept(ModItems.AMMO_5_45X39_FMJ.get());
                output.accept(ModItems.AMMO_5_45X39_HP.get());
                output.accept(ModItems.AMMO_5_45X39_PP.get());
                output.accept(ModItems.AMMO_5_45X39_PPBS.get());
                output.accept(ModItems.AMMO_5_45X39_PRS.get());
                output.accept(ModItems.AMMO_5_45X39_PS.get());
                output.accept(ModItems.AMMO_5_45X39_SP.get());
                output.accept(ModItems.AMMO_5_45X39_T.get());
                output.accept(ModItems.AMMO_5_45X39_US.get());
            }).build());

    /**
     * Blank lines group the entries for readers and inline comments label some groups, but the tab
     * itself is one flat sequence in call order.
     */
    public static final Supplier<CreativeModeTab> EQUIPMENT = CREATIVE_TABS.register("equipment", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.syvilor.equipment"))
            .icon(() -> new ItemStack(ModItems.COMMANDO.get()))
            .displayItems((itemDisplayParameters, output) -> {
                // COMMANDO, the icon source, is the third entry. The icon and the list are
                // independent, so removing COMMANDO from the list would leave the icon unchanged.
                output.accept(ModItems.AMMUNITION_CASE.get());
                output.accept(ModItems.THUNDERBOLT.get());
                output.accept(ModItems.COMMANDO.get());
                output.accept(ModItems.M43_A.get());

                output.accept(ModItems.ULEY_ARMORED_RIG.get());
                output.accept(ModItems.POYAS_RIG.get());
                output.accept(ModItems.DIY_IDEA.get());
                output.accept(ModItems.UMKA.get());
                output.accept(ModItems.SCAV_VEST.get());
                output.accept(ModItems.SECURITY.get());

                output.accept(ModItems.SCAVBACKPACK.get());
                output.accept(ModItems.MBSS_UCP.get());
                output.accept(ModItems.BERKUT.get());
                output.accept(ModItems.PILGRIM.get());

                output.accept(ModItems.SIX_SH_118.get());
                output.accept(ModItems.PILLBOX.get());
                output.accept(ModItems.MECHANISM.get());
                output.accept(ModItems.SECURE_CONTAINER_ALPHA.get());
                output.accept(ModItems.SECURE_CONTAINER_BETA.get());

                output.accept(ModItems.BEAR_CAP_BLK.get());
                output.accept(ModItems.USEC_CAP_COYOTE.get());
                output.accept(ModItems.USHANKA.get());
                output.accept(ModItems.ARMY_CAP.get());
                output.accept(ModItems.UNTAR_HELMET.get());

                // The Headwear, Face Cover and Armor labels sit on single lines and mark where
                // each run begins. They have no effect at runtime.
                output.accept(ModItems.KOLPAK_1S_RIOT_HELMET.get()); // Headwear
                output.accept(ModItems.LSHZ_LIGHTWEIGHT_HELMET.get());
                output.accept(ModItems.TAC_KEK_FAST_MT_HELMET.get());
                output.accept(ModItems.MSA_ACH_TC_2001_MICH_HELMET.get());
                output.accept(ModItems.MSA_ACH_TC_2002_MICH_HELMET.get());
                output.accept(ModItems.RATNIK_BSH_HELMET.get());
                output.accept(ModItems.ZSH_1_2M_HELMET_OLIVE_DRAB.get());
                output.accept(ModItems.ZSH_1_2M_HELMET_BLACK_COVER.get());
                output.accept(ModItems.ULACH_HELMET_TAN.get());
                output.accept(ModItems.ULACH_HELMET_BLACK.get());
                output.accept(ModItems.MASKA_1SCH_HELMET.get());
                output.accept(ModItems.MASKA_1SCH_FACE_SHIELD.get());

                output.accept(ModItems.GHOST_BALACLAVA.get()); // Face Cover
                output.accept(ModItems.PACA.get()); // Armor
                output.accept(ModItems.BNTI_MODULE_3M.get());
                output.accept(ModItems.ARMOR_6B23_1.get());
                output.accept(ModItems.BNTI_ZHUK_3.get());
                output.accept(ModItems.IOTV_GEN4.get());
                output.accept(ModItems.ARMOR_6B13_M.get());
                output.accept(ModItems.HEXGRID_PLATE_CARRIER.get());
                output.accept(ModItems.MF_UNTAR.get());

                // The final group has no label. Anything appended after RAZOR lands at the end of
                // the tab.
                output.accept(ModItems.AFGLASS.get());
                output.accept(ModItems.COMTAC_2.get());
                output.accept(ModItems.TACTICAL_SPORT.get());
                output.accept(ModItems.RAZOR.get());
            }).build());

    /**
     * Tools go through acceptAll. The blank lines inside the argument list split it into three
     * runs for readers only.
     */
    public static final Supplier<CreativeModeTab> TOOLS = CREATIVE_TABS.register("tools", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.syvilor.tools"))
            .icon(() -> new ItemStack(ModItems.TOOLSET.get()))
            .displayItems((itemDisplayParameters, output) -> {
                // TOOLSET, the icon source, is the first entry of the second run rather than the
                // first item in the tab.
                acceptAll(output,
                        ModItems.MEASURING_TAPE,
                        ModItems.WD40,
                        ModItems.NIPPERS,
                        ModItems.PLIERS_ELITE,
                        ModItems.BULBEX_CABLE_CUTTER,
                        ModItems.PIPE_GRIP_WRENCH,
                        ModItems.METAL_CUTTING_SCISSORS,

                        ModItems.TOOLSET,
                        ModItems.ELECTRIC_DRILL,
                        ModItems.AWL,
                        ModItems.LEATHERMAN_MULTITOOL,
                        ModItems.SET_OF_FILES_MASTER,

                        ModItems.RATCHET_WRENCH,
                        ModItems.ROUND_PLIERS,
                        ModItems.HAND_DRILL,
                        ModItems.WRENCH
                );
            }).build());

    /**
     * Registered as syvilor:electronics. The title key itemGroup.syvilor.electronics must exist in
     * the language files, or the raw key is shown as the tab name.
     */
    public static final Supplier<CreativeModeTab> ELECTRONICS = CREATIVE_TABS.register("electronics", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.syvilor.electronics"))
            .icon(() -> new ItemStack(ModItems.PRINTED_CIRCUIT_BOARD.get()))
            .displayItems((itemDisplayParameters, output) -> {
                // The 35 suppliers are resolved one at a time inside acceptAll, in this order,
                // each time the tab contents are built.
                acceptAll(output,
                        ModItems.NIXXOR_LENS,
                        ModItems.WORKING_LCD,
                        ModItems.CAPACITORS,
                        ModItems.SPARK_PLUG,
                        ModItems.PHASE_CONTROL_RELAY,
                        ModItems.ELECTRIC_MOTOR,
                        ModItems.POWER_SUPPLY_UNIT,
                        ModItems.MILITARY_POWER_FILTER,
                        ModItems.IRIDIUM_MILITARY_THERMAL_VISION_MODULE,
                        ModItems.TSHAPED_PLUG,
                        ModItems.VPX_FLASH_STORAGE_MODULE,
                        ModItems.VIRTEX_PROGRAMMABLE_PROCESSOR,
                        ModItems.POWER_CORD,
                        ModItems.CPU_FAN,
                        ModItems.SSD_DRIVE,
                        ModItems.PRINTED_CIRCUIT_BOARD,
                        ModItems.MILITARY_BATTERY,
                        ModItems.WI_FI_CAMERA,
                        ModItems.SECURE_FLASH_DRIVE,
                        ModItems.DAMAGED_HARD_DRIVE,
                        ModItems.MILITARY_CABLE,
                        ModItems.MILITARY_COFDM_TRANSMITTER,
                        ModItems.MILITARY_GYROTACHOMETER,
                        ModItems.GPS_SIGNAL_AMPLIFIER_UNIT,
                        ModItems.MILITARY_FLASH_DRIVE,
                        ModItems.SECURE_MAGNETIC_TAPE_CASSETTE,
                        ModItems.DVD_DRIVE,
                        ModItems.GREENBAT_BATTERY,
                        ModItems.CYCLON_BATTERY,
                        ModItems.D_SIZE_BATTERY,
                        ModItems.AA_BATTERY,
                        ModItems.PHASED_ARRAY_ELEMENT,
                        ModItems.ADVANCED_CURRENT_CONVERTER,
                        ModItems.CAR_BATTERY,
                        ModItems.PC_CPU
                );
            }).build());

    /**
     * BUNDLE_OF_WIRES supplies the icon and is also the first entry, so the icon item is shown
     * first in the tab.
     */
    public static final Supplier<CreativeModeTab> MATERIALS = CREATIVE_TABS.register("materials", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.syvilor.materials"))
            .icon(() -> new ItemStack(ModItems.BUNDLE_OF_WIRES.get()))
            .displayItems((itemDisplayParameters, output) -> {
                // Java rejects a trailing comma in a method call, so new entries go before the
                // closing parenthesis, with a comma after the entry before them.
                acceptAll(output,
                        ModItems.BUNDLE_OF_WIRES,
                        ModItems.METAL_SPARE_PARTS,
                        ModItems.GAS_MASK_AIR_FILTER,
                        ModItems.MILITARY_CORRUGATED_TUBE,
                        ModItems.SILICONE_TUBE,
                        ModItems.FLEECE_FABRIC,
                        ModItems.CORRUGATED_HOSE,
                        ModItems.DUCT_TAPE,
                        ModItems.XENOMORPH_SEALING_FOAM,
                        ModItems.SEWING_KIT,
                        ModItems.BOLTS,
                        ModItems.SHUSTRILO_SEALING_FOAM,
                        ModItems.PACK_OF_NAILS,
                        ModItems.ARAMID_FIBER_FABRIC,
                        ModItems.BODY_ARMOR_REPAIR_KIT,
                        ModItems.KEKTAPE_DUCT_TAPE,
                        ModItems.INSULATING_TAPE,
                        ModItems.RIPSTOP_FABRIC,
                        ModItems.PACK_OF_SCREWS,
                        ModItems.POXERAM_COLD_WELDING,
                        ModItems.DRY_FUEL,
                        ModItems.GUNPOWDER_KITE,
                        ModItems.SCREW_NUTS,
                        ModItems.CORDURA_POLYAMIDE_FABRIC,
                        ModItems.SODIUM_BICARBONATE,
                        ModItems.MAGNET,
                        ModItems.WEAPON_PARTS,
                        ModItems.CAN_OF_THERMITE,
                        ModItems.OFZ_SHELL,
                        ModItems.PARACORD,
                        ModItems.UZRGM_GRENADE_FUZE,
                        ModItems.WATER_FILTER,
                        ModItems.PLEXIGLASS
                );
            }).build());

    /**
     * The icon is BRONZE_LION_FIGURINE, which is the third entry in the list.
     */
    public static final Supplier<CreativeModeTab> VALUABLES = CREATIVE_TABS.register("valuables", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.syvilor.valuables"))
            .icon(() -> new ItemStack(ModItems.BRONZE_LION_FIGURINE.get()))
            .displayItems((itemDisplayParameters, output) -> {
                // The blank line before the ornaments is inside the argument list and has no
                // effect on the tab.
                acceptAll(output,
                        ModItems.CAT_FIGURINE,
                        ModItems.GOLDEN_ROOSTER_FIGURINE,
                        ModItems.BRONZE_LION_FIGURINE,
                        ModItems.INTELLIGENCE_FOLDER,
                        ModItems.VORON_NOTE,
                        ModItems.TOPOGRAPHIC_SURVEY_MAPS,
                        ModItems.FACTORY_PLAN_MAP,
                        ModItems.SLIM_DIARY,
                        ModItems.DIARY,
                        ModItems.CHAINLET,
                        ModItems.HORSE_FIGURINE,
                        ModItems.ANTIQUE_TEAPOT,
                        ModItems.OPHTHALMOSCOPE,
                        ModItems.LEDX_SKIN_TRANSILLUMINATOR,
                        ModItems.FIERCE_HATCHLING_MOONSHINE,
                        ModItems.GOLDEN_NECK_CHAIN,
                        ModItems.GOLD_SKULL_RING,
                        ModItems.LUCKY_SCAV_JUNK_BOX,
                        ModItems.ROLER_SUBMARINER_WATCH,

                        ModItems.CHRISTMAS_TREE_ORNAMENT_RED,
                        ModItems.CHRISTMAS_TREE_ORNAMENT_SILVER,
                        ModItems.CHRISTMAS_TREE_ORNAMENT_VIOLET,
                        ModItems.PRESS_PASS,
                        ModItems.BEAR_BUDDY_PLUSH_TOY,
                        ModItems.BEAR_DOGTAG,
                        ModItems.USEC_DOGTAG
                );
            }).build());

    /**
     * Registered as syvilor:medical_supplies, this is a different tab from the one registered as
     * medical further down. Both exist side by side with their own titles and icons.
     */
    public static final Supplier<CreativeModeTab> MEDICAL_SUPPLIES = CREATIVE_TABS.register("medical_supplies", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.syvilor.medical_supplies"))
            .icon(() -> new ItemStack(ModItems.PILE_OF_MEDS.get()))
            .displayItems((itemDisplayParameters, output) -> {
                // Six entries, resolved and added in this order by acceptAll.
                acceptAll(output,
                        ModItems.DISPOSABLE_SYRINGE,
                        ModItems.PILE_OF_MEDS,
                        ModItems.OLOLO_MULTIVITAMINS,
                        ModItems.SALINE_SOLUTION,
                        ModItems.MEDICAL_TOOLS,
                        ModItems.MEDICAL_BLOODSET
                );
            }).build());

    /**
     * TOILET_PAPER supplies the icon and appears sixteenth in the list.
     */
    public static final Supplier<CreativeModeTab> HOUSEHOLD = CREATIVE_TABS.register("household", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.syvilor.household"))
            .icon(() -> new ItemStack(ModItems.TOILET_PAPER.get()))
            .displayItems((itemDisplayParameters, output) -> {
                // The order is kept exactly as written. Nothing here sorts entries by name or
                // type.
                acceptAll(output,
                        ModItems.TP200_TNT_BRICK,
                        ModItems.PRESSURE_GAUGE,
                        ModItems.RADIATOR_HELIX,
                        ModItems.ANALOG_THERMOMETER,
                        ModItems.PAID_ANTI_ROACH_SPRAY,
                        ModItems.CAN_OF_WHITE_SALT,
                        ModItems.SURVL_SURVIVOR_LIGHTER,
                        ModItems.CRICKENT_LIGHTER,
                        ModItems.ZIBBO_LIGHTER,
                        ModItems.FIERCE_BLOW_SLEDGEHAMMER,
                        ModItems.LIGHT_BULB,
                        ModItems.ENERGY_SAVING_LAMP,
                        ModItems.TECH_MANUAL,
                        ModItems.CLASSIC_MATCHES,
                        ModItems.HUNTING_MATCHES,
                        ModItems.TOILET_PAPER,
                        ModItems.TOOTHPASTE,
                        ModItems.SOAP,
                        ModItems.BAKEEZY_COOK_BOOK,
                        ModItems.ALKALINE_CLEANER,
                        ModItems.MAJAICA_COFFEE_BEANS,
                        ModItems.CHIMNEY_DRAIN_CLEANER,
                        ModItems.FIREKLEAN_GUN_LUBE,
                        ModItems.FORTY_TWO_SIGNATURE_BLEND_ENGLISH_TEA,
                        ModItems.APOLLO_SOYUZ_CIGARETTES,
                        ModItems.ARSENIY_BUCKWHEAT,
                        ModItems.MALBORO_CIGARETTES,
                        ModItems.FP100_FILTER_ABSORBER,
                        ModItems.JAR_OF_PICKLES,
                        ModItems.STRIKE_CIGARETTES,
                        ModItems.WILSTON_CIGARETTES,
                        ModItems.DR_LUPOS_COFFEE_BEANS
                );
            }).build());

    /**
     * Unlike medical_supplies, this tab lists its entries with direct accept calls. The effect is
     * the same as acceptAll.
     */
    public static final Supplier<CreativeModeTab> MEDICAL = CREATIVE_TABS.register("medical", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.syvilor.medical"))
            .icon(() -> new ItemStack(ModItems.SALEWA.get()))
            .displayItems((itemDisplayParameters, output) -> {
                // SALEWA is both the icon and the first entry.
                output.accept(ModItems.SALEWA.get());
                output.accept(ModItems.CAR_FIRST_AID_KIT.get());
                output.accept(ModItems.CMS.get());
                output.accept(ModItems.SURV12.get());
                output.accept(ModItems.ANALGIN.get());
                output.accept(ModItems.SPLINT.get());
                output.accept(ModItems.ALUMINUM_SPLINT.get());
                output.accept(ModItems.BANDAGE.get());
                output.accept(ModItems.IFAK.get());
                output.accept(ModItems.AFAK.get());
                output.accept(ModItems.GRIZZLY.get());
                output.accept(ModItems.ARMY_BANDAGE.get());
                output.accept(ModItems.TOURNIQUET.get());
                output.accept(ModItems.HEMOSTAT.get());
                output.accept(ModItems.AI2.get());
                output.accept(ModItems.AUGMENTIN.get());
                output.accept(ModItems.IBUPROFEN.get());
                output.accept(ModItems.VASELINE_BALM.get());
                output.accept(ModItems.GOLDENSTAR_BALM.get());
                output.accept(ModItems.CALOK_B.get());
                output.accept(ModItems.TIGZRESQ_SPLINT.get());
            }).build());

    /**
     * Currency tab with four entries, using RUB as its icon.
     */
    public static final Supplier<CreativeModeTab> CURRENCY = CREATIVE_TABS.register("currency", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.syvilor.currency"))
            .icon(() -> new ItemStack(ModItems.RUB.get()))
            .displayItems((itemDisplayParameters, output) -> {
                output.accept(ModItems.RUB.get());
                output.accept(ModItems.USD.get());
                output.accept(ModItems.EUR.get());
                output.accept(ModItems.BSCOIN.get());
            }).build());

    /**
     * Food and drink tab, the last one registered. It uses direct accept calls like MEDICAL.
     */
    public static final Supplier<CreativeModeTab> FOOD = CREATIVE_TABS.register("food", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.syvilor.food"))
            .icon(() -> new ItemStack(ModItems.MRE.get()))
            .displayItems((itemDisplayParameters, output) -> {
                // MRE is the icon and the first entry. The list runs through 41 items, ending with
                // VODKA.
                output.accept(ModItems.MRE.get());
                output.accept(ModItems.WATER_BOTTLE.get());
                output.accept(ModItems.EMELYA_CROUTONS.get());
                output.accept(ModItems.ARMY_CRACKERS.get());
                output.accept(ModItems.RYE_CROUTONS.get());
                output.accept(ModItems.SLICKERS_BAR.get());
                output.accept(ModItems.ALYONKA_CHOCOLATE.get());
                output.accept(ModItems.OATFLAKES.get());
                output.accept(ModItems.SUGAR.get());
                output.accept(ModItems.CONDENSED_MILK.get());
                output.accept(ModItems.DEVILDOG_MAYO.get());
                output.accept(ModItems.CANNED_BEEF_STEW_SMALL.get());
                output.accept(ModItems.CANNED_HERRING.get());
                output.accept(ModItems.CANNED_PACIFIC_SAURY.get());
                output.accept(ModItems.CANNED_BEEF_STEW_LARGE.get());
                output.accept(ModItems.CANNED_HUMPBACK_SALMON.get());
                output.accept(ModItems.SALTY_DOG_SAUSAGE.get());
                output.accept(ModItems.CANNED_SPRATS.get());
                output.accept(ModItems.CANNED_GREEN_PEAS.get());
                output.accept(ModItems.TARKER_DRIED_MEAT.get());
                output.accept(ModItems.INSTANT_NOODLES.get());
                output.accept(ModItems.SQUASH_SPREAD.get());
                output.accept(ModItems.ISKRA_RATION.get());
                output.accept(ModItems.CANNED_DUCK_PATE.get());
                output.accept(ModItems.ICE_GREEN_TEA.get());
                output.accept(ModItems.TAR_COLA.get());
                output.accept(ModItems.APPLE_JUICE.get());
                output.accept(ModItems.HOT_ROD.get());
                output.accept(ModItems.MAX_ENERGY.get());
                output.accept(ModItems.VITA_JUICE.get());
                output.accept(ModItems.GRAND_JUICE.get());
                output.accept(ModItems.PINEAPPLE_JUICE.get());
                output.accept(ModItems.RAT_COLA.get());
                output.accept(ModItems.PACK_OF_MILK.get());
                output.accept(ModItems.PEVKO_BEER.get());
                output.accept(ModItems.EMERGENCY_WATER_RATION.get());
                output.accept(ModItems.KVASS.get());
                output.accept(ModItems.AQUAMARI.get());
                output.accept(ModItems.PURIFIED_WATER.get());
                output.accept(ModItems.WHISKEY.get());
                output.accept(ModItems.VODKA.get());
            }).build());

    //</editor-fold>

    public static void register(IEventBus eventBus) {
        // Must be called once, before the registration events fire. Attaching the same deferred
        // register to a bus twice makes DeferredRegister throw. Because this call is the first use
        // of the class, it also triggers static initialization, so every tab field above is
        // already queued. If it is never called, no tab is registered and calling get on any tab
        // field fails.
        CREATIVE_TABS.register(eventBus);
    }
}
