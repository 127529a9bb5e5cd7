/*
 * Renders the Glock 17 with the M9A3 item model's logic, but with its own mesh, texture, animation
 * file, scale and idle offset. The static applySlideLock reads the inherited currentStack. When no
 * fire or reload clip is moving the slide, it pins the slide bone forward if a round is chambered,
 * or 14 units back if not. It then copies the slide's Z onto the two sight bones so they move with
 * it. The timing comes from the tick stamps held on M9A3Item and the shared ClientAnimClock.
 */
package syvilor.client.model.weapon.m9a3;

import syvilor.client.ClientAnimClock;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Item;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

public class Glock17ItemModel extends M9A3ItemModel {

    @Override
    public ResourceLocation getModelResource(M9A3Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/glock17.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(M9A3Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/glock17.png");
    }

    @Override
    public ResourceLocation getAnimationResource(M9A3Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/weapon/glock17.animation.json");
    }

    /**
     * Slide travel when locked back: 19.25 - 5.25 = 14 model units along Z.
     */
    private static final float SLIDE_LOCK_BACK_Z = 19.25f - 5.25f;

    private static final String SLIDE_BONE = "bone58";

    /**
     * Bones mounted on the slide; they get the slide's Z on every call, whichever code set it.
     */
    private static final String[] SLIDE_MOUNTED_BONES = {
            "GlockRS", "GlockFS"
    };

    /**
     * Same 6-tick span the arm controller uses for its fire clip.
     */
    private static final long FIRE_ANIM_TICKS = 6L;

    @Override
    public void setCustomAnimations(
            M9A3Item animatable,
            long instanceId,
            AnimationState<M9A3Item> animationState
    ) {
        super.setCustomAnimations(animatable, instanceId, animationState);
    }

    public static void applySlideLock(GeoModel<?> model) {
        ItemStack stack = currentStack;

        // The chamber-based pose is skipped while a clip animates the slide, so the keyframed
        // position is not overwritten.
        if (!slideDrivenByClip() && stack != null && stack.getItem() instanceof FirearmItem gun) {
            float slideZ = gun.hasChamberRound(stack) ? 0f : SLIDE_LOCK_BACK_Z;
            model.getBone(SLIDE_BONE).ifPresent(b -> b.setPosZ(slideZ));
        }

        // This runs even when the block above was skipped, so the sights also follow slide motion
        // that comes from the animation.
        model.getBone(SLIDE_BONE).ifPresent(slide -> {
            for (String bone : SLIDE_MOUNTED_BONES) {
                model.getBone(bone).ifPresent(b -> b.setPosZ(slide.getPosZ()));
            }
        });
    }

    // True while the fire or reload clip is moving the slide itself.
    private static boolean slideDrivenByClip() {
        long now = ClientAnimClock.tick;
        if (now - M9A3Item.fireTick < FIRE_ANIM_TICKS) return true;

        long reloadAge = now - M9A3Item.reloadTick;
        // Empty and plain reloads use 40 ticks, and only a tactical reload of a non-empty weapon
        // uses 50; these spans are fixed here and are not passed through ReloadAnimTiming.
        long reloadWindow = M9A3Item.reloadEmpty ? 40L
                : M9A3Item.reloadTactical ? 50L
                : 40L;
        return reloadAge >= 0 && reloadAge < reloadWindow;
    }


    /**
     * Per-model scale and idle position values that the inherited model code reads in place of the
     * M9A3's.
     */
    @Override protected float gunScaleX()     { return 0.11f; }
    @Override protected float gunScaleY()     { return 0.11f; }
    @Override protected float gunScaleZ()     { return 0.09f; }
    @Override protected float gunIdlePosX()   { return -5.5f; }
    @Override protected float gunIdlePosY()   { return 28.9f; }
    @Override protected float gunIdlePosZ()   { return 2.15f; }
}
