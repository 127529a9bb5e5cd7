package syvilor.items.firearm;

import syvilor.component.ModDataComponents;
import syvilor.entity.ShellCasingEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.DynamicGridSize;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.items.ModItems;
import syvilor.items.ammo.AmmoItem;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.items.firearm.preset.WeaponPresets;
import syvilor.items.weaponmod.AK74MuzzleBrakeItem;
import syvilor.items.weaponmod.AKMDustCoverItem;
import syvilor.items.weaponmod.AKMGasTubeItem;
import syvilor.items.weaponmod.AKMMuzzleBrakeItem;
import syvilor.items.weaponmod.AKMRearSightItem;
import syvilor.items.weaponmod.AKS74UMuzzleBrakeItem;
import syvilor.items.weaponmod.AR15Barrel145Item;
import syvilor.items.weaponmod.ColtA2PistolGripItem;
import syvilor.items.weaponmod.InstalledMod;
import syvilor.items.weaponmod.M4FrontSightItem;
import syvilor.items.weaponmod.M4SSStockItem;
import syvilor.items.weaponmod.ModHost;
import syvilor.items.weaponmod.ModPath;
import syvilor.items.weaponmod.TWSDogLegRailItem;
import syvilor.items.weaponmod.TroyFullLengthRailItem;
import syvilor.items.weaponmod.USGIA2FlashHiderItem;
import syvilor.items.weaponmod.WeaponModItem;
import syvilor.medical.BodyPart;
import syvilor.skill.SkillEffects;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.jetbrains.annotations.Nullable;

/**
 * Abstract base class for all firearm items.
 * Extends EquipmentBaseItem to support secondary slot capabilities.
 * Contains shared logic for firing, reloading, and durability.
 */
public abstract class FirearmItem extends EquipmentBaseItem implements ModHost, DynamicGridSize {

    /** Default max durability for all firearms. */
    public static final int DEFAULT_MAX_DURABILITY = 100;
    /** Durability of a brand-new weapon. */
    public static final float DEFAULT_WEAPON_DURABILITY = 1.0F;
    /** Below this condition, tryJam rates get the quadratic wear ramp added to the baseline rate. */
    private static final float WEAR_FREE_CONDITION = 0.5F;
    /** Slot name of the handguard. */
    private static final String HANDGUARD_SLOT = "handguard";

    protected FirearmItem(EquipmentSlotType equipmentSlotType, Properties properties) {
        super(equipmentSlotType, properties);
    }

    /** Multi-slot constructor: weapon can fit in multiple equipment slots */
    protected FirearmItem(Properties properties, EquipmentSlotType primary, EquipmentSlotType... secondary) {
        super(properties, primary, secondary);
    }

    @Override
    public Component getName(ItemStack stack) {
        // Weapons carrying a named preset display the preset name.
        String preset = WeaponPresets.nameOf(stack);
        // An empty preset name keeps the item's normal name.
        return preset.isEmpty() ? super.getName(stack) : Component.literal(preset);
    }

    /**
     * Return the maximum durability for this firearm.
     */
    @Override
    public int getMaxDurability() {
        return DEFAULT_MAX_DURABILITY;
    }

    /** Applies one unheated shot's worth of wear and returns the rounded new durability. */
    public int damageDurability(ItemStack stack) {
        // Durability lies in 0..1, so Math.round yields 1 while the new value is at least 0.5 and
        // 0 below that. It does not return a percentage.
        return Math.round(damageWeaponDurability(stack, 0));
    }

    // ========== Weapon state (condition, jam, slide stop) ==========
    // State lives in data components with defaults read via getOrDefault, so every
    // pre-existing weapon stack reads as fresh, working, and racked.

