package syvilor.items.food;

import syvilor.component.ModDataComponents;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Ration eaten in uses. EatingHandler gives 70 energy spread over the 100 uses, or the whole
 * ration at once.
 */
public class MREItem extends Item {

    public static final int MAX_USES = 100;

    public MREItem(Properties properties) {
        super(properties);
    }

    public static int getUses(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.MRE_USES.get(), MAX_USES);
    }

    /**
     * Spends one use. When the count would reach zero, one item is removed and true is returned
     * instead of storing 0.
     */
    public static boolean consumeUse(ItemStack stack) {
        int uses = getUses(stack) - 1;
        if (uses <= 0) {
            stack.shrink(1);
            return true;
        }
        stack.set(ModDataComponents.MRE_USES.get(), uses);
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(Component.literal("Uses: " + getUses(stack) + "/" + MAX_USES));
    }
}
