/*
 * Defines a single-stack container item holding a 14 by 14 GridInventory that accepts only items
 * from a fixed loot whitelist. The grid lives in the stack's CUSTOM_DATA component under its own
 * key. getInventory builds a fresh grid from that tag on each call, and saveInventory writes a
 * grid back, so edits to a loaded grid reach the stack only after it is saved. Placement checks go
 * through isAllowedLoot, which looks items up in a set built from ModItems suppliers on first use
 * and kept in a volatile static field for later calls.
 */
package syvilor.items.tool;

import syvilor.inventory.grid.GridInventory;
import syvilor.items.ModItems;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;

/**
 * The StashContainerItem overrides forward to the static helpers, so code holding only an
 * ItemStack can load, save or check contents in the same format without an item instance.
 */
public class LuckyScavJunkBoxItem extends Item implements StashContainerItem {
    public static final int GRID_WIDTH = 14;
    public static final int GRID_HEIGHT = 14;

    /**
     * Key inside the stack's custom data tag; saveInventory replaces only this entry and leaves
     * other keys alone.
     */
    private static final String INVENTORY_TAG = "junk_box_inventory";
    /**
     * Null until lootItems first runs; volatile so a set assigned by one thread is seen fully
     * built by others.
     */
    private static volatile Set<Item> LOOT_ITEMS;

    /**
     * stacksTo(1) caps the stack size at one, so each box's stored grid stays tied to a single
     * stack.
     */
    public LuckyScavJunkBoxItem(Properties properties) { super(properties.stacksTo(1)); }

    public static boolean isJunkBox(ItemStack stack) { return stack.is(ModItems.LUCKY_SCAV_JUNK_BOX.get()); }
    /**
     * Compares only the stack's Item; count and data components are ignored, so any stack of a
     * listed item passes.
     */
    public static boolean isAllowedLoot(ItemStack stack) { return lootItems().contains(stack.getItem()); }
    /**
     * True only when the container is this box and the content is not listed; for any other
     * container isJunkBox is false, so the method returns false whatever the content is.
     */
    public static boolean rejectsPlacement(ItemStack containerStack, ItemStack contentStack) {
        return isJunkBox(containerStack) && !isAllowedLoot(contentStack);
    }

    @Override public int getGridWidth() { return GRID_WIDTH; }
    @Override public int getGridHeight() { return GRID_HEIGHT; }
    /**
     * Both interface methods delegate to the static helpers below, so instance and static access
     * share one storage format.
     */
    @Override public GridInventory loadInventory(ItemStack stack, HolderLookup.Provider registries) { return getInventory(stack, registries); }
    @Override public void persistInventory(ItemStack stack, GridInventory inventory, HolderLookup.Provider registries) { saveInventory(stack, inventory, registries); }
    @Override public boolean isAllowedItem(ItemStack content) { return isAllowedLoot(content); }
    @Override public String getContentsLabel() { return "LOOT ITEMS"; }

