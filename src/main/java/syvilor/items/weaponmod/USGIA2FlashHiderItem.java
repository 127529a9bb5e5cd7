package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.USGIA2FlashHiderRenderer;
import syvilor.component.ModDataComponents;
import syvilor.items.ModItems;
import syvilor.items.firearm.M4A1Item;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * Colt USGI A2 5.56x45 flash hider for the AR-15 (M4A1) barrel. Reduces recoil
 * by 5%; accuracy and muzzle velocity are unchanged.
 */
public class USGIA2FlashHiderItem extends WeaponModItem {

    /**
     * Serves as this mod's slot name, the key looked up on the fitted barrel, and the directory
     * segment of the geometry path.
     */
    public static final String SLOT = "muzzle";

    /** Ergonomics penalty applied from this mod's own stats. */
    public static final float ERGONOMICS = -1.0f;

    /** Recoil change (%). */
    private static final float RECOIL_PERCENT = -5.0f;

    @Override
    public float getRecoilModifier() {
        return RECOIL_PERCENT;
    }

    public USGIA2FlashHiderItem(Item.Properties properties) {
        // Weight 0.064 kg is shown only when the weight registry has no entry. The M4A1 id also
        // admits any M4A1Item, whatever its registry id.
        super(properties, "AR-15 Colt USGI A2 5.56x45 flash hider", SLOT, 0.064f, ERGONOMICS, "syvilor:m4a1");
    }

    /**
     * Whether an A2 sits on the weapon's fitted barrel: an explicitly installed
     * muzzle part must be an A2; with nothing installed, a non-16in barrel on a
     * weapon predating parts counts as carrying one unless its muzzle brake was
     * removed.
     */
    public static boolean isFitted(ItemStack weaponStack) {
        ItemStack barrel = AR15Barrel145Item.fittedStack(weaponStack);
        if (barrel.isEmpty()) {
            return false;
        }
        // An installed muzzle part always decides, so fitting any other muzzle part replaces an
        // implied A2.
        ItemStack installed = AR15Barrel145Item.installedOnBarrel(weaponStack, SLOT);
        if (!installed.isEmpty()) {
            return installed.getItem() instanceof USGIA2FlashHiderItem;
        }
        // With nothing installed, the 16in barrel never implies an A2.
        if (barrel.getItem() instanceof MolotArms16BarrelItem) {
            return false;
        }
        // An absent flag counts as not removed, so only an explicit true turns off the implied A2.
        return M4A1Item.predatesParts(weaponStack)
                && !Boolean.TRUE.equals(barrel.get(ModDataComponents.MUZZLE_BRAKE_REMOVED.get()));
    }

    /** Geometry for the A2, with the "_16" variant on the 16in barrel. */
    public static String geoPath(ItemStack weaponStack, String dir) {
        // With no barrel fitted, the empty stack is not a 16in barrel, so dir "item" gives
        // "geo/item/muzzle/usgi_a2.geo.json".
        boolean long16 = AR15Barrel145Item.fittedStack(weaponStack).getItem() instanceof MolotArms16BarrelItem;
        return "geo/" + dir + "/" + SLOT + "/usgi_a2" + (long16 ? "_16" : "") + ".geo.json";
    }

    /** The A2 on the fitted barrel: the installed stack, or a plain A2 when it is implied. */
    public static ItemStack fittedStack(ItemStack weaponStack) {
        if (!isFitted(weaponStack)) return ItemStack.EMPTY;
        ItemStack installed = AR15Barrel145Item.installedOnBarrel(weaponStack, SLOT);
        // An implied A2 is a fresh stack, so it carries no installed mods or components of its
        // own.
        return installed.isEmpty() ? new ItemStack(ModItems.USGI_A2_FLASH_HIDER.get()) : installed;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.translatable("tooltip.syvilor.weaponmod.recoil_percent", RECOIL_PERCENT));
        tooltip.add(Component.literal("Accuracy: +0%"));
        tooltip.add(Component.literal("Muzzle velocity: +0%"));
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private USGIA2FlashHiderRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built on first request, so the renderer is only created where a custom renderer
                // is asked for.
                if (renderer == null) renderer = new USGIA2FlashHiderRenderer();
                return renderer;
            }
        });
    }
}
