/*
 * Builds and serves a static table of hideout module upgrade requirements, keyed by module type
 * and level, where each entry is a list of item stacks: plain items, items flagged with the
 * IN_RAID data component, and currency stacks. The table starts empty and is filled only by
 * initCosts, so getCost and getNextUpgradeCost return empty lists until it has run. Module
 * prerequisites and trader requirements are not stored in the table but hard-coded in
 * getPrerequisites and getTraderRequirement. arePrerequisitesMet compares those prerequisites with
 * the levels held in HideoutData. getRubCost and getItemCosts split one cost list into its rouble
 * amount and its non-currency items.
 */
package syvilor.hideout;

import syvilor.component.ModDataComponents;
import syvilor.items.ModItems;
import syvilor.items.currency.EURItem;
import syvilor.items.currency.RublesItem;
import syvilor.items.currency.USDItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;

/**
 * All members are static and there is no instance state, so every caller reads and writes the same
 * COSTS table and initialized flag.
 */
public class HideoutUpgradeCost {

    /**
     * Each module's outer list is indexed by level minus one, so level 1 sits at index 0. A level
     * that is below a registered one but was never registered itself holds an empty list. A level
     * above the highest registered one is absent, and getCost also reports that as an empty cost.
     */
    private static final Map<HideoutModuleType, List<List<ItemStack>>> COSTS = new HashMap<>();

    /**
     * Set on the first initCosts call and never reset, so the table is built at most once per
     * class load.
     */
    private static boolean initialized = false;

