package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.AR15Barrel145Renderer;
import syvilor.component.ModDataComponents;
import syvilor.items.ModItems;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M4A1Item;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * A 14.5-inch barrel that fits only the M4A1. It is also a host: the muzzle device and gas block
 * seat on the barrel stack, not on the weapon.
 */
public class AR15Barrel145Item extends WeaponModItem {
    public static final String SLOT = "barrel";
    public static final float LENGTH_INCHES = 14.5F;
    public static final float ACCURACY_MOA = 1.82F;
    public static final float ERGONOMICS = -12.0F;

    /**
     * These are percentage modifiers. A negative value lowers the stat; for example, recoil goes
     * down by 7.4 percent.
     */
    private static final float RECOIL_PERCENT = -7.4F;
    private static final float DURABILITY_BURN_PERCENT = -4.0F;
    private static final float HEAT_PERCENT = 2.0F;
    private static final float COOLING_PERCENT = 3.0F;

    @Override
    public float getRecoilModifier() {
        return RECOIL_PERCENT;
    }

    @Override
    public float getDurabilityBurnModifier() {
        return DURABILITY_BURN_PERCENT;
    }

    @Override
    public float getHeatModifier() {
        return HEAT_PERCENT;
    }

    @Override
    public float getCoolingModifier() {
        return COOLING_PERCENT;
    }

    public AR15Barrel145Item(Properties properties) {
        // Builds the barrel with its fixed name, a weight of 0.509 and the class ergonomics.
        this(properties, "AR-15 5.56x45 14.5 inch barrel", 0.509F, ERGONOMICS);
    }

    /**
     * Subclasses supply their own name, weight and ergonomics, but always keep the barrel slot and
     * M4A1-only compatibility.
     */
    protected AR15Barrel145Item(Properties properties, String name, float weight, float ergonomics) {
        super(properties, name, SLOT, weight, ergonomics, "syvilor:m4a1");
    }

    public float getAccuracyMoa() {
        return ACCURACY_MOA;
    }

    /**
     * An M4A1 with a part in its barrel slot counts as fitted when that part is a barrel; a weapon
     * that predates parts falls back to its barrel-removed flag. Any other weapon has no barrel.
     */
    public static boolean isFitted(ItemStack weaponStack) {
        // A null stack or any non-M4A1 weapon is rejected before any slot or component is read.
        if (weaponStack == null || !(weaponStack.getItem() instanceof M4A1Item)) {
            return false;
        }
        // An M4A1 that is not a FirearmItem has no slot lookup, so it reaches the final false.
        if (weaponStack.getItem() instanceof FirearmItem gun) {
            ItemStack barrel = gun.getInstalledModStack(weaponStack, SLOT);
            if (!barrel.isEmpty()) {
                // A seated part decides; otherwise the pre-parts weapon's removed flag decides.
                return barrel.getItem() instanceof WeaponModItem mod && SLOT.equals(mod.getModSlot());
            }
            // With the slot empty, only a weapon that predates parts can still count as fitted. It
            // does so while BARREL_REMOVED is absent or false.
            return M4A1Item.predatesParts(weaponStack)
                    && !Boolean.TRUE.equals(weaponStack.get(ModDataComponents.BARREL_REMOVED.get()));
        }
        return false;
    }

    /**
     * The barrel part the weapon carries: the stack in the barrel slot, or a new 14.5″ barrel
     * for a weapon that predates parts. EMPTY when no barrel is fitted.
     */
    public static ItemStack fittedStack(ItemStack weaponStack) {
        if (!isFitted(weaponStack)) {
            return ItemStack.EMPTY;
        }
        ItemStack barrel = ((FirearmItem) weaponStack.getItem()).getInstalledModStack(weaponStack, SLOT);
        // A pre-parts weapon has nothing in its slot, so each call builds a fresh default barrel.
        // Changes made to that stack are not stored on the weapon.
        return barrel.isEmpty() ? new ItemStack(ModItems.AR15_BARREL_14_5.get()) : barrel;
    }

    // ── The barrel owns its muzzle + gas block ───────────────────────────────────────
    // A muzzle device or gas block is installed on the barrel (this host), not the weapon.

    @Override
    public java.util.List<String> getModSlots() {
        return java.util.List.of("muzzle", "gas_block");
    }

    @Override
    public boolean canInstallMod(ItemStack hostStack, String slot, ItemStack modStack) {
        // An unknown slot, a null part or an empty part is refused.
        if (!getModSlots().contains(slot) || modStack == null || modStack.isEmpty()) {
            return false;
        }
        if (modStack.getItem() instanceof WeaponModItem mod) {
            // The part's declared slot must match the base name of the requested slot.
            if (!mod.getModSlot().equals(ModHost.baseSlot(slot))) {
                return false;
            }
            // The part must share a compatible weapon with this barrel, unless it fits any.
            java.util.Set<String> fits = mod.getCompatibleWeapons();
            // An empty compatibility set means the part fits any weapon. Otherwise it needs at
            // least one weapon id in common with this barrel.
            return fits.isEmpty() || !java.util.Collections.disjoint(fits, getCompatibleWeapons());
        }
        return false;
    }

