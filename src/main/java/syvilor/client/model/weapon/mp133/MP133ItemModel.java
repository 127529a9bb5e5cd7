package syvilor.client.model.weapon.mp133;

import syvilor.items.firearm.MP133Item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model for the MP-133 item. It is driven by the static render flags and currentStack,
 * which the renderers set before each render pass.
 */
public class MP133ItemModel extends GeoModel<MP133Item> {

    private static final float TO_RAD = (float) (Math.PI / 180.0);

    @Override
    public ResourceLocation getModelResource(MP133Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/mp133.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MP133Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mp133.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MP133Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/mp133.animation.json");
    }

    /** Animation tick of the last pass, fractions included; the renderers time breathing with it. */
    public static float animTick = 0f;

    /** First-person render in progress. */
    public static boolean isFppRender = false;
    /** GUI icon render: frozen pose. */
    public static boolean isGuiRender = false;
    /** Third-person render in its owner's hand. */
    public static boolean isHeldRender = false;

    /** The stack of the current render pass, or null outside one. */
    public static ItemStack currentStack = null;

    @Override
    public void setCustomAnimations(MP133Item animatable, long instanceId, AnimationState<MP133Item> animationState) {
        // With a null state, animTick keeps its previous value.
        if (animationState != null) {
            animTick = (float) animationState.animationTick;
        }

        // Outside the GUI the gun bone is scaled 0.12 / 0.12 / 0.09.
        if (!isGuiRender) {
            getBone("gun").ifPresent(b -> {
                b.setScaleX(0.12f);
                b.setScaleY(0.12f);
                b.setScaleZ(0.09f);
            });
        }

        // The GUI pass gets the frozen pose; first-person and held renders keep the scale above.
        if (isGuiRender) {
            applyFrozenIconPose();
        }
    }

    /**
     * Sets absolute values on the gun bone: 110 degrees about X, offset (-6, 12, 1), scale
     * 0.09 / 0.08 / 0.05.
     */
    public void applyFrozenIconPose() {
        getBone("gun").ifPresent(b -> {
            b.setRotX(110f * TO_RAD);
            b.setRotY(0f);
            b.setRotZ(0f);
            b.setPosX(-6f);
            b.setPosY(12f);
            b.setPosZ(1f);
            b.setScaleX(0.09f);
            b.setScaleY(0.08f);
            b.setScaleZ(0.05f);
        });
    }
}
