package syvilor.client.model.weapon.mp5;

import syvilor.client.renderer.weapon.MP5ItemRenderer;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.MP5Item;
import syvilor.items.weaponmod.KACVerticalForegripItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * GeckoLib model for the MP5 item. It is driven by the static render flags and currentStack, which
 * must be set before each render pass.
 */
public class MP5ItemModel extends GeoModel<MP5Item> {

    private static final float TO_RAD = (float) (Math.PI / 180.0);

    @Override
    public ResourceLocation getModelResource(MP5Item item) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/mp5.geo.json"); }

    @Override
    public ResourceLocation getTextureResource(MP5Item item) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/mp5.png");
    }

    // FPP animations: the VFG variant is used when a KAC vertical foregrip is fitted
    // to the current stack.
    private static final ResourceLocation ANIMATION =
        ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/mp5.animation.json");
    /**
     * The VFG animation variant keeps bone timing in step when a KAC vertical foregrip is fitted.
     */
    private static final ResourceLocation ANIMATION_VFG =
        ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/mp5_vfg.animation.json");

    /** Animation file for {@link #currentStack}: the VFG variant when the foregrip is fitted. */
    public static ResourceLocation fppAnimation() {
        return currentStack != null && KACVerticalForegripItem.isFittedTo(currentStack)
                ? ANIMATION_VFG : ANIMATION;
    }

    @Override
    public ResourceLocation getAnimationResource(MP5Item item) {
        return fppAnimation();
    }

    // Tick dell'animazione corrente in formato float (incluso frazione)
    public static float animTick = 0f;

    // True quando si sta renderizzando nella First Person View (mano)
    public static boolean isFppRender = false;

    // True quando si sta renderizzando nel menu inventario (GUI icon)
    public static boolean isGuiRender = false;

    // True quando si sta renderizzando nel holster (TPP)
    public static boolean isHolsterRender = false;

    // True quando si sta renderizzando in mano al proprietario in TPP
    public static boolean isHeldRender = false;

    /**
     * This is the stack for the current render pass. When null, the model uses the plain animation
     * and leaves the magazine bones untouched.
     */
    public static net.minecraft.world.item.ItemStack currentStack = null;

    @Override
    public void setCustomAnimations(MP5Item animatable, long instanceId,
                                    AnimationState<MP5Item> animationState) {
        if (animationState != null) {
            animTick = (float) animationState.animationTick;
        }

        // Every non-GUI pass scales the gun to 0.12. A holster pass then overwrites this scale in
        // applyFrozenIconPose.
        if (!isGuiRender) {
            getBone("gun").ifPresent(bone -> {
                bone.setScaleX(0.12f);
                bone.setScaleY(0.12f);
                bone.setScaleZ(0.12f);
            });
        }

        // ── Magazine visibility from the current stack ─────────────────────────────
        net.minecraft.world.item.ItemStack stack = currentStack;
        // Magazine bones are updated only when the current stack is a firearm.
        if (stack != null && stack.getItem() instanceof FirearmItem gun) {
            // Magazine bones follow whether a magazine is loaded (and whether it is an X-5 drum).
            boolean magHidden = !gun.hasMagazineLoaded(stack);
            MP5ItemRenderer
                .applyMagazineVisibility(this, magHidden,
                    MP5ItemRenderer.hasX5Drum(stack));
            // no_empty is hidden once the magazine is empty.
            boolean magAmmoEmpty = gun.isMagazineEmpty(stack);
            getBone("no_empty").ifPresent(bone -> bone.setHidden(magAmmoEmpty));
        }

        // ── GUI / holster: frozen pose ───────────────────────────────────────────
        if (isGuiRender || isHolsterRender) {
            applyFrozenIconPose();
            return;
        }

        // ── First Person View ────────────────────────────────────────────────────
        if (isFppRender) return;

        // ── TPP: arma in mano al proprietario ────────────────────────────────────
        if (isHeldRender) return;
    }

    /**
     * Fixed transform of the gun bone for the inventory-icon and holster render passes.
     */
    public void applyFrozenIconPose() {
        // The rotation is in radians. The scale is not uniform, so this pose is not the in-hand
        // 0.12 scale.
        getBone("gun").ifPresent(b -> {
            b.setRotX(1.9198622f);
            b.setRotY(0);
            b.setRotZ(0);
            b.setPosX(-6);
            b.setPosY(12);
            b.setPosZ(1);
            b.setScaleX(0.09f);
            b.setScaleY(0.08f);
            b.setScaleZ(0.05f);
        });
    }

}