    /**
     * Registers every module level's requirements. Each registerCost call takes the module, the
     * level and then the requirement stacks in the order they will later be returned by getCost.
     * item(...) stacks carry just item and count, firItem(...) stacks also carry IN_RAID set to
     * true, and rub(...) and usd(...) stacks come from the currency items' create methods.
     */
    public static void initCosts() {
        // Without this return, a second call would rebuild every level with new list objects, and
        // callers still holding lists from an earlier getCost would no longer see the stored ones.
        if (initialized) {
            return;
        }
        // The flag is set before any registration runs. If registration throws partway, the flag
        // stays true and later calls do not retry, leaving the table partly filled.
        initialized = true;

        // AIR_FILTERING
        registerCost(HideoutModuleType.AIR_FILTERING, 1,
                item(ModItems.MILITARY_CORRUGATED_TUBE.get(), 10),
                item(ModItems.MILITARY_POWER_FILTER.get(), 5),
                firItem(ModItems.GAS_MASK_AIR_FILTER.get(), 5),
                usd(25000));

        // BITCOIN_FARM
        registerCost(HideoutModuleType.BITCOIN_FARM, 1,
                item(ModItems.TSHAPED_PLUG.get(), 10),
                item(ModItems.VPX_FLASH_STORAGE_MODULE.get(), 2),
                item(ModItems.POWER_CORD.get(), 15),
                firItem(ModItems.POWER_SUPPLY_UNIT.get(), 10),
                item(ModItems.CPU_FAN.get(), 15));
        // Levels of a module are written in ascending order here, but registerCost does not rely
        // on that. It pads the list to the needed size and writes by index.
        registerCost(HideoutModuleType.BITCOIN_FARM, 2,
                item(ModItems.CPU_FAN.get(), 15),
                item(ModItems.POWER_SUPPLY_UNIT.get(), 10),
                firItem(ModItems.PRINTED_CIRCUIT_BOARD.get(), 15),
                item(ModItems.PHASE_CONTROL_RELAY.get(), 10),
                item(ModItems.MILITARY_POWER_FILTER.get(), 5));
        // Each level lists its full requirements on its own, and lists do not reference one
        // another. CPU_FAN is 15 plain at levels 1 and 2, but 25 flagged in-raid here.
        registerCost(HideoutModuleType.BITCOIN_FARM, 3,
                firItem(ModItems.CPU_FAN.get(), 25),
                item(ModItems.SILICONE_TUBE.get(), 15),
                item(ModItems.ELECTRIC_MOTOR.get(), 10),
                item(ModItems.PRESSURE_GAUGE.get(), 10),
                item(ModItems.MILITARY_BATTERY.get(), 2));

        // BOOZE_GENERATOR
        registerCost(HideoutModuleType.BOOZE_GENERATOR, 1,
                item(ModItems.METAL_SPARE_PARTS.get(), 5),
                firItem(ModItems.PRESSURE_GAUGE.get(), 2),
                item(ModItems.RADIATOR_HELIX.get(), 5),
                item(ModItems.SILICONE_TUBE.get(), 10),
                firItem(ModItems.PIPE_GRIP_WRENCH.get(), 1),
                firItem(ModItems.ANALOG_THERMOMETER.get(), 2),
                item(ModItems.CORRUGATED_HOSE.get(), 10));

        // CHRISTMAS_TREE
        registerCost(HideoutModuleType.CHRISTMAS_TREE, 1,
                firItem(ModItems.CHRISTMAS_TREE_ORNAMENT_RED.get(), 1),
                firItem(ModItems.CHRISTMAS_TREE_ORNAMENT_SILVER.get(), 1),
                firItem(ModItems.CHRISTMAS_TREE_ORNAMENT_VIOLET.get(), 1));

        // CULTIST_CIRCLE
        registerCost(HideoutModuleType.CULTIST_CIRCLE, 1,
                firItem(ModItems.PAID_ANTI_ROACH_SPRAY.get(), 1),
                firItem(ModItems.LIGHT_BULB.get(), 5),
                firItem(ModItems.CAN_OF_WHITE_SALT.get(), 3),
                firItem(ModItems.SURVL_SURVIVOR_LIGHTER.get(), 1),
                firItem(ModItems.MEASURING_TAPE.get(), 1),
                item(ModItems.WI_FI_CAMERA.get(), 1));
        // The rouble stack comes first in this argument list. Position does not matter to
        // getRubCost, which finds the stack by its item type.
        registerCost(HideoutModuleType.CULTIST_CIRCLE, 2, rub(150000),
                item(ModItems.CAR_FIRST_AID_KIT.get(), 3));
        // getItemCosts on this level returns only the BSCOIN stack, and getRubCost returns the
        // rouble stack's count.
        registerCost(HideoutModuleType.CULTIST_CIRCLE, 3, rub(500000),
                item(ModItems.BSCOIN.get(), 15));

        // DEFECTIVE_WALL
        registerCost(HideoutModuleType.DEFECTIVE_WALL, 1);
        // Levels 1 to 3 register no requirements, so getCost returns an empty list for them, the
        // same result as for a level never registered. The list alone does not tell a free level
        // from an undefined one.
        registerCost(HideoutModuleType.DEFECTIVE_WALL, 2);
        registerCost(HideoutModuleType.DEFECTIVE_WALL, 3);
        // The first DEFECTIVE_WALL level with any requirement: a single stack of count 1. This
        // module has no case in getPrerequisites or getTraderRequirement, so both fall to their
        // defaults.
        registerCost(HideoutModuleType.DEFECTIVE_WALL, 4,
                item(ModItems.FIERCE_BLOW_SLEDGEHAMMER.get(), 1));
        registerCost(HideoutModuleType.DEFECTIVE_WALL, 5,
                item(ModItems.METAL_CUTTING_SCISSORS.get(), 1),
                item(ModItems.TOOLSET.get(), 1));
        // Eight plain stacks and no currency, so getRubCost returns 0 and getItemCosts returns all
        // eight in this order.
        registerCost(HideoutModuleType.DEFECTIVE_WALL, 6,
                item(ModItems.CORRUGATED_HOSE.get(), 2),
                item(ModItems.DUCT_TAPE.get(), 1),
                item(ModItems.TOOLSET.get(), 1),
                item(ModItems.PLIERS_ELITE.get(), 1),
                item(ModItems.METAL_SPARE_PARTS.get(), 5),
                item(ModItems.XENOMORPH_SEALING_FOAM.get(), 1),
                item(ModItems.BUNDLE_OF_WIRES.get(), 2),
                item(ModItems.LIGHT_BULB.get(), 2));

        // GEAR_RACK
        registerCost(HideoutModuleType.GEAR_RACK, 1, rub(300000),
                firItem(ModItems.ELECTRIC_DRILL.get(), 1),
                firItem(ModItems.SEWING_KIT.get(), 1),
                firItem(ModItems.AWL.get(), 1),
                item(ModItems.LEATHERMAN_MULTITOOL.get(), 1),
                item(ModItems.BOLTS.get(), 15),
                item(ModItems.FLEECE_FABRIC.get(), 10),
                item(ModItems.ENERGY_SAVING_LAMP.get(), 8));
        // GEAR_RACK levels are also gated outside this table, by HALL_OF_FAME prerequisites at
        // levels 2 and 3 and by ragman trader levels in getTraderRequirement. The item list here
        // does not reflect either.
        registerCost(HideoutModuleType.GEAR_RACK, 2, rub(800000),
                firItem(ModItems.ELECTRIC_DRILL.get(), 1),
                item(ModItems.DUCT_TAPE.get(), 5),
                item(ModItems.SHUSTRILO_SEALING_FOAM.get(), 5),
                item(ModItems.PACK_OF_NAILS.get(), 8),
                item(ModItems.ENERGY_SAVING_LAMP.get(), 12),
                item(ModItems.ARAMID_FIBER_FABRIC.get(), 10),
                firItem(ModItems.WRENCH.get(), 1));
        // The rouble amounts for GEAR_RACK rise 300000, 800000, 1200000 across levels 1 to 3. Each
        // level's getRubCost reads only its own list's rouble stack.
        registerCost(HideoutModuleType.GEAR_RACK, 3, rub(1200000),
                firItem(ModItems.BODY_ARMOR_REPAIR_KIT.get(), 1),
                item(ModItems.CORDURA_POLYAMIDE_FABRIC.get(), 10),
                item(ModItems.METAL_SPARE_PARTS.get(), 15),
                item(ModItems.KEKTAPE_DUCT_TAPE.get(), 10),
                item(ModItems.ENERGY_SAVING_LAMP.get(), 15),
                firItem(ModItems.SET_OF_FILES_MASTER.get(), 1),
                firItem(ModItems.RATCHET_WRENCH.get(), 1));

        // GENERATOR
        registerCost(HideoutModuleType.GENERATOR, 1,
                rub(100000),
                item(ModItems.SPARK_PLUG.get(), 1));
        // GENERATOR level 2 has no currency stack, unlike level 1. getRubCost on this level's list
        // returns 0, and getItemCosts returns all four stacks.
        registerCost(HideoutModuleType.GENERATOR, 2,
                item(ModItems.BULBEX_CABLE_CUTTER.get(), 1),
                item(ModItems.PHASE_CONTROL_RELAY.get(), 10),
                item(ModItems.ELECTRIC_MOTOR.get(), 1),
                item(ModItems.BUNDLE_OF_WIRES.get(), 15));
        // The in-raid flag belongs to the requirement, not to the item. ELECTRIC_MOTOR is plain at
        // level 2 and flagged here, so the same item can appear in both forms across levels.
        registerCost(HideoutModuleType.GENERATOR, 3,
                firItem(ModItems.POWER_SUPPLY_UNIT.get(), 5),
                item(ModItems.PHASE_CONTROL_RELAY.get(), 12),
                firItem(ModItems.ELECTRIC_MOTOR.get(), 3),
                item(ModItems.SPARK_PLUG.get(), 16),
                item(ModItems.METAL_SPARE_PARTS.get(), 10));

        // GYM
        registerCost(HideoutModuleType.GYM, 1,
                item(ModItems.INSULATING_TAPE.get(), 5),
                firItem(ModItems.METAL_CUTTING_SCISSORS.get(), 1),
                item(ModItems.WD40.get(), 1),
                firItem(ModItems.TOOLSET.get(), 1),
                item(ModItems.SCREW_NUTS.get(), 5),
                firItem(ModItems.ELECTRIC_DRILL.get(), 1),
                item(ModItems.BOLTS.get(), 5));

        // HALL_OF_FAME
        registerCost(HideoutModuleType.HALL_OF_FAME, 1,
                item(ModItems.INSULATING_TAPE.get(), 5),
                item(ModItems.PACK_OF_NAILS.get(), 5),
                item(ModItems.LIGHT_BULB.get(), 5),
                firItem(ModItems.CAT_FIGURINE.get(), 1),
                item(ModItems.FLEECE_FABRIC.get(), 5),
                firItem(ModItems.ROUND_PLIERS.get(), 1));
        // An item can be flagged in one module and plain in another. TOOLSET is flagged here but
        // plain at WORKBENCH level 2, where the count is 3.
        registerCost(HideoutModuleType.HALL_OF_FAME, 2,
                firItem(ModItems.TECH_MANUAL.get(), 1),
                firItem(ModItems.PLIERS_ELITE.get(), 1),
                firItem(ModItems.TOOLSET.get(), 1),
                firItem(ModItems.GOLDEN_ROOSTER_FIGURINE.get(), 1),
                item(ModItems.ENERGY_SAVING_LAMP.get(), 10),
                item(ModItems.PACK_OF_SCREWS.get(), 6),
                item(ModItems.DUCT_TAPE.get(), 3),
                item(ModItems.XENOMORPH_SEALING_FOAM.get(), 5),
                item(ModItems.POXERAM_COLD_WELDING.get(), 2));
        // HALL_OF_FAME has no case in getPrerequisites. Its levels therefore use the module type's
        // default prerequisites, and only level 1 has a trader requirement.
        registerCost(HideoutModuleType.HALL_OF_FAME, 3,
                firItem(ModItems.SET_OF_FILES_MASTER.get(), 1),
                firItem(ModItems.ELECTRIC_DRILL.get(), 1),
                firItem(ModItems.BRONZE_LION_FIGURINE.get(), 1),
                item(ModItems.ENERGY_SAVING_LAMP.get(), 15),
                firItem(ModItems.KEKTAPE_DUCT_TAPE.get(), 3),
                item(ModItems.TSHAPED_PLUG.get(), 6),
                item(ModItems.METAL_SPARE_PARTS.get(), 15),
                item(ModItems.POWER_CORD.get(), 5));

        // HEATING
        registerCost(HideoutModuleType.HEATING, 1,
                rub(25000),
                item(ModItems.CLASSIC_MATCHES.get(), 2));
        // A rouble stack plus three plain items. HEATING level 2 also requires VENTS level 1 in
        // getPrerequisites.
        registerCost(HideoutModuleType.HEATING, 2,
                rub(50000),
                item(ModItems.DRY_FUEL.get(), 5),
                item(ModItems.HUNTING_MATCHES.get(), 2),
                item(ModItems.CRICKENT_LIGHTER.get(), 5));
        // HEATING level 3 pays no currency. It needs GENERATOR 2 and WORKBENCH 2 from
        // getPrerequisites and ragman 2 from getTraderRequirement.
        registerCost(HideoutModuleType.HEATING, 3,
                firItem(ModItems.MILITARY_CORRUGATED_TUBE.get(), 2),
                item(ModItems.RADIATOR_HELIX.get(), 10),
                item(ModItems.BUNDLE_OF_WIRES.get(), 10),
                firItem(ModItems.PHASE_CONTROL_RELAY.get(), 4));

        // ILLUMINATION
        registerCost(HideoutModuleType.ILLUMINATION, 1,
                rub(10000),
                item(ModItems.CRICKENT_LIGHTER.get(), 1));
        // No currency at ILLUMINATION level 2, so getRubCost is 0 even though levels 1 and 3 both
        // carry rouble stacks.
        registerCost(HideoutModuleType.ILLUMINATION, 2,
                item(ModItems.LIGHT_BULB.get(), 14),
                item(ModItems.BUNDLE_OF_WIRES.get(), 10));
        // Only the CAPACITORS stack is flagged in-raid at this level. The other three stacks are
        // plain.
        registerCost(HideoutModuleType.ILLUMINATION, 3,
                rub(50000),
                item(ModItems.ENERGY_SAVING_LAMP.get(), 12),
                firItem(ModItems.CAPACITORS.get(), 7),
                item(ModItems.BUNDLE_OF_WIRES.get(), 12));

        // INTELLIGENCE_CENTER
        registerCost(HideoutModuleType.INTELLIGENCE_CENTER, 1,
                item(ModItems.POWER_CORD.get(), 1),
                item(ModItems.INTELLIGENCE_FOLDER.get(), 1),
                item(ModItems.TOPOGRAPHIC_SURVEY_MAPS.get(), 1),
                item(ModItems.FACTORY_PLAN_MAP.get(), 1),
                item(ModItems.WORKING_LCD.get(), 1));
        // Besides these four item stacks, this level needs three module prerequisites (SECURITY,
        // MED_STATION and KITCHEN, each at level 3) and a mechanic level 2 trader requirement.
        registerCost(HideoutModuleType.INTELLIGENCE_CENTER, 2,
                item(ModItems.INTELLIGENCE_FOLDER.get(), 3),
                item(ModItems.SECURE_FLASH_DRIVE.get(), 3),
                item(ModItems.POWER_CORD.get(), 7),
                item(ModItems.DAMAGED_HARD_DRIVE.get(), 8));
        // The level 3 list has no currency. Its prerequisites are WORKBENCH 3 and GENERATOR 3, and
        // prapor level 3 is its trader requirement.
        registerCost(HideoutModuleType.INTELLIGENCE_CENTER, 3,
                item(ModItems.MILITARY_CABLE.get(), 8),
                firItem(ModItems.MILITARY_COFDM_TRANSMITTER.get(), 2),
                item(ModItems.GPS_SIGNAL_AMPLIFIER_UNIT.get(), 1),
                item(ModItems.VPX_FLASH_STORAGE_MODULE.get(), 2),
                item(ModItems.MILITARY_FLASH_DRIVE.get(), 8),
                item(ModItems.SECURE_MAGNETIC_TAPE_CASSETTE.get(), 2));

        // KITCHEN
        registerCost(HideoutModuleType.KITCHEN, 1,
                rub(25000),
                item(ModItems.CAN_OF_WHITE_SALT.get(), 1),
                item(ModItems.POWER_CORD.get(), 1),
                item(ModItems.PHASE_CONTROL_RELAY.get(), 2));
        // KITCHEN level 2 has no currency stack, unlike levels 1 and 3, and it needs LAVATORY
        // level 2.
        registerCost(HideoutModuleType.KITCHEN, 2,
                item(ModItems.ALKALINE_CLEANER.get(), 2),
                item(ModItems.WRENCH.get(), 4),
                item(ModItems.CORRUGATED_HOSE.get(), 4),
                item(ModItems.PHASE_CONTROL_RELAY.get(), 3));
        // KITCHEN level 3 needs three module prerequisites: GENERATOR 2, LAVATORY 3 and STASH 2.
        registerCost(HideoutModuleType.KITCHEN, 3,
                rub(125000),
                item(ModItems.MAJAICA_COFFEE_BEANS.get(), 5),
                item(ModItems.SODIUM_BICARBONATE.get(), 5),
                firItem(ModItems.CHIMNEY_DRAIN_CLEANER.get(), 2));

        // LAVATORY
        registerCost(HideoutModuleType.LAVATORY, 1,
                rub(2000),
                item(ModItems.TOILET_PAPER.get(), 1),
                item(ModItems.TOOTHPASTE.get(), 1),
                item(ModItems.SOAP.get(), 1),
                item(ModItems.AWL.get(), 1));
        // Level 2 is all plain stacks. WATER_COLLECTOR 1 and VENTS 1 must be reached first, per
        // getPrerequisites.
        registerCost(HideoutModuleType.LAVATORY, 2,
                item(ModItems.KEKTAPE_DUCT_TAPE.get(), 3),
                item(ModItems.CORRUGATED_HOSE.get(), 6),
                item(ModItems.PACK_OF_SCREWS.get(), 6),
                item(ModItems.ELECTRIC_DRILL.get(), 1),
                item(ModItems.SEWING_KIT.get(), 2));
        // Two of the four stacks are flagged in-raid. The prerequisites move up to VENTS 2 and
        // WATER_COLLECTOR 2.
        registerCost(HideoutModuleType.LAVATORY, 3,
                item(ModItems.XENOMORPH_SEALING_FOAM.get(), 6),
                item(ModItems.CORRUGATED_HOSE.get(), 10),
                firItem(ModItems.PRESSURE_GAUGE.get(), 2),
                firItem(ModItems.TOOLSET.get(), 1));

        // LIBRARY
        registerCost(HideoutModuleType.LIBRARY, 1,
                rub(400000),
                firItem(ModItems.BAKEEZY_COOK_BOOK.get(), 1),
                item(ModItems.SLIM_DIARY.get(), 5),
                item(ModItems.DIARY.get(), 5),
                item(ModItems.TECH_MANUAL.get(), 8),
                firItem(ModItems.CHAINLET.get(), 2),
                firItem(ModItems.HORSE_FIGURINE.get(), 1));

        // MED_STATION
        registerCost(HideoutModuleType.MED_STATION, 1,
                rub(50000),
                item(ModItems.DISPOSABLE_SYRINGE.get(), 1),
                item(ModItems.PILE_OF_MEDS.get(), 1),
                item(ModItems.BANDAGE.get(), 2),
                item(ModItems.OLOLO_MULTIVITAMINS.get(), 1));
        // Every MED_STATION level carries a rouble stack: 50000, 150000 and 500000 for levels 1 to
        // 3.
        registerCost(HideoutModuleType.MED_STATION, 2,
                rub(150000),
                item(ModItems.SALINE_SOLUTION.get(), 6),
                item(ModItems.MEDICAL_TOOLS.get(), 3),
                item(ModItems.MEDICAL_BLOODSET.get(), 2),
                item(ModItems.TOURNIQUET.get(), 10));
        // Level 3 has two trader requirements, therapist 3 and skier 2, in addition to GENERATOR 2
        // and LAVATORY 2.
        registerCost(HideoutModuleType.MED_STATION, 3,
                rub(500000),
                firItem(ModItems.OPHTHALMOSCOPE.get(), 1),
                item(ModItems.SALINE_SOLUTION.get(), 10),
                item(ModItems.LEDX_SKIN_TRANSILLUMINATOR.get(), 1));

        // REST_SPACE
        registerCost(HideoutModuleType.REST_SPACE, 1,
                rub(10000),
                item(ModItems.CLASSIC_MATCHES.get(), 1),
                item(ModItems.DUCT_TAPE.get(), 1));
        // REST_SPACE level 2 is the only REST_SPACE level with a hard-coded prerequisite
        // (GENERATOR 1).
        registerCost(HideoutModuleType.REST_SPACE, 2,
                rub(75000),
                item(ModItems.MAGNET.get(), 1),
                item(ModItems.DVD_DRIVE.get(), 1),
                item(ModItems.ENERGY_SAVING_LAMP.get(), 5));
        // getPrerequisites has no case for REST_SPACE level 3, so it falls back to the module
        // type's defaults.
        registerCost(HideoutModuleType.REST_SPACE, 3,
                item(ModItems.GREENBAT_BATTERY.get(), 4),
                item(ModItems.BUNDLE_OF_WIRES.get(), 10),
                item(ModItems.CAPACITORS.get(), 5),
                item(ModItems.POWER_CORD.get(), 5));

        // SCAV_CASE
        registerCost(HideoutModuleType.SCAV_CASE, 1,
                firItem(ModItems.GOLDEN_ROOSTER_FIGURINE.get(), 1),
                item(ModItems.LUCKY_SCAV_JUNK_BOX.get(), 1),
                item(ModItems.FIERCE_HATCHLING_MOONSHINE.get(), 3),
                firItem(ModItems.ROLER_SUBMARINER_WATCH.get(), 4),
                firItem(ModItems.GOLDEN_NECK_CHAIN.get(), 8),
                firItem(ModItems.GOLD_SKULL_RING.get(), 6),
                firItem(ModItems.BRONZE_LION_FIGURINE.get(), 3));

        // SECURITY
        registerCost(HideoutModuleType.SECURITY, 1,
                rub(20000),
                item(ModItems.MEASURING_TAPE.get(), 1));
        // SECURITY level 2 needs ILLUMINATION 1. Level 3 below needs ILLUMINATION 3 and mechanic
        // 2.
        registerCost(HideoutModuleType.SECURITY, 2,
                rub(45000),
                item(ModItems.WD40.get(), 2),
                item(ModItems.PLIERS_ELITE.get(), 1),
                item(ModItems.TP200_TNT_BRICK.get(), 2));
        // Two flagged stacks and two plain ones, with no currency.
        registerCost(HideoutModuleType.SECURITY, 3,
                item(ModItems.NIXXOR_LENS.get(), 8),
                firItem(ModItems.WORKING_LCD.get(), 2),
                item(ModItems.BUNDLE_OF_WIRES.get(), 10),
                firItem(ModItems.SSD_DRIVE.get(), 1));

        // SHOOTING_RANGE
        registerCost(HideoutModuleType.SHOOTING_RANGE, 1,
                rub(20000),
                item(ModItems.METAL_SPARE_PARTS.get(), 1),
                item(ModItems.BOLTS.get(), 1),
                item(ModItems.SCREW_NUTS.get(), 1));
        // Ten stacks, six plain and four flagged. This level needs ILLUMINATION 3 and WORKBENCH 2.
        registerCost(HideoutModuleType.SHOOTING_RANGE, 2,
                firItem(ModItems.ELECTRIC_MOTOR.get(), 3),
                firItem(ModItems.MEASURING_TAPE.get(), 1),
                item(ModItems.POXERAM_COLD_WELDING.get(), 3),
                firItem(ModItems.TOOLSET.get(), 1),
                item(ModItems.PACK_OF_SCREWS.get(), 3),
                firItem(ModItems.ELECTRIC_DRILL.get(), 1),
                item(ModItems.METAL_SPARE_PARTS.get(), 8),
                item(ModItems.WI_FI_CAMERA.get(), 3),
                item(ModItems.BUNDLE_OF_WIRES.get(), 6),
                item(ModItems.ENERGY_SAVING_LAMP.get(), 6));
        // getPrerequisites handles SHOOTING_RANGE only at level 2, so level 3 uses the module
        // type's default prerequisites.
        registerCost(HideoutModuleType.SHOOTING_RANGE, 3,
                firItem(ModItems.SET_OF_FILES_MASTER.get(), 1),
                item(ModItems.PRINTED_CIRCUIT_BOARD.get(), 5),
                item(ModItems.BUNDLE_OF_WIRES.get(), 10),
                item(ModItems.METAL_SPARE_PARTS.get(), 5),
                item(ModItems.CAPACITORS.get(), 5),
                item(ModItems.PHASE_CONTROL_RELAY.get(), 5),
                item(ModItems.POWER_CORD.get(), 5),
                item(ModItems.LEATHERMAN_MULTITOOL.get(), 1),
                firItem(ModItems.TECH_MANUAL.get(), 1));

        // SOLAR_POWER
        registerCost(HideoutModuleType.SOLAR_POWER, 1,
                usd(25000),
                item(ModItems.PHASED_ARRAY_ELEMENT.get(), 6),
                item(ModItems.ADVANCED_CURRENT_CONVERTER.get(), 1),
                firItem(ModItems.WORKING_LCD.get(), 3),
                item(ModItems.MILITARY_CABLE.get(), 10),
                item(ModItems.MILITARY_POWER_FILTER.get(), 10));

        // STASH - level 1 has no cost
        registerCost(HideoutModuleType.STASH, 1);
        // The first paid STASH level. With level 1 registered empty, getCost(STASH, 1) is an empty
        // list, and getCost(STASH, 2) begins with the rouble stack.
        registerCost(HideoutModuleType.STASH, 2,
                rub(2500000),
                item(ModItems.WD40.get(), 4),
                item(ModItems.HAND_DRILL.get(), 1),
                item(ModItems.PACK_OF_NAILS.get(), 5),
                item(ModItems.PACK_OF_SCREWS.get(), 10));
        // The largest rouble amount passed in this table, 8500000, is still well inside int range.
        // Level 3 also needs prapor 3 and ragman 3.
        registerCost(HideoutModuleType.STASH, 3,
                rub(8500000),
                item(ModItems.ELECTRIC_DRILL.get(), 2),
                item(ModItems.PACK_OF_SCREWS.get(), 15),
                item(ModItems.PACK_OF_NAILS.get(), 7));
        // Level 4 pays in USD. getRubCost returns 0 for this list and getItemCosts drops the USD
        // stack, so neither helper reports this amount.
        registerCost(HideoutModuleType.STASH, 4,
                usd(200000),
                item(ModItems.SCREW_NUTS.get(), 10),
                item(ModItems.BOLTS.get(), 10),
                item(ModItems.SHUSTRILO_SEALING_FOAM.get(), 8),
                firItem(ModItems.RATCHET_WRENCH.get(), 2));

        // VENTS
        registerCost(HideoutModuleType.VENTS, 1,
                rub(25000));
        // Level 1 above is a lone rouble stack, for which getItemCosts returns an empty list.
        // Level 2 has items and no currency.
        registerCost(HideoutModuleType.VENTS, 2,
                item(ModItems.METAL_SPARE_PARTS.get(), 5),
                item(ModItems.CPU_FAN.get(), 5),
                item(ModItems.CAR_BATTERY.get(), 1),
                item(ModItems.ELECTRIC_MOTOR.get(), 1));
        // VENTS level 3 is the only VENTS level with a hard-coded prerequisite, GENERATOR 2.
        registerCost(HideoutModuleType.VENTS, 3,
                item(ModItems.PRINTED_CIRCUIT_BOARD.get(), 5),
                firItem(ModItems.ELECTRIC_MOTOR.get(), 4),
                item(ModItems.METAL_SPARE_PARTS.get(), 10),
                item(ModItems.BUNDLE_OF_WIRES.get(), 14),
                firItem(ModItems.CAR_BATTERY.get(), 4));

        // WATER_COLLECTOR
        registerCost(HideoutModuleType.WATER_COLLECTOR, 1,
                item(ModItems.DUCT_TAPE.get(), 3),
                item(ModItems.SCREW_NUTS.get(), 5),
                item(ModItems.BOLTS.get(), 5),
                item(ModItems.CORRUGATED_HOSE.get(), 4));
        // WATER_COLLECTOR level 2 needs WORKBENCH 2 and jaeger 2.
        registerCost(HideoutModuleType.WATER_COLLECTOR, 2,
                item(ModItems.TOOLSET.get(), 2),
                item(ModItems.CORRUGATED_HOSE.get(), 6),
                item(ModItems.ELECTRIC_MOTOR.get(), 2),
                item(ModItems.KEKTAPE_DUCT_TAPE.get(), 5));
        // The only WATER_COLLECTOR level with a rouble stack. It also needs GENERATOR 3, HEATING 3
        // and jaeger 3.
        registerCost(HideoutModuleType.WATER_COLLECTOR, 3,
                rub(20000),
                firItem(ModItems.RATCHET_WRENCH.get(), 1),
                firItem(ModItems.PLIERS_ELITE.get(), 2),
                item(ModItems.SHUSTRILO_SEALING_FOAM.get(), 10));

        // WEAPON_RACK
        registerCost(HideoutModuleType.WEAPON_RACK, 1,
                item(ModItems.PACK_OF_NAILS.get(), 5),
                item(ModItems.ENERGY_SAVING_LAMP.get(), 5),
                item(ModItems.INSULATING_TAPE.get(), 5),
                firItem(ModItems.HAND_DRILL.get(), 1),
                item(ModItems.BOLTS.get(), 15),
                firItem(ModItems.METAL_CUTTING_SCISSORS.get(), 1),
                item(ModItems.XENOMORPH_SEALING_FOAM.get(), 5));
        // Nine stacks, with ELECTRIC_DRILL and SET_OF_FILES_MASTER flagged. Module prerequisites
        // are SHOOTING_RANGE 2, WORKBENCH 2 and STASH 3.
        registerCost(HideoutModuleType.WEAPON_RACK, 2,
                item(ModItems.METAL_SPARE_PARTS.get(), 10),
                item(ModItems.PACK_OF_SCREWS.get(), 10),
                firItem(ModItems.ELECTRIC_DRILL.get(), 1),
                item(ModItems.BUNDLE_OF_WIRES.get(), 10),
                firItem(ModItems.SET_OF_FILES_MASTER.get(), 1),
                item(ModItems.POXERAM_COLD_WELDING.get(), 3),
                item(ModItems.ENERGY_SAVING_LAMP.get(), 10),
                item(ModItems.DUCT_TAPE.get(), 10),
                item(ModItems.WEAPON_PARTS.get(), 5));
        // WEAPON_RACK level 3 needs SHOOTING_RANGE 3, WORKBENCH 3 and mechanic 4.
        registerCost(HideoutModuleType.WEAPON_RACK, 3,
                firItem(ModItems.ELECTRIC_DRILL.get(), 1),
                item(ModItems.ENERGY_SAVING_LAMP.get(), 15),
                item(ModItems.METAL_SPARE_PARTS.get(), 10),
                firItem(ModItems.KEKTAPE_DUCT_TAPE.get(), 5),
                item(ModItems.BUNDLE_OF_WIRES.get(), 15),
                item(ModItems.SHUSTRILO_SEALING_FOAM.get(), 5),
                firItem(ModItems.TECH_MANUAL.get(), 1),
                firItem(ModItems.FIREKLEAN_GUN_LUBE.get(), 1));

        // WORKBENCH
        registerCost(HideoutModuleType.WORKBENCH, 1,
                item(ModItems.SCREW_NUTS.get(), 2),
                item(ModItems.BOLTS.get(), 2),
                item(ModItems.LEATHERMAN_MULTITOOL.get(), 1));
        // All plain stacks. Level 2 requires ILLUMINATION 2 and mechanic 2.
        registerCost(HideoutModuleType.WORKBENCH, 2,
                item(ModItems.BOLTS.get(), 10),
                item(ModItems.TOOLSET.get(), 3),
                item(ModItems.SET_OF_FILES_MASTER.get(), 1),
                item(ModItems.ELECTRIC_DRILL.get(), 2),
                item(ModItems.WEAPON_PARTS.get(), 3));
        // The last registration. WORKBENCH has three levels, so getCost(WORKBENCH, 4) falls
        // outside the list and returns an empty list.
        registerCost(HideoutModuleType.WORKBENCH, 3,
                rub(395000),
                item(ModItems.CAN_OF_THERMITE.get(), 5),
                firItem(ModItems.PLIERS_ELITE.get(), 2),
                firItem(ModItems.FIREKLEAN_GUN_LUBE.get(), 1));
    }

