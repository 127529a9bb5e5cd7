/*
 * Declares every item of the syvilor namespace as a static field that queues a factory lambda in
 * one NeoForge DeferredRegister. The lambdas run only after register(IEventBus) has attached that
 * register to the mod bus and the item registry event fires, so each field is a lazy handle that
 * has no item behind it until then. Most entries pass a fresh Item.Properties to a dedicated item
 * class, many foods go through overloaded food helpers that convert seconds to ticks and pair
 * description text with ConsumableEffect lists, and ammunition passes long positional argument
 * lists to AmmoItem. The stack limits chosen per entry are then overridden by
 * onModifyDefaultComponents, which forces a stack size of 1 on every syvilor item except AmmoItem
 * and the four currency classes. Loading the class runs every field initializer in declaration
 * order, so all entries are already queued when ITEMS is attached to the bus.
 */
package syvilor.items;

import syvilor.client.model.tool.F1ArmAnimatable;
import syvilor.client.model.weapon.ak74.AK102IconAnimatable;
import syvilor.client.model.weapon.ak74.AK74ArmAnimatable;
import syvilor.client.model.weapon.ak74.AK74IconAnimatable;
import syvilor.client.model.weapon.ak74.AK74MIconAnimatable;
import syvilor.client.model.weapon.ak74.AKS74UIconAnimatable;
import syvilor.client.model.weapon.akm.AKMArmAnimatable;
import syvilor.client.model.weapon.akm.AKMIconAnimatable;
import syvilor.client.model.weapon.akm.AKMSIconAnimatable;
import syvilor.client.model.weapon.akm.Saiga12KIconAnimatable;
import syvilor.client.model.weapon.akm.Saiga9IconAnimatable;
import syvilor.client.model.weapon.akm.VPO136IconAnimatable;
import syvilor.client.model.weapon.akm.VityazIconAnimatable;
import syvilor.client.model.weapon.m4a1.M4A1IconAnimatable;
import syvilor.client.model.weapon.m9a3.Glock17IconAnimatable;
import syvilor.client.model.weapon.m9a3.M9A3ArmAnimatable;
import syvilor.client.model.weapon.m9a3.M9A3IconAnimatable;
import syvilor.client.model.weapon.m9a3.MP443IconAnimatable;
import syvilor.client.model.weapon.melee.SixKh5ArmAnimatable;
import syvilor.client.model.weapon.melee.SixKh5IconAnimatable;
import syvilor.client.model.weapon.mosin.MosinArmAnimatable;
import syvilor.client.model.weapon.mosin.MosinIconAnimatable;
import syvilor.client.model.weapon.mp133.MP133ArmAnimatable;
import syvilor.client.model.weapon.mp133.MP133IconAnimatable;
import syvilor.client.model.weapon.mp5.MP5ArmAnimatable;
import syvilor.client.model.weapon.mp5.MP5IconAnimatable;
import syvilor.client.model.weapon.sks.SKSArmAnimatable;
import syvilor.client.model.weapon.sks.SKSIconAnimatable;
import syvilor.client.model.weapon.vpo101.VPO101IconAnimatable;
import syvilor.consumable.ConsumableEffect;
import syvilor.entity.ModEntities;
import syvilor.items.ammo.AmmoItem;
import syvilor.items.ammo.LeadSlugAmmoItem;
import syvilor.items.currency.BScoinItem;
import syvilor.items.currency.EURItem;
import syvilor.items.currency.RublesItem;
import syvilor.items.currency.USDItem;
import syvilor.items.equipment.armor.Armor6B13MItem;
import syvilor.items.equipment.armor.Armor6B23_1Item;
import syvilor.items.equipment.armor.BNTIModule3MItem;
import syvilor.items.equipment.armor.BNTIZhuk3Item;
import syvilor.items.equipment.armor.HexgridPlateCarrierItem;
import syvilor.items.equipment.armor.IOTVGen4Item;
import syvilor.items.equipment.armor.MFUntarItem;
import syvilor.items.equipment.armor.PACAItem;
import syvilor.items.equipment.backpack.BerkutItem;
import syvilor.items.equipment.backpack.MbssUcpItem;
import syvilor.items.equipment.backpack.MechanismItem;
import syvilor.items.equipment.backpack.PilgrimItem;
import syvilor.items.equipment.backpack.PillboxItem;
import syvilor.items.equipment.backpack.ScavBackpackItem;
import syvilor.items.equipment.backpack.SixSh118Item;
import syvilor.items.equipment.earpiece.ComTac2Item;
import syvilor.items.equipment.earpiece.RazorItem;
import syvilor.items.equipment.earpiece.TacticalSportItem;
import syvilor.items.equipment.eyewear.AFGLassItem;
import syvilor.items.equipment.facecover.GhostbalaclavaItem;
import syvilor.items.equipment.headwear.ArmyCapItem;
import syvilor.items.equipment.headwear.BearcapBKItem;
import syvilor.items.equipment.headwear.Kolpak1sRiotHelmetItem;
import syvilor.items.equipment.headwear.LshzLightweightHelmetItem;
import syvilor.items.equipment.headwear.Maska1SchFaceShieldItem;
import syvilor.items.equipment.headwear.Maska1SchHelmetItem;
import syvilor.items.equipment.headwear.MsaAchTc2001MichHelmetItem;
import syvilor.items.equipment.headwear.MsaAchTc2002MichHelmetItem;
import syvilor.items.equipment.headwear.RatnikBshHelmetItem;
import syvilor.items.equipment.headwear.TacKekFastMtHelmetItem;
import syvilor.items.equipment.headwear.UlachHelmetItem;
import syvilor.items.equipment.headwear.UntarHelmetItem;
import syvilor.items.equipment.headwear.UsecapCoyoteItem;
import syvilor.items.equipment.headwear.UshankaItem;
import syvilor.items.equipment.headwear.Zsh1_2mHelmetBlackCoverItem;
import syvilor.items.equipment.headwear.Zsh1_2mHelmetOliveDrabItem;
import syvilor.items.equipment.pouch.SecureContainerAlphaItem;
import syvilor.items.equipment.pouch.SecureContainerBetaItem;
import syvilor.items.equipment.rigs.CommandoItem;
import syvilor.items.equipment.rigs.DIYIdeaItem;
import syvilor.items.equipment.rigs.M43AItem;
import syvilor.items.equipment.rigs.PoyasRigItem;
import syvilor.items.equipment.rigs.ScavVestItem;
import syvilor.items.equipment.rigs.SecurityVestItem;
import syvilor.items.equipment.rigs.ThunderboltItem;
import syvilor.items.equipment.rigs.UleyArmoredRigItem;
import syvilor.items.equipment.rigs.UmkaItem;
import syvilor.items.firearm.ADAR215Item;
import syvilor.items.firearm.AK101Item;
import syvilor.items.firearm.AK101MagItem;
import syvilor.items.firearm.AK102Item;
import syvilor.items.firearm.AK103Item;
import syvilor.items.firearm.AK103MagItem;
import syvilor.items.firearm.AK104Item;
import syvilor.items.firearm.AK105Item;
import syvilor.items.firearm.AK746L23MagItem;
import syvilor.items.firearm.AK746L31MagItem;
import syvilor.items.firearm.AK74Item;
import syvilor.items.firearm.AK74MItem;
import syvilor.items.firearm.AK74MagItem;
import syvilor.items.firearm.AKMItem;
import syvilor.items.firearm.AKMMagItem;
import syvilor.items.firearm.AKMSItem;
import syvilor.items.firearm.AKS74UItem;
import syvilor.items.firearm.Glock17Item;
import syvilor.items.firearm.Glock17Mag17Item;
import syvilor.items.firearm.M4A1Item;
import syvilor.items.firearm.M9A3Item;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.firearm.MP133Item;
import syvilor.items.firearm.MP443Item;
import syvilor.items.firearm.MP443Mag18Item;
import syvilor.items.firearm.MP5Item;
import syvilor.items.firearm.MP5Mag30Item;
import syvilor.items.firearm.MolotMag75Item;
import syvilor.items.firearm.MosinItem;
import syvilor.items.firearm.OPSKSItem;
import syvilor.items.firearm.SKSItem;
import syvilor.items.firearm.Saiga12KItem;
import syvilor.items.firearm.Saiga12Mag5Item;
import syvilor.items.firearm.Saiga9Item;
import syvilor.items.firearm.StanagMag30Item;
import syvilor.items.firearm.VPO101Item;
import syvilor.items.firearm.VPO101Mag5Item;
import syvilor.items.firearm.VPO136Item;
import syvilor.items.firearm.VPO209Item;
import syvilor.items.firearm.VityazItem;
import syvilor.items.firearm.VityazMag30Item;
import syvilor.items.firearm.X5Mag50Item;
import syvilor.items.food.AppleJuiceItem;
import syvilor.items.food.AquamariItem;
import syvilor.items.food.DevildogMayoItem;
import syvilor.items.food.FoodItem;
import syvilor.items.food.GrandJuiceItem;
import syvilor.items.food.KvassItem;
import syvilor.items.food.MREItem;
import syvilor.items.food.OatflakesItem;
import syvilor.items.food.PineappleJuiceItem;
import syvilor.items.food.SugarItem;
import syvilor.items.food.VitaJuiceItem;
import syvilor.items.food.WaterBottleItem;
import syvilor.items.medical.AfakMedkitItem;
import syvilor.items.medical.Ai2MedkitItem;
import syvilor.items.medical.AluminumSplintItem;
import syvilor.items.medical.AnalginItem;
import syvilor.items.medical.ArmyBandageItem;
import syvilor.items.medical.AsepticBandageItem;
import syvilor.items.medical.AugmentinItem;
import syvilor.items.medical.CalokBItem;
import syvilor.items.medical.CarFirstAidKitItem;
import syvilor.items.medical.CmsMedkitItem;
import syvilor.items.medical.GoldenStarBalmItem;
import syvilor.items.medical.GrizzlyMedkitItem;
import syvilor.items.medical.HemostatItem;
import syvilor.items.medical.IbuprofenItem;
import syvilor.items.medical.IfakMedkitItem;
import syvilor.items.medical.SalewaMedkitItem;
import syvilor.items.medical.SplintItem;
import syvilor.items.medical.Surv12Item;
import syvilor.items.medical.TigzresqSplintItem;
import syvilor.items.medical.TourniquetItem;
import syvilor.items.medical.VaselineBalmItem;
import syvilor.items.melee.SixKh5BayonetItem;
import syvilor.items.tool.AABatteryItem;
import syvilor.items.tool.AdvancedCurrentConverterItem;
import syvilor.items.tool.AlkalineCleanerItem;
import syvilor.items.tool.AmmunitionCaseItem;
import syvilor.items.tool.AnalogThermometerItem;
import syvilor.items.tool.ApolloSoyuzCigarettesItem;
import syvilor.items.tool.AramidFiberFabricItem;
import syvilor.items.tool.ArseniyBuckwheatItem;
import syvilor.items.tool.AwlItem;
import syvilor.items.tool.BakeEzyCookBookItem;
import syvilor.items.tool.BearBuddyPlushToyItem;
import syvilor.items.tool.BodyArmorRepairKitItem;
import syvilor.items.tool.BoltsItem;
import syvilor.items.tool.BronzeLionFigurineItem;
import syvilor.items.tool.BulbexCableCutterItem;
import syvilor.items.tool.BundleOfWiresItem;
import syvilor.items.tool.CanOfThermiteItem;
import syvilor.items.tool.CanOfWhiteSaltItem;
import syvilor.items.tool.CapacitorsItem;
import syvilor.items.tool.CarBatteryItem;
import syvilor.items.tool.CatFigurineItem;
import syvilor.items.tool.ChainletItem;
import syvilor.items.tool.ChimneyDrainCleanerItem;
import syvilor.items.tool.ChristmasTreeOrnamentRedItem;
import syvilor.items.tool.ChristmasTreeOrnamentSilverItem;
import syvilor.items.tool.ChristmasTreeOrnamentVioletItem;
import syvilor.items.tool.ClassicMatchesItem;
import syvilor.items.tool.ConstructionMeasuringTapeItem;
import syvilor.items.tool.CorduraPolyamideFabricItem;
import syvilor.items.tool.CorrugatedHoseItem;
import syvilor.items.tool.CpuFanItem;
import syvilor.items.tool.CrickentLighterItem;
import syvilor.items.tool.CyclonBatteryItem;
import syvilor.items.tool.DSizeBatteryItem;
import syvilor.items.tool.DamagedHardDriveItem;
import syvilor.items.tool.DiaryItem;
import syvilor.items.tool.DisposableSyringeItem;
import syvilor.items.tool.DogtagCaseItem;
import syvilor.items.tool.DogtagItem;
import syvilor.items.tool.DrLuposCoffeeBeansItem;
import syvilor.items.tool.DryFuelItem;
import syvilor.items.tool.DuctTapeItem;
import syvilor.items.tool.DvdDriveItem;
import syvilor.items.tool.ElectricDrillItem;
import syvilor.items.tool.ElectricMotorItem;
import syvilor.items.tool.EnergySavingLampItem;
import syvilor.items.tool.F1GrenadeItem;
import syvilor.items.tool.FactoryPlanMapItem;
import syvilor.items.tool.FierceBlowSledgehammerItem;
import syvilor.items.tool.FierceHatchlingMoonshineItem;
import syvilor.items.tool.FireKleanGunLubeItem;
import syvilor.items.tool.FleeceFabricItem;
import syvilor.items.tool.FortyTwoSignatureBlendEnglishTeaItem;
import syvilor.items.tool.Fp100FilterAbsorberItem;
import syvilor.items.tool.GasMaskAirFilterItem;
import syvilor.items.tool.GoldSkullRingItem;
import syvilor.items.tool.GoldenNeckChainItem;
import syvilor.items.tool.GoldenRoosterFigurineItem;
import syvilor.items.tool.GpsSignalAmplifierUnitItem;
import syvilor.items.tool.GreenBatBatteryItem;
import syvilor.items.tool.GunpowderKiteItem;
import syvilor.items.tool.HandDrillItem;
import syvilor.items.tool.HorseFigurineItem;
import syvilor.items.tool.HuntingMatchesItem;
import syvilor.items.tool.InsulatingTapeItem;
import syvilor.items.tool.IntelligenceFolderItem;
import syvilor.items.tool.IridiumMilitaryThermalVisionModuleItem;
import syvilor.items.tool.JarOfPicklesItem;
import syvilor.items.tool.KektapeDuctTapeItem;
import syvilor.items.tool.LeathermanMultitoolItem;
import syvilor.items.tool.LedxSkinTransilluminatorItem;
import syvilor.items.tool.LightBulbItem;
import syvilor.items.tool.LuckyScavJunkBoxItem;
import syvilor.items.tool.M67GrenadeItem;
import syvilor.items.tool.MagnetItem;
import syvilor.items.tool.MajaicaCoffeeBeansItem;
import syvilor.items.tool.MalboroCigarettesItem;
import syvilor.items.tool.MedicalBloodsetItem;
import syvilor.items.tool.MedicalToolsItem;
import syvilor.items.tool.MetalCuttingScissorsItem;
import syvilor.items.tool.MetalSparePartsItem;
import syvilor.items.tool.MilitaryBatteryItem;
import syvilor.items.tool.MilitaryCableItem;
import syvilor.items.tool.MilitaryCofdmTransmitterItem;
import syvilor.items.tool.MilitaryCorrugatedTubeItem;
import syvilor.items.tool.MilitaryFlashDriveItem;
import syvilor.items.tool.MilitaryGyrotachometerItem;
import syvilor.items.tool.MilitaryPowerFilterItem;
import syvilor.items.tool.MrHolodilnickThermalBagItem;
import syvilor.items.tool.NippersItem;
import syvilor.items.tool.NixxorLensItem;
import syvilor.items.tool.OfzShellItem;
import syvilor.items.tool.OloloMultivitaminsItem;
import syvilor.items.tool.OphthalmoscopeItem;
import syvilor.items.tool.PackOfNailsItem;
import syvilor.items.tool.PackOfScrewsItem;
import syvilor.items.tool.PaidAntiRoachSprayItem;
import syvilor.items.tool.ParacordItem;
import syvilor.items.tool.PcCpuItem;
import syvilor.items.tool.PhaseControlRelayItem;
import syvilor.items.tool.PhasedArrayElementItem;
import syvilor.items.tool.PileOfMedsItem;
import syvilor.items.tool.PipeGripWrenchItem;
import syvilor.items.tool.PlexiglassItem;
import syvilor.items.tool.PliersEliteItem;
import syvilor.items.tool.PowerCordItem;
import syvilor.items.tool.PowerSupplyUnitItem;
import syvilor.items.tool.PoxeramColdWeldingItem;
import syvilor.items.tool.PressPassItem;
import syvilor.items.tool.PressureGaugeItem;
import syvilor.items.tool.PrintedCircuitBoardItem;
import syvilor.items.tool.PropaneTankItem;
import syvilor.items.tool.RadiatorHelixItem;
import syvilor.items.tool.RatchetWrenchItem;
import syvilor.items.tool.RipstopFabricItem;
import syvilor.items.tool.RolerSubmarinerWatchItem;
import syvilor.items.tool.RoundPliersItem;
import syvilor.items.tool.SalineSolutionItem;
import syvilor.items.tool.ScrewNutsItem;
import syvilor.items.tool.SecureFlashDriveItem;
import syvilor.items.tool.SecureMagneticTapeCassetteItem;
import syvilor.items.tool.SetOfFilesMasterItem;
import syvilor.items.tool.SewingKitItem;
import syvilor.items.tool.ShustriloSealingFoamItem;
import syvilor.items.tool.SiliconeTubeItem;
import syvilor.items.tool.SlimDiaryItem;
import syvilor.items.tool.SoapItem;
import syvilor.items.tool.SodiumBicarbonateItem;
import syvilor.items.tool.SparkPlugItem;
import syvilor.items.tool.SsdDriveItem;
import syvilor.items.tool.StrikeCigarettesItem;
import syvilor.items.tool.SurvlSurvivorLighterItem;
import syvilor.items.tool.TP200TntBrickItem;
import syvilor.items.tool.TShapedPlugItem;
import syvilor.items.tool.TechManualItem;
import syvilor.items.tool.ToiletPaperItem;
import syvilor.items.tool.ToolsetItem;
import syvilor.items.tool.ToothpasteItem;
import syvilor.items.tool.TopographicSurveyMapsItem;
import syvilor.items.tool.UzrgmGrenadeFuzeItem;
import syvilor.items.tool.VirtexProgrammableProcessorItem;
import syvilor.items.tool.VoronNoteItem;
import syvilor.items.tool.VpxFlashStorageModuleItem;
import syvilor.items.tool.WaterFilterItem;
import syvilor.items.tool.Wd40Item;
import syvilor.items.tool.WeaponPartsItem;
import syvilor.items.tool.WiFiCameraItem;
import syvilor.items.tool.WilstonCigarettesItem;
import syvilor.items.tool.WorkingLcdItem;
import syvilor.items.tool.WrenchItem;
import syvilor.items.tool.XenomorphSealingFoamItem;
import syvilor.items.tool.ZibboLighterItem;
import syvilor.items.weaponmod.ADARWoodenHandguardItem;
import syvilor.items.weaponmod.ADARWoodenStockItem;
import syvilor.items.weaponmod.AK100HandguardItem;
import syvilor.items.weaponmod.AK74MDustCoverItem;
import syvilor.items.weaponmod.AK74MPolymerHandguardItem;
import syvilor.items.weaponmod.AK74MuzzleBrakeItem;
import syvilor.items.weaponmod.AK74WoodenHandguardItem;
import syvilor.items.weaponmod.AKMDustCoverItem;
import syvilor.items.weaponmod.AKMGasTubeItem;
import syvilor.items.weaponmod.AKMMuzzleBrakeItem;
import syvilor.items.weaponmod.AKMRearSightItem;
import syvilor.items.weaponmod.AKMWoodenHandguardItem;
import syvilor.items.weaponmod.AKS74UB11HandguardItem;
import syvilor.items.weaponmod.AKS74UMuzzleBrakeItem;
import syvilor.items.weaponmod.AKS74UWoodenHandguardItem;
import syvilor.items.weaponmod.AR15Barrel145Item;
import syvilor.items.weaponmod.ARCarryHandleItem;
import syvilor.items.weaponmod.B10MB19HandguardItem;
import syvilor.items.weaponmod.B30HandguardItem;
import syvilor.items.weaponmod.CAFWoodenForegripItem;
import syvilor.items.weaponmod.ColtA2BufferTubeItem;
import syvilor.items.weaponmod.ColtA2PistolGripItem;
import syvilor.items.weaponmod.ColtA2RearSightItem;
import syvilor.items.weaponmod.DDRisIIHandguardItem;
import syvilor.items.weaponmod.EOTechXPS30Item;
import syvilor.items.weaponmod.EOTechXPS32Item;
import syvilor.items.weaponmod.Glock17SlideItem;
import syvilor.items.weaponmod.KACRISHandguardItem;
import syvilor.items.weaponmod.KACVerticalForegripItem;
import syvilor.items.weaponmod.LMTSopmodStockItem;
import syvilor.items.weaponmod.M4CarbineHandguardItem;
import syvilor.items.weaponmod.M4FrontSightItem;
import syvilor.items.weaponmod.M4SSStockItem;
import syvilor.items.weaponmod.MFIHKMountItem;
import syvilor.items.weaponmod.MK12GasBlockItem;
import syvilor.items.weaponmod.MOEAKMHandguardItem;
import syvilor.items.weaponmod.MP5HX5HandguardItem;
import syvilor.items.weaponmod.MP5WideTropicalHandguardItem;
import syvilor.items.weaponmod.MTU002SHandguardItem;
import syvilor.items.weaponmod.MolotArms16BarrelItem;
import syvilor.items.weaponmod.MosinKochetovMountItem;
import syvilor.items.weaponmod.OPSKSDovetailMountItem;
import syvilor.items.weaponmod.PBS1SuppressorItem;
import syvilor.items.weaponmod.PUScopeItem;
import syvilor.items.weaponmod.PUScopeRingMountItem;
import syvilor.items.weaponmod.Rotor43SuppressorItem;
import syvilor.items.weaponmod.SOK12PolymerHandguardItem;
import syvilor.items.weaponmod.TWSDogLegRailItem;
import syvilor.items.weaponmod.TroyFullLengthRailItem;
import syvilor.items.weaponmod.USGIA2FlashHiderItem;
import syvilor.items.weaponmod.VPO136HandguardItem;
import syvilor.skill.Skill;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.ModifyDefaultComponentsEvent;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Holds only static members: the register, the item handles, the food helpers and two static
 * methods. A handle is bound only once the register has run during the registry event, and until
 * then its get() has nothing to return. Code that runs at class-load time, such as another class's
 * static initializer, must therefore keep the handle and call get() later rather than reading the
 * item straight away.
 */
