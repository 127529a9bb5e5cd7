/*
 * Base item for foods and drinks that carries a fixed energy, hydration, use time and drink flag,
 * plus tooltip lines and consumable effects. All three constructors funnel into the full one,
 * which replaces null lists with empty ones and keeps immutable copies, so the list getters never
 * return null. The drink flag picks the use sound and label. appendHoverText renders the stats and
 * effect lines from the stored values.
 */
package syvilor.items.food;

import syvilor.consumable.ConsumableEffect;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class FoodItem extends Item {

    /**
     * Energy and hydration are signed: negative values appear in red as penalties, and a zero
     * value is left off the tooltip.
     */
    private final int energy;
    private final int hydration;
    private final int useTimeTicks;
    private final boolean isDrink;

    // Человеческие строки эффектов для тултипа. Можно передавать null — тогда просто пусто.
    private final List<String> buffs;
    private final List<String> debuffs;
    private final List<ConsumableEffect> effects;

    // Полный конструктор
    public FoodItem(Item.Properties props,
                    int energy,
                    int hydration,
                    int useTimeTicks,
                    boolean isDrink,
                    List<String> buffs,
                    List<String> debuffs,
                    List<ConsumableEffect> effects) {
        super(props);
        this.energy = energy;
        this.hydration = hydration;
        this.useTimeTicks = useTimeTicks;
        this.isDrink = isDrink;
        // List.copyOf makes an immutable copy, so later changes to the caller's list do not show
        // through the getters; it also throws if any element is null.
        this.buffs = buffs != null ? List.copyOf(buffs) : List.of();
        this.debuffs = debuffs != null ? List.copyOf(debuffs) : List.of();
        this.effects = effects != null ? List.copyOf(effects) : List.of();
    }

    // Короткий конструктор: строки не передаём
    public FoodItem(Item.Properties props,
                    int energy,
                    int hydration,
                    int useTimeTicks,
                    boolean isDrink) {
        // Chains through the seven-argument constructor, so both short forms end up with empty
        // buff, debuff and effect lists.
        this(props, energy, hydration, useTimeTicks, isDrink, List.of(), List.of());
    }

    public FoodItem(Item.Properties props,
                    int energy,
                    int hydration,
                    int useTimeTicks,
                    boolean isDrink,
                    List<String> buffs,
                    List<String> debuffs) {
        this(props, energy, hydration, useTimeTicks, isDrink, buffs, debuffs, List.of());
    }

    public int getEnergy() { return energy; }
    public int getHydration() { return hydration; }
    public int getUseTimeTicks() { return useTimeTicks; }
    public boolean isDrink() { return isDrink; }

    public List<String> getBuffLines() { return buffs; }
    public List<String> getDebuffLines() { return debuffs; }
    public List<ConsumableEffect> getEffects() { return effects; }

    public SoundEvent getUseSound() {
        return isDrink ? SoundEvents.GENERIC_DRINK : SoundEvents.GENERIC_EAT;
    }

    public String getUseLabel() {
        return isDrink ? "Drinking..." : "Eating...";
    }

    /**
     * Writes a blank spacer, then energy, hydration, buff and debuff lines in that order; the food
     * subclasses call this first and append their use count below it.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                List<Component> tooltip, TooltipFlag flag) {

        // Пустая строка — отступ от заголовка (название, рарность)
        tooltip.add(Component.literal(""));

        // Основные статы
        if (energy > 0) {
            // Positive values get an explicit plus, while negatives already carry their minus sign
            // from string concatenation, e.g. a hydration of -99 prints as Hydration: -99.
            tooltip.add(Component.literal("Energy: +" + energy).withStyle(ChatFormatting.GOLD));
        } else if (energy < 0) {
            tooltip.add(Component.literal("Energy: " + energy).withStyle(ChatFormatting.RED));
        }
        if (hydration > 0) {
            tooltip.add(Component.literal("Hydration: +" + hydration).withStyle(ChatFormatting.AQUA));
        } else if (hydration < 0) {
            tooltip.add(Component.literal("Hydration: " + hydration).withStyle(ChatFormatting.RED));
        }

        // Эффекты — по подстрочным линиям, префиксы красим отдельно
        for (String b : buffs) {
            // The § sequences are Minecraft legacy formatting codes: §a turns the plus and the
            // text after it green, and §c makes the debuff line red.
            tooltip.add(Component.literal(" §a+ " + b)); // зелёный плюс
        }
        for (String d : debuffs) {
            tooltip.add(Component.literal(" §c- " + d)); // красный минус
        }
    }
}
