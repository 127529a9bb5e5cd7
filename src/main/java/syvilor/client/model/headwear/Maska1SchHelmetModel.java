/*
 * Item-form model for the 1SCH gas mask, sharing its mesh and texture with the worn layer. It
 * keeps one mutable stack, which the caller sets through setCurrentStack before a render.
 * handleAnimations passes that stack to MaskaVisorBone after the base animation, so the visor
 * reflects whichever stack was set last.
 */
package syvilor.client.model.headwear;

import syvilor.client.model.FrozenGuiGeoModel;
import syvilor.client.renderer.layer.MaskaVisorBone;
import syvilor.items.equipment.headwear.Maska1SchHelmetItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;

/**
 * Item-form geo. {@link MaskaVisorBone} is applied in {@link #handleAnimations} to the stack given through
 * {@link #setCurrentStack}.
 */
public class Maska1SchHelmetModel extends FrozenGuiGeoModel<Maska1SchHelmetItem> {

    /**
     * Shared across every render by this instance. It keeps its last value until it is replaced
     * and is never null.
     */
    private ItemStack currentStack = ItemStack.EMPTY;

    /** Sets the stack consulted by {@link MaskaVisorBone}; null means no stack. */
    public void setCurrentStack(ItemStack stack) {
        // Null is stored as EMPTY, so applyTo never receives null.
        this.currentStack = stack == null ? ItemStack.EMPTY : stack;
    }

    @Override
    public ResourceLocation getModelResource(Maska1SchHelmetItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/headwear/maska_1sch_ke.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(Maska1SchHelmetItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/maska_1sch_ke.png");
    }

    @Override
    public ResourceLocation getAnimationResource(Maska1SchHelmetItem animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/untar.animation.json");
    }

    @Override
    public void handleAnimations(
            Maska1SchHelmetItem animatable,
            long instanceId,
            AnimationState<Maska1SchHelmetItem> animationState,
            float partialTick) {
        super.handleAnimations(animatable, instanceId, animationState, partialTick);
        // Runs after super so the visor is set on top of the frozen base animation. A stale stack
        // is used if the caller skipped setCurrentStack.
        MaskaVisorBone.applyTo(this, currentStack);
    }
}
