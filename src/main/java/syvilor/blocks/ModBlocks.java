/*
 * Declares every block and block item of the mod as deferred entries in two registers, then hands
 * both to the event bus through register(). Field initializers and static blocks run in textual
 * order when the class first loads, so each item is queued right after its block. Item factories
 * call the block supplier's get() only later, when the item registry fires. Apart from the
 * item-less scenery filler, there are three paths: registerBlock pairs a block with a plain
 * BlockItem, and sceneryBlock builds a SceneryBlock from geometry and texture paths plus a
 * SceneryItem. The rest pair a LootContainerBlock with a dedicated item class.
 */
package syvilor.blocks;

import syvilor.blocks.loot.LootContainerBlock;
import syvilor.blocks.scenery.SceneryBlock;
import syvilor.blocks.scenery.SceneryFillerBlock;
import syvilor.blocks.scenery.SceneryFootprint;
import syvilor.items.JacketItem;
import syvilor.items.SceneryItem;
import syvilor.loot.LootContainerType;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Block and block item registrations.
 */
public class ModBlocks {

    /**
     * Entries are only queued here. Blocks are created when the registry events fire on the bus
     * passed to register(). Every id lives in the "syvilor" namespace.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "syvilor");

    /**
     * Items use the same namespace, so a block and its item registered under one id, such as
     * "jacket", both resolve to syvilor:jacket in their registries.
     */
    public static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "syvilor");

    /**
     * Loot container of type JACKET; noOcclusion stops the game treating it as a full opaque cube
     * when culling neighbouring faces. Its item, queued on the next line, is a JacketItem rather
     * than a plain BlockItem.
     */
    public static final Supplier<Block> JACKET = BLOCKS.register("jacket",
            () -> new LootContainerBlock(LootContainerType.JACKET, BlockBehaviour.Properties.of()
                    .strength(0.5f).sound(SoundType.WOOL).noOcclusion()));
    static { ITEMS.register("jacket", () -> new JacketItem(JACKET.get(), new Item.Properties())); }

    /**
     * Registered only as a block, with no item, so these registers offer no way to hold it as an
     * item; noLootTable makes breaking it drop nothing.
     */
    public static final Supplier<Block> SCENERY_FILLER = BLOCKS.register("scenery_filler",
            () -> new SceneryFillerBlock(BlockBehaviour.Properties.of()
                    .strength(2.0f).sound(SoundType.METAL).noOcclusion().noLootTable()));

    /**
     * The three strings are id, geometry name and texture name. The two waste containers share one
     * geometry and differ only in texture and map colour. The footprint goes unchanged to
     * SceneryBlock, and the last float is the GUI scale handed to SceneryItem.
     */
    public static final Supplier<Block> WASTE_CONTAINER_BLUE = sceneryBlock(
            "waste_container_blue", "waste_container", "waste_container_blue",
            MapColor.COLOR_BLUE, SoundType.METAL, SceneryFootprint.of(3, 3, 2), 0.18f);
    public static final Supplier<Block> WASTE_CONTAINER_RED = sceneryBlock(
            "waste_container_red", "waste_container", "waste_container_red",
            MapColor.COLOR_RED, SoundType.METAL, SceneryFootprint.of(3, 3, 2), 0.18f);
    public static final Supplier<Block> UN_TRUCK = sceneryBlock(
            "un_truck", "un_truck", "un_truck",
            MapColor.SNOW, SoundType.METAL, SceneryFootprint.of(5, 3, 2), 0.09f);
    public static final Supplier<Block> SWAN_TANK = sceneryBlock(
            "swan_tank", "swantank", "swan_tank",
            MapColor.COLOR_GRAY, SoundType.METAL, SceneryFootprint.of(3, 7, 3), 0.05f);
    /**
     * Geometry and texture names are used exactly as given: this block loads
     * syvilor:geo/block/towel.geo.json but syvilor:textures/model/tower.png.
     */
    public static final Supplier<Block> TOWER = sceneryBlock(
            "tower", "towel", "tower",
            MapColor.WOOD, SoundType.WOOD, SceneryFootprint.of(3, 3, 3), 0.08f);
    /**
     * Both cable pallets read cabel_pallet.png but load different geometry files with different
     * footprints, so one texture serves two shapes.
     */
    public static final Supplier<Block> CABLE_PALLET_FLAT = sceneryBlock(
            "cable_pallet_flat", "cabel_pallet_1", "cabel_pallet",
            MapColor.WOOD, SoundType.WOOD, SceneryFootprint.of(2, 2, 1), 0.45f);
    public static final Supplier<Block> CABLE_PALLET_UPRIGHT = sceneryBlock(
            "cable_pallet_upright", "cabel_pallet_2", "cabel_pallet",
            MapColor.WOOD, SoundType.WOOD, SceneryFootprint.of(2, 1, 2), 0.35f);
    public static final Supplier<Block> TRUCK_ARMY = sceneryBlock(
            "truck_army", "truck_army", "truck_army",
            MapColor.COLOR_GREEN, SoundType.METAL, SceneryFootprint.of(7, 3, 3), 0.07f);
    public static final Supplier<Block> ELECTROCAR = sceneryBlock(
            "electrocar", "electrocar", "electrocar",
            MapColor.COLOR_LIGHT_BLUE, SoundType.METAL, SceneryFootprint.of(2, 5, 1), 0.12f);
    public static final Supplier<Block> ELECTROCAR_2 = sceneryBlock(
            "electrocar_2", "electrocar_2", "electrocar_2",
            MapColor.COLOR_LIGHT_BLUE, SoundType.METAL, SceneryFootprint.of(3, 5, 4), 0.07f);
    public static final Supplier<Block> TOILET = sceneryBlock(
            "toilet", "toilet", "toilet",
            MapColor.COLOR_LIGHT_BLUE, SoundType.METAL, SceneryFootprint.of(2, 2, 4), 0.2f);
    /**
     * GUI scales here run from 0.5 for this 1,1,1 footprint down to 0.05 for swan_tank's 3,7,3.
     */
    public static final Supplier<Block> BARRIER = sceneryBlock(
            "barrier", "barrier", "barrier",
            MapColor.METAL, SoundType.METAL, SceneryFootprint.of(1, 1, 1), 0.5f);

    /**
     * The three lockers share geometry, texture and footprint and differ only in the animatedBone
     * name passed to the eight-argument overload.
     */
    public static final Supplier<Block> LOCKER_SINGLE = sceneryBlock(
            "locker_single", "locker", "locker",
            MapColor.METAL, SoundType.METAL, SceneryFootprint.of(1, 1, 2), 0.35f, "locker");
    public static final Supplier<Block> LOCKER_TALL = sceneryBlock(
            "locker_tall", "locker", "locker",
            MapColor.METAL, SoundType.METAL, SceneryFootprint.of(1, 1, 2), 0.35f, "locker2");
    public static final Supplier<Block> LOCKER_DOUBLE = sceneryBlock(
            "locker_double", "locker", "locker",
            MapColor.METAL, SoundType.METAL, SceneryFootprint.of(1, 1, 2), 0.35f, "locker3");

    /**
     * registerBlock pairs it with a plain BlockItem; requiresCorrectToolForDrops means breaking it
     * without a suitable tool yields no drop.
     */
    public static final Supplier<Block> STASH_BLOCK = registerBlock("stash_block",
            () -> new StashBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.WOOD)
                    .strength(2.5f)
                    .sound(SoundType.WOOD)
                    .requiresCorrectToolForDrops()));

    /**
     * Also paired with a plain BlockItem, and it keeps normal occlusion since noOcclusion is not
     * set.
     */
    public static final Supplier<Block> RAID_IN_BLOCK = registerBlock("raid_in_block",
            () -> new RaidInBlock(BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(3.5f)
                    .sound(SoundType.METAL)));

    /**
     * Like duffel_bag, plastic_suitcase and bank_cash_register, this loot container goes through
     * registerBlock and so gets a plain BlockItem instead of a dedicated item class.
     */
    public static final Supplier<Block> WEAPON_CRATE = registerBlock("weapon_crate",
            () -> new LootContainerBlock(LootContainerType.WEAPON_CRATE, BlockBehaviour.Properties.of()
                    .strength(2.0f).sound(SoundType.METAL)));

    /**
     * The field name differs from the id: block and item are both "ammo_box". Its item and
     * grenade_box's are queued in the two static blocks below, and both use AmmoBoxItem.
     */
    public static final Supplier<Block> WOODEN_AMMO_BOX = BLOCKS.register("ammo_box",
            () -> new LootContainerBlock(LootContainerType.WOODEN_AMMO_BOX,
                    BlockBehaviour.Properties.of().strength(1.5f).sound(SoundType.METAL).noOcclusion()));
    public static final Supplier<Block> GRENADE_BOX = BLOCKS.register("grenade_box",
            () -> new LootContainerBlock(LootContainerType.GRENADE_BOX,
                    BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.METAL).noOcclusion()));

    static { ITEMS.register("ammo_box", () -> new syvilor.items.AmmoBoxItem(WOODEN_AMMO_BOX.get(), new Item.Properties())); }
    static { ITEMS.register("grenade_box", () -> new syvilor.items.AmmoBoxItem(GRENADE_BOX.get(), new Item.Properties())); }

    /**
     * Registered as "med_case" although the field is MEDICAL_CRATE, so any lookup by id must use
     * med_case.
     */
    public static final Supplier<Block> MEDICAL_CRATE = BLOCKS.register("med_case",
            () -> new LootContainerBlock(LootContainerType.MED_CASE,
                    BlockBehaviour.Properties.of().strength(1.5f).sound(SoundType.METAL).noOcclusion()));
    static { ITEMS.register("med_case", () -> new syvilor.items.MedCaseItem(MEDICAL_CRATE.get(), new Item.Properties())); }

    public static final Supplier<Block> SUPPLY_CRATE = BLOCKS.register("supply_crate",
            () -> new LootContainerBlock(LootContainerType.SUPPLY_CRATE,
                    BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.WOOD).noOcclusion()));
    static { ITEMS.register("supply_crate", () -> new syvilor.items.SupplyCrateItem(SUPPLY_CRATE.get(), new Item.Properties())); }

    public static final Supplier<Block> TOOL_BOX = BLOCKS.register("tool_box",
            () -> new LootContainerBlock(LootContainerType.TOOL_BOX,
                    BlockBehaviour.Properties.of().strength(1.5f).sound(SoundType.METAL).noOcclusion()));
    static { ITEMS.register("tool_box", () -> new syvilor.items.ToolBoxItem(TOOL_BOX.get(), new Item.Properties())); }

    /**
     * safe and tgsafe both use SafeItem; their strengths of 4.0 and 5.0 are the two highest in
     * this class.
     */
    public static final Supplier<Block> SAFE = BLOCKS.register("safe",
            () -> new LootContainerBlock(LootContainerType.SAFE,
                    BlockBehaviour.Properties.of().strength(4.0f).sound(SoundType.METAL).noOcclusion()));
    static { ITEMS.register("safe", () -> new syvilor.items.SafeItem(SAFE.get(), new Item.Properties())); }

    public static final Supplier<Block> FILING_CABINET = BLOCKS.register("filing_cabinet",
            () -> new LootContainerBlock(LootContainerType.FILING_CABINET,
                    BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.METAL).noOcclusion()));
    static { ITEMS.register("filing_cabinet", () -> new syvilor.items.FilingCabinetItem(FILING_CABINET.get(), new Item.Properties())); }

    /**
     * Without noOcclusion this bag culls neighbouring faces like a full cube, unlike the other
     * soft containers.
     */
    public static final Supplier<Block> DUFFEL_BAG = registerBlock("duffel_bag",
            () -> new LootContainerBlock(LootContainerType.DUFFEL_BAG,
                    BlockBehaviour.Properties.of().strength(0.5f).sound(SoundType.WOOL)));

    public static final Supplier<Block> WEAPON_BOX_6X3 = BLOCKS.register("weapon_box_6x3",
            () -> new LootContainerBlock(LootContainerType.WEAPON_BOX_6X3,
                    BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.METAL).noOcclusion()));
    static { ITEMS.register("weapon_box_6x3", () -> new syvilor.items.WeaponBox6x3Item(WEAPON_BOX_6X3.get(), new Item.Properties())); }

    public static final Supplier<Block> WEAPON_BOX_5X5 = BLOCKS.register("weapon_box_5x5",
            () -> new LootContainerBlock(LootContainerType.WEAPON_BOX_5X5,
                    BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.METAL).noOcclusion()));
    static { ITEMS.register("weapon_box_5x5", () -> new syvilor.items.WeaponBox5x5Item(WEAPON_BOX_5X5.get(), new Item.Properties())); }

    public static final Supplier<Block> WEAPON_BOX_5X2 = BLOCKS.register("weapon_box_5x2",
            () -> new LootContainerBlock(LootContainerType.WEAPON_BOX_5X2,
                    BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.METAL).noOcclusion()));
    static { ITEMS.register("weapon_box_5x2", () -> new syvilor.items.WeaponBox5x2Item(WEAPON_BOX_5X2.get(), new Item.Properties())); }

    public static final Supplier<Block> WEAPON_BOX_4X4 = BLOCKS.register("weapon_box_4x4",
            () -> new LootContainerBlock(LootContainerType.WEAPON_BOX_4X4,
                    BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.METAL).noOcclusion()));
    static { ITEMS.register("weapon_box_4x4", () -> new syvilor.items.WeaponBox4x4Item(WEAPON_BOX_4X4.get(), new Item.Properties())); }

    public static final Supplier<Block> WOODEN_TOOLBOX = BLOCKS.register("wooden_toolbox",
            () -> new LootContainerBlock(LootContainerType.WOODEN_TOOLBOX,
                    BlockBehaviour.Properties.of().strength(1.5f).sound(SoundType.WOOD).noOcclusion()));
    static { ITEMS.register("wooden_toolbox", () -> new syvilor.items.WoodenToolboxItem(WOODEN_TOOLBOX.get(), new Item.Properties())); }

    public static final Supplier<Block> TGSAFE = BLOCKS.register("tgsafe",
            () -> new LootContainerBlock(LootContainerType.TGSAFE,
                    BlockBehaviour.Properties.of().strength(5.0f).sound(SoundType.METAL).noOcclusion()));
    static { ITEMS.register("tgsafe", () -> new syvilor.items.SafeItem(TGSAFE.get(), new Item.Properties())); }

    /**
     * Reuses SupplyCrateItem, the same item class as supply_crate, with its own block and loot
     * type.
     */
    public static final Supplier<Block> TS_CRATE = BLOCKS.register("ts_crate",
            () -> new LootContainerBlock(LootContainerType.TS_CRATE,
                    BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.WOOD).noOcclusion()));
    static { ITEMS.register("ts_crate", () -> new syvilor.items.SupplyCrateItem(TS_CRATE.get(), new Item.Properties())); }

    public static final Supplier<Block> SPORTS_BAG = BLOCKS.register("sports_bag",
            () -> new LootContainerBlock(LootContainerType.SPORTS_BAG,
                    BlockBehaviour.Properties.of().strength(0.5f).sound(SoundType.WOOL).noOcclusion()));
    static { ITEMS.register("sports_bag", () -> new syvilor.items.SportsBagItem(SPORTS_BAG.get(), new Item.Properties())); }

    /**
     * At strength 0.3 this is the quickest block here to break.
     */
    public static final Supplier<Block> SCAV_BODY = BLOCKS.register("scav_body",
            () -> new LootContainerBlock(LootContainerType.SCAV_BODY,
                    BlockBehaviour.Properties.of().strength(0.3f).sound(SoundType.WOOL).noOcclusion()));
    static { ITEMS.register("scav_body", () -> new syvilor.items.ScavBodyItem(SCAV_BODY.get(), new Item.Properties())); }

    public static final Supplier<Block> PLASTIC_SUITCASE = registerBlock("plastic_suitcase",
            () -> new LootContainerBlock(LootContainerType.PLASTIC_SUITCASE,
                    BlockBehaviour.Properties.of().strength(1.5f).sound(SoundType.METAL).noOcclusion()));

    public static final Supplier<Block> BANK_CASH_REGISTER = registerBlock("bank_cash_register",
            () -> new LootContainerBlock(LootContainerType.BANK_CASH_REGISTER,
                    BlockBehaviour.Properties.of().strength(3.0f).sound(SoundType.METAL).noOcclusion()));

    public static final Supplier<Block> MEDBAG_SMU06 = BLOCKS.register("medbag_smu06",
            () -> new LootContainerBlock(LootContainerType.MEDBAG_SMU06,
                    BlockBehaviour.Properties.of().strength(0.5f).sound(SoundType.WOOL).noOcclusion()));
    static { ITEMS.register("medbag_smu06", () -> new syvilor.items.MedBagItem(MEDBAG_SMU06.get(), new Item.Properties())); }

    public static final Supplier<Block> WOODEN_CRATE = BLOCKS.register("wooden_crate",
            () -> new LootContainerBlock(LootContainerType.WOODEN_CRATE,
                    BlockBehaviour.Properties.of().strength(1.5f).sound(SoundType.WOOD).noOcclusion()));
    static { ITEMS.register("wooden_crate", () -> new syvilor.items.WoodenCrateItem(WOODEN_CRATE.get(), new Item.Properties())); }

    public static final Supplier<Block> GROUND_CACHE = BLOCKS.register("ground_cache",
            () -> new LootContainerBlock(LootContainerType.GROUND_CACHE,
                    BlockBehaviour.Properties.of().strength(1.0f).sound(SoundType.GRAVEL).noOcclusion()));
    static { ITEMS.register("ground_cache", () -> new syvilor.items.GroundCacheItem(GROUND_CACHE.get(), new Item.Properties())); }

    public static final Supplier<Block> PC = BLOCKS.register("pc",
            () -> new LootContainerBlock(LootContainerType.PC,
                    BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.METAL).noOcclusion()));
    static { ITEMS.register("pc", () -> new syvilor.items.PcItem(PC.get(), new Item.Properties())); }

    public static final Supplier<Block> BURIED_BARREL_CACHE = BLOCKS.register("buried_barrel_cache",
            () -> new LootContainerBlock(LootContainerType.BURIED_BARREL_CACHE,
                    BlockBehaviour.Properties.of().strength(2.0f).sound(SoundType.METAL).noOcclusion()));
    static { ITEMS.register("buried_barrel_cache", () -> new syvilor.items.BuriedBarrelItem(BURIED_BARREL_CACHE.get(), new Item.Properties())); }

    // Medical Supply Crate — reuses SupplyCrateItem
    public static final Supplier<Block> MEDICAL_SUPPLY_CRATE = BLOCKS.register("medical_supply_crate",
            () -> new LootContainerBlock(LootContainerType.MEDICAL_SUPPLY_CRATE,
                    BlockBehaviour.Properties.of().strength(1.5f).sound(SoundType.WOOD).noOcclusion()));
    static { ITEMS.register("medical_supply_crate", () -> new syvilor.items.SupplyCrateItem(MEDICAL_SUPPLY_CRATE.get(), new Item.Properties())); }

    /**
     * Delegates with a null animatedBone; every scenery block except the three lockers comes
     * through here.
     */
    private static Supplier<Block> sceneryBlock(String id, String geo, String texture, MapColor mapColor,
            SoundType sound, SceneryFootprint footprint, float guiScale) {
        return sceneryBlock(id, geo, texture, mapColor, sound, footprint, guiScale, null);
    }

    /**
     * This registers a SceneryBlock and its SceneryItem under the same id. Every scenery block
     * gets strength 2.0 and noOcclusion(); only map colour and sound vary. The paths resolve like
     * this: geo "waste_container" becomes syvilor:geo/block/waste_container.geo.json, and
     * texture "waste_container_blue" becomes
     * syvilor:textures/model/waste_container_blue.png.
     */
    private static Supplier<Block> sceneryBlock(String id, String geo, String texture, MapColor mapColor,
            SoundType sound, SceneryFootprint footprint, float guiScale, String animatedBone) {
        // The ResourceLocations are built inside the factory, so they are created only when the
        // block registry fires. The resulting SceneryBlock is what block.get() later returns.
        Supplier<Block> block = BLOCKS.register(id,
                () -> new SceneryBlock(BlockBehaviour.Properties.of()
                        .mapColor(mapColor).strength(2.0f).sound(sound).noOcclusion(),
                        ResourceLocation.fromNamespaceAndPath("syvilor", "geo/block/" + geo + ".geo.json"),
                        ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/" + texture + ".png"),
                        footprint, animatedBone));
        // The item takes the same id as the block. block.get() is read inside the factory because
        // the block does not exist yet when this line runs.
        ITEMS.register(id, () -> new SceneryItem(block.get(), new Item.Properties(), guiScale));
        return block;
    }

    /**
     * Generic so callers keep the concrete block type. The item is a plain BlockItem with default
     * properties, and block.get() is deferred as in sceneryBlock.
     */
    private static <T extends Block> Supplier<T> registerBlock(String name, Supplier<T> blockSupplier) {
        Supplier<T> block = BLOCKS.register(name, blockSupplier);
        ITEMS.register(name, () -> new BlockItem(block.get(), new Item.Properties()));
        return block;
    }

    /**
     * Touching BLOCKS here loads the class, so every field initializer and static block has
     * already queued its entry before either register attaches to the bus. Nothing is created
     * until the bus fires the registry events.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
        ITEMS.register(eventBus);
    }
}
