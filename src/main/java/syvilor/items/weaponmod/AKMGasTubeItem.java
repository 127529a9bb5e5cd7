package syvilor.items.weaponmod;

import syvilor.items.ModItems;

/**
 * Gas tube for the AKM and AK-74 rifle families. Sits in the
 * {@code gas_block} slot, has no ergonomics effect, lowers heat, raises
 * cooling, and carries a handguard slot of its own.
 *
 * <p>The compatible-weapon set is passed per instance: AKM/AKMS/VPO-136/VPO-209
 * take the AKM tube, AK-74/74M/101/102/103/104/105 take the AK-74 tube.</p>
 */
public class AKMGasTubeItem extends WeaponModItem {

    /**
     * Every gas tube instance uses this slot id, whichever weapon set it was built with. The
     * isFitted and wearsTubeModel checks read this slot.
     */
    public static final String SLOT = "gas_block";
    public static final float ERGONOMICS = 0.0f;

    /** Weapons that accept the AKM gas tube. */
    public static final java.util.Set<String> AKM_TUBE_WEAPONS = java.util.Set.of(
            "syvilor:akm", "syvilor:akms",
            "syvilor:vpo_136", "syvilor:vpo_209");

    /** Weapons that accept the AK-74 gas tube. */
    public static final java.util.Set<String> AK74_TUBE_WEAPONS = java.util.Set.of(
            "syvilor:ak74", "syvilor:ak74m",
            "syvilor:ak103", "syvilor:ak101", "syvilor:ak102",
            "syvilor:ak104", "syvilor:ak105");

    /** Any weapon that takes either gas tube. */
    public static final java.util.Set<String> ALL_GAS_BLOCK_WEAPONS =
            java.util.Set.copyOf(java.util.stream.Stream.concat(
                    AKM_TUBE_WEAPONS.stream(), AK74_TUBE_WEAPONS.stream())
                    .toList());

    /**
     * Kept as a set so canInstallMod can test a handguard against this tube's own weapons. The
     * same set goes to super as an array.
     */
    private final java.util.Set<String> fitsWeapons;

    // Heat modifier -0.5, cooling modifier +0.4.
    @Override public float getHeatModifier()    { return HEAT_PERCENT; }
    @Override public float getCoolingModifier() { return COOLING_PERCENT; }

    /**
     * Read both by getHeatModifier and by the tooltip, so the shown value and the applied value
     * stay equal. Static finals are set at class load, so declaring them after the overrides is
     * harmless.
     */
    private static final float HEAT_PERCENT    = -0.5f;
    private static final float COOLING_PERCENT =  0.4f;

    /**
     * fitsWeapons must be non-null, because toArray is called on it. Passing AKM_TUBE_WEAPONS or
     * AK74_TUBE_WEAPONS decides which tube this instance is.
     */
    public AKMGasTubeItem(Properties p, String displayName,
                          java.util.Set<String> fitsWeapons) {
        super(p, displayName, SLOT, 0.12f, ERGONOMICS,
                fitsWeapons.toArray(new String[0]));
        this.fitsWeapons = fitsWeapons;
    }

    /**
     * The handguard is the only slot a gas tube offers. canInstallMod rejects any other slot name.
     */
    @Override public java.util.List<String> getModSlots() {
        return java.util.List.of("handguard");
    }

    @Override public boolean canInstallMod(net.minecraft.world.item.ItemStack hostStack, String slot,
                             net.minecraft.world.item.ItemStack modStack) {
        // Handguard slot only; the handguard's compatible weapons must be
        // unrestricted or intersect this tube's set.
        if (!getModSlots().contains(slot) || modStack == null || modStack.isEmpty())
            return false;
        // Only a WeaponModItem exposes getModSlot and getCompatibleWeapons, so every other item is
        // refused.
        if (!(modStack.getItem() instanceof WeaponModItem mod)) return false;
        if (!"handguard".equals(mod.getModSlot())) return false;
        java.util.Set<String> fits = mod.getCompatibleWeapons();
        // An empty compatible set means the handguard fits any weapon. Otherwise one shared weapon
        // is enough: the wooden handguard lists "syvilor:akm", so it mounts on the AKM tube.
        if (fits.isEmpty()) return true;
        for (String weapon : fitsWeapons) if (fits.contains(weapon)) return true;
        return false;
    }