public class ModItems {

    /**
     * The single item register, bound to namespace "syvilor", so every id passed to register
     * becomes "syvilor:<id>". The same literal is compared in onModifyDefaultComponents; changing
     * one without the other would make that filter match nothing and leave every item with its
     * declared stack limit. Ids must be unique within this register and use lower-case
     * ResourceLocation path characters, and a repeated id is rejected. Ids that start with a
     * digit, such as "6b5_15_uley" or "9x19_pst_gzh", are valid because a path may begin with a
     * digit.
     */
    public static final DeferredRegister.Items ITEMS =
            DeferredRegister.createItems("syvilor");

    // Валюта
    public static final DeferredItem<Item> RUB = ITEMS.register("rub",
            () -> new RublesItem(new Item.Properties()));

    /**
     * The currency handles keep the DeferredItem type instead of narrowing to Supplier like the
     * rest. Callers can therefore use DeferredItem's item helpers, such as reading the registry id
     * or building an ItemStack, without a cast. The other fields expose only get().
     */
    public static final DeferredItem<Item> USD = ITEMS.register("usd",
            () -> new USDItem(new Item.Properties()));

    /**
     * The four currency classes are the only non-ammo items that the default-component event
     * leaves alone. It tests them by class, so the limit set here, or any limit set inside the
     * currency class itself, is the one players actually get. Nothing in these properties sets a
     * limit of its own.
     */
    public static final DeferredItem<Item> EUR = ITEMS.register("eur",
            () -> new EURItem(new Item.Properties()));

    /**
     * The field is BSCOIN but the registry id is "bs", so the item is "syvilor:bs". Models,
     * language keys, loot tables, recipes and commands must all use "bs". Renaming the id would
     * also orphan stacks of it that are already saved in worlds, because saved stacks refer to
     * items by id.
     */
    public static final DeferredItem<Item> BSCOIN = ITEMS.register("bs",
            () -> new BScoinItem(new Item.Properties()));

    // Оборудование Ушей
    public static final Supplier<Item> COMTAC_2 = ITEMS.register("comtac2",
            () -> new ComTac2Item(new Item.Properties().stacksTo(1)));

    /**
     * Earpieces, like almost all wearable gear below, pass stacksTo(1). The final limit is still
     * decided by the default-component event. Changing this number alone therefore cannot let the
     * item stack; the event's filter would have to exclude the class first.
     */
    public static final Supplier<Item> TACTICAL_SPORT = ITEMS.register("tactical_sport",
            () -> new TacticalSportItem(new Item.Properties().stacksTo(1)));

    /**
     * Each earpiece gets its own class and is constructed with nothing but properties. Whatever
     * makes one earpiece differ from another is therefore decided inside its class, and the
     * registration here differs only in id and class.
     */
    public static final Supplier<Item> RAZOR = ITEMS.register("razor",
            () -> new RazorItem(new Item.Properties().stacksTo(1)));

    // Оборудование Тела
    public static final Supplier<Item> THUNDERBOLT = ITEMS.register("thunderbolt",
            () -> new ThunderboltItem(new Item.Properties().stacksTo(1)));

    /**
     * Rigs follow the same pattern as the earpieces: one class per rig and only properties passed
     * in. No capacity, armor value or slot layout is given here, so any such values are read from
     * the rig class, not from this registration.
     */
    public static final Supplier<Item> COMMANDO = ITEMS.register("commando",
            () -> new CommandoItem(new Item.Properties().stacksTo(1)));

    /**
     * The id "m43_a" matches the field name M43_A apart from case. Resource files for this rig are
     * looked up under that id.
     */
    public static final Supplier<Item> M43_A = ITEMS.register("m43_a",
            () -> new M43AItem(new Item.Properties().stacksTo(1)));

    /**
     * The field ULEY_ARMORED_RIG registers under the id "6b5_15_uley", which shares no wording
     * with the field name. Lookups by id, resource files and commands must use "6b5_15_uley".
     */
    public static final Supplier<Item> ULEY_ARMORED_RIG = ITEMS.register("6b5_15_uley",
            () -> new UleyArmoredRigItem(new Item.Properties().stacksTo(1)));

    /**
     * POYAS_RIG is constructed from properties alone, like the other rigs. Its model and texture
     * are resolved through resources keyed by the id "poyas_rig".
     */
    public static final Supplier<Item> POYAS_RIG = ITEMS.register("poyas_rig",
            () -> new PoyasRigItem(new Item.Properties().stacksTo(1)));

    /**
     * DIY_IDEA maps to DIYIdeaItem and the id "diy_idea". The id keeps the lower-case form the
     * registry requires, while the field and class keep their original casing.
     */
    public static final Supplier<Item> DIY_IDEA = ITEMS.register("diy_idea",
            () -> new DIYIdeaItem(new Item.Properties().stacksTo(1)));

    /**
     * UMKA follows the plain rig pattern: one class, stack limit 1, id equal to the lower-cased
     * field name.
     */
    public static final Supplier<Item> UMKA = ITEMS.register("umka",
            () -> new UmkaItem(new Item.Properties().stacksTo(1)));

    /**
     * SCAV_VEST and the other rig entries are independent. No registration lambda in this class
     * calls get() on another field, so entries can be moved or reordered without breaking a
     * dependency between them.
     */
    public static final Supplier<Item> SCAV_VEST = ITEMS.register("scav_vest",
            () -> new ScavVestItem(new Item.Properties().stacksTo(1)));

    /**
     * The field is SECURITY and the id is "security", while the class is SecurityVestItem. Any
     * resource or lookup for this vest uses the bare id "security".
     */
    public static final Supplier<Item> SECURITY = ITEMS.register("security",
            () -> new SecurityVestItem(new Item.Properties().stacksTo(1)));

    public static final Supplier<Item> SCAVBACKPACK = ITEMS.register("scavbackpack",
            () -> new ScavBackpackItem(new Item.Properties().stacksTo(1)));

    // Спаун-яйца
    public static final Supplier<Item> SCAV_SPAWN_EGG = ITEMS.register("scav_spawn_egg",
            () -> new SpawnEggItem(ModEntities.SCAV.get(), 0x4A4A3C, 0x8A1F1F, new Item.Properties()));
    /**
     * A spawn egg takes the entity type plus two packed 0xRRGGBB colors, the egg's base color and
     * its spot color. ModEntities.KILLA.get() sits inside the lambda, so the entity type is read
     * only when the item is built during registration. Moving the call into the field initializer
     * would run get() when the class loads, which happens before any registry event if register
     * below is what first loads ModItems. The egg is an ordinary SpawnEggItem in the syvilor
     * namespace, so the default-component event also caps it at 1.
     */
    public static final Supplier<Item> KILLA_SPAWN_EGG = ITEMS.register("killa_spawn_egg",
            () -> new SpawnEggItem(ModEntities.KILLA.get(), 0x2b2b2b, 0xC8102E, new Item.Properties()));

    // Рюкзаки
    public static final Supplier<Item> MBSS_UCP = ITEMS.register("mbss_ucp",
            () -> new MbssUcpItem(new Item.Properties().stacksTo(1)));

    /**
     * Backpacks are registered like the rigs: one class each and stacksTo(1). Any storage size
     * lives in the backpack class, not in this registration.
     */
    public static final Supplier<Item> BERKUT = ITEMS.register("berkut",
            () -> new BerkutItem(new Item.Properties().stacksTo(1)));

    /**
     * PILGRIM uses the id "pilgrim"; its item class receives nothing beyond the properties.
     */
    public static final Supplier<Item> PILGRIM = ITEMS.register("pilgrim",
            () -> new PilgrimItem(new Item.Properties().stacksTo(1)));

    /**
     * The field SIX_SH_118 registers under "6sh118". The id starts with a digit and has no
     * underscores, and it must be written exactly that way wherever the item is referenced by id.
     */
    public static final Supplier<Item> SIX_SH_118 = ITEMS.register("6sh118",
            () -> new SixSh118Item(new Item.Properties().stacksTo(1)));

    /**
     * PILLBOX is another plain backpack registration with stack limit 1 and no extra arguments.
     */
    public static final Supplier<Item> PILLBOX = ITEMS.register("pillbox",
            () -> new PillboxItem(new Item.Properties().stacksTo(1)));

    /**
     * MECHANISM closes the backpack group. The order of registrations within a group has no effect
     * on how the items behave, since each lambda builds its own item independently.
     */
    public static final Supplier<Item> MECHANISM = ITEMS.register("mechanism",
            () -> new MechanismItem(new Item.Properties().stacksTo(1)));

    // Оборудование Головы
    public static final Supplier<Item> BEAR_CAP_BLK = ITEMS.register("bearcapblk",
            () -> new BearcapBKItem(new Item.Properties().stacksTo(1)));

    /**
     * The field USEC_CAP_COYOTE registers under "useccapcoyote" with class UsecapCoyoteItem. The
     * three spellings differ, so copy the id exactly when adding resources for it.
     */
    public static final Supplier<Item> USEC_CAP_COYOTE = ITEMS.register("useccapcoyote",
            () -> new UsecapCoyoteItem(new Item.Properties().stacksTo(1)));

    /**
     * USHANKA is a head item with its own class. Like the caps around it, it takes only
     * properties.
     */
    public static final Supplier<Item> USHANKA = ITEMS.register("ushanka",
            () -> new UshankaItem(new Item.Properties().stacksTo(1)));

    /**
     * ARMY_CAP uses the id "army_cap", and resources for it are keyed by that id.
     */
    public static final Supplier<Item> ARMY_CAP = ITEMS.register("army_cap",
            () -> new ArmyCapItem(new Item.Properties().stacksTo(1)));

    /**
     * Helmets each have their own class and receive only properties. Any protection values
     * therefore come from the helmet class, not from this file.
     */
    public static final Supplier<Item> UNTAR_HELMET = ITEMS.register("untar_helmet",
            () -> new UntarHelmetItem(new Item.Properties().stacksTo(1)));

    /**
     * The id "kolpak_1s_riot_helmet" matches the lower-cased field name, including the "1s"
     * segment.
     */
    public static final Supplier<Item> KOLPAK_1S_RIOT_HELMET = ITEMS.register("kolpak_1s_riot_helmet",
            () -> new Kolpak1sRiotHelmetItem(new Item.Properties().stacksTo(1)));

    /**
     * LSHZ_LIGHTWEIGHT_HELMET follows the same one-class, one-id pattern as the other helmets.
     */
    public static final Supplier<Item> LSHZ_LIGHTWEIGHT_HELMET = ITEMS.register("lshz_lightweight_helmet",
            () -> new LshzLightweightHelmetItem(new Item.Properties().stacksTo(1)));

    /**
     * TAC_KEK_FAST_MT_HELMET uses the id "tac_kek_fast_mt_helmet"; the class name compresses the
     * same words without underscores.
     */
    public static final Supplier<Item> TAC_KEK_FAST_MT_HELMET = ITEMS.register("tac_kek_fast_mt_helmet",
            () -> new TacKekFastMtHelmetItem(new Item.Properties().stacksTo(1)));

    /**
     * The two MICH helmet variants get separate classes, MsaAchTc2001MichHelmetItem and
     * MsaAchTc2002MichHelmetItem, so each can differ in its own code.
     */
    public static final Supplier<Item> MSA_ACH_TC_2001_MICH_HELMET = ITEMS.register("msa_ach_tc_2001_mich_helmet",
            () -> new MsaAchTc2001MichHelmetItem(new Item.Properties().stacksTo(1)));

    /**
     * The only difference at this site between this entry and the one above is the "2002" in id
     * and class; any behavioural difference has to be in the class.
     */
    public static final Supplier<Item> MSA_ACH_TC_2002_MICH_HELMET = ITEMS.register("msa_ach_tc_2002_mich_helmet",
            () -> new MsaAchTc2002MichHelmetItem(new Item.Properties().stacksTo(1)));

    /**
     * The field RATNIK_BSH_HELMET registers under "6b47_ratnik_bsh_helmet", which carries a
     * leading segment the field name lacks. Lookups by id must include it.
     */
    public static final Supplier<Item> RATNIK_BSH_HELMET = ITEMS.register("6b47_ratnik_bsh_helmet",
            () -> new RatnikBshHelmetItem(new Item.Properties().stacksTo(1)));

    /**
     * The two Zsh colour variants use two separate classes. That differs from the Ulach pair
     * below, which shares one class and varies only by a texture path argument.
     */
    public static final Supplier<Item> ZSH_1_2M_HELMET_OLIVE_DRAB = ITEMS.register("zsh_1_2m_helmet_olive_drab",
            () -> new Zsh1_2mHelmetOliveDrabItem(new Item.Properties().stacksTo(1)));

    /**
     * ZSH_1_2M_HELMET_BLACK_COVER has class Zsh1_2mHelmetBlackCoverItem; the id keeps the
     * underscore between "1" and "2m".
     */
    public static final Supplier<Item> ZSH_1_2M_HELMET_BLACK_COVER = ITEMS.register("zsh_1_2m_helmet_black_cover",
            () -> new Zsh1_2mHelmetBlackCoverItem(new Item.Properties().stacksTo(1)));

    // Шлем Ulach
    public static final Supplier<Item> ULACH_HELMET_TAN = ITEMS.register("ulach_helmet_tan",
            () -> new UlachHelmetItem(new Item.Properties().stacksTo(1), "textures/model/ulach_tan.png"));

    /**
     * Both Ulach entries construct UlachHelmetItem. The only per-item difference is the texture
     * path string, passed as written and not checked for existence here. Adding another colour
     * therefore needs a new id, a new path and the matching texture file.
     */
    public static final Supplier<Item> ULACH_HELMET_BLACK = ITEMS.register("ulach_helmet_black",
            () -> new UlachHelmetItem(new Item.Properties().stacksTo(1), "textures/model/ulach_blk.png"));

    /**
     * The Maska helmet and its face shield are two separate items with separate classes,
     * registered next to each other. Nothing in this file links one to the other.
     */
    public static final Supplier<Item> MASKA_1SCH_HELMET = ITEMS.register("maska_1sch_helmet",
            () -> new Maska1SchHelmetItem(new Item.Properties().stacksTo(1)));

    /**
     * MASKA_1SCH_FACE_SHIELD is its own registry entry, so it can be held or stored apart from the
     * helmet.
     */
    public static final Supplier<Item> MASKA_1SCH_FACE_SHIELD = ITEMS.register("maska_1sch_face_shield",
            () -> new Maska1SchFaceShieldItem(new Item.Properties().stacksTo(1)));

    /**
     * The field GHOST_BALACLAVA maps to class GhostbalaclavaItem, with a lower-case "b" in the
     * class name, and to the id "ghost_balaclava".
     */
    public static final Supplier<Item> GHOST_BALACLAVA = ITEMS.register("ghost_balaclava",
            () -> new GhostbalaclavaItem(new Item.Properties().stacksTo(1)));

    /**
     * PACA sits under the head-gear heading but is registered like every other entry. The grouping
     * comments have no effect on registration; only the id and the class decide what the item is.
     */
    public static final Supplier<Item> PACA = ITEMS.register("paca",
            () -> new PACAItem(new Item.Properties().stacksTo(1)));

    /**
     * The bayonet takes only properties here. Its first-person and icon render items are
     * registered separately near the end as "6kh5_arm_anim" and "6kh5_icon_anim".
     */
    public static final Supplier<Item> SIX_KH5_BAYONET = ITEMS.register("6kh5_bayonet",
            () -> new SixKh5BayonetItem(new Item.Properties().stacksTo(1)));

    // Бронежилеты
    public static final Supplier<Item> BNTI_MODULE_3M = ITEMS.register("bntimodule3m",
            () -> new BNTIModule3MItem(new Item.Properties().stacksTo(1)));

    /**
     * ARMOR_6B23_1 registers under "6b23_1"; the "Armor" prefix exists only in the field and class
     * names.
     */
    public static final Supplier<Item> ARMOR_6B23_1 = ITEMS.register("6b23_1",
            () -> new Armor6B23_1Item(new Item.Properties().stacksTo(1)));

    // Жук-3
    public static final Supplier<Item> BNTI_ZHUK_3 = ITEMS.register("zhuk_3",
            () -> new BNTIZhuk3Item(new Item.Properties().stacksTo(1)));

    // Бронежилет IOTV Gen4
    public static final Supplier<Item> IOTV_GEN4 = ITEMS.register("iotv_gen4",
            () -> new IOTVGen4Item(new Item.Properties().stacksTo(1)));

    /**
     * The field ARMOR_6B13_M registers under "6b13_ke", not under a name derived from the field.
     * Resource files and lookups must use "6b13_ke".
     */
    public static final Supplier<Item> ARMOR_6B13_M = ITEMS.register("6b13_ke",
            () -> new Armor6B13MItem(new Item.Properties().stacksTo(1)));

    /**
     * HEXGRID_PLATE_CARRIER registers under the short id "hgrid". It is easy to mistype this id
     * because the field name is much longer.
     */
    public static final Supplier<Item> HEXGRID_PLATE_CARRIER = ITEMS.register("hgrid",
            () -> new HexgridPlateCarrierItem(new Item.Properties().stacksTo(1)));

    /**
     * MF_UNTAR registers under "mfun", which shares only its first letters with the field name.
     */
    public static final Supplier<Item> MF_UNTAR = ITEMS.register("mfun",
            () -> new MFUntarItem(new Item.Properties().stacksTo(1)));

    /**
     * AFGLASS uses class AFGLassItem, with a capital "L", and the id "afglass". It is the only
     * eyewear entry here.
     */
    public static final Supplier<Item> AFGLASS = ITEMS.register("afglass",
            () -> new AFGLassItem(new Item.Properties().stacksTo(1)));

    /**
     * Both secure containers take only properties and stacksTo(1). Any contents they hold would be
     * handled in their classes; nothing here gives them a capacity.
     */
    public static final Supplier<Item> SECURE_CONTAINER_ALPHA = ITEMS.register("secure_container_alpha",
            () -> new SecureContainerAlphaItem(new Item.Properties().stacksTo(1)));

