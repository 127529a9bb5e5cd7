/*
 * Builds and caches the data records behind item preview tooltips, keyed by item registry id. get
 * looks up the cached record and reuses it only for items without per-stack state, without a
 * durability readout and with a matching in-raid flag; otherwise it calls build and stores the
 * result under the same id. build reads the common fields, picks one category branch from an
 * ordered if/else chain, fills that branch's locals, and passes everything positionally to the
 * PreviewData constructor. The static helpers format numbers and rows, and walk a weapon's mod
 * slots recursively through ModHost.
 */
package syvilor.client.preview.cache;

import syvilor.client.preview.model.PreviewData;
import syvilor.consumable.ConsumableEffect;
import syvilor.event.EatingHandler;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.ItemShortNameRegistry;
import syvilor.inventory.grid.ItemWeightRegistry;
import syvilor.items.ammo.AmmoItem;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.FiringMode;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.food.FoodItem;
import syvilor.items.medical.AluminumSplintItem;
import syvilor.items.medical.AsepticBandageItem;
import syvilor.items.medical.AugmentinItem;
import syvilor.items.medical.CalokBItem;
import syvilor.items.medical.CarFirstAidKitItem;
import syvilor.items.medical.CmsMedkitItem;
import syvilor.items.medical.GoldenStarBalmItem;
import syvilor.items.medical.HemostatItem;
import syvilor.items.medical.IbuprofenItem;
import syvilor.items.medical.ItemPills;
import syvilor.items.medical.MedkitItem;
import syvilor.items.medical.SalewaMedkitItem;
import syvilor.items.medical.SplintItem;
import syvilor.items.medical.Surv12Item;
import syvilor.items.medical.TigzresqSplintItem;
import syvilor.items.medical.TourniquetItem;
import syvilor.items.medical.VaselineBalmItem;
import syvilor.items.melee.SixKh5BayonetItem;
import syvilor.items.tool.F1GrenadeItem;
import syvilor.items.weaponmod.ModHost;
import syvilor.items.weaponmod.PUScopeItem;
import syvilor.items.weaponmod.WeaponModItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * One instance owns its own bounded map, so separate instances never share entries, and clear only
 * empties this one.
 */
public class PreviewCache {
    /**
     * Upper bound on cached ids; once a put makes the map hold 257 entries, the least recently
     * used one is dropped.
     */
    private static final int MAX_ENTRIES = 256;