    /**
     * Stores one level's requirements for one module. It creates the module's list on first use,
     * pads it with empty lists until it holds at least `level` entries, then replaces the entry at
     * index level - 1, so a second call for the same level overwrites the first. Example:
     * registering level 3 first on a new module adds three empty lists and sets index 2, and
     * levels 1 and 2 stay empty until their own calls.
     */
    private static void registerCost(HideoutModuleType type, int level, Object... requirements) {
        List<List<ItemStack>> levelCosts = COSTS.computeIfAbsent(type, k -> new ArrayList<>());
        // A level of 0 or less skips this loop, and the set below with a negative index throws
        // IndexOutOfBoundsException, so levels must start at 1.
        while (levelCosts.size() < level) {
            levelCosts.add(new ArrayList<>());
        }
        List<ItemStack> costList = new ArrayList<>();
        // Only ItemStack arguments are kept. Any other object passed in the varargs is dropped
        // with no error.
        for (Object req : requirements) {
            if (req instanceof ItemStack stack) {
                costList.add(stack);
            }
        }
        // The list built here is the very object getCost later hands back to callers.
        levelCosts.set(level - 1, costList);
    }

    /**
     * Builds a plain stack, then sets the IN_RAID data component to true. The flag travels with
     * the stack returned by getCost and getItemCosts.
     */
    private static ItemStack firItem(net.minecraft.world.item.Item item, int count) {
        ItemStack stack = item(item, count);
        stack.set(ModDataComponents.IN_RAID.get(), true);
        return stack;
    }

