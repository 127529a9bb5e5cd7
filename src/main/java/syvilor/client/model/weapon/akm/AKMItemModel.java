package syvilor.client.model.weapon.akm;

import syvilor.client.model.weapon.ak74.AK74ItemModel;
import syvilor.client.renderer.weapon.AKMItemRenderer;
import syvilor.client.renderer.weaponmod.GasTubeOverlay;
import syvilor.items.ModItems;
import syvilor.items.firearm.AKMItem;
import syvilor.items.firearm.AKMSItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.Saiga12KItem;
import syvilor.items.firearm.Saiga9Item;
import syvilor.items.firearm.VPO136Item;
import syvilor.items.firearm.VityazItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * Item model for the AKM family. Its render-context flags and currentStack are static, so all
 * instances see the values the renderers last set.
 */
public class AKMItemModel extends GeoModel<AKMItem> {
    private static final float TO_RAD = (float)(Math.PI / 180.0);

    @Override
    public ResourceLocation getModelResource(AKMItem animatable) {
        // A VityazItem is also a Saiga9Item, so it is told apart inside the Saiga9 branch.
        if (animatable instanceof Saiga12KItem) {
            return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/saiga12.geo.json");
        }
        if (animatable instanceof Saiga9Item) {
            if (animatable instanceof VityazItem) {
                return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/vityaz.geo.json");
            }
            return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/saiga9.geo.json");
        }
        if (animatable instanceof VPO136Item) {
            return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/vpo136.geo.json");
        }
        if (animatable instanceof AKMSItem) {
            return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/akms.geo.json");
        }
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/akm.geo.json");
    }

    /** True if the stack's receiver slot contains the AKM dust cover mod. */
    public static boolean hasDustCover(ItemStack stack) {
        // False for a null or empty stack and for items that are not a FirearmItem. Otherwise it
        // checks the mod installed under the "receiver" key.
        return stack != null && !stack.isEmpty() && stack.getItem() instanceof FirearmItem gun
                && gun.getInstalledModStack(stack, "receiver").is(ModItems.AKM_DUST_COVER.get());
    }

    @Override
    public ResourceLocation getTextureResource(AKMItem animatable) {
        if (animatable instanceof Saiga12KItem) {
            return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/saiga12.png");
        }
        // There is no Vityaz check here, unlike getModelResource, so textures are chosen only by
        // these four types.
        if (animatable instanceof Saiga9Item) {
            return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/saiga9.png");
        }
        if (animatable instanceof VPO136Item) {
            return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/vpo136.png");
        }
        if (animatable instanceof AKMSItem) {
            return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/akms.png");
        }
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/akm.png");
    }

    @Override
    public ResourceLocation getAnimationResource(AKMItem animatable) {
        // The clip set depends on the static currentStack, not the animatable. The same item can
        // therefore switch clip sets from one stack to the next.
        return fppAnimation();
    }

    /** Default item clip set. */
    private static final ResourceLocation ANIMATION =
            ResourceLocation.fromNamespaceAndPath("syvilor",
                    "animations/weapon/akm.animation.json");
    /** Item clip set used when a foregrip is fitted. */
    private static final ResourceLocation ANIMATION_FOREGRIP =
            ResourceLocation.fromNamespaceAndPath("syvilor",
                    "animations/weapon/aks74u_vfg.animation.json");

    /**
     * The item clip set for the current stack: the foregrip set when
     * {@link AK74ItemModel#hasForegrip} reports one, otherwise the default set.
     */
    public static ResourceLocation fppAnimation() {
        // With no current stack this always returns the default ANIMATION.
        return currentStack != null && syvilor.client.model.weapon.ak74.AK74ItemModel
                .hasForegrip(currentStack) ? ANIMATION_FOREGRIP : ANIMATION;
    }

    /** Clip set last resolved during a first-person render. */
    private ResourceLocation lastFppClipSet;

    /**
     * During first-person renders, when the resolved clip set differs from the last one,
     * resets the gun's animation controllers and reloads the arm's clip set.
     * The very first resolve only records the clip set.
     */
    private void reloadOnClipSetChange(AKMItem animatable, long instanceId) {
        // Changes are tracked only in first-person renders. Other render kinds never update
        // lastFppClipSet.
        if (!isFppRender) return;
        ResourceLocation clipSet = getAnimationResource(animatable);
        // A null clip set is ignored and leaves lastFppClipSet as it was.
        if (clipSet == null || clipSet.equals(lastFppClipSet)) {
            return;
        }
        // The first resolve only records the clip set, so the first frame triggers no controller
        // reset.
        boolean firstResolve = lastFppClipSet == null;
        lastFppClipSet = clipSet;
        if (firstResolve) {
            return;
        }
        // Every controller of this instance is reset so clips from the old set do not carry over.
        // Only after that is the arm's clip set reloaded.
        animatable.getAnimatableInstanceCache().getManagerForId(instanceId)
                .getAnimationControllers().values()
                .forEach(AnimationController::forceAnimationReset);
        AKMArmAnimatable.reloadClipSet();
    }

