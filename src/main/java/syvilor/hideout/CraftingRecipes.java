/*
 * Builds a fixed table of hideout crafting recipes keyed by string id and serves it to callers.
 * initRecipes fills the table once through register. register pairs an output stack built by
 * output with input stacks built by item, and tags each recipe with a hideout module, a required
 * module level and a duration in seconds. getAll and byId read the table and see nothing until
 * initRecipes has run. formatDuration and formatMinutes turn a duration in seconds into display
 * text.
 */
package syvilor.hideout;

import syvilor.items.ModItems;
import syvilor.items.firearm.FirearmItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class CraftingRecipes {

    /**
     * Insertion-ordered, so getAll returns recipes in the order initRecipes registers them. Keys
     * are the recipe ids, and registering an existing id replaces the value while keeping its
     * original position.
     */
    private static final Map<String, CraftingRecipe> RECIPES = new LinkedHashMap<>();
    /**
     * Set before any recipe is registered, so a second initRecipes call returns at once instead of
     * rebuilding every recipe object.
     */
    private static boolean initialized = false;

    /**
     * The private constructor means the class is used only through its static members.
     */
    private CraftingRecipes() {}

    /**
     * Registers every recipe below, grouped by module, and within each group the required module
     * level runs from 1 up to at most 3. Until this runs, getAll returns an empty list and byId
     * returns null for every id.
     */
    public static void initRecipes() {
        if (initialized) return;
        initialized = true;

        // WORKBENCH — ของดิบ
        register("wb_ak74_mag", 60, HideoutModuleType.WORKBENCH, 1,
                output(ModItems.AK74_MAG_30.get(), 1),
                item(ModItems.METAL_SPARE_PARTS.get(), 2),
                item(ModItems.BOLTS.get(), 2),
                item(ModItems.WEAPON_PARTS.get(), 1));

        register("wb_mp5_mag", 60, HideoutModuleType.WORKBENCH, 1,
                output(ModItems.MP5_MAG_30.get(), 1),
                item(ModItems.METAL_SPARE_PARTS.get(), 1),
                item(ModItems.BOLTS.get(), 1),
                item(ModItems.SCREW_NUTS.get(), 1));

        // Ammo recipes yield a batch, here 60 rounds for 2 screw nuts and 1 metal spare part,
        // while the magazine recipes above yield a single item.
        register("wb_9x19_m882", 120, HideoutModuleType.WORKBENCH, 1,
                output(ModItems.AMMO_9X19_M882.get(), 60),
                item(ModItems.SCREW_NUTS.get(), 2),
                item(ModItems.METAL_SPARE_PARTS.get(), 1));

        register("wb_9x19_pst", 120, HideoutModuleType.WORKBENCH, 1,
                output(ModItems.AMMO_9X19_PST.get(), 60),
                item(ModItems.SCREW_NUTS.get(), 2),
                item(ModItems.METAL_SPARE_PARTS.get(), 1),
                item(ModItems.WD40.get(), 1));

        register("wb_5_45_fmj", 180, HideoutModuleType.WORKBENCH, 1,
                output(ModItems.AMMO_5_45X39_FMJ.get(), 60),
                item(ModItems.SCREW_NUTS.get(), 2),
                item(ModItems.BOLTS.get(), 1),
                item(ModItems.METAL_SPARE_PARTS.get(), 1));

        register("wb_7_62x39_ps", 240, HideoutModuleType.WORKBENCH, 2,
                output(ModItems.AMMO_7_62X39_PS.get(), 60),
                item(ModItems.BOLTS.get(), 2),
                item(ModItems.SCREW_NUTS.get(), 3),
                item(ModItems.METAL_SPARE_PARTS.get(), 2));

        register("wb_5_56_m855", 300, HideoutModuleType.WORKBENCH, 2,
                output(ModItems.AMMO_5_56X45_M855.get(), 60),
                item(ModItems.BOLTS.get(), 3),
                item(ModItems.SCREW_NUTS.get(), 3),
                item(ModItems.METAL_SPARE_PARTS.get(), 2),
                item(ModItems.WD40.get(), 1));

        // Highest workbench tier: level 3 and 360 seconds, which formatDuration shows as 6:00,
        // with a batch of 40 rather than 60.
        register("wb_7_62x54r_lps", 360, HideoutModuleType.WORKBENCH, 3,
                output(ModItems.AMMO_7_62X54R_LPS.get(), 40),
                item(ModItems.BOLTS.get(), 4),
                item(ModItems.METAL_SPARE_PARTS.get(), 3),
                item(ModItems.WD40.get(), 2));

        // MED_STATION
        register("med_bandage", 60, HideoutModuleType.MED_STATION, 1,
                output(ModItems.BANDAGE.get(), 1),
                item(ModItems.PILE_OF_MEDS.get(), 2));

        register("med_analgin", 60, HideoutModuleType.MED_STATION, 1,
                output(ModItems.ANALGIN.get(), 1),
                item(ModItems.PILE_OF_MEDS.get(), 1),
                item(ModItems.DISPOSABLE_SYRINGE.get(), 1));

        register("med_ibuprofen", 90, HideoutModuleType.MED_STATION, 1,
                output(ModItems.IBUPROFEN.get(), 1),
                item(ModItems.PILE_OF_MEDS.get(), 2),
                item(ModItems.DISPOSABLE_SYRINGE.get(), 1));

        // Consumes 2 bandages, the output of med_bandage, so making this kit from scratch needs
        // two bandage crafts first.
        register("med_car_first_aid_kit", 180, HideoutModuleType.MED_STATION, 1,
                output(ModItems.CAR_FIRST_AID_KIT.get(), 1),
                item(ModItems.BANDAGE.get(), 2),
                item(ModItems.PILE_OF_MEDS.get(), 3),
                item(ModItems.DISPOSABLE_SYRINGE.get(), 1));

        register("med_aluminum_splint", 120, HideoutModuleType.MED_STATION, 2,
                output(ModItems.ALUMINUM_SPLINT.get(), 1),
                item(ModItems.METAL_SPARE_PARTS.get(), 1),
                item(ModItems.SCREW_NUTS.get(), 1));

        register("med_augmentin", 240, HideoutModuleType.MED_STATION, 2,
                output(ModItems.AUGMENTIN.get(), 1),
                item(ModItems.SALINE_SOLUTION.get(), 1),
                item(ModItems.DISPOSABLE_SYRINGE.get(), 2),
                item(ModItems.PILE_OF_MEDS.get(), 2));

        // Chains on med_car_first_aid_kit, consuming one kit along with 4 piles of meds and a
        // bloodset.
        register("med_salewa", 300, HideoutModuleType.MED_STATION, 2,
                output(ModItems.SALEWA.get(), 1),
                item(ModItems.CAR_FIRST_AID_KIT.get(), 1),
                item(ModItems.PILE_OF_MEDS.get(), 4),
                item(ModItems.MEDICAL_BLOODSET.get(), 1));

        register("med_cms", 600, HideoutModuleType.MED_STATION, 3,
                output(ModItems.CMS.get(), 1),
                item(ModItems.MEDICAL_TOOLS.get(), 2),
                item(ModItems.SALINE_SOLUTION.get(), 2),
                item(ModItems.DISPOSABLE_SYRINGE.get(), 3));

        // KITCHEN
        register("kit_aquamari", 90, HideoutModuleType.KITCHEN, 1,
                output(ModItems.AQUAMARI.get(), 1),
                item(ModItems.WATER_BOTTLE.get(), 1),
                item(ModItems.SUGAR.get(), 1));

        register("kit_emelya_croutons", 90, HideoutModuleType.KITCHEN, 1,
                output(ModItems.EMELYA_CROUTONS.get(), 3),
                item(ModItems.INSTANT_NOODLES.get(), 1),
                item(ModItems.CAN_OF_WHITE_SALT.get(), 1));

        register("kit_max_energy", 90, HideoutModuleType.KITCHEN, 1,
                output(ModItems.MAX_ENERGY.get(), 1),
                item(ModItems.SUGAR.get(), 1),
                item(ModItems.WATER_BOTTLE.get(), 1),
                item(ModItems.MAJAICA_COFFEE_BEANS.get(), 1));

        register("kit_condensed_milk", 180, HideoutModuleType.KITCHEN, 2,
                output(ModItems.CONDENSED_MILK.get(), 1),
                item(ModItems.PACK_OF_MILK.get(), 3),
                item(ModItems.SUGAR.get(), 1));

        // Consumes 2 croutons, and one kit_emelya_croutons craft yields 3, enough for one ration
        // with 1 left over.
        register("kit_iskra_ration", 240, HideoutModuleType.KITCHEN, 2,
                output(ModItems.ISKRA_RATION.get(), 1),
                item(ModItems.CANNED_BEEF_STEW_SMALL.get(), 1),
                item(ModItems.EMELYA_CROUTONS.get(), 2));

        register("kit_purified_water", 300, HideoutModuleType.KITCHEN, 2,
                output(ModItems.PURIFIED_WATER.get(), 1),
                item(ModItems.WATER_BOTTLE.get(), 2),
                item(ModItems.WATER_FILTER.get(), 1));

        // LAVATORY
        register("lav_toothpaste", 60, HideoutModuleType.LAVATORY, 1,
                output(ModItems.TOOTHPASTE.get(), 1),
                item(ModItems.SODIUM_BICARBONATE.get(), 1),
                item(ModItems.CAN_OF_WHITE_SALT.get(), 1));

        register("lav_soap", 60, HideoutModuleType.LAVATORY, 1,
                output(ModItems.SOAP.get(), 1),
                item(ModItems.SODIUM_BICARBONATE.get(), 1),
                item(ModItems.CAN_OF_WHITE_SALT.get(), 2));

        register("lav_awl", 60, HideoutModuleType.LAVATORY, 1,
                output(ModItems.AWL.get(), 1),
                item(ModItems.SCREW_NUTS.get(), 1),
                item(ModItems.BOLTS.get(), 1));

        // Consumes the awl that lav_awl produces, so this recipe depends on that one.
        register("lav_sewing_kit", 180, HideoutModuleType.LAVATORY, 2,
                output(ModItems.SEWING_KIT.get(), 1),
                item(ModItems.AWL.get(), 1),
                item(ModItems.FLEECE_FABRIC.get(), 1));

        register("lav_pack_of_nails", 120, HideoutModuleType.LAVATORY, 2,
                output(ModItems.PACK_OF_NAILS.get(), 1),
                item(ModItems.METAL_SPARE_PARTS.get(), 1),
                item(ModItems.SCREW_NUTS.get(), 1),
                item(ModItems.BOLTS.get(), 1));

        register("lav_duct_tape", 120, HideoutModuleType.LAVATORY, 2,
                output(ModItems.DUCT_TAPE.get(), 2),
                item(ModItems.KEKTAPE_DUCT_TAPE.get(), 2),
                item(ModItems.TOILET_PAPER.get(), 1));

        // BOOZE_GENERATOR
        register("booze_moonshine", 900, HideoutModuleType.BOOZE_GENERATOR, 1,
                output(ModItems.FIERCE_HATCHLING_MOONSHINE.get(), 1),
                item(ModItems.SUGAR.get(), 4),
                item(ModItems.WATER_BOTTLE.get(), 2));

        // INTELLIGENCE_CENTER
        register("intel_folder", 300, HideoutModuleType.INTELLIGENCE_CENTER, 1,
                output(ModItems.INTELLIGENCE_FOLDER.get(), 1),
                item(ModItems.SLIM_DIARY.get(), 2),
                item(ModItems.DIARY.get(), 1),
                item(ModItems.TOPOGRAPHIC_SURVEY_MAPS.get(), 1));

        register("intel_flash_drive", 480, HideoutModuleType.INTELLIGENCE_CENTER, 2,
                output(ModItems.SECURE_FLASH_DRIVE.get(), 1),
                item(ModItems.DAMAGED_HARD_DRIVE.get(), 2),
                item(ModItems.WORKING_LCD.get(), 1),
                item(ModItems.BUNDLE_OF_WIRES.get(), 2));

        // Longest intelligence recipe at 600 seconds, which formatMinutes renders as 10 plus the
        // minutes label with no seconds part.
        register("intel_ssd", 600, HideoutModuleType.INTELLIGENCE_CENTER, 2,
                output(ModItems.SSD_DRIVE.get(), 1),
                item(ModItems.DAMAGED_HARD_DRIVE.get(), 1),
                item(ModItems.WORKING_LCD.get(), 1),
                item(ModItems.CAPACITORS.get(), 2));
    }

    /**
     * Parameters arrive as id, duration, module, level, but the CraftingRecipe constructor takes
     * module and level before duration, so the arguments are reordered here. List.of copies the
     * varargs array into an immutable list and throws NullPointerException if any input stack is
     * null. A repeated id overwrites the earlier recipe.
     */
    private static void register(String id, int durationSeconds, HideoutModuleType module,
                                  int moduleLevel, ItemStack output, ItemStack... inputs) {
        RECIPES.put(id, new CraftingRecipe(id, module, moduleLevel, durationSeconds, List.of(inputs), output));
    }

    /**
     * Builds a plain input stack of the given count with no further processing.
     */
    private static ItemStack item(Item item, int count) {
        return new ItemStack(item, count);
    }

    /**
     * Unlike item, this passes the new stack through FirearmItem.withDefaultMods, so every recipe
     * output, firearm or not, goes through that call before it is stored.
     */
    private static ItemStack output(Item item, int count) {
        return FirearmItem.withDefaultMods(new ItemStack(item, count));
    }

    /**
     * Copies the values into a new list before wrapping it, so callers get a read-only snapshot in
     * registration order that does not change if the map later does.
     */
    public static List<CraftingRecipe> getAll() {
        return Collections.unmodifiableList(new ArrayList<>(RECIPES.values()));
    }

    /**
     * Returns null for an unknown id, and also for every id before initRecipes has run.
     */
    public static CraftingRecipe byId(String id) {
        return RECIPES.get(id);
    }

    /**
     * Renders minutes and zero-padded seconds: 125 gives mins 2 and secs 5, and the pad yields
     * 2:05, while 600 gives 10:00. Minutes are not capped at 59, so 3600 gives 60:00.
     */
    public static String formatDuration(int seconds) {
        int mins = seconds / 60;
        int secs = seconds % 60;
        return mins + ":" + (secs < 10 ? "0" : "") + secs;
    }

    /**
     * Clamps the minute count at zero, then leaves out the seconds part when it is zero. For
     * example, 120 gives 2 and the minutes label, while 90 gives 1, the minutes label, 30 and the
     * seconds label.
     */
    public static String formatMinutes(int seconds) {
        int mins = Math.max(0, seconds / 60);
        int secs = seconds % 60;
        if (secs == 0) return mins + " นาที";
        return mins + " นาที " + secs + " วิ";
    }
}
