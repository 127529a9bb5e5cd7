// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffects {
    public static final Holder<MobEffect> MOVEMENT_SLOWDOWN = register(MobEffectCategory.HARMFUL, 0x8BAFE0);
    public static final Holder<MobEffect> DIG_SLOWDOWN = register(MobEffectCategory.HARMFUL, 0x4A4217);
    public static final Holder<MobEffect> CONFUSION = register(MobEffectCategory.HARMFUL, 0x551D4A);
    public static final Holder<MobEffect> POISON = register(MobEffectCategory.HARMFUL, 0x87A363);
    public static final Holder<MobEffect> WEAKNESS = register(MobEffectCategory.HARMFUL, 0x484D48);

    /**
     * An unregistered direct holder; Minecraft registers each effect in the mob effect registry.
     */
    private static Holder<MobEffect> register(MobEffectCategory category, int color) {
        return Holder.direct(new MobEffect(category, color));
    }
}
