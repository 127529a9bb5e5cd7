/*
 * Rolls loot in two forms: generate() places configured loot-table entries into a GridInventory
 * for a container, while rollScavBodyLoot and rollKillaLoot return plain item lists for bodies.
 * For containers, the table is copied, shuffled and stripped of map-restricted entries. applyEntry
 * then turns each entry into stacks, and tryAdd rolls the chance and places each stack, counting
 * one per stack placed against a cap. Guns on every path come from a createLoaded* builder that
 * fills the magazine with one round type and chambers it. finishWeapon or finishAirDropWeapon then
 * sets durability and rolls mods, always testing a copy before changing the real stack. Every roll
 * draws from the one Random passed in, so for a seeded Random the order of calls fixes the
 * outcome, and adding or moving a roll shifts every later result.
 */
package syvilor.loot;

import syvilor.component.ModDataComponents;
import syvilor.config.LootContainerConfigManager;
import syvilor.config.LootTableConfigManager;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.items.ModItems;
import syvilor.items.ammo.AmmoItem;
import syvilor.items.category.ItemCategory;
import syvilor.items.category.ItemCategoryRegistry;
import syvilor.items.currency.BScoinItem;
import syvilor.items.currency.RublesItem;
import syvilor.items.currency.USDItem;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.FiringMode;
import syvilor.items.firearm.M4A1Item;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.firearm.preset.WeaponPresets;
import syvilor.items.weaponmod.ADARWoodenStockItem;
import syvilor.items.weaponmod.AR15Barrel145Item;
import syvilor.items.weaponmod.ModHost;
import syvilor.items.weaponmod.WeaponModItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Populates an opened container's inventory from the config loot tables.
 * <ul>
 *   <li>{@link #generate}: up to {@value #MAX_LOOT_ITEMS} separately rolled items.</li>
 *   <li>{@link #generate} air drop: up to {@value #MAX_AIR_DROP_ITEMS} items over several shuffled passes.</li>
 * </ul>
 * When nothing was placed, entries are retried as guaranteed rolls until one lands.
 */
public class ContainerLootGenerator {

    /** Minimum loot items in every container generation. */
    private static final int MIN_LOOT_ITEMS = 1;
    /** Maximum loot items in a generic container. */
    private static final int MAX_LOOT_ITEMS = 2;
    /** Maximum loot items in an air drop. */
    private static final int MAX_AIR_DROP_ITEMS = 60;
    /** Food / drink / meds are rarer in containers. */
    private static final double CONTAINER_CONSUMABLE_CHANCE_MULTIPLIER = 0.6;

    /**
     * Overload with no map name. Entries in MAP_RESTRICTED_ITEMS are then always dropped, because
     * allowedOnMap needs the required map name to equal the given one, and no string equals null.
     */
    public static void generate(LootContainerType type, GridInventory inv, Random rand) {
        generate(type, inv, rand, null);
    }

    /** Map-restricted items are only kept when {@code mapName} matches their map. */
    public static void generate(LootContainerType type, GridInventory inv, Random rand, String mapName) {
        // Works on a new list, so the shuffle and removeIf below never change the list the config
        // manager returned.
        List<LootTableConfigManager.LootEntry> entries = new ArrayList<>(LootTableConfigManager.getTable(type));
        // Shuffles before filtering. removeIf keeps relative order, so the result is the same
        // random order with the restricted entries taken out.
        Collections.shuffle(entries, rand);
        entries.removeIf(e -> !allowedOnMap(e, mapName));
        boolean airDrop = AirDropVariant.isAirDrop(type);
        // cap counts stacks placed in the grid, not item units: one stack of 40 rounds counts as
        // 1.
        int cap = airDrop ? MAX_AIR_DROP_ITEMS : MAX_LOOT_ITEMS;
        int placed = 0;
        // Air drop: shuffle + many passes so rolls are not tied to table order.
        int fillPasses = airDrop ? 6 : 1;

        // Generic containers make one pass over the shuffled entries. Air drops make up to six
        // passes and reshuffle before each later one, so a single entry can land several times in
        // one drop. The loop ends as soon as cap is reached.
        for (int pass = 0; pass < fillPasses && placed < cap; pass++) {
            if (pass > 0) Collections.shuffle(entries, rand);
            for (LootTableConfigManager.LootEntry e : entries) {
                if (placed >= cap) break;
                // The remaining budget goes down with each entry, so an entry that adds several
                // stacks (extra copies, or a weapon plus its magazine) can never push placed past
                // cap. For example, cap 60 with 58 placed gives a budget of 2.
                placed += applyEntry(type, inv, e, rand, false, cap - placed);
            }
        }

        // Nothing placed: retry entries as guaranteed rolls until one lands.
        if (placed < MIN_LOOT_ITEMS) {
            for (LootTableConfigManager.LootEntry e : entries) {
                // Guaranteed mode skips the chance roll, and budget 1 allows a single stack, so a
                // WEAPON entry adds the gun without its magazine. If the grid rejects every entry,
                // or the filtered list is empty, the container stays empty.
                if (applyEntry(type, inv, e, rand, true, 1) > 0) {
                    return;
                }
            }
        }
    }

    /**
     * Items that only spawn on a particular map (item id to map name).
     */
    private static final java.util.Map<String, String> MAP_RESTRICTED_ITEMS = java.util.Map.of(
            "syvilor:voron_note", "customs"
    );

    /**
     * Items not listed in MAP_RESTRICTED_ITEMS always pass. A listed item passes only on an exact,
     * case-sensitive match of the map name.
     */
    private static boolean allowedOnMap(LootTableConfigManager.LootEntry e, String mapName) {
        String required = MAP_RESTRICTED_ITEMS.get(e.item());
        return required == null || required.equals(mapName);
    }

    /**
     * @param guaranteed true to skip the chance roll
     * @param budget     max items this entry may add (air drops use large budgets)
     * @return items added to the grid (0 or more)
     */
    private static int applyEntry(LootContainerType type, GridInventory inv,
                                  LootTableConfigManager.LootEntry e, Random rand,
                                  boolean guaranteed, int budget) {
        // Each branch yields the number of stacks that landed in the grid. It yields 0 when the
        // chance roll fails, the id does not resolve or the grid has no room.
        return switch (e.kind()) {
            case ITEM -> {
                // An unresolvable id gives air, which every branch treats as "place nothing"
                // rather than as an error.
                Item item = resolveItem(e.item());
                if (item == Items.AIR) {
                    yield 0;
                }
                // A firearm or ammo item named by a plain ITEM entry is placed as one stack. A gun
                // arrives loaded through createLootWeapon, and ammo becomes a single stack whose
                // size is the rolled count. Unlike the WEAPON kind, no spare magazine is added.
                if (item instanceof FirearmItem || item instanceof AmmoItem) {
                    ItemStack proto = item instanceof FirearmItem gun
                            ? createLootWeapon(item, rand)
                            : new ItemStack(item, rollCount(e, rand));
                    // finishAirDropWeapon returns at once for anything that is not a FirearmItem,
                    // so an ammo stack passes through unchanged.
                    if (AirDropVariant.isAirDrop(type)) {
                        finishAirDropWeapon(proto, rand);
                    }
                    yield tryAdd(type, inv, proto, e.chance(), rand, guaranteed, budget);
                }
                // Any other item is placed as separate one-item stacks, one per rolled unit. For
                // example, with countMin 2 and countMax 4 a roll of 3 means the first stack must
                // pass the chance roll, and then up to two more follow as guaranteed copies.
                int roll = rollCount(e, rand);
                int added = tryAdd(type, inv, new ItemStack(item), e.chance(), rand, guaranteed, budget);
                // Extra copies stop at the roll count, at the budget, or at the first copy the
                // grid cannot fit. None are tried if the first stack failed.
                for (int i = 1; i < roll && added > 0 && added < budget; i++) {
                    // Chance 100 with guaranteed true ties every extra copy to the first roll
                    // instead of rolling it again.
                    int extra = tryAdd(type, inv, new ItemStack(item), 100, rand, true, budget - added);
                    if (extra == 0) {
                        break;
                    }
                    added += extra;
                }
                yield added;
            }
            case WEAPON -> {
                Item item = resolveItem(e.item());
                if (item == Items.AIR) {
                    yield 0;
                }
                // The WEAPON kind always goes through createLootWeapon. An id that is not a
                // firearm comes back as a plain stack, since only a FirearmItem gets loaded.
                ItemStack proto = createLootWeapon(item, rand);
                if (AirDropVariant.isAirDrop(type)) {
                    finishAirDropWeapon(proto, rand);
                }
                // Places the gun and then maybe one loaded magazine for it, so this entry can add
                // up to two stacks.
                yield tryAddWeaponWithLoadedMag(type, inv, proto, e.chance(), rand, guaranteed, budget);
            }
            case AMMO -> {
                // Passes the minimum and the width of the inclusive range, countMax - countMin +
                // 1. For example, 10 to 30 gives a width of 21.
                ItemStack ammo = LootValueTier.rollAmmo(rand,
                        e.countMin(),
                        e.countMax() - e.countMin() + 1);
                yield tryAdd(type, inv, ammo, e.chance(), rand, guaranteed, budget);
            }
            // Each currency entry builds one stack that holds the whole rolled amount.
            case RUBLES -> tryAdd(type, inv, RublesItem.create(rollCount(e, rand)), e.chance(), rand, guaranteed, budget);
            case USD -> tryAdd(type, inv, USDItem.create(rollCount(e, rand)), e.chance(), rand, guaranteed, budget);
            case BSCOIN -> tryAdd(type, inv, BScoinItem.create(rollCount(e, rand)), e.chance(), rand, guaranteed, budget);
        };
    }

    private static Item resolveItem(String itemId) {
        // Null, empty and unparsable ids, and ids the registry lookup gives nothing for, all
        // become Items.AIR, so callers need only one check.
        if (itemId == null || itemId.isEmpty()) return Items.AIR;
        ResourceLocation id = ResourceLocation.tryParse(itemId);
        if (id == null) return Items.AIR;
        Item item = BuiltInRegistries.ITEM.get(id);
        return item != null ? item : Items.AIR;
    }

    private static int rollCount(LootTableConfigManager.LootEntry e, Random rand) {
        // A flat or inverted range returns countMin and never calls nextInt. nextInt would throw
        // for a bound of zero or below.
        if (e.countMax() <= e.countMin()) {
            return e.countMin();
        }
        // The range is inclusive. For example, countMin 2 and countMax 5 give 2 + nextInt(4), so 2
        // to 5.
        return e.countMin() + rand.nextInt(e.countMax() - e.countMin() + 1);
    }

    /**
     * Places a single stack. It returns 0 for a spent budget, a failed roll or no room in the
     * grid, and 1 otherwise.
     */
    private static int tryAdd(LootContainerType type, GridInventory inv, ItemStack stack,
                              int chance, Random rand, boolean guaranteed, int budget) {
        // A spent budget refuses before any random draw, so no roll is used up.
        if (budget <= 0) {
            return 0;
        }
        if (!guaranteed) {
            // nextInt(100) is 0 to 99, so an effective chance of 0 never passes and 100 or more
            // always does. The chance is first adjusted for the container type and for
            // consumables.
            if (rand.nextInt(100) >= effectiveEntryChance(type, stack, chance)) {
                return 0;
            }
        }
        // The footprint comes from the size registry for this stack. addItem finds room itself and
        // returns false when nothing fits, which counts as 0.
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack);
        return inv.addItem(new GridItem(stack, size.width(), size.height())) ? 1 : 0;
    }

    private static int effectiveEntryChance(LootContainerType type, ItemStack stack, int baseChance) {
        // The config manager adjusts the base chance for this container type before the consumable
        // penalty is applied.
        int chance = LootContainerConfigManager.effectiveChance(type, baseChance);
        if (isContainerConsumable(stack)) {
            // Consumables keep 60% of their chance, rounded, but never fall below 1. For example,
            // 40 becomes 24, and 1 becomes round(0.6) = 1.
            return Math.max(1, (int) Math.round(chance * CONTAINER_CONSUMABLE_CHANCE_MULTIPLIER));
        }
        return chance;
    }

    /**
     * Null or empty stacks are never consumables. Otherwise the item's registered category
     * decides.
     */
    private static boolean isContainerConsumable(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return false;
        }
        ItemCategory cat = ItemCategoryRegistry.getCategory(stack.getItem());
        return cat == ItemCategory.FOOD
                || cat == ItemCategory.DRINK
                || cat == ItemCategory.Medkit
                || cat == ItemCategory.Pills
                || cat == ItemCategory.Injury_treatment;
    }

    /**
     * Returns 0, 1 or 2: the gun, then possibly one loaded magazine for it.
     */
    private static int tryAddWeaponWithLoadedMag(LootContainerType type, GridInventory inv,
                                                 ItemStack weapon, int chance, Random rand,
                                                 boolean guaranteed, int budget) {
        // The magazine is tried only when the gun landed and budget remains. Guaranteed fallbacks
        // with budget 1 therefore place the gun alone.
        int placed = tryAdd(type, inv, weapon, chance, rand, guaranteed, budget);
        if (placed == 0 || budget - placed <= 0) {
            return placed;
        }
        // 65 is the base chance for the magazine, adjusted per container type like the entry
        // chance. A guaranteed entry places it with no roll.
        return placed + tryAddLoadedMagForWeapon(type, inv, weapon, 65, rand, guaranteed, budget - placed);
    }

    private static int tryAddLoadedMagForWeapon(LootContainerType type, GridInventory inv,
                                                ItemStack weapon, int chance, Random rand,
                                                boolean guaranteed, int budget) {
        if (budget <= 0) {
            return 0;
        }
        if (!guaranteed) {
            // Unlike tryAdd, this skips the consumable penalty. It also draws its roll before
            // checking whether the weapon has a magazine at all.
            if (rand.nextInt(100) >= LootContainerConfigManager.effectiveChance(type, chance)) {
                return 0;
            }
        }
        if (!(weapon.getItem() instanceof FirearmItem gun)) {
            return 0;
        }
        // A gun that reports no magazine item gets no spare, and the roll above has still been
        // used up.
        Item magItem = gun.getMagazineItem();
        if (magItem == null) {
            return 0;
        }
        // Passing the gun's caliber makes the magazine's rounds match what the gun fires, not the
        // magazine's own caliber.
        ItemStack mag = createLoadedMagazine(magItem, rand, gun.getCaliber());
        if (mag.isEmpty()) {
            return 0;
        }
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(mag);
        return inv.addItem(new GridItem(mag, size.width(), size.height())) ? 1 : 0;
    }

    /**
     * Weapon with its default mods and 1/3–full rounds matching its caliber.
     */
    public static ItemStack createLootWeapon(Item item, Random rand) {
        // Starts from a bare stack. Default mods are installed explicitly just below.
        ItemStack weapon = new ItemStack(item);
        if (item instanceof FirearmItem gun) {
            gun.installDefaultMods(weapon);
            // A caliber with no tier mapping gives null. The gun is then returned with its default
            // mods but no rounds written.
            String roundId = rollWeaponRoundId(item, gun, rand);
            if (roundId == null) {
                return weapon;
            }
            // Clamped to at least 1, so the range below stays valid even when the gun reports no
            // capacity.
            int capacity = Math.max(1, gun.getMaxMagazine());
            int minRounds = Math.max(1, capacity / 3);
            // Loads between a third and a full magazine, inclusive. For example, capacity 30 gives
            // minRounds 10 and 10 + nextInt(21), so 10 to 30. Capacity 2 gives minRounds 1, so 1
            // to 2.
            int roundCount = minRounds + rand.nextInt(capacity - minRounds + 1);
            List<String> rounds = new ArrayList<>();
            for (int i = 0; i < roundCount; i++) {
                rounds.add(roundId);
            }
            // The rounds are written and the magazine marked loaded before chambering, so
            // chamberFromMag works on the new rounds.
            gun.setMagazineRounds(weapon, rounds);
            gun.setMagazineLoaded(weapon, true);
            gun.chamberFromMag(weapon);
        }
        return weapon;
    }

    /**
     * Loaded magazine using loot-tier rounds of the magazine's own caliber.
     */
    private static ItemStack createLoadedMagazine(Item magItem, Random rand) {
        return createLoadedMagazine(magItem, rand, null);
    }

    /**
     * Loaded magazine whose rounds match {@code caliber} when given, otherwise
     * the magazine's own caliber.
     */
    private static ItemStack createLoadedMagazine(Item magItem, Random rand, @Nullable String caliber) {
        ItemStack mag = new ItemStack(magItem);
        // Only M9A3Mag17Item magazines get a round list here. Any other magazine comes back as its
        // default instance.
        if (magItem instanceof M9A3Mag17Item typedMag) {
            // A given caliber wins over the magazine's own, so a spare placed next to a gun
            // matches that gun.
            String roundId = caliber != null
                    ? rollRoundIdForCaliber(caliber, rand)
                    : rollMagazineRoundId(magItem, rand);
            // With no tier for the caliber, the magazine's default instance is returned.
            if (roundId == null) {
                return magItem.getDefaultInstance();
            }
            int capacity = typedMag.getCapacity();
            int minRounds = Math.max(1, capacity / 3);
            // Uses the same third-to-full fill as createLootWeapon. For example, a 17-round
            // magazine gets 5 + nextInt(13), so 5 to 17.
            int roundCount = minRounds + rand.nextInt(capacity - minRounds + 1);
            List<String> rounds = new ArrayList<>();
            for (int i = 0; i < roundCount; i++) {
                rounds.add(roundId);
            }
            M9A3Mag17Item.setRounds(mag, rounds);
            return mag;
        }
        return magItem.getDefaultInstance();
    }

    /** Pick a loot-tier round for a detachable magazine by its caliber string. */
    @Nullable
    private static String rollMagazineRoundId(Item magItem, Random rand) {
        // Magazines that are not M9A3Mag17Item give a null caliber, which rollRoundIdForCaliber
        // answers with null.
        String caliber = magItem instanceof M9A3Mag17Item typedMag ? typedMag.getCaliber() : null;
        return rollRoundIdForCaliber(caliber, rand);
    }

    /** Pick a loot-tier round for a weapon's internal box by its caliber. */
    @Nullable
    private static String rollWeaponRoundId(Item weaponItem, FirearmItem gun, Random rand) {
        // Only the gun's caliber matters. The item argument plays no part in the result.
        return rollRoundIdForCaliber(gun.getCaliber(), rand);
    }

    /**
     * The canonical loot-tier round id for the given caliber string, or
     * {@code null} when we have no matching tier (caller falls back).
     */
    @Nullable
    private static String rollRoundIdForCaliber(@Nullable String caliber, Random rand) {
        // Calibers must match these strings exactly. Any spelling not listed gives null, and
        // callers then fall back.
        if (caliber == null) return null;
        return switch (caliber) {
            // 9x19mm and 12x70mm use this class's own scav round rolls instead of a LootValueTier
            // table.
            case "9x19mm" -> rollScavPistolRound(rand);
            case "12x70mm" -> rollScavShotgunRound(rand);
            case "7.62x39mm" -> LootValueTier.roll762x39RoundId(rand);
            case "5.45x39mm" -> LootValueTier.roll545x39RoundId(rand);
            case "5.56x45mm" -> LootValueTier.roll556x45RoundId(rand);
            case "7.62x51mm NATO" -> LootValueTier.roll762x51RoundId(rand);
            case ".366 TKM" -> LootValueTier.roll366TkmRoundId(rand);
            // 7.62x54mmR always gives one fixed round id, with no random draw.
            case "7.62x54mmR" -> "syvilor:7_62x54r_lps";
            default -> null;
        };
    }

    /**
     * Killa's AKMS round is picked uniformly from these. The same id then fills the gun and both
     * spare magazines, and through itemFor762x39RoundId it names the loose ammo item too.
     */
    private static final String[] KILLA_762X39_ROUNDS = {
            "syvilor:7_62x39_bp",
            "syvilor:7_62x39_pp",
            "syvilor:7_62x39_t45m"
    };

    /**
     * Order matters here. rollKillaLoot takes index 0 when its coin flip is true and pairs it with
     * AMMO_9X19_AP_6_3, and takes index 1 with AMMO_9X19_LUGER_CCI.
     */
    private static final String[] KILLA_9X19_ROUNDS = {
            "syvilor:9x19_ap_6_3",
            "syvilor:9x19_luger_cci"
    };

    /** Scale applied to the food and drink chances on scav bodies. */
    private static final float SCAV_FOOD_CHANCE_SCALE = 0.45f;
    /** Scale applied to the medical and supply chances on scav bodies. */
    private static final float SCAV_SUPPLY_CHANCE_SCALE = 0.50f;
    /**
     * MP5: MFI HK mount, with an optional XPS3-2 on the mount.
     */
    private static final int MP5_MFI_HK_MOUNT_CHANCE = 20;
    /**
     * Rolled only after the MFI mount has been chosen, so about 20% × 35% = 7% of these MP5s carry
     * the optic.
     */
    private static final int MP5_XPS3_2_CHANCE = 35;

    // HX5 handguard on the MP5.
    private static final int MP5_HX5_HANDGUARD_CHANCE = 35;
    // Dovetail mount on the OP-SKS receiver.
    private static final int OPSKS_DOVETAIL_CHANCE = 25;
    // B-11 handguard on the AKS-74U.
    private static final int AKS74U_B11_HANDGUARD_CHANCE = 35;
    // KAC RIS handguard on the M4A1.
    private static final int M4A1_KAC_RIS_CHANCE = 30;
    // Scav weapon mod chances (percent).
    private static final int SCAV_MISSING_DUST_COVER_CHANCE = 25;
    private static final int SCAV_ALT_HANDGUARD_CHANCE = 50;
    private static final int SCAV_VFG_CHANCE = 40;
    // B-19/B-30/MTU handguards may carry an optional XPS3-2 scope.
    private static final int SCAV_B19_XPS3_2_CHANCE = 25;
    private static final int SCAV_M4A1_XPS3_2_CHANCE = 20;
    private static final int SCAV_DOG_LEG_RAIL_CHANCE = 12;
    private static final int SCAV_PBS1_CHANCE = 7;
    private static final int SCAV_DOG_LEG_XPS_CHANCE = 45;
    private static final int SCAV_M4A1_MK12_CHANCE = 18;
    private static final int SCAV_M4A1_SOPMOD_CHANCE = 15;
    private static final int SCAV_ROTOR43_CHANCE = 7;
    /**
     * Rolled only when the M4A1's sight slot holds the carry handle. That check comes before the
     * draw.
     */
    private static final int SCAV_M4A1_A2_REAR_SIGHT_CHANCE = 20;
    // Multiplier on mod chances for air-dropped weapons.
    private static final float AIR_DROP_MOD_CHANCE_SCALE = 2.5f;

    // Drum and extended magazine swaps.
    private static final int SCAV_MOLOT_DRUM_CHANCE = 12;
    /**
     * X5 drum: filled to 25–50 in finishWeapon, and only on guns whose magazine check accepts it.
     */
    private static final int SCAV_X5_DRUM_CHANCE = 12;
    /**
     * 6L31 magazine: filled to 30–60 when the gun accepts it.
     */
    private static final int SCAV_6L31_MAG_CHANCE  = 10;

    /**
     * Chance a scav wearing a rig gets a mag-fed weapon instead of an
     * internal-feed one.
     */
    private static final int RIG_MAG_WEAPON_CHANCE = 70;

    /**
     * Spare magazines next to a mag-fed weapon: one always, a second and then
     * a third at these chances.
     */
    private static final int SCAV_SECOND_SPARE_MAG_CHANCE = 55;
    /**
     * Rolled only after the second magazine landed. So a scav has one spare always, two at 55%,
     * and three at 0.55 × 0.20 = 11%.
     */
    private static final int SCAV_THIRD_SPARE_MAG_CHANCE  = 20;

    /**
     * Chance of 15–40 loose rounds matching the caliber of the gun.
     */
    private static final int SCAV_LOOSE_AMMO_CHANCE = 75;

    /**
     * Lower bound of the loose-ammo stack, passed as the minimum to the LootValueTier ammo rolls.
     */
    private static final int SCAV_LOOSE_AMMO_MIN    = 15;

    /**
     * Width in the same min-plus-width form the AMMO entry passes, so a minimum of 15 and a width
     * of 26 give 15 to 40 rounds.
     */
    private static final int SCAV_LOOSE_AMMO_SPREAD = 26;

    /**
     * Chance a scav Mosin spawns with the sniper preset.
     */
    private static final int MOSIN_SNIPER_PRESET_CHANCE = 2;

    /** % chance a scav 12x70 round is a slug rather than buckshot. */
    private static final int SLUG_CHAMBER_CHANCE = 15;

    /** % chance a scav 9x19mm round is M882 rather than PST gzh. */
    private static final int M882_CHAMBER_CHANCE = 35;

    /** Vityaz magazine with 30 rounds of one 9x19 type. */
    private static ItemStack loadedVityazMag(String round) {
        // Always exactly 30 copies, written with the static setter on M9A3Mag17Item. The count is
        // not read from the magazine.
        ItemStack mag = ModItems.VITYAZ_MAG_30.get().getDefaultInstance();
        List<String> rounds = new ArrayList<>();
        for (int i = 0; i < 30; i++) rounds.add(round);
        M9A3Mag17Item.setRounds(mag, rounds);
        return mag;
    }

    /** Replace every round currently in the weapon's magazine with one round type, then chamber. */
    private static void fillMagazine(ItemStack stack, FirearmItem gun, String round) {
        // Capacity here is the number of rounds already in the magazine, not the gun's maximum. A
        // Molot filled to 75 keeps 75, and a magazine with no rounds is left untouched.
        int capacity = gun.getMagazineRounds(stack).size();
        if (capacity <= 0) return;
        List<String> rounds = new ArrayList<>(capacity);
        for (int i = 0; i < capacity; i++) rounds.add(round);
        gun.setMagazineRounds(stack, rounds);
        // Chambering comes after the rewrite, so the chamber takes the new round type.
        gun.chamberFromMag(stack);
    }

    /** Loaded 30-round AKM mag for Killa's spare mags. */
    private static ItemStack loadedAkmMag(String round) {
        // Built the same way as loadedVityazMag: a fixed 30 rounds of one type.
        ItemStack mag = ModItems.AKM_MAG_30.get().getDefaultInstance();
        List<String> rounds = new ArrayList<>();
        for (int i = 0; i < 30; i++) rounds.add(round);
        M9A3Mag17Item.setRounds(mag, rounds);
        return mag;
    }

    /**
     * Fixed loadout for Killa: rig, armor, Maska helmet, an AKMS or a Vityaz
     * with spare mags and ammo, grenades and meds.
     */
    public static List<ItemStack> rollKillaLoot(Random rand) {
        List<ItemStack> result = new ArrayList<>();
        // The rig is a coin flip between two models. The armor and helmet are fixed.
        result.add(new ItemStack(rand.nextBoolean() ? ModItems.COMMANDO.get() : ModItems.M43_A.get()));
        result.add(new ItemStack(ModItems.ARMOR_6B13_M.get()));
        // Maska-1SCh with its face shield in the visor slot.
        ItemStack maska = new ItemStack(ModItems.MASKA_1SCH_HELMET.get());
        // The face shield goes in only if the helmet item acts as a mod host. Otherwise the bare
        // helmet is added.
        if (maska.getItem() instanceof ModHost helmet) {
            helmet.installMod(maska, "visor", new ItemStack(ModItems.MASKA_1SCH_FACE_SHIELD.get()));
        }
        result.add(maska);

        // Weapon: AKMS with rail, XPS3-0 and Molot drum, or a Vityaz; even odds.
        switch (rand.nextInt(2)) {
            case 0 -> {
                // The round is picked before the gun is built. createLoadedAKMS rolls its own
                // round, but fillMagazine below replaces it, so the gun, spares and loose ammo all
                // match.
                String round = KILLA_762X39_ROUNDS[rand.nextInt(KILLA_762X39_ROUNDS.length)];
                // finishBossWeapon sets near-mint durability, installs default mods and runs the
                // boss mod rolls first. The fixed rail and drum below are applied on top of
                // whatever those rolls gave.
                ItemStack akm = finishBossWeapon(createLoadedAKMS(rand), rand);
                if (akm.getItem() instanceof FirearmItem akmGun) {
                    // The XPS3-0 goes onto the rail before the rail is placed in the gun's
                    // gas_block slot.
                    ItemStack troy = ModItems.TROY_FULL_LENGTH_RAIL.get().getDefaultInstance();
                    if (troy.getItem() instanceof ModHost rail) {
                        rail.installMod(troy, "scope", ModItems.EOTECH_XPS3_0.get().getDefaultInstance());
                    }
                    akmGun.installMod(akm, "gas_block", troy);
                    // A chance of 100 always passes nextInt(100) < 100. With capacity and minFill
                    // both 75, the Molot is filled to exactly 75 when the gun accepts it.
                    // Otherwise the gun keeps its magazine.
                    fitDrumMagazine(akm, akmGun, rand, ModItems.MOLOT_MAG_75.get(), 100, 75, 75);
                    // Rewrites every round to Killa's pick and keeps the count the drum step left.
                    fillMagazine(akm, akmGun, round);
                }
                result.add(akm);
                result.add(loadedAkmMag(round));
                result.add(loadedAkmMag(round));
                // 15 + nextInt(16) gives 15 to 30 loose rounds of the chosen type.
                result.add(new ItemStack(LootValueTier.itemFor762x39RoundId(round), 15 + rand.nextInt(16)));
            }
            default -> {
                boolean ap = rand.nextBoolean();
                // The same ap flag picks the round id here and the loose ammo item below, so the
                // two always agree.
                String round = KILLA_9X19_ROUNDS[ap ? 0 : 1];
                ItemStack vityaz = finishBossWeapon(createLoadedVityaz(rand), rand);
                if (vityaz.getItem() instanceof FirearmItem vityazGun) {
                    // The handguard is set directly and replaces any handguard the boss roll
                    // chose.
                    FirearmItem.setHandguard(vityaz,
                            ModItems.MOE_AKM_HANDGUARD_BLACK.get().getDefaultInstance());
                    fillMagazine(vityaz, vityazGun, round);
                }
                result.add(vityaz);
                result.add(loadedVityazMag(round));
                result.add(loadedVityazMag(round));
                // 20 + nextInt(20) gives 20 to 39 loose rounds.
                result.add(new ItemStack(ap
                        ? ModItems.AMMO_9X19_AP_6_3.get()
                        : ModItems.AMMO_9X19_LUGER_CCI.get(), 20 + rand.nextInt(20)));
            }
        }

        // 3 F1 grenades, 2 salewa, 1 vaseline.
        for (int i = 0; i < 3; i++) {
            result.add(new ItemStack(ModItems.F1_GRENADE.get()));
        }
        result.add(new ItemStack(ModItems.SALEWA.get()));
        result.add(new ItemStack(ModItems.SALEWA.get()));
        result.add(new ItemStack(ModItems.VASELINE_BALM.get()));
        return result;
    }

    public static List<ItemStack> rollScavBodyLoot(Random rand) {
        List<ItemStack> result = new ArrayList<>();

        // A 35% chance of a backpack. The inner roll then splits it 48/34/12/4/2 percent across
        // the five packs.
        if (rand.nextInt(100) < 35) {
            int backpackRoll = rand.nextInt(100);
            ItemStack backpack = backpackRoll < 48
                    ? new ItemStack(ModItems.SCAVBACKPACK.get())
                    : backpackRoll < 82
                            ? new ItemStack(ModItems.MBSS_UCP.get())
                            : backpackRoll < 94
                                    ? new ItemStack(ModItems.BERKUT.get())
                                    : backpackRoll < 98
                                            ? new ItemStack(ModItems.PILGRIM.get())
                                            : new ItemStack(ModItems.SIX_SH_118.get());
            result.add(backpack);
        }

        // About 25% of scavs wear a rig.
        boolean hasRig = rand.nextInt(100) < 25;
        // hasRig also decides later whether a mag-fed weapon is possible.
        if (hasRig) {
            int rigRoll = rand.nextInt(100);
            // The ranges give Commando 20%, M43 12%, Thunderbolt 18%, DIY 18%, Umka 12%, scav vest
            // 10%, Security 6% and Poyas 3%. A roll of 99 falls back to Commando, for 21% in all.
            ItemStack rig = rigRoll < 20 ? new ItemStack(ModItems.COMMANDO.get())
                    : rigRoll < 32 ? new ItemStack(ModItems.M43_A.get())
                    : rigRoll < 50 ? new ItemStack(ModItems.THUNDERBOLT.get())
                    : rigRoll < 68 ? new ItemStack(ModItems.DIY_IDEA.get())
                    : rigRoll < 80 ? new ItemStack(ModItems.UMKA.get())
                    : rigRoll < 90 ? new ItemStack(ModItems.SCAV_VEST.get())
                    : rigRoll < 96 ? new ItemStack(ModItems.SECURITY.get())
                    : rigRoll < 99 ? new ItemStack(ModItems.POYAS_RIG.get())
                    : new ItemStack(ModItems.COMMANDO.get());
            result.add(rig);
        }

        // Headgear rolls independently.
        addIfRolled(result, new ItemStack(ModItems.BEAR_CAP_BLK.get()), 15, rand);
        // Each piece has its own roll, so a body can carry several headgear items or none. Each
        // stack is built even when its roll fails.
        addIfRolled(result, new ItemStack(ModItems.USHANKA.get()), 12, rand);
        addIfRolled(result, new ItemStack(ModItems.ARMY_CAP.get()), 15, rand);
        addIfRolled(result, new ItemStack(ModItems.GHOST_BALACLAVA.get()), 8, rand);
        addIfRolled(result, new ItemStack(ModItems.KOLPAK_1S_RIOT_HELMET.get()), 8, rand);
        addIfRolled(result, new ItemStack(ModItems.TAC_KEK_FAST_MT_HELMET.get()), 8, rand);
        addIfRolled(result, new ItemStack(ModItems.UNTAR_HELMET.get()), 6, rand);
        addIfRolled(result, new ItemStack(ModItems.RATNIK_BSH_HELMET.get()), 5, rand);
        addIfRolled(result, new ItemStack(ModItems.MSA_ACH_TC_2001_MICH_HELMET.get()), 3, rand);
        addIfRolled(result, new ItemStack(ModItems.MSA_ACH_TC_2002_MICH_HELMET.get()), 3, rand);
        addIfRolled(result, new ItemStack(ModItems.ZSH_1_2M_HELMET_OLIVE_DRAB.get()), 3, rand);

        // An 8% chance of an earpiece, then one of three models at equal odds.
        if (rand.nextInt(100) < 8) {
            int earpieceRoll = rand.nextInt(3);
            result.add(new ItemStack(
                    earpieceRoll == 0 ? ModItems.COMTAC_2.get()
                            : earpieceRoll == 1 ? ModItems.TACTICAL_SPORT.get()
                            : ModItems.RAZOR.get()));
        }
        addIfRolled(result, new ItemStack(ModItems.SIX_KH5_BAYONET.get()), 30, rand);

        // Body armor; its durability is worn down by applyScavArmorCondition.
        if (rand.nextInt(100) < 20) {
            // The split is PACA 25%, Module-3M 21%, 6B23-1 16%, Zhuk-3 11%, IOTV 11%, Untar 10%
            // and Hexgrid 6%.
            int roll = rand.nextInt(100);
            ItemStack armor = roll < 25 ? new ItemStack(ModItems.PACA.get())
                    : roll < 46 ? new ItemStack(ModItems.BNTI_MODULE_3M.get())
                    : roll < 62 ? new ItemStack(ModItems.ARMOR_6B23_1.get())
                    : roll < 73 ? new ItemStack(ModItems.BNTI_ZHUK_3.get())
                    : roll < 84 ? new ItemStack(ModItems.IOTV_GEN4.get())
                    : roll < 94 ? new ItemStack(ModItems.MF_UNTAR.get())
                    : new ItemStack(ModItems.HEXGRID_PLATE_CARRIER.get());
            result.add(armor);
        }

        // One weapon: scavs with a rig usually get a mag-fed gun,
        // everyone else an internal-feed one.
        if (hasRig && rand.nextInt(100) < RIG_MAG_WEAPON_CHANCE) {
            // 25% with a rig × 70% gives about 17.5% of scavs a mag-fed weapon. The other 82.5% or
            // so get an internal-feed weapon.
            addMagFedWeapon(result, rand);
        } else {
            addInternalFeedWeapon(result, rand);
        }

        // Grenades and rubles roll independently.
        addIfRolled(result, new ItemStack(ModItems.F1_GRENADE.get()), 20, rand);
        addIfRolled(result, new ItemStack(ModItems.M67_GRENADE.get()), 10, rand);
        // 100 + nextInt(1500) gives 100 to 1599 rubles at 70%. The amount is drawn even when the
        // roll then fails.
        addIfRolled(result, RublesItem.create(100 + rand.nextInt(1500)), 70, rand);
        // Food and drink, each rolled independently at a scaled-down chance.
        addFoodIfRolled(result, new ItemStack(ModItems.ARMY_CRACKERS.get()), 20, rand);
        // The listed chances are before scaling by 0.45. For example, 20 becomes 9, and 1 stays 1
        // because scaledChance never goes below 1.
        addFoodIfRolled(result, new ItemStack(ModItems.RYE_CROUTONS.get()), 12, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.SLICKERS_BAR.get()), 10, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.ALYONKA_CHOCOLATE.get()), 8, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.OATFLAKES.get()), 10, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.SUGAR.get()), 8, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.CONDENSED_MILK.get()), 6, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.DEVILDOG_MAYO.get()), 5, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.CANNED_BEEF_STEW_SMALL.get()), 10, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.CANNED_HERRING.get()), 8, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.CANNED_PACIFIC_SAURY.get()), 6, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.CANNED_BEEF_STEW_LARGE.get()), 8, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.CANNED_HUMPBACK_SALMON.get()), 6, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.SALTY_DOG_SAUSAGE.get()), 6, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.CANNED_SPRATS.get()), 5, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.CANNED_GREEN_PEAS.get()), 5, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.TARKER_DRIED_MEAT.get()), 5, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.INSTANT_NOODLES.get()), 4, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.SQUASH_SPREAD.get()), 3, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.ISKRA_RATION.get()), 12, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.CANNED_DUCK_PATE.get()), 6, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.ICE_GREEN_TEA.get()), 10, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.TAR_COLA.get()), 8, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.APPLE_JUICE.get()), 8, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.HOT_ROD.get()), 5, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.MAX_ENERGY.get()), 4, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.VITA_JUICE.get()), 6, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.GRAND_JUICE.get()), 5, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.PINEAPPLE_JUICE.get()), 4, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.RAT_COLA.get()), 5, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.PACK_OF_MILK.get()), 6, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.PEVKO_BEER.get()), 5, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.EMERGENCY_WATER_RATION.get()), 5, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.KVASS.get()), 4, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.AQUAMARI.get()), 3, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.WHISKEY.get()), 2, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.VODKA.get()), 2, rand);
        addFoodIfRolled(result, new ItemStack(ModItems.FIERCE_HATCHLING_MOONSHINE.get()), 1, rand);
        // Medical and other supplies, each rolled independently at a scaled-down chance.
        addSupplyIfRolled(result, new ItemStack(ModItems.MRE.get()), 30, rand);
        // Supply chances are halved by scaledChance, and Math.round rounds halves up. So 45
        // becomes 23, 15 becomes 8 and 1 stays 1.
        addSupplyIfRolled(result, new ItemStack(ModItems.CAR_FIRST_AID_KIT.get()), 30, rand);
        addSupplyIfRolled(result, new ItemStack(ModItems.SALEWA.get()), 15, rand);
        addSupplyIfRolled(result, new ItemStack(ModItems.AI2.get()), 45, rand);
        addSupplyIfRolled(result, new ItemStack(ModItems.ANALGIN.get()), 35, rand);
        addSupplyIfRolled(result, new ItemStack(ModItems.AUGMENTIN.get()), 20, rand);
        addSupplyIfRolled(result, new ItemStack(ModItems.IBUPROFEN.get()), 5, rand);
        addSupplyIfRolled(result, new ItemStack(ModItems.SPLINT.get()), 25, rand);
        addSupplyIfRolled(result, new ItemStack(ModItems.ALUMINUM_SPLINT.get()), 12, rand);
        addSupplyIfRolled(result, new ItemStack(ModItems.BANDAGE.get()), 35, rand);
        addSupplyIfRolled(result, new ItemStack(ModItems.ARMY_BANDAGE.get()), 25, rand);
        addSupplyIfRolled(result, new ItemStack(ModItems.TIGZRESQ_SPLINT.get()), 8, rand);
        addSupplyIfRolled(result, new ItemStack(ModItems.IFAK.get()), 8, rand);
        addSupplyIfRolled(result, new ItemStack(ModItems.AFAK.get()), 4, rand);
        addSupplyIfRolled(result, new ItemStack(ModItems.GRIZZLY.get()), 2, rand);
        addSupplyIfRolled(result, new ItemStack(ModItems.AFGLASS.get()), 3, rand);
        addSupplyIfRolled(result, new ItemStack(ModItems.CYCLON_BATTERY.get()), 2, rand);
        addSupplyIfRolled(result, new ItemStack(ModItems.MILITARY_GYROTACHOMETER.get()), 1, rand);
        // Runs after every roll, so the fallback medical item appears only when none was rolled.
        ensureMedicalItem(result, rand);
        // Runs last, so every EquipmentBaseItem in the list gets worn durability, whichever roll
        // added it.
        applyScavArmorCondition(result, rand);
        return result;
    }

    /**
     * Food and drink go through the 0.45 scale before the usual percent roll.
     */
    private static void addFoodIfRolled(List<ItemStack> result, ItemStack stack, int chance, Random rand) {
        addIfRolled(result, stack, scaledChance(chance, SCAV_FOOD_CHANCE_SCALE), rand);
    }

    /**
     * Medical and supply items go through the 0.5 scale before the usual percent roll.
     */
    private static void addSupplyIfRolled(List<ItemStack> result, ItemStack stack, int chance, Random rand) {
        addIfRolled(result, stack, scaledChance(chance, SCAV_SUPPLY_CHANCE_SCALE), rand);
    }

    /**
     * Zero or negative chances pass through unchanged, so a disabled roll stays disabled. Positive
     * ones are scaled and rounded but never drop below 1. For example, 7 at 2.5 is round(17.5) =
     * 18, and 50 at 2.5 is 125, which always passes.
     */
    private static int scaledChance(int chance, float scale) {
        if (chance <= 0) return chance;
        return Math.max(1, Math.round(chance * scale));
    }

    private static void applyScavArmorCondition(List<ItemStack> items, Random rand) {
        for (ItemStack stack : items) {
            // Stacks that are not equipment, and equipment with no positive maximum, are skipped.
            if (!(stack.getItem() instanceof EquipmentBaseItem equipment)) continue;
            int maxDurability = equipment.getMaxDurability();
            if (maxDurability <= 0) continue;
            // Wear is 25% to 90% of the maximum and stays below full. For example, a maximum of
            // 100 gives 25 to 90. A maximum of 1 gives min 1 and max 0, which is raised to 1, so
            // durability is 1.
            int min = Math.max(1, (int) Math.ceil(maxDurability * 0.25));
            int max = Math.min(maxDurability - 1, (int) Math.floor(maxDurability * 0.90));
            if (max < min) max = min;
            equipment.setCurrentDurability(stack, min + rand.nextInt(max - min + 1));
        }
    }

    private static void ensureMedicalItem(List<ItemStack> result, Random rand) {
        for (ItemStack stack : result) {
            // Any one of these counts as medical and ends the check. If none is present, a single
            // AI-2 or splint is added at even odds.
            if (stack.is(ModItems.SALEWA.get())
                    || stack.is(ModItems.CAR_FIRST_AID_KIT.get())
                    || stack.is(ModItems.AI2.get())
                    || stack.is(ModItems.SPLINT.get())
                    || stack.is(ModItems.ALUMINUM_SPLINT.get())
                    || stack.is(ModItems.BANDAGE.get())
                    || stack.is(ModItems.ARMY_BANDAGE.get())
                    || stack.is(ModItems.TIGZRESQ_SPLINT.get())
                    || stack.is(ModItems.IFAK.get())
                    || stack.is(ModItems.AFAK.get())
                    || stack.is(ModItems.GRIZZLY.get())
                    || stack.is(ModItems.ANALGIN.get())
                    || stack.is(ModItems.AUGMENTIN.get())
                    || stack.is(ModItems.IBUPROFEN.get())
                    || stack.is(ModItems.VASELINE_BALM.get())) {
                return;
            }
        }
        result.add(rand.nextBoolean() ? new ItemStack(ModItems.AI2.get()) : new ItemStack(ModItems.SPLINT.get()));
    }

    private static void addIfRolled(List<ItemStack> result, ItemStack stack, int chance, Random rand) {
        // The chance is a percent: 0 never adds, and 100 or more always adds.
        if (rand.nextInt(100) < chance) {
            result.add(stack);
        }
    }

    /**
     * Fills the magazine to the gun's maximum with one rolled 9x19 round, marks it loaded, then
     * chambers. The createLoaded* builders below repeat these steps with their own round roll.
     */
    private static ItemStack createLoadedM9A3(Random rand) {
        ItemStack stack = new ItemStack(ModItems.M9A3.get());
        if (stack.getItem() instanceof FirearmItem gun) {
            String round = rollScavPistolRound(rand);
            List<String> rounds = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                rounds.add(round);
            }
            gun.setMagazineRounds(stack, rounds);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    /**
     * Same loading steps as createLoadedM9A3, but it starts from the item's default instance
     * instead of a bare stack.
     */
    private static ItemStack createLoadedGlock17(Random rand) {
        ItemStack stack = ModItems.GLOCK17.get().getDefaultInstance();
        if (stack.getItem() instanceof FirearmItem gun) {
            String round = rollScavPistolRound(rand);
            List<String> rounds = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                rounds.add(round);
            }
            gun.setMagazineRounds(stack, rounds);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    /**
     * One 12x70 draw covers the whole tube: buckshot, or slug at 15%.
     */
    private static ItemStack createLoadedMP133(Random rand) {
        ItemStack stack = new ItemStack(ModItems.MP133.get());
        if (stack.getItem() instanceof FirearmItem gun) {
            String round = rollScavShotgunRound(rand);
            List<String> rounds = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                rounds.add(round);
            }
            gun.setMagazineRounds(stack, rounds);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    /**
     * The optional mount (with an optional XPS3-2 on it) and the HX5 handguard are installed
     * before loading. finishScavWeapon runs afterwards and installs default mods on this stack.
     */
    private static ItemStack createLoadedMP5(Random rand) {
        ItemStack stack = new ItemStack(ModItems.MP5.get());
        if (stack.getItem() instanceof FirearmItem gun) {
            if (rand.nextInt(100) < MP5_MFI_HK_MOUNT_CHANCE) {
                ItemStack mount = ModItems.MFI_HK_MOUNT.get().getDefaultInstance();
                if (rand.nextInt(100) < MP5_XPS3_2_CHANCE && mount.getItem() instanceof ModHost rail) {
                    rail.installMod(mount, "scope", ModItems.EOTECH_XPS3_2.get().getDefaultInstance());
                }
                gun.installMod(stack, "mount", mount);
            }
            if (rand.nextInt(100) < MP5_HX5_HANDGUARD_CHANCE) {
                gun.installMod(stack, "handguard", ModItems.MP5_HX5_HANDGUARD.get().getDefaultInstance());
            }
            // Select full auto when the weapon has it.
            setAutomaticMode(stack, gun);
            // One pistol round draw fills the whole magazine.
            String round = rollScavPistolRound(rand);
            List<String> rounds = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                rounds.add(round);
            }
            gun.setMagazineRounds(stack, rounds);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    private static ItemStack createLoadedMP443(Random rand) {
        ItemStack stack = ModItems.MP443.get().getDefaultInstance();
        if (stack.getItem() instanceof FirearmItem gun) {
            String round = rollScavPistolRound(rand);
            List<String> rounds = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                rounds.add(round);
            }
            gun.setMagazineRounds(stack, rounds);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    private static ItemStack createLoadedSaiga9(Random rand) {
        ItemStack stack = new ItemStack(ModItems.SAIGA9.get());
        if (stack.getItem() instanceof FirearmItem gun) {
            String round = rollScavPistolRound(rand);
            List<String> rounds = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                rounds.add(round);
            }
            gun.setMagazineRounds(stack, rounds);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    private static ItemStack createLoadedSaiga12K(Random rand) {
        ItemStack stack = new ItemStack(ModItems.SAIGA12K.get());
        if (stack.getItem() instanceof FirearmItem gun) {
            String round = rollScavShotgunRound(rand);
            List<String> rounds = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                rounds.add(round);
            }
            gun.setMagazineRounds(stack, rounds);
            gun.setMagazineLoaded(stack, true);
            // Records SAIGA12_MAG_5 as the loaded magazine item after the rounds are written,
            // before chambering.
            gun.setLoadedMagazineItem(stack, ModItems.SAIGA12_MAG_5.get());
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    /** Loaded Vityaz on full auto with 9x19mm. */
    private static ItemStack createLoadedVityaz(Random rand) {
        ItemStack stack = new ItemStack(ModItems.VITYAZ.get());
        if (stack.getItem() instanceof FirearmItem gun) {
            // Full auto is selected before loading. This builder also supplies Killa's Vityaz.
            setAutomaticMode(stack, gun);
            String round = rollScavPistolRound(rand);
            List<String> rounds = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                rounds.add(round);
            }
            gun.setMagazineRounds(stack, rounds);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    /** Loaded AKM with 7.62x39mm. */
    private static ItemStack createLoadedAKM(Random rand) {
        ItemStack stack = new ItemStack(ModItems.AKM.get());
        if (stack.getItem() instanceof FirearmItem gun) {
            setAutomaticMode(stack, gun);
            String round = LootValueTier.roll762x39RoundId(rand);
            List<String> rounds = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                rounds.add(round);
            }
            gun.setMagazineRounds(stack, rounds);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    /**
     * Also supplies Killa's AKMS. There, the round rolled here is later replaced by fillMagazine.
     */
    private static ItemStack createLoadedAKMS(Random rand) {
        ItemStack stack = new ItemStack(ModItems.AKMS.get());
        if (stack.getItem() instanceof FirearmItem gun) {
            setAutomaticMode(stack, gun);
            String round = LootValueTier.roll762x39RoundId(rand);
            List<String> rounds = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                rounds.add(round);
            }
            gun.setMagazineRounds(stack, rounds);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    /** Loaded VPO-136 with 7.62x39mm. */
    private static ItemStack createLoadedVPO136(Random rand) {
        ItemStack stack = new ItemStack(ModItems.VPO_136.get());
        if (stack.getItem() instanceof FirearmItem gun) {
            String round = LootValueTier.roll762x39RoundId(rand);
            List<String> rounds = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                rounds.add(round);
            }
            gun.setMagazineRounds(stack, rounds);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    /** Loaded VPO-101 with 7.62x51mm NATO. */
    private static ItemStack createLoadedVPO101(Random rand) {
        ItemStack stack = new ItemStack(ModItems.VPO_101.get());
        if (stack.getItem() instanceof FirearmItem gun) {
            String round = LootValueTier.roll762x51RoundId(rand);
            List<String> rounds = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                rounds.add(round);
            }
            gun.setMagazineRounds(stack, rounds);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    /** Loaded VPO-209 with .366 TKM. */
    private static ItemStack createLoadedVPO209(Random rand) {
        ItemStack stack = new ItemStack(ModItems.VPO_209.get());
        if (stack.getItem() instanceof FirearmItem gun) {
            String round = LootValueTier.roll366TkmRoundId(rand);
            List<String> rounds = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                rounds.add(round);
            }
            gun.setMagazineRounds(stack, rounds);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    /** Loaded SKS with 7.62x39mm. */
    private static ItemStack createLoadedSKS(Random rand) {
        ItemStack stack = new ItemStack(ModItems.SKS.get());
        if (stack.getItem() instanceof FirearmItem gun) {
            String round = LootValueTier.roll762x39RoundId(rand);
            List<String> rounds = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                rounds.add(round);
            }
            gun.setMagazineRounds(stack, rounds);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    /** Loaded OP-SKS. Some receivers carry the dovetail mount. */
    private static ItemStack createLoadedOPSKS(Random rand) {
        ItemStack stack = new ItemStack(ModItems.OP_SKS.get());
        // The mount goes in through ModHost.of. A null host means the roll has been spent and the
        // gun stays plain.
        if (rand.nextInt(100) < OPSKS_DOVETAIL_CHANCE) {
            ModHost host = ModHost.of(stack);
            if (host != null) {
                host.installMod(stack, "mount", new ItemStack(ModItems.OP_SKS_DOVETAIL_MOUNT.get()));
            }
        }
        if (stack.getItem() instanceof FirearmItem gun) {
            String round = LootValueTier.roll762x39RoundId(rand);
            List<String> rounds = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                rounds.add(round);
            }
            gun.setMagazineRounds(stack, rounds);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    /** Loaded AK-74 with 5.45x39mm. */
    private static ItemStack createLoadedAK74(Random rand) {
        ItemStack stack = new ItemStack(ModItems.AK74.get());
        if (stack.getItem() instanceof FirearmItem gun) {
            setAutomaticMode(stack, gun);
            String round = LootValueTier.roll545x39RoundId(rand);
            List<String> rounds = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                rounds.add(round);
            }
            gun.setMagazineRounds(stack, rounds);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    /** Loaded AKS-74U. Some get the B-11 handguard. */
    private static ItemStack createLoadedAKS74U(Random rand) {
        ItemStack stack = ModItems.AKS_74U.get().getDefaultInstance();
        if (stack.getItem() instanceof FirearmItem gun) {
            if (rand.nextInt(100) < AKS74U_B11_HANDGUARD_CHANCE) {
                // The default handguard is removed first so the slot is free for the B-11.
                gun.removeMod(stack, "handguard");
                gun.installMod(stack, "handguard", ModItems.AKS74U_B11_HANDGUARD.get().getDefaultInstance());
            }
            setAutomaticMode(stack, gun);
            String round = LootValueTier.roll545x39RoundId(rand);
            List<String> rounds = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                rounds.add(round);
            }
            gun.setMagazineRounds(stack, rounds);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    /** Loaded AK-74M with 5.45x39mm. */
    private static ItemStack createLoadedAK74M(Random rand) {
        ItemStack stack = new ItemStack(ModItems.AK74M.get());
        if (stack.getItem() instanceof FirearmItem gun) {
            setAutomaticMode(stack, gun);
            String round = LootValueTier.roll545x39RoundId(rand);
            List<String> rounds = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                rounds.add(round);
            }
            gun.setMagazineRounds(stack, rounds);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    /** Loaded AK-103 with 7.62x39mm. */
    private static ItemStack createLoadedAK103(Random rand) {
        // The AK-100 rifles all share createLoadedAk100 and differ only in rifle and round roll.
        // The round is drawn before that builder runs.
        return createLoadedAk100(ModItems.AK103.get(), LootValueTier.roll762x39RoundId(rand), rand);
    }

    private static ItemStack createLoadedAK102(Random rand) {
        return createLoadedAk100(ModItems.AK102.get(), LootValueTier.roll556x45RoundId(rand), rand);
    }

    private static ItemStack createLoadedAK104(Random rand) {
        return createLoadedAk100(ModItems.AK104.get(), LootValueTier.roll762x39RoundId(rand), rand);
    }

    private static ItemStack createLoadedAK105(Random rand) {
        return createLoadedAk100(ModItems.AK105.get(), LootValueTier.roll545x39RoundId(rand), rand);
    }

    private static ItemStack createLoadedAK101(Random rand) {
        return createLoadedAk100(ModItems.AK101.get(), LootValueTier.roll556x45RoundId(rand), rand);
    }

    /**
     * Takes an already rolled round id, so a single id fills the whole magazine.
     */
    private static ItemStack createLoadedAk100(Item rifle, String round, Random rand) {
        ItemStack stack = new ItemStack(rifle);
        if (stack.getItem() instanceof FirearmItem gun) {
            setAutomaticMode(stack, gun);
            List<String> rounds = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                rounds.add(round);
            }
            gun.setMagazineRounds(stack, rounds);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    /** Loaded M4A1. Some get the KAC RIS handguard. */
    private static ItemStack createLoadedM4A1(Random rand) {
        ItemStack stack = ModItems.M4A1.get().getDefaultInstance();
        if (stack.getItem() instanceof FirearmItem gun) {
            // Same remove-then-install order as the AKS-74U handguard, at 30%.
            if (rand.nextInt(100) < M4A1_KAC_RIS_CHANCE) {
                gun.removeMod(stack, "handguard");
                gun.installMod(stack, "handguard", ModItems.KAC_RIS_HANDGUARD.get().getDefaultInstance());
            }
            setAutomaticMode(stack, gun);
            String round = LootValueTier.roll556x45RoundId(rand);
            List<String> rounds = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                rounds.add(round);
            }
            gun.setMagazineRounds(stack, rounds);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    /** Loaded ADAR 2-15 with 5.56x45mm. */
    private static ItemStack createLoadedADAR(Random rand) {
        ItemStack stack = ModItems.ADAR_2_15.get().getDefaultInstance();
        if (stack.getItem() instanceof FirearmItem gun) {
            String round = LootValueTier.roll556x45RoundId(rand);
            List<String> rounds = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                rounds.add(round);
            }
            gun.setMagazineRounds(stack, rounds);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    /** Candidate AK handguards; each is checked for fit before use. */
    private static List<Item> akHandguards() {
        // Built fresh on each call. rollAkHandguard filters it by fit, so a gun no AK handguard
        // fits finds no option.
        return List.of(
                ModItems.AK74_WOODEN_HANDGUARD.get(),
                ModItems.AKM_WOODEN_HANDGUARD.get(),
                ModItems.VPO136_HANDGUARD.get(),
                ModItems.AK74M_POLYMER_HANDGUARD.get(),
                ModItems.CAF_WOODEN_FOREGRIP.get(),
                ModItems.AK100_HANDGUARD.get(),
                ModItems.B10M_B19_HANDGUARD.get(),
                ModItems.B30_HANDGUARD.get(),
                ModItems.MOE_AKM_HANDGUARD_BLACK.get(),
                ModItems.MOE_AKM_HANDGUARD_FDE.get(),
                ModItems.MOE_AKM_HANDGUARD_OD.get(),
                ModItems.MOE_AKM_HANDGUARD_PLUM.get(),
                ModItems.MOE_AKM_HANDGUARD_SG.get(),
                ModItems.MTU002S_HANDGUARD.get()
        );
    }

    /** Sometimes swaps in a different handguard that fits the weapon. */
    private static void rollAkHandguard(ItemStack stack, FirearmItem gun, Random rand) {
        rollAkHandguard(stack, gun, rand, 1.0f);
    }

    private static void rollAkHandguard(ItemStack stack, FirearmItem gun, Random rand, float scale) {
        // A 50% base chance, scaled. At the air-drop scale of 2.5 this becomes 125, so the swap is
        // always tried.
        if (rand.nextInt(100) >= scaledChance(SCAV_ALT_HANDGUARD_CHANCE, scale)) return;
        ItemStack current = FirearmItem.installedHandguard(stack);
        List<Item> options = new ArrayList<>();
        for (Item item : akHandguards()) {
            // The handguard already installed is skipped, so a swap always changes it.
            if (current.is(item)) continue;
            if (item instanceof WeaponModItem mod && mod.fits(stack)) options.add(item);
        }
        if (options.isEmpty()) return;
        // Picks uniformly among the handguards that fit. With none fitting, the gun is left as it
        // is.
        FirearmItem.setHandguard(stack, options.get(rand.nextInt(options.size())).getDefaultInstance());
    }

    /** Occasionally fits the TWS dog-leg rail in the receiver slot, sometimes with an EOTech. */
    private static void rollAkDogLegRail(ItemStack stack, FirearmItem gun, Random rand) {
        rollAkDogLegRail(stack, gun, rand, 1.0f);
    }

    private static void rollAkDogLegRail(ItemStack stack, FirearmItem gun, Random rand, float scale) {
        // A 12% base chance, 30% at the air-drop scale. The rail's own fit check comes next,
        // before any change.
        if (rand.nextInt(100) >= scaledChance(SCAV_DOG_LEG_RAIL_CHANCE, scale)) return;
        // Only when the rail fits this weapon; it replaces the rear sight.
        if (!(ModItems.TWS_DOG_LEG_RAIL.get() instanceof WeaponModItem railItem)
                || !railItem.fits(stack)) return;
        ItemStack rail = ModItems.TWS_DOG_LEG_RAIL.get().getDefaultInstance();
        // 45% of fitted rails get an XPS3-2 or XPS3-0 at even odds. The optic goes on before the
        // fit check, so the rail is tested with the optic on.
        if (rand.nextInt(100) < SCAV_DOG_LEG_XPS_CHANCE && rail.getItem() instanceof ModHost railHost) {
            Item optic = rand.nextBoolean() ? ModItems.EOTECH_XPS3_2.get() : ModItems.EOTECH_XPS3_0.get();
            railHost.installMod(rail, "scope", optic.getDefaultInstance());
        }
        // The test runs on a copy with the sight removed. If the rail still will not install, the
        // real stack keeps its sight. Only after the copy passes is the real sight removed and the
        // rail installed.
        ItemStack probe = stack.copy();
        gun.removeMod(probe, "sight");
        if (!gun.canInstallMod(probe, "receiver", rail)) return;
        gun.removeMod(stack, "sight");
        gun.installMod(stack, "receiver", rail);
    }

    /** Occasionally fits a PBS-1 suppressor where one can be installed. */
    private static void rollPbs1Suppressor(ItemStack stack, FirearmItem gun, Random rand) {
        rollPbs1Suppressor(stack, gun, rand, 1.0f);
    }

    private static void rollPbs1Suppressor(ItemStack stack, FirearmItem gun, Random rand, float scale) {
        // A 7% base chance, 18% at the air-drop scale. Probing on a copy means any muzzle device
        // already fitted is removed only when the PBS-1 will take its place.
        if (rand.nextInt(100) >= scaledChance(SCAV_PBS1_CHANCE, scale)) return;
        ItemStack can = ModItems.PBS1_SUPPRESSOR.get().getDefaultInstance();
        ItemStack probe = stack.copy();
        gun.removeMod(probe, "muzzle");
        if (!gun.canInstallMod(probe, "muzzle", can)) return;
        gun.removeMod(stack, "muzzle");
        gun.installMod(stack, "muzzle", can);
    }

    /** Some M4A1s get the Mk12 gas block on the barrel. */
    private static void rollM4GasBlock(ItemStack stack, FirearmItem gun, Random rand) {
        rollM4GasBlock(stack, gun, rand, 1.0f);
    }

    private static void rollM4GasBlock(ItemStack stack, FirearmItem gun, Random rand, float scale) {
        // M4A1 only, 18% base. The block goes on the barrel mod, not directly on the gun.
        if (!(stack.getItem() instanceof M4A1Item)) return;
        if (rand.nextInt(100) >= scaledChance(SCAV_M4A1_MK12_CHANCE, scale)) return;
        String slot = "gas_block";
        ItemStack block = ModItems.MK12_GAS_BLOCK.get().getDefaultInstance();
        // The barrel is read off the gun and checked as a mod host. The block is then written back
        // through setOnBarrel so the gun's barrel is updated.
        ItemStack barrel = AR15Barrel145Item.hostOn(stack);
        if (!(barrel.getItem() instanceof ModHost barrelHost)
                || !barrelHost.canInstallMod(barrel, slot, block)) return;
        AR15Barrel145Item.setOnBarrel(stack, slot, block);
    }

    /**
     * Foregrip and XPS3-2 on rail handguards, and an XPS3-2 in place of the
     * M4A1's sight.
     */
    private static void rollScavRailAttachments(ItemStack stack, FirearmItem gun, Random rand) {
        rollScavRailAttachments(stack, gun, rand, 1.0f);
    }

    private static void rollScavRailAttachments(ItemStack stack, FirearmItem gun, Random rand, float scale) {
        // Works on a copy of the installed handguard and writes it back with setHandguard only if
        // something went on. A handguard that is not a mod host skips straight to the M4A1 step.
        ItemStack handguard = FirearmItem.installedHandguard(stack);
        ModHost rail = ModHost.of(handguard);
        if (rail != null) {
            ItemStack updated = handguard.copy();
            boolean changed = false;
            // A vertical grip at 40% base, only when the handguard lists a foregrip slot and
            // accepts the grip.
            if (rail.getModSlots().contains("foregrip") && rand.nextInt(100) < scaledChance(SCAV_VFG_CHANCE, scale)) {
                ItemStack grip = ModItems.KAC_VERTICAL_FOREGRIP.get().getDefaultInstance();
                if (rail.canInstallMod(updated, "foregrip", grip)) {
                    rail.installMod(updated, "foregrip", grip);
                    changed = true;
                }
            }
            // The XPS3-2 check runs on the updated copy, so it sees any grip just added.
            if ((updated.is(ModItems.B10M_B19_HANDGUARD.get())
                    || updated.is(ModItems.B30_HANDGUARD.get())
                    || updated.is(ModItems.MTU002S_HANDGUARD.get()))
                    && rand.nextInt(100) < scaledChance(SCAV_B19_XPS3_2_CHANCE, scale)) {
                ItemStack sight = ModItems.EOTECH_XPS3_2.get().getDefaultInstance();
                if (rail.canInstallMod(updated, "scope", sight)) {
                    rail.installMod(updated, "scope", sight);
                    changed = true;
                }
            }
            if (changed) FirearmItem.setHandguard(stack, updated);
        }

        // M4A1 only: a 20% base chance to replace the sight with an XPS3-2 in the scope slot. This
        // is probed on a copy with the sight removed first.
        if (stack.getItem() instanceof M4A1Item
                && rand.nextInt(100) < scaledChance(SCAV_M4A1_XPS3_2_CHANCE, scale)) {
            ItemStack sight = ModItems.EOTECH_XPS3_2.get().getDefaultInstance();
            ItemStack withoutHandle = stack.copy();
            gun.removeMod(withoutHandle, "sight");
            if (gun.canInstallMod(withoutHandle, "scope", sight)) {
                gun.removeMod(stack, "sight");
                gun.installMod(stack, "scope", sight);
            }
        }
    }

    /**
     * M4A1 only, with a 15% base chance of a stock change that keeps the grip slot consistent.
     */
    private static void rollM4Stock(ItemStack stack, FirearmItem gun, Random rand, float scale) {
        if (!(stack.getItem() instanceof M4A1Item)) return;
        if (rand.nextInt(100) >= scaledChance(SCAV_M4A1_SOPMOD_CHANCE, scale)) return;
        String slot = "stock";

        // Records whether an ADAR wooden stock is fitted now. This decides both the third choice
        // and whether a grip has to be added back.
        boolean hadAdar = !ADARWoodenStockItem.fittedStack(stack).isEmpty();
        int pick = rand.nextInt(3);
        // When an ADAR stock is already fitted, pick 2 gives the M4SS, so the ADAR is never
        // swapped for itself. For example, hadAdar with pick 0 gives a black SOPMOD and sets
        // needsGrip.
        ItemStack stock = (pick == 0 ? ModItems.LMT_SOPMOD_STOCK_BLK
                : pick == 1 ? ModItems.LMT_SOPMOD_STOCK_FDE
                : hadAdar ? ModItems.M4SS_STOCK : ModItems.ADAR_WOODEN_STOCK)
                .get().getDefaultInstance();
        // Installing the ADAR stock empties the grip slot first. Replacing an ADAR with any other
        // stock puts a Colt A2 grip back.
        boolean dropsGrip = stock.getItem() instanceof ADARWoodenStockItem;
        boolean needsGrip = hadAdar && !dropsGrip;
        String grip = "grip";
        ItemStack gripStack = ModItems.COLT_A2_PISTOL_GRIP.get().getDefaultInstance();

        // Every check runs on a migrated copy, in the same order as the real install below. The
        // real stack is touched only after each step is known to succeed.
        ItemStack probe = stack.copy();
        FirearmItem.migrateLegacyParts(probe);
        gun.removeMod(probe, slot);
        if (dropsGrip) gun.removeMod(probe, grip);
        if (!gun.canInstallMod(probe, slot, stock)) return;
        if (needsGrip) {
            gun.installMod(probe, slot, stock);
            if (!gun.canInstallMod(probe, grip, gripStack)) return;
        }

        // Repeats the probed steps on the real stack, migration first.
        FirearmItem.migrateLegacyParts(stack);
        gun.removeMod(stack, slot);
        if (dropsGrip) gun.removeMod(stack, grip);
        gun.installMod(stack, slot, stock);
        if (needsGrip) gun.installMod(stack, grip, gripStack);
    }

    /**
     * A 7% base chance. Where the suppressor goes depends on the gun.
     */
    private static void rollRotor43(ItemStack stack, FirearmItem gun, Random rand, float scale) {
        if (rand.nextInt(100) >= scaledChance(SCAV_ROTOR43_CHANCE, scale)) return;
        String slot = "muzzle";
        ItemStack can = ModItems.ROTOR43_SUPPRESSOR.get().getDefaultInstance();
        // On an M4A1 the suppressor goes in the barrel's muzzle slot. Among other guns only the
        // AK-101 and AK-102 get it, through their own muzzle slot.
        if (stack.getItem() instanceof M4A1Item) {
            ItemStack barrel = AR15Barrel145Item.hostOn(stack);
            if (!(barrel.getItem() instanceof ModHost barrelHost)
                    || !barrelHost.canInstallMod(barrel, slot, can)) return;
            AR15Barrel145Item.setOnBarrel(stack, slot, can);
            return;
        }
        if (!stack.is(ModItems.AK101.get()) && !stack.is(ModItems.AK102.get())) return;
        ItemStack probe = stack.copy();
        gun.removeMod(probe, slot);
        if (!gun.canInstallMod(probe, slot, can)) return;
        gun.removeMod(stack, slot);
        gun.installMod(stack, slot, can);
    }

    /**
     * Swaps the M4A1's carry handle for a Colt A2 rear sight on some rolls.
     */
    private static void rollM4RearSight(ItemStack stack, FirearmItem gun, Random rand, float scale) {
        if (!(stack.getItem() instanceof M4A1Item)) return;
        // Only a gun whose sight slot holds the carry handle qualifies. That check comes before
        // the chance roll, so other guns use up no draw here.
        if (!gun.getInstalledModStack(stack, "sight").is(ModItems.AR15_CARRY_HANDLE.get())) return;
        if (rand.nextInt(100) >= scaledChance(SCAV_M4A1_A2_REAR_SIGHT_CHANCE, scale)) return;
        ItemStack sight = ModItems.COLT_A2_REAR_SIGHT.get().getDefaultInstance();
        ItemStack probe = stack.copy();
        gun.removeMod(probe, "sight");
        if (!gun.canInstallMod(probe, "sight", sight)) return;
        gun.removeMod(stack, "sight");
        gun.installMod(stack, "sight", sight);
    }

    /** Air-dropped weapons: high durability and mod rolls at boosted chances. */
    private static void finishAirDropWeapon(ItemStack stack, Random rand) {
        if (!(stack.getItem() instanceof FirearmItem gun)) return;
        float scale = AIR_DROP_MOD_CHANCE_SCALE;
        // Air-drop durability is 0.85 to 1.0 and overwrites whatever the stack held.
        stack.set(ModDataComponents.WEAPON_DURABILITY.get(), 0.85f + rand.nextFloat() * 0.15f);
        // Every mod roll, including those finishWeapon keeps to scavs, runs at 2.5 times its base
        // chance. The handguard swap runs before rollScavRailAttachments, so rail add-ons go onto
        // the new handguard.
        rollAkHandguard(stack, gun, rand, scale);
        rollM4GasBlock(stack, gun, rand, scale);
        rollAkDogLegRail(stack, gun, rand, scale);
        rollPbs1Suppressor(stack, gun, rand, scale);
        rollRotor43(stack, gun, rand, scale);
        rollScavRailAttachments(stack, gun, rand, scale);
        rollM4RearSight(stack, gun, rand, scale);
        rollM4Stock(stack, gun, rand, scale);
        // Drum chances become 30, 30 and 25 percent. Each drum is tried in turn and takes effect
        // only on a gun whose magazine check accepts it.
        fitDrumMagazine(stack, gun, rand, ModItems.MOLOT_MAG_75.get(),
                scaledChance(SCAV_MOLOT_DRUM_CHANCE, scale), 75, 40);
        fitDrumMagazine(stack, gun, rand, ModItems.X5_MAG_50.get(),
                scaledChance(SCAV_X5_DRUM_CHANCE, scale), 50, 25);
        fitDrumMagazine(stack, gun, rand, ModItems.AK74_6L31_MAG_60.get(),
                scaledChance(SCAV_6L31_MAG_CHANCE, scale), 60, 30);
        // If a swap left a required part empty, default mods are reinstalled.
        if (!gun.hasRequiredParts(stack)) gun.installDefaultMods(stack);
    }

    /** Worn scav gun with optional mod swaps. */
    private static ItemStack finishScavWeapon(ItemStack stack, Random rand) {
        return finishWeapon(stack, rand, false);
    }

    /** Near-mint boss gun; skips the scav-only mod rolls. */
    private static ItemStack finishBossWeapon(ItemStack stack, Random rand) {
        return finishWeapon(stack, rand, true);
    }

    /**
     * Shared by scav and boss finishing. It changes the stack in place and returns the same stack.
     */
    private static ItemStack finishWeapon(ItemStack stack, Random rand, boolean boss) {
        if (!(stack.getItem() instanceof FirearmItem gun)) return stack;
        // Bosses get near-mint guns, scavs worn ones.
        float durability = boss ? (0.85f + rand.nextFloat() * 0.15f)
                : (0.35f + rand.nextFloat() * 0.60f);
        // Scav durability is 0.35 to 0.95, and boss durability is 0.85 to 1.0.
        stack.set(ModDataComponents.WEAPON_DURABILITY.get(), durability);
        // Default mods go on first, so every roll below starts from a complete gun.
        gun.installDefaultMods(stack);
        // Scavs lose the default receiver part 25% of the time. This happens only on guns that
        // have a default receiver, and only when a probe copy shows the gun still has its required
        // parts without it.
        if (!boss && gun.getDefaultMods().containsKey("receiver") && rand.nextInt(100) < SCAV_MISSING_DUST_COVER_CHANCE) {
            ItemStack probe = stack.copy();
            gun.removeMod(probe, "receiver");
            if (gun.hasRequiredParts(probe)) gun.removeMod(stack, "receiver");
        }
        rollAkHandguard(stack, gun, rand);
        rollM4GasBlock(stack, gun, rand);
        // Bosses skip the dog-leg rail, PBS-1 and Rotor 43 rolls. Every other roll runs at base
        // chances for both scavs and bosses.
        if (!boss) rollAkDogLegRail(stack, gun, rand);
        if (!boss) rollPbs1Suppressor(stack, gun, rand);
        if (!boss) rollRotor43(stack, gun, rand, 1.0f);
        rollScavRailAttachments(stack, gun, rand);
        rollM4RearSight(stack, gun, rand, 1.0f);
        rollM4Stock(stack, gun, rand, 1.0f);
        // Molot 75-round drum.
        fitDrumMagazine(stack, gun, rand, ModItems.MOLOT_MAG_75.get(),
                SCAV_MOLOT_DRUM_CHANCE, 75, 40);
        // X5 50-round drum.
        fitDrumMagazine(stack, gun, rand, ModItems.X5_MAG_50.get(),
                SCAV_X5_DRUM_CHANCE, 50, 25);
        // 6L31 60-round magazine.
        fitDrumMagazine(stack, gun, rand, ModItems.AK74_6L31_MAG_60.get(),
                SCAV_6L31_MAG_CHANCE, 60, 30);
        // Restore default mods if a swap left required parts missing.
        if (!gun.hasRequiredParts(stack)) gun.installDefaultMods(stack);
        // Returns the same stack it was given, now finished.
        return stack;
    }

    /**
     * Swaps the loaded magazine for a compatible drum and tops it up with the
     * first loaded round type to a random fill.
     */
    private static void fitDrumMagazine(ItemStack stack, FirearmItem gun, Random rand,
                                        Item drum, int chance, int capacity, int minFill) {
        // The chance roll is drawn first, so it is used up even when the gun has no magazine or
        // rejects the drum.
        if (rand.nextInt(100) >= chance) return;
        if (!gun.hasMagazineLoaded(stack)) return;
        if (!gun.isCompatibleMagazine(new ItemStack(drum))) return;
        // Copies the current rounds and tops them up with the type of the first one. Rounds
        // already beyond the chosen fill are kept.
        List<String> rounds = new ArrayList<>(gun.getMagazineRounds(stack));
        if (rounds.isEmpty()) return;
        String round = rounds.get(0);
        // fill runs from minFill to capacity, inclusive. For example, a Molot with 30 rounds
        // loaded and a fill of 50 adds 20 copies of round 0 to reach 50.
        int fill = minFill + rand.nextInt(capacity - minFill + 1);
        while (rounds.size() < fill) rounds.add(round);
        gun.setMagazineRounds(stack, rounds);
        // Records the drum as the loaded magazine after the rounds are written.
        gun.setLoadedMagazineItem(stack, drum);
    }

    /** Selects full auto when the weapon has it. */
    private static void setAutomaticMode(ItemStack stack, FirearmItem gun) {
        // indexOf gives -1 when AUTO is absent, so such guns keep the mode already stored.
        int autoIndex = gun.getFiringModes().indexOf(FiringMode.AUTO);
        if (autoIndex >= 0) stack.set(ModDataComponents.FIRE_MODE_INDEX.get(), autoIndex);
    }

    /** One spare magazine, then a second at 55% and a third at 20% after that. */
    private static void addSpareMags(List<ItemStack> result, Item magItem, Random rand) {
        // The spares are default instances, and nothing here writes rounds into them.
        result.add(magItem.getDefaultInstance());
        if (rand.nextInt(100) < SCAV_SECOND_SPARE_MAG_CHANCE) {
            result.add(magItem.getDefaultInstance());
            if (rand.nextInt(100) < SCAV_THIRD_SPARE_MAG_CHANCE) {
                result.add(magItem.getDefaultInstance());
            }
        }
    }

    /** Loose 9x19mm the scav may have picked up: 15-40 rounds. */
    private static void addLoose9x19(List<ItemStack> result, Random rand) {
        // The stack size is drawn even when the 75% roll fails.
        addIfRolled(result, new ItemStack(ModItems.AMMO_9X19_PST.get(), 15 + rand.nextInt(26)),
                SCAV_LOOSE_AMMO_CHANCE, rand);
    }

    /**
     * Mag-fed weapon with spare magazines and sometimes loose matching ammo.
     */
    private static void addMagFedWeapon(List<ItemStack> result, Random rand) {
        // 18 outcomes at 1/18 each, and the default covers roll 17, the VPO-209. Each branch adds
        // the finished gun, then its spare magazines, then a 75% chance of 15 to 40 matching loose
        // rounds.
        switch (rand.nextInt(18)) {
            case 0 -> { // MP5
                result.add(finishScavWeapon(createLoadedMP5(rand), rand));
                addSpareMags(result, ModItems.MP5_MAG_30.get(), rand);
                addLoose9x19(result, rand);
            }
            case 1 -> { // Saiga-9
                result.add(finishScavWeapon(createLoadedSaiga9(rand), rand));
                addSpareMags(result, ModItems.VITYAZ_MAG_30.get(), rand);
                addLoose9x19(result, rand);
            }
            case 2 -> { // Vityaz
                result.add(finishScavWeapon(createLoadedVityaz(rand), rand));
                addSpareMags(result, ModItems.VITYAZ_MAG_30.get(), rand);
                addLoose9x19(result, rand);
            }
            case 3 -> { // AKM
                result.add(finishScavWeapon(createLoadedAKM(rand), rand));
                addSpareMags(result, ModItems.AKM_MAG_30.get(), rand);
                addIfRolled(result, LootValueTier.roll762x39Ammo(rand, SCAV_LOOSE_AMMO_MIN, SCAV_LOOSE_AMMO_SPREAD), SCAV_LOOSE_AMMO_CHANCE, rand);
            }
            case 4 -> { // AK-74
                result.add(finishScavWeapon(createLoadedAK74(rand), rand));
                addSpareMags(result, ModItems.AK74_MAG_30.get(), rand);
                addIfRolled(result, LootValueTier.roll545x39Ammo(rand, SCAV_LOOSE_AMMO_MIN, SCAV_LOOSE_AMMO_SPREAD), SCAV_LOOSE_AMMO_CHANCE, rand);
            }
            case 5 -> { // AKS-74U
                result.add(finishScavWeapon(createLoadedAKS74U(rand), rand));
                addSpareMags(result, ModItems.AK74_MAG_30.get(), rand);
                addIfRolled(result, LootValueTier.roll545x39Ammo(rand, SCAV_LOOSE_AMMO_MIN, SCAV_LOOSE_AMMO_SPREAD), SCAV_LOOSE_AMMO_CHANCE, rand);
            }
            case 6 -> { // VPO-136
                result.add(finishScavWeapon(createLoadedVPO136(rand), rand));
                addSpareMags(result, ModItems.AKM_MAG_30.get(), rand);
                addIfRolled(result, LootValueTier.roll762x39Ammo(rand, SCAV_LOOSE_AMMO_MIN, SCAV_LOOSE_AMMO_SPREAD), SCAV_LOOSE_AMMO_CHANCE, rand);
            }
            case 7 -> { // VPO-101 7.62x51
                result.add(finishScavWeapon(createLoadedVPO101(rand), rand));
                addSpareMags(result, ModItems.VPO101_MAG_5.get(), rand);
                addIfRolled(result, LootValueTier.roll762x51Ammo(rand, SCAV_LOOSE_AMMO_MIN, SCAV_LOOSE_AMMO_SPREAD), SCAV_LOOSE_AMMO_CHANCE, rand);
            }
            case 8 -> { // AKMS
                result.add(finishScavWeapon(createLoadedAKMS(rand), rand));
                addSpareMags(result, ModItems.AKM_MAG_30.get(), rand);
                addIfRolled(result, LootValueTier.roll762x39Ammo(rand, SCAV_LOOSE_AMMO_MIN, SCAV_LOOSE_AMMO_SPREAD), SCAV_LOOSE_AMMO_CHANCE, rand);
            }
            case 9 -> { // M4A1
                result.add(finishScavWeapon(createLoadedM4A1(rand), rand));
                addSpareMags(result, ModItems.STANAG_MAG_30.get(), rand);
                addIfRolled(result, LootValueTier.roll556x45Ammo(rand, SCAV_LOOSE_AMMO_MIN, SCAV_LOOSE_AMMO_SPREAD), SCAV_LOOSE_AMMO_CHANCE, rand);
            }
            case 10 -> { // AK-74M
                result.add(finishScavWeapon(createLoadedAK74M(rand), rand));
                addSpareMags(result, ModItems.AK74_6L23_MAG_30.get(), rand);
                addIfRolled(result, LootValueTier.roll545x39Ammo(rand, SCAV_LOOSE_AMMO_MIN, SCAV_LOOSE_AMMO_SPREAD), SCAV_LOOSE_AMMO_CHANCE, rand);
            }
            case 11 -> { // AK-103
                result.add(finishScavWeapon(createLoadedAK103(rand), rand));
                addSpareMags(result, ModItems.AK103_MAG_30.get(), rand);
                addIfRolled(result, LootValueTier.roll762x39Ammo(rand, SCAV_LOOSE_AMMO_MIN, SCAV_LOOSE_AMMO_SPREAD), SCAV_LOOSE_AMMO_CHANCE, rand);
            }
            case 12 -> { // AK-101
                result.add(finishScavWeapon(createLoadedAK101(rand), rand));
                addSpareMags(result, ModItems.AK101_MAG_30.get(), rand);
                addIfRolled(result, LootValueTier.roll556x45Ammo(rand, SCAV_LOOSE_AMMO_MIN, SCAV_LOOSE_AMMO_SPREAD), SCAV_LOOSE_AMMO_CHANCE, rand);
            }
            case 13 -> { // AK-102
                result.add(finishScavWeapon(createLoadedAK102(rand), rand));
                addSpareMags(result, ModItems.AK101_MAG_30.get(), rand);
                addIfRolled(result, LootValueTier.roll556x45Ammo(rand, SCAV_LOOSE_AMMO_MIN, SCAV_LOOSE_AMMO_SPREAD), SCAV_LOOSE_AMMO_CHANCE, rand);
            }
            case 14 -> { // AK-104
                result.add(finishScavWeapon(createLoadedAK104(rand), rand));
                addSpareMags(result, ModItems.AK103_MAG_30.get(), rand);
                addIfRolled(result, LootValueTier.roll762x39Ammo(rand, SCAV_LOOSE_AMMO_MIN, SCAV_LOOSE_AMMO_SPREAD), SCAV_LOOSE_AMMO_CHANCE, rand);
            }
            case 15 -> { // AK-105
                result.add(finishScavWeapon(createLoadedAK105(rand), rand));
                addSpareMags(result, ModItems.AK74_6L23_MAG_30.get(), rand);
                addIfRolled(result, LootValueTier.roll545x39Ammo(rand, SCAV_LOOSE_AMMO_MIN, SCAV_LOOSE_AMMO_SPREAD), SCAV_LOOSE_AMMO_CHANCE, rand);
            }
            case 16 -> { // ADAR 2-15
                result.add(finishScavWeapon(createLoadedADAR(rand), rand));
                addSpareMags(result, ModItems.STANAG_MAG_30.get(), rand);
                addIfRolled(result, LootValueTier.roll556x45Ammo(rand, SCAV_LOOSE_AMMO_MIN, SCAV_LOOSE_AMMO_SPREAD), SCAV_LOOSE_AMMO_CHANCE, rand);
            }
            default -> { // VPO-209 .366 TKM
                result.add(finishScavWeapon(createLoadedVPO209(rand), rand));
                addSpareMags(result, ModItems.AKM_MAG_30.get(), rand);
                addIfRolled(result, LootValueTier.roll366TkmAmmo(rand, SCAV_LOOSE_AMMO_MIN, SCAV_LOOSE_AMMO_SPREAD), SCAV_LOOSE_AMMO_CHANCE, rand);
            }
        }
    }

    /**
     * Weapon for a scav without a mag-fed gun: pistols, shotguns, SKS family
     * or a Mosin, each with a chance of loose ammo or a spare magazine.
     * Unlisted rolls fall through to the Mosin.
     */
    private static void addInternalFeedWeapon(List<ItemStack> result, Random rand) {
        // 15 outcomes: M9A3 2, MP-133 3, SKS 3, Saiga-12K 2, and OP-SKS, Glock 17 and MP-443 1
        // each. Rolls 10 and 11 reach the default, so the Mosin gets 2 of 15.
        switch (rand.nextInt(15)) {
            case 0, 1 -> { // Beretta M9A3
                result.add(finishScavWeapon(createLoadedM9A3(rand), rand));
                // 5 + nextInt(15) gives 5 to 19 PST rounds at 60%. A spare magazine follows at
                // 40%.
                addIfRolled(result, new ItemStack(ModItems.AMMO_9X19_PST.get(), 5 + rand.nextInt(15)), 60, rand);
                addIfRolled(result, ModItems.M9A3_MAG_17.get().getDefaultInstance(), 40, rand);
            }
            case 2, 3, 4 -> { // MP-133
                result.add(finishScavWeapon(createLoadedMP133(rand), rand));
                // Buckshot 2 to 7 at 25% and slugs 1 to 4 at 12%, rolled independently.
                addIfRolled(result, new ItemStack(ModItems.AMMO_12X70_BUCKSHOT.get(), 2 + rand.nextInt(6)), 25, rand);
                addIfRolled(result, new ItemStack(ModItems.AMMO_12X70_LEAD_SLUG.get(), 1 + rand.nextInt(4)), 12, rand);
            }
            case 5, 6, 7 -> { // SKS
                result.add(finishScavWeapon(createLoadedSKS(rand), rand));
                addIfRolled(result, LootValueTier.roll762x39Ammo(rand, SCAV_LOOSE_AMMO_MIN, SCAV_LOOSE_AMMO_SPREAD), SCAV_LOOSE_AMMO_CHANCE, rand);
            }
            case 8, 9 -> { // Saiga-12K
                result.add(finishScavWeapon(createLoadedSaiga12K(rand), rand));
                addIfRolled(result, new ItemStack(ModItems.AMMO_12X70_BUCKSHOT.get(), 2 + rand.nextInt(6)), 25, rand);
                addIfRolled(result, new ItemStack(ModItems.AMMO_12X70_LEAD_SLUG.get(), 1 + rand.nextInt(4)), 12, rand);
                addIfRolled(result, ModItems.SAIGA12_MAG_5.get().getDefaultInstance(), 40, rand);
            }
            case 12 -> { // OP-SKS
                result.add(finishScavWeapon(createLoadedOPSKS(rand), rand));
                addIfRolled(result, LootValueTier.roll762x39Ammo(rand, SCAV_LOOSE_AMMO_MIN, SCAV_LOOSE_AMMO_SPREAD), SCAV_LOOSE_AMMO_CHANCE, rand);
            }
            case 13 -> { // Glock 17
                result.add(finishScavWeapon(createLoadedGlock17(rand), rand));
                addIfRolled(result, new ItemStack(ModItems.AMMO_9X19_PST.get(), 5 + rand.nextInt(15)), 60, rand);
                addIfRolled(result, ModItems.GLOCK17_MAG_17.get().getDefaultInstance(), 40, rand);
            }
            case 14 -> { // MP-443 Grach
                result.add(finishScavWeapon(createLoadedMP443(rand), rand));
                addIfRolled(result, new ItemStack(ModItems.AMMO_9X19_PST.get(), 5 + rand.nextInt(15)), 60, rand);
                addIfRolled(result, ModItems.MP443_MAG_18.get().getDefaultInstance(), 40, rand);
            }
            default -> { // Mosin
                result.add(finishScavWeapon(createLoadedMosin(rand), rand));
                // 3 + nextInt(8) gives 3 to 10 LPS rounds at 45%.
                addIfRolled(result, new ItemStack(ModItems.AMMO_7_62X54R_LPS.get(), 3 + rand.nextInt(8)), 45, rand);
            }
        }
    }

    private static ItemStack createLoadedMosin(Random rand) {
        ItemStack stack = new ItemStack(ModItems.MOSIN.get());
        // 2% of Mosins get the sniper preset. It is applied before loading, so the rounds are
        // written onto the preset stack.
        if (rand.nextInt(100) < MOSIN_SNIPER_PRESET_CHANCE) {
            WeaponPresets.apply(stack, WeaponPresets.byId("mosin_sniper"));
        }
        if (stack.getItem() instanceof FirearmItem gun) {
            List<String> rounds = new ArrayList<>();
            for (int i = 0; i < gun.getMaxMagazine(); i++) {
                // Every Mosin is loaded with LPS only, the same id rollRoundIdForCaliber returns
                // for 7.62x54mmR.
                rounds.add("syvilor:7_62x54r_lps");
            }
            gun.setMagazineRounds(stack, rounds);
            gun.setMagazineLoaded(stack, true);
            gun.chamberFromMag(stack);
        }
        return stack;
    }

    /**
     * Roll a 12x70 round for a scav shotgun: usually buckshot, sometimes a slug.
     */
    private static String rollScavShotgunRound(Random rand) {
        // One draw per call. Builders call it once and fill the whole magazine with the result.
        return rand.nextInt(100) < SLUG_CHAMBER_CHANCE
                ? "syvilor:12x70_lead_slug"
                : "syvilor:12x70_buckshot";
    }

    /**
     * Roll a 9x19mm round for a scav: usually PST gzh, sometimes M882.
     */
    private static String rollScavPistolRound(Random rand) {
        // M882 at 35% and PST gzh at 65%. One draw fills a whole magazine in the builders.
        return rand.nextInt(100) < M882_CHAMBER_CHANCE
                ? "syvilor:9x19_m882"
                : "syvilor:9x19_pst_gzh";
    }
}