    /**
     * SECURE_CONTAINER_BETA mirrors the alpha entry with its own class and id.
     */
    public static final Supplier<Item> SECURE_CONTAINER_BETA = ITEMS.register("secure_container_beta",
            () -> new SecureContainerBetaItem(new Item.Properties().stacksTo(1)));

    // Провиант
    public static final Supplier<Item> MRE = ITEMS.register("mre",
            () -> new MREItem(new Item.Properties().stacksTo(1)));

    /**
     * WATER_BOTTLE and MRE use their own classes with stacksTo(1) instead of the food helpers
     * below. Their energy, hydration and timing therefore come from those classes, not from helper
     * arguments, and they do not get the helper's stacksTo(99).
     */
    public static final Supplier<Item> WATER_BOTTLE = ITEMS.register("water_bottle",
            () -> new WaterBottleItem(new Item.Properties().stacksTo(1)));

    // ==================== Food & Drink ====================
    // [Name, EnergyChange, HydrationChange, ConsumeTimeSeconds, isDrink, buffs, debuffs, effects]
    private static Supplier<Item> food(String id, int energy, int hydration, int useTimeSec, boolean isDrink,
                                        List<String> buffs, List<String> debuffs) {
        // The consume time is multiplied by 20 to turn seconds into game ticks before FoodItem
        // sees it, so a 4-second item reaches FoodItem as 80 ticks. The lists are handed over as
        // given, and the FoodItem is built only when the registry event runs the lambda.
        return ITEMS.register(id, () -> new FoodItem(
                new Item.Properties().stacksTo(99), energy, hydration, useTimeSec * 20, isDrink,
                buffs, debuffs));
    }

    /**
     * This is the only helper that passes a ConsumableEffect list. The description strings and the
     * effects are separate arguments, so each text line and the effect it describes must be edited
     * together. For example, pevko_beer pairs the text "5s Delay; 120s Duration: Increases Stress
     * Resistance (+1)" with skill(STRESS_RESISTANCE, 1, 5, 120).
     */
    private static Supplier<Item> food(String id, int energy, int hydration, int useTimeSec, boolean isDrink,
                                        List<String> buffs, List<String> debuffs, List<ConsumableEffect> effects) {
        // FoodItem is called here with eight arguments after the properties, while the helper
        // above uses the form without effects. The two helpers build FoodItem through different
        // constructors.
        return ITEMS.register(id, () -> new FoodItem(
                new Item.Properties().stacksTo(99), energy, hydration, useTimeSec * 20, isDrink,
                buffs, debuffs, effects));
    }

    /**
     * A shortcut for items with no description text that still need to pick drink or food. It
     * passes List.of() for both lists; these are immutable empty lists, so anything that tried to
     * add to them would throw UnsupportedOperationException. ice_green_tea and
     * emergency_water_ration use it with true.
     */
    private static Supplier<Item> food(String id, int energy, int hydration, int useTimeSec, boolean isDrink) {
        // Delegates to the seven-argument form, the one without effects. Items made through either
        // shortcut therefore carry no ConsumableEffect list.
        return food(id, energy, hydration, useTimeSec, isDrink, List.of(), List.of());
    }

    /**
     * The shortest form fixes isDrink to false, so it only fits solid food. For example,
     * canned_herring (47, -3, 5) becomes FoodItem with energy 47, hydration -3, 100 ticks, not a
     * drink, and two empty lists.
     */
    private static Supplier<Item> food(String id, int energy, int hydration, int useTimeSec) {
        // Passes false and two empty lists to the seven-argument helper, which then applies the
        // seconds-to-ticks conversion.
        return food(id, energy, hydration, useTimeSec, false, List.of(), List.of());
    }

    // --- Survival Food ---
    public static final Supplier<Item> EMELYA_CROUTONS = food("emelya_croutons", 10, -10, 4, false, List.of(),
        List.of("1s Delay; 60s Duration: Decreases hydration recovery (-0.2/s)"),
        List.of(ConsumableEffect.hydration(-0.2f, 1, 60)));
    /**
     * Uses the four-argument form: 10 energy, -5 hydration, 4 s, not a drink, no text and no
     * effects. It ends as FoodItem(properties, 10, -5, 80, false, [], []).
     */
    public static final Supplier<Item> ARMY_CRACKERS = food("army_crackers", 10, -5, 4);
    /**
     * Carries the same hydration penalty as emelya_croutons but twice the energy, 20 against 10.
     * The buff list is the empty List.of() and the penalty text sits in the debuff list, matched
     * by ConsumableEffect.hydration(-0.2f, 1, 60).
     */
    public static final Supplier<Item> RYE_CROUTONS = food("rye_croutons", 20, -10, 4, false, List.of(),
        List.of("1s Delay; 60s Duration: Decreases hydration recovery (-0.2/s)"),
        List.of(ConsumableEffect.hydration(-0.2f, 1, 60)));
    /**
     * The empty List.of() after the three buff strings is the debuff argument. Swapping the two
     * list arguments would move the bonus text into the debuff parameter. Each of the three skill
     * effects uses 1 for the amount and for the delay, and 60 for the duration, matching the text.
     */
    public static final Supplier<Item> SLICKERS_BAR = food("slickers_bar", 30, -15, 2, false,
        List.of("1s Delay; 60s Duration: Increases Intellect (+1)", "1s Delay; 60s Duration: Increases Attention (+1)", "1s Delay; 60s Duration: Increases Stress Resistance (+1)"), List.of(),
        List.of(ConsumableEffect.skill(Skill.INTELLECT, 1, 1, 60), ConsumableEffect.skill(Skill.ATTENTION, 1, 1, 60), ConsumableEffect.skill(Skill.STRESS_RESISTANCE, 1, 1, 60)));
    /**
     * Doubles the figures of slickers_bar: +2 instead of +1 and 120 s instead of 60, with the same
     * 1 s delay. The text lists Attention, Stress Resistance and Intellect in the same order as
     * the effect list.
     */
    public static final Supplier<Item> ALYONKA_CHOCOLATE = food("alyonka_chocolate", 35, -15, 2, false,
        List.of("1s Delay; 120s Duration: Increases Attention (+2)", "1s Delay; 120s Duration: Increases Stress Resistance (+2)", "1s Delay; 120s Duration: Increases Intellect (+2)"), List.of(),
        List.of(ConsumableEffect.skill(Skill.ATTENTION, 2, 1, 120), ConsumableEffect.skill(Skill.STRESS_RESISTANCE, 2, 1, 120), ConsumableEffect.skill(Skill.INTELLECT, 2, 1, 120)));
    /**
     * Oat flakes and sugar are built by their own classes from properties alone. Their values are
     * set in those classes and not by the food helpers above.
     */
    public static final Supplier<Item> OATFLAKES = ITEMS.register("oatflakes",
            () -> new OatflakesItem(new Item.Properties().stacksTo(1)));
    /**
     * SUGAR uses stacksTo(1) rather than the helper's 99, but after the default-component event
     * both kinds of food end at the same limit.
     */
    public static final Supplier<Item> SUGAR = ITEMS.register("sugar",
            () -> new SugarItem(new Item.Properties().stacksTo(1)));
    // --- Canned Goods ---
    public static final Supplier<Item> CONDENSED_MILK = food("condensed_milk", 75, -65, 4, false,
        List.of("1s Delay; 300s Duration: Increases Intellect (+3)", "1s Delay; 300s Duration: Increases Attention (+3)", "1s Delay; 300s Duration: Increases Stress Resistance (+3)"), List.of(),
        List.of(ConsumableEffect.skill(Skill.INTELLECT, 3, 1, 300), ConsumableEffect.skill(Skill.ATTENTION, 3, 1, 300), ConsumableEffect.skill(Skill.STRESS_RESISTANCE, 3, 1, 300)));
    /**
     * DEVILDOG_MAYO is another food with a dedicated class, so none of its consumption numbers
     * appear here.
     */
    public static final Supplier<Item> DEVILDOG_MAYO = ITEMS.register("devildog_mayo",
            () -> new DevildogMayoItem(new Item.Properties().stacksTo(1)));
    /**
     * The canned goods differ only in the numbers passed to the four-argument helper.
     * canned_beef_stew_small takes 45 energy, -5 hydration and 5 s, which reaches FoodItem as 100
     * ticks.
     */
    public static final Supplier<Item> CANNED_BEEF_STEW_SMALL = food("canned_beef_stew_small", 45, -5, 5);
    /**
     * Herring and saury step energy up by one and hydration cost down by one from each other,
     * 47/-3 and 48/-2, with the same 5 s.
     */
    public static final Supplier<Item> CANNED_HERRING = food("canned_herring", 47, -3, 5);
    public static final Supplier<Item> CANNED_PACIFIC_SAURY = food("canned_pacific_saury", 48, -2, 5);
    /**
     * The large stew differs from the small one only in energy, 50 against 45. Both cost 5
     * hydration and take 5 s.
     */
    public static final Supplier<Item> CANNED_BEEF_STEW_LARGE = food("canned_beef_stew_large", 50, -5, 5);
    /**
     * canned_humpback_salmon, canned_beef_stew_large and salty_dog_sausage all pass exactly (50,
     * -5, 5). Apart from their ids and whatever resources the ids select, these three FoodItems
     * are built identically.
     */
    public static final Supplier<Item> CANNED_HUMPBACK_SALMON = food("canned_humpback_salmon", 50, -5, 5);
    public static final Supplier<Item> SALTY_DOG_SAUSAGE = food("salty_dog_sausage", 50, -5, 5);
    /**
     * The sprats take 4 s, so they reach FoodItem as 80 ticks instead of the 100 of most canned
     * goods.
     */
    public static final Supplier<Item> CANNED_SPRATS = food("canned_sprats", 55, -5, 4);
    /**
     * Green peas pass a positive hydration, +5, unlike the negative values of the canned meats and
     * fish around them.
     */
    public static final Supplier<Item> CANNED_GREEN_PEAS = food("canned_green_peas", 35, 5, 5);
    public static final Supplier<Item> TARKER_DRIED_MEAT = food("tarker_dried_meat", 55, -5, 4);
    /**
     * Instant noodles take 3 s, which becomes 60 ticks, the shortest use time among the canned
     * goods.
     */
    public static final Supplier<Item> INSTANT_NOODLES = food("instant_noodles", 25, -10, 3);
    public static final Supplier<Item> SQUASH_SPREAD = food("squash_spread", 40, 0, 5);
    public static final Supplier<Item> ISKRA_RATION = food("iskra_ration", 80, 0, 5, false,
        List.of("Increases energy recovery (+0.1/s) for 300s"), List.of());
    /**
     * Duck pâté combines the 50 energy of the larger tins with +5 hydration, using the
     * four-argument form.
     */
    public static final Supplier<Item> CANNED_DUCK_PATE = food("canned_duck_pate", 50, 5, 5);

    // --- Beverages ---
    public static final Supplier<Item> ICE_GREEN_TEA = food("ice_green_tea", 0, 15, 2, true);
    /**
     * A drink, so isDrink is true. It carries energy(0.1f, 1, 60), the same effect and text as
     * rat_cola below; the two differ only in base energy, 5 here against 20.
     */
    public static final Supplier<Item> TAR_COLA = food("tar_cola", 5, 15, 4, true,
        List.of("1s Delay; 60s Duration: Increases energy recovery (+0.1/s)"), List.of(),
        List.of(ConsumableEffect.energy(0.1f, 1, 60)));
    /**
     * Juices that need more than the helpers allow have their own classes. APPLE_JUICE is one, so
     * its values are not visible here.
     */
    public static final Supplier<Item> APPLE_JUICE = ITEMS.register("apple_juice",
            () -> new AppleJuiceItem(new Item.Properties().stacksTo(1)));
    /**
     * Three +1 skill bonuses, each with a 1 s delay and a 300 s duration, appear both in the text
     * and in the effect list in the same order: Endurance, Strength, Mag Drills.
     */
    public static final Supplier<Item> HOT_ROD = food("hot_rod", 10, 20, 2, true,
        List.of("1s Delay; 300s Duration: Increases Endurance (+1)", "1s Delay; 300s Duration: Increases Strength (+1)", "1s Delay; 300s Duration: Increases Mag Drills (+1)"), List.of(),
        List.of(ConsumableEffect.skill(Skill.ENDURANCE, 1, 1, 300), ConsumableEffect.skill(Skill.STRENGTH, 1, 1, 300), ConsumableEffect.skill(Skill.MAG_DRILLS, 1, 1, 300)));
    /**
     * Mixes signs in one effect list: two +1 skills and one -1 Stress Resistance. The negative
     * effect is described in the debuff list, while the positive ones are in the buff list.
     */
    public static final Supplier<Item> MAX_ENERGY = food("max_energy", 12, 20, 2, true,
        List.of("1s Delay; 300s Duration: Increases Endurance (+1)", "1s Delay; 300s Duration: Increases Mag Drills (+1)"),
        List.of("1s Delay; 300s Duration: Decreases Stress Resistance (-1)"),
        List.of(ConsumableEffect.skill(Skill.ENDURANCE, 1, 1, 300), ConsumableEffect.skill(Skill.MAG_DRILLS, 1, 1, 300), ConsumableEffect.skill(Skill.STRESS_RESISTANCE, -1, 1, 300)));
    /**
     * VITA_JUICE, GRAND_JUICE and PINEAPPLE_JUICE each take a dedicated class with stacksTo(1) and
     * no other arguments.
     */
    public static final Supplier<Item> VITA_JUICE = ITEMS.register("vita_juice",
            () -> new VitaJuiceItem(new Item.Properties().stacksTo(1)));
    public static final Supplier<Item> GRAND_JUICE = ITEMS.register("grand_juice",
            () -> new GrandJuiceItem(new Item.Properties().stacksTo(1)));
    public static final Supplier<Item> PINEAPPLE_JUICE = ITEMS.register("pineapple_juice",
            () -> new PineappleJuiceItem(new Item.Properties().stacksTo(1)));
    /**
     * RAT_COLA has the same effect as tar_cola but more base energy, 20 against 5. The 4 s use
     * time reaches FoodItem as 80 ticks.
     */
    public static final Supplier<Item> RAT_COLA = food("rat_cola", 20, 20, 4, true,
        List.of("1s Delay; 60s Duration: Increases energy recovery (+0.1/s)"), List.of(),
        List.of(ConsumableEffect.energy(0.1f, 1, 60)));
    /**
     * One buff and one effect: Immunity +1 after 1 s, for 300 s. The 3 s use time reaches FoodItem
     * as 60 ticks.
     */
    public static final Supplier<Item> PACK_OF_MILK = food("pack_of_milk", 20, 30, 3, true,
        List.of("1s Delay; 300s Duration: Increases Immunity (+1)"), List.of(),
        List.of(ConsumableEffect.skill(Skill.IMMUNITY, 1, 1, 300)));
    /**
     * The two buffs start after 5 s and the Attention penalty after 6 s, all lasting 120 s. Each
     * delay appears both in its text line and as the third argument of its skill effect, so
     * skill(Skill.ATTENTION, -3, 6, 120) matches "6s Delay; 120s Duration: Decreases Attention
     * (-3)".
     */
    public static final Supplier<Item> PEVKO_BEER = food("pevko_beer", 10, 40, 3, true,
        List.of("5s Delay; 120s Duration: Increases Stress Resistance (+1)", "5s Delay; 120s Duration: Increases Charisma (+1)"),
        List.of("6s Delay; 120s Duration: Decreases Attention (-3)"),
        List.of(ConsumableEffect.skill(Skill.STRESS_RESISTANCE, 1, 5, 120), ConsumableEffect.skill(Skill.CHARISMA, 1, 5, 120), ConsumableEffect.skill(Skill.ATTENTION, -3, 6, 120)));
    /**
     * Uses the five-argument form with isDrink true: 5 energy, 50 hydration, 2 s, which becomes 40
     * ticks, and no text or effects.
     */
    public static final Supplier<Item> EMERGENCY_WATER_RATION = food("emergency_water_ration", 5, 50, 2, true);
    /**
     * KVASS and AQUAMARI are drinks with their own classes, so they do not pass through the food
     * helpers.
     */
    public static final Supplier<Item> KVASS = ITEMS.register("kvass",
            () -> new KvassItem(new Item.Properties().stacksTo(1)));
    public static final Supplier<Item> AQUAMARI = ITEMS.register("aquamari",
            () -> new AquamariItem(new Item.Properties().stacksTo(1)));
    /**
     * The buff description spans several strings: the second and third start with two spaces and
     * continue one sentence over three list entries. The effect list holds one skill effect for
     * each of the ten named skills plus health(1.0f, 3, 60), eleven entries in all, so four text
     * strings describe eleven effects. The 15 s use time reaches FoodItem as 300 ticks, the
     * longest of the helper-built foods.
     */
    public static final Supplier<Item> PURIFIED_WATER = food("purified_water", 25, 100, 15, true,
        List.of("1s Delay; 600s Duration: Increases Endurance, Strength, Vitality, Health,", "  Stress Resistance, Metabolism, Immunity, Intellect,", "  Perception and Attention (+1)", "3s Delay; 60s Duration: Increases health regeneration (+1/s)"), List.of(),
        List.of(ConsumableEffect.skill(Skill.ENDURANCE, 1, 1, 600), ConsumableEffect.skill(Skill.STRENGTH, 1, 1, 600), ConsumableEffect.skill(Skill.VITALITY, 1, 1, 600),
                ConsumableEffect.skill(Skill.HEALTH, 1, 1, 600), ConsumableEffect.skill(Skill.STRESS_RESISTANCE, 1, 1, 600), ConsumableEffect.skill(Skill.METABOLISM, 1, 1, 600),
                ConsumableEffect.skill(Skill.IMMUNITY, 1, 1, 600), ConsumableEffect.skill(Skill.INTELLECT, 1, 1, 600), ConsumableEffect.skill(Skill.PERCEPTION, 1, 1, 600),
                ConsumableEffect.skill(Skill.ATTENTION, 1, 1, 600), ConsumableEffect.health(1.0f, 3, 60)));

    // --- Alcohol ---
    public static final Supplier<Item> WHISKEY = food("whiskey", 10, -35, 4, true,
        List.of("Removes Pain (210s)", "Adds On Painkillers (210s)", "1s Delay; 210s Duration: Increases Stress Resistance (+2)"),
        List.of("1s Delay; 210s Duration: Decreases Health (-2)", "220s Delay; 60s Duration: Causes Hands tremor"),
        List.of(ConsumableEffect.painkiller(210), ConsumableEffect.skill(Skill.STRESS_RESISTANCE, 2, 1, 210),
                ConsumableEffect.skill(Skill.HEALTH, -2, 1, 210), ConsumableEffect.tremor(220, 60)));
    /**
     * Alcohol passes isDrink true, here with 0 energy and -50 hydration. painkiller(250) takes
     * only one number, while the skill and health effects span 1 s to 250 s. tremor(255, 120) uses
     * the 255 s delay and 120 s duration that the debuff text states.
     */
    public static final Supplier<Item> VODKA = food("vodka", 0, -50, 5, true,
        List.of("Removes Pain (250s)", "Adds On Painkillers (250s)", "1s Delay; 250s Duration: Increases Stress Resistance (+5)"),
        List.of("1s Delay; 250s Duration: Decreases Health (-5)", "255s Delay; 120s Duration: Causes Hands tremor"),
        List.of(ConsumableEffect.painkiller(250), ConsumableEffect.skill(Skill.STRESS_RESISTANCE, 5, 1, 250),
                ConsumableEffect.skill(Skill.HEALTH, -5, 1, 250), ConsumableEffect.tremor(255, 120)));

    // Медицина
    public static final Supplier<Item> SALEWA = ITEMS.register("salewa",
            () -> new SalewaMedkitItem(new Item.Properties().stacksTo(1)));

    /**
     * Every medical item is a dedicated class given stacksTo(1) and nothing else. Healing amounts
     * or use counts, if any, are set in those classes; no medical item goes through the food
     * helpers.
     */
    public static final Supplier<Item> AI2 = ITEMS.register("ai2",
            () -> new Ai2MedkitItem(new Item.Properties().stacksTo(1)));

    /**
     * IFAK, AFAK, AI2 and SALEWA are separate classes, so a change to one kit's behaviour does not
     * affect the others unless they share a superclass elsewhere.
     */
    public static final Supplier<Item> IFAK = ITEMS.register("ifak",
            () -> new IfakMedkitItem(new Item.Properties().stacksTo(1)));

    public static final Supplier<Item> AFAK = ITEMS.register("afak",
            () -> new AfakMedkitItem(new Item.Properties().stacksTo(1)));