    /**
     * The count goes straight to the ItemStack constructor with no range check here.
     */
    private static ItemStack item(net.minecraft.world.item.Item item, int count) {
        return new ItemStack(item, count);
    }

    /**
     * The result is recognised later by getRubCost and getItemCosts through its item being a
     * RublesItem, and getRubCost reads the stack's count.
     */
    private static ItemStack rub(int amount) {
        return RublesItem.create(amount);
    }

    /**
     * getItemCosts excludes this stack because its item is a USDItem. getRubCost never reads it.
     */
    private static ItemStack usd(int amount) {
        return USDItem.create(amount);
    }

    /**
     * The same handling as usd: getItemCosts excludes EURItem stacks, and getRubCost ignores them.
     */
    private static ItemStack eur(int amount) {
        return EURItem.create(amount);
    }

    /**
     * Looks up one level's requirements. It returns an immutable empty list for an unregistered
     * module, a level below 1, or a level above the highest registered, and for everything before
     * initCosts runs. Otherwise it returns the stored list itself rather than a copy, so changing
     * that list or its stacks changes the shared table. Example: getCost(CULTIST_CIRCLE, 2) yields
     * the rouble stack, then CAR_FIRST_AID_KIT with count 3.
     */
    public static List<ItemStack> getCost(HideoutModuleType type, int level) {
        List<List<ItemStack>> levelCosts = COSTS.get(type);
        // The null test comes first, so a module with no entry never reaches size(). The bounds
        // tests keep get(level - 1) within the list.
        if (levelCosts == null || level <= 0 || level > levelCosts.size()) {
            return List.of();
        }
        List<ItemStack> cost = levelCosts.get(level - 1);
        return cost != null ? cost : List.of();
    }

