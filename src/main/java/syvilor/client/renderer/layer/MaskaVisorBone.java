/*
 * Shows or hides three helmet bones from the helmet stack: "shield" follows hasVisor, while
 * "close" and "open" both follow isVisorClosed, so exactly one of those two is visible. apply sets
 * a single bone matched by name, and applyTo sets all three on a model, skipping any bone the
 * model lacks.
 */
package syvilor.client.renderer.layer;

import syvilor.items.equipment.headwear.Maska1SchHelmetItem;

import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;

/** Toggles Маска-1Щ visor bones from {@link Maska1SchHelmetItem} state. */
public final class MaskaVisorBone {
    public static final String BONE = "shield";
    public static final String BONE_CLOSED = "close";
    public static final String BONE_OPEN = "open";

    private MaskaVisorBone() {}

    public static void apply(GeoBone bone, ItemStack helmetStack) {
        switch (bone.getName()) {
            case BONE -> bone.setHidden(!Maska1SchHelmetItem.hasVisor(helmetStack));
            case BONE_CLOSED -> bone.setHidden(!Maska1SchHelmetItem.isVisorClosed(helmetStack));
            case BONE_OPEN -> bone.setHidden(Maska1SchHelmetItem.isVisorClosed(helmetStack));
            // Bones with any other name are left untouched.
            default -> {
            }
        }
    }

    public static void applyTo(GeoModel<?> model, ItemStack helmetStack) {
        boolean visor = Maska1SchHelmetItem.hasVisor(helmetStack);
        boolean closed = Maska1SchHelmetItem.isVisorClosed(helmetStack);
        model.getBone(BONE).ifPresent(b -> b.setHidden(!visor));
        model.getBone(BONE_CLOSED).ifPresent(b -> b.setHidden(!closed));
        model.getBone(BONE_OPEN).ifPresent(b -> b.setHidden(closed));
    }
}
