package syvilor.client.model.weapon.mosin;

import syvilor.items.firearm.MosinItem;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model for the Mosin item. It is driven by the static render flags, which the renderers
 * set before each render pass.
 */
public class MosinItemModel extends GeoModel<MosinItem> {

    private static final float TO_RAD = (float) (Math.PI / 180.0);

    @Override
    public ResourceLocation getModelResource(MosinItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/mosin.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(MosinItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mosin.png");
    }

    @Override
    public ResourceLocation getAnimationResource(MosinItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/mosin.animation.json");
    }

    /** Animation tick of the last pass, fractions included; the renderers time breathing with it. */
    public static float animTick = 0f;

    /** First-person render in progress. */
    public static boolean isFppRender = false;
    /** GUI icon render: frozen pose. */
    public static boolean isGuiRender = false;
    /** Holster render: frozen pose. */
    public static boolean isHolsterRender = false;
    /** Third-person render in its owner's hand. */
    public static boolean isHeldRender = false;

    @Override
    public void setCustomAnimations(MosinItem animatable, long instanceId, AnimationState<MosinItem> animationState) {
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

        // GUI and holster share the frozen pose; first-person and held renders keep the scale above.
        if (isGuiRender || isHolsterRender) {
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
