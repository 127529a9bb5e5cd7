/*
 * Holds the game's fixed catalogue of quests and answers lookups over it. When the class loads,
 * buildQuests constructs every Quest in a fixed order, copies them into an unmodifiable list and
 * stores it in ALL_QUESTS; nothing afterwards adds, removes or replaces entries. The three query
 * methods each scan that list from the start, so their results keep declaration order and each
 * lookup costs time in proportion to the catalogue size. Each quest's name, description and
 * objective text keys come from three helpers built from the quest id and KEY_NAMESPACE, so every
 * quest id written here needs matching entries under those keys in the language data.
 */
package syvilor.quest;

import syvilor.skill.Skill;
import syvilor.uniform.LowerClothing;
import syvilor.uniform.UpperClothing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Static registry of every {@link Quest} in the game.
 *
 * <p>Quests are grouped into three cycles:
 *
 * <ul>
 *   <li><b>Story</b> — progression quests.</li>
 *   <li><b>Daily</b> — short repeatable quests.</li>
 *   <li><b>Weekly</b> — heavier repeatables with larger rewards.</li>
 * </ul>
 */
public final class QuestData {

    /**
     * Used only in translation keys. Item ids in the objectives write "syvilor:" out as
     * literals, so changing this constant renames every quest's language keys but leaves every
     * item id as it is.
     */
    private static final String KEY_NAMESPACE = "syvilor";

    /**
     * Filled once during class initialisation. KEY_NAMESPACE is a compile-time constant declared
     * above, so the key helpers already see its value while buildQuests runs. If building any
     * quest throws, the exception surfaces as an initialisation error on first use of QuestData,
     * and the class then stays unusable for the rest of the run.
     */
    private static final List<Quest> ALL_QUESTS = buildQuests();

    /**
     * Private and empty so no instance can be created; every member is static.
     */
    private QuestData() {}

    /** Returns every quest defined in the game, in declaration order. */
    public static List<Quest> getAll() {
        // Hands back the shared list itself, not a copy. It came from List.copyOf, so callers
        // cannot add, remove or set entries, and repeated calls return the same object.
        return ALL_QUESTS;
    }

    /** Returns every quest assigned to the given trader id. */
    public static List<Quest> getQuestsForTrader(String traderId) {
        // A new list on each call, filled by a full scan, so the result keeps the order in which
        // buildQuests added the quests. For example, "skier" gives the skier story quests first,
        // then daily_scrap_pickup, then weekly_stockpile.
        List<Quest> result = new ArrayList<>();
        // Only reads the shared list, which is never written after class initialisation, so
        // concurrent callers all see the same contents.
        for (Quest q : ALL_QUESTS) {
            // Exact, case-sensitive match, so "Prapor" finds nothing. Because equals is called on
            // the stored id, a null argument matches no quest and yields an empty list rather than
            // an exception, provided traderId() never returns null.
            if (q.traderId().equals(traderId)) {
                result.add(q);
            }
        }
        // Read-only wrapper over a list nothing else holds, so the returned contents are fixed. An
        // unknown trader id gives an empty list, never null.
        return Collections.unmodifiableList(result);
    }

    /** Returns every quest in the given cycle. */
    public static List<Quest> getByCycle(QuestCycle cycle) {
        // Cycle membership comes only from the last constructor argument, not from the id prefix
        // or the quest's place in buildQuests. ragman_killa_style is added after the weekly block
        // but is STORY, so it is the last entry returned for QuestCycle.STORY.
        List<Quest> result = new ArrayList<>();
        for (Quest q : ALL_QUESTS) {
            // Enum constants are compared by identity. A null cycle matches nothing and returns an
            // empty list, since every quest here is built with a named cycle constant.
            if (q.cycle() == cycle) {
                result.add(q);
            }
        }
        // Same read-only wrapping as getQuestsForTrader, so a cycle with no quests gives an empty
        // list, not null.
        return Collections.unmodifiableList(result);
    }

    /** Returns the quest with the given id, or {@code null} if not found. */
    public static Quest findById(String questId) {
        // Linear scan where the first match wins. Nothing in this class checks ids for uniqueness,
        // so if two entries ever shared an id, the later one could not be found here, while getAll
        // and both filters would still return both.
        for (Quest q : ALL_QUESTS) {
            // Exact, case-sensitive match. A null questId matches no quest and falls through to
            // the null return.
            if (q.id().equals(questId)) return q;
        }
        // No exception is thrown for an unknown id, so callers must check for null before using
        // the result.
        return null;
    }

    // -------------------------------------------------------------------------
    // Quest builders
    // -------------------------------------------------------------------------

