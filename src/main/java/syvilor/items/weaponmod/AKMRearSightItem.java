/*
 * Sight-slot mod for nine AK-family weapon ids, with neutral ergonomics and a tooltip line giving
 * its fixed range. takesRearSight filters weapons by registry id, and isFitted follows the same
 * order as the muzzle brake. A null stack, a non-firearm or an unlisted weapon is never fitted. An
 * occupied sight slot is fitted only when it holds this class. An empty slot counts as fitted
 * unless REAR_SIGHT_REMOVED is true.
 */
package syvilor.items.weaponmod;

/**
 * AKM / AK-74 family rear sight with a fixed sighting range of
 * {@link #SIGHTING_RANGE} m. Ergonomics neutral.
 */
public class AKMRearSightItem extends WeaponModItem {

    public static final String SLOT = "sight";
    /** Fixed sighting range in metres, shown in the tooltip. */
    public static final int SIGHTING_RANGE = 500;
    public static final float ERGONOMICS = 0.0f;

    // Weapons that take the rear sight.
    public static final java.util.Set<String> REAR_SIGHT_WEAPONS = java.util.Set.of(
            "syvilor:akm", "syvilor:akms",
            "syvilor:ak74", "syvilor:ak74m",
            "syvilor:ak101", "syvilor:ak102",
            "syvilor:ak103", "syvilor:ak104",
            "syvilor:ak105"
    );

    public AKMRearSightItem(Properties p) {
        super(p, "AKM rear sight", SLOT, 0.025f, ERGONOMICS,
                REAR_SIGHT_WEAPONS.toArray(new String[0]));
    }

    public static boolean takesRearSight(net.minecraft.world.item.Item item) {
        net.minecraft.resources.ResourceLocation id =
                net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item);
        return id != null && REAR_SIGHT_WEAPONS.contains(id.toString());
    }

    /**
     * As with the other mods, a listed weapon with no sight installed and no flag reports the rear
     * sight as present.
     */
    public static boolean isFitted(net.minecraft.world.item.ItemStack weaponStack) {
        if (weaponStack == null) return false;
        if (!(weaponStack.getItem() instanceof syvilor.items.firearm.FirearmItem gun)) return false;
        if (!takesRearSight(gun)) return false;
        net.minecraft.world.item.ItemStack linked = gun.getInstalledModStack(weaponStack, SLOT);
        // Any other mod in the sight slot makes this false, whatever the flag says.
        if (!linked.isEmpty())
            return linked.getItem() instanceof AKMRearSightItem;
        return !Boolean.TRUE.equals(weaponStack.get(
                syvilor.component.ModDataComponents.REAR_SIGHT_REMOVED.get()));
    }

    @Override
    public void appendHoverText(net.minecraft.world.item.ItemStack stack,
                                net.minecraft.world.item.Item.TooltipContext ctx,
                                java.util.List<net.minecraft.network.chat.Component> tooltip,
                                net.minecraft.world.item.TooltipFlag flag) {
        super.appendHoverText(stack, ctx, tooltip, flag);
        // This is a literal, not a translation key, so the line reads the same in every language.
        tooltip.add(net.minecraft.network.chat.Component.literal(
                "Sighting range: " + SIGHTING_RANGE + " m"));
    }

    public void initializeClient(java.util.function.Consumer<net.neoforged.neoforge.client.extensions.common.IClientItemExtensions> consumer) {
        consumer.accept(new net.neoforged.neoforge.client.extensions.common.IClientItemExtensions() {
            private syvilor.client.renderer.weaponmod.AKMRearSightRenderer renderer;
            public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is created on the first call and kept in this instance's field for
                // every later call.
                if (renderer == null) renderer = new syvilor.client.renderer.weaponmod.AKMRearSightRenderer();
                return renderer;
            }
        });
    }
}
