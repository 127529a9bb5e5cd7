/*
 * Muzzle-slot mod for four weapon ids that reports a flat recoil change through getRecoilModifier
 * and repeats that value in its tooltip. The static helpers decide whether a weapon stack counts
 * as wearing this brake. takesMuzzleBrake filters by registry id, and isFitted then checks the
 * installed muzzle mod, reading the MUZZLE_BRAKE_REMOVED component only when the slot is empty. So
 * a listed weapon with nothing installed and no flag counts as fitted by default. The client
 * renderer is built on first request and then reused.
 */
package syvilor.items.weaponmod;

/**
 * 7.62×39 muzzle brake compatible with the AKM family. Reduces recoil.
 */
public class AKMMuzzleBrakeItem extends WeaponModItem {

    public static final String SLOT = "muzzle";
    public static final float ERGONOMICS = 0.0f;
    /** Recoil change in percent; matches {@link #getRecoilModifier()}. */
    public static final float RECOIL_PERCENT = -4.0f;

    /**
     * Ids are full registry strings such as "syvilor:akm". The constructor and takesMuzzleBrake
     * both read this one set.
     */
    public static final java.util.Set<String> MUZZLE_BRAKE_WEAPONS = java.util.Set.of(
            "syvilor:akm",
            "syvilor:akms",
            "syvilor:vpo_136",
            "syvilor:vpo_209"
    );

    public AKMMuzzleBrakeItem(Properties p) {
        super(p, "AKM 7.62x39 muzzle brake", SLOT, 0.02f, ERGONOMICS,
                MUZZLE_BRAKE_WEAPONS.toArray(new String[0]));
    }

    public static boolean takesMuzzleBrake(net.minecraft.world.item.Item item) {
        net.minecraft.resources.ResourceLocation id =
                net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item);
        return id != null && MUZZLE_BRAKE_WEAPONS.contains(id.toString());
    }

    /**
     * "Currently fitted" check — when the muzzle slot is occupied, fitted
     * only if the occupant is this brake; otherwise fitted unless the
     * {@code MUZZLE_BRAKE_REMOVED} flag is set.
     */
    public static boolean isFitted(net.minecraft.world.item.ItemStack weaponStack) {
        if (weaponStack == null) return false;
        if (!(weaponStack.getItem() instanceof syvilor.items.firearm.FirearmItem gun)) return false;
        // Unlisted firearms return false before the slot or flag is read, so the removal flag has
        // no effect on them.
        if (!takesMuzzleBrake(gun)) return false;
        net.minecraft.world.item.ItemStack linked = gun.getInstalledModStack(weaponStack, SLOT);
        // An occupied slot decides on its own: an AKM with any other muzzle mod installed returns
        // false even when the flag is unset.
        if (!linked.isEmpty())
            return linked.getItem() instanceof AKMMuzzleBrakeItem;
        // Boolean.TRUE.equals treats a missing component as not removed, so only an explicit true
        // hides the brake.
        return !Boolean.TRUE.equals(weaponStack.get(
                syvilor.component.ModDataComponents.MUZZLE_BRAKE_REMOVED.get()));
    }

    // Flat -4% recoil.
    @Override
    public float getRecoilModifier() { return -4.0f; }

    @Override
    public void appendHoverText(net.minecraft.world.item.ItemStack stack,
                                net.minecraft.world.item.Item.TooltipContext ctx,
                                java.util.List<net.minecraft.network.chat.Component> tooltip,
                                net.minecraft.world.item.TooltipFlag flag) {
        super.appendHoverText(stack, ctx, tooltip, flag);
        tooltip.add(net.minecraft.network.chat.Component.translatable(
                "tooltip.syvilor.weaponmod.recoil_percent",
                getRecoilModifier()));
    }

    public void initializeClient(java.util.function.Consumer<net.neoforged.neoforge.client.extensions.common.IClientItemExtensions> consumer) {
        consumer.accept(new net.neoforged.neoforge.client.extensions.common.IClientItemExtensions() {
            private syvilor.client.renderer.weaponmod.AKMMuzzleBrakeRenderer renderer;
            public net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is created on the first call and kept in this instance's field for
                // every later call.
                if (renderer == null) renderer = new syvilor.client.renderer.weaponmod.AKMMuzzleBrakeRenderer();
                return renderer;
            }
        });
    }
}