    private static List<Quest> buildQuests() {
        // Mutable only while building. Entries are appended in the order shown, and that order is
        // what getAll and both filters return. Trader ids are plain strings repeated in each call,
        // so a misspelt trader id leaves the quest out of getQuestsForTrader for the intended
        // trader.
        List<Quest> list = new ArrayList<>();

        // The quest id is repeated in its nameKey, descKey and objKey calls, and each copy must
        // match the first argument exactly. A typo in one copy builds a key under a different id,
        // and that text would not be found for this quest. This KILL_SCAV objective passes
        // "customs" in the string slot, where most kill objectives here pass an empty string.
        list.add(new Quest(
            "prapor_debut", "prapor",
            nameKey("prapor_debut"), descKey("prapor_debut"),
            List.of(
                new QuestObjective(QuestType.KILL_SCAV, "customs", 5,
                    objKey("prapor_debut", 0))
            ),
            new QuestReward(0.10f, 3000, 80_000), 1, QuestCycle.STORY));

        // HANDOVER_ITEM objectives name an item by its full namespaced id plus a count; here that
        // is three of syvilor:military_power_filter.
        list.add(new Quest(
            "prapor_delivery", "prapor",
            nameKey("prapor_delivery"), descKey("prapor_delivery"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:military_power_filter", 3,
                    objKey("prapor_delivery", 0))
            ),
            new QuestReward(0.10f, 1500, 5_000), 2, QuestCycle.STORY));

