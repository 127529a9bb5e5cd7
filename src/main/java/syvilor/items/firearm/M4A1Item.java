/*
 * Defines the M4A1 on top of the AK-74 item, with 5.56x45 stats, reload timings, sounds, STANAG
 * magazines and a set of attachment rules. getDefaultInstance builds a ready-to-fire rifle in this
 * order: fill the magazine, mark it loaded, chamber a round, install default mods.
 * installDefaultMods also fills the barrel's gas-block and muzzle sub-slots. hasRequiredParts,
 * canInstallMod, allowsNestedMod, getVisibleModSlots and gridSize each read the installed parts
 * through the weaponmod helpers, so the ADAR, DD RIS II and barrel rules stay consistent across
 * installing, displaying and sizing.
 */
package syvilor.items.firearm;

import syvilor.client.renderer.weapon.M4A1ItemRenderer;
import syvilor.items.ModItems;
import syvilor.items.weaponmod.AR15Barrel145Item;
import syvilor.items.weaponmod.ColtA2PistolGripItem;
import syvilor.items.weaponmod.M4FrontSightItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class M4A1Item extends AK74Item {

    private static final String DEFAULT_AMMO_KEY = "syvilor:5_56x45_m855";
    /**
     * The number of grid cells taken off the width when the 14.5" barrel is missing (see
     * gridSize).
     */
    private static final int BARREL_LENGTH_CELLS = 2;

    /** M4A1-specific starting ammo. */
    protected String defaultAmmoKey() {
        // Subclasses can override this to change which round fills the default magazine, because
        // getDefaultInstance calls it for every slot.
        return DEFAULT_AMMO_KEY;
    }

    public M4A1Item(Item.Properties properties) {
        super(properties);
    }

    /**
     * True when the stack is the base M4A1 item.
     */
    public static boolean predatesParts(@org.jetbrains.annotations.Nullable ItemStack weaponStack) {
        // Matches only the exact registered M4A1 item, so a null stack or any other item,
        // including a subclass's own registered item, gives false.
        return weaponStack != null && weaponStack.is(ModItems.M4A1.get());
    }

    @Override
    public ItemStack getDefaultInstance() {
        // The parent's default stack is reused, and its rounds are overwritten below with the M4A1
        // ammo key.
        ItemStack stack = super.getDefaultInstance();
        List<String> rounds = new ArrayList<>();
        for (int i = 0; i < getMaxMagazine(); i++) {
            rounds.add(defaultAmmoKey());
        }
        setMagazineRounds(stack, rounds);
        setMagazineLoaded(stack, true);
        // Chambering runs after the rounds are stored and the magazine is marked loaded, so there
        // is a round to chamber. The mods go on last.
        chamberFromMag(stack);
        installDefaultMods(stack);
        return stack;
    }

    // ---------------- Timing Helpers ----------------

    @Override
    public long unloadAnimTicks() {
        // Durations are in game ticks (20 per second), so a 40-tick unload lasts two seconds.
        return 40L;
    }

    @Override
    public long unloadMagDropTicks() {
        return 15L;
    }

    @Override
    public long unchamberAnimTicks() {
        return 33L;
    }

    @Override
    public long checkMagAnimTicks() {
        return 68L;
    }

    @Override
    public long checkChamberAnimTicks() {
        return 39L;
    }

    @Override
    public long checkGunAnimTicks() {
        return 50L;
    }

    @Override
    public long lootAnimTicks() {
        return 20L;
    }

    // ---------------- Reload Animation ----------------

    @Override
    public double reloadAnimSpeed() {
        return 1.15;
    }

    @Override
    public long reloadClipTicks(ReloadKind kind) {
        // Any reload kind other than the three listed falls back to 84 ticks.
        return switch (kind) {
            case TACTICAL -> 53L;
            case EMPTY_SWAP -> 80L;
            case NO_MAG -> 41L;
            default -> 84L;
        };
    }

    @Override
    public int getUnchamberEjectDelayTicks() {
        return 26;
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private M4A1ItemRenderer renderer;

            @Override
            public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null)
                    renderer = new M4A1ItemRenderer();
                return renderer;
            }
        });
    }

    // ---------------- Part Gating ----------------
    // Default mods installed on a fresh M4A1: carry handle sight, M4 carbine
    // handguard, M4SS stock, Colt A2 pistol grip and the 14.5" barrel.
    @Override
    public Map<String, Item> getDefaultMods() {
        // Each slot key must match a name in getModSlots. The barrel entry is what lets
        // installDefaultMods fill the barrel's sub-slots afterwards.
        return Map.of(
                "sight", ModItems.AR15_CARRY_HANDLE.get(),
                "handguard", ModItems.M4_CARBINE_HANDGUARD.get(),
                "stock", ModItems.M4SS_STOCK.get(),
                "grip", ModItems.COLT_A2_PISTOL_GRIP.get(),
                "barrel", ModItems.AR15_BARREL_14_5.get());
    }

    // M4A1 requires the 14.5" barrel, the M4 front sight, a grip (or the ADAR
    // wooden stock) and a compatible handguard
    @Override
    public boolean hasRequiredParts(ItemStack stack) {
        // The barrel and front-sight checks come first and stop the check before any grip or
        // handguard lookup.
        if (!AR15Barrel145Item.isFitted(stack)) return false;
        if (!M4FrontSightItem.isFitted(stack)) return false;
        // A grip is needed unless the ADAR wooden stock is fitted
        if (getInstalledModStack(stack, "grip").isEmpty()
                && !ColtA2PistolGripItem.isFitted(stack)
                && syvilor.items.weaponmod.ADARWoodenStockItem.fittedStack(stack).isEmpty())
            return false;
        // Besides the three named handguards, any DD RIS II instance passes, whatever its
        // registered item.
        ItemStack handguard = getInstalledModStack(stack, "handguard");
        return handguard.is(ModItems.M4_CARBINE_HANDGUARD.get())
                || handguard.is(ModItems.KAC_RIS_HANDGUARD.get())
                || handguard.is(ModItems.ADAR_WOODEN_HANDGUARD.get())
                || handguard.getItem() instanceof
                        syvilor.items.weaponmod.DDRisIIHandguardItem;
    }

    @Override
    public syvilor.inventory.grid.GridItemSizeRegistry.ItemSize gridSize(ItemStack stack) {
        // With the barrel fitted the base size is used. Without it, a base width of 5 becomes 3,
        // and a width of 2 becomes max(1, 0) = 1.
        var base = super.gridSize(stack);
        // Without the 14.5" barrel the gun is 2 cells shorter (at least 1 wide)
        if (AR15Barrel145Item.isFitted(stack)) return base;
        return new syvilor.inventory.grid.GridItemSizeRegistry.ItemSize(
                Math.max(1, base.width() - BARREL_LENGTH_CELLS), base.height());
    }

    @Override
    public java.util.List<String> getModSlots() {
        // The full slot list. getVisibleModSlots may narrow it per stack.
        return java.util.List.of("barrel", "sight", "scope", "tactical", "handguard", "grip", "stock", "magazine", "ammo");
    }

    @Override
    public java.util.List<String> getVisibleModSlots(ItemStack hostStack) {
        var slots = super.getVisibleModSlots(hostStack);
        // Without the ADAR wooden stock the parent's list is returned unchanged.
        if (syvilor.items.weaponmod.ADARWoodenStockItem.fittedStack(hostStack).isEmpty()) return slots;
        // The ADAR wooden stock takes the grip's place, so the grip slot is hidden
        String grip = "grip";
        // Slots are compared by base name, so every slot whose base is "grip" is hidden. toList
        // yields an unmodifiable list.
        return slots.stream()
                .filter(slot -> !grip.equals(
                        syvilor.items.weaponmod.ModHost.baseSlot(slot)))
                .toList();
    }

    /**
     * Only the gas-block slot is restricted. With a DD RIS II handguard fitted, only an MK12 gas
     * block is accepted, and every other slot or mod is allowed.
     */
    public boolean allowsNestedMod(ItemStack weaponStack, String slot, ItemStack modStack) {
        // With the DD RIS II handguard only the MK12 gas block fits the gas block slot
        if ("gas_block".equals(syvilor.items.weaponmod.ModHost.baseSlot(slot))
                && installedHandguard(weaponStack).getItem()
                        instanceof syvilor.items.weaponmod.DDRisIIHandguardItem
                && !(modStack.getItem() instanceof syvilor.items.weaponmod.MK12GasBlockItem))
            return false;
        return true;
    }

    @Override
    public boolean canInstallMod(ItemStack hostStack, String slot, ItemStack modStack) {
        // The parent's checks run first. After that, each rule below rejects on its own, so a mod
        // is accepted only if no rule fires.
        if (!super.canInstallMod(hostStack, slot, modStack)) return false;
        String base = syvilor.items.weaponmod.ModHost.baseSlot(slot);
        // 1) The ADAR wooden stock can't go on while a grip is installed
        String grip = "grip";
        // A grip counts as installed if the grip slot is filled or the Colt A2 pistol grip is
        // detected as fitted.
        if (modStack.getItem() instanceof syvilor.items.weaponmod.ADARWoodenStockItem
                && (!getInstalledModStack(hostStack, grip).isEmpty()
                || syvilor.items.weaponmod.ColtA2PistolGripItem.isFitted(hostStack)))
            return false;
        // Reverse: the grip slot rejects anything while the ADAR stock is on
        if (grip.equals(base)
                && !syvilor.items.weaponmod.ADARWoodenStockItem.fittedStack(hostStack).isEmpty())
            return false;
        // 2) The ADAR wooden handguard and the 14.5" barrel exclude each other
        if (modStack.getItem() instanceof syvilor.items.weaponmod.ADARWoodenHandguardItem
                && syvilor.items.weaponmod.AR15Barrel145Item.fittedStack(hostStack)
                        .is(ModItems.AR15_BARREL_14_5.get()))
            return false;
        // This is the reverse of the check above, so the 14.5" barrel and the ADAR handguard can't
        // be combined in either install order.
        if (modStack.is(ModItems.AR15_BARREL_14_5.get())
                && syvilor.items.weaponmod.ADARWoodenHandguardItem.isFittedTo(hostStack))
            return false;
        // 3) The DD RIS II handguard needs the MK12 gas block fitted
        if (modStack.getItem() instanceof syvilor.items.weaponmod.DDRisIIHandguardItem
                && !(syvilor.items.weaponmod.M4FrontSightItem.fittedStack(hostStack).getItem()
                        instanceof syvilor.items.weaponmod.MK12GasBlockItem))
            return false;
        // 3b) With the DD RIS II fitted, a new barrel may only carry no gas
        //     block or the MK12
        if ("barrel".equals(base)
                && installedHandguard(hostStack).getItem()
                        instanceof syvilor.items.weaponmod.DDRisIIHandguardItem
                && modStack.getItem() instanceof syvilor.items.weaponmod.ModHost barrelHost
                && !barrelHost.getInstalledModStack(modStack, "gas_block").isEmpty()
                && !(barrelHost.getInstalledModStack(modStack, "gas_block").getItem()
                        instanceof syvilor.items.weaponmod.MK12GasBlockItem))
            return false;
        // 4) The M4 carbine and KAC RIS handguards don't fit the MolotArms 16" barrel
        boolean shortHandguard = modStack.is(ModItems.M4_CARBINE_HANDGUARD.get())
                || modStack.is(ModItems.KAC_RIS_HANDGUARD.get());
        // The test reads the barrel now fitted to the host, so it blocks the short handguards only
        // when the MolotArms barrel is already on.
        if (shortHandguard
                && syvilor.items.weaponmod.AR15Barrel145Item.fittedStack(hostStack)
                        .getItem() instanceof syvilor.items.weaponmod.MolotArms16BarrelItem)
            return false;
        // 5) The MolotArms 16" barrel can't go on while one of those handguards is installed
        if (modStack.getItem() instanceof syvilor.items.weaponmod.MolotArms16BarrelItem) {
            // The handguard is read through the static FirearmItem helper, the same one rule 3b
            // uses.
            ItemStack handguard = FirearmItem.installedHandguard(hostStack);
            if (handguard.is(ModItems.M4_CARBINE_HANDGUARD.get())
                    || handguard.is(ModItems.KAC_RIS_HANDGUARD.get()))
                return false;
        }
        // 6) Sight and scope exclude each other
        String exclusive = "scope".equals(base) ? "sight" : "sight".equals(base) ? "scope" : null;
        // For a scope, exclusive is "sight", and for a sight it is "scope". Any other slot gives
        // null and skips this rule.
        if (exclusive != null && !getInstalledModStack(hostStack, exclusive).isEmpty())
            return false;
        // 7) M4SS and SOPMOD stocks need the buffer tube fitted
        if ((modStack.getItem() instanceof syvilor.items.weaponmod.M4SSStockItem
                        || modStack.getItem() instanceof syvilor.items.weaponmod.LMTSopmodStockItem)
                && syvilor.items.weaponmod.ColtA2BufferTubeItem.fittedStack(hostStack).isEmpty())
            return false;
        // Reaching here means the parent accepted and none of the numbered rules fired.
        return true;
    }

    @Override
    public void installDefaultMods(ItemStack stack) {
        // The parent installs the default map first, including the 14.5" barrel, and only then are
        // the barrel's sub-slots filled.
        super.installDefaultMods(stack);
        // Fill the barrel's gas block and muzzle slots with the defaults if they are empty
        String gasBlockSlot = "gas_block";
        // Each sub-slot is filled only when empty, so a gas block already on the barrel is kept.
        if (syvilor.items.weaponmod.AR15Barrel145Item.installedOnBarrel(stack, gasBlockSlot).isEmpty()) {
            syvilor.items.weaponmod.AR15Barrel145Item.setOnBarrel(stack, gasBlockSlot,
                    ModItems.M4_FRONT_SIGHT.get().getDefaultInstance());
        }
        String muzzleSlot = "muzzle";
        // The same fill-if-empty rule applies to the muzzle slot, with the USGI A2 flash hider as
        // default.
        if (syvilor.items.weaponmod.AR15Barrel145Item.installedOnBarrel(stack, muzzleSlot).isEmpty()) {
            syvilor.items.weaponmod.AR15Barrel145Item.setOnBarrel(stack, muzzleSlot,
                    ModItems.USGI_A2_FLASH_HIDER.get().getDefaultInstance());
        }
    }

    @Override
    public Item getMagazineItem() {
        // The STANAG 30-round magazine is the only type that isCompatibleMagazine accepts.
        return ModItems.STANAG_MAG_30.get();
    }

    @Override
    public boolean isCompatibleMagazine(ItemStack magazineStack) {
        return magazineStack.is(ModItems.STANAG_MAG_30.get());
    }

    @Override
    public String getCaliber() {
        return "5.56x45mm";
    }

    @Override
    public float getBaseDamage() {
        return 45.0F;
    }

    // M4A1-specific values
    @Override
    public float getErgonomics() {
        return 55.0f;
    }

    @Override
    public float getVerticalRecoil() {
        return 78.0f;
    }

    @Override
    public float getHorizontalRecoil() {
        return 224.0f;
    }

    @Override
    public float getAccuracyMOA() {
        return 1.82f;
    }

    @Override
    public float getEffectiveDistance() {
        return 500.0f;
    }

    @Override
    public float getMuzzleVelocity() {
        return 922.0f;
    }

    @Override
    public int getCooldownTicks() {
        return 2;
    }

    /**
     * Alternates 1- and 2-tick cooldowns between consecutive shots.
     */
    @Override
    public int getCooldownTicksForShot(int shotIndex) {
        // Even indices give 1 tick and odd ones give 2. Shots 0, 1, 2, 3 wait 1, 2, 1, 2 ticks, so
        // the average is 1.5 rather than getCooldownTicks' 2.
        return shotIndex % 2 == 0 ? 1 : 2;
    }

    @Override
    public java.util.List<FiringMode> getFiringModes() {
        // Only single and automatic modes are offered, in that order.
        return java.util.List.of(
                FiringMode.SINGLE,
                FiringMode.AUTO);
    }

    @Override
    public WeaponClass getWeaponClass() {
        return WeaponClass.ASSAULT_RIFLE;
    }

    @Override
    public syvilor.entity.ShellCasingEntity.CasingType getCasingType() {
        return syvilor.entity.ShellCasingEntity.CasingType.RIFLE_762X39;
    }

    @Override
    public net.minecraft.sounds.SoundEvent getFireSound() {
        // The six fire-sound getters each return the matching M4A1 sound.
        return syvilor.sounds.ModSounds.M4A1_FIRE.get();
    }

    @Override
    public net.minecraft.sounds.SoundEvent getFireSoundIndoor() {
        return syvilor.sounds.ModSounds.M4A1_FIRE_INDOOR.get();
    }

    @Override
    public net.minecraft.sounds.SoundEvent getFireSoundClose() {
        return syvilor.sounds.ModSounds.M4A1_FIRE_CLOSE.get();
    }

    @Override
    public net.minecraft.sounds.SoundEvent getFireSoundMid() {
        return syvilor.sounds.ModSounds.M4A1_FIRE_MID.get();
    }

    @Override
    public net.minecraft.sounds.SoundEvent getFireSoundFar() {
        return syvilor.sounds.ModSounds.M4A1_FIRE_FAR.get();
    }

    @Override
    public net.minecraft.sounds.SoundEvent getFireSoundDistant() {
        return syvilor.sounds.ModSounds.M4A1_FIRE_DISTANT.get();
    }
}
