package syvilor.items.weaponmod;

/**
 * AKS-74U 5.45×39 muzzle brake. Factory-fit on some weapons (see
 * {@link #SHIPS_WITH_BRAKE}) and installable on AK-74-family rifles. Slot id
 * matches {@link AKMMuzzleBrakeItem}.
 *
 * <p>The visible 3D model is selected per weapon through a geo-file suffix
 * (see {@link #geoPath}).</p>
 */
public class AKS74UMuzzleBrakeItem extends WeaponModItem {

    /**
     * This is the same slot id as AKMMuzzleBrakeItem, so the two brakes exclude each other. Either
     * one in the slot makes the other's isFitted false.
     */
    public static final String SLOT = "muzzle";
    public static final float ERGONOMICS = -1.0f;
    public static final float RECOIL_PERCENT = -5.0f;

    /** Weapons that can take this muzzle brake (either as factory-fit or as an
     *  installed mod). */
    public static final java.util.Set<String> MUZZLE_BRAKE_WEAPONS = java.util.Set.of(
            "syvilor:aks_74u",
            "syvilor:ak74",
            "syvilor:ak74m",
            "syvilor:ak102",
            "syvilor:ak103",
            "syvilor:ak104",
            "syvilor:ak105");

    /** Subset of {@link #MUZZLE_BRAKE_WEAPONS} that ships with the brake
     *  fitted. */
    public static final java.util.Set<String> SHIPS_WITH_BRAKE = java.util.Set.of(
            "syvilor:aks_74u",
            "syvilor:ak103",
            "syvilor:ak104",
            "syvilor:ak105");

    /**
     * Per-weapon geo swap: weapon id → geo-file suffix. An empty string
     * means the base AKS-74U geo is used as-is.
     */
    private static final java.util.Map<String, String> BRAKE_GEO_SUFFIX = java.util.Map.of(
            "syvilor:aks_74u", "",
            "syvilor:ak74",    "_ak74",
            "syvilor:ak74m",   "_ak74",
            "syvilor:ak103",   "_ak74",
            "syvilor:ak102",   "_ak105",
            "syvilor:ak104",   "_ak105",
            "syvilor:ak105",   "_ak105");

    /**
     * Compatibility comes from MUZZLE_BRAKE_WEAPONS, which has no ak101 entry.
     */
    public AKS74UMuzzleBrakeItem(Properties p) {
        super(p, "AKS-74U 5.45x39 muzzle brake", SLOT, 0.10f, ERGONOMICS,
                MUZZLE_BRAKE_WEAPONS.toArray(new String[0]));
    }

    public static boolean takesMuzzleBrake(net.minecraft.world.item.Item item) {
        net.minecraft.resources.ResourceLocation id =
                net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item);
        return id != null && MUZZLE_BRAKE_WEAPONS.contains(id.toString());
    }

    /** True if the given weapon item ships with this brake
     *  (see {@link #SHIPS_WITH_BRAKE}). */
    public static boolean shipsWithBrake(net.minecraft.world.item.Item item) {
        net.minecraft.resources.ResourceLocation id =
                net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item);
        return id != null && SHIPS_WITH_BRAKE.contains(id.toString());
    }

    /**
     * "Currently fitted" check, slot-aware. If the {@code muzzle} slot is
     * occupied, the brake is on the weapon iff the occupant is this brake.
     * With an empty slot it is fitted when the weapon ships with the brake
     * and the {@code MUZZLE_BRAKE_REMOVED} flag is not set.
     */
    public static boolean isFitted(net.minecraft.world.item.ItemStack weaponStack) {
        if (weaponStack == null) return false;
        if (!(weaponStack.getItem() instanceof syvilor.items.firearm.FirearmItem gun)) return false;
        // A weapon outside MUZZLE_BRAKE_WEAPONS gives false even if this brake sits in its slot.
        if (!takesMuzzleBrake(gun)) return false;
        net.minecraft.world.item.ItemStack linked = gun.getInstalledModStack(weaponStack, SLOT);
        if (!linked.isEmpty())
            return linked.getItem() instanceof AKS74UMuzzleBrakeItem;
        // With an empty slot, only factory-fit weapons count. For example, ak74 gives false, and
        // ak103 without the removal flag gives true.
        return shipsWithBrake(gun)
                && !Boolean.TRUE.equals(weaponStack.get(
                        syvilor.component.ModDataComponents.MUZZLE_BRAKE_REMOVED.get()));
    }

    /**
     * True when the brake is fitted and the weapon has a geo variant for it.
     */
    public static boolean wearsBrakeModel(net.minecraft.world.item.ItemStack weaponStack) {
        // Each id in MUZZLE_BRAKE_WEAPONS has a suffix entry, and isFitted already requires one of
        // those ids. The aks_74u suffix is an empty string, which is not null, so it still counts
        // as a variant.
        return isFitted(weaponStack) && geoSuffix(weaponStack) != null;
    }

    /** Resolve the geo path for this weapon. {@code dir} is the
     *  renderer-supplied base directory. Returns the per-weapon variant path,
     *  or {@code geo/<dir>/muzzle/aks74u_muzzle.geo.json} for unknown
     *  weapons. */
    public static String geoPath(net.minecraft.world.item.ItemStack weaponStack, String dir) {
        // Example with dir "x": ak104 gives "geo/x/muzzle/aks74u_muzzle_ak105.geo.json". An
        // unknown weapon gives "geo/x/muzzle/aks74u_muzzle.geo.json".
        String suffix = geoSuffix(weaponStack);
        return "geo/" + dir + "/muzzle/aks74u_muzzle" + (suffix == null ? "" : suffix) + ".geo.json";
    }

    /** Geo-file suffix for the given weapon, or {@code null} when the stack
     *  is null or the weapon has no variant. */
    private static String geoSuffix(net.minecraft.world.item.ItemStack weaponStack) {
        // A null stack gives null, so geoPath falls back to the base file name.
        if (weaponStack == null) return null;
        net.minecraft.resources.ResourceLocation id =
                net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(weaponStack.getItem());
        // Map.get returns null for any id absent from BRAKE_GEO_SUFFIX.
        return id == null ? null : BRAKE_GEO_SUFFIX.get(id.toString());
    }

    // Flat -5% recoil.
    @Override
    public float getRecoilModifier() { return -5.0f; }

    @Override
    public void appendHoverText(net.minecraft.world.item.ItemStack stack,
                                net.minecraft.world.item.Item.TooltipContext ctx,
                                java.util.List<net.minecraft.network.chat.Component> tooltip,
                                net.minecraft.world.item.TooltipFlag flag) {
        super.appendHoverText(stack, ctx, tooltip, flag);
        // The tooltip reads getRecoilModifier(), so it shows the value the override returns.
        tooltip.add(net.minecraft.network.chat.Component.translatable(
                "tooltip.syvilor.weaponmod.recoil_percent",
                getRecoilModifier()));
    }

    /**
     * The renderer is created lazily on first request and reused for this item.
     */
    public void initializeClient(java.util.function.Consumer<net.neoforged.neoforge.client.extensions.common.IClientItemExtensions> consumer) {
        consumer.accept(new net.neoforged.neoforge.client.extensions.common.IClientItemExtensions() {
            private syvilor.client.renderer.weaponmod.AKS74UMuzzleBrakeRenderer renderer;
            public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new syvilor.client.renderer.weaponmod.AKS74UMuzzleBrakeRenderer();
                return renderer;
            }
        });
    }
}
