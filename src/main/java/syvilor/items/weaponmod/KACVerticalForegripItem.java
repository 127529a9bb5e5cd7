/*
 * Defines the KAC vertical foregrip, a foregrip-slot mod with a recoil modifier, along with a
 * helper that searches a weapon's mod tree for one. Unlike the other mods here, its superclass
 * call passes no host ids. isFittedTo walks the installed mods depth-first through ModHost, so it
 * finds a grip mounted on a handguard that is itself installed on the gun.
 */
package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.KACVerticalForegripRenderer;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * The KAC vertical foregrip: a foregrip-slot mod that cuts recoil.
 */
public class KACVerticalForegripItem extends WeaponModItem {
    /**
     * This is passed raw to the recoil tooltip key, not through WeaponModItem.signed as the
     * handguards' heat and cooling values are.
     */
    public static final float RECOIL_PERCENT = -1.5F;
    public static final float ERGONOMICS = 0.0F;

    /** Name of the grip's bone on the weapon model. */
    public static final String BONE = "kacvfg";

    /** True when a KAC vertical foregrip is installed anywhere in {@code weaponStack}'s mod tree (any depth). */
    public static boolean isFittedTo(ItemStack weaponStack) {
        ModHost host = ModHost.of(weaponStack);
        // A stack whose item is not a mod host ends that branch of the search.
        if (host == null) return false;
        for (ItemStack child : host.getInstalledModStacks(weaponStack).values()) {
            if (child.getItem() instanceof KACVerticalForegripItem) return true;
            // The method recurses into each child so that nested hosts are searched. The loop
            // stops at the first match, and a host with no children returns false.
            if (isFittedTo(child)) return true;
        }
        return false;
    }

    public KACVerticalForegripItem(Properties properties) {
        super(properties, "KAC vertical foregrip", "foregrip", 0.072F, ERGONOMICS);
    }

    @Override
    public float getRecoilModifier() {
        return RECOIL_PERCENT;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.recoil_percent", RECOIL_PERCENT));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private KACVerticalForegripRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new KACVerticalForegripRenderer();
                }
                return renderer;
            }
        });
    }
}
