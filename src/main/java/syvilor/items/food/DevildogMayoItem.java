/*
 * A food item with a use counter kept in a data component. getUses reads the counter and falls
 * back to MAX_USES on a stack that has none. consumeUse lowers it, and when it would reach zero it
 * removes one item from the stack instead of storing the value. The tooltip adds the count under
 * the base food lines.
 */
package syvilor.items.food;

import syvilor.component.ModDataComponents;
import syvilor.consumable.ConsumableEffect;
import syvilor.skill.Skill;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public class DevildogMayoItem extends FoodItem {

    public static final int MAX_USES = 100;

    public DevildogMayoItem(Properties props) {
        super(props,
                100, -99, 80, false,
                List.of(),
                List.of("1s Delay; 300s Duration: Decreases Metabolism (-3)"),
                List.of(ConsumableEffect.skill(Skill.METABOLISM, -3, 1, 300)));
    }

    public static int getUses(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.DEVILDOG_MAYO_USES.get(), MAX_USES);
    }

    public static boolean consumeUse(ItemStack stack) {
        // A fresh stack reads 100 and stores 99; a stored 1 gives 0, so the stack shrinks and true
        // is returned without writing the counter.
        int uses = getUses(stack) - 1;
        if (uses <= 0) {
            stack.shrink(1);
            return true;
        }
        stack.set(ModDataComponents.DEVILDOG_MAYO_USES.get(), uses);
        return false;
    }

    public float getEnergyPerUse() { return 1.0f; }
    public float getHydrationPerUse() { return -0.99f; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                java.util.List<net.minecraft.network.chat.Component> tooltip,
                                net.minecraft.world.item.TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(net.minecraft.network.chat.Component.literal("Uses: " + getUses(stack) + "/" + MAX_USES));
    }
}