    /**
     * GRIZZLY is registered under the bare id "grizzly". The Medkit suffix exists only in the
     * class name.
     */
    public static final Supplier<Item> GRIZZLY = ITEMS.register("grizzly",
            () -> new GrizzlyMedkitItem(new Item.Properties().stacksTo(1)));

    /**
     * CAR_FIRST_AID_KIT uses the id "car_first_aid_kit", the lower-cased field name.
     */
    public static final Supplier<Item> CAR_FIRST_AID_KIT = ITEMS.register("car_first_aid_kit",
            () -> new CarFirstAidKitItem(new Item.Properties().stacksTo(1)));

    /**
     * The field CMS maps to class CmsMedkitItem and the id "cms".
     */
    public static final Supplier<Item> CMS = ITEMS.register("cms",
            () -> new CmsMedkitItem(new Item.Properties().stacksTo(1)));

    /**
     * SURV12 maps to Surv12Item and the id "surv12"; the digits stay in the id as written.
     */
    public static final Supplier<Item> SURV12 = ITEMS.register("surv12",
            () -> new Surv12Item(new Item.Properties().stacksTo(1)));

    /**
     * The pill items take only properties. Whatever effect taking them has is defined in their
     * classes.
     */
    public static final Supplier<Item> ANALGIN = ITEMS.register("analgin",
            () -> new AnalginItem(new Item.Properties().stacksTo(1)));

    public static final Supplier<Item> AUGMENTIN = ITEMS.register("augmentin",
            () -> new AugmentinItem(new Item.Properties().stacksTo(1)));

    public static final Supplier<Item> IBUPROFEN = ITEMS.register("ibuprofen",
            () -> new IbuprofenItem(new Item.Properties().stacksTo(1)));

    /**
     * The two balms are separate classes, VaselineBalmItem and GoldenStarBalmItem, registered one
     * after the other.
     */
    public static final Supplier<Item> VASELINE_BALM = ITEMS.register("vaseline_balm",
            () -> new VaselineBalmItem(new Item.Properties().stacksTo(1)));

    public static final Supplier<Item> GOLDENSTAR_BALM = ITEMS.register("goldenstar_balm",
            () -> new GoldenStarBalmItem(new Item.Properties().stacksTo(1)));

    /**
     * The three splints are three classes under three ids, with no shared constructor argument to
     * tell them apart here.
     */
    public static final Supplier<Item> SPLINT = ITEMS.register("splint",
            () -> new SplintItem(new Item.Properties().stacksTo(1)));

    public static final Supplier<Item> ALUMINUM_SPLINT = ITEMS.register("aluminum_splint",
            () -> new AluminumSplintItem(new Item.Properties().stacksTo(1)));

    public static final Supplier<Item> TIGZRESQ_SPLINT = ITEMS.register("tigzresq_splint",
            () -> new TigzresqSplintItem(new Item.Properties().stacksTo(1)));

    /**
     * The field is BANDAGE but the id is "aseptic_bandage", matching the class AsepticBandageItem
     * rather than the field name.
     */
    public static final Supplier<Item> BANDAGE = ITEMS.register("aseptic_bandage",
            () -> new AsepticBandageItem(new Item.Properties().stacksTo(1)));

    /**
     * ARMY_BANDAGE is a second bandage with its own class and the id "army_bandage".
     */
    public static final Supplier<Item> ARMY_BANDAGE = ITEMS.register("army_bandage",
            () -> new ArmyBandageItem(new Item.Properties().stacksTo(1)));

    /**
     * TOURNIQUET and HEMOSTAT are separate items even if they serve similar roles; each has its
     * own class.
     */
    public static final Supplier<Item> TOURNIQUET = ITEMS.register("tourniquet",
            () -> new TourniquetItem(new Item.Properties().stacksTo(1)));

    public static final Supplier<Item> HEMOSTAT = ITEMS.register("hemostat",
            () -> new HemostatItem(new Item.Properties().stacksTo(1)));

    /**
     * CALOK_B maps to class CalokBItem and the id "calok_b", and ends the medical group.
     */
    public static final Supplier<Item> CALOK_B = ITEMS.register("calok_b",
            () -> new CalokBItem(new Item.Properties().stacksTo(1)));

    // 1. Строительная рулетка
    public static final Supplier<Item> MEASURING_TAPE = ITEMS.register("measuring_tape",
            () -> new ConstructionMeasuringTapeItem(new Item.Properties()));

    // 2. Смазка WD-40
    public static final Supplier<Item> WD40 = ITEMS.register("wd40",
            () -> new Wd40Item(new Item.Properties()));

    // 3. Кусачки
    public static final Supplier<Item> NIPPERS = ITEMS.register("nippers",
            () -> new NippersItem(new Item.Properties()));

    // 4. Плоскогубцы Элитные
    public static final Supplier<Item> PLIERS_ELITE = ITEMS.register("pliers_elite",
            () -> new PliersEliteItem(new Item.Properties()));

    // 5. Брикет тротила ТП-200
    public static final Supplier<Item> TP200_TNT_BRICK = ITEMS.register("tp200_tnt_brick",
            () -> new TP200TntBrickItem(new Item.Properties()));

    // 6. Граната Ф1
    public static final Supplier<Item> F1_GRENADE = ITEMS.register("f1_grenade",
            () -> new F1GrenadeItem(new Item.Properties()));

    // 7. Граната M67
    public static final Supplier<Item> M67_GRENADE = ITEMS.register("m67_grenade",
            () -> new M67GrenadeItem(new Item.Properties()));

    // 8. Линза Nixxor
    public static final Supplier<Item> NIXXOR_LENS = ITEMS.register("nixxor_lens",
            () -> new NixxorLensItem(new Item.Properties()));

    // 9. Рабочий ЖК-дисплей
    public static final Supplier<Item> WORKING_LCD = ITEMS.register("working_lcd",
            () -> new WorkingLcdItem(new Item.Properties()));

    // 10. Пучок проводов
    public static final Supplier<Item> BUNDLE_OF_WIRES = ITEMS.register("bundle_of_wires",
            () -> new BundleOfWiresItem(new Item.Properties()));

    // 11. SSD-диск
    public static final Supplier<Item> SSD_DRIVE = ITEMS.register("ssd_drive",
            () -> new SsdDriveItem(new Item.Properties()));

    // 12. Зажигалка Crickent
    public static final Supplier<Item> CRICKENT_LIGHTER = ITEMS.register("crickent_lighter",
            () -> new CrickentLighterItem(new Item.Properties()));

    // 13. Зажигалка Zibbo
    public static final Supplier<Item> ZIBBO_LIGHTER = ITEMS.register("zibbo_lighter",
            () -> new ZibboLighterItem(new Item.Properties()));

    // 14. Лампочка
    public static final Supplier<Item> LIGHT_BULB = ITEMS.register("light_bulb",
            () -> new LightBulbItem(new Item.Properties()));

    // 15. Энергосберегающая лампа
    public static final Supplier<Item> ENERGY_SAVING_LAMP = ITEMS.register("energy_saving_lamp",
            () -> new EnergySavingLampItem(new Item.Properties()));

    // 16. Ёмкие конденсаторы
    public static final Supplier<Item> CAPACITORS = ITEMS.register("capacitors",
            () -> new CapacitorsItem(new Item.Properties()));

    // 17. Свеча
    public static final Supplier<Item> SPARK_PLUG = ITEMS.register("spark_plug",
            () -> new SparkPlugItem(new Item.Properties()));

    // 18. Резак
    public static final Supplier<Item> BULBEX_CABLE_CUTTER = ITEMS.register("bulbex_cable_cutter",
            () -> new BulbexCableCutterItem(new Item.Properties()));

    // 19. Реле чередования фаз
    public static final Supplier<Item> PHASE_CONTROL_RELAY = ITEMS.register("phase_control_relay",
            () -> new PhaseControlRelayItem(new Item.Properties()));

    // 20. Электромотор
    public static final Supplier<Item> ELECTRIC_MOTOR = ITEMS.register("electric_motor",
            () -> new ElectricMotorItem(new Item.Properties()));

    // 21. Блок питания
    public static final Supplier<Item> POWER_SUPPLY_UNIT = ITEMS.register("power_supply_unit",
            () -> new PowerSupplyUnitItem(new Item.Properties()));

    // 22. Металлические запчасти
    public static final Supplier<Item> METAL_SPARE_PARTS = ITEMS.register("metal_spare_parts",
            () -> new MetalSparePartsItem(new Item.Properties()));

    // 23. Воздушный фильтр газовой маски
    public static final Supplier<Item> GAS_MASK_AIR_FILTER = ITEMS.register("gas_mask_air_filter",
            () -> new GasMaskAirFilterItem(new Item.Properties()));

    // 24. Специальный фильтр питания
    public static final Supplier<Item> MILITARY_POWER_FILTER = ITEMS.register("military_power_filter",
            () -> new MilitaryPowerFilterItem(new Item.Properties()));

    // 25. Гофрированная труба
    public static final Supplier<Item> MILITARY_CORRUGATED_TUBE = ITEMS.register("military_corrugated_tube",
            () -> new MilitaryCorrugatedTubeItem(new Item.Properties()));

    // 26. Военный тепловизионный модуль Iridium
    public static final Supplier<Item> IRIDIUM_MILITARY_THERMAL_VISION_MODULE = ITEMS.register("iridium_military_thermal_vision_module",
            () -> new IridiumMilitaryThermalVisionModuleItem(new Item.Properties()));

    // 27. Т-образный штекер
    public static final Supplier<Item> TSHAPED_PLUG = ITEMS.register("tshaped_plug",
            () -> new TShapedPlugItem(new Item.Properties()));

    // 28. Плата памяти VPX
    public static final Supplier<Item> VPX_FLASH_STORAGE_MODULE = ITEMS.register("vpx_flash_storage_module",
            () -> new VpxFlashStorageModuleItem(new Item.Properties()));

    // 29. Программируемый процессор Virtex
    public static final Supplier<Item> VIRTEX_PROGRAMMABLE_PROCESSOR = ITEMS.register("virtex_programmable_processor",
            () -> new VirtexProgrammableProcessorItem(new Item.Properties()));

    // 30. Сетевой шнур
    public static final Supplier<Item> POWER_CORD = ITEMS.register("power_cord",
            () -> new PowerCordItem(new Item.Properties()));

    // 31. Вентилятор Cpu
    public static final Supplier<Item> CPU_FAN = ITEMS.register("cpu_fan",
            () -> new CpuFanItem(new Item.Properties()));

    // 32. Печатная плата
    public static final Supplier<Item> PRINTED_CIRCUIT_BOARD = ITEMS.register("printed_circuit_board",
            () -> new PrintedCircuitBoardItem(new Item.Properties()));

    // 33. Силиконовая трубка
    public static final Supplier<Item> SILICONE_TUBE = ITEMS.register("silicone_tube",
            () -> new SiliconeTubeItem(new Item.Properties()));

    // 34. Манометр
    public static final Supplier<Item> PRESSURE_GAUGE = ITEMS.register("pressure_gauge",
            () -> new PressureGaugeItem(new Item.Properties()));

    // 35. Военный аккумулятор
    public static final Supplier<Item> MILITARY_BATTERY = ITEMS.register("military_battery",
            () -> new MilitaryBatteryItem(new Item.Properties()));

    // 36. Спираль радиатора
    public static final Supplier<Item> RADIATOR_HELIX = ITEMS.register("radiator_helix",
            () -> new RadiatorHelixItem(new Item.Properties()));

    // 37. Захватные ключи для узких труб
    public static final Supplier<Item> PIPE_GRIP_WRENCH = ITEMS.register("pipe_grip_wrench",
            () -> new PipeGripWrenchItem(new Item.Properties()));

    // 38. Термометр аналоговый
    public static final Supplier<Item> ANALOG_THERMOMETER = ITEMS.register("analog_thermometer",
            () -> new AnalogThermometerItem(new Item.Properties()));

    // 39. Платный спрей от тараканов
    public static final Supplier<Item> PAID_ANTI_ROACH_SPRAY = ITEMS.register("paid_anti_roach_spray",
            () -> new PaidAntiRoachSprayItem(new Item.Properties()));

    // 40. Жестяная банка с белой солью
    public static final Supplier<Item> CAN_OF_WHITE_SALT = ITEMS.register("can_of_white_salt",
            () -> new CanOfWhiteSaltItem(new Item.Properties()));

    // 41. Зажигалка Survival Survivor
    public static final Supplier<Item> SURVL_SURVIVOR_LIGHTER = ITEMS.register("survl_survivor_lighter",
            () -> new SurvlSurvivorLighterItem(new Item.Properties()));

    // 42. Беспроводная видеокамера
    public static final Supplier<Item> WI_FI_CAMERA = ITEMS.register("wi_fi_camera",
            () -> new WiFiCameraItem(new Item.Properties()));

    // 43. Ткань Флис
    public static final Supplier<Item> FLEECE_FABRIC = ITEMS.register("fleece_fabric",
            () -> new FleeceFabricItem(new Item.Properties()));

    // 44. Молоток-кувалда Стремительный удар
    public static final Supplier<Item> FIERCE_BLOW_SLEDGEHAMMER = ITEMS.register("fierce_blow_sledgehammer",
            () -> new FierceBlowSledgehammerItem(new Item.Properties()));

    // 45. Ножницы по металлу
    public static final Supplier<Item> METAL_CUTTING_SCISSORS = ITEMS.register("metal_cutting_scissors",
            () -> new MetalCuttingScissorsItem(new Item.Properties()));

    // 46. Набор инструментов
    public static final Supplier<Item> TOOLSET = ITEMS.register("toolset",
            () -> new ToolsetItem(new Item.Properties()));

    // 47. Бухта гофрированного шланга
    public static final Supplier<Item> CORRUGATED_HOSE = ITEMS.register("corrugated_hose",
            () -> new CorrugatedHoseItem(new Item.Properties()));

    // 48. Изолента ПВХ
    public static final Supplier<Item> DUCT_TAPE = ITEMS.register("duct_tape",
            () -> new DuctTapeItem(new Item.Properties()));

    // 49. Термопена непромокаемая Xenomorph
    public static final Supplier<Item> XENOMORPH_SEALING_FOAM = ITEMS.register("xenomorph_sealing_foam",
            () -> new XenomorphSealingFoamItem(new Item.Properties()));

    // 50. Бур универсальный Электро
    public static final Supplier<Item> ELECTRIC_DRILL = ITEMS.register("electric_drill",
            () -> new ElectricDrillItem(new Item.Properties()));

    // 51. Швейный набор
    public static final Supplier<Item> SEWING_KIT = ITEMS.register("sewing_kit",
            () -> new SewingKitItem(new Item.Properties()));

    // 52. Шило
    public static final Supplier<Item> AWL = ITEMS.register("awl",
            () -> new AwlItem(new Item.Properties()));

    // 53. Мультитул LeatherMan
    public static final Supplier<Item> LEATHERMAN_MULTITOOL = ITEMS.register("leatherman_multitool",
            () -> new LeathermanMultitoolItem(new Item.Properties()));

    // 54. Россыпь болтов
    public static final Supplier<Item> BOLTS = ITEMS.register("bolts",
            () -> new BoltsItem(new Item.Properties()));

    // 55. Сверхразумная термопена для заделки отверстий Шустрыло
    public static final Supplier<Item> SHUSTRILO_SEALING_FOAM = ITEMS.register("shustrilo_sealing_foam",
            () -> new ShustriloSealingFoamItem(new Item.Properties()));

    // 56. Пакет гвоздей
    public static final Supplier<Item> PACK_OF_NAILS = ITEMS.register("pack_of_nails",
            () -> new PackOfNailsItem(new Item.Properties()));

    // 57. Ткань Арамид
    public static final Supplier<Item> ARAMID_FIBER_FABRIC = ITEMS.register("aramid_fiber_fabric",
            () -> new AramidFiberFabricItem(new Item.Properties()));

    // 58. Гаечный ключ
    public static final Supplier<Item> WRENCH = ITEMS.register("wrench",
            () -> new WrenchItem(new Item.Properties()));

    // 59. Набор для ремонта бронезащиты
    public static final Supplier<Item> BODY_ARMOR_REPAIR_KIT = ITEMS.register("body_armor_repair_kit",
            () -> new BodyArmorRepairKitItem(new Item.Properties()));

    // 60. Изолента Kektape
    public static final Supplier<Item> KEKTAPE_DUCT_TAPE = ITEMS.register("kektape_duct_tape",
            () -> new KektapeDuctTapeItem(new Item.Properties()));

    // 61. Набор напильников Master
    public static final Supplier<Item> SET_OF_FILES_MASTER = ITEMS.register("set_of_files_master",
            () -> new SetOfFilesMasterItem(new Item.Properties()));

    // 62. Гаечный ключ с трещоткой
    public static final Supplier<Item> RATCHET_WRENCH = ITEMS.register("ratchet_wrench",
            () -> new RatchetWrenchItem(new Item.Properties()));

    // 63. Изолента
    public static final Supplier<Item> INSULATING_TAPE = ITEMS.register("insulating_tape",
            () -> new InsulatingTapeItem(new Item.Properties()));

    // 64. Фигурка Кошечки
    public static final Supplier<Item> CAT_FIGURINE = ITEMS.register("cat_figurine",
            () -> new CatFigurineItem(new Item.Properties()));

    // 65. Круглогубцы
    public static final Supplier<Item> ROUND_PLIERS = ITEMS.register("round_pliers",
            () -> new RoundPliersItem(new Item.Properties()));

    // 66. Настоящий Тех Мануал
    public static final Supplier<Item> TECH_MANUAL = ITEMS.register("tech_manual",
            () -> new TechManualItem(new Item.Properties()));

    // 67. Золотая статуэтка петушка
    public static final Supplier<Item> GOLDEN_ROOSTER_FIGURINE = ITEMS.register("golden_rooster_figurine",
            () -> new GoldenRoosterFigurineItem(new Item.Properties()));

    // 68. Пакет шурупов
    public static final Supplier<Item> PACK_OF_SCREWS = ITEMS.register("pack_of_screws",
            () -> new PackOfScrewsItem(new Item.Properties()));

    // 69. Холодная сварка Poxeram
    public static final Supplier<Item> POXERAM_COLD_WELDING = ITEMS.register("poxeram_cold_welding",
            () -> new PoxeramColdWeldingItem(new Item.Properties()));

    // 70. Бронзовая статуэтка льва
    public static final Supplier<Item> BRONZE_LION_FIGURINE = ITEMS.register("bronze_lion_figurine",
            () -> new BronzeLionFigurineItem(new Item.Properties()));

    // 71. Спички Classic
    public static final Supplier<Item> CLASSIC_MATCHES = ITEMS.register("classic_matches",
            () -> new ClassicMatchesItem(new Item.Properties()));

    // 72. Сухое горючее
    public static final Supplier<Item> DRY_FUEL = ITEMS.register("dry_fuel",
            () -> new DryFuelItem(new Item.Properties()));

    // 73. Воздушный змей Пороховая бочка
    public static final Supplier<Item> GUNPOWDER_KITE = ITEMS.register("gunpowder_kite",
            () -> new GunpowderKiteItem(new Item.Properties()));

    // 74. Спички охотничьи
    public static final Supplier<Item> HUNTING_MATCHES = ITEMS.register("hunting_matches",
            () -> new HuntingMatchesItem(new Item.Properties()));

    // 75. Набор гаек и винтов
    public static final Supplier<Item> SCREW_NUTS = ITEMS.register("screw_nuts",
            () -> new ScrewNutsItem(new Item.Properties()));

    // 76. Папка с секретными документами
    public static final Supplier<Item> INTELLIGENCE_FOLDER = ITEMS.register("intelligence_folder",
            () -> new IntelligenceFolderItem(new Item.Properties()));

    // 77. Записка от Ворона
    public static final Supplier<Item> VORON_NOTE = ITEMS.register("voron_note",
            () -> new VoronNoteItem(new Item.Properties()));

    // 78. Топографические карты местности
    public static final Supplier<Item> TOPOGRAPHIC_SURVEY_MAPS = ITEMS.register("topographic_survey_maps",
            () -> new TopographicSurveyMapsItem(new Item.Properties()));

    // 79. Карта плана фабрики
    public static final Supplier<Item> FACTORY_PLAN_MAP = ITEMS.register("factory_plan_map",
            () -> new FactoryPlanMapItem(new Item.Properties()));

    // 80. Защищенный флеш-накопитель
    public static final Supplier<Item> SECURE_FLASH_DRIVE = ITEMS.register("secure_flash_drive",
            () -> new SecureFlashDriveItem(new Item.Properties()));