    /**
     * Asks HideoutData for the module's next level and looks it up with getCost. A non-positive
     * next level returns an empty list without a lookup. A level beyond the registered range also
     * comes back empty through getCost, so an empty result can mean there is no further level or
     * that the level is free, as with DEFECTIVE_WALL 1 to 3.
     */
    public static List<ItemStack> getNextUpgradeCost(HideoutData data, HideoutModuleType type) {
        int nextLevel = data.getNextLevel(type);
        if (nextLevel <= 0) {
            return List.of();
        }
        return getCost(type, nextLevel);
    }

    /**
     * Returns the modules and minimum levels that must be reached before building the given level.
     * The cases are tested top to bottom, and the first match returns a newly built array. Any
     * type and level pair not covered, including uncovered levels of a listed module such as
     * GENERATOR 1 or REST_SPACE 3, reaches the final return of type.getPrerequisites(). Example:
     * GENERATOR level 3 gives SECURITY 3 and VENTS 3.
     */
    public static HideoutModuleType.Prerequisite[] getPrerequisites(HideoutModuleType type, int level) {
        // AIR_FILTERING - no internal prerequisites
        // BITCOIN_FARM
        if (type == HideoutModuleType.BITCOIN_FARM) {
            // For a matched type with an unmatched level, such as level 1 here, control continues
            // through the later blocks and ends at the default.
            if (level == 2) {
                return new HideoutModuleType.Prerequisite[]{new HideoutModuleType.Prerequisite(HideoutModuleType.GENERATOR, 3)};
            }
            if (level == 3) {
                return new HideoutModuleType.Prerequisite[]{
                    new HideoutModuleType.Prerequisite(HideoutModuleType.SOLAR_POWER, 1),
                    new HideoutModuleType.Prerequisite(HideoutModuleType.WATER_COLLECTOR, 3)};
            }
        }
        // DEFECTIVE_WALL - no internal prerequisites
        // GEAR_RACK
        if (type == HideoutModuleType.GEAR_RACK) {
            if (level == 2) {
                return new HideoutModuleType.Prerequisite[]{new HideoutModuleType.Prerequisite(HideoutModuleType.HALL_OF_FAME, 1)};
            }
            if (level == 3) {
                return new HideoutModuleType.Prerequisite[]{new HideoutModuleType.Prerequisite(HideoutModuleType.HALL_OF_FAME, 2)};
            }
        }
        // GENERATOR
        if (type == HideoutModuleType.GENERATOR) {
            // GENERATOR's two levels both pair SECURITY and VENTS, moving from level 2 to level 3
            // of each.
            if (level == 2) {
                return new HideoutModuleType.Prerequisite[]{
                    new HideoutModuleType.Prerequisite(HideoutModuleType.SECURITY, 2),
                    new HideoutModuleType.Prerequisite(HideoutModuleType.VENTS, 2)};
            }
            if (level == 3) {
                return new HideoutModuleType.Prerequisite[]{
                    new HideoutModuleType.Prerequisite(HideoutModuleType.SECURITY, 3),
                    new HideoutModuleType.Prerequisite(HideoutModuleType.VENTS, 3)};
            }
        }
        // HALL_OF_FAME - no internal prerequisites
        // HEATING
        if (type == HideoutModuleType.HEATING) {
            if (level == 2) {
                return new HideoutModuleType.Prerequisite[]{new HideoutModuleType.Prerequisite(HideoutModuleType.VENTS, 1)};
            }
            if (level == 3) {
                return new HideoutModuleType.Prerequisite[]{
                    new HideoutModuleType.Prerequisite(HideoutModuleType.GENERATOR, 2),
                    new HideoutModuleType.Prerequisite(HideoutModuleType.WORKBENCH, 2)};
            }
        }
        // ILLUMINATION
        if (type == HideoutModuleType.ILLUMINATION) {
            if (level == 2) {
                return new HideoutModuleType.Prerequisite[]{new HideoutModuleType.Prerequisite(HideoutModuleType.GENERATOR, 1)};
            }
            if (level == 3) {
                return new HideoutModuleType.Prerequisite[]{
                    new HideoutModuleType.Prerequisite(HideoutModuleType.GENERATOR, 2),
                    new HideoutModuleType.Prerequisite(HideoutModuleType.WORKBENCH, 1)};
            }
        }
        // INTELLIGENCE_CENTER
        if (type == HideoutModuleType.INTELLIGENCE_CENTER) {
            // Three prerequisites at level 3 each. arePrerequisitesMet requires all of them.
            if (level == 2) {
                return new HideoutModuleType.Prerequisite[]{
                    new HideoutModuleType.Prerequisite(HideoutModuleType.SECURITY, 3),
                    new HideoutModuleType.Prerequisite(HideoutModuleType.MED_STATION, 3),
                    new HideoutModuleType.Prerequisite(HideoutModuleType.KITCHEN, 3)};
            }
            if (level == 3) {
                return new HideoutModuleType.Prerequisite[]{
                    new HideoutModuleType.Prerequisite(HideoutModuleType.WORKBENCH, 3),
                    new HideoutModuleType.Prerequisite(HideoutModuleType.GENERATOR, 3)};
            }
        }
        // KITCHEN
        if (type == HideoutModuleType.KITCHEN) {
            if (level == 2) {
                return new HideoutModuleType.Prerequisite[]{new HideoutModuleType.Prerequisite(HideoutModuleType.LAVATORY, 2)};
            }
            if (level == 3) {
                return new HideoutModuleType.Prerequisite[]{
                    new HideoutModuleType.Prerequisite(HideoutModuleType.GENERATOR, 2),
                    new HideoutModuleType.Prerequisite(HideoutModuleType.LAVATORY, 3),
                    new HideoutModuleType.Prerequisite(HideoutModuleType.STASH, 2)};
            }
        }
        // LAVATORY
        if (type == HideoutModuleType.LAVATORY) {
            if (level == 2) {
                return new HideoutModuleType.Prerequisite[]{
                    new HideoutModuleType.Prerequisite(HideoutModuleType.WATER_COLLECTOR, 1),
                    new HideoutModuleType.Prerequisite(HideoutModuleType.VENTS, 1)};
            }
            if (level == 3) {
                return new HideoutModuleType.Prerequisite[]{
                    new HideoutModuleType.Prerequisite(HideoutModuleType.VENTS, 2),
                    new HideoutModuleType.Prerequisite(HideoutModuleType.WATER_COLLECTOR, 2)};
            }
        }
        // MED_STATION
        if (type == HideoutModuleType.MED_STATION) {
            if (level == 2) {
                return new HideoutModuleType.Prerequisite[]{new HideoutModuleType.Prerequisite(HideoutModuleType.GENERATOR, 1)};
            }
            if (level == 3) {
                return new HideoutModuleType.Prerequisite[]{
                    new HideoutModuleType.Prerequisite(HideoutModuleType.GENERATOR, 2),
                    new HideoutModuleType.Prerequisite(HideoutModuleType.LAVATORY, 2)};
            }
        }
        // REST_SPACE
        if (type == HideoutModuleType.REST_SPACE && level == 2) {
            return new HideoutModuleType.Prerequisite[]{new HideoutModuleType.Prerequisite(HideoutModuleType.GENERATOR, 1)};
        }
        // SCAV_CASE - no internal prerequisites
        // SECURITY
        if (type == HideoutModuleType.SECURITY) {
            if (level == 2) {
                return new HideoutModuleType.Prerequisite[]{new HideoutModuleType.Prerequisite(HideoutModuleType.ILLUMINATION, 1)};
            }
            if (level == 3) {
                return new HideoutModuleType.Prerequisite[]{new HideoutModuleType.Prerequisite(HideoutModuleType.ILLUMINATION, 3)};
            }
        }
        // SHOOTING_RANGE
        if (type == HideoutModuleType.SHOOTING_RANGE && level == 2) {
            // Only SHOOTING_RANGE level 2 is hard-coded here. Levels 1 and 3 use the module's
            // default prerequisites.
            return new HideoutModuleType.Prerequisite[]{
                new HideoutModuleType.Prerequisite(HideoutModuleType.ILLUMINATION, 3),
                new HideoutModuleType.Prerequisite(HideoutModuleType.WORKBENCH, 2)};
        }
        // BITCOIN_FARM
        if (type == HideoutModuleType.BITCOIN_FARM) {
            if (level == 2) {
                return new HideoutModuleType.Prerequisite[]{new HideoutModuleType.Prerequisite(HideoutModuleType.GENERATOR, 3)};
            }
            if (level == 3) {
                return new HideoutModuleType.Prerequisite[]{
                    new HideoutModuleType.Prerequisite(HideoutModuleType.SOLAR_POWER, 1),
                    new HideoutModuleType.Prerequisite(HideoutModuleType.WATER_COLLECTOR, 3)};
            }
        }
        // STASH
        if (type == HideoutModuleType.STASH) {
            if (level == 2) {
                return new HideoutModuleType.Prerequisite[]{new HideoutModuleType.Prerequisite(HideoutModuleType.VENTS, 1)};
            }
            if (level == 3) {
                return new HideoutModuleType.Prerequisite[]{
                    new HideoutModuleType.Prerequisite(HideoutModuleType.VENTS, 2),
                    new HideoutModuleType.Prerequisite(HideoutModuleType.HEATING, 2)};
            }
            // Four prerequisites, each checked separately in arePrerequisitesMet. Any one below
            // its level makes the check fail.
            if (level == 4) {
                return new HideoutModuleType.Prerequisite[]{
                    new HideoutModuleType.Prerequisite(HideoutModuleType.GENERATOR, 3),
                    new HideoutModuleType.Prerequisite(HideoutModuleType.WORKBENCH, 3),
                    new HideoutModuleType.Prerequisite(HideoutModuleType.HEATING, 3),
                    new HideoutModuleType.Prerequisite(HideoutModuleType.INTELLIGENCE_CENTER, 2)};
            }
        }
        // VENTS
        if (type == HideoutModuleType.VENTS && level == 3) {
            // VENTS levels 1 and 2 have no case and fall back to the default prerequisites.
            return new HideoutModuleType.Prerequisite[]{new HideoutModuleType.Prerequisite(HideoutModuleType.GENERATOR, 2)};
        }
        // WATER_COLLECTOR
        if (type == HideoutModuleType.WATER_COLLECTOR) {
            if (level == 2) {
                return new HideoutModuleType.Prerequisite[]{new HideoutModuleType.Prerequisite(HideoutModuleType.WORKBENCH, 2)};
            }
            if (level == 3) {
                return new HideoutModuleType.Prerequisite[]{
                    new HideoutModuleType.Prerequisite(HideoutModuleType.GENERATOR, 3),
                    new HideoutModuleType.Prerequisite(HideoutModuleType.HEATING, 3)};
            }
        }
        // WEAPON_RACK
        if (type == HideoutModuleType.WEAPON_RACK) {
            if (level == 2) {
                return new HideoutModuleType.Prerequisite[]{
                    new HideoutModuleType.Prerequisite(HideoutModuleType.SHOOTING_RANGE, 2),
                    new HideoutModuleType.Prerequisite(HideoutModuleType.WORKBENCH, 2),
                    new HideoutModuleType.Prerequisite(HideoutModuleType.STASH, 3)};
            }
            if (level == 3) {
                return new HideoutModuleType.Prerequisite[]{
                    new HideoutModuleType.Prerequisite(HideoutModuleType.SHOOTING_RANGE, 3),
                    new HideoutModuleType.Prerequisite(HideoutModuleType.WORKBENCH, 3)};
            }
        }
        // WORKBENCH
        if (type == HideoutModuleType.WORKBENCH) {
            if (level == 2) {
                return new HideoutModuleType.Prerequisite[]{new HideoutModuleType.Prerequisite(HideoutModuleType.ILLUMINATION, 2)};
            }
            // WORKBENCH level 1 has no case, so it reaches the fallback below.
            if (level == 3) {
                return new HideoutModuleType.Prerequisite[]{
                    new HideoutModuleType.Prerequisite(HideoutModuleType.GENERATOR, 2),
                    new HideoutModuleType.Prerequisite(HideoutModuleType.STASH, 2)};
            }
        }
        // Fallback to default module prerequisites
        return type.getPrerequisites();
    }

