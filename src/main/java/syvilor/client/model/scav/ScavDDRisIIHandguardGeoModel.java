package syvilor.client.model.scav;

import syvilor.client.model.ScavGeoModel;
import syvilor.items.weaponmod.KACVerticalForegripItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.model.GeoModel;

/**
 * DD RIS II handguard. The texture is chosen per instance; the KAC foregrip
 * bone shows only when the foregrip is fitted to the held gun.
 */
public class ScavDDRisIIHandguardGeoModel extends GeoModel<ScavGearAnimatable> {
    private final ResourceLocation texture;

    /**
     * The name becomes syvilor:textures/model/<name>.png; for example, "ak74m_polymer" gives
     * textures/model/ak74m_polymer.png. It is built once here, and characters invalid in a
     * resource path make ResourceLocation throw.
     */
    public ScavDDRisIIHandguardGeoModel(String texture) {
        this.texture = ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/" + texture + ".png");
    }

    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/scav_gear/handguard/ris_2_9_5.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        return texture;
    }

    @Override
    public void setCustomAnimations(ScavGearAnimatable animatable, long instanceId,
                                    software.bernie.geckolib.animation.AnimationState<ScavGearAnimatable> animationState) {
        // The base animations run first, and the foregrip bone is then set on top of them.
        super.setCustomAnimations(animatable, instanceId, animationState);
        var slotData = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        var held = slotData != null && !slotData.isEmpty()
            ? slotData.getItem().getItem().getStack()
            : ItemStack.EMPTY;
        boolean fitted = KACVerticalForegripItem.isFittedTo(held);
        // Visibility is set both ways on every call, so removing the foregrip hides the bone
        // again. Without a "kacvfg" bone nothing changes.
        getBone("kacvfg").ifPresent(b -> b.setHidden(!fitted));
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        var slotData = animatable.getScav().getEquipmentSlot(animatable.getSlot());
        var stack = slotData != null && !slotData.isEmpty()
                ? slotData.getItem().getItem().getStack()
                : ItemStack.EMPTY;
        // An empty or missing slot uses the scav's animation. A held gun uses its own.
        return stack.isEmpty() ? ScavGeoModel.resolveAnimation(animatable.getScav())
                : ScavGeoModel.resolveAnimationForStack(stack);
    }

}