    /**
     * Builds the whitelist on the first call and returns the cached set afterwards; if two threads
     * both see null, each builds a set from the same suppliers and either one may end up stored.
     */
    private static Set<Item> lootItems() {
        // Reads the volatile field once into a local, so the null check and the return use the
        // same reference.
        Set<Item> cached = LOOT_ITEMS;
        if (cached != null) return cached;
        Set<Item> loot = new HashSet<>();
        // Entries are grouped across several addAll calls, but all of them land in one HashSet, so
        // the grouping has no effect on lookup and any repeated entry collapses.
        addAll(loot,
                ModItems.GOLDEN_ROOSTER_FIGURINE,
                ModItems.BRONZE_LION_FIGURINE,
                ModItems.HORSE_FIGURINE,
                ModItems.ANTIQUE_TEAPOT,
                ModItems.CAT_FIGURINE,
                ModItems.ROLER_SUBMARINER_WATCH,
                ModItems.GOLDEN_NECK_CHAIN,
                ModItems.GOLD_SKULL_RING,
                ModItems.CHAINLET,
                ModItems.BEAR_BUDDY_PLUSH_TOY,
                ModItems.PRESS_PASS,
                ModItems.CHRISTMAS_TREE_ORNAMENT_RED,
                ModItems.CHRISTMAS_TREE_ORNAMENT_SILVER,
                ModItems.CHRISTMAS_TREE_ORNAMENT_VIOLET);
        addAll(loot,
                ModItems.BEAR_DOGTAG,
                ModItems.USEC_DOGTAG);
        addAll(loot,
                ModItems.SSD_DRIVE,
                ModItems.SECURE_FLASH_DRIVE,
                ModItems.MILITARY_FLASH_DRIVE,
                ModItems.DAMAGED_HARD_DRIVE,
                ModItems.SECURE_MAGNETIC_TAPE_CASSETTE,
                ModItems.WORKING_LCD,
                ModItems.NIXXOR_LENS,
                ModItems.WI_FI_CAMERA,
                ModItems.CAPACITORS,
                ModItems.ELECTRIC_MOTOR,
                ModItems.POWER_SUPPLY_UNIT,
                ModItems.PHASE_CONTROL_RELAY,
                ModItems.PRINTED_CIRCUIT_BOARD,
                ModItems.PC_CPU,
                ModItems.DVD_DRIVE,
                ModItems.CPU_FAN,
                ModItems.POWER_CORD,
                ModItems.VPX_FLASH_STORAGE_MODULE,
                ModItems.PHASED_ARRAY_ELEMENT,
                ModItems.VIRTEX_PROGRAMMABLE_PROCESSOR,
                ModItems.MILITARY_COFDM_TRANSMITTER,
                ModItems.MILITARY_GYROTACHOMETER,
                ModItems.GPS_SIGNAL_AMPLIFIER_UNIT,
                ModItems.MILITARY_POWER_FILTER,
                ModItems.MILITARY_CORRUGATED_TUBE,
                ModItems.MILITARY_BATTERY,
                ModItems.MILITARY_CABLE,
                ModItems.ADVANCED_CURRENT_CONVERTER,
                ModItems.TECH_MANUAL);
        addAll(loot,
                ModItems.TOOLSET,
                ModItems.ELECTRIC_DRILL,
                ModItems.HAND_DRILL,
                ModItems.PIPE_GRIP_WRENCH,
                ModItems.RATCHET_WRENCH,
                ModItems.WRENCH,
                ModItems.SET_OF_FILES_MASTER,
                ModItems.LEATHERMAN_MULTITOOL,
                ModItems.NIPPERS,
                ModItems.PLIERS_ELITE,
                ModItems.ROUND_PLIERS,
                ModItems.PRESSURE_GAUGE,
                ModItems.BULBEX_CABLE_CUTTER,
                ModItems.METAL_CUTTING_SCISSORS,
                ModItems.FIERCE_BLOW_SLEDGEHAMMER,
                ModItems.SEWING_KIT,
                ModItems.AWL,
                ModItems.MEASURING_TAPE,
                ModItems.WD40,
                ModItems.BODY_ARMOR_REPAIR_KIT);
        addAll(loot,
                ModItems.BOLTS,
                ModItems.PACK_OF_NAILS,
                ModItems.PACK_OF_SCREWS,
                ModItems.SCREW_NUTS,
                ModItems.BUNDLE_OF_WIRES,
                ModItems.METAL_SPARE_PARTS,
                ModItems.TSHAPED_PLUG,
                ModItems.SILICONE_TUBE,
                ModItems.CORRUGATED_HOSE,
                ModItems.DUCT_TAPE,
                ModItems.KEKTAPE_DUCT_TAPE,
                ModItems.INSULATING_TAPE,
                ModItems.XENOMORPH_SEALING_FOAM,
                ModItems.SHUSTRILO_SEALING_FOAM,
                ModItems.POXERAM_COLD_WELDING,
                ModItems.CRICKENT_LIGHTER,
                ModItems.SURVL_SURVIVOR_LIGHTER,
                ModItems.ZIBBO_LIGHTER,
                ModItems.CLASSIC_MATCHES,
                ModItems.HUNTING_MATCHES,
                ModItems.LIGHT_BULB,
                ModItems.ENERGY_SAVING_LAMP,
                ModItems.SPARK_PLUG,
                ModItems.ANALOG_THERMOMETER,
                ModItems.GREENBAT_BATTERY,
                ModItems.CYCLON_BATTERY,
                ModItems.CAR_BATTERY,
                ModItems.D_SIZE_BATTERY,
                ModItems.AA_BATTERY,
                ModItems.MAGNET,
                ModItems.GAS_MASK_AIR_FILTER,
                ModItems.TOILET_PAPER,
                ModItems.TOOTHPASTE,
                ModItems.SOAP,
                ModItems.MALBORO_CIGARETTES,
                ModItems.STRIKE_CIGARETTES,
                ModItems.WILSTON_CIGARETTES,
                ModItems.APOLLO_SOYUZ_CIGARETTES,
                ModItems.ALKALINE_CLEANER,
                ModItems.SODIUM_BICARBONATE,
                ModItems.CHIMNEY_DRAIN_CLEANER,
                ModItems.PAID_ANTI_ROACH_SPRAY,
                ModItems.CAN_OF_WHITE_SALT,
                ModItems.PLEXIGLASS,
                ModItems.PARACORD,
                ModItems.FIREKLEAN_GUN_LUBE,
                ModItems.CAN_OF_THERMITE,
                ModItems.WATER_FILTER,
                ModItems.DRY_FUEL,
                ModItems.GUNPOWDER_KITE,
                ModItems.OFZ_SHELL,
                ModItems.UZRGM_GRENADE_FUZE,
                ModItems.TP200_TNT_BRICK,
                ModItems.WEAPON_PARTS,
                ModItems.FP100_FILTER_ABSORBER,
                ModItems.RADIATOR_HELIX);
        addAll(loot,
                ModItems.CORDURA_POLYAMIDE_FABRIC,
                ModItems.ARAMID_FIBER_FABRIC,
                ModItems.RIPSTOP_FABRIC,
                ModItems.FLEECE_FABRIC);
        addAll(loot,
                ModItems.INTELLIGENCE_FOLDER,
                ModItems.TOPOGRAPHIC_SURVEY_MAPS,
                ModItems.FACTORY_PLAN_MAP,
                ModItems.DIARY,
                ModItems.SLIM_DIARY,
                ModItems.BAKEEZY_COOK_BOOK);
        addAll(loot,
                ModItems.DISPOSABLE_SYRINGE,
                ModItems.PILE_OF_MEDS,
                ModItems.OLOLO_MULTIVITAMINS,
                ModItems.SALINE_SOLUTION,
                ModItems.MEDICAL_TOOLS,
                ModItems.MEDICAL_BLOODSET,
                ModItems.OPHTHALMOSCOPE,
                ModItems.LEDX_SKIN_TRANSILLUMINATOR);
        // Assigned only after every group has been added, so other threads never see a partly
        // filled set through this field.
        LOOT_ITEMS = loot;
        return loot;
    }

