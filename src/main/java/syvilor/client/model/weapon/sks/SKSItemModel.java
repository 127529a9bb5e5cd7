package syvilor.client.model.weapon.sks;

import syvilor.items.ModItems;
import syvilor.items.firearm.SKSItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model for the SKS and OP-SKS item. It is driven by the static render flags and
 * currentStack, which the renderers set before each render pass.
 */
public class SKSItemModel extends GeoModel<SKSItem> {

    private static final float TO_RAD = (float) (Math.PI / 180.0);

    @Override
    public ResourceLocation getModelResource(SKSItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/sks.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(SKSItem animatable) {
        // The OP-SKS shares the SKS geometry with its own texture, as in the carry visuals.
        return currentStack != null && currentStack.is(ModItems.OP_SKS.get())
                ? ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/opsks.png")
                : ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/sks.png");
    }

    @Override
    public ResourceLocation getAnimationResource(SKSItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/sks.animation.json");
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

    @Override
    public void setCustomAnimations(SKSItem animatable, long instanceId, AnimationState<SKSItem> animationState) {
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
