/*
 * Plays the 6Kh5 bayonet's first-person arm clips: one GeckoLib controller picks a clip on each
 * call by comparing tick stamps, stored as statics on SixKh5BayonetItem, against
 * ClientAnimClock.tick. The static trigger methods only restart that controller, so a clip chosen
 * from a fresh stamp starts at its first frame. While eating, the handler also writes shared state
 * on SixKh5BayonetItem: wasEating, eatStowTick and eatDrawTick. getTick gives GeckoLib the same
 * clock plus the partial tick, so clip time and the stamp windows run on one timeline.
 */
package syvilor.client.model.weapon.melee;

import syvilor.client.ClientAnimClock;
import syvilor.client.FirearmSoundBroadcast;
import syvilor.client.eating.ClientEatingState;
import syvilor.items.melee.SixKh5BayonetItem;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Client-side GeckoLib item that drives the 6Kh5 bayonet first-person arm animations.
 */
public class SixKh5ArmAnimatable extends Item implements GeoItem {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private static final RawAnimation ANIM_IDLE       = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_RUN        = RawAnimation.begin().thenLoop("run");
    /**
     * Each of these one-shot clips is followed by looping idle, so a window longer than its clip
     * still ends on idle.
     */
    private static final RawAnimation ANIM_FIRE       = RawAnimation.begin().thenPlay("fire").thenLoop("idle");
    private static final RawAnimation ANIM_FIRE_HEAVY = RawAnimation.begin().thenPlay("fire_heavy").thenLoop("idle");
    private static final RawAnimation ANIM_LOOT       = RawAnimation.begin().thenPlay("loot").thenLoop("idle");
    private static final RawAnimation ANIM_SHOW       = RawAnimation.begin().thenPlay("show").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW       = RawAnimation.begin().thenPlay("draw").thenLoop("idle");
    /**
     * Unlike the other one-shot clips, holster has no idle after it; the branches choose it only
     * for HOLSTER_ANIM_TICKS after a stamp.
     */
    private static final RawAnimation ANIM_HOLSTER    = RawAnimation.begin().thenPlay("holster");
    private static final RawAnimation ANIM_HEAL       = RawAnimation.begin().thenLoop("heal");

    /**
     * Only the idle/run branch uses this blend. Every other branch sets zero, so action clips cut
     * in at once, while a change between walking and sprinting eases over 5 ticks.
     */
    private static final int MOVEMENT_TRANSITION_TICKS = 5;

    /**
     * Static and overwritten by each registerControllers call, so every trigger method only
     * affects the controller registered last. Before registration, the triggers do nothing.
     */
    private static AnimationController<SixKh5ArmAnimatable> armCtrl;

    public SixKh5ArmAnimatable(Item.Properties properties) {
        super(properties);
    }

    /**
     * The triggers only restart the controller. Which animation plays is chosen in the state
     * handler from the SixKh5BayonetItem tick stamps.
     */
    public static void triggerFireAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerFireHeavyAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerLootAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerShowAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerDrawAnim() {
        // Draw also zeroes the blend time so it starts from its first frame.
        if (armCtrl != null) { armCtrl.transitionLength(0); armCtrl.forceAnimationReset(); }
    }

