/*
 * Defines a gas block mod that is also a host, offering five slot keys through getModSlots for
 * nested mods such as optics and accessories. Its compatible weapons are the union of the AKM and
 * AK-74 gas tube sets, built once into an unmodifiable set when the class loads and passed to the
 * parent constructor. The static is check compares a stack against the registered item, and the
 * tooltip lists recoil, durability burn, heat and cooling.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.TroyFullLengthRailRenderer;
import syvilor.items.ModItems;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * TROY Full Length Rail handguard with gas tube, installed in the gas block slot. Offers scope, tactical and mount slots.
 */
public class TroyFullLengthRailItem extends WeaponModItem {

    public static final float ERGONOMICS = 17f;

    // % of stock
    public static final float RECOIL_PERCENT = -0.5f;
    /**
     * Public like RECOIL_PERCENT, while the heat and cooling constants stay private.
     */
    public static final float DURABILITY_BURN_PERCENT = -2f;
    private static final float HEAT_PERCENT = -7f;
    private static final float COOLING_PERCENT = 2.2f;

    @Override public float getHeatModifier() { return HEAT_PERCENT; }
    @Override public float getCoolingModifier() { return COOLING_PERCENT; }
    @Override public float getDurabilityBurnModifier() { return DURABILITY_BURN_PERCENT; }

    /**
     * Weapons that take the AKM or AK-74 gas tube.
     */
    public static final Set<String> COMPATIBLE_WEAPONS = union(
            AKMGasTubeItem.AKM_TUBE_WEAPONS,
            AKMGasTubeItem.AK74_TUBE_WEAPONS);

    public TroyFullLengthRailItem(Item.Properties properties) {
        // union is declared below the field that calls it; this works because a static method call
        // does not depend on declaration order.
        super(properties, "AK TROY Full Length Rail handguard with gas tube", "gas_block", 0.55f, ERGONOMICS, COMPATIBLE_WEAPONS.toArray(new String[0]));
    }

    private static Set<String> union(Set<String> a, Set<String> b) {
        // Copies the first set so neither source is changed, then returns an unmodifiable copy in
        // which ids shared by both sets appear once.
        Set<String> all = new HashSet<>(a);
        all.addAll(b);
        return Set.copyOf(all);
    }

    /**
     * Five keys, including three numbered mount slots. A List keeps their order fixed for anything
     * that scans slots in sequence.
     */
    @Override public List<String> getModSlots() { return List.of("scope", "tactical", "mount", "mount_2", "mount_3"); }

    @Override public float getRecoilModifier() { return RECOIL_PERCENT; }

    public static boolean is(ItemStack stack) {
        // A null stack gives false. Otherwise this compares against the registered item from
        // ModItems rather than using an instanceof check.
        return stack != null && stack.is(ModItems.TROY_FULL_LENGTH_RAIL.get());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.recoil_percent",
                RECOIL_PERCENT));
        // A fixed string that does not read DURABILITY_BURN_PERCENT, so the two must be kept in
        // agreement by hand.
        tooltip.add(Component.literal("Durability burn: -2%"));
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.heat_percent",
                signed(HEAT_PERCENT)));
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.cooling_percent",
                signed(COOLING_PERCENT)));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private TroyFullLengthRailRenderer renderer;
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Created lazily on first request and reused afterwards.
                if (renderer == null) renderer = new TroyFullLengthRailRenderer();
                return renderer;
            }
        });
    }
}
