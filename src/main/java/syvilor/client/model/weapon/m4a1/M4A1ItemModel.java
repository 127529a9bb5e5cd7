package syvilor.client.model.weapon.m4a1;

import syvilor.client.ClientAnimClock;
import syvilor.client.model.weapon.ak74.AK74ItemModel;
import syvilor.client.weapon.MagazineVisualState;
import syvilor.items.firearm.AK74Item;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.weaponmod.KACVerticalForegripItem;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animation.AnimationState;

/**
 * Model + animation GeckoLib per l'M4A1 — item in mano + icona GUI.
 *
 * <p>Bone usati:
 * <ul>
 *   <li><b>gun</b>: arma intera, scalata e posata per l'icona.</li>
 *   <li><b>mag</b>: caricatore, nascosto se non inserito.</li>
 *   <li><b>slide</b>: otturatore, arretrato quando resta bloccato aperto.</li>
 * </ul>
 */
public class M4A1ItemModel extends AK74ItemModel {

    private static final float TO_RAD = (float) (Math.PI / 180.0);

    @Override public ResourceLocation getModelResource(AK74Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/weapon/gun/m4a1.geo.json");
    }
    @Override public ResourceLocation getTextureResource(AK74Item animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "textures/model/m4a1.png");
    }

    private static final ResourceLocation ANIMATION_M4A1 = ResourceLocation.fromNamespaceAndPath(
            "syvilor", "animations/weapon/m4a1.animation.json");

    /** Animazione FPP — variante con impugnatura verticale KAC montata. */
    private static final ResourceLocation ANIMATION_M4A1_FVG = ResourceLocation.fromNamespaceAndPath(
            "syvilor", "animations/weapon/m4a1_fvg.animation.json");

    /**
     * Animazione FPP selezionata per l'M4A1 in mano: variante con FVG se lo stack
     * corrente ha la FVG fittata, altrimenti la base.
     */
    public static ResourceLocation m4FppAnimation() {
        // currentStack can be null outside a bound render; the base clip is used then. The clip is
        // picked again on every call, so it follows whether the FVG is fitted to the stack being
        // drawn.
        return currentStack != null && KACVerticalForegripItem.isFittedTo(currentStack)
                ? ANIMATION_M4A1_FVG : ANIMATION_M4A1;
    }

    @Override
    public ResourceLocation getAnimationResource(AK74Item animatable) {
        return m4FppAnimation();
    }

    @Override
    public void setCustomAnimations(AK74Item animatable, long instanceId,
                                    AnimationState<AK74Item> animationState) {
        ItemStack stack = currentStack;
        // With a null animationState, animTick keeps the value from the previous frame.
        if (animationState != null) animTick = (float) animationState.animationTick;
        boolean hasMag = false;
        if (stack != null && stack.getItem() instanceof FirearmItem gun) {
            hasMag = gun.hasMagazineLoaded(stack);
            // The mag bone stays visible while a magazine is loaded or still shown as attached. It
            // is hidden only when both are false.
            boolean hideMag = !(hasMag || MagazineVisualState.magStillAttached(stack));
            getBone("mag").ifPresent(bone -> bone.setHidden(hideMag));
            // Slide arretrato solo con otturatore bloccato aperto e nessuna animazione in corso.
            if (holdBoltOpen(stack, gun)) {
                // Only the hold-open case sets the slide. Otherwise the slide keeps whatever
                // position the animation gave it.
                getBone("slide").ifPresent(bone -> bone.setPosZ(BOLT_OPEN_Z));
            }
        }
        // Scala del bone gun fuori dalla GUI.
        if (!isGuiRender) {
            getBone("gun").ifPresent(bone -> {
                bone.setScaleX(0.12f);
                bone.setScaleY(0.12f);
                bone.setScaleZ(0.09f);
            });
        }
        // This runs after the in-hand scale. For a holster render the frozen pose overwrites that
        // scale, so keep it last.
        if (isGuiRender || isHolsterRender) {
            applyFrozenIconPose();
        }
    }

    /** Posizione Z dello slide con otturatore aperto. */
    private static final float BOLT_OPEN_Z = -26f;

    /**
     * {@code true} solo se l'otturatore è bloccato aperto e nessuna animazione
     * (sparo, ricarica, scarico, controlli) è ancora in corso.
     */
    private static boolean holdBoltOpen(ItemStack stack, FirearmItem gun) {
        if (!AK74Item.boltLockedOpen(stack)) return false;
        // Only an AK74Item may arrive here; any other FirearmItem makes this cast throw
        // ClassCastException.
        AK74Item m4 = (AK74Item) gun;
        long now = ClientAnimClock.tick;
        // Every window must have run out. One clip still playing leaves the slide to the
        // animation.
        return elapsed(now, AK74Item.fireTick, m4.fireAnimTicks())
                && elapsed(now, AK74Item.reloadTick, AK74Item.scaledReloadWindow(gun, AK74Item.reloadKind))
                && elapsed(now, AK74Item.unloadTick, m4.unloadAnimTicks())
                && elapsed(now, AK74Item.unchamberTick, m4.unchamberAnimTicks())
                && elapsed(now, AK74Item.checkMagTick, m4.checkMagAnimTicks())
                && elapsed(now, AK74Item.checkChamberTick, m4.checkChamberAnimTicks())
                && elapsed(now, AK74Item.checkGunTick, m4.checkGunAnimTicks());
    }

    /**
     * A start tick after now (negative age) counts as elapsed. Example: now 100, start 90, window
     * 15 gives age 10, still playing; with window 10 it is elapsed.
     */
    private static boolean elapsed(long now, long startTick, long window) {
        long age = now - startTick;
        return age < 0 || age >= window;
    }

    /** Posa fissa per l'icona GUI e per l'arma in fondina. */
    @Override
    public void applyFrozenIconPose() {
        getBone("gun").ifPresent(b -> {
            b.setRotX(1.9198622f); // 110°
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