    /**
     * The third constructor argument turns on access order, so every get or put moves that id to
     * the end and eviction removes the id looked up least recently; 64 and 0.75 only set the
     * initial table sizing.
     */
    private final Map<String, PreviewData> cache = new LinkedHashMap<>(64, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, PreviewData> eldest) {
            // LinkedHashMap calls this after each insertion, and returning true removes the eldest
            // entry, which keeps the size at or below MAX_ENTRIES.
            return size() > MAX_ENTRIES;
        }
    };

    /**
     * Returns a cached record or a freshly built one; every rebuild replaces the stored entry, so
     * the map keeps at most one record per item id.
     */
    public PreviewData get(ItemStack stack) {
        // All stacks of the same item share this key, so differences between individual stacks
        // must be caught by the reuse checks below rather than by the key.
        String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
        // This lookup also refreshes the entry's position in the access order, even when the entry
        // is then rebuilt.
        PreviewData cached = cache.get(id);
        // Firearms, magazines, weapon mods and medical items carry per-stack state, so their
        // preview is rebuilt on every lookup instead of being reused by item id.
        boolean inRaid = stack.getOrDefault(syvilor.component.ModDataComponents.IN_RAID.get(), false);
        // isMedicalItem resolves the consumable type through EatingHandler, so a medical stack is
        // rebuilt here even though its class is not tested directly.
        boolean perStackState = stack.getItem() instanceof syvilor.items.firearm.FirearmItem
                || stack.getItem() instanceof syvilor.items.firearm.M9A3Mag17Item
                || stack.getItem() instanceof syvilor.items.weaponmod.WeaponModItem
                || isMedicalItem(stack);
        // Entries with durability readouts or a different in-raid flag are
        // rebuilt as well, since both depend on the live stack.
        if (cached != null && !perStackState && !cached.hasDurability() && cached.inRaid() == inRaid)
            return cached;

        // Built from the live stack, so counts, durability and installed mods reflect the stack
        // passed in now.
        PreviewData fresh = build(stack, id);
        // Per-stack items are stored too; their entry is simply overwritten on the next lookup, so
        // caching only saves work for plain items whose in-raid flag is unchanged.
        cache.put(id, fresh);
        return fresh;
    }

    /**
     * After this, the next get for any id builds a fresh record.
     */
    public void clear() {
        cache.clear();
    }

    /**
     * The category branches are tested in a fixed order and only the first match runs; for example
     * the medical test comes before the generic consumable test, so a stack that passes both is
     * shown as Medical.
     */
    private PreviewData build(ItemStack stack, String id) {
        Item item = stack.getItem();
        String shortName = ItemShortNameRegistry.getShortName(stack);
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(item);
        int weight = ItemWeightRegistry.getWeight(stack);
        boolean inRaid = stack.getOrDefault(syvilor.component.ModDataComponents.IN_RAID.get(), false);

        // Stays "Item" when no branch matches.
        String category = "Item";
        boolean hasDurability = false;
        // -1 marks durability as not shown; it is only replaced when the equipment branch finds a
        // positive max durability.
        int durability = -1, maxDurability = -1;
        boolean hasArmorClass = false;
        int armorClass = 0;
        String material = null;
        List<String> statModifiers = new ArrayList<>();
        boolean isHelmet = false;
        boolean isBodyArmor = false;
        float ricochetChance = 0;
        float movementSpeedPenalty = 0;
        float turnSpeedPenalty = 0;
        float ergonomicsPenalty = 0;
        // Immutable empty defaults are passed through unchanged when no branch replaces them.
        List<String> armorAreas = List.of();

        boolean isBackpack = false;
        int backpackContainerSize = 0;

        boolean isRig = false;
        int rigContainerSize = 0;

        boolean isConsumable = false;
        boolean isDrink = false;
        int consumableUseTimeSeconds = 0;
        float consumableEnergy = 0;
        float consumableHydration = 0;

        boolean isMedical = false;
        String medicalPath = "";
        int medicalUseTimeSeconds = 0;
        // -1 is kept when the stack is not medical.
        int medicalUses = -1;
        int medicalMaxUses = -1;

        boolean isAmmo = false;
        float ammoDamage = 0;
        String ammoCaliber = "";
        float ammoVelocity = 0, ammoAccuracyModifier = 0, ammoRecoil = 0;
        float ammoPenetration = 0, ammoArmorDamageModifier = 0, ammoRicochetModifier = 0, ammoFragmentChance = 0;
        // Defaults to one projectile for stacks that are not ammo.
        int ammoProjectileCount = 1;

        boolean isMagazine = false;
        int magazineCapacity = 0;
        int magazineRounds = 0;
        String magazineCaliber = "";
        // -1 is kept for stacks that are not this magazine type.
        int magazineErgonomics = -1;

        boolean isFirearm = false;
        String firearmPath = "";
        String firearmTypesOfFire = "";
        String firearmCaliber = "";
        int firearmFireRate = 0;
        int firearmMagazineAmmo = 0;
        int firearmMagazineCapacity = 0;
        float firearmErgonomics = 0;
        float firearmAccuracy = 0;
        float firearmVerticalRecoil = 0;
        float firearmHorizontalRecoil = 0;
        float firearmMuzzleVelocity = 0;
        float firearmEffectiveDistance = 0;
        List<PreviewData.WeaponModSlot> firearmModSlots = List.of();

        // Ammo takes every stat straight from the item except velocity.
        if (item instanceof AmmoItem ammo) {
            category = "Ammo > Rounds";
            isAmmo = true;
            ammoDamage = ammo.getDamage();
            ammoCaliber = ammo.getCaliber();
            // Velocity is estimated from the caliber id.
            ammoVelocity = estimateVelocity(ammoCaliber);
            ammoAccuracyModifier = ammo.getAccuracyModifier();
            ammoRecoil = ammo.getRecoil();
            ammoPenetration = ammo.getPenetration();
            ammoArmorDamageModifier = ammo.getArmorDamageModifier();
            ammoRicochetModifier = ammo.getRicochetModifier();
            ammoFragmentChance = ammo.getFragmentChance();
            ammoProjectileCount = ammo.getProjectileCount();
        } else if (item instanceof FirearmItem gun) {
            category = "Firearm";
            isFirearm = true;
            firearmPath = firearmPath(gun);
            // Modes are mapped to labels and joined in list order, so [SINGLE, AUTO] becomes
            // "Single fire, Full auto"; an empty mode list falls back to "Single fire".
            firearmTypesOfFire = gun.getFiringModes().stream()
                    .map(PreviewCache::formatFiringMode)
                    .reduce((left, right) -> left + ", " + right)
                    .orElse("Single fire");
            firearmCaliber = gun.getCaliber();
            // Converts a per-shot cooldown in ticks to rounds per minute, 1200 being the ticks in
            // a minute at 20 per second; a 2-tick cooldown gives 600, and a cooldown of 0 or less
            // gives 0 instead of dividing by zero.
            firearmFireRate = gun.getCooldownTicks() > 0 ? Math.round(1200f / gun.getCooldownTicks()) : 0;
            // The magazine, ergonomics, accuracy, recoil and velocity getters take the stack, so
            // they can differ between two stacks of the same gun.
            firearmMagazineAmmo = gun.getMagazineAmmo(stack);
            firearmMagazineCapacity = gun.getMaxMagazine(stack);
            firearmErgonomics = gun.getErgonomics(stack);
            firearmAccuracy = gun.getAccuracyMOA(stack);
            firearmVerticalRecoil = gun.getVerticalRecoil(stack);
            firearmHorizontalRecoil = gun.getHorizontalRecoil(stack);
            firearmMuzzleVelocity = gun.getMuzzleVelocity(stack);
            firearmEffectiveDistance = gun.getEffectiveDistance();
            firearmModSlots = buildWeaponModSlots(gun, stack);

            // The ergonomics row is only added for a value above zero.
            if (gun.getErgonomics(stack) > 0) statModifiers.add("Ergonomics: " + gun.getErgonomics(stack));
            // The component may be absent, in which case get returns null and no ammo row is
            // added.
            Integer ammo = stack.get(syvilor.component.ModDataComponents.MAGAZINE_AMMO.get());
            if (ammo != null) statModifiers.add("Magazine ammo: " + ammo);
        } else if (item instanceof WeaponModItem mod) {
            category = "Weapon mod";
            statModifiers.add("Type: " + mod.getModSlotDisplayName());
            statModifiers.add("Slot: " + mod.getModSlotDisplayName());
            // signed(float) prints positives with a plus sign and whole numbers without a decimal
            // part, so -5.0 becomes "-5" and 2.5 becomes "+2.5".
            statModifiers.add("Recoil %: " + signed(mod.getRecoilModifier(stack)));
            statModifiers.add("Ergonomics: " + signed(mod.getErgonomicsModifier(stack)));
            // Heat / cooling / durability-burn rows combine the mod's own stat
            // with what its inner parts add.
            statModifiers.add("Heat %: " + signed(mod.getHeatModifier() + syvilor.items.weaponmod.WeaponModItem.heatModifiersOf(stack)));
            // Same combination as the heat row: the mod's own cooling stat plus the total from the
            // stack's inner parts.
            statModifiers.add("Cooling %: " + signed(mod.getCoolingModifier() + syvilor.items.weaponmod.WeaponModItem.coolingModifiersOf(stack)));
            // Same combination for durability burn.
            statModifiers.add("Durability burn %: " + signed(mod.getDurabilityBurnModifier() + syvilor.items.weaponmod.WeaponModItem.durabilityBurnModifiersOf(stack)));
            // Scope rows are appended after the general mod rows, so they always appear below
            // them.
            if (mod instanceof PUScopeItem scope) {
                statModifiers.add("Zeroing: " + PUScopeItem.zeroingText() + " m");
                // Sighting range and mode count are fixed strings, not read from the item.
                statModifiers.add("Sighting range: 500 m");
                statModifiers.add("Modes: 1");
                statModifiers.add("Magnification: " + scope.getMagnification() + "x");
            }
            // A mod can host its own parts, so this reads down the whole
            // installed subtree via the ModHost API.
            firearmModSlots = buildWeaponModSlots(mod, stack);
            // Returns an empty string when none of the listed ids resolve, and the row is then
            // skipped.
            String compatible = compatibleWeaponNames(mod);
            if (!compatible.isEmpty()) {
                statModifiers.add("Compatible: " + compatible);
            }
        } else if (item instanceof BackpackItem backpack) {
            category = "Equipment";
            isBackpack = true;
            // Container size is the grid's cell count, so a 5 by 6 grid gives 30.
            backpackContainerSize = backpack.getGridWidth() * backpack.getGridHeight();
            movementSpeedPenalty = backpack.getMovementSpeedPenalty();
            turnSpeedPenalty = backpack.getTurnSpeedPenalty();
            ergonomicsPenalty = backpack.getErgonomicsPenalty();
            // Each penalty row is only added when its value is non-zero.
            if (movementSpeedPenalty != 0) statModifiers.add(formatPenalty("Movement speed", movementSpeedPenalty));
            if (turnSpeedPenalty != 0) statModifiers.add(formatPenalty("Turn speed", turnSpeedPenalty));
            if (ergonomicsPenalty != 0) statModifiers.add(formatPenalty("Ergonomics", ergonomicsPenalty));
        } else if (item instanceof RigItem rig) {
            category = "Equipment";
            isRig = true;
            // Rigs report only their cell count; no penalty rows are added here.
            rigContainerSize = rig.getGridWidth() * rig.getGridHeight();
        } else if (item instanceof EquipmentBaseItem eq) {
            category = "Equipment";
            if (item instanceof SixKh5BayonetItem bayonet) {
                statModifiers.add("Type: Melee weapon");
                statModifiers.add("Slot: Melee");
                statModifiers.add("Effective distance: Chop "
                        + formatDecimal(bayonet.getChopDistanceMeters()) + "m, Stab "
                        + formatDecimal(bayonet.getStabDistanceMeters()) + "m");
                statModifiers.add("Chop: " + bayonet.getChopDamage() + " Damage");
                statModifiers.add("Stab: " + bayonet.getStabDamage() + " Damage");
            }
            // Active hearing protection: list the earpiece's stats sheet.
            if (item instanceof syvilor.items.equipment.EarpieceItem earpiece) {
                statModifiers.addAll(earpieceStats(earpiece.getEarpieceStats()));
            }
            // Durability is shown only for positive max durability; the maximum shown comes from
            // RepairSystem for this stack, not from the item's base maximum.
            if (eq.getMaxDurability() > 0) {
                hasDurability = true;
                durability = eq.getCurrentDurability(stack);
                maxDurability = syvilor.repair.RepairSystem.effectiveMaxDurability(stack);
            }
            // Armor class and material are filled together, and only for a class above zero.
            if (eq.getArmorClass() > 0) {
                hasArmorClass = true;
                armorClass = eq.getArmorClass();
                material = eq.getArmorMaterial().name();
            }
            movementSpeedPenalty = eq.getMovementSpeedPenalty();
            turnSpeedPenalty = eq.getTurnSpeedPenalty();
            ergonomicsPenalty = eq.getErgonomicsPenalty();
            if (movementSpeedPenalty != 0) statModifiers.add(formatPenalty("Movement speed", movementSpeedPenalty));
            if (turnSpeedPenalty != 0) statModifiers.add(formatPenalty("Turn speed", turnSpeedPenalty));
            if (ergonomicsPenalty != 0) statModifiers.add(formatPenalty("Ergonomics", ergonomicsPenalty));
            // Both flags come from slot validity, so one item can be flagged as helmet and body
            // armor at once.
            isHelmet = eq.isValidForSlot(EquipmentSlotType.HEADWEAR);
            isBodyArmor = eq.isValidForSlot(EquipmentSlotType.BODY_ARMOR);
            ricochetChance = eq.getRicochetChance();
            armorAreas = eq.getArmorAreas();
            // Only equipment that is itself a ModHost lists mod slots.
            if (item instanceof ModHost gearHost) {
                firearmModSlots = buildWeaponModSlots(gearHost, stack);
            }
        } else if (item instanceof M9A3Mag17Item) {
            category = "Magazine";
            isMagazine = true;
            magazineCapacity =((M9A3Mag17Item) item).getCapacity();
            magazineRounds = M9A3Mag17Item.getAmmo(stack);
            M9A3Mag17Item magItem = (M9A3Mag17Item) item;
            magazineCaliber = magItem.getCaliber();
            // The float ergonomics modifier is rounded to a whole number, so 2.5 becomes 3.
            magazineErgonomics = Math.round(magItem.getErgonomicsModifier());
            statModifiers.add("Rounds: " + magazineRounds + " / " + magazineCapacity);
            statModifiers.add("Feed failure chance: " + magItem.getFeedFailureChance().label());
            // The load and check speed rows are only added when the percent is non-zero.
            if (magItem.getLoadUnloadSpeedPercent() != 0) statModifiers.add("Load/unload speed: " + signed(magItem.getLoadUnloadSpeedPercent()) + "%");
            if (magItem.getCheckSpeedPercent() != 0) statModifiers.add("Check speed: " + signed(magItem.getCheckSpeedPercent()) + "%");
            statModifiers.add("Improved check accuracy: " + (magItem.hasImprovedCheckAccuracy() ? "Yes" : "No"));
        } else if (isMedicalItem(stack)) {
            category = "Medical";
            isMedical = true;
            // Use time and uses come from EatingHandler; unmapped items
            // report 0 / -1.
            EatingHandler.ConsumableType type = EatingHandler.detectType(stack);
            medicalPath = medicalPath(item);
            // Ticks are converted to seconds and rounded, with a floor of one second: 30 ticks
            // gives 2, and 5 ticks (0.25 s rounds to 0) still gives 1; a null type gives 0.
            medicalUseTimeSeconds = type != null ? Math.max(1, Math.round(type.durationTicks / 20f)) : 0;
            medicalUses = EatingHandler.getConsumableUses(stack);
            medicalMaxUses = EatingHandler.getConsumableMaxUses(stack);
            statModifiers.addAll(medicalEffects(item));
        } else if (item instanceof F1GrenadeItem grenade) {
            category = "Throwable";
            statModifiers.add("Fuse: " + formatDecimal(grenade.getFuseSeconds()) + " sec");
            statModifiers.add("Blast radius: " + formatDecimal(grenade.getMinBlastRadius()) + "-" + formatDecimal(grenade.getMaxBlastRadius()) + " m");
            // The concussion radius is cast to float so it can go through formatDecimal.
            statModifiers.add("Concussion radius: " + formatDecimal((float) grenade.getConcussionRadius()) + " m");
            statModifiers.add("Fragments: " + grenade.getFragmentCount());
        } else if (EatingHandler.isConsumable(stack)) {
            category = "Consumable";
            isConsumable = true;
            // Stats resolve from this very stack, so the preview shows what
            // eating it applies.
            EatingHandler.ConsumablePreviewStats stats = EatingHandler.getConsumablePreviewStats(stack);
            // Drink flag, use time, energy and hydration all come from one stats record.
            isDrink = stats.drink();
            consumableUseTimeSeconds = stats.useTimeSeconds();
            consumableEnergy = stats.energy();
            consumableHydration = stats.hydration();
            // Timed effect rows are only listed for FoodItem; other consumables get the basic
            // stats without effect rows.
            if (item instanceof FoodItem foodItem) {
                for (ConsumableEffect effect : foodItem.getEffects()) {
                    statModifiers.add(describeEffect(effect));
                }
            }
        }

        // Any EquipmentBaseItem that is not an EquipmentItem is shown as equipment.
        if (!(item instanceof EquipmentItem) && item instanceof EquipmentBaseItem) category = "Equipment";

        // The arguments are positional and must stay in the record's declared order; the two empty
        // lists and two nulls fill components this builder never sets.
        return new PreviewData(
                id, stack.getHoverName(), shortName, category, stack.getRarity(),
                weight,
                size.width(), size.height(),
                inRaid, hasDurability, durability, maxDurability,
                hasArmorClass, armorClass, material, statModifiers,
                isHelmet, isBodyArmor, ricochetChance,
                movementSpeedPenalty, turnSpeedPenalty, ergonomicsPenalty, armorAreas,
                isBackpack, backpackContainerSize, isRig, rigContainerSize, isConsumable, isDrink,
                consumableUseTimeSeconds, consumableEnergy, consumableHydration,
                isMedical,
                medicalPath,
                medicalUseTimeSeconds,
                medicalUses, medicalMaxUses,
                isAmmo,
                ammoDamage,
                ammoCaliber,
                ammoVelocity,
                ammoAccuracyModifier,
                ammoRecoil,
                ammoPenetration,
                ammoArmorDamageModifier,
                ammoRicochetModifier,
                ammoFragmentChance,
                ammoProjectileCount,
                isMagazine,
                magazineCapacity,
                magazineRounds,
                magazineCaliber,
                magazineErgonomics,
                isFirearm,
                firearmPath,
                firearmTypesOfFire,
                firearmCaliber,
                firearmFireRate,
                firearmMagazineAmmo,
                firearmMagazineCapacity,
                firearmErgonomics,
                firearmAccuracy,
                firearmVerticalRecoil,
                firearmHorizontalRecoil,
                firearmMuzzleVelocity,
                firearmEffectiveDistance,
                firearmModSlots,
                List.of(),
                List.of(),
                null,
                null,
                resolveDescription(stack)
        );
    }

    /** Lang-driven description for the items that have one;
     *  items with no `.desc` key show no Description row. */
    private static String resolveDescription(ItemStack stack) {
        Item item = stack.getItem();
        // The bayonet's description is fixed text and ignores any lang key.
        if (item instanceof SixKh5BayonetItem) {
            return "6Kh5 Bayonet is a melee weapon for close combat. It can be equipped in the melee slot.";
        }
        // An earpiece with real stats but no lang description gets built-in fallback text; if the
        // key exists, control falls through to the lang lookup below.
        if (item instanceof syvilor.items.equipment.EarpieceItem earpiece
                && earpiece.getEarpieceStats() != syvilor.items.equipment.EarpieceStats.NONE) {
            String key = item.getDescriptionId() + ".desc";
            if (!net.minecraft.locale.Language.getInstance().has(key)) {
                return "Active hearing protection: amplifies quiet sounds such as footsteps"
                        + " while compressing gunfire, and widens the range at which you"
                        + " can place them.";
            }
        }
        // A present key is translated on the client; a missing one yields an empty string.
        String key = item.getDescriptionId() + ".desc";
        return net.minecraft.locale.Language.getInstance().has(key)
                ? net.minecraft.network.chat.Component.translatable(key).getString()
                : "";
    }

    /** Label rows for an earpiece's stats sheet — only the non-neutral
     *  axes, plus the radio support row. */
    private static java.util.List<String> earpieceStats(syvilor.items.equipment.EarpieceStats stats) {
        // Rows come out in a fixed order, each added only when its value is past the neutral
        // point.
        java.util.List<String> rows = new java.util.ArrayList<>();
        // Null or neutral stats give an empty list, so no radio row is shown either.
        if (stats == null || stats == syvilor.items.equipment.EarpieceStats.NONE) {
            return rows;
        }
        // A multiplier below 1 is printed as a gain, so 0.8 gives "Hearing range: +20%".
        if (stats.hearingRangeMultiplier() < 1.0) {
            rows.add("Hearing range: +" + percent(1.0 - stats.hearingRangeMultiplier()));
        }
        // Amplification above 1 shows the excess, so 1.5 gives "+50%".
        if (stats.footstepAmplification() > 1.0) {
            rows.add("Footstep amplification: +" + percent(stats.footstepAmplification() - 1.0));
        }
        // Ranges are shown in metres with formatDecimal, so 12.0 becomes "12m".
        if (stats.footstepWalkRange() > 0.0) {
            rows.add("Walk detection: " + formatDecimal((float) stats.footstepWalkRange()) + "m");
        }
        if (stats.footstepSprintRange() > 0.0) {
            rows.add("Sprint detection: " + formatDecimal((float) stats.footstepSprintRange()) + "m");
        }
        if (stats.occlusionReduction() > 0.0) {
            rows.add("Occlusion reduction: " + percent(stats.occlusionReduction()));
        }
        // Compression below 1 shows the cut, so 0.6 gives "Gunshot compression: -40%".
        if (stats.gunshotCompression() < 1.0) {
            rows.add("Gunshot compression: -" + percent(1.0 - stats.gunshotCompression()));
        }
        if (stats.windReduction() > 0.0) {
            rows.add("Wind reduction: " + percent(stats.windReduction()));
        }
        // Added for every non-neutral stats sheet, whether radio support is true or false.
        rows.add("Radio support: " + (stats.radioSupport() ? "Yes" : "No"));
        return rows;
    }

    /**
     * The fraction is scaled and rounded half up, so 0.125 gives "13%" and 0.2 gives "20%".
     */
    private static String percent(double fraction) {
        return Math.round(fraction * 100) + "%";
    }

    /**
     * Ids that fail to parse or are not in the item registry are skipped silently.
     */
    private static String compatibleWeaponNames(WeaponModItem mod) {
        List<String> names = new ArrayList<>();
        for (String itemId : mod.getCompatibleWeapons()) {
            net.minecraft.resources.ResourceLocation id =
                    net.minecraft.resources.ResourceLocation.tryParse(itemId);
            if (id != null && net.minecraft.core.registries.BuiltInRegistries.ITEM.containsKey(id)) {
                names.add(new net.minecraft.world.item.ItemStack(
                        net.minecraft.core.registries.BuiltInRegistries.ITEM.get(id)).getHoverName().getString());
            }
        }
        // Names are sorted by natural String order, which is case-sensitive, and joined with
        // commas; no ids gives "".
        java.util.Collections.sort(names);
        return String.join(", ", names);
    }

    /**
     * A positive value gets a plus sign; a negative one keeps its own minus from formatDecimal;
     * zero prints "0".
     */
    private static String signed(float value) {
        return (value > 0 ? "+" : "") + formatDecimal(value);
    }

    /**
     * Ticks become whole seconds, and the delay part appears only when it rounds above zero: 600
     * ticks with a 100-tick delay gives "30s (after 5s)".
     */
    private static String describeEffect(ConsumableEffect effect) {
        int delaySec = Math.round(effect.delayTicks() / 20f);
        int durationSec = Math.round(effect.durationTicks() / 20f);
        String timing = durationSec + "s" + (delaySec > 0 ? " (after " + delaySec + "s)" : "");
        // A switch expression over an enum must cover every constant, so adding a new effect kind
        // needs a case here.
        return switch (effect.kind()) {
            case ENERGY_PER_SECOND -> "ENERGY REGEN: " + signedCompact(effect.magnitude()) + "/s for " + timing;
            case HYDRATION_PER_SECOND -> "HYDRATION REGEN: " + signedCompact(effect.magnitude()) + "/s for " + timing;
            case HEALTH_PER_SECOND -> "HEALTH REGEN: " + signedCompact(effect.magnitude()) + "/s for " + timing;
            case SKILL_LEVEL -> skillLabel(effect.skill()) + ": "
                    + signedCompact(effect.magnitude()) + " for " + timing;
            // Painkiller rows show the duration alone, without the delay text.
            case PAINKILLER -> "PAINKILLERS: " + durationSec + "s";
            case HANDS_TREMOR -> "HANDS TREMOR: " + timing;
        };
    }

    /**
     * Whole values drop their decimal part and every result carries an explicit sign, so 3.0 gives
     * "+3", -0.5 gives "-0.5" and 0 gives "+0".
     */
    private static String signedCompact(float value) {
        String number = value == Math.round(value)
                ? String.valueOf(Math.round(Math.abs(value)))
                : formatDecimal(Math.abs(value));
        return (value < 0 ? "-" : "+") + number;
    }

    /**
     * A null skill prints the generic label; otherwise the enum name is shown with underscores as
     * spaces.
     */
    private static String skillLabel(syvilor.skill.Skill skill) {
        if (skill == null) {
            return "SKILL";
        }
        return skill.name().replace('_', ' ');
    }

    /**
     * Whole values print without ".0", so 4.0 becomes "4" while 2.5 stays "2.5".
     */
    private static String formatDecimal(float value) {
        return value == Math.rint(value) ? String.valueOf((int) value) : String.valueOf(value);
    }

    /** Standard-ammo muzzle velocity (m/s) per caliber id; 0 when unknown. */
    private static float estimateVelocity(String caliber) {
        // A null caliber counts as unknown and gives 0.
        if (caliber == null) {
            return 0;
        }
        // Matching is on a lower-cased substring in a fixed order, so the first contained id wins,
        // as in "9x19mm" giving 380.
        String c = caliber.toLowerCase(java.util.Locale.ROOT);
        if (c.contains("12x70")) {
            return 450;
        }
        if (c.contains("9x19")) {
            return 380;
        }
        if (c.contains("5.56")) {
            return 890;
        }
        if (c.contains("7.62x39")) {
            return 730;
        }
        if (c.contains(".366")) {
            return 590;
        }
        if (c.contains("7.62x54")) {
            return 800;
        }
        // Any caliber that contains none of the listed ids gives 0.
        return 0;
    }

    /**
     * Integer counterpart of signed(float): 5 gives "+5", -3 stays "-3" and 0 prints "0".
     */
    private static String signed(int value) {
        return (value > 0 ? "+" : "") + value;
    }

    /**
     * Used both by get, to force a rebuild, and by build, to pick the medical branch, so both
     * agree on which stacks count as medical.
     */
    private static boolean isMedicalItem(ItemStack stack) {
        // Medical items are recognised by their consumable type rather than by class.
        EatingHandler.ConsumableType type = EatingHandler.detectType(stack);
        // The null check short-circuits before the switch, which would throw on a null enum value.
        return type != null && switch (type) {
            case SALEWA, CAR_KIT, AI2, IFAK, AFAK, GRIZZLY, CMS, SURV12,
                    ANALGIN, AUGMENTIN, IBUPROFEN, VASELINE_BALM, GOLDENSTAR_BALM,
                    SPLINT, ALUMINUM_SPLINT, TIGZRESQ_SPLINT,
                    BANDAGE, ARMY_BANDAGE, TOURNIQUET, HEMOSTAT, CALOK_B -> true;
            default -> false;
        };
    }

    /** Category path for a medical item: medkits and CMS/Surv-12 as injury
     *  treatment, pills as painkillers, splints as fracture treatment and
     *  everything else as hemostatic agents. */
    private static String medicalPath(Item item) {
        // Checks run in this order and the first match wins; any medical item matching none of
        // them lands in the final path.
        if (item instanceof MedkitItem || item instanceof CmsMedkitItem || item instanceof Surv12Item) {
            return "Meds > Injury treatment";
        }
        if (item instanceof ItemPills) {
            return "Meds > Pills & painkillers";
        }
        if (item instanceof SplintItem || item instanceof AluminumSplintItem || item instanceof TigzresqSplintItem) {
            return "Meds > Fracture treatment";
        }
        return "Meds > Hemostatic agents";
    }

    /**
     * The independent ifs let one item collect several rows; the else-if pairs make the Salewa row
     * win over the car kit row and keep the pill stat rows mutually exclusive.
     */
    private static List<String> medicalEffects(Item item) {
        List<String> effects = new ArrayList<>();
        if (item instanceof MedkitItem) effects.add("HP RESOURCE");
        if (item instanceof SalewaMedkitItem) effects.add("REMOVES: Light/Heavy bleeding");
        else if (item instanceof CarFirstAidKitItem) effects.add("REMOVES: Light bleeding");
        if (item instanceof CmsMedkitItem) effects.add("RESTORES: Destroyed body part");
        if (item instanceof Surv12Item) {
            effects.add("RESTORES: Destroyed body part");
            effects.add("REMOVES: Fracture");
        }
        if (item instanceof SplintItem || item instanceof AluminumSplintItem || item instanceof TigzresqSplintItem) {
            effects.add("REMOVES: Fracture");
        }
        if (item instanceof AsepticBandageItem) {
            effects.add("REMOVES: Light bleeding");
        }
        if (item instanceof TourniquetItem) {
            effects.add("REMOVES: Heavy bleeding (limbs)");
        }
        if (item instanceof HemostatItem || item instanceof CalokBItem) {
            effects.add("REMOVES: Heavy bleeding");
        }
        if (item instanceof ItemPills) {
            effects.add("ADDS: Painkiller effect");
        }
        if (item instanceof AugmentinItem) {
            effects.add("ENERGY: +5");
            effects.add("HYDRATION: -5");
        } else if (item instanceof IbuprofenItem) {
            effects.add("HYDRATION: -17");
        } else if (item instanceof VaselineBalmItem) {
            effects.add("ENERGY: -9");
            effects.add("HYDRATION: -9");
        } else if (item instanceof GoldenStarBalmItem) {
            effects.add("ENERGY: -19");
        }
        return effects;
    }

    /** Category path under "Weapons" for the gun's weapon class. */
    private static String firearmPath(FirearmItem gun) {
        // The switch expression must cover every weapon class, so adding one requires a new path
        // here.
        return switch (gun.getWeaponClass()) {
            case PISTOL -> "Weapons > Pistols";
            case MACHINE_GUN -> "Weapons > Machine guns";
            case SMG -> "Weapons > Submachine guns";
            case SHOTGUN -> "Weapons > Shotguns";
            case SNIPER -> "Weapons > Bolt-action rifles";
            case DMR -> "Weapons > Designated marksman rifles";
            case ASSAULT_CARBINE -> "Weapons > Assault carbines";
            case ASSAULT_RIFLE -> "Weapons > Assault rifles";
        };
    }

    /**
     * Each firing mode maps to exactly one label; a new mode needs a case here.
     */
    private static String formatFiringMode(FiringMode mode) {
        return switch (mode) {
            case SINGLE -> "Single fire";
            case AUTO -> "Full auto";
            case BURST -> "Burst";
        };
    }

    /**
     * Whole values drop their decimal part and positives get a plus sign, so -5.0 gives "Turn
     * speed: -5%" and 2.5 gives "+2.5%".
     */
    private static String formatPenalty(String label, float percent) {
        String value = percent == Math.rint(percent) ? String.valueOf((int) percent) : String.valueOf(percent);
        return label + ": " + (percent > 0 ? "+" : "") + value + "%";
    }

    /** Recursive slot snapshot: every visible slot with its installed (or
     *  implicit) part, read via the ModHost API at every level, so a part
     *  mounted on another part nests under it. */
    private static List<PreviewData.WeaponModSlot> buildWeaponModSlots(ModHost host, ItemStack stack) {
        // Starts at depth 0 with an empty path; rows come out depth-first, with each part's own
        // slots directly after its row.
        List<PreviewData.WeaponModSlot> slots = new ArrayList<>();
        collectModSlots(host, stack, "", slots, 0);
        return slots;
    }

    private static void collectModSlots(ModHost host, ItemStack stack, String path,
                                        List<PreviewData.WeaponModSlot> out, int depth) {
        // Depths 0 to 3 are walked, so at most four levels of nesting are listed.
        if (depth > 3) return;
        // Maps slot names to installed item ids; visible slots missing from the map are treated as
        // empty.
        Map<String, String> installed = host.getInstalledMods(stack);
        // Every visible slot gets a row, installed or not, in the order the host returns them.
        for (String slot : host.getVisibleModSlots(stack)) {
            String itemId = installed.getOrDefault(slot, "");
            ItemStack implicit = ItemStack.EMPTY;
            if (itemId.isEmpty()) {
                // An empty slot may still be filled by an implicit part.
                implicit = FirearmItem.implicitPart(stack, slot);
                // The implicit part's registry id is used only when the slot has no installed
                // part.
                if (!implicit.isEmpty()) {
                    itemId = String.valueOf(BuiltInRegistries.ITEM.getKey(implicit.getItem()));
                }
            }
            // The path joins slot names with ">", so a foregrip on a handguard becomes
            // "handguard>foregrip".
            String slotPath = path.isEmpty() ? slot : path + ">" + slot;
            // An empty slot has an empty item id, and modDisplayName then returns an empty name.
            out.add(new PreviewData.WeaponModSlot(slotPath, modSlotLabel(slot), itemId,
                    modDisplayName(itemId)));

            // Recursion follows the installed stack, or else the implicit one, so implicit parts
            // can list their own slots too.
            ItemStack modStack = host.getInstalledModStack(stack, slot);
            if (modStack.isEmpty()) modStack = implicit;
            // Null means the part hosts no slots of its own, which ends this branch of the walk.
            ModHost nested = ModHost.of(modStack);
            if (nested != null) {
                collectModSlots(nested, modStack, slotPath, out, depth + 1);
            }
        }
    }

    private static String modDisplayName(String itemId) {
        // Null or blank ids give an empty name.
        if (itemId == null || itemId.isBlank()) return "";
        // A registered id shows the item's hover name; an id that does not parse or is not
        // registered is returned as the raw id.
        net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.tryParse(itemId);
        if (id != null && net.minecraft.core.registries.BuiltInRegistries.ITEM.containsKey(id)) {
            return new net.minecraft.world.item.ItemStack(
                    net.minecraft.core.registries.BuiltInRegistries.ITEM.get(id)).getHoverName().getString();
        }
        return itemId;
    }

    // Short tag for a mod slot row.
    private static String modSlotLabel(String rawSlot) {
        // Numbered slots are labelled by their base kind.
        String slot = syvilor.items.weaponmod.ModHost.baseSlot(rawSlot);
        // Known kinds get fixed tags; any other kind is upper-cased with underscores as spaces, so
        // "under_barrel" becomes "UNDER BARREL".
        return switch (slot) {
            case "muzzle" -> "MUZZLE";
            case "sight" -> "SIGHT";
            case "tactical" -> "TACTICAL";
            case "magazine" -> "MAG";
            case "ammo" -> "AMMO";
            case "stock" -> "STOCK";
            case "grip" -> "GRIP";
            case "foregrip" -> "FOREGRIP";
            case "handguard" -> "HANDGUARD";
            case "mount" -> "MOUNT";
            case "scope" -> "SCOPE";
            default -> slot.replace('_', ' ').toUpperCase(java.util.Locale.ROOT);
        };
    }
}