    /**
     * Returns true only when every prerequisite from getPrerequisites has its module at or above
     * the required level and, for types that define one, HideoutData's total level reaches the
     * type's minimum. It stops at the first shortfall and checks neither item costs nor trader
     * requirements. Example: for GENERATOR level 2 with SECURITY at 2 and VENTS at 1, the VENTS
     * test 1 < 2 returns false.
     */
    public static boolean arePrerequisitesMet(HideoutData data, HideoutModuleType type, int level) {
        for (HideoutModuleType.Prerequisite prereq : getPrerequisites(type, level)) {
            // The comparison is strictly less-than, so a module at exactly the required level
            // passes.
            if (data.getModuleLevel(prereq.module()) < prereq.level()) {
                return false;
            }
        }
        // Reached only after all module checks pass, and applied only when hasMinTotalLevel is
        // true for the type.
        if (type.hasMinTotalLevel() && data.getTotalLevel() < type.getMinTotalLevel()) {
            return false;
        }
        return true;
    }

    /**
     * Pairs a trader id string, such as "mechanic", with a minimum level. Nothing in this class
     * checks the id against a list of traders.
     */
    public record TraderRequirement(String traderId, int level) {
    }

    /**
     * Returns the trader levels required for a module level, or null when there are none, not an
     * empty array, so callers must test for null before iterating. The cases are checked in order,
     * and the first match returns a new array. Example: MED_STATION level 3 gives two entries,
     * therapist 3 and skier 2. STASH levels 1 and 2 match no case and reach the final null.
     */
    public static TraderRequirement[] getTraderRequirement(HideoutModuleType type, int level) {
        // AIR_FILTERING - no trader prerequisites
        // GEAR_RACK
        if (type == HideoutModuleType.GEAR_RACK) {
            // Levels 1 to 3 map to ragman 2, 3 and 4. Any other GEAR_RACK level hits default and
            // returns null at once, without reaching the later checks.
            return switch (level) {
                case 1 -> new TraderRequirement[]{new TraderRequirement("ragman", 2)};
                case 2 -> new TraderRequirement[]{new TraderRequirement("ragman", 3)};
                case 3 -> new TraderRequirement[]{new TraderRequirement("ragman", 4)};
                default -> null;
            };
        }
        // GENERATOR
        if (type == HideoutModuleType.GENERATOR && level == 3) {
            return new TraderRequirement[]{new TraderRequirement("mechanic", 3)};
        }
        // HALL_OF_FAME
        if (type == HideoutModuleType.HALL_OF_FAME && level == 1) {
            return new TraderRequirement[]{new TraderRequirement("mechanic", 2)};
        }
        // HEATING
        if (type == HideoutModuleType.HEATING && level == 3) {
            return new TraderRequirement[]{new TraderRequirement("ragman", 2)};
        }
        // ILLUMINATION
        if (type == HideoutModuleType.ILLUMINATION && level == 3) {
            return new TraderRequirement[]{new TraderRequirement("mechanic", 2)};
        }
        // INTELLIGENCE_CENTER
        if (type == HideoutModuleType.INTELLIGENCE_CENTER) {
            if (level == 2) {
                return new TraderRequirement[]{new TraderRequirement("mechanic", 2)};
            }
            if (level == 3) {
                return new TraderRequirement[]{new TraderRequirement("prapor", 3)};
            }
        }
        // KITCHEN - no trader prerequisites
        // MED_STATION
        if (type == HideoutModuleType.MED_STATION) {
            // MED_STATION level 1 has no case and falls through to the final null.
            if (level == 2) {
                return new TraderRequirement[]{new TraderRequirement("therapist", 2)};
            }
            if (level == 3) {
                return new TraderRequirement[]{
                    new TraderRequirement("therapist", 3),
                    new TraderRequirement("skier", 2)};
            }
        }
        // REST_SPACE - no trader prerequisites
        // SCAV_CASE - no trader prerequisites
        // SECURITY
        if (type == HideoutModuleType.SECURITY && level == 3) {
            return new TraderRequirement[]{new TraderRequirement("mechanic", 2)};
        }
        // SHOOTING_RANGE - no trader prerequisites
        // SOLAR_POWER
        if (type == HideoutModuleType.SOLAR_POWER && level == 1) {
            return new TraderRequirement[]{new TraderRequirement("peacekeeper", 4)};
        }
        // STASH
        if (type == HideoutModuleType.STASH) {
            // Only STASH levels 3 and 4 carry trader requirements, each with two traders.
            if (level == 3) {
                return new TraderRequirement[]{
                    new TraderRequirement("prapor", 3),
                    new TraderRequirement("ragman", 3)};
            }
            if (level == 4) {
                return new TraderRequirement[]{
                    new TraderRequirement("peacekeeper", 4),
                    new TraderRequirement("ragman", 4)};
            }
        }
        // BITCOIN_FARM - no trader prerequisites
        // WATER_COLLECTOR
        if (type == HideoutModuleType.WATER_COLLECTOR) {
            // WATER_COLLECTOR level 1 has no trader requirement. Levels 2 and 3 require jaeger at
            // the matching level.
            if (level == 2) {
                return new TraderRequirement[]{new TraderRequirement("jaeger", 2)};
            }
            if (level == 3) {
                return new TraderRequirement[]{new TraderRequirement("jaeger", 3)};
            }
        }
        // WEAPON_RACK
        if (type == HideoutModuleType.WEAPON_RACK) {
            // mechanic 2, 3 and 4 for levels 1 to 3. Because these are if-tests rather than a
            // switch, any other level continues to the final null instead of returning early.
            if (level == 1) {
                return new TraderRequirement[]{new TraderRequirement("mechanic", 2)};
            }
            if (level == 2) {
                return new TraderRequirement[]{new TraderRequirement("mechanic", 3)};
            }
            if (level == 3) {
                return new TraderRequirement[]{new TraderRequirement("mechanic", 4)};
            }
        }
        // WORKBENCH
        if (type == HideoutModuleType.WORKBENCH) {
            // WORKBENCH level 1 has no case and gets null.
            if (level == 2) {
                return new TraderRequirement[]{new TraderRequirement("mechanic", 2)};
            }
            if (level == 3) {
                return new TraderRequirement[]{new TraderRequirement("mechanic", 3)};
            }
        }
        // All other modules and levels - no trader prerequisites
        return null;
    }