    /** 1.0F = new. Wear-on-fire lowers it. */
    public float getWeaponDurability(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.WEAPON_DURABILITY.get(), DEFAULT_WEAPON_DURABILITY);
    }

    public boolean isBroken(ItemStack stack) {
        // The wear code floors durability at 0, so a broken weapon reads exactly 0.
        return getWeaponDurability(stack) <= 0.0F;
    }

    public boolean isJammed(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.WEAPON_JAMMED.get(), false);
    }

    /** Rolls for a jam on this shot. Returns true when the weapon is (or becomes) jammed. */
    public boolean tryJam(ItemStack stack, int barrelHeat, RandomSource random) {
        // An already-jammed weapon returns here, before the grace check, so a pending grace
        // survives until the next real roll.
        if (isJammed(stack)) {
            return true;
        }
        float durability = getWeaponDurability(stack);
        float baseline = 0.0005F;
        // A worn weapon adds a quadratic ramp below the wear-free condition.
        float wear = Math.max(0.0F, WEAR_FREE_CONDITION - durability) / WEAR_FREE_CONDITION;
        // Very low condition adds a further linear penalty.
        float critical = durability < 0.2F
                ? (0.2F - durability) / 0.2F * 0.04F : 0.0F;
        // Worked example: at durability 0.25 the wear term is (0.5 - 0.25) / 0.5 = 0.5, which adds
        // 0.5² × 0.012 = 0.003. The critical term is 0 because 0.25 is not below 0.2. A barrel
        // heat of 50 adds 0.0015. The total is 0.0005 + 0.003 + 0.0015 = 0.005, a 0.5% chance per
        // shot. At durability 0 with heat 100 the chance reaches 0.0005 + 0.012 + 0.04 + 0.003 =
        // 0.0555.
        float jamChance = baseline + wear * wear * 0.012F + critical
                + Math.min(100, barrelHeat) * 0.00003F;
        // The grace is used up on this roll whether or not a jam results, so it only ever halves
        // one shot.
        if (stack.getOrDefault(ModDataComponents.REPEAT_MALFUNCTION_PROTECTION.get(), false)) {
            // One-time grace: halve the chance and consume it.
            jamChance *= 0.5F;
            stack.set(ModDataComponents.REPEAT_MALFUNCTION_PROTECTION.get(), false);
        }
        if (random.nextFloat() < jamChance) {
            stack.set(ModDataComponents.WEAPON_JAMMED.get(), true);
            return true;
        }
        return false;
    }

    /** Forces a fault immediately. */
    public void jam(ItemStack stack) {
        // Consume any pending repeat-malfunction grace.
        if (stack.getOrDefault(ModDataComponents.REPEAT_MALFUNCTION_PROTECTION.get(), false)) {
            stack.set(ModDataComponents.REPEAT_MALFUNCTION_PROTECTION.get(), false);
        }
        // Any pending grace is consumed first, so a forced jam leaves no halving behind for a
        // later roll.
        stack.set(ModDataComponents.WEAPON_JAMMED.get(), true);
    }

    public void clearJam(ItemStack stack) {
        stack.set(ModDataComponents.WEAPON_JAMMED.get(), false);
    }

    /** Halves the next jam roll once (see {@link #tryJam}). */
    public void protectAgainstRepeatMalfunction(ItemStack stack) {
        stack.set(ModDataComponents.REPEAT_MALFUNCTION_PROTECTION.get(), true);
    }

    /**
     * One shot's worth of wear. Barrel heat accelerates it: a clean first shot is
     * the baseline rate, a fully hot barrel adds half again. Returns the new value.
     */
    public float damageWeaponDurability(ItemStack stack, int barrelHeat) {
        return damageWeaponDurability(stack, barrelHeat, null);
    }

    public float damageWeaponDurability(ItemStack stack, int barrelHeat, @Nullable ServerPlayer shooter) {
        return damageWeaponDurability(stack, barrelHeat, shooter, 1.0F);
    }

    public float damageWeaponDurability(ItemStack stack, int barrelHeat, @Nullable ServerPlayer shooter,
                                        float ammoWearMultiplier) {
        // Heat is clamped to 0..100 and adds at most half again. With both multipliers at 1, a
        // cold barrel costs 0.001 per shot, so about 1000 shots take a new weapon to 0. A barrel
        // at heat 100 costs 0.0015, about 667 shots.
        float wear = 0.001F * (1.0F + 0.5F * Math.min(100, Math.max(0, barrelHeat)) / 100.0F)
                * ammoWearMultiplier * wearMultiplier(stack);
        // The shooter's skills scale the wear.
        if (shooter != null) {
            wear *= SkillEffects.weaponWearMultiplier(shooter);
        }
        // Durability is floored at 0, which is exactly the value isBroken treats as broken.
        float newValue = Math.max(0.0F, getWeaponDurability(stack) - wear);
        stack.set(ModDataComponents.WEAPON_DURABILITY.get(), newValue);
        return newValue;
    }

    /**
     * Get the maximum magazine capacity for this firearm.
     */
    public abstract int getMaxMagazine();

    /**
     * Effective magazine capacity: a loaded M9A3 17-round magazine reports its own
     * capacity; otherwise the base value.
     */
    public int getMaxMagazine(ItemStack stack) {
        if (stack != null && hasMagazineLoaded(stack)) {
            Item loaded = getLoadedMagazineItem(stack);
            // Only this magazine type overrides capacity. Every other seated magazine uses
            // getMaxMagazine().
            if (loaded instanceof M9A3Mag17Item mag) {
                return mag.getCapacity();
            }
        }
        return getMaxMagazine();
    }

    /**
     * Get the base damage for this firearm (before ammo modifiers).
     */
    public abstract float getBaseDamage();

    /**
     * Get the fire sound for this firearm.
     */
    public abstract SoundEvent getFireSound();

    /** Audible range of the fire sound. */
    public double getAudibleRange() {
        return 600.0D;
    }

    /** Optional indoor fire sound. */
    @Nullable
    public SoundEvent getFireSoundIndoor() {
        return null;
    }

    /** Optional close-range fire sound. */
    @Nullable
    public SoundEvent getFireSoundClose() {
        return null;
    }

    /** Optional mid-range fire sound. */
    @Nullable
    public SoundEvent getFireSoundMid() {
        return null;
    }

    /** Optional far-range fire sound. */
    @Nullable
    public SoundEvent getFireSoundFar() {
        return null;
    }

    /** Optional distant fire sound. */
    @Nullable
    public SoundEvent getFireSoundDistant() {
        return null;
    }

    /** Reload/rearm sound for this firearm. */
    public abstract SoundEvent getReloadSound();

    /**
     * Minimum delay between shots in server ticks.
     */
    public abstract int getCooldownTicks();

    /**
     * Delay after the shot identified by shotIndex. Defaults to the normal cooldown.
     */
    public int getCooldownTicksForShot(int shotIndex) {
        return getCooldownTicks();
    }

    /** Server tick duration for a full reload. */
    public int getReloadTicks(ItemStack stack) {
        return 62;
    }

    /** Server tick duration for unloading. */
    public int getUnloadTicks(ItemStack stack) {
        return 20;
    }

    // ========== Firing modes ==========

    /** The selectable fire modes. Override to offer more than a single mode. */
    public List<FiringMode> getFiringModes() {
        return List.of(FiringMode.SINGLE);
    }

    /** The currently selected fire mode, clamped to the allowed list. */
    public FiringMode getSelectedFiringMode(ItemStack stack) {
        List<FiringMode> modes = getFiringModes();
        int index = stack.getOrDefault(ModDataComponents.FIRE_MODE_INDEX.get(), 0);
        // The clamp keeps an out-of-range stored index from throwing. An index past the end
        // selects the last mode, and a negative one selects the first.
        return modes.get(Mth.clamp(index, 0, modes.size() - 1));
    }

    /** Advances to the next fire mode. No-op for single-mode weapons. */
    public void cycleFiringMode(ItemStack stack) {
        List<FiringMode> modes = getFiringModes();
        if (modes.size() <= 1) {
            return;
        }
        int index = stack.getOrDefault(ModDataComponents.FIRE_MODE_INDEX.get(), 0);
        // An out-of-range stored index wraps, e.g. 5 with two modes becomes 6 % 2 = 0.
        stack.set(ModDataComponents.FIRE_MODE_INDEX.get(), (index + 1) % modes.size());
    }

    /** Rounds per controlled burst. Burst-selector weapons override this. */
    public int getBurstSize() {
        return 3;
    }

    /** Pump-action weapons need a manual rack before their next shot. */
    public boolean isPumpAction() {
        return false;
    }

    /**
     * Whether every part needed to fire is installed. Defaults to true.
     */
    public boolean hasRequiredParts(ItemStack stack) {
        return true;
    }

    /** The weapon class; pistol by default. */
    public WeaponClass getWeaponClass() {
        return WeaponClass.PISTOL;
    }

    /** Ticks between the shot and the empty case leaving the chamber. */
    public int getShellEjectDelayTicks() {
        return 0;
    }

    /**
     * Visible spent case for this platform.
     */
    public ShellCasingEntity.CasingType getCasingType() {
        return ShellCasingEntity.CasingType.PISTOL_9X19;
    }

    /** Delay in ticks before an unchambered round is ejected. */
    public int getUnchamberEjectDelayTicks() {
        return 0;
    }

    // ========== Weapon Mod Installation ==========

    /**
     * Magazine item this weapon uses. null = non-detachable magazine (the loaded rounds live
     * directly in this weapon).
     */
    @Nullable
    public Item getMagazineItem() {
        return null;
    }

    /** Whether the given item is this weapon's magazine. False for weapons with non-detachable magazines. */
    public boolean isCompatibleMagazine(ItemStack magazineStack) {
        Item magazineItem = getMagazineItem();
        return magazineItem != null && magazineStack.is(magazineItem);
    }

    /** Whether this weapon has a non-detachable magazine. */
    public boolean usesInternalMagazine() {
        return getMagazineItem() == null;
    }

    /** Whether a loose round of the matching caliber can be loaded into this internal-magazine weapon. */
    public boolean acceptsLooseRound(ItemStack ammoStack) {
        // Loose rounds load only into weapons with a non-detachable magazine.
        if (!usesInternalMagazine()) {
            return false;
        }
        if (ammoStack.getItem() instanceof AmmoItem ammo) {
            return caliberMatches(getCaliber(), ammo.getCaliber());
        }
        return false;
    }

    @Override
    public List<String> getModSlots() {
        // The "magazine" slot is offered only when the weapon has a detachable magazine.
        return getMagazineItem() != null
                ? List.of("muzzle", "sight", "tactical", "magazine", "ammo")
                : List.of("muzzle", "sight", "tactical", "ammo");
    }

    /**
     * Mods installed on brand-new weapons of this type (factory loadout).
     */
    public Map<String, Item> getDefaultMods() {
        return Map.of();
    }

    /**
     * Installs the type's default {@link #getDefaultMods() mods} into the stack.
     * Null-safe; returns the stack.
     */
    public static ItemStack withDefaultMods(ItemStack stack) {
        if (stack != null && stack.getItem() instanceof FirearmItem firearm) {
            firearm.installDefaultMods(stack);
        }
        return stack;
    }

    /**
     * Whether hostPath/slot holds a part this weapon cannot fire without. Probes a
     * copy: remove the part and check whether the weapon still has its required
     * parts. A mutation that does not apply removes nothing and is never required.
     * Empty slots are never required.
     */
    public static boolean isRequiredPart(ItemStack weaponStack, List<String> hostPath, String slot) {
        if (weaponStack == null || !(weaponStack.getItem() instanceof FirearmItem firearm)) {
            return false;
        }
        // On a weapon that already cannot fire, removing any part leaves it unable to fire.
        // Without this early return every installed part would read as required.
        if (!firearm.hasRequiredParts(weaponStack)) {
            return false;
        }
        ItemStack host = hostPath.isEmpty() ? weaponStack : ModPath.resolve(weaponStack, hostPath);
        ModHost hostMods = ModHost.of(host);
        if (hostMods == null || hostMods.getInstalledModStack(host, slot).isEmpty()) {
            return false;
        }
        // The removal runs on a copy, so checking never changes the real stack.
        ItemStack probe = weaponStack.copy();
        boolean applied = ModPath.mutate(probe, hostPath, s -> {
            ModHost h = ModHost.of(s);
            if (h != null) {
                h.removeMod(s, slot);
            }
        });
        return applied && !firearm.hasRequiredParts(probe);
    }

    /** Top-level {@link #isRequiredPart} at the empty host path. */
    public static boolean isRequiredPart(ItemStack hostStack, String slot) {
        return isRequiredPart(hostStack, List.of(), slot);
    }

    // ========== Modular receiver (gas tube + handguard) ==========
    // The AK housing is modeled as a nested part: gas_block holds the tube,
    // and the tube holds the handguard. Weapons that don't take a gas block
    // keep the handguard in their own slot.

    /** The effective handguard: on the gas tube for gas-block weapons, on this weapon's own slot otherwise. */
    public static ItemStack installedHandguard(ItemStack weaponStack) {
        if (weaponStack == null || !(weaponStack.getItem() instanceof FirearmItem firearm)) {
            return ItemStack.EMPTY;
        }
        if (AKMGasTubeItem.takesGasBlock(firearm)) {
            ItemStack tube = firearm.getInstalledModStack(weaponStack, "gas_block");
            // A full-length rail acts as the handguard itself.
            if (TroyFullLengthRailItem.is(tube)) {
                return tube;
            }
            if (tube.getItem() instanceof ModHost tubeHost) {
                return tubeHost.getInstalledModStack(tube, HANDGUARD_SLOT);
            }
            // Legacy stacks keep their handguard on the weapon until migrated.
            return firearm.isLegacyGasBlock(weaponStack)
                    ? rawInstalledModStack(weaponStack, HANDGUARD_SLOT) : ItemStack.EMPTY;
        }
        return firearm.getInstalledModStack(weaponStack, HANDGUARD_SLOT);
    }

    /** Seats a handguard (or empty) at the effective mount: gas tube or weapon slot. */
    public static void setHandguard(ItemStack weaponStack, ItemStack handguard) {
        if (weaponStack == null || !(weaponStack.getItem() instanceof FirearmItem firearm)) {
            return;
        }
        if (AKMGasTubeItem.takesGasBlock(firearm)) {
            // Migration comes first so a legacy handguard is already on the tube before it is
            // replaced here.
            firearm.migrateLegacyGasBlock(weaponStack);
            String tubeSlot = "gas_block";
            ItemStack tube = firearm.getInstalledModStack(weaponStack, tubeSlot);
            if (tube.getItem() instanceof ModHost tubeHost) {
                // The tube is edited as a copy and written back through setInstalledModStack. If
                // gas_block holds no ModHost tube, nothing is seated.
                ItemStack fitted = tube.copy();
                tubeHost.removeMod(fitted, HANDGUARD_SLOT);
                tubeHost.installMod(fitted, HANDGUARD_SLOT, handguard);
                firearm.setInstalledModStack(weaponStack, tubeSlot, fitted);
            }
        } else {
            firearm.removeMod(weaponStack, HANDGUARD_SLOT);
            firearm.installMod(weaponStack, HANDGUARD_SLOT, handguard);
        }
    }

    /** Reads the WEAPON_MODS component directly, bypassing the nested getter (used during migration). */
    private static ItemStack rawInstalledModStack(ItemStack stack, String slot) {
        List<InstalledMod> entries = stack.get(ModDataComponents.WEAPON_MODS.get());
        if (entries == null) {
            return ItemStack.EMPTY;
        }
        for (InstalledMod entry : entries) {
            if (slot.equals(entry.slot()) && !entry.stack().isEmpty()) {
                return entry.stack();
            }
        }
        return ItemStack.EMPTY;
    }

    /**
     * Migrates the legacy gas block layout and materializes implicit parts.
     */
    public static void migrateLegacyParts(ItemStack weaponStack) {
        if (weaponStack == null || !(weaponStack.getItem() instanceof FirearmItem firearm)) {
            return;
        }
        firearm.migrateLegacyGasBlock(weaponStack);
        materializeImplicitParts(weaponStack);
    }

    /**
     * Slots whose built-in parts are materialized as installed mods.
     */
    private static final List<String> IMPLICIT_SLOTS =
            List.of("muzzle", "sight", "receiver", "barrel", "stock", "grip");

    /** Installs every implied built-in part into its empty slot. */
    public static void materializeImplicitParts(ItemStack weaponStack) {
        if (weaponStack == null || !(weaponStack.getItem() instanceof FirearmItem firearm)) {
            return;
        }
        for (String slot : IMPLICIT_SLOTS) {
            // Slots this weapon does not list are skipped, as are slots already holding a part.
            if (!firearm.getModSlots().contains(slot)
                    || !firearm.getInstalledModStack(weaponStack, slot).isEmpty()) {
                continue;
            }
            ItemStack implicit = implicitPart(weaponStack, slot);
            if (!implicit.isEmpty()) {
                firearm.installMod(weaponStack, slot, implicit);
            }
        }
    }

    /**
     * The built-in part the weapon implies for an empty slot, or empty when none.
     */
    public static ItemStack implicitPart(ItemStack weaponStack, String slot) {
        if (weaponStack == null || !(weaponStack.getItem() instanceof FirearmItem firearm)) {
            return ItemStack.EMPTY;
        }
        // An occupied slot never implies a part, so materializing cannot duplicate one.
        if (!firearm.getInstalledModStack(weaponStack, slot).isEmpty()) {
            return ItemStack.EMPTY;
        }
        if ("muzzle".equals(slot)) {
            // The brake checks run in order, and the first fitted type wins.
            if (AKMMuzzleBrakeItem.isFitted(weaponStack)) {
                return new ItemStack(ModItems.AKM_MUZZLE_BRAKE.get());
            }
            if (AK74MuzzleBrakeItem.isFitted(weaponStack)) {
                return new ItemStack(ModItems.AK74_MUZZLE_BRAKE.get());
            }
            if (AKS74UMuzzleBrakeItem.isFitted(weaponStack)) {
                return new ItemStack(ModItems.AKS74U_MUZZLE_BRAKE.get());
            }
            return ItemStack.EMPTY;
        }
        if ("sight".equals(slot)) {
            return AKMRearSightItem.isFitted(weaponStack)
                    ? new ItemStack(ModItems.AKM_REAR_SIGHT.get()) : ItemStack.EMPTY;
        }
        if ("receiver".equals(slot)) {
            return AKMDustCoverItem.legacyCoverFor(weaponStack);
        }
        if ("grip".equals(slot) && ColtA2PistolGripItem.isFitted(weaponStack)) {
            return new ItemStack(ModItems.COLT_A2_PISTOL_GRIP.get());
        }
        if ("stock".equals(slot) && M4SSStockItem.isFitted(weaponStack)) {
            return new ItemStack(ModItems.M4SS_STOCK.get());
        }
        if ("barrel".equals(slot) && AR15Barrel145Item.isFitted(weaponStack)) {
            ItemStack barrel = new ItemStack(ModItems.AR15_BARREL_14_5.get());
            // This cast requires the 14.5 barrel item to be a ModHost, or it throws
            // ClassCastException.
            ModHost barrelHost = (ModHost) barrel.getItem();
            // The barrel carries the fitted front sight and flash hider with it.
            ItemStack gasBlock = M4FrontSightItem.fittedStack(weaponStack);
            if (!gasBlock.isEmpty()) {
                barrelHost.installMod(barrel, "gas_block", gasBlock.copy());
            }
            ItemStack hider = USGIA2FlashHiderItem.fittedStack(weaponStack);
            if (!hider.isEmpty()) {
                barrelHost.installMod(barrel, "muzzle", hider.copy());
            }
            return barrel;
        }
        return ItemStack.EMPTY;
    }

    /**
     * A gas-block weapon with no tube installed that was never explicitly stripped
     * of it: its handguard still sits in the legacy weapon slot.
     */
    private boolean isLegacyGasBlock(ItemStack stack) {
        // GAS_BLOCK_REMOVED tells a tube that was deliberately stripped apart from a stack that
        // never had the nested layout. Only the second case counts as legacy.
        return AKMGasTubeItem.takesGasBlock(this) && getInstalledModStack(stack, "gas_block").isEmpty()
                && !Boolean.TRUE.equals(stack.get(ModDataComponents.GAS_BLOCK_REMOVED.get()));
    }

    /** Installs the default gas tube and moves a legacy handguard onto it. */
    private void migrateLegacyGasBlock(ItemStack stack) {
        // Once a tube sits in gas_block, isLegacyGasBlock reads false, so a successful migration
        // happens at most once per stack.
        if (!isLegacyGasBlock(stack)) {
            return;
        }
        ItemStack tube = new ItemStack(AKMGasTubeItem.defaultTubeFor(this));
        ItemStack legacyHandguard = rawInstalledModStack(stack, HANDGUARD_SLOT);
        boolean moved = false;
        if (!legacyHandguard.isEmpty() && tube.getItem() instanceof ModHost tubeHost) {
            tubeHost.installMod(tube, HANDGUARD_SLOT, legacyHandguard);
            moved = true;
        }
        // This calls the ModHost default directly, not this class's installMod. That keeps the
        // override's legacy carry-over and marker clearing out of the migration. The handguard has
        // already been moved onto the new tube above.
        ModHost.super.installMod(stack, "gas_block", tube);
        List<InstalledMod> entries = stack.get(ModDataComponents.WEAPON_MODS.get());
        if (moved && entries != null) {
            stack.set(ModDataComponents.WEAPON_MODS.get(),
                    entries.stream().filter(e -> !HANDGUARD_SLOT.equals(e.slot())).toList());
        }
    }

    @Override
    public List<String> getVisibleModSlots(ItemStack hostStack) {
        // A dog-leg rail hides the empty sight slot.
        if (wearsDogLegRail(hostStack) && getInstalledModStack(hostStack, "sight").isEmpty()) {
            // Filtering by base slot hides every indexed variant of the sight slot as well. An
            // installed sight stays visible so it can still be removed.
            return getModSlots().stream().filter(slot -> !"sight".equals(ModHost.baseSlot(slot))).toList();
        }
        return ModHost.super.getVisibleModSlots(hostStack);
    }

    @Override
    public boolean canInstallMod(ItemStack hostStack, String slot, ItemStack modStack) {
        if (!ModHost.super.canInstallMod(hostStack, slot, modStack)) {
            return false;
        }
        String base = ModHost.baseSlot(slot);
        // The dog-leg rail and a sight exclude each other.
        if ("receiver".equals(base) && modStack.getItem() instanceof TWSDogLegRailItem) {
            // The dog-leg rail fits only while no sight is installed, and a sight is refused while
            // the rail is on. The two exclude each other in both directions.
            return getInstalledModStack(hostStack, "sight").isEmpty();
        }
        if ("sight".equals(base)) {
            return !wearsDogLegRail(hostStack);
        }
        return true;
    }

    private boolean wearsDogLegRail(ItemStack hostStack) {
        return getInstalledModStack(hostStack, "receiver").getItem() instanceof TWSDogLegRailItem;
    }

    @Override
    public void installMod(ItemStack hostStack, String slot, ItemStack modStack) {
        ItemStack incoming = modStack;
        // This is the one path that does not migrate first. Migrating would install the default
        // tube and then overwrite it with the incoming one. Instead the incoming tube inherits the
        // legacy handguard.
        if ("gas_block".equals(slot) && isLegacyGasBlock(hostStack) && modStack.getItem() instanceof AKMGasTubeItem) {
            // Carry the legacy handguard over onto an incoming tube that has none.
            ItemStack legacyHandguard = rawInstalledModStack(hostStack, HANDGUARD_SLOT);
            if (!legacyHandguard.isEmpty() && modStack.getItem() instanceof ModHost tubeHost
                    && tubeHost.getInstalledModStack(modStack, HANDGUARD_SLOT).isEmpty()) {
                // The copy keeps the caller's tube stack unchanged while the handguard is added to
                // the installed one.
                incoming = modStack.copy();
                tubeHost.installMod(incoming, HANDGUARD_SLOT, legacyHandguard);
            }
        } else {
            migrateLegacyGasBlock(hostStack);
        }
        ModHost.super.installMod(hostStack, slot, incoming);
        // Refitting a part clears its "removed" marker.
        if ("gas_block".equals(slot) && !getInstalledModStack(hostStack, slot).isEmpty()) {
            hostStack.remove(ModDataComponents.GAS_BLOCK_REMOVED.get());
        }
        if ("receiver".equals(slot) && getInstalledModStack(hostStack, slot).getItem() instanceof AKMDustCoverItem) {
            hostStack.remove(ModDataComponents.DUST_COVER_REMOVED.get());
        }
        // Only the three built-in AK brake types clear the muzzle marker. Fitting any other muzzle
        // device leaves it set.
        if ("muzzle".equals(slot) && (getInstalledModStack(hostStack, slot).getItem() instanceof AKMMuzzleBrakeItem
                || getInstalledModStack(hostStack, slot).getItem() instanceof AK74MuzzleBrakeItem
                || getInstalledModStack(hostStack, slot).getItem() instanceof AKS74UMuzzleBrakeItem)) {
            hostStack.remove(ModDataComponents.MUZZLE_BRAKE_REMOVED.get());
        }
        if ("barrel".equals(slot) && !getInstalledModStack(hostStack, slot).isEmpty()) {
            hostStack.remove(ModDataComponents.BARREL_REMOVED.get());
        }
        if ("grip".equals(slot) && !getInstalledModStack(hostStack, slot).isEmpty()) {
            hostStack.remove(ModDataComponents.GRIP_REMOVED.get());
        }
        if ("stock".equals(slot) && !getInstalledModStack(hostStack, slot).isEmpty()) {
            hostStack.remove(ModDataComponents.STOCK_REMOVED.get());
        }
        if ("sight".equals(slot) && getInstalledModStack(hostStack, slot).getItem() instanceof AKMRearSightItem) {
            hostStack.remove(ModDataComponents.REAR_SIGHT_REMOVED.get());
        }
    }

    @Override
    public ItemStack removeMod(ItemStack hostStack, String slot) {
        // Migrating first makes a removal from gas_block or handguard act on the nested layout,
        // not on the legacy weapon slot.
        migrateLegacyGasBlock(hostStack);
        ItemStack removed = ModHost.super.removeMod(hostStack, slot);
        // Mark built-in parts as removed so they are not materialized again.
        if ("gas_block".equals(slot) && !removed.isEmpty()) {
            hostStack.set(ModDataComponents.GAS_BLOCK_REMOVED.get(), true);
        }
        if ("barrel".equals(slot) && !removed.isEmpty()) {
            hostStack.set(ModDataComponents.BARREL_REMOVED.get(), true);
        }
        if ("grip".equals(slot) && !removed.isEmpty()) {
            hostStack.set(ModDataComponents.GRIP_REMOVED.get(), true);
        }
        if ("stock".equals(slot) && !removed.isEmpty()) {
            hostStack.set(ModDataComponents.STOCK_REMOVED.get(), true);
        }
        if ("receiver".equals(slot) && removed.getItem() instanceof AKMDustCoverItem) {
            hostStack.set(ModDataComponents.DUST_COVER_REMOVED.get(), true);
        }
        // Muzzle and sight markers are set only on weapons that take the built-in brake or rear
        // sight. Elsewhere these slots hold ordinary mods.
        if ("muzzle".equals(slot) && !removed.isEmpty() && (AKMMuzzleBrakeItem.takesMuzzleBrake(this)
                || AK74MuzzleBrakeItem.takesMuzzleBrake(this) || AKS74UMuzzleBrakeItem.takesMuzzleBrake(this))) {
            hostStack.set(ModDataComponents.MUZZLE_BRAKE_REMOVED.get(), true);
        }
        if ("sight".equals(slot) && !removed.isEmpty() && AKMRearSightItem.takesRearSight(this)) {
            hostStack.set(ModDataComponents.REAR_SIGHT_REMOVED.get(), true);
        }
        return removed;
    }

    /** Handguard fitted to the gas tube on new weapons; null = none. */
    protected Item factoryHandguard() {
        return null;
    }

    /** Installs default mods into empty slots, plus the factory handguard on the gas tube. */
    public void installDefaultMods(ItemStack stack) {
        for (Map.Entry<String, Item> entry : getDefaultMods().entrySet()) {
            // Occupied slots are skipped, so calling this again never replaces parts that are
            // already fitted.
            if (!getInstalledModStack(stack, entry.getKey()).isEmpty()) {
                continue;
            }
            installMod(stack, entry.getKey(), entry.getValue().getDefaultInstance());
        }
        if (AKMGasTubeItem.takesGasBlock(this)) {
            Item handguard = factoryHandguard();
            // The factory handguard is seated only when a ModHost tube sits in gas_block, since
            // setHandguard has nowhere else to put it on these weapons.
            if (handguard != null && installedHandguard(stack).isEmpty()
                    && getInstalledModStack(stack, "gas_block").getItem() instanceof ModHost) {
                setHandguard(stack, handguard.getDefaultInstance());
            }
        }
    }

    public abstract String getCaliber();

    private static final long RELOAD_LOCK_TIMEOUT_MS = 15_000L;

    /** Head hits deal 70% of the body-part damage value. */
    public static final float HEAD_DAMAGE_MULTIPLIER = 0.7F;

    /**
     * Calculate damage for a specific body part.
     * Head damage is 70% of the base damage.
     */
    public float getDamageForBodyPart(BodyPart bodyPart) {
        return getDamageForBodyPart(bodyPart, getBaseDamage());
    }

    /**
     * Calculate damage for a specific body part using an effective base damage.
     */
    public float getDamageForBodyPart(BodyPart bodyPart, float effectiveBaseDamage) {
        // Example: a base of 40 deals 40 × 0.7 = 28 to the head and the full 40 elsewhere.
        return bodyPart == BodyPart.HEAD ? effectiveBaseDamage * HEAD_DAMAGE_MULTIPLIER : effectiveBaseDamage;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        // The third value is the chambered round count, always 0 or 1, shown next to the magazine
        // count.
        String roundLabel = hasChamberRound(stack) ? "1" : "0";
        tooltip.add(Component.translatable("tooltip.syvilor.firearm.ammo",
                getMagazineAmmo(stack), getMaxMagazine(stack), roundLabel));
        tooltip.add(Component.translatable("tooltip.syvilor.firearm.caliber", getCaliber()));
        // There are 20 ticks per second and 60 seconds per minute, so 1200 ticks make a minute. A
        // cooldown of 2 ticks shows 600 rpm. Integer division means getCooldownTicks must be
        // positive, or this line throws.
        tooltip.add(Component.translatable("tooltip.syvilor.firearm.rpm", 1200 / getCooldownTicks()));
        String modeLabel = getFiringModes().stream()
                .map(mode -> mode.name().charAt(0) + mode.name().substring(1).toLowerCase())
                .reduce((a, b) -> a + " / " + b)
                .orElse("-");
        tooltip.add(Component.translatable("tooltip.syvilor.firearm.fire_mode", modeLabel));
        if (getErgonomics(stack) > 0) {
            tooltip.add(Component.translatable("tooltip.syvilor.firearm.ergonomics",
                    getErgonomics(stack)));
        }
        // The gate tests the base recoil values, but the line shows the mod-adjusted values
        // truncated to whole numbers.
        if (getVerticalRecoil() > 0 || getHorizontalRecoil() > 0) {
            tooltip.add(Component.translatable("tooltip.syvilor.firearm.recoil",
                    (int) getVerticalRecoil(stack), (int) getHorizontalRecoil(stack)));
        }
        if (getAccuracyMOA() > 0) {
            tooltip.add(Component.translatable("tooltip.syvilor.firearm.accuracy",
                    getAccuracyMOA()));
        }
        if (getEffectiveDistance() > 0) {
            tooltip.add(Component.translatable("tooltip.syvilor.firearm.effective_distance",
                    (int) getEffectiveDistance()));
        }
    }

    // ========== Weapon Stats (Ergonomics / Recoil / Accuracy / Spread) ==========

    // -- Ergonomics (higher = better) --
    public float getErgonomics() {
        return 50f;
    }

    public float getErgonomics(ItemStack stack) {
        return getErgonomics() + WeaponModItem.modifiersOf(stack);
    }

    // -- Recoil (vertical / horizontal, higher = worse) --
    public float getVerticalRecoil() {
        return 0f;
    }

    public float getHorizontalRecoil() {
        return 0f;
    }

    public float getVerticalRecoil(ItemStack stack) {
        return getVerticalRecoil() * recoilMultiplier(stack);
    }

    public float getHorizontalRecoil(ItemStack stack) {
        return getHorizontalRecoil() * recoilMultiplier(stack);
    }

    /** Heat multiplier from installed mods: {@code 1 + percent/100}, clamped to at least 0.1. */
    public static float heatMultiplier(ItemStack stack) {
        return Math.max(0.1F, 1.0F + WeaponModItem.heatModifiersOf(stack) / 100.0F);
    }

    /** Cooling multiplier from installed mods: {@code 1 + percent/100}, clamped to at least 0.1. */
    public static float coolingMultiplier(ItemStack stack) {
        return Math.max(0.1F, 1.0F + WeaponModItem.coolingModifiersOf(stack) / 100.0F);
    }

    /** Wear multiplier from installed mods: {@code 1 + percent/100}, clamped to at least 0.1. */
    public static float wearMultiplier(ItemStack stack) {
        return Math.max(0.1F, 1.0F + WeaponModItem.durabilityBurnModifiersOf(stack) / 100.0F);
    }

    /**
     * Multiplier from installed weapon mods: negative percent = better = less recoil.
     * {@code 1 + percent/100}, clamped to at least 0.1 so over-stacked negatives
     * cannot invert recoil.
     */
    public static float recoilMultiplier(ItemStack stack) {
        float percent = WeaponModItem.recoilModifiersOf(stack);
        // For example, -30% gives 0.7. Mods totalling -95% would give 0.05, which is raised to
        // 0.1.
        return Math.max(0.1F, 1.0F + percent / 100.0F);
    }

    // -- Accuracy (MOA, minute of angle — lower = better) --
    public float getAccuracyMOA() {
        return 0f;
    }

    public float getAccuracyMOA(ItemStack stack) {
        return getAccuracyMOA() * accuracyMoaMultiplier(stack);
    }

    /**
     * Multiplier from installed weapon mods: positive percent = better = tighter group.
     * {@code 1 - percent/100}, clamped to at least 0.1 so over-stacked bonuses
     * cannot invert accuracy.
     */
    public static float accuracyMoaMultiplier(ItemStack stack) {
        float percent = WeaponModItem.accuracyModifiersOf(stack);
        // The sign is inverted here: +30% accuracy gives 0.7 × MOA, and +120% clamps to 0.1.
        return Math.max(0.1F, 1.0F - percent / 100.0F);
    }

    // -- Pellet Shooting (pellet projectiles per shot) --
    public int getPelletCount() {
        return 1;
    }

    public float getPelletSpreadDegrees() {
        return 0f;
    }

    public float getEffectiveDistance() {
        return 100f;
    }

    @Override
    public GridItemSizeRegistry.ItemSize gridSize(ItemStack stack) {
        GridItemSizeRegistry.ItemSize registered = GridItemSizeRegistry.getSize(this);
        int growth = WeaponModItem.gridWidthGrowthOf(stack);
        if (growth <= 0) {
            return registered;
        }
        // Installed mods lengthen the item along its longer dimension.
        int width = registered.width();
        int height = registered.height();
        // The growth goes on the longer side, and ties go to width. A 4x2 weapon with growth 1
        // becomes 5x2, and a 2x4 one becomes 2x5.
        return width >= height
                ? new GridItemSizeRegistry.ItemSize(width + growth, height)
                : new GridItemSizeRegistry.ItemSize(width, height + growth);
    }

    // ========== Ballistic Properties ==========

    /**
     * Base muzzle velocity.
     */
    public float getMuzzleVelocity() {
        return 200f;
    }

    /** Muzzle velocity after installed mods. */
    public float getMuzzleVelocity(ItemStack stack) {
        return getMuzzleVelocity() * muzzleVelocityMultiplier(stack);
    }

    /** Positive percentages add speed, negative percentages remove it; clamped to at least 0.1. */
    public static float muzzleVelocityMultiplier(ItemStack stack) {
        float percent = WeaponModItem.muzzleVelocityModifiersOf(stack);
        return Math.max(0.1F, 1.0F + percent / 100.0F);
    }

    // ========== ADS Sound ==========

    /**
     * Sound played when entering ADS (aiming). null = no sound.
     */
    @Nullable
    public SoundEvent getAdsInSound() {
        return null;
    }

    /**
     * Sound played when exiting ADS. null = no sound.
     */
    @Nullable
    public SoundEvent getAdsOutSound() {
        return null;
    }

    // ========== Magazine and Reloading ==========

    /**
     * Gets the current ammo count in the magazine.
     *
     * @param stack The ItemStack of the firearm
     * @return Number of rounds in the magazine
     */
    public int getMagazineAmmo(ItemStack stack) {
        // The per-round list is authoritative; fall back to the MAGAZINE_AMMO count.
        List<String> rounds = stack.get(ModDataComponents.MAGAZINE_ROUNDS.get());
        // When the per-round list exists, its size wins even if MAGAZINE_AMMO holds another
        // number.
        if (rounds != null) {
            return rounds.size();
        }
        return stack.getOrDefault(ModDataComponents.MAGAZINE_AMMO.get(), 0);
    }

    /**
     * Sets the magazine ammo count using data components.
     *
     * @param stack  The ItemStack of the firearm
     * @param amount Amount to set (clamped to 0-getMaxMagazine(stack))
     */
    public void setMagazineAmmo(ItemStack stack, int amount) {
        // The clamp uses the stack's capacity, so a seated 17-round magazine allows up to 17.
        int clamped = Math.max(0, Math.min(getMaxMagazine(stack), amount));
        stack.set(ModDataComponents.MAGAZINE_AMMO.get(), clamped);
        // Initialize the per-round list with default rounds if it is absent.
        if (stack.get(ModDataComponents.MAGAZINE_ROUNDS.get()) == null) {
            List<String> rounds = new ArrayList<>();
            String round = defaultRoundFor(getCaliber());
            for (int i = 0; i < clamped; i++) {
                rounds.add(round);
            }
            stack.set(ModDataComponents.MAGAZINE_ROUNDS.get(), rounds);
        }
    }

    /**
     * Default loose-round ammo id for a given caliber string, used to populate the magazine list.
     */
    private static String defaultRoundFor(String caliber) {
        // The key is normalized, so "7.62x39mm" becomes "762x39" before the prefix tests. The
        // 762x39, 762x54 and 762x51 checks each need their full prefix to stay distinct.
        String key = caliberKey(caliber);
        if (key.startsWith("545x39")) {
            return "syvilor:5_45x39_ps";
        }
        if (key.startsWith("762x39")) {
            return "syvilor:7_62x39_ps";
        }
        if (key.startsWith("762x54")) {
            return "syvilor:7_62x54r_lps";
        }
        if (key.startsWith("762x51")) {
            return "syvilor:7_62x51_bcp_fmj";
        }
        if (key.startsWith("556x45")) {
            return "syvilor:5_56x45_m855";
        }
        if (key.startsWith("12x70")) {
            return "syvilor:12x70_buckshot";
        }
        if (key.startsWith("366")) {
            return "syvilor:366_tkm_fmj";
        }
        // Any caliber not matched above gets the 9x19 round.
        return "syvilor:9x19_pst_gzh";
    }

    // ========== Magazine Round List (per-round ammo identity) ==========

    /**
     * Strips every round, magazine and chamber. Null-safe; returns the stack.
     */
    public static ItemStack withoutAmmo(ItemStack stack) {
        if (stack != null && stack.getItem() instanceof FirearmItem firearm) {
            // Setting an empty list also sets MAGAZINE_AMMO to 0. The seated-magazine state is not
            // changed.
            firearm.setMagazineRounds(stack, List.of());
            firearm.clearChamber(stack);
        }
        return stack;
    }

    /**
     * Returns the rounds currently in the magazine, first-fired (top) round first.
     * Each entry is an ammo item ID (e.g. "syvilor:5_45x39_ps").
     * An empty list means no rounds loaded.
     */
    public List<String> getMagazineRounds(ItemStack stack) {
        List<String> r = stack.get(ModDataComponents.MAGAZINE_ROUNDS.get());
        return r != null ? r : List.of();
    }

    /**
     * Replaces the magazine round list and keeps {@code MAGAZINE_AMMO} in sync.
     */
    public void setMagazineRounds(ItemStack stack, List<String> rounds) {
        stack.set(ModDataComponents.MAGAZINE_ROUNDS.get(), new ArrayList<>(rounds));
        stack.set(ModDataComponents.MAGAZINE_AMMO.get(), rounds.size());
    }

    /** Ammo ID currently chambered and ready to fire, or null if the chamber is empty. */
    @Nullable
    public String getChamberedRound(ItemStack stack) {
        String r = stack.get(ModDataComponents.CHAMBERED_ROUND.get());
        // A stored empty string counts as an empty chamber.
        return r != null && !r.isEmpty() ? r : null;
    }

    public void setChamberedRound(ItemStack stack, String roundKey) {
        stack.set(ModDataComponents.CHAMBERED_ROUND.get(), roundKey);
    }

    /**
     * True when the chamber is empty, the chambered id is not a known ammo item, or the
     * chambered round's caliber matches this weapon's caliber family.
     */
    public boolean acceptsChamberedRound(ItemStack stack) {
        String roundId = getChamberedRound(stack);
        if (roundId == null) {
            return true;
        }
        ResourceLocation id = ResourceLocation.tryParse(roundId);
        if (id == null) {
            return true;
        }
        // An id that is not registered resolves to air in the item registry, which is not an
        // AmmoItem, so the round is accepted.
        Item item = BuiltInRegistries.ITEM.get(id);
        if (item instanceof AmmoItem ammo) {
            return caliberMatches(getCaliber(), ammo.getCaliber());
        }
        return true;
    }

    /**
     * Whether two caliber labels name interchangeable rounds: after normalization,
     * either key may be a prefix of the other. Missing labels match.
     */
    public static boolean caliberMatches(String weaponCaliber, String ammoCaliber) {
        String a = caliberKey(weaponCaliber);
        String b = caliberKey(ammoCaliber);
        // A null or blank caliber on either side matches everything.
        if (a.isEmpty() || b.isEmpty()) {
            return true;
        }
        // Prefix matching in either direction lets "762x54" and "762x54r" match, while "762x39"
        // and "762x51" do not.
        return a.startsWith(b) || b.startsWith(a);
    }

    /** Normalized caliber label for family matching: case, spaces, "mm", dots. */
    private static String caliberKey(String caliber) {
        if (caliber == null) {
            return "";
        }
        // Example: "5.45x39 mm" becomes "545x39".
        return caliber.toLowerCase(Locale.ROOT)
                .replace("mm", "").replace(".", "").replace(" ", "");
    }

    /** Empties the chamber. The round is considered handled (fired or ejected) by the caller. */
    public void clearChamber(ItemStack stack) {
        stack.remove(ModDataComponents.CHAMBERED_ROUND.get());
    }

    /** True when a round is staged for the next shot. */
    public boolean hasChamberRound(ItemStack stack) {
        return getChamberedRound(stack) != null;
    }

    /**
     * Feeds the top round from the magazine into the chamber. Returns false when the
     * magazine is empty. The MAGAZINE_AMMO mirror drops as a side effect of
     * {@link #setMagazineRounds}.
     */
    public boolean chamberFromMag(ItemStack stack) {
        List<String> rounds = getMagazineRounds(stack);
        if (rounds.isEmpty()) {
            return false;
        }
        // The list is copied before the round is removed, so the component's stored list is never
        // changed in place.
        ArrayList<String> updated = new ArrayList<>(rounds);
        String first = updated.remove(0);
        setMagazineRounds(stack, updated);
        // This overwrites any round already chambered. A caller that may still hold one must
        // handle it first.
        setChamberedRound(stack, first);
        return true;
    }

    /**
     * Returns the chambered round without removing it, or null if the chamber is empty.
     */
    public String peekFirstRound(ItemStack stack) {
        return getChamberedRound(stack);
    }

    /**
     * Removes and returns the chambered round, or null if the chamber is empty.
     */
    public String popFirstRound(ItemStack stack) {
        String r = getChamberedRound(stack);
        if (r != null) {
            clearChamber(stack);
        }
        return r;
    }

    /**
     * Check if magazine is full.
     */
    public boolean isMagazineFull(ItemStack stack) {
        return getMagazineAmmo(stack) >= getMaxMagazine(stack);
    }

    /**
     * Check if magazine is empty.
     */
    public boolean isMagazineEmpty(ItemStack stack) {
        return getMagazineAmmo(stack) <= 0;
    }

    /**
     * True when neither the chamber nor the magazine holds a round.
     */
    public boolean isCompletelyEmpty(ItemStack stack) {
        return !hasChamberRound(stack) && isMagazineEmpty(stack);
    }

    /**
     * True while the slide stop holds the bolt open.
     */
    public boolean isSlideLocked(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.SLIDE_LOCKED.get(), false);
    }

    public void setSlideLocked(ItemStack stack, boolean locked) {
        stack.set(ModDataComponents.SLIDE_LOCKED.get(), locked);
    }

    /**
     * True when the weapon has a magazine seated. Defaults to true, so stacks without
     * this state read as loaded.
     */
    public boolean hasMagazineLoaded(ItemStack stack) {
        // The default of true means stacks that never stored this state count as having a
        // magazine, for the capacity lookup as well.
        return stack.getOrDefault(ModDataComponents.MAGAZINE_LOADED.get(), true);
    }

    public void setMagazineLoaded(ItemStack stack, boolean loaded) {
        stack.set(ModDataComponents.MAGAZINE_LOADED.get(), loaded);
        // Seating records the default magazine only when no magazine id is stored. Unseating
        // forgets the id.
        if (loaded && getLoadedMagazineItem(stack) == null && getMagazineItem() != null) {
            setLoadedMagazineItem(stack, getMagazineItem());
        } else if (!loaded) {
            stack.remove(ModDataComponents.LOADED_MAGAZINE_ITEM.get());
        }
    }

    /**
     * The magazine item currently seated in this weapon; falls back to the default
     * magazine when one is loaded, null otherwise.
     */
    @Nullable
    public Item getLoadedMagazineItem(ItemStack stack) {
        String id = stack.get(ModDataComponents.LOADED_MAGAZINE_ITEM.get());
        if (id != null && !id.isBlank()) {
            ResourceLocation location = ResourceLocation.tryParse(id);
            if (location != null && BuiltInRegistries.ITEM.containsKey(location)) {
                return BuiltInRegistries.ITEM.get(location);
            }
        }
        // A blank or unregistered id falls back to the default magazine while one is seated.
        return hasMagazineLoaded(stack) ? getMagazineItem() : null;
    }

    public void setLoadedMagazineItem(ItemStack firearmStack, Item magazineItem) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(magazineItem);
        firearmStack.set(ModDataComponents.LOADED_MAGAZINE_ITEM.get(), id.toString());
    }

    /**
     * Checks if the firearm is currently within fire cooldown.
     *
     * @param stack    The ItemStack of the firearm
     * @param gameTick Current server game tick
     * @return true if the weapon is on cooldown
     */
    public boolean isOnCooldown(ItemStack stack, long gameTick) {
        Long lastShot = stack.getOrDefault(ModDataComponents.LAST_SHOT_TICK.get(), 0L);
        // A stack that never fired reads its last shot as tick 0. While gameTick is below the
        // cooldown, e.g. tick 1 with a 3-tick cooldown, it still counts as on cooldown. This check
        // uses the base cooldown, not getCooldownTicksForShot.
        return (gameTick - lastShot) < getCooldownTicks();
    }

    /**
     * Sets the last shot tick using data components.
     */
    public void setLastShotTick(ItemStack stack, long gameTick) {
        stack.set(ModDataComponents.LAST_SHOT_TICK.get(), gameTick);
    }

    /**
     * Checks if the firearm is currently reloading. A reload lock past its
     * timeout is cleared.
     *
     * @param stack The ItemStack of the firearm
     * @return true if reloading
     */
    public boolean isReloading(ItemStack stack) {
        boolean reloading = stack.getOrDefault(ModDataComponents.RELOADING.get(), false);
        if (!reloading) {
            return false;
        }

        Long until = stack.get(ModDataComponents.RELOAD_UNTIL.get());
        // The deadline is wall-clock milliseconds, not game ticks, so it expires after 15 real
        // seconds however the server is ticking. This getter clears the lock itself. A lock with
        // no deadline stays set.
        if (until != null && System.currentTimeMillis() > until) {
            stack.remove(ModDataComponents.RELOADING.get());
            stack.remove(ModDataComponents.RELOAD_UNTIL.get());
            return false;
        }
        return true;
    }

    /**
     * Sets the reloading state using data components.
     *
     * @param stack     The ItemStack of the firearm
     * @param reloading Whether the firearm is reloading
     */
    public void setReloading(ItemStack stack, boolean reloading) {
        stack.set(ModDataComponents.RELOADING.get(), reloading);
        if (reloading) {
            // Every reload start pushes the deadline 15 seconds past now.
            stack.set(ModDataComponents.RELOAD_UNTIL.get(), System.currentTimeMillis() + RELOAD_LOCK_TIMEOUT_MS);
        } else {
            stack.remove(ModDataComponents.RELOAD_UNTIL.get());
        }
        // Starting a reload clears any jam.
        if (reloading) {
            // Starting a reload clears a jam, but the pending repeat-malfunction grace is left as
            // it was.
            clearJam(stack);
        }
    }
}
