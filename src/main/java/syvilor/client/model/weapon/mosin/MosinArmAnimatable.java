/*
 * Picks the Mosin first-person arm animation on each GeckoLib update by comparing
 * ClientAnimClock.tick against start ticks kept in static fields of MosinItem. Each action owns a
 * fixed-length window, and the windows are tested in a set priority order. Eating takes precedence
 * over every window, and idle or run is the fallback. The static trigger methods restart the
 * single shared controller so that a repeated action replays from its first frame. Sound keyframes
 * are mapped to mod or vanilla sounds and played through FirearmSoundBroadcast.
 */
package syvilor.client.model.weapon.mosin;

import syvilor.client.ClientAnimClock;
import syvilor.client.FirearmSoundBroadcast;
import syvilor.client.eating.ClientEatingState;
import syvilor.items.firearm.MosinItem;
import syvilor.sounds.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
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
 * Client-side GeckoLib item that drives the Mosin first-person arm animations.
 */
public class MosinArmAnimatable extends Item implements GeoItem {

    /**
     * The instance cache is created per item instance and is returned by
     * getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private static final RawAnimation ANIM_IDLE           = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_RUN            = RawAnimation.begin().thenLoop("run");
    /**
     * Each one-shot chain except holster ends in an idle loop, so the arms return to idle even if
     * a window outlasts its clips.
     */
    private static final RawAnimation ANIM_FIRE           = RawAnimation.begin()
            .thenPlay("fire").thenPlay("bolt_action").thenLoop("idle");
    private static final RawAnimation ANIM_LOOT           = RawAnimation.begin()
            .thenPlay("loot").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW           = RawAnimation.begin()
            .thenPlay("draw").thenLoop("idle");
    /**
     * Holster has no idle tail. It is used both for the holster window and for the first 15 ticks
     * of eating.
     */
    private static final RawAnimation ANIM_HOLSTER        = RawAnimation.begin()
            .thenPlay("holster");
    private static final RawAnimation ANIM_RELOAD         = RawAnimation.begin()
            .thenPlay("bolt_out").thenPlay("load").thenPlay("bolt_in").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_EMPTY   = RawAnimation.begin()
            .thenPlay("bolt_out").thenPlay("load").thenPlay("bolt_in").thenLoop("idle");
    private static final RawAnimation ANIM_UNLOAD         = RawAnimation.begin()
            .thenPlay("unload").thenLoop("idle");
    private static final RawAnimation ANIM_UNCHAMBER      = RawAnimation.begin()
            .thenPlay("unchamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_MAG      = RawAnimation.begin()
            .thenPlay("check_mag").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_CHAMBER  = RawAnimation.begin()
            .thenPlay("check_chamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN      = RawAnimation.begin()
            .thenPlay("check_gun").thenLoop("idle");
    /**
     * Heal loops without end and is left only when ClientEatingState stops reporting eating.
     */
    private static final RawAnimation ANIM_HEAL           = RawAnimation.begin()
            .thenLoop("heal");

    /**
     * This blend length applies only to idle and run. Every action branch sets the transition to
     * 0.
     */
    private static final int MOVEMENT_TRANSITION_TICKS = 5;

    /**
     * Holds the controller from the most recent registerControllers call, and all instances share
     * it. Until that call it is null, so every trigger method does nothing.
     */
    private static AnimationController<MosinArmAnimatable> armCtrl;

    public MosinArmAnimatable(Item.Properties properties) {
        super(properties);
    }

    /**
     * The reset does not choose an animation. The next handler pass picks one from the MosinItem
     * tick windows and plays it from the start.
     */
    public static void triggerFireAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerLootAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerDrawAnim() {
        // The transition is zeroed before the reset so the draw snaps in instead of blending from
        // the previous pose.
        if (armCtrl != null) { armCtrl.transitionLength(0); armCtrl.forceAnimationReset(); }
    }

    public static void triggerHolsterAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerReloadAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerUnloadAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerUnchamberAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerCheckMagAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerCheckChamberAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerCheckGunAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The handler runs on each controller update. The branches are tested top to bottom, and
        // the first match returns, so an earlier window overrides a later one when both are open.
        var ctrl = new AnimationController<MosinArmAnimatable>(this, "arm_ctrl", 0, state -> {
            AnimationController<MosinArmAnimatable> self = state.getController();
            Minecraft mc = Minecraft.getInstance();
            long now = ClientAnimClock.tick;

            // Default: instant transitions and normal speed for one-shot actions
            self.transitionLength(0);
            self.setAnimationSpeed(1.0);

            // ── Heal animation while eating ──
            //    Phase 1 (15 ticks): play "holster". wasEating prevents re-trigger.
            //    Phase 2 (loop until eating ends): play "heal" loop.
            boolean eatingNow = ClientEatingState.isEating();
            // wasEating and the eating ticks are static fields on MosinItem, so this state is
            // shared by every Mosin arm instance.
            if (eatingNow) {
                if (!MosinItem.wasEating) {
                    MosinItem.wasEating = true;
                    MosinItem.eatStowTick = now;
                    self.forceAnimationReset();
                }
                // Example: eating begins at tick 100, so eatStowTick becomes 100. Ticks 100 to 114
                // show holster, and from tick 115 heal loops.
                if (now - MosinItem.eatStowTick < 15) {
                    self.setAnimationSpeed(1.0);
                    return state.setAndContinue(ANIM_HOLSTER);
                }
                return state.setAndContinue(ANIM_HEAL);
            }

            // ── Un-heal: play "draw" when eating ends ──
            if (MosinItem.wasEating) {
                // Example: eating stops at tick 200, so eatDrawTick becomes 200. Draw plays for
                // ticks 200 to 214, then normal selection resumes.
                MosinItem.wasEating = false;
                MosinItem.eatDrawTick = now;
                self.forceAnimationReset();
            }
            // The check now - start >= 0 makes a stored tick later than now never match. Each
            // window is therefore the half-open range [start, start + length).
            if (now - MosinItem.eatDrawTick >= 0L && now - MosinItem.eatDrawTick < 15L) {
                return state.setAndContinue(ANIM_DRAW);
            }

            // ── Holster ──
            if (now - MosinItem.holsterTick >= 0L && now - MosinItem.holsterTick < 15L) {
                return state.setAndContinue(ANIM_HOLSTER);
            }

            // ── Draw ──
            if (now - MosinItem.drawTick >= 0L && now - MosinItem.drawTick < 15L) {
                return state.setAndContinue(ANIM_DRAW);
            }

            // ── Loot ──
            if (now - MosinItem.lootTick >= 0L && now - MosinItem.lootTick < 20L) {
                return state.setAndContinue(ANIM_LOOT);
            }

            // ── Unload ──
            if (now - MosinItem.unloadTick >= 0L && now - MosinItem.unloadTick < 35L) {
                return state.setAndContinue(ANIM_UNLOAD);
            }

            // ── Unchamber ──
            if (now - MosinItem.unchamberTick >= 0L && now - MosinItem.unchamberTick < 35L) {
                return state.setAndContinue(ANIM_UNCHAMBER);
            }

            // ── Reload empty ──
            if (now - MosinItem.reloadEmptyTick >= 0L && now - MosinItem.reloadEmptyTick < MosinItem.reloadWindowTicks()) {
                return state.setAndContinue(MosinItem.reloadFlowAnimation());
            }

            // ── Reload ──
            if (now - MosinItem.reloadTick >= 0L && now - MosinItem.reloadTick < MosinItem.reloadWindowTicks()) {
                return state.setAndContinue(MosinItem.reloadFlowAnimation());
            }

            // ── Fire ──
            if (now - MosinItem.fireTick >= 0L && now - MosinItem.fireTick < 40L) {
                // The fire chain plays fire then bolt_action within a 40-tick window.
                return state.setAndContinue(ANIM_FIRE);
            }

            // ── Check mag ──
            if (now - MosinItem.checkMagTick >= 0L && now - MosinItem.checkMagTick < 54L) {
                return state.setAndContinue(ANIM_CHECK_MAG);
            }

            // ── Check chamber ──
            if (now - MosinItem.checkChamberTick >= 0L && now - MosinItem.checkChamberTick < 38L) {
                return state.setAndContinue(ANIM_CHECK_CHAMBER);
            }

            // ── Check gun ──
            if (now - MosinItem.checkGunTick >= 0L && now - MosinItem.checkGunTick < 50L) {
                return state.setAndContinue(ANIM_CHECK_GUN);
            }

            // ── Idle / run ──
            self.transitionLength(MOVEMENT_TRANSITION_TICKS);

            // With no player present this is false, so the arms fall back to idle.
            boolean sprinting = mc.player != null && mc.player.isSprinting();

            // Run plays faster while sprinting; idle at normal speed.
            self.setAnimationSpeed(sprinting ? 1.5 : 1.0);
            // Example: while sprinting, run plays at 1.5 speed with a 5-tick blend. Once sprinting
            // stops, idle plays at 1.0 speed.
            return state.setAndContinue(sprinting ? ANIM_RUN : ANIM_IDLE);
        });

        // With no player present, no sound is played.
        ctrl.setSoundKeyframeHandler(event -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;
            String name = event.getKeyframeData().getSound();
            SoundEvent snd = null;
            // Both "load_ammo" and "insert" map to the same load sound. Any other keyframe name
            // yields null.
            snd = switch (name) {
                case "bolt_out"         -> ModSounds.MOSIN_BOLT_OUT.get();
                case "load_ammo", "insert" -> ModSounds.MOSIN_LOAD_AMMO.get();
                case "bolt_in"          -> ModSounds.MOSIN_BOLT_IN.get();
                case "check_chamber"    -> ModSounds.CHECK_CHAMBER.get();
                case "slide_in"         -> ModSounds.AKM_SLIDE_IN.get();
                case "slide_out"        -> ModSounds.MP133_SLIDE_OUT.get();
                case "loot"             -> SoundEvents.ARMOR_EQUIP_LEATHER.value();
                default                 -> null;
            };
            // Unmapped keyframe names are skipped silently. Mapped sounds are played with both
            // float arguments set to 1.
            if (snd != null) {
                FirearmSoundBroadcast.play(mc.player, snd, 1.0f, 1f);
            }
        });
        // The static field is overwritten on every registration, so the triggers act only on the
        // newest controller.
        armCtrl = ctrl;
        controllers.add(ctrl);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Returns the animation time in ticks: ClientAnimClock.tick plus the partial tick, using the
     * same clock as the action windows. It returns 0 while no level is loaded.
     */
    @OnlyIn(Dist.CLIENT)
    public double getTick(Object object) {
        var mc = Minecraft.getInstance();
        if (mc.level == null) return 0;
        return ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }
}