    // animTick: GeckoLib animation tick from the last AnimationState seen
    public static float animTick = 0f;

    // Render-context flags, set by the item renderers and read in setCustomAnimations.
    /** First-person render in progress. */
    public static boolean isFppRender = false;
    /** GUI icon render — uses applyFrozenIconPose. */
    public static boolean isGuiRender = false;
    /** Holster render — uses applyFrozenIconPose. */
    public static boolean isHolsterRender = false;
    /** Held item render. */
    public static boolean isHeldRender = false;

    /** ItemStack currently being rendered, set by the item renderers. */
    public static ItemStack currentStack = null;

    @Override
    public void setCustomAnimations(AKMItem animatable, long instanceId,
                                    AnimationState<AKMItem> animationState) {
        // animTick keeps its last value when no state is given.
        if (animationState != null) animTick = (float) animationState.animationTick;
        // switch the clip set when the resolved one changes
        reloadOnClipSetChange(animatable, instanceId);

        // Per-frame magazine and gas tube visibility from the current stack.
        ItemStack stack = currentStack;
        // Bone visibility is updated only when the current stack is a FirearmItem. Otherwise these
        // bones are left untouched this frame.
        if (stack != null && stack.getItem() instanceof FirearmItem gun) {
            boolean noMag = !gun.hasMagazineLoaded(stack);
            AKMItemRenderer.hideStockMagazine(this, noMag, AKMItemRenderer.hasMolotDrum(stack));
            AKMItemRenderer.applyAk103Magazine(this, stack, noMag);
            boolean empty = gun.isMagazineEmpty(stack);
            // The no_empty bone is hidden once the magazine reports empty.
            getBone("no_empty").ifPresent(b -> b.setHidden(empty));
            syvilor.client.renderer.weaponmod.GasTubeOverlay.hideStockGasTube(this);
        }

        // GUI renders skip this scale because applyFrozenIconPose sets the gun scale itself.
        if (!isGuiRender) {
            getBone("gun").ifPresent(b -> {
                b.setScaleX(0.12f);
                b.setScaleY(0.12f);
                b.setScaleZ(0.09f);
            });
        }
        // A holster render gets the 0.12 scale first. The icon pose then runs last and overwrites
        // it with 0.09/0.08/0.05, so keep this call after the scaling.
        if (isGuiRender || isHolsterRender) {
            applyFrozenIconPose();
        }
    }

    /** Pins a fixed pose on the body, right arm and gun bones for the GUI and holster icons. */
    public void applyFrozenIconPose() {
        // Waist and Body are reset to identity: zero rotation and offset, unit scale.
        getBone("Waist").ifPresent(b -> {
            b.setRotX(0f);
            b.setRotY(0f);
            b.setRotZ(0f);
            b.setPosX(0f);
            b.setPosY(0f);
            b.setPosZ(0f);
            b.setScaleX(1f);
            b.setScaleY(1f);
            b.setScaleZ(1f);
        });
        getBone("Body").ifPresent(b -> {
            b.setRotX(0f);
            b.setRotY(0f);
            b.setRotZ(0f);
            b.setPosX(0f);
            b.setPosY(0f);
            b.setPosZ(0f);
            b.setScaleX(1f);
            b.setScaleY(1f);
            b.setScaleZ(1f);
        });
        getBone("Right Arm").ifPresent(b -> {
            b.setRotX(0f);
            b.setRotY(0f);
            // 90 degrees on Z is about 1.571 rad.
            b.setRotZ((float)Math.toRadians(90.0));
            b.setPosX(0f);
            b.setPosY(0f);
            b.setPosZ(0f);
            b.setScaleX(1f);
            b.setScaleY(1f);
            b.setScaleZ(1f);
        });
        getBone("gun").ifPresent(b -> {
            // 110 degrees on X is about 1.920 rad. The offset and scale below place the gun for
            // the icon view.
            b.setRotX((float)Math.toRadians(110.0));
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