    /** Seating a part in the muzzle or gas-block slot clears that slot's removed marker. */
    @Override
    public void installMod(ItemStack hostStack, String slot, ItemStack modStack) {
        super.installMod(hostStack, slot, modStack);
        // The marker is cleared only when the slot actually holds a part afterwards. A refused or
        // empty install leaves the marker in place.
        if (!getInstalledModStack(hostStack, slot).isEmpty()) {
            DataComponentType<Boolean> mark = removedMark(slot);
            if (mark != null) {
                hostStack.remove(mark);
            }
        }
    }

    /** Pulling a part from the muzzle or gas-block slot sets that slot's removed marker on the barrel. */
    @Override
    public ItemStack removeMod(ItemStack hostStack, String slot) {
        ItemStack removed = super.removeMod(hostStack, slot);
        DataComponentType<Boolean> mark = removedMark(slot);
        // The marker is set only when something came out. Removing from an empty slot leaves the
        // stack unchanged.
        if (mark != null && !removed.isEmpty()) {
            hostStack.set(mark, true);
        }
        return removed;
    }

    /** The removed-marker component for a barrel slot, or null for slots without one. */
    private static DataComponentType<Boolean> removedMark(String slot) {
        // Slots other than muzzle and gas_block have no marker. Callers read null as "never marked
        // removed".
        if ("muzzle".equals(slot)) return ModDataComponents.MUZZLE_BRAKE_REMOVED.get();
        if ("gas_block".equals(slot)) return ModDataComponents.GAS_BLOCK_REMOVED.get();
        return null;
    }

    /** Whether a part was taken out of this slot on this barrel stack. */
    public static boolean removedFromBarrel(ItemStack barrel, String slot) {
        DataComponentType<Boolean> mark = removedMark(slot);
        return mark != null && Boolean.TRUE.equals(barrel.get(mark));
    }

    /** The barrel a weapon actually carries — {@link #fittedStack}, named for this class's callers. */
    public static ItemStack hostOn(ItemStack weaponStack) {
        return fittedStack(weaponStack);
    }

    /** What a weapon carries on a nested slot: the part on its barrel, nothing if that part was
     *  removed from the barrel, otherwise the weapon's own slot. */
    public static ItemStack installedOnBarrel(ItemStack weaponStack, String slot) {
        if (weaponStack == null || !(weaponStack.getItem() instanceof FirearmItem gun)) {
            return ItemStack.EMPTY;
        }
        ItemStack barrel = gun.getInstalledModStack(weaponStack, SLOT);
        // If the barrel is not a ModHost, or its slot is empty and unmarked, the lookup falls
        // through to the weapon's own slot.
        if (barrel.getItem() instanceof ModHost barrelHost) {
            ItemStack part = barrelHost.getInstalledModStack(barrel, slot);
            if (!part.isEmpty()) {
                return part;
            }
            // A marked slot reports EMPTY even when the weapon's own slot holds a part.
            if (removedFromBarrel(barrel, slot)) {
                return ItemStack.EMPTY;
            }
        }
        // Otherwise the part sits in the weapon's own slot.
        return gun.getInstalledModStack(weaponStack, slot);
    }

    /** Seat or clear a nested slot through the weapon's barrel. Without a barrel host
     *  nothing is changed. */
    public static void setOnBarrel(ItemStack weaponStack, String slot, ItemStack part) {
        if (weaponStack == null || !(weaponStack.getItem() instanceof FirearmItem gun)) {
            return;
        }
        ItemStack barrel = gun.getInstalledModStack(weaponStack, SLOT);
        if (!(barrel.getItem() instanceof ModHost barrelHost)) {
            return;
        }
        // A copy is edited and then written back, so the weapon's stored barrel is replaced rather
        // than changed in place. Removing first sets the removed marker. A later successful
        // install clears it, so an empty part leaves the slot marked removed.
        ItemStack fitted = barrel.copy();
        barrelHost.removeMod(fitted, slot);
        barrelHost.installMod(fitted, slot, part);
        gun.setInstalledModStack(weaponStack, SLOT, fitted);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.recoil_percent", getRecoilModifier()));
        tooltip.add(Component.literal("Accuracy: " + getAccuracyMoa() + " MOA"));
        tooltip.add(Component.literal("Durability burn: " + signed(getDurabilityBurnModifier()) + "%"));
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.heat_percent",
                signed(getHeatModifier())));
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.cooling_percent",
                signed(getCoolingModifier())));
        tooltip.add(Component.literal("Muzzle velocity: " + signed(getMuzzleVelocityModifier()) + "%"));
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private AR15Barrel145Renderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on first request and reused after that.
                if (renderer == null) {
                    renderer = new AR15Barrel145Renderer();
                }
                return renderer;
            }
        });
    }
}