    // 81. Поврежденный жесткий диск
    public static final Supplier<Item> DAMAGED_HARD_DRIVE = ITEMS.register("damaged_hard_drive",
            () -> new DamagedHardDriveItem(new Item.Properties()));

    // 82. Военный нейлоновый кабель
    public static final Supplier<Item> MILITARY_CABLE = ITEMS.register("military_cable",
            () -> new MilitaryCableItem(new Item.Properties()));

    // 83. Связной радиоадаптер COFDM
    public static final Supplier<Item> MILITARY_COFDM_TRANSMITTER = ITEMS.register("military_cofdm_transmitter",
            () -> new MilitaryCofdmTransmitterItem(new Item.Properties()));

    // 84. Микромеханический гиротахометр военного назначения
    public static final Supplier<Item> MILITARY_GYROTACHOMETER = ITEMS.register("military_gyrotachometer",
            () -> new MilitaryGyrotachometerItem(new Item.Properties()));

    // 85. Блок усилителя сигнала GPS
    public static final Supplier<Item> GPS_SIGNAL_AMPLIFIER_UNIT = ITEMS.register("gps_signal_amplifier_unit",
            () -> new GpsSignalAmplifierUnitItem(new Item.Properties()));

    // 86. Защищенная флешка военного назначения
    public static final Supplier<Item> MILITARY_FLASH_DRIVE = ITEMS.register("military_flash_drive",
            () -> new MilitaryFlashDriveItem(new Item.Properties()));

    // 87. Кассета с защищенной лентой-носителем
    public static final Supplier<Item> SECURE_MAGNETIC_TAPE_CASSETTE = ITEMS.register("secure_magnetic_tape_cassette",
            () -> new SecureMagneticTapeCassetteItem(new Item.Properties()));

    // 88. Туалетная бумага
    public static final Supplier<Item> TOILET_PAPER = ITEMS.register("toilet_paper",
            () -> new ToiletPaperItem(new Item.Properties()));

    // 89. Зубная паста
    public static final Supplier<Item> TOOTHPASTE = ITEMS.register("toothpaste",
            () -> new ToothpasteItem(new Item.Properties()));

    // 90. Мыло Туалетное
    public static final Supplier<Item> SOAP = ITEMS.register("soap",
            () -> new SoapItem(new Item.Properties()));

    // 91. Поваренная книга BakeEzy
    public static final Supplier<Item> BAKEEZY_COOK_BOOK = ITEMS.register("bakeezy_cook_book",
            () -> new BakeEzyCookBookItem(new Item.Properties()));

    // 92. Тонкий дневник
    public static final Supplier<Item> SLIM_DIARY = ITEMS.register("slim_diary",
            () -> new SlimDiaryItem(new Item.Properties()));

    // 93. Дневник
    public static final Supplier<Item> DIARY = ITEMS.register("diary",
            () -> new DiaryItem(new Item.Properties()));

    // 94. Цепочка
    public static final Supplier<Item> CHAINLET = ITEMS.register("chainlet",
            () -> new ChainletItem(new Item.Properties()));

    // 95. Лошадиная статуэтка
    public static final Supplier<Item> HORSE_FIGURINE = ITEMS.register("horse_figurine",
            () -> new HorseFigurineItem(new Item.Properties()));

    // 96. Антикварный фарфоровый заварник
    public static final Supplier<Item> ANTIQUE_TEAPOT = ITEMS.register("antique_teapot",
            () -> new Item(new Item.Properties().stacksTo(1)));

    // 97. Жетон бойца BEAR
    public static final Supplier<Item> BEAR_DOGTAG = ITEMS.register("bear_dogtag",
            () -> new DogtagItem(new Item.Properties().stacksTo(1)));

    // 98. Жетон бойца USEC
    public static final Supplier<Item> USEC_DOGTAG = ITEMS.register("usec_dogtag",
            () -> new DogtagItem(new Item.Properties().stacksTo(1)));

    // 99. Одноразовый шприц
    public static final Supplier<Item> DISPOSABLE_SYRINGE = ITEMS.register("disposable_syringe",
            () -> new DisposableSyringeItem(new Item.Properties()));

    // 100. Стопка лекарств
    public static final Supplier<Item> PILE_OF_MEDS = ITEMS.register("pile_of_meds",
            () -> new PileOfMedsItem(new Item.Properties()));

    // 101. Мультивитамины Ololo
    public static final Supplier<Item> OLOLO_MULTIVITAMINS = ITEMS.register("ololo_multivitamins",
            () -> new OloloMultivitaminsItem(new Item.Properties()));

    // 102. Физраствор
    public static final Supplier<Item> SALINE_SOLUTION = ITEMS.register("saline_solution",
            () -> new SalineSolutionItem(new Item.Properties()));

    // 103. Набор медицинских инструментов
    public static final Supplier<Item> MEDICAL_TOOLS = ITEMS.register("medical_tools",
            () -> new MedicalToolsItem(new Item.Properties()));

    // 104. Набор для взятия крови
    public static final Supplier<Item> MEDICAL_BLOODSET = ITEMS.register("medical_bloodset",
            () -> new MedicalBloodsetItem(new Item.Properties()));

    // 105. Офтальмоскоп
    public static final Supplier<Item> OPHTHALMOSCOPE = ITEMS.register("ophthalmoscope",
            () -> new OphthalmoscopeItem(new Item.Properties()));

    // 106. Кожный трансиллюминатор LEDX
    public static final Supplier<Item> LEDX_SKIN_TRANSILLUMINATOR = ITEMS.register("ledx_skin_transilluminator",
            () -> new LedxSkinTransilluminatorItem(new Item.Properties()));

    // 107. Ткань Кордура полиамидная
    public static final Supplier<Item> CORDURA_POLYAMIDE_FABRIC = ITEMS.register("cordura_polyamide_fabric",
            () -> new CorduraPolyamideFabricItem(new Item.Properties()));

    // 108. Бутылка щелочного очистителя
    public static final Supplier<Item> ALKALINE_CLEANER = ITEMS.register("alkaline_cleaner",
            () -> new AlkalineCleanerItem(new Item.Properties()));

    // 109. Кофейные зерна Majaica
    public static final Supplier<Item> MAJAICA_COFFEE_BEANS = ITEMS.register("majaica_coffee_beans",
            () -> new MajaicaCoffeeBeansItem(new Item.Properties()));

    // 110. Пищевая сода
    public static final Supplier<Item> SODIUM_BICARBONATE = ITEMS.register("sodium_bicarbonate",
            () -> new SodiumBicarbonateItem(new Item.Properties()));

    // 111. Средство для прочистки дымоходов
    public static final Supplier<Item> CHIMNEY_DRAIN_CLEANER = ITEMS.register("chimney_drain_cleaner",
            () -> new ChimneyDrainCleanerItem(new Item.Properties()));

    // 112. Магнит
    public static final Supplier<Item> MAGNET = ITEMS.register("magnet",
            () -> new MagnetItem(new Item.Properties()));

    // 113. DVD-привод
    public static final Supplier<Item> DVD_DRIVE = ITEMS.register("dvd_drive",
            () -> new DvdDriveItem(new Item.Properties()));

    // 114. Батарейка GreenBat
    public static final Supplier<Item> GREENBAT_BATTERY = ITEMS.register("greenbat_battery",
            () -> new GreenBatBatteryItem(new Item.Properties()));

    // 115. Батарея Cyclon
    public static final Supplier<Item> CYCLON_BATTERY = ITEMS.register("cyclon_battery",
            () -> new CyclonBatteryItem(new Item.Properties()));

    // 116. Батарейка размера D
    public static final Supplier<Item> D_SIZE_BATTERY = ITEMS.register("d_size_battery",
            () -> new DSizeBatteryItem(new Item.Properties()));

    // 117. Батарейка размера AA
    public static final Supplier<Item> AA_BATTERY = ITEMS.register("aa_battery",
            () -> new AABatteryItem(new Item.Properties()));

    // 118. Самогон Fierce Hatchling
    public static final Supplier<Item> FIERCE_HATCHLING_MOONSHINE = ITEMS.register("fierce_hatchling_moonshine",
            () -> new FierceHatchlingMoonshineItem(new Item.Properties()));

    // 119. Тяжелая золотая цепь
    public static final Supplier<Item> GOLDEN_NECK_CHAIN = ITEMS.register("golden_neck_chain",
            () -> new GoldenNeckChainItem(new Item.Properties()));

    // 120. Золотое кольцо с черепом
    public static final Supplier<Item> GOLD_SKULL_RING = ITEMS.register("gold_skull_ring",
            () -> new GoldSkullRingItem(new Item.Properties()));

    // 121. Счастливая коробка Счастливый скав
    public static final Supplier<Item> LUCKY_SCAV_JUNK_BOX = ITEMS.register("lucky_scav_junk_box",
            () -> new LuckyScavJunkBoxItem(new Item.Properties()));

    // 122. Часы Roler Submariner
    public static final Supplier<Item> ROLER_SUBMARINER_WATCH = ITEMS.register("roler_submariner_watch",
            () -> new RolerSubmarinerWatchItem(new Item.Properties()));

    // 123. Новогоднее украшение
    public static final Supplier<Item> CHRISTMAS_TREE_ORNAMENT_RED = ITEMS.register("christmas_tree_ornament_red",
            () -> new ChristmasTreeOrnamentRedItem(new Item.Properties()));

    // 124. Новогоднее украшение
    public static final Supplier<Item> CHRISTMAS_TREE_ORNAMENT_SILVER = ITEMS.register("christmas_tree_ornament_silver",
            () -> new ChristmasTreeOrnamentSilverItem(new Item.Properties()));

    // 125. Новогоднее украшение
    public static final Supplier<Item> CHRISTMAS_TREE_ORNAMENT_VIOLET = ITEMS.register("christmas_tree_ornament_violet",
            () -> new ChristmasTreeOrnamentVioletItem(new Item.Properties()));

    // 126. Фазированная решетка
    public static final Supplier<Item> PHASED_ARRAY_ELEMENT = ITEMS.register("phased_array_element",
            () -> new PhasedArrayElementItem(new Item.Properties()));

    // 127. Продвинутый преобразователь тока
    public static final Supplier<Item> ADVANCED_CURRENT_CONVERTER = ITEMS.register("advanced_current_converter",
            () -> new AdvancedCurrentConverterItem(new Item.Properties()));

    // 128. Ручная дрель
    public static final Supplier<Item> HAND_DRILL = ITEMS.register("hand_drill",
            () -> new HandDrillItem(new Item.Properties()));

    // 129. Автомобильный аккумулятор
    public static final Supplier<Item> CAR_BATTERY = ITEMS.register("car_battery",
            () -> new CarBatteryItem(new Item.Properties()));

    // 130. Комплект деталей оружия
    public static final Supplier<Item> WEAPON_PARTS = ITEMS.register("weapon_parts",
            () -> new WeaponPartsItem(new Item.Properties()));

    // 131. Оружейная смазка FireKlean
    public static final Supplier<Item> FIREKLEAN_GUN_LUBE = ITEMS.register("fireklean_gun_lube",
            () -> new FireKleanGunLubeItem(new Item.Properties()));

    // 132. Банка термита
    public static final Supplier<Item> CAN_OF_THERMITE = ITEMS.register("can_of_thermite",
            () -> new CanOfThermiteItem(new Item.Properties()));

    // 133. Баллон пропана
    public static final Supplier<Item> PROPANE_TANK = ITEMS.register("propane_tank",
            () -> new PropaneTankItem(new Item.Properties()));

    // 134. Термосумка Господин Холодильник
    public static final Supplier<Item> MR_HOLODILNICK_THERMAL_BAG = ITEMS.register("mr_holodilnick_thermal_bag",
            () -> new MrHolodilnickThermalBagItem(new Item.Properties()));

    // 135. Кейс для боеприпасов
    public static final Supplier<Item> AMMUNITION_CASE = ITEMS.register("ammunition_case",
            () -> new AmmunitionCaseItem(new Item.Properties()));

    // 136. Кейс для жетонов
    public static final Supplier<Item> DOGTAG_CASE = ITEMS.register("dogtag_case",
            () -> new DogtagCaseItem(new Item.Properties()));

    /**
     * PC_CPU has no numbered heading like the entries around it. Like them it passes only
     * properties, so all its behaviour comes from PcCpuItem.
     */
    public static final Supplier<Item> PC_CPU = ITEMS.register("pc_cpu",
            () -> new PcCpuItem(new Item.Properties()));

    // 137. Английский чай 42 Signature Blend
    public static final Supplier<Item> FORTY_TWO_SIGNATURE_BLEND_ENGLISH_TEA = ITEMS.register("forty_two_signature_blend_english_tea",
            () -> new FortyTwoSignatureBlendEnglishTeaItem(new Item.Properties()));

    // 138. Сигареты Аполло-Союз
    public static final Supplier<Item> APOLLO_SOYUZ_CIGARETTES = ITEMS.register("apollo_soyuz_cigarettes",
            () -> new ApolloSoyuzCigarettesItem(new Item.Properties()));

    // 139. Плюшевый медвежонок Беар Бадди
    public static final Supplier<Item> BEAR_BUDDY_PLUSH_TOY = ITEMS.register("bear_buddy_plush_toy",
            () -> new BearBuddyPlushToyItem(new Item.Properties()));

    // 140. Гречка Арсений
    public static final Supplier<Item> ARSENIY_BUCKWHEAT = ITEMS.register("arseniy_buckwheat",
            () -> new ArseniyBuckwheatItem(new Item.Properties()));

    // 141. Сигареты Малборо
    public static final Supplier<Item> MALBORO_CIGARETTES = ITEMS.register("malboro_cigarettes",
            () -> new MalboroCigarettesItem(new Item.Properties()));

    // 142. Фильтр-Адсорбер ФП-100
    public static final Supplier<Item> FP100_FILTER_ABSORBER = ITEMS.register("fp100_filter_absorber",
            () -> new Fp100FilterAbsorberItem(new Item.Properties()));

    // 143. Банка маринованных огурчиков
    public static final Supplier<Item> JAR_OF_PICKLES = ITEMS.register("jar_of_pickles",
            () -> new JarOfPicklesItem(new Item.Properties()));

    // 144. Осколочно-фугасный патрон
    public static final Supplier<Item> OFZ_SHELL = ITEMS.register("ofz_shell",
            () -> new OfzShellItem(new Item.Properties()));

    // 145. Паракорд
    public static final Supplier<Item> PARACORD = ITEMS.register("paracord",
            () -> new ParacordItem(new Item.Properties()));

    // 146. Пресс-пасс
    public static final Supplier<Item> PRESS_PASS = ITEMS.register("press_pass",
            () -> new PressPassItem(new Item.Properties()));

    // 147. Ткань Рипстоп
    public static final Supplier<Item> RIPSTOP_FABRIC = ITEMS.register("ripstop_fabric",
            () -> new RipstopFabricItem(new Item.Properties()));

    // 148. Сигареты Страйк
    public static final Supplier<Item> STRIKE_CIGARETTES = ITEMS.register("strike_cigarettes",
            () -> new StrikeCigarettesItem(new Item.Properties()));

    // 149. Ударный взрыватель для УЗРГМ
    public static final Supplier<Item> UZRGM_GRENADE_FUZE = ITEMS.register("uzrgm_grenade_fuze",
            () -> new UzrgmGrenadeFuzeItem(new Item.Properties()));

    // 150. Фильтр очистки воды
    public static final Supplier<Item> WATER_FILTER = ITEMS.register("water_filter",
            () -> new WaterFilterItem(new Item.Properties()));

    // 151. Сигареты Вилстон
    public static final Supplier<Item> WILSTON_CIGARETTES = ITEMS.register("wilston_cigarettes",
            () -> new WilstonCigarettesItem(new Item.Properties()));

    // 152. Оргстекло
    public static final Supplier<Item> PLEXIGLASS = ITEMS.register("plexiglass",
            () -> new PlexiglassItem(new Item.Properties()));

    // 153. Кофейные зерна Доктора Лупо
    public static final Supplier<Item> DR_LUPOS_COFFEE_BEANS = ITEMS.register("dr_lupos_coffee_beans",
            () -> new DrLuposCoffeeBeansItem(new Item.Properties()));

    // --- 9x19mm Parabellum ---
    public static final Supplier<Item> AMMO_9X19_PST = ITEMS.register("9x19_pst_gzh",
            () -> new AmmoItem(new Item.Properties().stacksTo(99), "9x19mm Pst gzh", "9x19mm Parabellum", 0.005f, 54, 20, 0, 0, 0, 0, 33, 1));
    /**
     * Each ammo entry passes the display name, then a caliber label that every round of a caliber
     * spells identically, then a float and eight integers. All slots after the float are integers,
     * so a value put in the wrong position still compiles. The 9x19 rounds alone use stacksTo(99);
     * every other caliber uses 60.
     */
    public static final Supplier<Item> AMMO_9X19_M882 = ITEMS.register("9x19_m882",
            () -> new AmmoItem(new Item.Properties().stacksTo(99), "9x19mm FMJ M882", "9x19mm Parabellum", 0.005f, 56, 18, 0, 0, 0, 0, 35, 1));
    /**
     * RIP follows the base shape: two strings, a float and eight integers, ending with 11, 1.
     */
    public static final Supplier<Item> AMMO_9X19_RIP = ITEMS.register("9x19_rip",
            () -> new AmmoItem(new Item.Properties().stacksTo(99), "9x19mm RIP", "9x19mm Parabellum", 0.005f, 102, 2, 5, 0, 30, 10, 11, 1));
    /**
     * Two trailing booleans, false then true, select a longer AmmoItem constructor. Their order
     * matters, since swapping them passes the other combination.
     */
    public static final Supplier<Item> AMMO_9X19_QUAKEMAKER = ITEMS.register("9x19_quakemaker",
            () -> new AmmoItem(new Item.Properties().stacksTo(99), "9x19mm QuakeMaker", "9x19mm Parabellum", 0.005f, 85, 8, 10, 10, 15, 22, 22, 1, false, true));
    /**
     * PSO gzh also uses the two-boolean form with false, true, like quakemaker above.
     */
    public static final Supplier<Item> AMMO_9X19_PSO = ITEMS.register("9x19_pso_gzh",
            () -> new AmmoItem(new Item.Properties().stacksTo(99), "9x19mm PSO gzh", "9x19mm Parabellum", 0.005f, 59, 10, 0, 0, 0, 0, 32, 1, false, true));
    /**
     * ballistics(...) is called on the new AmmoItem inside the lambda, so its return value is what
     * gets registered, and it must be an Item for the lambda to fit Supplier<Item>. Among the
     * non-5.56 rounds only this entry and AP 6.3 chain it; every 5.56x45 entry does.
     */
    public static final Supplier<Item> AMMO_9X19_LUGER_CCI = ITEMS.register("9x19_luger_cci",
            () -> new AmmoItem(new Item.Properties().stacksTo(99), "9x19mm Luger CCI", "9x19mm Parabellum", 0.015f, 70, 10, 0, 0, 20, 20, 38, 1).ballistics(420, 10f, -4.8f));
    /**
     * A single trailing true selects the one-boolean constructor. It is a different overload from
     * the two-boolean form, so adding a second boolean changes which constructor runs.
     */
    public static final Supplier<Item> AMMO_9X19_GREEN_TRACER = ITEMS.register("9x19_green_tracer",
            () -> new AmmoItem(new Item.Properties().stacksTo(99), "9x19mm Green Tracer", "9x19mm Parabellum", 0.005f, 58, 14, -6, -5, 0, 0, 33, 1, true));
    /**
     * AP 6.3 chains ballistics(392, 35f, 13.6f) on the base constructor. The float arguments need
     * the f suffix, because a double literal would not fit a float parameter.
     */
    public static final Supplier<Item> AMMO_9X19_AP_6_3 = ITEMS.register("9x19_ap_6_3",
            () -> new AmmoItem(new Item.Properties().stacksTo(99), "9x19mm AP 6.3", "9x19mm Parabellum", 0.009f, 52, 30, 0, 0, 0, 0, 48, 1).ballistics(392, 35f, 13.6f));
    /**
     * PBP gzh returns to the plain base form with no booleans and no ballistics call.
     */
    public static final Supplier<Item> AMMO_9X19_PBP = ITEMS.register("9x19_pbp_gzh",
            () -> new AmmoItem(new Item.Properties().stacksTo(99), "9x19mm PBP gzh", "9x19mm Parabellum", 0.005f, 44, 39, 5, 5, 0, 0, 55, 1));

