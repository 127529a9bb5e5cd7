/*
 * Feeds GeckoLib a fixed geometry and texture for this handguard and picks its animation file from
 * the item stack in the Scav's equipment slot that the animatable points at. On each
 * setCustomAnimations call, heldStack repeats that slot lookup to decide whether the kacvfg bone
 * is drawn. The bone's visibility therefore follows what the held rifle carries at that moment.
 */
package syvilor.client.model.scav;

import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * Handguard model for the MP5 HX5 handguard. Hides the KAC vertical foregrip
 * bone unless one is fitted to the held rifle.
 */
public class ScavMP5HX5HandguardGeoModel extends GeoModel<ScavGearAnimatable> {
    @Override
    public ResourceLocation getModelResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/scav_gear/handguard/mp5hx5.geo.json");
    }
    @Override
    public ResourceLocation getTextureResource(ScavGearAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/mp5.png");
    }
    @Override
    public void setCustomAnimations(ScavGearAnimatable animatable, long instanceId,
            AnimationState<ScavGearAnimatable> animationState) {
        super.setCustomAnimations(animatable, instanceId, animationState);
        // Worked out on every call rather than cached, so fitting or removing the foregrip shows
        // on the next pass. When the slot holds nothing, ItemStack.EMPTY is passed to isFittedTo
        // as is.
        boolean fitted = syvilor.items.weaponmod.KACVerticalForegripItem.isFittedTo(heldStack(animatable));
        // ifPresent turns this into a no-op when the geometry has no kacvfg bone. Otherwise the
        // bone is hidden exactly when fitted is false.
        getBone("kacvfg").ifPresent(b -> b.setHidden(!fitted));
    }

    /**
     * Gives ItemStack.EMPTY for a null or empty slot entry, and otherwise the stack reached
     * through the slot's item chain. It follows the same steps as getAnimationResource, so the
     * bone check and the animation see the same item.
     */
    private static net.minecraft.world.item.ItemStack heldStack(ScavGearAnimatable animatable) {
        syvilor.inventory.equipment.EquipmentSlotData data =
                animatable.getScav().getEquipmentSlot(animatable.getSlot());
        return data == null || data.isEmpty()
                ? net.minecraft.world.item.ItemStack.EMPTY
                : data.getItem().getItem().getStack();
    }

    @Override
    public ResourceLocation getAnimationResource(ScavGearAnimatable animatable) {
        // Resolve the animation file of the rifle the Scav holds in this slot.
        syvilor.inventory.equipment.EquipmentSlotData data =
                animatable.getScav().getEquipmentSlot(animatable.getSlot());
        net.minecraft.world.item.ItemStack stack = data == null || data.isEmpty()
                ? net.minecraft.world.item.ItemStack.EMPTY
                : data.getItem().getItem().getStack();
        // The empty-stack test sends an empty slot to the Scav-wide animation. Any held stack goes
        // whole to resolveAnimationForStack.
        return stack.isEmpty()
                ? syvilor.client.model.ScavGeoModel.resolveAnimation(animatable.getScav())
                : syvilor.client.model.ScavGeoModel.resolveAnimationForStack(stack);
    }
}
