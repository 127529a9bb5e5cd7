/*
 * Supplies the GeckoLib geometry, texture and animation for AK-74-family rifles, and sets bone
 * visibility and pose each frame. Geometry and texture are picked by testing either the
 * animatable's class or the static currentStack, in a fixed order. The animation is picked from
 * currentStack alone. The static render-mode flags and currentStack are shared by every instance;
 * this class reads them and only writes animTick. setCustomAnimations runs the clip-set reset
 * check first, then magazine and handguard bone toggles, then the gun bone's scale or frozen pose.
 */
package syvilor.client.model.weapon.ak74;

import syvilor.client.renderer.weapon.AK74ItemRenderer;
import syvilor.client.renderer.weapon.AKMItemRenderer;
import syvilor.client.renderer.weaponmod.DustCoverOverlay;
import syvilor.client.renderer.weaponmod.GasTubeOverlay;
import syvilor.client.weapon.MagazineVisualState;
import syvilor.items.ModItems;
import syvilor.items.firearm.AK102Item;
import syvilor.items.firearm.AK104Item;
import syvilor.items.firearm.AK105Item;
import syvilor.items.firearm.AK74Item;
import syvilor.items.firearm.AK74MItem;
import syvilor.items.firearm.AKS74UItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.weaponmod.CAFWoodenForegripItem;
import syvilor.items.weaponmod.KACVerticalForegripItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class AK74ItemModel extends GeoModel<AK74Item> {

    /**
     * Degrees-to-radians factor (about pi/180), so 110 * TO_RAD gives about 1.92 radians.
     */
    private static final float TO_RAD = 0.017453292f;

    /**
     * The check order decides ties, and each test also looks at currentStack. For example, an
     * AK74MItem animatable with currentStack holding AKS_74U gets the aks74u geometry, because
     * that test runs before the AK-74M one.
     */
    @Override
    public ResourceLocation getModelResource(AK74Item animatable) {
        if (isAks74u(animatable)) {
            return ResourceLocation.fromNamespaceAndPath("syvilor",
                    "geo/weapon/gun/aks74u.geo.json");
        }
        if (isAk102(animatable)) {
            return ResourceLocation.fromNamespaceAndPath("syvilor",
                    "geo/weapon/gun/ak102.geo.json");
        }
        if (isAk74m(animatable)) {
            return ResourceLocation.fromNamespaceAndPath("syvilor",
                    "geo/weapon/gun/ak74m.geo.json");
        }
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "geo/weapon/gun/ak74.geo.json");
    }

    /**
     * Uses the same test order as getModelResource, so each geometry stays paired with its own
     * texture.
     */
    @Override
    public ResourceLocation getTextureResource(AK74Item animatable) {
        if (isAks74u(animatable)) {
            return ResourceLocation.fromNamespaceAndPath("syvilor",
                    "textures/model/aks74u.png");
        }
        if (isAk102(animatable)) {
            return ResourceLocation.fromNamespaceAndPath("syvilor",
                    "textures/model/ak102.png");
        }
        if (isAk74m(animatable)) {
            return ResourceLocation.fromNamespaceAndPath("syvilor",
                    "textures/model/ak74m.png");
        }
        return ResourceLocation.fromNamespaceAndPath("syvilor",
                "textures/model/ak74.png");
    }

    /**
     * Subclasses override this, and reloadOnClipSetChange calls it, so any override also drives
     * the controller reset.
     */
    @Override
    public ResourceLocation getAnimationResource(AK74Item animatable) {
        return fppAnimation();
    }

    private static final ResourceLocation ANIMATION = ResourceLocation.fromNamespaceAndPath(
            "syvilor", "animations/weapon/ak74.animation.json");
    private static final ResourceLocation ANIMATION_AKS74U = ResourceLocation.fromNamespaceAndPath(
            "syvilor", "animations/weapon/aks74u.animation.json");
    private static final ResourceLocation ANIMATION_AKS74U_VFG = ResourceLocation.fromNamespaceAndPath(
            "syvilor", "animations/weapon/aks74u_vfg.animation.json");

    /**
     * The first-person animation resource seen on the previous first-person frame for this model
     * instance, or null before the first one.
     */
    private ResourceLocation lastFppClipSet;

    /**
     * A fitted foregrip selects the VFG set before the item type is checked, so any AK-74-family
     * stack with a foregrip gets aks74u_vfg. With no stack it falls back to the plain ak74 set.
     */
    public static ResourceLocation fppAnimation() {
        if (currentStack == null) return ANIMATION;
        if (hasForegrip(currentStack))
            return ANIMATION_AKS74U_VFG;
        return currentStack.is(ModItems.AKS_74U.get())
                ? ANIMATION_AKS74U
                : ANIMATION;
    }

    /**
     * True when either the CAF wooden foregrip or the KAC vertical foregrip is fitted to the
     * stack.
     */
    public static boolean hasForegrip(ItemStack stack) {
        return CAFWoodenForegripItem.isFittedTo(stack)
                || KACVerticalForegripItem.isFittedTo(stack);
    }

    // Resets the controllers when the first-person clip set switches, so the new clips start cleanly.
    private void reloadOnClipSetChange(AK74Item animatable, long instanceId) {
        // Only first-person frames compare clip sets, so GUI, holster and held renders leave
        // lastFppClipSet unchanged.
        if (!isFppRender) return;
        ResourceLocation clipSet = getAnimationResource(animatable);
        if (clipSet == null || clipSet.equals(lastFppClipSet)) return;
        // The first resolve only records the set, because no earlier clips are playing that would
        // need a reset.
        boolean firstResolve = (lastFppClipSet == null);
        lastFppClipSet = clipSet;
        if (firstResolve) return;
        // For example, fitting a foregrip to an AKS-74U changes aks74u to aks74u_vfg. Every
        // controller of this instance's manager is then force-reset, and the arm animatable
        // reloads its own clip set to match.
        var cache = animatable.getAnimatableInstanceCache();
        var manager = cache.getManagerForId(instanceId);
        manager.getAnimationControllers().values()
                .forEach(AnimationController::forceAnimationReset);
        AK74ArmAnimatable.reloadClipSet();
    }

    /**
     * Copied from the animation state on each setCustomAnimations call. It is static, so the last
     * rendered instance's tick is the one kept.
     */
    public static float animTick = 0f;
    public static boolean isFppRender = false;
    public static boolean isGuiRender = false;
    public static boolean isHolsterRender = false;
    public static boolean isHeldRender = false;
    /**
     * Null skips the stack-based variant tests and all the bone toggles in setCustomAnimations.
     */
    public static ItemStack currentStack = null;

    private static boolean isAks74u(AK74Item animatable) {
        return (animatable instanceof AKS74UItem)
                || (currentStack != null && currentStack.is(ModItems.AKS_74U.get()));
    }

    /**
     * AK-102, AK-104 and AK-105 items all use the ak102 body.
     */
    private static boolean isAk102(AK74Item animatable) {
        return sharesAk102Body(animatable)
                || (currentStack != null && sharesAk102Body(currentStack.getItem()));
    }

    /**
     * Takes Object so that both the animatable and currentStack's Item can be tested with the same
     * instanceof chain.
     */
    private static boolean sharesAk102Body(Object item) {
        return (item instanceof AK102Item)
                || (item instanceof AK104Item)
                || (item instanceof AK105Item);
    }

    private static boolean isAk74m(AK74Item animatable) {
        return (animatable instanceof AK74MItem)
                || (currentStack != null && currentStack.getItem() instanceof AK74MItem);
    }

    @Override
    public void setCustomAnimations(AK74Item animatable, long instanceId,
            AnimationState<AK74Item> animationState) {
        // With a null state, animTick keeps its value from the previous call.
        if (animationState != null) {
            animTick = (float) animationState.animationTick;
        }

        reloadOnClipSetChange(animatable, instanceId);

        ItemStack stack = currentStack;
        // Bone toggles run only when currentStack holds a FirearmItem; otherwise the bones keep
        // whatever visibility they had before.
        if (stack != null && stack.getItem() instanceof FirearmItem gun) {

            // The magazine stays visible while none is loaded if MagazineVisualState still reports
            // one attached.
            boolean magHidden = !gun.hasMagazineLoaded(stack)
                    && !MagazineVisualState.magStillAttached(stack);
            getBone("mag").ifPresent(b -> b.setHidden(magHidden));

            boolean loaded6l20 = !magHidden
                    && MagazineVisualState.isShowing(stack, ModItems.AK74_MAG_30.get());
            boolean loaded6l31 = !magHidden && AK74ItemRenderer.has6L31Mag(stack);
            // A 6L31 magazine hides the 6l20 bone even when the 30-round AK-74 magazine is also
            // reported showing.
            getBone("6l20").ifPresent(b -> b.setHidden(magHidden || !loaded6l20 || loaded6l31));

            boolean loadedAk55 = !magHidden
                    && MagazineVisualState.isShowing(stack, ModItems.AKM_MAG_30.get());
            boolean loadedMolot = !magHidden && AKMItemRenderer.hasMolotDrum(stack);
            // 6l23 and ak103 share one condition and act as the fallback magazine. For example,
            // with AKM_MAG_30 showing, loadedAk55 is true, so both are hidden and ak55 is shown. A
            // Molot drum hides them too, but no bone here is shown for it.
            getBone("6l23").ifPresent(
                    b -> b.setHidden(magHidden || loaded6l20 || loadedAk55 || loadedMolot
                            || loaded6l31));
            getBone("ak55").ifPresent(b -> b.setHidden(magHidden || !loadedAk55));

            getBone("ak103").ifPresent(
                    b -> b.setHidden(magHidden || loaded6l20 || loadedAk55 || loadedMolot
                            || loaded6l31));

            // Only an AKS-74U with the wooden handguard installed hides aks74ugtu; on every other
            // stack that bone is shown.
            boolean woodenHandguard = stack.is(ModItems.AKS_74U.get()) && gun
                    .getInstalledModStack(stack, "handguard").is(ModItems.AKS74U_WOODEN_HANDGUARD.get());
            getBone("aks74ugtu").ifPresent(b -> b.setHidden(woodenHandguard));

            // Called after the toggles above, so any bone these overlays also touch ends up with
            // their setting.
            GasTubeOverlay.hideStockGasTube(this);
            DustCoverOverlay.hideStockDustCover(this);
        }

        // GUI renders skip this scale. Holster renders get it but then have it overwritten by
        // applyFrozenIconPose.
        if (!isGuiRender) {
            getBone("gun").ifPresent(b -> {
                b.setScaleX(0.12f);
                b.setScaleY(0.12f);
                b.setScaleZ(0.09f);
            });
        }

        if (isGuiRender || isHolsterRender) {
            applyFrozenIconPose();
            return;
        }
        if (isFppRender)
            return;
        if (isHeldRender)
            return;
    }

    /**
     * Sets absolute values on the gun bone, replacing whatever the animation posed this frame: 110
     * degrees about X, position (-6, 12, 1) and scale (0.09, 0.08, 0.05).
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