    /**
     * Returns the count of the first stack whose item is a RublesItem, or 0 when there is none,
     * including for an empty list. USD and EUR stacks are ignored, so STASH level 4's list reports
     * 0. Because the value is the stack's count, it matches the amount given to rub(...) only if
     * RublesItem.create stores that amount as the count.
     */
    public static int getRubCost(List<ItemStack> cost) {
        for (ItemStack stack : cost) {
            // Only the first rouble stack is read, so a list holding two would report the first
            // one's count.
            if (stack.getItem() instanceof RublesItem) {
                return stack.getCount();
            }
        }
        return 0;
    }

    /**
     * Returns a new list of every stack whose item is not a RublesItem, USDItem or EURItem, in the
     * original order. The stacks are the same objects as in the input, not copies. Example:
     * GENERATOR level 1 gives just the SPARK_PLUG stack of 1, and VENTS level 1 gives an empty
     * list.
     */
    public static List<ItemStack> getItemCosts(List<ItemStack> cost) {
        List<ItemStack> items = new ArrayList<>();
        for (ItemStack stack : cost) {
            // Currency is recognised by item class, so any stack of these types is excluded
            // whatever its count or components.
            if (!(stack.getItem() instanceof RublesItem)
                    && !(stack.getItem() instanceof USDItem)
                    && !(stack.getItem() instanceof EURItem)) {
                items.add(stack);
            }
        }
        return items;
    }
}