    /**
     * Resolves each supplier at call time; a supplier that yields null adds nothing, so lookups
     * never match that item and the set holds no null.
     */
    @SafeVarargs
    private static void addAll(Set<Item> target, Supplier<? extends Item>... suppliers) {
        for (Supplier<? extends Item> supplier : suppliers) {
            Item item = supplier.get();
            if (item != null) target.add(item);
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The text is fixed rather than read from the constants; it matches GRID_WIDTH times
        // GRID_HEIGHT, 14 × 14 = 196.
        tooltip.add(Component.literal("14x14 internal grid (196 slots) for loot items only"));
        super.appendHoverText(stack, context, tooltip, flag);
    }

    /**
     * Always returns a newly constructed grid; if the stack has no custom data or lacks the key,
     * loadNBT is never called on it.
     */
    public static GridInventory getInventory(ItemStack stack, HolderLookup.Provider registries) {
        GridInventory grid = new GridInventory(GRID_WIDTH, GRID_HEIGHT);
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // copyTag works on a copy, so reading here never alters the component stored on the stack.
        CompoundTag tag = data.copyTag();
        if (tag.contains(INVENTORY_TAG)) {
            grid.loadNBT(tag.getCompound(INVENTORY_TAG), registries);
        }
        return grid;
    }

    /**
     * Copies the existing custom data, puts the grid tag under INVENTORY_TAG and sets the whole
     * tag back, so any other keys are kept.
     */
    public static void saveInventory(ItemStack stack, GridInventory grid, HolderLookup.Provider registries) {
        CompoundTag gridTag = grid.saveNBT(registries);
        CustomData data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = data.copyTag();
        tag.put(INVENTORY_TAG, gridTag);
        // A new CustomData must be set because the tag edited above is a copy; without this call
        // the saved grid would never reach the stack.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
    }
}
