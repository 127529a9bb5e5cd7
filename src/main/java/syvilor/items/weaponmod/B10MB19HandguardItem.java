/*
 * Defines an AK handguard that hosts a foregrip, a scope and three tactical slots, with heat and
 * cooling modifiers shown in its tooltip. The scope slot and the upper tactical slot exclude each
 * other. canInstallMod refuses either one while the other holds a part, and getVisibleModSlots
 * hides the upper tactical slot once a scope is seated. The static installedXps32 helper walks
 * from a weapon to its handguard and returns the EOTechXPS32Item in that handguard's scope slot.
 * It accepts this handguard, the B-30 handguard or a Troy full-length rail as the handguard.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.B10MB19HandguardRenderer;
import syvilor.items.firearm.FirearmItem;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * AK Zenit B-10M handguard with B-19 upper handguard mount.
 */
public class B10MB19HandguardItem extends WeaponModItem {
    public static final float ERGONOMICS = 14.5F;

    private static final float HEAT_PERCENT = -3.2F;
    private static final float COOLING_PERCENT = 5.1F;
    private static final String SCOPE_SLOT = "scope";
    private static final String UPPER_TACTICAL_SLOT = "tactical_3";

    @Override
    public float getHeatModifier() {
        return HEAT_PERCENT;
    }

    @Override
    public float getCoolingModifier() {
        return COOLING_PERCENT;
    }

    public B10MB19HandguardItem(Properties properties) {
        super(properties, "AK Zenit B-10M handguard with B-19 upper mount", "handguard", 0.26F, ERGONOMICS,
                MOEAKMHandguardItem.COMPATIBLE);
    }

    @Override
    public List<String> getModSlots() {
        return List.of("foregrip", SCOPE_SLOT, "tactical", "tactical_2", UPPER_TACTICAL_SLOT);
    }

    @Override
    public List<String> getVisibleModSlots(ItemStack hostStack) {
        // The upper tactical slot is hidden only when the scope is filled and that slot is empty.
        // If both already hold parts, the full list is returned so the part in the upper slot is
        // still listed.
        if (!getInstalledModStack(hostStack, SCOPE_SLOT).isEmpty()
                && getInstalledModStack(hostStack, UPPER_TACTICAL_SLOT).isEmpty()) {
            return getModSlots().stream().filter(slot -> !UPPER_TACTICAL_SLOT.equals(slot)).toList();
        }
        return getModSlots();
    }

    @Override
    public boolean canInstallMod(ItemStack hostStack, String slot, ItemStack modStack) {
        // The base class rules run first, so the exclusivity checks below can only narrow what it
        // already allows.
        if (!super.canInstallMod(hostStack, slot, modStack)) {
            return false;
        }
        // Example: with a part in "scope", installing into "tactical_3" returns false. With
        // "scope" empty it returns true, and the same rule holds in the other direction.
        if (UPPER_TACTICAL_SLOT.equals(slot)) {
            return getInstalledModStack(hostStack, SCOPE_SLOT).isEmpty();
        } else if (SCOPE_SLOT.equals(slot)) {
            return getInstalledModStack(hostStack, UPPER_TACTICAL_SLOT).isEmpty();
        }
        return true;
    }

    public static ItemStack installedXps32(ItemStack weaponStack) {
        ModHost gun = ModHost.of(weaponStack);
        if (gun == null) {
            return ItemStack.EMPTY;
        }
        // Any other handguard kind, including an empty slot, ends the search with EMPTY before its
        // slots are read.
        ItemStack handguard = FirearmItem.installedHandguard(weaponStack);
        if (!(handguard.getItem() instanceof B10MB19HandguardItem)
                && !(handguard.getItem() instanceof B30HandguardItem)
                && !TroyFullLengthRailItem.is(handguard)) {
            return ItemStack.EMPTY;
        }
        // ModHost.of can yield null, so a handguard that cannot host parts also gives EMPTY.
        ModHost rail = ModHost.of(handguard);
        if (rail == null) {
            return ItemStack.EMPTY;
        }
        ItemStack scope = rail.getInstalledModStack(handguard, SCOPE_SLOT);
        // A different scope in the slot counts as no XPS32.
        return scope.getItem() instanceof EOTechXPS32Item ? scope : ItemStack.EMPTY;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.heat_percent",
                signed(HEAT_PERCENT)));
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.cooling_percent",
                signed(COOLING_PERCENT)));
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private B10MB19HandguardRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Created on first use and reused afterwards.
                if (renderer == null) {
                    renderer = new B10MB19HandguardRenderer();
                }
                return renderer;
            }
        });
    }
}
