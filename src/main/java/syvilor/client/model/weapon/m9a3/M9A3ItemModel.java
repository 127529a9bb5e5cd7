package syvilor.client.model.weapon.m9a3;

import syvilor.items.firearm.M9A3Item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model for the M9A3, and the base of the other pistol item models, which swap in their
 * own geometry, texture, animation, gun scale and idle position. It is driven by the static render
 * flags and currentStack, which the renderers set before each render pass.
 */
public class M9A3ItemModel extends GeoModel<M9A3Item> {

    private static final float TO_RAD = (float) (Math.PI / 180.0);

    @Override
    public ResourceLocation getModelResource(M9A3Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/m9a3.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(M9A3Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m9a3.png");
    }

    @Override
    public ResourceLocation getAnimationResource(M9A3Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/m9a3.animation.json");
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

    /** The stack of the current render pass, or null outside one. */
    public static ItemStack currentStack = null;

    /** Scale of the gun bone outside the GUI; each pistol geometry has its own. */
    protected float gunScaleX() { return 0.12f; }
    protected float gunScaleY() { return 0.12f; }
    protected float gunScaleZ() { return 0.09f; }

    /** Offset of the gun bone in the frozen GUI and holster pose. */
    protected float gunIdlePosX() { return -6.0f; }
    protected float gunIdlePosY() { return 12.0f; }
    protected float gunIdlePosZ() { return 1.0f; }

    @Override
    public void setCustomAnimations(M9A3Item animatable, long instanceId, AnimationState<M9A3Item> animationState) {
        // With a null state, animTick keeps its previous value.
        if (animationState != null) {
            animTick = (float) animationState.animationTick;
        }

        if (!isGuiRender) {
            getBone("gun").ifPresent(b -> {
                b.setScaleX(gunScaleX());
                b.setScaleY(gunScaleY());
                b.setScaleZ(gunScaleZ());
            });
        }

        // GUI and holster share the frozen pose; first-person and held renders keep the scale
        // above and add no pose.
        if (isGuiRender || isHolsterRender) {
            applyFrozenIconPose();
        }
    }

    /**
     * Sets absolute values on the gun bone: 110 degrees about X, the gun's idle offset and the
     * icon scale 0.09 / 0.08 / 0.05.
     */
    public void applyFrozenIconPose() {
        getBone("gun").ifPresent(b -> {
            b.setRotX(110f * TO_RAD);
            b.setRotY(0f);
            b.setRotZ(0f);
            b.setPosX(gunIdlePosX());
            b.setPosY(gunIdlePosY());
            b.setPosZ(gunIdlePosZ());
            b.setScaleX(0.09f);
            b.setScaleY(0.08f);
            b.setScaleZ(0.05f);
        });
    }
}
