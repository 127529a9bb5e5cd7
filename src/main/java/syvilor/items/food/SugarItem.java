/*
 * A food with a 70-use counter kept in a data component; getUses defaults to MAX_USES. consumeUse
 * decrements the counter and shrinks the stack by one instead of storing a count that would reach
 * zero. The tooltip lists the remaining uses.
 */
package syvilor.items.food;

import syvilor.component.ModDataComponents;
import syvilor.consumable.ConsumableEffect;
import syvilor.skill.Skill;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public class SugarItem extends FoodItem {

    public static final int MAX_USES = 70;

    public SugarItem(Properties props) {
        super(props,
                70, -45, 180, false,
                List.of("1s Delay; 300s Duration: Increases Intellect (+1)"),
                List.of(),
                List.of(ConsumableEffect.skill(Skill.INTELLECT, 1, 1, 300)));
    }

    public static int getUses(ItemStack stack) {
        return stack.getOrDefault(ModDataComponents.SUGAR_USES.get(), MAX_USES);
    }

    public static boolean consumeUse(ItemStack stack) {
        int uses = getUses(stack) - 1;
        if (uses <= 0) {
            stack.shrink(1);
            return true;
        }
        stack.set(ModDataComponents.SUGAR_USES.get(), uses);
        return false;
    }

    public float getEnergyPerUse() { return 1.0f; }
    /**
     * Spreads the item's -45 hydration across all uses: -45 / 70 is about -0.643 per use, so 70
     * uses add up to -45.
     */
    public float getHydrationPerUse() { return -45.0f / MAX_USES; }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                java.util.List<net.minecraft.network.chat.Component> tooltip,
                                net.minecraft.world.item.TooltipFlag flag) {
        super.appendHoverText(stack, context, tooltip, flag);
        tooltip.add(net.minecraft.network.chat.Component.literal("Uses: " + getUses(stack) + "/" + MAX_USES));
    }
}
