package syvilor.util;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/**
 * Named movement-speed modifiers. Each id holds at most one modifier: set replaces it, remove
 * drops it. An amount is a signed fraction of the total speed, so -0.2 slows by 20% and -1.0
 * stops movement; modifiers with different ids multiply together.
 */
public final class SpeedModifierUtil {

    public static final ResourceLocation STAMINA_LOW = id("stamina_low");
    public static final ResourceLocation ENERGY_LOW = id("energy_low");
    public static final ResourceLocation HYDRATION_LOW = id("hydration_low");
    public static final ResourceLocation LEG_FRACTURE = id("leg_fracture");
    public static final ResourceLocation LEG_BLACK = id("leg_black");
    public static final ResourceLocation EATING = id("eating");
    public static final ResourceLocation ARMOR_PENALTY = id("armor_penalty");
    public static final ResourceLocation BACKPACK_PENALTY = id("backpack_penalty");
    public static final ResourceLocation WEIGHT_PENALTY = id("weight_penalty");
    public static final ResourceLocation STRENGTH_BONUS = id("strength_bonus");
    public static final ResourceLocation COVERT_MOVEMENT_BONUS = id("covert_movement_bonus");

    private SpeedModifierUtil() {}

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", path);
    }

    /** Modifiers are transient: they are not saved, and the ticking code sets them again. */
    public static void set(LivingEntity entity, ResourceLocation id, double amount) {
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed == null) return;
        speed.removeModifier(id);
        speed.addTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    public static void remove(LivingEntity entity, ResourceLocation id) {
        AttributeInstance speed = entity.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) speed.removeModifier(id);
    }

    /**
     * The slowdown for hurt legs: -20% for one leg, -35% for both, 0 for none.
     */
    public static double legPenalty(boolean leftLeg, boolean rightLeg) {
        if (leftLeg && rightLeg) return -0.35;
        if (leftLeg || rightLeg) return -0.20;
        return 0.0;
    }
}
