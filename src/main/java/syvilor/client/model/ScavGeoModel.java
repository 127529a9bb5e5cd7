/*
 * Supplies geckolib with the scav entity's geometry, a skin picked from the entity id and an
 * animation file picked from the held weapon. All locations are built once as constants and
 * returned by reference. resolveAnimation works from the entity's isHolding checks, while
 * resolveAnimationForStack maps any ItemStack to the same set of animation files, grouping several
 * items under one file.
 */
package syvilor.client.model;

import syvilor.entity.ScavEntity;
import syvilor.items.ModItems;
import syvilor.items.firearm.AK74MItem;
import syvilor.items.firearm.M4A1Item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class ScavGeoModel extends GeoModel<ScavEntity> {

    @Override
    public ResourceLocation getModelResource(ScavEntity object) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/player/scav.geo.json");
    }

    /**
     * Two skins alternate between scavs by entity id parity.
     */
    private static final ResourceLocation SKIN_1 = ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/scav/scav_1.png");
    private static final ResourceLocation SKIN_2 = ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/scav/scav_2.png");

    /**
     * BASE_ANIMATION is the fallback whenever no weapon matches, in both resolvers.
     */
    private static final ResourceLocation BASE_ANIMATION = ResourceLocation.fromNamespaceAndPath("syvilor", "animations/scav.animation.json");
    private static final ResourceLocation M9A3_ANIMATION = ResourceLocation.fromNamespaceAndPath("syvilor", "animations/scav_m9a3.animation.json");
    private static final ResourceLocation MP443_ANIMATION = ResourceLocation.fromNamespaceAndPath("syvilor", "animations/scav_m9a3.animation.json");
    private static final ResourceLocation GLOCK17_ANIMATION = ResourceLocation.fromNamespaceAndPath("syvilor", "animations/scav_glock17.animation.json");
    private static final ResourceLocation MP133_ANIMATION = ResourceLocation.fromNamespaceAndPath("syvilor", "animations/scav_mp133.animation.json");
    private static final ResourceLocation MP5_ANIMATION = ResourceLocation.fromNamespaceAndPath("syvilor", "animations/scav_mp5.animation.json");
    private static final ResourceLocation VPO101_ANIMATION = ResourceLocation.fromNamespaceAndPath("syvilor", "animations/scav_vpo101.animation.json");
    private static final ResourceLocation AKM_ANIMATION = ResourceLocation.fromNamespaceAndPath("syvilor", "animations/scav_akm.animation.json");
    private static final ResourceLocation M4A1_ANIMATION = ResourceLocation.fromNamespaceAndPath("syvilor", "animations/scav_m4a1.animation.json");
    private static final ResourceLocation MOSIN_ANIMATION = ResourceLocation.fromNamespaceAndPath("syvilor", "animations/scav_mosin.animation.json");
    private static final ResourceLocation SKS_ANIMATION = ResourceLocation.fromNamespaceAndPath("syvilor", "animations/scav_sks.animation.json");

    @Override
    public ResourceLocation getTextureResource(ScavEntity object) {
        // Even ids get SKIN_1 and odd ids SKIN_2, e.g. id 42 uses scav_1.png and id 43 scav_2.png,
        // so a given entity keeps one skin.
        return (object.getId() & 1) == 0 ? SKIN_1 : SKIN_2;
    }

    @Override
    public ResourceLocation getAnimationResource(ScavEntity scav) {
        return resolveAnimation(scav);
    }

    /**
     * Checks run in a fixed order and the first true one wins, so a scav reporting two weapons
     * gets the earlier one's animation.
     */
    public static ResourceLocation resolveAnimation(ScavEntity scav) {
        if (scav.isHoldingMP443()) return MP443_ANIMATION;
        if (scav.isHoldingGlock17()) return GLOCK17_ANIMATION;
        if (scav.isHoldingM9A3()) return M9A3_ANIMATION;
        if (scav.isHoldingMP133()) return MP133_ANIMATION;
        if (scav.isHoldingMP5()) return MP5_ANIMATION;
        if (scav.isHoldingVPO101()) return VPO101_ANIMATION;
        if (scav.isHoldingM4A1()) return M4A1_ANIMATION;
        if (scav.isHoldingAKM()) return AKM_ANIMATION;
        if (scav.isHoldingMosin()) return MOSIN_ANIMATION;
        if (scav.isHoldingSKS()) return SKS_ANIMATION;
        return BASE_ANIMATION;
    }

    /** Animation for an arbitrary held {@link ItemStack}. */
    public static ResourceLocation resolveAnimationForStack(ItemStack stack) {
        // A null or empty stack returns the base animation without touching any item registry
        // entry.
        if (stack == null || stack.isEmpty()) return BASE_ANIMATION;
        if (stack.is(ModItems.MP443.get())) return MP443_ANIMATION;
        if (stack.is(ModItems.GLOCK17.get())) return GLOCK17_ANIMATION;
        if (stack.is(ModItems.M9A3.get())) return M9A3_ANIMATION;
        if (stack.is(ModItems.MP133.get())) return MP133_ANIMATION;
        if (stack.is(ModItems.MP5.get())) return MP5_ANIMATION;
        if (stack.is(ModItems.VPO_101.get())) return VPO101_ANIMATION;
        // M4A1 is matched by type, so any item subclassing M4A1Item also gets the M4A1 animation.
        if (stack.getItem() instanceof M4A1Item) return M4A1_ANIMATION;
        // A whole group of rifles, carbines and shotguns share the AKM animation; AK74M is matched
        // by type like M4A1.
        if (stack.is(ModItems.AKM.get())
         || stack.is(ModItems.AKMS.get())
         || stack.is(ModItems.VPO_136.get())
         || stack.is(ModItems.VPO_209.get())
         || stack.is(ModItems.AK74.get())
         || stack.getItem() instanceof AK74MItem
         || stack.is(ModItems.AKS_74U.get())
         || stack.is(ModItems.SAIGA9.get())
         || stack.is(ModItems.SAIGA12K.get())
         || stack.is(ModItems.VITYAZ.get())) return AKM_ANIMATION;
        if (stack.is(ModItems.MOSIN.get())) return MOSIN_ANIMATION;
        if (stack.is(ModItems.SKS.get())
         || stack.is(ModItems.OP_SKS.get())) return SKS_ANIMATION;
        return BASE_ANIMATION;
    }

    @Override
    public void setCustomAnimations(ScavEntity animatable, long instanceId, AnimationState<ScavEntity> animationState) {
        // Only delegates to the parent; no extra bone rotations are applied to scavs.
        super.setCustomAnimations(animatable, instanceId, animationState);
    }
}
