package syvilor.items.weaponmod;

import syvilor.client.renderer.weaponmod.ColtA2PistolGripRenderer;
import syvilor.component.ModDataComponents;
import syvilor.items.ModItems;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M4A1Item;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

/**
 * The Colt A2 pistol grip: it fits the {@code grip} slot of an M4A1.
 */
public class ColtA2PistolGripItem extends WeaponModItem {
    public static final String SLOT = "grip";
    public static final float ERGONOMICS = 3.0F;

    public ColtA2PistolGripItem(Properties properties) {
        // The trailing id is the M4A1's item id, matching the class note that this grip fits only
        // that gun. The grip adds 3.0 ergonomics.
        super(properties, "AR-15 Colt A2 pistol grip", SLOT, 0.08F, ERGONOMICS, "syvilor:m4a1");
    }

    /** True when an M4A1 host carries a Colt A2 pistol grip. */
    public static boolean isFitted(ItemStack weaponStack) {
        // Null stacks and anything other than an M4A1 always report not fitted. The pattern also
        // binds gun for the slot lookup below.
        if (weaponStack == null || !(weaponStack.getItem() instanceof M4A1Item)
                || !(weaponStack.getItem() instanceof FirearmItem gun)) {
            return false;
        }
        ItemStack installed = gun.getInstalledModStack(weaponStack, SLOT);
        // A stack in the grip slot decides the answer alone. A different grip there means not
        // fitted, and the fallback below is skipped.
        if (!installed.isEmpty()) {
            return installed.getItem() instanceof ColtA2PistolGripItem;
        }
        // M4A1s that predate the slotted parts count as fitted, unless the
        // grip has since been removed.
        return M4A1Item.predatesParts(weaponStack)
                && !Boolean.TRUE.equals(weaponStack.get(ModDataComponents.GRIP_REMOVED.get()));
    }

    /** The fitted grip's stack - the installed one, a new grip stack for
     * M4A1s that predate the slotted parts, or empty when not fitted. */
    public static ItemStack fittedStack(ItemStack weaponStack) {
        // isFitted returned false for anything that is not a FirearmItem, so this cast cannot
        // fail.
        if (!isFitted(weaponStack)) return ItemStack.EMPTY;
        ItemStack installed = ((FirearmItem) weaponStack.getItem()).getInstalledModStack(weaponStack, SLOT);
        // An empty slot on a fitted gun means an M4A1 that predates the parts, so a fresh grip
        // stands in. Each call builds a new stack, so callers should not expect edits to it to
        // stay on the weapon.
        return installed.isEmpty() ? new ItemStack(ModItems.COLT_A2_PISTOL_GRIP.get()) : installed;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private ColtA2PistolGripRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on first request and reused for every later call on this
                // extensions instance.
                if (renderer == null) {
                    renderer = new ColtA2PistolGripRenderer();
                }
                return renderer;
            }
        });
    }
}