    public static void triggerHolsterAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Same branches and windows as the knife's own controller, so blade and arms play the
        // same clip: eating, post-eating draw, holster, draw, heavy swipe, swipe, loot, show,
        // then idle/run.
        var ctrl = new AnimationController<SixKh5ArmAnimatable>(this, "arm_ctrl", 0, state -> {
            AnimationController<SixKh5ArmAnimatable> self = state.getController();
            Minecraft mc = Minecraft.getInstance();
            long now = ClientAnimClock.tick;

            // Reset on every call, because the idle/run branch leaves a 5-tick blend and the speed
            // may still be RUN_ANIM_SPEED from the previous frame.
            self.transitionLength(0);
            self.setAnimationSpeed(1.0);

            // ── Heal animation while eating: holster first, then the heal loop ──
            if (ClientEatingState.isEating()) {
                // On the first call while eating, the handler stamps the stow start and restarts
                // the controller, so holster plays from its first frame before the heal loop.
                if (!SixKh5BayonetItem.wasEating) {
                    SixKh5BayonetItem.wasEating = true;
                    SixKh5BayonetItem.eatStowTick = now;
                    self.forceAnimationReset();
                }
                if (now - SixKh5BayonetItem.eatStowTick < SixKh5BayonetItem.HOLSTER_ANIM_TICKS) {
                    self.setAnimationSpeed(1.0);
                    return state.setAndContinue(ANIM_HOLSTER);
                }
                // Once HOLSTER_ANIM_TICKS have passed since the stow stamp, heal loops until
                // eating ends.
                return state.setAndContinue(ANIM_HEAL);
            }
            // On the first call after eating ends, the handler stamps a draw so the blade comes
            // back out, then restarts the controller.
            if (SixKh5BayonetItem.wasEating) {
                SixKh5BayonetItem.wasEating = false;
                SixKh5BayonetItem.eatDrawTick = now;
                self.forceAnimationReset();
            }
            // Every branch below uses this window test. With a stamp of 100 and a 10-tick window,
            // the clip is chosen for now = 100 through 109. A stamp later than now gives a
            // negative difference and is skipped.
            if (now - SixKh5BayonetItem.eatDrawTick >= 0L
                    && now - SixKh5BayonetItem.eatDrawTick < SixKh5BayonetItem.DRAW_ANIM_TICKS) {
                return state.setAndContinue(ANIM_DRAW);
            }

            // Branch order sets priority when several windows are open at once: holster beats
            // draw, draw beats heavy swipe, heavy swipe beats swipe, then loot, then show.
            if (now - SixKh5BayonetItem.holsterTick >= 0L
                    && now - SixKh5BayonetItem.holsterTick < SixKh5BayonetItem.HOLSTER_ANIM_TICKS) {
                return state.setAndContinue(ANIM_HOLSTER);
            }
            if (now - SixKh5BayonetItem.drawTick >= 0L
                    && now - SixKh5BayonetItem.drawTick < SixKh5BayonetItem.DRAW_ANIM_TICKS) {
                return state.setAndContinue(ANIM_DRAW);
            }
            if (now - SixKh5BayonetItem.fireHeavyTick >= 0L
                    && now - SixKh5BayonetItem.fireHeavyTick < SixKh5BayonetItem.FIRE_HEAVY_ANIM_TICKS) {
                return state.setAndContinue(ANIM_FIRE_HEAVY);
            }
            if (now - SixKh5BayonetItem.fireTick >= 0L
                    && now - SixKh5BayonetItem.fireTick < SixKh5BayonetItem.FIRE_ANIM_TICKS) {
                return state.setAndContinue(ANIM_FIRE);
            }
            if (now - SixKh5BayonetItem.lootTick >= 0L
                    && now - SixKh5BayonetItem.lootTick < SixKh5BayonetItem.LOOT_ANIM_TICKS) {
                return state.setAndContinue(ANIM_LOOT);
            }
            if (now - SixKh5BayonetItem.showTick >= 0L
                    && now - SixKh5BayonetItem.showTick < SixKh5BayonetItem.SHOW_ANIM_TICKS) {
                return state.setAndContinue(ANIM_SHOW);
            }

            // ── Idle / run ──
            self.transitionLength(MOVEMENT_TRANSITION_TICKS);
            // With no player, the handler treats the player as not sprinting, and idle plays at
            // speed 1.
            boolean sprinting = mc.player != null && mc.player.isSprinting();
            self.setAnimationSpeed(sprinting ? SixKh5BayonetItem.RUN_ANIM_SPEED : 1.0);
            return state.setAndContinue(sprinting ? ANIM_RUN : ANIM_IDLE);
        });

        // The "loot" keyframe plays the ambient sound the loot trigger left on the item; a null
        // there plays nothing.
        ctrl.setSoundKeyframeHandler(event -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;
            // Only keyframes whose sound field is "loot" map to a sound; any other keyframe name
            // plays nothing.
            SoundEvent snd = "loot".equals(event.getKeyframeData().getSound())
                    ? SixKh5BayonetItem.lootAmbientSound : null;
            if (snd != null) {
                FirearmSoundBroadcast.play(mc.player, snd, 1.0f, 1f);
            }
        });
        armCtrl = ctrl;
        controllers.add(ctrl);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @OnlyIn(Dist.CLIENT)
    public double getTick(Object object) {
        var mc = Minecraft.getInstance();
        if (mc.level == null) return 0;
        // The partial tick makes clip time advance smoothly between client ticks; with no level
        // loaded the clock reads 0.
        return ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }
}
