/*
 * Client-side GeckoLib item whose one controller picks the first-person grenade arm clip on every
 * frame by comparing ClientAnimClock.tick with tick stamps kept on F1GrenadeItem. The static
 * trigger methods only restart that controller so a newly chosen clip starts from its first frame.
 * The state handler checks holster, then draw, then throw, then the armed hold, then run or idle,
 * and the first match wins. getTick feeds the same client clock plus the partial tick, so
 * animation time and the stamps share one time base.
 */
package syvilor.client.model.tool;

import syvilor.client.ClientAnimClock;
import syvilor.client.grenade.GrenadeCookClientData;
import syvilor.items.tool.F1GrenadeItem;

import net.minecraft.client.Minecraft;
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
 * Client-side GeckoLib item that drives the grenade first-person arm animations, for the F1 and
 * the M67 alike.
 */
public class F1ArmAnimatable extends Item implements GeoItem {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Play-then-loop clips fall back to the idle loop once their one-shot part ends; holster plays
     * once and stops, and ADS holds its last frame.
     */
    private static final RawAnimation ANIM_IDLE    = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_RUN     = RawAnimation.begin().thenLoop("run");
    private static final RawAnimation ANIM_LEFT    = RawAnimation.begin().thenPlay("left").thenLoop("idle");
    private static final RawAnimation ANIM_RIGHT   = RawAnimation.begin().thenPlay("right").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW    = RawAnimation.begin().thenPlay("draw").thenLoop("idle");
    private static final RawAnimation ANIM_HOLSTER = RawAnimation.begin().thenPlay("holster");
    private static final RawAnimation ANIM_ADS     = RawAnimation.begin().thenPlayAndHold("ads");

    /**
     * Blend length used only for the armed, run and idle choices; holster, draw and throw cut in
     * with no blend because the handler zeroes the transition before checking them.
     */
    private static final int MOVEMENT_TRANSITION_TICKS = 5;

    /**
     * Static and overwritten by each registerControllers call, so every trigger method only
     * affects the controller registered last. Before registration, the triggers do nothing.
     */
    private static AnimationController<F1ArmAnimatable> armCtrl;

    public F1ArmAnimatable(Item.Properties properties) {
        super(properties);
    }

    /**
     * The triggers only restart the controller. Which animation plays is chosen in the state
     * handler from the F1GrenadeItem tick stamps.
     */
    public static void triggerDrawAnim() {
        // Draw also zeroes the transition, so the restart does not blend in from the previous
        // pose.
        if (armCtrl != null) { armCtrl.transitionLength(0); armCtrl.forceAnimationReset(); }
    }

    public static void triggerHolsterAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerThrowLeft() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerThrowRight() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Same order as the grenade's own controller: holster, draw, throw, armed hold, then
        // idle/run.
        var ctrl = new AnimationController<F1ArmAnimatable>(this, "arm_ctrl", 0, state -> {
            AnimationController<F1ArmAnimatable> self = state.getController();
            Minecraft mc = Minecraft.getInstance();
            long now = ClientAnimClock.tick;

            // Reset on every frame, so the one-shot branches cut in at normal speed and a sprint
            // speed or blend set on an earlier frame does not carry over.
            self.transitionLength(0);
            self.setAnimationSpeed(1.0);

            // A stamp at tick 100 counts from now = 100 up to 100 + HOLSTER_ANIM_TICKS - 1; the >=
            // 0 test rejects a stamp that lies after now.
            if (now - F1GrenadeItem.holsterTick >= 0L && now - F1GrenadeItem.holsterTick < F1GrenadeItem.HOLSTER_ANIM_TICKS) {
                return state.setAndContinue(ANIM_HOLSTER);
            }
            if (now - F1GrenadeItem.drawTick >= 0L && now - F1GrenadeItem.drawTick < F1GrenadeItem.DRAW_ANIM_TICKS) {
                return state.setAndContinue(ANIM_DRAW);
            }
            // throwLeft picks the side clip; both clips end in the idle loop.
            if (now - F1GrenadeItem.throwTick < F1GrenadeItem.THROW_ANIM_TICKS) {
                return state.setAndContinue(F1GrenadeItem.throwLeft ? ANIM_LEFT : ANIM_RIGHT);
            }

            // From here on, changes between the armed hold, run and idle blend over 5 ticks.
            self.transitionLength(MOVEMENT_TRANSITION_TICKS);
            // While armed the arm holds the ADS pose.
            if (GrenadeCookClientData.isArmed()) {
                return state.setAndContinue(ANIM_ADS);
            }
            // With no player, the arm counts as not sprinting; while sprinting, the run clip plays
            // at 1.5 times normal speed.
            boolean sprinting = mc.player != null && mc.player.isSprinting();
            self.setAnimationSpeed(sprinting ? 1.5 : 1.0);
            return state.setAndContinue(sprinting ? ANIM_RUN : ANIM_IDLE);
        });
        // Kept in the static field so the trigger methods can reach it; a later registration
        // replaces it.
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
        // With no level loaded, the animation clock reads 0.
        if (mc.level == null) return 0;
        // Adding the partial tick lets the clips advance smoothly between client ticks, e.g. tick
        // 200 at partial 0.25 gives 200.25.
        return ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }
}