    // --- 12x70mm Buckshot / Slugs ---
    public static final Supplier<Item> AMMO_12X70_BUCKSHOT = ITEMS.register("12x70_buckshot",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "12x70 8.5mm Magnum Buckshot", "12x70mm", 0.03f, 400, 2, 115, -15, 20, 10, 26, 8));
    /**
     * LeadSlugAmmoItem takes seven integers after the float, one fewer than the base AmmoItem
     * form. The default-component event keeps it stackable only if LeadSlugAmmoItem is a subclass
     * of AmmoItem, because AmmoItem and the currency classes are the only exclusions.
     */
    public static final Supplier<Item> AMMO_12X70_LEAD_SLUG = ITEMS.register("12x70_lead_slug",
            () -> new LeadSlugAmmoItem(new Item.Properties().stacksTo(60), "12x70 Lead Slug", "12x70mm", 0.05f, 167, 15, 0, 120, 10, 15, 55));
    /**
     * The 12/70 rounds after the first two use the two-boolean form. Here it is false, true.
     */
    public static final Supplier<Item> AMMO_12X70_525_BUCKSHOT = ITEMS.register("12x70_525_buckshot",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "12/70 5.25mm buckshot", "12x70mm", 0.03f, 296, 1, 0, 0, 0, 0, 15, 8, false, true));
    /**
     * Both booleans are passed explicitly as false here and on most slugs below, rather than using
     * the shorter constructor without them.
     */
    public static final Supplier<Item> AMMO_12X70_65_EXPRESS_BUCKSHOT = ITEMS.register("12x70_65_express_buckshot",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "12/70 6.5mm Express buckshot", "12x70mm", 0.03f, 315, 3, 0, 15, 0, 0, 26, 9, false, false));
    public static final Supplier<Item> AMMO_12X70_7MM_BUCKSHOT = ITEMS.register("12x70_7mm_buckshot",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "12/70 7mm buckshot", "12x70mm", 0.03f, 312, 3, 0, 0, 0, 0, 26, 8, false, false));
    /**
     * Piranha and flechette share the two-boolean form with false, true; the ints before them
     * differ.
     */
    public static final Supplier<Item> AMMO_12X70_PIRANHA = ITEMS.register("12x70_piranha",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "12/70 Piranha", "12x70mm", 0.03f, 250, 24, 0, -5, 15, 15, 22, 10, false, true));
    public static final Supplier<Item> AMMO_12X70_FLECHETTE = ITEMS.register("12x70_flechette",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "12/70 flechette", "12x70mm", 0.03f, 200, 31, 0, -10, 25, 25, 26, 8, false, true));
    /**
     * RIP is the 12/70 entry with the highest third and fourth integer values shown, 35 and 80,
     * and uses false, false.
     */
    public static final Supplier<Item> AMMO_12X70_RIP = ITEMS.register("12x70_rip",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "12/70 RIP", "12x70mm", 0.05f, 265, 2, 35, 80, 40, 25, 11, 1, false, false));
    public static final Supplier<Item> AMMO_12X70_SUPERFORMANCE_HP_SLUG = ITEMS.register("12x70_superformance_hp_slug",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "12/70 SuperFormance HP slug", "12x70mm", 0.05f, 220, 5, -15, 170, 30, 40, 12, 1, false, false));
    /**
     * The slugs from here down share the float 0.05f with the other slug rounds, while the
     * buckshot entries above pass 0.03f.
     */
    public static final Supplier<Item> AMMO_12X70_GRIZZLY_40_SLUG = ITEMS.register("12x70_grizzly_40_slug",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "12/70 Grizzly 40 slug", "12x70mm", 0.05f, 190, 12, 20, 80, 0, 10, 48, 1, false, false));
    /**
     * The field AMMO_12X70_COPPER_SABOT_SLUG registers under the longer id
     * "12x70_copper_sabot_premier_hp_slug". Lookups must use the full id.
     */
    public static final Supplier<Item> AMMO_12X70_COPPER_SABOT_SLUG = ITEMS.register("12x70_copper_sabot_premier_hp_slug",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "12/70 Copper Sabot Premier HP slug", "12x70mm", 0.05f, 206, 14, 10, 150, 35, 25, 46, 1, false, false));
    public static final Supplier<Item> AMMO_12X70_POLEVA_3_SLUG = ITEMS.register("12x70_poleva_3_slug",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "12/70 Poleva-3 slug", "12x70mm", 0.05f, 140, 17, -15, 110, 0, 0, 40, 1, false, false));
    /**
     * Dual Sabot passes 2 as its last integer, where the other slugs pass 1.
     */
    public static final Supplier<Item> AMMO_12X70_DUAL_SABOT_SLUG = ITEMS.register("12x70_dual_sabot_slug",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "12/70 Dual Sabot slug", "12x70mm", 0.05f, 170, 17, 15, 100, 0, 15, 65, 2, false, false));
    public static final Supplier<Item> AMMO_12X70_FTX_CUSTOM_LITE_SLUG = ITEMS.register("12x70_ftx_custom_lite_slug",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "12/70 FTX Custom Lite slug", "12x70mm", 0.05f, 183, 20, -25, 135, 0, 0, 50, 1, false, false));
    public static final Supplier<Item> AMMO_12X70_POLEVA_6U_SLUG = ITEMS.register("12x70_poleva_6u_slug",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "12/70 Poleva-6u slug", "12x70mm", 0.05f, 150, 20, -10, 115, 0, 5, 50, 1, false, false));
    /**
     * The booleans are true, false, the reverse of quakemaker's false, true. The position decides
     * which flag each value sets.
     */
    public static final Supplier<Item> AMMO_12X70_MAKESHIFT_50_BMG_SLUG = ITEMS.register("12x70_makeshift_50_bmg_slug",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "12/70 makeshift .50 BMG slug", "12x70mm", 0.05f, 197, 26, 25, 90, 0, 15, 57, 1, true, false));
    /**
     * AP-20 uses the same two-boolean form with false, false.
     */
    public static final Supplier<Item> AMMO_12X70_AP_20_SLUG = ITEMS.register("12x70_ap_20_slug",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "12/70 AP-20 armor-piercing slug", "12x70mm", 0.05f, 164, 37, 50, 80, 0, 10, 65, 1, false, false));

    // --- 5.56x45mm NATO ---
    public static final Supplier<Item> AMMO_5_56X45_M855 = ITEMS.register("5_56x45_m855",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "5.56x45mm M855", "5.56x45mm", 0.012f, 54, 31, 0, 0, 0, 0, 37, 1).ballistics(922, 15f, 61.5f));
    /**
     * The field SHELLDROP and the id "5_56x45_shelldrop" differ from the display name "5.56x45mm
     * FMJ", so this round shows a name unrelated to its id. Its ballistics second argument is 0f.
     */
    public static final Supplier<Item> AMMO_5_56X45_SHELLDROP = ITEMS.register("5_56x45_shelldrop",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "5.56x45mm FMJ", "5.56x45mm", 0.012f, 57, 23, 0, 0, 0, 0, 33, 1).ballistics(957, 0f, 50.1f));
    /**
     * HP also passes 0f as the second ballistics argument.
     */
    public static final Supplier<Item> AMMO_5_56X45_HP = ITEMS.register("5_56x45_hp",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "5.56x45mm HP", "5.56x45mm", 0.012f, 79, 7, 0, 0, 15, 15, 22, 1).ballistics(947, 0f, 55.8f));
    /**
     * M855A1 follows the 5.56 pattern: the base constructor with a float of 0.012f, then
     * ballistics.
     */
    public static final Supplier<Item> AMMO_5_56X45_M855A1 = ITEMS.register("5_56x45_m855a1",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "5.56x45mm M855A1", "5.56x45mm", 0.012f, 49, 44, 5, -5, 0, 0, 47, 1).ballistics(945, 34f, 71.0f));
    /**
     * For a single-boolean round, ballistics is chained after the constructor that takes the
     * trailing true, so both forms combine.
     */
    public static final Supplier<Item> AMMO_5_56X45_M856 = ITEMS.register("5_56x45_m856",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "5.56x45mm M856", "5.56x45mm", 0.012f, 60, 18, -2, -2, 0, 0, 26, 1, true).ballistics(874, 15f, 63.4f));
    /**
     * M856A1 repeats that combination with true and a ballistics call.
     */
    public static final Supplier<Item> AMMO_5_56X45_M856A1 = ITEMS.register("5_56x45_m856a1",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "5.56x45mm M856A1", "5.56x45mm", 0.012f, 52, 38, 4, -4, 0, 0, 44, 1, true).ballistics(940, 20f, 65.3f));
    /**
     * M995 passes 1013 as the first ballistics argument, the same value as SSA AP below.
     */
    public static final Supplier<Item> AMMO_5_56X45_M995 = ITEMS.register("5_56x45_m995",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "5.56x45mm M995", "5.56x45mm", 0.012f, 42, 53, 8, -7, 0, 0, 52, 1).ballistics(1013, 70f, 80.5f));
    /**
     * MK 255 keeps the parenthesised "(RRLP)" in its display name string, while the id uses only
     * "mk255".
     */
    public static final Supplier<Item> AMMO_5_56X45_MK255 = ITEMS.register("5_56x45_mk255",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "5.56x45mm MK 255 Mod 0 (RRLP)", "5.56x45mm", 0.012f, 72, 11, 0, 0, 0, 0, 24, 1).ballistics(936, 10f, 59.6f));
    /**
     * MK 318 passes "(SOST)" inside its display name and "mk318" in its id.
     */
    public static final Supplier<Item> AMMO_5_56X45_MK318 = ITEMS.register("5_56x45_mk318",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "5.56x45mm MK 318 Mod 0 (SOST)", "5.56x45mm", 0.012f, 53, 33, 3, 2, 15, 10, 39, 1).ballistics(902, 15f, 52.0f));
    /**
     * SSA AP passes 0.013f, where most 5.56 entries pass 0.012f.
     */
    public static final Supplier<Item> AMMO_5_56X45_SSA_AP = ITEMS.register("5_56x45_ssa_ap",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "5.56x45mm SSA AP", "5.56x45mm", 0.013f, 38, 57, 6, -9, 0, 0, 58, 1).ballistics(1013, 80f, 90.0f));
    /**
     * Warmageddon passes 0.011f and ends the 5.56 block. Every entry in that block chains
     * ballistics.
     */
    public static final Supplier<Item> AMMO_5_56X45_WARMAGEDDON = ITEMS.register("5_56x45_warmageddon",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "5.56x45mm Warmageddon", "5.56x45mm", 0.011f, 88, 3, 10, 10, 20, 20, 11, 1).ballistics(936, 0f, 53.9f));

    // --- 5.45x39mm ---
    public static final Supplier<Item> AMMO_5_45X39_7N40 = ITEMS.register("5_45x39_7n40",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "5.45x39mm 7N40", "5.45x39mm", 0.011f, 55, 42, -10, 50, 20, 15, 45, 0.15f, 0.3f, 0.2f, 1));
    /**
     * The 5.45x39 rounds use the base form unless they take the longer shape seen in 7N40: a
     * float, seven ints, three floats, then a final int.
     */
    public static final Supplier<Item> AMMO_5_45X39_BP = ITEMS.register("5_45x39_bp",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "5.45x39mm BP gs", "5.45x39mm", 0.010f, 48, 45, 7, -3, 0, 0, 46, 1));
    /**
     * BS gs uses the base form with 0.010f.
     */
    public static final Supplier<Item> AMMO_5_45X39_BS = ITEMS.register("5_45x39_bs",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "5.45x39mm BS gs", "5.45x39mm", 0.010f, 45, 54, 10, -4, 0, 0, 57, 1));
    /**
     * BT gs takes the one-boolean form with true.
     */
    public static final Supplier<Item> AMMO_5_45X39_BT = ITEMS.register("5_45x39_bt",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "5.45x39mm BT gs", "5.45x39mm", 0.010f, 54, 37, 5, -4, 0, 0, 44, 1, true));
    /**
     * FMJ is a plain base-form entry.
     */
    public static final Supplier<Item> AMMO_5_45X39_FMJ = ITEMS.register("5_45x39_fmj",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "5.45x39mm FMJ", "5.45x39mm", 0.010f, 55, 24, 0, 0, 0, 0, 38, 1));
    /**
     * HP takes the long form with 0f as the first of its three extra floats. The f suffix keeps
     * the literal a float.
     */
    public static final Supplier<Item> AMMO_5_45X39_HP = ITEMS.register("5_45x39_hp",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "5.45x39mm HP", "5.45x39mm", 0.010f, 76, 9, -3, 3, 15, 15, 15, 0f, 0.4f, 0.3f, 1));
    /**
     * PP gs uses the base form.
     */
    public static final Supplier<Item> AMMO_5_45X39_PP = ITEMS.register("5_45x39_pp",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "5.45x39mm PP gs", "5.45x39mm", 0.010f, 51, 34, 3, -2, 0, 0, 42, 1));
    /**
     * The display name contains escaped quotes, so the stored string includes literal quotation
     * marks around Igolnik. The entry uses the long form with three floats.
     */
    public static final Supplier<Item> AMMO_5_45X39_PPBS = ITEMS.register("5_45x39_ppbs",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "5.45x39mm PPBS gs \"Igolnik\"", "5.45x39mm", 0.011f, 37, 62, 15, -5, 0, 0, 59, 0.1f, 0.2f, 0.2f, 1));
    /**
     * PRS gs uses the base form.
     */
    public static final Supplier<Item> AMMO_5_45X39_PRS = ITEMS.register("5_45x39_prs",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "5.45x39mm PRS gs", "5.45x39mm", 0.010f, 70, 13, -5, 0, 0, 0, 24, 1));
    /**
     * PS gs uses the base form.
     */
    public static final Supplier<Item> AMMO_5_45X39_PS = ITEMS.register("5_45x39_ps",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "5.45x39mm PS gs", "5.45x39mm", 0.010f, 56, 28, 0, 0, 0, 0, 40, 1));
    /**
     * SP uses the base form.
     */
    public static final Supplier<Item> AMMO_5_45X39_SP = ITEMS.register("5_45x39_sp",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "5.45x39mm SP", "5.45x39mm", 0.010f, 67, 15, -5, 5, 10, 10, 31, 1));
    /**
     * T gs uses the one-boolean form with true.
     */
    public static final Supplier<Item> AMMO_5_45X39_T = ITEMS.register("5_45x39_t",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "5.45x39mm T gs", "5.45x39mm", 0.010f, 59, 20, 0, -3, 0, 0, 36, 1, true));
    /**
     * US gs uses the two-boolean form with false, true.
     */
    public static final Supplier<Item> AMMO_5_45X39_US = ITEMS.register("5_45x39_us",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "5.45x39mm US gs", "5.45x39mm", 0.010f, 65, 17, -15, 0, 0, 0, 33, 1, false, true));

    // --- 7.62x39mm ---
    public static final Supplier<Item> AMMO_7_62X39_PS = ITEMS.register("7_62x39_ps",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "7.62x39mm PS gzh", "7.62x39mm", 0.016f, 61, 35, 0, 0, 0, 0, 52, 1));
    /**
     * BP gzh takes the long form with three floats, 0.315f, 0.12f and 0.3f, before its final 1.
     */
    public static final Supplier<Item> AMMO_7_62X39_BP = ITEMS.register("7_62x39_bp",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "7.62x39mm BP gzh", "7.62x39mm", 0.016f, 58, 47, 7, -3, 0, 0, 63, 0.315f, 0.12f, 0.3f, 1));
    /**
     * FMJ ends its argument list with 0, 0.3f, 0.3f, 1. The float literals still carry the f
     * suffix that float parameters require.
     */
    public static final Supplier<Item> AMMO_7_62X39_FMJ = ITEMS.register("7_62x39_fmj",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "7.62x39mm FMJ", "7.62x39mm", 0.012f, 63, 26, -2, 2, 0, 0, 33, 0, 0.3f, 0.3f, 1));
    /**
     * HP ends with 0, 0.4f, 0.3f, 1, the same shape as FMJ above.
     */
    public static final Supplier<Item> AMMO_7_62X39_HP = ITEMS.register("7_62x39_hp",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "7.62x39mm HP", "7.62x39mm", 0.012f, 80, 15, 5, -5, 15, 15, 20, 0, 0.4f, 0.3f, 1));
    /**
     * MAI AP puts 43.5f in the first float slot, and 76 is the last integer before it.
     */
    public static final Supplier<Item> AMMO_7_62X39_MAI_AP = ITEMS.register("7_62x39_mai_ap",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "7.62x39mm MAI AP", "7.62x39mm", 0.015f, 53, 58, 10, -5, 10, 10, 76, 43.5f, 0.05f, 0.3f, 1));
    /**
     * PP gzh uses the base form.
     */
    public static final Supplier<Item> AMMO_7_62X39_PP = ITEMS.register("7_62x39_pp",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "7.62x39mm PP gzh", "7.62x39mm", 0.016f, 59, 41, 5, -1, 0, 0, 57, 1));
    /**
     * SP ends with 0, 0.35f, 0.3f, 1.
     */
    public static final Supplier<Item> AMMO_7_62X39_SP = ITEMS.register("7_62x39_sp",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "7.62x39mm SP", "7.62x39mm", 0.012f, 68, 20, -5, 5, 5, 5, 27, 0, 0.35f, 0.3f, 1));
    /**
     * T-45M1 gzh uses the one-boolean form with true.
     */
    public static final Supplier<Item> AMMO_7_62X39_T45M = ITEMS.register("7_62x39_t45m",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "7.62x39mm T-45M1 gzh", "7.62x39mm", 0.016f, 65, 30, -6, -4, 0, 0, 46, 1, true));
    /**
     * US gzh passes 0.020f, the highest first float of the 7.62x39 group shown.
     */
    public static final Supplier<Item> AMMO_7_62X39_US = ITEMS.register("7_62x39_us",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "7.62x39mm US gzh", "7.62x39mm", 0.020f, 56, 29, -30, 5, 0, 0, 42, 1));

    // --- 7.62x54mmR ---
    public static final Supplier<Item> AMMO_7_62X54R_LPS = ITEMS.register("7_62x54r_lps",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "7.62x54R LPS gzh", "7.62x54R", 0.012f, 81, 42, 0, -5, 0, 0, 78, 1));

    // ==================== Винтовочные Боеприпасы (7.62x51mm NATO) ====================
    public static final Supplier<Item> AMMO_7_62X51_BCP_FMJ = ITEMS.register("7_62x51_bcp_fmj",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "7.62x51mm BCP FMJ", "7.62x51mm NATO", 0.023f, 83, 37, 0, 0, 12, 12, 56, 1));
    /**
     * The 7.62x51 rounds all use the base form except M62, which adds a trailing true.
     */
    public static final Supplier<Item> AMMO_7_62X51_M61 = ITEMS.register("7_62x51_m61",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "7.62x51mm M61", "7.62x51mm NATO", 0.024f, 73, 60, 3, 5, 6, 6, 79, 1));
    /**
     * M62 Tracer uses the one-boolean form with true.
     */
    public static final Supplier<Item> AMMO_7_62X51_M62 = ITEMS.register("7_62x51_m62",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "7.62x51mm M62 Tracer", "7.62x51mm NATO", 0.023f, 82, 42, 1, -10, 10, 10, 65, 1, true));
    /**
     * M80 uses the base form.
     */
    public static final Supplier<Item> AMMO_7_62X51_M80 = ITEMS.register("7_62x51_m80",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "7.62x51mm M80", "7.62x51mm NATO", 0.024f, 80, 43, 1, -13, 8, 8, 67, 1));
    /**
     * M80A1 uses the base form.
     */
    public static final Supplier<Item> AMMO_7_62X51_M80A1 = ITEMS.register("7_62x51_m80a1",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "7.62x51mm M80A1", "7.62x51mm NATO", 0.022f, 75, 55, 4, -5, 7, 7, 74, 1));
    /**
     * M993 uses the base form with 0.022f.
     */
    public static final Supplier<Item> AMMO_7_62X51_M993 = ITEMS.register("7_62x51_m993",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "7.62x51mm M993", "7.62x51mm NATO", 0.022f, 70, 65, 6, 15, 5, 5, 85, 1));
    /**
     * TCW SP uses the base form.
     */
    public static final Supplier<Item> AMMO_7_62X51_TCW_SP = ITEMS.register("7_62x51_tcw_sp",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "7.62x51mm TCW SP", "7.62x51mm NATO", 0.023f, 85, 30, -3, 20, 15, 15, 25, 1));
    /**
     * Ultra Nosler uses the base form.
     */
    public static final Supplier<Item> AMMO_7_62X51_ULTRA_NOSLER = ITEMS.register("7_62x51_ultra_nosler",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "7.62x51mm Ultra Nosler", "7.62x51mm NATO", 0.021f, 105, 15, -5, 35, 20, 20, 40, 1));
    /**
     * Ball 11 passes 0.015f, below the 0.021f to 0.024f of the other 7.62x51 entries.
     */
    public static final Supplier<Item> AMMO_7_62X51_BALL_11 = ITEMS.register("7_62x51_ball_11",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), "7.62x51mm Ball 11 Long Range", "7.62x51mm NATO", 0.015f, 95, 63, 15, 15, 10, 10, 88, 1));

    // ==================== Боеприпасы .366 TKM ====================
    public static final Supplier<Item> AMMO_366_TKM_FMJ = ITEMS.register("366_tkm_fmj",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), ".366 TKM FMJ", ".366 TKM", 0.016f, 98, 23, 10, 0, 20, 25, 48, 1));
    /**
     * The .366 TKM rounds all share the caliber label ".366 TKM"; Geksa uses the base form.
     */
    public static final Supplier<Item> AMMO_366_TKM_GEKSA = ITEMS.register("366_tkm_geksa",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), ".366 TKM Geksa", ".366 TKM", 0.016f, 110, 14, 0, 0, 30, 10, 38, 1));
    /**
     * EKO uses the base form with 0.010f.
     */
    public static final Supplier<Item> AMMO_366_TKM_EKO = ITEMS.register("366_tkm_eko",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), ".366 TKM EKO", ".366 TKM", 0.010f, 73, 30, -15, -10, 0, 20, 40, 1));
    /**
     * AP-M uses the long form with 12f as the first extra float.
     */
    public static final Supplier<Item> AMMO_366_TKM_AP_M = ITEMS.register("366_tkm_ap_m",
            () -> new AmmoItem(new Item.Properties().stacksTo(60), ".366 TKM AP-M", ".366 TKM", 0.019f, 90, 42, 35, -22, 0, 10, 60, 12f, 0.1f, 0.3f, 1));

    // ==================== Огнестрельное оружие (пистолеты, MP-133, MP5) ====================
    public static final Supplier<Item> M9A3 = ITEMS.register("m9a3",
            () -> new M9A3Item(new Item.Properties().stacksTo(1)));
    /**
     * Firearms take only properties and stacksTo(1). Nothing here links a weapon to its magazines,
     * ammunition or parts; any such pairing is made outside these registrations.
     */
    public static final Supplier<Item> GLOCK17 = ITEMS.register("glock17",
            () -> new Glock17Item(new Item.Properties().stacksTo(1)));
    /**
     * MP443 has the same shape as the other pistols: its class with properties only.
     */
    public static final Supplier<Item> MP443 = ITEMS.register("mp443",
            () -> new MP443Item(new Item.Properties().stacksTo(1)));
    /**
     * MP133 has its own item plus separate arm and icon render entries further down, registered
     * under their own ids.
     */
    public static final Supplier<Item> MP133 = ITEMS.register("mp133",
            () -> new MP133Item(new Item.Properties().stacksTo(1)));
    /**
     * MP5 likewise has its own item plus separate arm and icon render entries.
     */
    public static final Supplier<Item> MP5 = ITEMS.register("mp5",
            () -> new MP5Item(new Item.Properties().stacksTo(1)));

    // ==================== Сайги и Витязь ====================
    public static final Supplier<Item> SAIGA9 = ITEMS.register("saiga9",
            () -> new Saiga9Item(new Item.Properties().stacksTo(1)));
    /**
     * Saiga 12K registers under "saiga12k", and its magazine is the separate "saiga12_mag5" entry.
     */
    public static final Supplier<Item> SAIGA12K = ITEMS.register("saiga12k",
            () -> new Saiga12KItem(new Item.Properties().stacksTo(1)));
    /**
     * VITYAZ has its weapon item here and its magazine as "vityaz_mag30".
     */
    public static final Supplier<Item> VITYAZ = ITEMS.register("vityaz",
            () -> new VityazItem(new Item.Properties().stacksTo(1)));

    // ==================== АКМ, ВПО, АК-74 ====================
    public static final Supplier<Item> AKM = ITEMS.register("akm",
            () -> new AKMItem(new Item.Properties().stacksTo(1)));
    /**
     * AKMS registers under "akms" and has its own icon render item.
     */
    public static final Supplier<Item> AKMS = ITEMS.register("akms",
            () -> new AKMSItem(new Item.Properties().stacksTo(1)));
    /**
     * VPO-136 registers under "vpo_136", while its wooden handguard uses "vpo136_wooden_handguard"
     * without the underscore.
     */
    public static final Supplier<Item> VPO_136 = ITEMS.register("vpo_136",
            () -> new VPO136Item(new Item.Properties().stacksTo(1)));
    /**
     * VPO-209 has no dedicated render entry in this class.
     */
    public static final Supplier<Item> VPO_209 = ITEMS.register("vpo_209",
            () -> new VPO209Item(new Item.Properties().stacksTo(1)));
    /**
     * VPO-101 pairs with the magazine id "vpo101mag5".
     */
    public static final Supplier<Item> VPO_101 = ITEMS.register("vpo_101",
            () -> new VPO101Item(new Item.Properties().stacksTo(1)));
    /**
     * AK74 and AK74M are separate items with separate classes.
     */
    public static final Supplier<Item> AK74 = ITEMS.register("ak74",
            () -> new AK74Item(new Item.Properties().stacksTo(1)));
    /**
     * AK74M has its own icon render item, "ak74m_icon_anim".
     */
    public static final Supplier<Item> AK74M = ITEMS.register("ak74m",
            () -> new AK74MItem(new Item.Properties().stacksTo(1)));

    // ==================== АК сотой серии ====================
    public static final Supplier<Item> AK103 = ITEMS.register("ak103",
            () -> new AK103Item(new Item.Properties().stacksTo(1)));
    /**
     * The AK-100 series is registered in the order 103, 101, 102, 104, 105. Declaration order
     * decides only the order in which entries are queued.
     */
    public static final Supplier<Item> AK101 = ITEMS.register("ak101",
            () -> new AK101Item(new Item.Properties().stacksTo(1)));
    /**
     * AK102 has its own icon render item, "ak102_icon_anim".
     */
    public static final Supplier<Item> AK102 = ITEMS.register("ak102",
            () -> new AK102Item(new Item.Properties().stacksTo(1)));
    /**
     * AK104 takes only properties.
     */
    public static final Supplier<Item> AK104 = ITEMS.register("ak104",
            () -> new AK104Item(new Item.Properties().stacksTo(1)));
    /**
     * AK105 takes only properties.
     */
    public static final Supplier<Item> AK105 = ITEMS.register("ak105",
            () -> new AK105Item(new Item.Properties().stacksTo(1)));

    // ==================== Штурмовые Винтовки ====================
    public static final Supplier<Item> M4A1 = ITEMS.register("m4a1",
            () -> new M4A1Item(new Item.Properties().stacksTo(1)));
    /**
     * The field ADAR_2_15 maps to class ADAR215Item and the id "adar_2_15".
     */
    public static final Supplier<Item> ADAR_2_15 = ITEMS.register("adar_2_15",
            () -> new ADAR215Item(new Item.Properties().stacksTo(1)));
    /**
     * AKS_74U registers under "aks_74u", while its parts use the "aks74u_" prefix without the
     * underscore.
     */
    public static final Supplier<Item> AKS_74U = ITEMS.register("aks_74u",
            () -> new AKS74UItem(new Item.Properties().stacksTo(1)));

    // ==================== Винтовки (Мосин, СКС) ====================
    public static final Supplier<Item> MOSIN = ITEMS.register("mosin",
            () -> new MosinItem(new Item.Properties().stacksTo(1)));
    /**
     * SKS and OP-SKS are separate items. OP-SKS also has a separate dovetail mount entry below.
     */
    public static final Supplier<Item> SKS = ITEMS.register("sks",
            () -> new SKSItem(new Item.Properties().stacksTo(1)));
    /**
     * OP_SKS registers under "op_sks".
     */
    public static final Supplier<Item> OP_SKS = ITEMS.register("op_sks",
            () -> new OPSKSItem(new Item.Properties().stacksTo(1)));

    // ==================== Крепления (Mounts) ====================
    public static final Supplier<Item> MOSIN_KOCHETOV_MOUNT = ITEMS.register("mosin_kochetov_mount",
            () -> new MosinKochetovMountItem(new Item.Properties()));
    /**
     * Mounts pass only a bare Item.Properties, unlike the firearms, so no stack limit is set at
     * this site.
     */
    public static final Supplier<Item> OP_SKS_DOVETAIL_MOUNT = ITEMS.register("op_sks_dovetail_mount",
            () -> new OPSKSDovetailMountItem(new Item.Properties()));
    /**
     * MFI_HK_MOUNT maps to class MFIHKMountItem and the id "mfi_hk_mount".
     */
    public static final Supplier<Item> MFI_HK_MOUNT = ITEMS.register("mfi_hk_mount",
            () -> new MFIHKMountItem(new Item.Properties()));

    // ==================== Затвор-кожух и планки ====================
    public static final Supplier<Item> GLOCK17_SLIDE = ITEMS.register("glock17_slide",
            () -> new Glock17SlideItem(new Item.Properties()));
    /**
     * TWS_DOG_LEG_RAIL uses a bare Item.Properties.
     */
    public static final Supplier<Item> TWS_DOG_LEG_RAIL = ITEMS.register("tws_dog_leg_rail",
            () -> new TWSDogLegRailItem(new Item.Properties()));

    // ==================== Крышки ствольной коробки и газовые трубки (AK) ====================
    public static final Supplier<Item> AK74M_DUST_COVER = ITEMS.register("ak74m_dust_cover",
            () -> new AK74MDustCoverItem(new Item.Properties()));
    /**
     * The AKM dust cover has a class separate from the AK74M one above.
     */
    public static final Supplier<Item> AKM_DUST_COVER = ITEMS.register("akm_dust_cover",
            () -> new AKMDustCoverItem(new Item.Properties()));
    /**
     * AKMGasTubeItem is reused for two items, each given a display name and a weapon-list
     * constant: AKM_TUBE_WEAPONS here and ALL_GAS_BLOCK_WEAPONS for ak74_gas_tube. Reading the
     * constant inside the lambda initialises AKMGasTubeItem's static fields first, as the language
     * guarantees.
     */
    public static final Supplier<Item> AKM_GAS_TUBE = ITEMS.register("akm_gas_tube",
            () -> new AKMGasTubeItem(new Item.Properties(),
                    "AKM gas tube", AKMGasTubeItem.AKM_TUBE_WEAPONS));

    // ==================== Планки (AR) ====================
    public static final Supplier<Item> TROY_FULL_LENGTH_RAIL = ITEMS.register("troy_full_length_rail",
            () -> new TroyFullLengthRailItem(new Item.Properties()));

    // ==================== Глушители (Suppressors / Silencers) ====================
    public static final Supplier<Item> PBS1_SUPPRESSOR = ITEMS.register("pbs1_suppressor",
            () -> new PBS1SuppressorItem(new Item.Properties()));

    // ==================== Компоненты (AK) ====================
    public static final Supplier<Item> AKS74U_MUZZLE_BRAKE = ITEMS.register("aks74u_muzzle_brake",
            () -> new AKS74UMuzzleBrakeItem(new Item.Properties()));
    /**
     * The three muzzle brakes are separate classes: AKS74U, AK74 and AKM.
     */
    public static final Supplier<Item> AK74_MUZZLE_BRAKE = ITEMS.register("ak74_muzzle_brake",
            () -> new AK74MuzzleBrakeItem(new Item.Properties()));
    /**
     * AKM_MUZZLE_BRAKE registers under "akm_muzzle_brake".
     */
    public static final Supplier<Item> AKM_MUZZLE_BRAKE = ITEMS.register("akm_muzzle_brake",
            () -> new AKMMuzzleBrakeItem(new Item.Properties()));
    /**
     * AKM_REAR_SIGHT uses a bare Item.Properties.
     */
    public static final Supplier<Item> AKM_REAR_SIGHT = ITEMS.register("akm_rear_sight",
            () -> new AKMRearSightItem(new Item.Properties()));
    /**
     * This is the same class as akm_gas_tube, registered under a different id with the display
     * name "AK-74 gas tube" and the other weapon list. The two fields sit apart in the file, so
     * edit both when changing the constructor.
     */
    public static final Supplier<Item> AK74_GAS_TUBE = ITEMS.register("ak74_gas_tube",
            () -> new AKMGasTubeItem(new Item.Properties(),
                    "AK-74 gas tube", AKMGasTubeItem.ALL_GAS_BLOCK_WEAPONS));
    /**
     * The AKS-74U wooden handguard has its own class, separate from the B-11 handguard further
     * below.
     */
    public static final Supplier<Item> AKS74U_WOODEN_HANDGUARD = ITEMS.register("aks74u_wooden_handguard",
            () -> new AKS74UWoodenHandguardItem(new Item.Properties()));

    // ==================== Цевья (MP5, АКС-74У) ====================
    public static final Supplier<Item> MP5_WT_HANDGUARD = ITEMS.register("mp5_wt_handguard",
            () -> new MP5WideTropicalHandguardItem(new Item.Properties()));
    /**
     * The MP5 HX5 handguard is a class of its own next to the wide tropical one.
     */
    public static final Supplier<Item> MP5_HX5_HANDGUARD = ITEMS.register("mp5_hx5_handguard",
            () -> new MP5HX5HandguardItem(new Item.Properties()));
    /**
     * The AKS-74U B-11 handguard is registered here, away from the other AKS-74U parts.
     */
    public static final Supplier<Item> AKS74U_B11_HANDGUARD = ITEMS.register("aks74u_b11_handguard",
            () -> new AKS74UB11HandguardItem(new Item.Properties()));

    // ==================== Компоненты (AR) ====================
    public static final Supplier<Item> M4_CARBINE_HANDGUARD = ITEMS.register("m4_carbine_handguard",
            () -> new M4CarbineHandguardItem(new Item.Properties()));
    /**
     * M4_FRONT_SIGHT uses a bare Item.Properties.
     */
    public static final Supplier<Item> M4_FRONT_SIGHT = ITEMS.register("m4_front_sight",
            () -> new M4FrontSightItem(new Item.Properties()));
    /**
     * MK12_GAS_BLOCK registers under "mk12_gas_block".
     */
    public static final Supplier<Item> MK12_GAS_BLOCK = ITEMS.register("mk12_gas_block",
            () -> new MK12GasBlockItem(new Item.Properties()));
    // ==================== Пламегасители — AR ====================
    public static final Supplier<Item> USGI_A2_FLASH_HIDER = ITEMS.register("usgi_a2_flash_hider",
            () -> new USGIA2FlashHiderItem(new Item.Properties()));

    // ==================== Глушители — AR ====================
    public static final Supplier<Item> ROTOR43_SUPPRESSOR = ITEMS.register("rotor43_suppressor",
            () -> new Rotor43SuppressorItem(new Item.Properties()));

    // ==================== Приклады и рукоятки (Stocks / Grips) ====================
    public static final Supplier<Item> M4SS_STOCK = ITEMS.register("m4ss_stock",
            () -> new M4SSStockItem(new Item.Properties()));
    /**
     * The ADAR wooden stock and wooden handguard are separate classes.
     */
    public static final Supplier<Item> ADAR_WOODEN_STOCK = ITEMS.register("adar_wooden_stock",
            () -> new ADARWoodenStockItem(new Item.Properties()));
    /**
     * The Colt A2 buffer tube, pistol grip and rear sight are three separate items.
     */
    public static final Supplier<Item> COLT_A2_BUFFER_TUBE = ITEMS.register("colt_a2_buffer_tube",
            () -> new ColtA2BufferTubeItem(new Item.Properties()));
    /**
     * COLT_A2_PISTOL_GRIP uses a bare Item.Properties.
     */
    public static final Supplier<Item> COLT_A2_PISTOL_GRIP = ITEMS.register("colt_a2_pistol_grip",
            () -> new ColtA2PistolGripItem(new Item.Properties()));
    /**
     * One class, two entries. Each passes a colour label and a second string, and the second
     * string ("sopmod_blk", "sopmod_fde") is spelled by hand rather than derived from the id. A
     * new colour therefore needs both strings written out.
     */
    public static final Supplier<Item> LMT_SOPMOD_STOCK_BLK = ITEMS.register("lmt_sopmod_stock_blk",
            () -> new LMTSopmodStockItem(new Item.Properties(), "Black", "sopmod_blk"));
    /**
     * Same class as the black stock; the FDE variant differs only in id and the two strings.
     */
    public static final Supplier<Item> LMT_SOPMOD_STOCK_FDE = ITEMS.register("lmt_sopmod_stock_fde",
            () -> new LMTSopmodStockItem(new Item.Properties(), "FDE", "sopmod_fde"));

    // ==================== Стволы и цевья ====================
    public static final Supplier<Item> AR15_BARREL_14_5 = ITEMS.register("ar15_barrel_14_5",
            () -> new AR15Barrel145Item(new Item.Properties()));
    /**
     * MOLOT_ARMS_16_BARREL registers under "molot_arms_16_barrel".
     */
    public static final Supplier<Item> MOLOT_ARMS_16_BARREL = ITEMS.register("molot_arms_16_barrel",
            () -> new MolotArms16BarrelItem(new Item.Properties()));
    /**
     * The field VPO136_HANDGUARD registers under "vpo136_wooden_handguard"; lookups must use the
     * longer id.
     */
    public static final Supplier<Item> VPO136_HANDGUARD = ITEMS.register("vpo136_wooden_handguard",
            () -> new VPO136HandguardItem(new Item.Properties()));
    /**
     * The five MOE handguards share one class, each with a label and a resource-style string.
     */
    public static final Supplier<Item> MOE_AKM_HANDGUARD_BLACK = ITEMS.register("moe_akm_handguard_black",
            () -> new MOEAKMHandguardItem(new Item.Properties(), "Black", "moe_akm_blk"));
    /**
     * The FDE variant passes "moe_akm_fde".
     */
    public static final Supplier<Item> MOE_AKM_HANDGUARD_FDE = ITEMS.register("moe_akm_handguard_fde",
            () -> new MOEAKMHandguardItem(new Item.Properties(), "FDE", "moe_akm_fde"));
    /**
     * The OD variant passes "moe_akm_od".
     */
    public static final Supplier<Item> MOE_AKM_HANDGUARD_OD = ITEMS.register("moe_akm_handguard_od",
            () -> new MOEAKMHandguardItem(new Item.Properties(), "OD", "moe_akm_od"));
    /**
     * The Plum variant passes "moe_akm_plum".
     */
    public static final Supplier<Item> MOE_AKM_HANDGUARD_PLUM = ITEMS.register("moe_akm_handguard_plum",
            () -> new MOEAKMHandguardItem(new Item.Properties(), "Plum", "moe_akm_plum"));
    /**
     * This variant's id ends in "_sg" and its label is "SG", but its second string is
     * "moe_akm_grey". The second string does not follow the id suffix and must be taken as
     * written.
     */
    public static final Supplier<Item> MOE_AKM_HANDGUARD_SG = ITEMS.register("moe_akm_handguard_sg",
            () -> new MOEAKMHandguardItem(new Item.Properties(), "SG", "moe_akm_grey"));
    /**
     * MTU002S_HANDGUARD uses a bare Item.Properties.
     */
    public static final Supplier<Item> MTU002S_HANDGUARD = ITEMS.register("mtu002s_handguard",
            () -> new MTU002SHandguardItem(new Item.Properties()));
    /**
     * SOK_12_POLYMER_HANDGUARD registers under "sok_12_polymer_handguard".
     */
    public static final Supplier<Item> SOK_12_POLYMER_HANDGUARD = ITEMS.register("sok_12_polymer_handguard",
            () -> new SOK12PolymerHandguardItem(new Item.Properties()));
    /**
     * AK100_HANDGUARD uses its own class.
     */
    public static final Supplier<Item> AK100_HANDGUARD = ITEMS.register("ak100_handguard",
            () -> new AK100HandguardItem(new Item.Properties()));
    /**
     * B10M_B19_HANDGUARD maps to class B10MB19HandguardItem.
     */
    public static final Supplier<Item> B10M_B19_HANDGUARD = ITEMS.register("b10m_b19_handguard",
            () -> new B10MB19HandguardItem(new Item.Properties()));
    /**
     * B30_HANDGUARD uses a bare Item.Properties.
     */
    public static final Supplier<Item> B30_HANDGUARD = ITEMS.register("b30_handguard",
            () -> new B30HandguardItem(new Item.Properties()));
    /**
     * CAF_WOODEN_FOREGRIP registers among the handguards.
     */
    public static final Supplier<Item> CAF_WOODEN_FOREGRIP = ITEMS.register("caf_wooden_foregrip",
            () -> new CAFWoodenForegripItem(new Item.Properties()));
    /**
     * AK74M_POLYMER_HANDGUARD uses its own class.
     */
    public static final Supplier<Item> AK74M_POLYMER_HANDGUARD = ITEMS.register("ak74m_polymer_handguard",
            () -> new AK74MPolymerHandguardItem(new Item.Properties()));
    /**
     * AKM_WOODEN_HANDGUARD uses its own class.
     */
    public static final Supplier<Item> AKM_WOODEN_HANDGUARD = ITEMS.register("akm_wooden_handguard",
            () -> new AKMWoodenHandguardItem(new Item.Properties()));
    /**
     * AK74_WOODEN_HANDGUARD uses its own class.
     */
    public static final Supplier<Item> AK74_WOODEN_HANDGUARD = ITEMS.register("ak74_wooden_handguard",
            () -> new AK74WoodenHandguardItem(new Item.Properties()));
    /**
     * KAC_RIS_HANDGUARD maps to class KACRISHandguardItem.
     */
    public static final Supplier<Item> KAC_RIS_HANDGUARD = ITEMS.register("kac_ris_handguard",
            () -> new KACRISHandguardItem(new Item.Properties()));
    /**
     * ADAR_WOODEN_HANDGUARD uses its own class.
     */
    public static final Supplier<Item> ADAR_WOODEN_HANDGUARD = ITEMS.register("adar_wooden_handguard",
            () -> new ADARWoodenHandguardItem(new Item.Properties()));
    /**
     * The two RIS II handguards share DDRisIIHandguardItem. The label "Black" pairs with
     * "ris_ii_blk".
     */
    public static final Supplier<Item> DD_RIS_II_95_BLK = ITEMS.register("dd_ris_ii_95_blk",
            () -> new DDRisIIHandguardItem(new Item.Properties(), "Black", "ris_ii_blk"));
    /**
     * The label "Coyote Brown" pairs with "ris_ii_cb", while the id ends in "_cb".
     */
    public static final Supplier<Item> DD_RIS_II_95_CB = ITEMS.register("dd_ris_ii_95_cb",
            () -> new DDRisIIHandguardItem(new Item.Properties(), "Coyote Brown", "ris_ii_cb"));

    // ==================== Кольца для прицела ПУ ====================
    public static final Supplier<Item> PU_SCOPE_RING_MOUNT = ITEMS.register("pu_scope_ring_mount",
            () -> new PUScopeRingMountItem(new Item.Properties()));

    // ==================== Red Dot / Collimator Sights ====================
    public static final Supplier<Item> EOTECH_XPS3_2 = ITEMS.register("eotech_xps3_2",
            () -> new EOTechXPS32Item(new Item.Properties()));
    /**
     * The two EOTech sights are separate classes, and the field and id of each carry their own
     * variant suffix.
     */
    public static final Supplier<Item> EOTECH_XPS3_0 = ITEMS.register("eotech_xps3_0",
            () -> new EOTechXPS30Item(new Item.Properties()));

    // ==================== Передние рукоятки (Foregrips) — AR ====================
    public static final Supplier<Item> KAC_VERTICAL_FOREGRIP = ITEMS.register("kac_vertical_foregrip",
            () -> new KACVerticalForegripItem(new Item.Properties()));

    // ==================== Прицельные приспособления ====================
    public static final Supplier<Item> AR15_CARRY_HANDLE = ITEMS.register("ar15_carry_handle",
            () -> new ARCarryHandleItem(new Item.Properties()));
    /**
     * COLT_A2_REAR_SIGHT uses a bare Item.Properties.
     */
    public static final Supplier<Item> COLT_A2_REAR_SIGHT = ITEMS.register("colt_a2_rear_sight",
            () -> new ColtA2RearSightItem(new Item.Properties()));
    /**
     * PU_SCOPE_3_5X registers under "pu_scope_3_5x", apart from its ring mount.
     */
    public static final Supplier<Item> PU_SCOPE_3_5X = ITEMS.register("pu_scope_3_5x",
            () -> new PUScopeItem(new Item.Properties()));

    // ==================== Магазины (Mags) ====================
    public static final Supplier<Item> M9A3_MAG_17 = ITEMS.register("m9a3mag17",
            () -> new M9A3Mag17Item(new Item.Properties().stacksTo(1)));
    /**
     * Magazines pass stacksTo(1) explicitly, while the weapon parts above do not; the
     * default-component event makes both end at 1.
     */
    public static final Supplier<Item> GLOCK17_MAG_17 = ITEMS.register("glock17mag17",
            () -> new Glock17Mag17Item(new Item.Properties().stacksTo(1)));
    /**
     * MP443_MAG_18 registers under "mp443mag18", with no underscores in the id.
     */
    public static final Supplier<Item> MP443_MAG_18 = ITEMS.register("mp443mag18",
            () -> new MP443Mag18Item(new Item.Properties().stacksTo(1)));
    /**
     * MP5_MAG_30 registers under "mp5mag30".
     */
    public static final Supplier<Item> MP5_MAG_30 = ITEMS.register("mp5mag30",
            () -> new MP5Mag30Item(new Item.Properties().stacksTo(1)));
    /**
     * VITYAZ_MAG_30 registers under "vityaz_mag30", with one underscore. Magazine ids are not
     * spelled consistently, so copy them exactly.
     */
    public static final Supplier<Item> VITYAZ_MAG_30 = ITEMS.register("vityaz_mag30",
            () -> new VityazMag30Item(new Item.Properties().stacksTo(1)));
    /**
     * SAIGA12_MAG_5 registers under "saiga12_mag5".
     */
    public static final Supplier<Item> SAIGA12_MAG_5 = ITEMS.register("saiga12_mag5",
            () -> new Saiga12Mag5Item(new Item.Properties().stacksTo(1)));
    /**
     * X5_MAG_50 registers under "x5_mag_50", with two underscores.
     */
    public static final Supplier<Item> X5_MAG_50 = ITEMS.register("x5_mag_50",
            () -> new X5Mag50Item(new Item.Properties().stacksTo(1)));
    /**
     * MOLOT_MAG_75 registers under "molot_mag_75".
     */
    public static final Supplier<Item> MOLOT_MAG_75 = ITEMS.register("molot_mag_75",
            () -> new MolotMag75Item(new Item.Properties().stacksTo(1)));
    /**
     * AKM_MAG_30 maps to class AKMMagItem and the id "akmmag30".
     */
    public static final Supplier<Item> AKM_MAG_30 = ITEMS.register("akmmag30",
            () -> new AKMMagItem(new Item.Properties().stacksTo(1)));
    /**
     * VPO101_MAG_5 registers under "vpo101mag5".
     */
    public static final Supplier<Item> VPO101_MAG_5 = ITEMS.register("vpo101mag5",
            () -> new VPO101Mag5Item(new Item.Properties().stacksTo(1)));
    /**
     * AK74_MAG_30 maps to class AK74MagItem and the id "ak74mag30".
     */
    public static final Supplier<Item> AK74_MAG_30 = ITEMS.register("ak74mag30",
            () -> new AK74MagItem(new Item.Properties().stacksTo(1)));
    /**
     * AK74_6L23_MAG_30 uses its own class, AK746L23MagItem.
     */
    public static final Supplier<Item> AK74_6L23_MAG_30 = ITEMS.register("ak74_6l23_mag30",
            () -> new AK746L23MagItem(new Item.Properties().stacksTo(1)));
    /**
     * AK74_6L31_MAG_60 registers under "ak74_6l31_mag60".
     */
    public static final Supplier<Item> AK74_6L31_MAG_60 = ITEMS.register("ak74_6l31_mag60",
            () -> new AK746L31MagItem(new Item.Properties().stacksTo(1)));
    /**
     * AK103_MAG_30 registers under "ak103_mag30".
     */
    public static final Supplier<Item> AK103_MAG_30 = ITEMS.register("ak103_mag30",
            () -> new AK103MagItem(new Item.Properties().stacksTo(1)));
    /**
     * AK101_MAG_30 registers under "ak101_mag30".
     */
    public static final Supplier<Item> AK101_MAG_30 = ITEMS.register("ak101_mag30",
            () -> new AK101MagItem(new Item.Properties().stacksTo(1)));
    /**
     * STANAG_MAG_30 registers under "stanag_mag30" and ends the magazine group.
     */
    public static final Supplier<Item> STANAG_MAG_30 = ITEMS.register("stanag_mag30",
            () -> new StanagMag30Item(new Item.Properties().stacksTo(1)));

    // ==================== ArmAnimatable (предметы для рендера от первого лица) ====================
    public static final Supplier<M9A3ArmAnimatable> M9A3_ARM_ANIM = ITEMS.register("m9a3_arm_anim",
            () -> new M9A3ArmAnimatable(new Item.Properties()));
    /**
     * These handles are typed with the concrete class instead of Item, so callers get the subclass
     * from get() without a cast. The type parameter of register is inferred from the field type.
     */
    public static final Supplier<MP133ArmAnimatable> MP133_ARM_ANIM = ITEMS.register("mp133_arm_anim",
            () -> new MP133ArmAnimatable(new Item.Properties()));
    /**
     * MP5_ARM_ANIM is typed as Supplier<MP5ArmAnimatable>.
     */
    public static final Supplier<MP5ArmAnimatable> MP5_ARM_ANIM = ITEMS.register("mp5_arm_anim",
            () -> new MP5ArmAnimatable(new Item.Properties()));
    /**
     * AKM_ARM_ANIM is typed as Supplier<AKMArmAnimatable>.
     */
    public static final Supplier<AKMArmAnimatable> AKM_ARM_ANIM = ITEMS.register("akm_arm_anim",
            () -> new AKMArmAnimatable(new Item.Properties()));
    /**
     * AK74_ARM_ANIM is typed as Supplier<AK74ArmAnimatable>.
     */
    public static final Supplier<AK74ArmAnimatable> AK74_ARM_ANIM = ITEMS.register("ak74_arm_anim",
            () -> new AK74ArmAnimatable(new Item.Properties()));
    /**
     * Even though these entries serve rendering, they are real registry entries with ids under
     * syvilor. The default-component event therefore caps them at 1 as well.
     */
    public static final Supplier<MosinArmAnimatable> MOSIN_ARM_ANIM = ITEMS.register("mosin_arm_anim",
            () -> new MosinArmAnimatable(new Item.Properties()));
    /**
     * SKS_ARM_ANIM is typed as Supplier<SKSArmAnimatable>.
     */
    public static final Supplier<SKSArmAnimatable> SKS_ARM_ANIM = ITEMS.register("sks_arm_anim",
            () -> new SKSArmAnimatable(new Item.Properties()));

    // ==================== IconAnimatable (предметы для рендера GUI иконки) ====================
    public static final Supplier<M9A3IconAnimatable> M9A3_ICON_ANIM = ITEMS.register("m9a3_icon_anim",
            () -> new M9A3IconAnimatable(new Item.Properties()));
    /**
     * Icon render items follow the same pattern: one concrete-typed handle per weapon.
     */
    public static final Supplier<Glock17IconAnimatable> GLOCK17_ICON_ANIM = ITEMS.register("glock17_icon_anim",
            () -> new Glock17IconAnimatable(new Item.Properties()));
    /**
     * A plain Item typed as Supplier<Item>, placed among the icon render items. It has no
     * subclass, so it has only vanilla Item behaviour.
     */
    public static final Supplier<Item> C130_MODEL = ITEMS.register("c130",
            () -> new Item(new Item.Properties()));
    /**
     * MP443_ICON_ANIM is typed as Supplier<MP443IconAnimatable>.
     */
    public static final Supplier<MP443IconAnimatable> MP443_ICON_ANIM = ITEMS.register("mp443_icon_anim",
            () -> new MP443IconAnimatable(new Item.Properties()));
    /**
     * MP133_ICON_ANIM is typed as Supplier<MP133IconAnimatable>.
     */
    public static final Supplier<MP133IconAnimatable> MP133_ICON_ANIM = ITEMS.register("mp133_icon_anim",
            () -> new MP133IconAnimatable(new Item.Properties()));
    /**
     * MP5_ICON_ANIM is typed as Supplier<MP5IconAnimatable>.
     */
    public static final Supplier<MP5IconAnimatable> MP5_ICON_ANIM = ITEMS.register("mp5_icon_anim",
            () -> new MP5IconAnimatable(new Item.Properties()));
    /**
     * AKM_ICON_ANIM is typed as Supplier<AKMIconAnimatable>.
     */
    public static final Supplier<AKMIconAnimatable> AKM_ICON_ANIM = ITEMS.register("akm_icon_anim",
            () -> new AKMIconAnimatable(new Item.Properties()));
    /**
     * SAIGA9_ICON_ANIM is typed as Supplier<Saiga9IconAnimatable>.
     */
    public static final Supplier<Saiga9IconAnimatable> SAIGA9_ICON_ANIM = ITEMS.register("saiga9_icon_anim",
            () -> new Saiga9IconAnimatable(new Item.Properties()));
    /**
     * SAIGA12K_ICON_ANIM is typed as Supplier<Saiga12KIconAnimatable>.
     */
    public static final Supplier<Saiga12KIconAnimatable> SAIGA12K_ICON_ANIM = ITEMS.register("saiga12k_icon_anim",
            () -> new Saiga12KIconAnimatable(new Item.Properties()));
    /**
     * VITYAZ_ICON_ANIM is typed as Supplier<VityazIconAnimatable>.
     */
    public static final Supplier<VityazIconAnimatable> VITYAZ_ICON_ANIM = ITEMS.register("vityaz_icon_anim",
            () -> new VityazIconAnimatable(new Item.Properties()));
    /**
     * AKMS_ICON_ANIM is typed as Supplier<AKMSIconAnimatable>.
     */
    public static final Supplier<AKMSIconAnimatable> AKMS_ICON_ANIM = ITEMS.register("akms_icon_anim",
            () -> new AKMSIconAnimatable(new Item.Properties()));
    /**
     * VPO136_ICON_ANIM is typed as Supplier<VPO136IconAnimatable>.
     */
    public static final Supplier<VPO136IconAnimatable> VPO136_ICON_ANIM = ITEMS.register("vpo136_icon_anim",
            () -> new VPO136IconAnimatable(new Item.Properties()));
    /**
     * VPO101_ICON_ANIM is typed as Supplier<VPO101IconAnimatable>.
     */
    public static final Supplier<VPO101IconAnimatable> VPO101_ICON_ANIM = ITEMS.register("vpo101_icon_anim",
            () -> new VPO101IconAnimatable(new Item.Properties()));
    /**
     * AK74_ICON_ANIM is typed as Supplier<AK74IconAnimatable>.
     */
    public static final Supplier<AK74IconAnimatable> AK74_ICON_ANIM = ITEMS.register("ak74_icon_anim",
            () -> new AK74IconAnimatable(new Item.Properties()));
    /**
     * M4A1_ICON_ANIM is typed as Supplier<M4A1IconAnimatable>.
     */
    public static final Supplier<M4A1IconAnimatable> M4A1_ICON_ANIM = ITEMS.register("m4a1_icon_anim",
            () -> new M4A1IconAnimatable(new Item.Properties()));
    /**
     * AKS74U_ICON_ANIM is typed as Supplier<AKS74UIconAnimatable>.
     */
    public static final Supplier<AKS74UIconAnimatable> AKS74U_ICON_ANIM = ITEMS.register("aks74u_icon_anim",
            () -> new AKS74UIconAnimatable(new Item.Properties()));
    /**
     * AK74M_ICON_ANIM is typed as Supplier<AK74MIconAnimatable>.
     */
    public static final Supplier<AK74MIconAnimatable> AK74M_ICON_ANIM = ITEMS.register("ak74m_icon_anim",
            () -> new AK74MIconAnimatable(new Item.Properties()));
    /**
     * AK102_ICON_ANIM is typed as Supplier<AK102IconAnimatable>.
     */
    public static final Supplier<AK102IconAnimatable> AK102_ICON_ANIM = ITEMS.register("ak102_icon_anim",
            () -> new AK102IconAnimatable(new Item.Properties()));
    /**
     * MOSIN_ICON_ANIM is typed as Supplier<MosinIconAnimatable>.
     */
    public static final Supplier<MosinIconAnimatable> MOSIN_ICON_ANIM = ITEMS.register("mosin_icon_anim",
            () -> new MosinIconAnimatable(new Item.Properties()));
    /**
     * SKS_ICON_ANIM is typed as Supplier<SKSIconAnimatable>.
     */
    public static final Supplier<SKSIconAnimatable> SKS_ICON_ANIM = ITEMS.register("sks_icon_anim",
            () -> new SKSIconAnimatable(new Item.Properties()));

    /**
     * The bayonet's arm render item uses the id "6kh5_arm_anim", which starts with a digit.
     */
    public static final Supplier<SixKh5ArmAnimatable> SIX_KH5_ARM_ANIM = ITEMS.register("6kh5_arm_anim",
            () -> new SixKh5ArmAnimatable(new Item.Properties()));
    /**
     * The F1 grenade's arm render item comes from a tool package rather than a weapon package.
     */
    public static final Supplier<F1ArmAnimatable> F1_ARM_ANIM = ITEMS.register("f1_arm_anim",
            () -> new F1ArmAnimatable(new Item.Properties()));
    /**
     * The bayonet's icon render item is the last entry queued in ITEMS.
     */
    public static final Supplier<SixKh5IconAnimatable> SIX_KH5_ICON_ANIM = ITEMS.register("6kh5_icon_anim",
            () -> new SixKh5IconAnimatable(new Item.Properties()));

    /**
     * Финальная нормализация: любой зарегистрированный под namespace syvilor предмет
     * становится unstackable. Исключение — боеприпасы и валюта, которые остаются stackable.
     */
    public static void onModifyDefaultComponents(ModifyDefaultComponentsEvent event) {
        // This runs over every item in the game registry, not only the ones declared in this
        // class. It replaces the max-stack-size default component after each item's
        // Item.Properties were applied, so it wins over any stacksTo value above. Every
        // syvilor item that passes the checks below ends with stack size 1. That includes
        // the food helper's stacksTo(99) and the default 64 of the barter and tool items that use
        // a bare new Item.Properties(). Only the excluded classes keep their declared limits: ammo
        // keeps its 99 or 60, and currency keeps whatever its properties give it.
        event.modifyMatching(
                item -> {
                    // The key comes from the global item registry, so this predicate sees items of
                    // every mod and of vanilla.
                    ResourceLocation ref = BuiltInRegistries.ITEM.getKey(item);
                    // Only ids under "syvilor" pass on; items of vanilla and other mods keep their
                    // own limits. The literal must match the namespace given to ITEMS.
                    if (ref == null || !ref.getNamespace().equals("syvilor")) return false;
                    // Боеприпасы и валюта должны оставаться stackable
                    if (item instanceof AmmoItem) return false;
                    // Exclusions are class tests, not id tests. A subclass of any listed class is
                    // kept stackable automatically through instanceof, while a new currency in an
                    // unrelated class would need its own line here.
                    if (item instanceof RublesItem) return false;
                    // Each check returns false on its own, so the order of these checks does not
                    // change the result.
                    if (item instanceof USDItem) return false;
                    // EURItem is excluded the same way as the other currencies.
                    if (item instanceof EURItem) return false;
                    // BScoinItem completes the four currency exclusions; the id "bs" plays no part
                    // in the test.
                    if (item instanceof BScoinItem) return false;
                    // Everything else in the namespace reaches this point, including spawn eggs,
                    // render items and plain Items such as antique_teapot and c130, and is capped
                    // at 1.
                    return true;
                },
                builder -> builder.set(DataComponents.MAX_STACK_SIZE, 1)
        );
    }

    /**
     * Call this once with the mod event bus during mod construction. The first access to ModItems
     * runs every static initializer above, so all entries are already queued when ITEMS is
     * attached.
     */
    public static void register(IEventBus modEventBus) {
        // Hooks ITEMS into the bus. Only when the registry event then fires are the lambdas run
        // and the handles bound to their items.
        ITEMS.register(modEventBus);
    }
}