        // At 30, this is the largest handover count among the story quests; weekly handovers go up
        // to 10.
        list.add(new Quest(
            "prapor_ammo_run", "prapor",
            nameKey("prapor_ammo_run"), descKey("prapor_ammo_run"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:7_62x39_ps", 30,
                    objKey("prapor_ammo_run", 0))
            ),
            new QuestReward(0.12f, 1800, 7_000), 3, QuestCycle.STORY));

        // Two objectives of different types in one quest. Their objKey indices 0 and 1 follow
        // their positions in the list, as in every quest here, so the language data needs both
        // .obj.0 and .obj.1 for this id.
        list.add(new Quest(
            "prapor_operation", "prapor",
            nameKey("prapor_operation"), descKey("prapor_operation"),
            List.of(
                new QuestObjective(QuestType.KILL_SCAV, "", 10,
                    objKey("prapor_operation", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:spark_plug", 2,
                    objKey("prapor_operation", 1))
            ),
            new QuestReward(0.20f, 2500, 8_000), 5, QuestCycle.STORY));

        // Uses KILL_ANY, a separate QuestType from KILL_SCAV and KILL_PMC, with an empty qualifier
        // string.
        list.add(new Quest(
            "prapor_shootout_picnic", "prapor",
            nameKey("prapor_shootout_picnic"), descKey("prapor_shootout_picnic"),
            List.of(
                new QuestObjective(QuestType.KILL_ANY, "", 15,
                    objKey("prapor_shootout_picnic", 0))
            ),
            new QuestReward(0.10f, 3000, 92_000), 1, QuestCycle.STORY));

        // A single KILL_SCAV objective with count 20; unlike prapor_debut, it passes an empty
        // qualifier.
        list.add(new Quest(
            "prapor_scout", "prapor",
            nameKey("prapor_scout"), descKey("prapor_scout"),
            List.of(
                new QuestObjective(QuestType.KILL_SCAV, "", 20,
                    objKey("prapor_scout", 0))
            ),
            new QuestReward(0.18f, 3200, 10_000), 6, QuestCycle.STORY));

        list.add(new Quest(
            "prapor_supplies", "prapor",
            nameKey("prapor_supplies"), descKey("prapor_supplies"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:electric_motor", 3,
                    objKey("prapor_supplies", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:power_supply_unit", 2,
                    objKey("prapor_supplies", 1))
            ),
            new QuestReward(0.15f, 3000, 12_000), 8, QuestCycle.STORY));

        // Each weapon is a separate objective with count 1, so each needs its own objective key,
        // at indices 0 and 1.
        list.add(new Quest(
            "prapor_firepower", "prapor",
            nameKey("prapor_firepower"), descKey("prapor_firepower"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:akm", 1,
                    objKey("prapor_firepower", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:ak74", 1,
                    objKey("prapor_firepower", 1))
            ),
            new QuestReward(0.25f, 5000, 25_000), 11, QuestCycle.STORY));

        // Uses the Quest overload that takes two ints between the reward and the cycle, where most
        // quests here pass one. The second value is 2 here and in prapor_grenadier, and 4 in the
        // two quests below that pass 36.
        list.add(new Quest(
            "prapor_ice_cream_cones", "prapor",
            nameKey("prapor_ice_cream_cones"), descKey("prapor_ice_cream_cones"),
            List.of(new QuestObjective(QuestType.HANDOVER_ITEM, "syvilor:ak74_6l31_mag60", 3, objKey("prapor_ice_cream_cones", 0))),
            new QuestReward(0.25f, 10_000, 189_750), 6, 2, QuestCycle.STORY));

        // The longest Quest overload adds a list of QuestGrant after the two ints; here it carries
        // five of syvilor:f1_grenade. The grant is passed separately from the QuestReward, which
        // uses the plain three-value form.
        list.add(new Quest(
            "prapor_grenadier", "prapor",
            nameKey("prapor_grenadier"), descKey("prapor_grenadier"),
            List.of(new QuestObjective(QuestType.KILL_WITH_GRENADE, "", 12, objKey("prapor_grenadier", 0))),
            new QuestReward(0.25f, 10_000, 189_750),
            6, 2,
            List.of(new QuestGrant("syvilor:f1_grenade", 5)), QuestCycle.STORY));

        // Shares its reward values and its two ints (36, 4) with prapor_art_of_explosion below,
        // but uses the plain QuestReward form without skill rewards.
        list.add(new Quest(
            "prapor_regulated_materials", "prapor",
            nameKey("prapor_regulated_materials"), descKey("prapor_regulated_materials"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM, "syvilor:military_battery", 1, objKey("prapor_regulated_materials", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM, "syvilor:ofz_shell", 3, objKey("prapor_regulated_materials", 1)))
            , new QuestReward(1.50f, 65_000, 460_000), 36, 4, QuestCycle.STORY));

        // QuestReward has an overload whose fourth argument is a list of QuestSkillReward; this
        // quest lists two skills with value 4 each. Its KILL_WITH_GRENADE objective passes "pmc"
        // as the qualifier, while prapor_grenadier passes an empty string.
        list.add(new Quest(
            "prapor_art_of_explosion", "prapor",
            nameKey("prapor_art_of_explosion"), descKey("prapor_art_of_explosion"),
            List.of(new QuestObjective(QuestType.KILL_WITH_GRENADE, "pmc", 20, objKey("prapor_art_of_explosion", 0))),
            new QuestReward(1.50f, 65_000, 460_000,
                List.of(new QuestSkillReward(Skill.GRENADE_LAUNCHERS, 4),
                        new QuestSkillReward(Skill.UNDERBARREL_LAUNCHERS, 4))), 36, 4, QuestCycle.STORY));

        // Goes back to the single-int Quest overload used by most story quests.
        list.add(new Quest(
            "prapor_trophy", "prapor",
            nameKey("prapor_trophy"), descKey("prapor_trophy"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:usec_dogtag", 5,
                    objKey("prapor_trophy", 0))
            ),
            new QuestReward(0.30f, 7000, 40_000), 15, QuestCycle.STORY));

        // First therapist quest. From here, each trader's story quests are grouped together, and
        // in every group after prapor's the single int rises from one entry to the next, e.g.
        // therapist 1, 2, 3, 5, 7, 12, 16. Nothing in the code enforces this ordering.
        list.add(new Quest(
            "therapist_first_aid", "therapist",
            nameKey("therapist_first_aid"), descKey("therapist_first_aid"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:aseptic_bandage", 5,
                    objKey("therapist_first_aid", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:salewa", 2,
                    objKey("therapist_first_aid", 1))
            ),
            new QuestReward(0.20f, 2000, 6_000), 1, QuestCycle.STORY));

        list.add(new Quest(
            "therapist_bloodwork", "therapist",
            nameKey("therapist_bloodwork"), descKey("therapist_bloodwork"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:medical_bloodset", 2,
                    objKey("therapist_bloodwork", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:disposable_syringe", 4,
                    objKey("therapist_bloodwork", 1))
            ),
            new QuestReward(0.15f, 1600, 6_500), 2, QuestCycle.STORY));

        list.add(new Quest(
            "therapist_shortage", "therapist",
            nameKey("therapist_shortage"), descKey("therapist_shortage"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:gas_mask_air_filter", 2,
                    objKey("therapist_shortage", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:splint", 3,
                    objKey("therapist_shortage", 1))
            ),
            new QuestReward(0.15f, 1800, 8_000), 3, QuestCycle.STORY));

        // Three objectives, so keys .obj.0 through .obj.2 are needed. syvilor:water_bottle here is
        // the same item id that jaeger_provisions and daily_forage ask for.
        list.add(new Quest(
            "therapist_rations", "therapist",
            nameKey("therapist_rations"), descKey("therapist_rations"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:oatflakes", 3,
                    objKey("therapist_rations", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:sugar", 2,
                    objKey("therapist_rations", 1)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:water_bottle", 3,
                    objKey("therapist_rations", 2))
            ),
            new QuestReward(0.15f, 2200, 9_000), 5, QuestCycle.STORY));

        list.add(new Quest(
            "therapist_vitamins", "therapist",
            nameKey("therapist_vitamins"), descKey("therapist_vitamins"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:ololo_multivitamins", 3,
                    objKey("therapist_vitamins", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:saline_solution", 2,
                    objKey("therapist_vitamins", 1))
            ),
            new QuestReward(0.20f, 3000, 12_000), 7, QuestCycle.STORY));

        // Three handovers with counts 1, 2 and 4. Each count belongs to its own objective, so
        // nothing here sums or links them.
        list.add(new Quest(
            "therapist_pharmacy", "therapist",
            nameKey("therapist_pharmacy"), descKey("therapist_pharmacy"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:surv12", 1,
                    objKey("therapist_pharmacy", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:cms", 2,
                    objKey("therapist_pharmacy", 1)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:analgin", 4,
                    objKey("therapist_pharmacy", 2))
            ),
            new QuestReward(0.30f, 5000, 20_000), 12, QuestCycle.STORY));

        // Its single int, 16, is the highest in the therapist group, which makes it the last step
        // of the rising sequence noted above.
        list.add(new Quest(
            "therapist_ledx", "therapist",
            nameKey("therapist_ledx"), descKey("therapist_ledx"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:ledx_skin_transilluminator", 1,
                    objKey("therapist_ledx", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:ophthalmoscope", 1,
                    objKey("therapist_ledx", 1))
            ),
            new QuestReward(0.40f, 9000, 60_000), 16, QuestCycle.STORY));

        // The same item id can appear in several quests and cycles; syvilor:spark_plug is asked
        // for here, in prapor_operation, daily_scrap_pickup and weekly_stockpile. Each objective
        // is independent data, and nothing here links their counts.
        list.add(new Quest(
            "skier_supplier", "skier",
            nameKey("skier_supplier"), descKey("skier_supplier"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:spark_plug", 4,
                    objKey("skier_supplier", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:capacitors", 3,
                    objKey("skier_supplier", 1))
            ),
            new QuestReward(0.15f, 1500, 5_000), 1, QuestCycle.STORY));

        list.add(new Quest(
            "skier_looting", "skier",
            nameKey("skier_looting"), descKey("skier_looting"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:ssd_drive", 3,
                    objKey("skier_looting", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:working_lcd", 2,
                    objKey("skier_looting", 1))
            ),
            new QuestReward(0.20f, 3000, 10_000), 4, QuestCycle.STORY));

        list.add(new Quest(
            "skier_fabrics", "skier",
            nameKey("skier_fabrics"), descKey("skier_fabrics"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:cordura_polyamide_fabric", 3,
                    objKey("skier_fabrics", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:ripstop_fabric", 2,
                    objKey("skier_fabrics", 1))
            ),
            new QuestReward(0.18f, 3400, 14_000), 6, QuestCycle.STORY));

        list.add(new Quest(
            "skier_contraband", "skier",
            nameKey("skier_contraband"), descKey("skier_contraband"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:apollo_soyuz_cigarettes", 4,
                    objKey("skier_contraband", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:kvass", 2,
                    objKey("skier_contraband", 1))
            ),
            new QuestReward(0.22f, 4000, 16_000), 9, QuestCycle.STORY));

        // Three handover objectives with indices 0 to 2; the counts 2, 2 and 1 are set per
        // objective.
        list.add(new Quest(
            "skier_tools", "skier",
            nameKey("skier_tools"), descKey("skier_tools"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:bulbex_cable_cutter", 2,
                    objKey("skier_tools", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:phase_control_relay", 2,
                    objKey("skier_tools", 1)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:nixxor_lens", 1,
                    objKey("skier_tools", 2))
            ),
            new QuestReward(0.25f, 4500, 18_000), 10, QuestCycle.STORY));

        // Pairs a KILL_PMC objective that has an empty qualifier with a single handover. Its int,
        // 18, is the highest among skier quests.
        list.add(new Quest(
            "skier_vip", "skier",
            nameKey("skier_vip"), descKey("skier_vip"),
            List.of(
                new QuestObjective(QuestType.KILL_PMC, "", 4,
                    objKey("skier_vip", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:secure_container_alpha", 1,
                    objKey("skier_vip", 1))
            ),
            new QuestReward(0.35f, 8000, 50_000), 18, QuestCycle.STORY));

        // The peacekeeper group starts at 2 rather than 1; the groups do not share a common
        // starting value.
        list.add(new Quest(
            "peacekeeper_introduction", "peacekeeper",
            nameKey("peacekeeper_introduction"), descKey("peacekeeper_introduction"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:military_flash_drive", 1,
                    objKey("peacekeeper_introduction", 0))
            ),
            new QuestReward(0.15f, 1500, 6_000), 2, QuestCycle.STORY));

        list.add(new Quest(
            "peacekeeper_optics", "peacekeeper",
            nameKey("peacekeeper_optics"), descKey("peacekeeper_optics"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:eotech_xps3_2", 1,
                    objKey("peacekeeper_optics", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:mfi_hk_mount", 1,
                    objKey("peacekeeper_optics", 1))
            ),
            new QuestReward(0.20f, 3500, 18_000), 7, QuestCycle.STORY));

        list.add(new Quest(
            "peacekeeper_intel", "peacekeeper",
            nameKey("peacekeeper_intel"), descKey("peacekeeper_intel"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:intelligence_folder", 2,
                    objKey("peacekeeper_intel", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:topographic_survey_maps", 1,
                    objKey("peacekeeper_intel", 1))
            ),
            new QuestReward(0.25f, 4500, 22_000), 10, QuestCycle.STORY));

        // A single KILL_PMC objective with count 3 and no handover, one of the few story quests
        // built only from a kill objective.
        list.add(new Quest(
            "peacekeeper_enforcement", "peacekeeper",
            nameKey("peacekeeper_enforcement"), descKey("peacekeeper_enforcement"),
            List.of(
                new QuestObjective(QuestType.KILL_PMC, "", 3,
                    objKey("peacekeeper_enforcement", 0))
            ),
            new QuestReward(0.30f, 6000, 35_000), 13, QuestCycle.STORY));

        list.add(new Quest(
            "peacekeeper_comms", "peacekeeper",
            nameKey("peacekeeper_comms"), descKey("peacekeeper_comms"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:military_cofdm_transmitter", 1,
                    objKey("peacekeeper_comms", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:gps_signal_amplifier_unit", 1,
                    objKey("peacekeeper_comms", 1))
            ),
            new QuestReward(0.35f, 9000, 55_000), 16, QuestCycle.STORY));

        // First ragman story quest. ragman_killa_style, also ragman and STORY, is added much
        // later, after the weekly block, so getQuestsForTrader("ragman") lists it after
        // daily_rag_cloth and weekly_armoury.
        list.add(new Quest(
            "ragman_dress_code", "ragman",
            nameKey("ragman_dress_code"), descKey("ragman_dress_code"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:scav_vest", 1,
                    objKey("ragman_dress_code", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:ghost_balaclava", 1,
                    objKey("ragman_dress_code", 1))
            ),
            new QuestReward(0.15f, 1200, 5_000), 1, QuestCycle.STORY));

        // syvilor:paca is also asked for, in a count of 2, by weekly_armoury, whose trader is
        // likewise ragman.
        list.add(new Quest(
            "ragman_bodyguard", "ragman",
            nameKey("ragman_bodyguard"), descKey("ragman_bodyguard"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:paca", 1,
                    objKey("ragman_bodyguard", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:6b23_1", 1,
                    objKey("ragman_bodyguard", 1))
            ),
            new QuestReward(0.20f, 2600, 11_000), 4, QuestCycle.STORY));

        list.add(new Quest(
            "ragman_carry_weight", "ragman",
            nameKey("ragman_carry_weight"), descKey("ragman_carry_weight"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:berkut", 1,
                    objKey("ragman_carry_weight", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:pilgrim", 1,
                    objKey("ragman_carry_weight", 1))
            ),
            new QuestReward(0.22f, 3600, 15_000), 7, QuestCycle.STORY));

        list.add(new Quest(
            "ragman_head_count", "ragman",
            nameKey("ragman_head_count"), descKey("ragman_head_count"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:6b47_ratnik_bsh_helmet", 1,
                    objKey("ragman_head_count", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:lshz_lightweight_helmet", 1,
                    objKey("ragman_head_count", 1))
            ),
            new QuestReward(0.28f, 5000, 26_000), 11, QuestCycle.STORY));

        list.add(new Quest(
            "ragman_fabric_supply", "ragman",
            nameKey("ragman_fabric_supply"), descKey("ragman_fabric_supply"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:aramid_fiber_fabric", 4,
                    objKey("ragman_fabric_supply", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:fleece_fabric", 3,
                    objKey("ragman_fabric_supply", 1))
            ),
            new QuestReward(0.30f, 7000, 38_000), 14, QuestCycle.STORY));

        // Start of the mechanic story quests. This trader id also appears on two daily quests and
        // one weekly, and getQuestsForTrader returns all of them together in declaration order.
        list.add(new Quest(
            "mechanic_first_job", "mechanic",
            nameKey("mechanic_first_job"), descKey("mechanic_first_job"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:wd40", 2,
                    objKey("mechanic_first_job", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:fireklean_gun_lube", 1,
                    objKey("mechanic_first_job", 1))
            ),
            new QuestReward(0.15f, 1500, 6_000), 2, QuestCycle.STORY));

        list.add(new Quest(
            "mechanic_spare_parts", "mechanic",
            nameKey("mechanic_spare_parts"), descKey("mechanic_spare_parts"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:metal_spare_parts", 4,
                    objKey("mechanic_spare_parts", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:bundle_of_wires", 3,
                    objKey("mechanic_spare_parts", 1))
            ),
            new QuestReward(0.20f, 2800, 12_000), 5, QuestCycle.STORY));

        list.add(new Quest(
            "mechanic_processors", "mechanic",
            nameKey("mechanic_processors"), descKey("mechanic_processors"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:virtex_programmable_processor", 1,
                    objKey("mechanic_processors", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:vpx_flash_storage_module", 1,
                    objKey("mechanic_processors", 1))
            ),
            new QuestReward(0.25f, 4200, 20_000), 9, QuestCycle.STORY));

        // Three single-count handovers, so the language data needs .obj.0, .obj.1 and .obj.2 under
        // mechanic_toolkit.
        list.add(new Quest(
            "mechanic_toolkit", "mechanic",
            nameKey("mechanic_toolkit"), descKey("mechanic_toolkit"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:toolset", 1,
                    objKey("mechanic_toolkit", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:electric_drill", 1,
                    objKey("mechanic_toolkit", 1)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:set_of_files_master", 1,
                    objKey("mechanic_toolkit", 2))
            ),
            new QuestReward(0.28f, 5500, 30_000), 12, QuestCycle.STORY));

        list.add(new Quest(
            "mechanic_thermals", "mechanic",
            nameKey("mechanic_thermals"), descKey("mechanic_thermals"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:iridium_military_thermal_vision_module", 1,
                    objKey("mechanic_thermals", 0))
            ),
            new QuestReward(0.40f, 11_000, 80_000), 17, QuestCycle.STORY));

        // Jaeger's story quests close this block; everything appended after it is daily or weekly,
        // except ragman_killa_style.
        list.add(new Quest(
            "jaeger_into_the_woods", "jaeger",
            nameKey("jaeger_into_the_woods"), descKey("jaeger_into_the_woods"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:hunting_matches", 2,
                    objKey("jaeger_into_the_woods", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:dry_fuel", 2,
                    objKey("jaeger_into_the_woods", 1))
            ),
            new QuestReward(0.15f, 1200, 4_500), 1, QuestCycle.STORY));

        list.add(new Quest(
            "jaeger_survivalist", "jaeger",
            nameKey("jaeger_survivalist"), descKey("jaeger_survivalist"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:water_filter", 1,
                    objKey("jaeger_survivalist", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:aquamari", 2,
                    objKey("jaeger_survivalist", 1))
            ),
            new QuestReward(0.20f, 2400, 10_000), 4, QuestCycle.STORY));

        // Mixes a KILL_SCAV count of 15 with a handover of one syvilor:mp133, in that objective
        // order.
        list.add(new Quest(
            "jaeger_hunter", "jaeger",
            nameKey("jaeger_hunter"), descKey("jaeger_hunter"),
            List.of(
                new QuestObjective(QuestType.KILL_SCAV, "", 15,
                    objKey("jaeger_hunter", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:mp133", 1,
                    objKey("jaeger_hunter", 1))
            ),
            new QuestReward(0.25f, 3800, 16_000), 8, QuestCycle.STORY));

        list.add(new Quest(
            "jaeger_provisions", "jaeger",
            nameKey("jaeger_provisions"), descKey("jaeger_provisions"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:mre", 2,
                    objKey("jaeger_provisions", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:water_bottle", 3,
                    objKey("jaeger_provisions", 1))
            ),
            new QuestReward(0.25f, 4600, 20_000), 11, QuestCycle.STORY));

        // Asks for two syvilor:f1_grenade as a handover, the same item id that prapor_grenadier
        // hands out as a QuestGrant.
        list.add(new Quest(
            "jaeger_trophy_hunt", "jaeger",
            nameKey("jaeger_trophy_hunt"), descKey("jaeger_trophy_hunt"),
            List.of(
                new QuestObjective(QuestType.KILL_PMC, "", 2,
                    objKey("jaeger_trophy_hunt", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:f1_grenade", 2,
                    objKey("jaeger_trophy_hunt", 1))
            ),
            new QuestReward(0.35f, 8000, 45_000), 15, QuestCycle.STORY));

        // ---------------------------------------------------------------------
        // Daily quests — short, repeatable, simple objectives.
        // ---------------------------------------------------------------------

        list.add(new Quest(
            "daily_scav_hunt", "prapor",
            nameKey("daily_scav_hunt"), descKey("daily_scav_hunt"),
            List.of(
                new QuestObjective(QuestType.KILL_SCAV, "", 8,
                    objKey("daily_scav_hunt", 0))
            ),
            new QuestReward(0.05f, 800, 12_000), 1, QuestCycle.DAILY));

        // Daily quests use the same Quest and QuestReward forms as story quests. Only the cycle
        // constant sets them apart, so getByCycle(QuestCycle.DAILY) finds them by that constant,
        // not by the daily_ prefix.
        list.add(new Quest(
            "daily_medic_run", "therapist",
            nameKey("daily_medic_run"), descKey("daily_medic_run"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:aseptic_bandage", 3,
                    objKey("daily_medic_run", 0))
            ),
            new QuestReward(0.05f, 700, 9_000), 1, QuestCycle.DAILY));

        // Asks for the same two item ids as skier_supplier, in smaller counts (2 and 2 against 4
        // and 3).
        list.add(new Quest(
            "daily_scrap_pickup", "skier",
            nameKey("daily_scrap_pickup"), descKey("daily_scrap_pickup"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:spark_plug", 2,
                    objKey("daily_scrap_pickup", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:capacitors", 2,
                    objKey("daily_scrap_pickup", 1))
            ),
            new QuestReward(0.05f, 900, 11_000), 1, QuestCycle.DAILY));

        list.add(new Quest(
            "daily_electronics", "mechanic",
            nameKey("daily_electronics"), descKey("daily_electronics"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:electric_motor", 1,
                    objKey("daily_electronics", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:ssd_drive", 1,
                    objKey("daily_electronics", 1))
            ),
            new QuestReward(0.05f, 1100, 14_000), 5, QuestCycle.DAILY));

        // Count 1 is the smallest objective count used anywhere here. Nothing in this class checks
        // counts, so a zero or negative value would be passed to QuestObjective as written.
        list.add(new Quest(
            "daily_pmc_contract", "peacekeeper",
            nameKey("daily_pmc_contract"), descKey("daily_pmc_contract"),
            List.of(
                new QuestObjective(QuestType.KILL_PMC, "", 1,
                    objKey("daily_pmc_contract", 0))
            ),
            new QuestReward(0.08f, 1500, 20_000), 8, QuestCycle.DAILY));

        list.add(new Quest(
            "daily_rag_cloth", "ragman",
            nameKey("daily_rag_cloth"), descKey("daily_rag_cloth"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:ripstop_fabric", 2,
                    objKey("daily_rag_cloth", 0))
            ),
            new QuestReward(0.05f, 800, 10_000), 1, QuestCycle.DAILY));

        list.add(new Quest(
            "daily_forage", "jaeger",
            nameKey("daily_forage"), descKey("daily_forage"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:water_bottle", 2,
                    objKey("daily_forage", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:dry_fuel", 1,
                    objKey("daily_forage", 1))
            ),
            new QuestReward(0.05f, 750, 9_500), 1, QuestCycle.DAILY));

        // The second mechanic daily. Its id must stay distinct from daily_electronics so that
        // findById and the language keys can tell the two apart.
        list.add(new Quest(
            "daily_scrap_metal", "mechanic",
            nameKey("daily_scrap_metal"), descKey("daily_scrap_metal"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:metal_spare_parts", 3,
                    objKey("daily_scrap_metal", 0))
            ),
            new QuestReward(0.05f, 950, 12_500), 3, QuestCycle.DAILY));

        // ---------------------------------------------------------------------
        // Weekly quests — heavier objectives, larger rewards.
        // ---------------------------------------------------------------------

        list.add(new Quest(
            "weekly_purge", "prapor",
            nameKey("weekly_purge"), descKey("weekly_purge"),
            List.of(
                new QuestObjective(QuestType.KILL_SCAV, "", 40,
                    objKey("weekly_purge", 0))
            ),
            new QuestReward(0.20f, 6000, 60_000), 3, QuestCycle.WEEKLY));

        // Weekly quests are also picked out only by QuestCycle.WEEKLY; the shared weekly_ prefix
        // is just part of the id string.
        list.add(new Quest(
            "weekly_stockpile", "skier",
            nameKey("weekly_stockpile"), descKey("weekly_stockpile"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:spark_plug", 10,
                    objKey("weekly_stockpile", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:capacitors", 8,
                    objKey("weekly_stockpile", 1))
            ),
            new QuestReward(0.25f, 8000, 75_000), 5, QuestCycle.WEEKLY));

        list.add(new Quest(
            "weekly_field_surgeon", "therapist",
            nameKey("weekly_field_surgeon"), descKey("weekly_field_surgeon"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:salewa", 5,
                    objKey("weekly_field_surgeon", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:splint", 6,
                    objKey("weekly_field_surgeon", 1))
            ),
            new QuestReward(0.25f, 7000, 65_000), 6, QuestCycle.WEEKLY));

        // A single KILL_PMC objective with count 6, against the single-kill daily_pmc_contract
        // from the same trader.
        list.add(new Quest(
            "weekly_headhunter", "peacekeeper",
            nameKey("weekly_headhunter"), descKey("weekly_headhunter"),
            List.of(
                new QuestObjective(QuestType.KILL_PMC, "", 6,
                    objKey("weekly_headhunter", 0))
            ),
            new QuestReward(0.35f, 12_000, 120_000), 12, QuestCycle.WEEKLY));

        list.add(new Quest(
            "weekly_armoury", "ragman",
            nameKey("weekly_armoury"), descKey("weekly_armoury"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:paca", 2,
                    objKey("weekly_armoury", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:scavbackpack", 3,
                    objKey("weekly_armoury", 1))
            ),
            new QuestReward(0.30f, 9000, 90_000), 8, QuestCycle.WEEKLY));

        list.add(new Quest(
            "weekly_workshop", "mechanic",
            nameKey("weekly_workshop"), descKey("weekly_workshop"),
            List.of(
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:wd40", 5,
                    objKey("weekly_workshop", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:metal_spare_parts", 8,
                    objKey("weekly_workshop", 1))
            ),
            new QuestReward(0.30f, 9500, 95_000), 7, QuestCycle.WEEKLY));

        // Last weekly entry. The STORY quest that follows is appended after it, so insertion order
        // does not group quests by cycle.
        list.add(new Quest(
            "weekly_woodsman", "jaeger",
            nameKey("weekly_woodsman"), descKey("weekly_woodsman"),
            List.of(
                new QuestObjective(QuestType.KILL_SCAV, "", 25,
                    objKey("weekly_woodsman", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:mre", 3,
                    objKey("weekly_woodsman", 1))
            ),
            new QuestReward(0.28f, 8500, 80_000), 6, QuestCycle.WEEKLY));

        // ── Ragman: Killa Style ───────────────────────────────────────────────────
        // Kill Killa five times, then hand over a Maska helmet and face shield.
        // Rewards the Scav Tac upper and lower clothing set.

        list.add(new Quest(
            "ragman_killa_style", "ragman",
            nameKey("ragman_killa_style"), descKey("ragman_killa_style"),
            List.of(
                new QuestObjective(QuestType.KILL_BOSS, "killa", 5,
                    objKey("ragman_killa_style", 0)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:maska_1sch_helmet", 1,
                    objKey("ragman_killa_style", 1)),
                new QuestObjective(QuestType.HANDOVER_ITEM,
                    "syvilor:maska_1sch_face_shield", 1,
                    objKey("ragman_killa_style", 2))
            ),
            new QuestReward(0.40f, 15_000, 60_000,
                UpperClothing.SCAV_TAC, LowerClothing.SCAV_TAC),
            15, QuestCycle.STORY));

        // List.copyOf gives the unmodifiable list that getAll hands out directly. It throws
        // NullPointerException if any entry is null, which would abort class initialisation. The
        // local ArrayList is not kept.
        return List.copyOf(list);
    }

    /**
     * Builds the display-name key. Example: nameKey("prapor_debut") gives
     * "quest.syvilor.prapor_debut.name". The language entries must use exactly this string.
     */
    private static String nameKey(String questId) {
        // Plain concatenation with no check on questId, so a null id puts the literal text "null"
        // into the key instead of throwing.
        return "quest." + KEY_NAMESPACE + "." + questId + ".name";
    }

    /**
     * Same shape as nameKey, ending in ".desc". Example: descKey("skier_vip") gives
     * "quest.syvilor.skier_vip.desc".
     */
    private static String descKey(String questId) {
        // Built the same way as nameKey with only the suffix changed, so both keys for one quest
        // share the quest.syvilor.<id> prefix.
        return "quest." + KEY_NAMESPACE + "." + questId + ".desc";
    }

    /**
     * The index is appended as a plain decimal with no padding. Example:
     * objKey("therapist_rations", 2) gives "quest.syvilor.therapist_rations.obj.2". Nothing
     * checks the index against the quest's actual objective count.
     */
    private static String objKey(String questId, int index) {
        // The int is converted in decimal, including a minus sign for negatives; index -1 would
        // give ".obj.-1". Every call in buildQuests passes 0, 1 or 2.
        return "quest." + KEY_NAMESPACE + "." + questId + ".obj." + index;
    }
}
