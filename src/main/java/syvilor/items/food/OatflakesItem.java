package syvilor.items.food;

import syvilor.component.ModDataComponents;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public class OatflakesItem extends FoodItem {

    public static final int MAX_USES = 40;

    public OatflakesItem(Properties props) {
        super(props, 40, -20, 100, false, List.of(), List.of());
    }

    public static int getUses(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.OATFLAKES_USES.get(), MAX_USES);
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
        stack.set(ModDataComponents.OATFLAKES_USES.get(), uses);
        return false;
    }

    /** Per-use values add up to the constructor totals over MAX_USES uses. */
    public float getEnergyPerUse() { return 1.0f; }
    public float getHydrationPerUse() { return -0.5f; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                java.util.List<net.minecraft.network.chat.Component> tooltip,
                                net.minecraft.world.item.TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(net.minecraft.network.chat.Component.literal("Uses: " + getUses(stack) + "/" + MAX_USES));
    }
}