    /** True if this item id accepts gas blocks at all (AK or AKM family). */
    public static boolean takesGasBlock(net.minecraft.world.item.Item item) {
        // Matching is by registry id string, e.g. "syvilor:akm". The union of both sets
        // equals ALL_GAS_BLOCK_WEAPONS.
        net.minecraft.resources.ResourceLocation id =
                net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item);
        return id != null && (AKM_TUBE_WEAPONS.contains(id.toString())
                || AK74_TUBE_WEAPONS.contains(id.toString()));
    }

    /** The gas tube matching the given weapon: the AK-74 tube
     *  ({@link ModItems#AK74_GAS_TUBE}) for the AK-74 family, the AKM tube
     *  ({@link ModItems#AKM_GAS_TUBE}) otherwise. */
    public static net.minecraft.world.item.Item defaultTubeFor(
            net.minecraft.world.item.Item weapon) {
        net.minecraft.resources.ResourceLocation id =
                net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(weapon);
        // Every weapon outside the AK-74 set gets the AKM tube. That includes weapons that take no
        // gas block and weapons with no id.
        return (id != null && AK74_TUBE_WEAPONS.contains(id.toString()))
                ? ModItems.AK74_GAS_TUBE.get()
                : ModItems.AKM_GAS_TUBE.get();
    }

    /**
     * True if the weapon is fitted with a gas block — i.e. the weapon takes
     * one, and either the {@code gas_block} slot holds a gas-block mod, or
     * the slot is empty and the {@code gas_block_removed} flag is not set.
     */
    public static boolean isFitted(net.minecraft.world.item.ItemStack weaponStack) {
        if (weaponStack == null) return false;
        if (!(weaponStack.getItem() instanceof syvilor.items.firearm.FirearmItem gun)) return false;
        // A weapon in neither tube set is never fitted, whatever its slot or flag hold.
        if (!takesGasBlock(gun)) return false;
        // An occupied slot decides; an empty slot falls back to the flag.
        net.minecraft.world.item.ItemStack linked = gun.getInstalledModStack(weaponStack, SLOT);
        // Any gas_block mod in the slot counts as fitted, not only this class.
        if (!linked.isEmpty())
            return linked.getItem() instanceof WeaponModItem mod
                    && SLOT.equals(mod.getModSlot());
        // An absent flag reads as not removed, so an untouched weapon counts as fitted.
        return !Boolean.TRUE.equals(weaponStack.get(
                syvilor.component.ModDataComponents.GAS_BLOCK_REMOVED.get()));
    }

    /**
     * True when the weapon visually wears the gas tube — fitted, and the
     * {@code gas_block} slot is either empty or holds a gas tube.
     */
    public static boolean wearsTubeModel(net.minecraft.world.item.ItemStack weaponStack) {
        // Passing isFitted guarantees the item is a FirearmItem, which makes the cast below hold.
        if (!isFitted(weaponStack)) return false;
        syvilor.items.firearm.FirearmItem gun =
                (syvilor.items.firearm.FirearmItem) weaponStack.getItem();
        net.minecraft.world.item.ItemStack linked = gun.getInstalledModStack(weaponStack, SLOT);
        // A gas_block mod of another class leaves the weapon fitted but without the tube model.
        return linked.isEmpty() || linked.getItem() instanceof AKMGasTubeItem;
    }

    @Override
    public void appendHoverText(net.minecraft.world.item.ItemStack stack,
                                net.minecraft.world.item.Item.TooltipContext ctx,
                                java.util.List<net.minecraft.network.chat.Component> tooltip,
                                net.minecraft.world.item.TooltipFlag flag) {
        super.appendHoverText(stack, ctx, tooltip, flag);
        tooltip.add(net.minecraft.network.chat.Component.translatable(
                "tooltip.syvilor.weaponmod.heat_percent",
                signed(HEAT_PERCENT)));
        tooltip.add(net.minecraft.network.chat.Component.translatable(
                "tooltip.syvilor.weaponmod.cooling_percent",
                signed(COOLING_PERCENT)));
    }

    /**
     * The renderer is built on first request and reused after that.
     */
    public void initializeClient(java.util.function.Consumer<net.neoforged.neoforge.client.extensions.common.IClientItemExtensions> consumer) {
        consumer.accept(new net.neoforged.neoforge.client.extensions.common.IClientItemExtensions() {
            private syvilor.client.renderer.weaponmod.AKMGasTubeRenderer renderer;
            public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new syvilor.client.renderer.weaponmod.AKMGasTubeRenderer();
                return renderer;
            }
        });
    }
}
