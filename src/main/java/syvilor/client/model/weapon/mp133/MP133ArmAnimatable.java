/*
 * Each animation pass picks one first-person arm clip for the MP-133 by testing a single client
 * tick against time stamps and window lengths held in static fields on MP133Item, and it plays
 * sounds named by keyframes. The trigger methods only restart the one controller kept in armCtrl,
 * and the handler then chooses again from the stamps. The handler also writes MP133Item.wasEating,
 * eatStowTick and eatDrawTick, which are static and so shared by every instance. getTick gives the
 * controller the same ClientAnimClock tick the windows are measured in, so clip time and window
 * time advance together.
 */
package syvilor.client.model.weapon.mp133;

import syvilor.client.ClientAnimClock;
import syvilor.client.FirearmSoundBroadcast;
import syvilor.client.eating.ClientEatingState;
import syvilor.items.firearm.MP133Item;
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
 * Client-side GeckoLib item that drives the MP-133 first-person arm animations.
 */
public class MP133ArmAnimatable extends Item implements GeoItem {

    /**
     * Holds the per-instance animation data that GeckoLib reads through
     * getAnimatableInstanceCache; it is created with this item as its owner.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private static final RawAnimation ANIM_IDLE          = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_RUN           = RawAnimation.begin().thenLoop("run");
    /**
     * Fire chains into pump and then loops idle, so one reset plays both the shot and the cycling;
     * ANIM_RACK below plays the same pump clip on its own.
     */
    private static final RawAnimation ANIM_FIRE          = RawAnimation.begin()
            .thenPlay("fire").thenPlay("pump").thenLoop("idle");
    private static final RawAnimation ANIM_LOOT          = RawAnimation.begin()
            .thenPlay("loot").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW          = RawAnimation.begin()
            .thenPlay("draw").thenLoop("idle");
    /**
     * Holster is the only one-shot clip with no idle loop after it; in the eating branch, heal
     * replaces it once its window has passed.
     */
    private static final RawAnimation ANIM_HOLSTER       = RawAnimation.begin()
            .thenPlay("holster");
    private static final RawAnimation ANIM_RELOAD        = RawAnimation.begin()
            .thenPlay("reload").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_EMPTY  = RawAnimation.begin()
            .thenPlay("reload_empty").thenLoop("idle");
    private static final RawAnimation ANIM_RACK          = RawAnimation.begin()
            .thenPlay("pump").thenLoop("idle");
    private static final RawAnimation ANIM_UNLOAD        = RawAnimation.begin()
            .thenPlay("unload").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_MAG     = RawAnimation.begin()
            .thenPlay("check_mag").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_CHAMBER = RawAnimation.begin()
            .thenPlay("check_chamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN     = RawAnimation.begin()
            .thenPlay("check_gun").thenLoop("idle");
    /**
     * Heal loops for as long as eating lasts; the eating branch is the only place it is chosen.
     */
    private static final RawAnimation ANIM_HEAL          = RawAnimation.begin()
            .thenLoop("heal");

    /**
     * This blend length is used only for idle and run. Every other branch keeps the 0 set at the
     * top of the handler, so action clips cut in without blending.
     */
    private static final int MOVEMENT_TRANSITION_TICKS = 5;

    /**
     * Static and overwritten by each registerControllers call, so every trigger method only
     * affects the controller registered last. Before registration, the triggers do nothing.
     */
    private static AnimationController<MP133ArmAnimatable> armCtrl;

    public MP133ArmAnimatable(Item.Properties properties) {
        super(properties);
    }

    /**
     * The triggers only restart the controller. Which animation plays is chosen in the state
     * handler from the MP133Item tick stamps.
     */
    public static void triggerFireAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerLootAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerDrawAnim() {
        // Draw also zeroes the blend time so it starts from its first frame.
        if (armCtrl != null) { armCtrl.transitionLength(0); armCtrl.forceAnimationReset(); }
    }

    public static void triggerHolsterAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerReloadAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerReloadEmptyAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerRackAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerUnloadAnim() {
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
        // Same branches and windows as the gun's own controller in MP133Item, so gun and arms
        // play the same clip: eating, post-eating draw, holster, draw, loot, unload, reload-empty,
        // reload, rack, fire, the three checks, then idle/run.
        var ctrl = new AnimationController<MP133ArmAnimatable>(this, "arm_ctrl", 0, state -> {
            // self is the controller that owns this handler, so a transition or speed set here
            // applies to the clip chosen in the same call.
            AnimationController<MP133ArmAnimatable> self = state.getController();
            Minecraft mc = Minecraft.getInstance();
            // The tick is read once, so every window test in this pass sees the same time. Each
            // window is half-open: stamp s with length n matches when s <= now < s + n, and a
            // stamp later than now never matches. For example, with fireTick 100 and a length of
            // 10, ticks 100 to 109 give fire and tick 110 falls through.
            long now = ClientAnimClock.tick;

            // Blend and speed are reset on every pass, so the reload stretch, run speed or idle
            // blend from an earlier pass does not carry into the clip chosen now.
            self.transitionLength(0);
            self.setAnimationSpeed(1.0);

            // ── Heal animation while eating: holster first, then the heal loop ──
            if (ClientEatingState.isEating()) {
                // Only the first pass after eating begins stamps eatStowTick and restarts the
                // controller, so holster starts from its first frame; later passes reuse that
                // stamp.
                if (!MP133Item.wasEating) {
                    MP133Item.wasEating = true;
                    MP133Item.eatStowTick = now;
                    self.forceAnimationReset();
                }
                // No lower-bound check is needed here, because eatStowTick was taken from now when
                // eating began. Once HOLSTER_ANIM_TICKS have passed, the heal loop takes over.
                if (now - MP133Item.eatStowTick < MP133Item.HOLSTER_ANIM_TICKS) {
                    self.setAnimationSpeed(1.0);
                    return state.setAndContinue(ANIM_HOLSTER);
                }
                return state.setAndContinue(ANIM_HEAL);
            }

            // ── Un-heal: play "draw" when eating ends ──
            if (MP133Item.wasEating) {
                // The first pass after eating ends clears the flag and stamps eatDrawTick, so draw
                // runs for DRAW_ANIM_TICKS before any of the normal windows are tested.
                MP133Item.wasEating = false;
                MP133Item.eatDrawTick = now;
                self.forceAnimationReset();
            }
            if (now - MP133Item.eatDrawTick >= 0L && now - MP133Item.eatDrawTick < MP133Item.DRAW_ANIM_TICKS) {
                return state.setAndContinue(ANIM_DRAW);
            }

            // From here on the order of the checks is the priority. When two windows are open at
            // once, the earlier check wins, so a holster stamped during a reload shows holster.
            if (now - MP133Item.holsterTick >= 0L && now - MP133Item.holsterTick < MP133Item.HOLSTER_ANIM_TICKS) {
                return state.setAndContinue(ANIM_HOLSTER);
            }
            if (now - MP133Item.drawTick >= 0L && now - MP133Item.drawTick < MP133Item.DRAW_ANIM_TICKS) {
                return state.setAndContinue(ANIM_DRAW);
            }
            if (now - MP133Item.lootTick >= 0L && now - MP133Item.lootTick < MP133Item.LOOT_ANIM_TICKS) {
                return state.setAndContinue(ANIM_LOOT);
            }
            if (now - MP133Item.unloadTick >= 0L && now - MP133Item.unloadTick < MP133Item.UNLOAD_ANIM_TICKS) {
                return state.setAndContinue(ANIM_UNLOAD);
            }
            if (now - MP133Item.reloadEmptyTick >= 0L
                    && now - MP133Item.reloadEmptyTick < MP133Item.RELOAD_EMPTY_ANIM_TICKS) {
                return state.setAndContinue(ANIM_RELOAD_EMPTY);
            }
            // If reloadCycleTicks is zero or negative, this window can never match, so the
            // division below is never reached. For example, with RELOAD_ANIM_TICKS at 20 and a
            // cycle of 25, the speed is 0.8 and the clip stretches across the 25 ticks.
            if (now - MP133Item.reloadTick >= 0L && now - MP133Item.reloadTick < MP133Item.reloadCycleTicks) {
                // The shell clip is stretched or squeezed to the skill-adjusted cycle, as on the gun.
                self.setAnimationSpeed((double) MP133Item.RELOAD_ANIM_TICKS / MP133Item.reloadCycleTicks);
                return state.setAndContinue(ANIM_RELOAD);
            }
            self.setAnimationSpeed(1.0);
            if (now - MP133Item.rackTick >= 0L && now - MP133Item.rackTick < MP133Item.RACK_ANIM_TICKS) {
                return state.setAndContinue(ANIM_RACK);
            }
            if (now - MP133Item.fireTick >= 0L && now - MP133Item.fireTick < MP133Item.FIRE_ANIM_TICKS) {
                return state.setAndContinue(ANIM_FIRE);
            }
            if (now - MP133Item.checkMagTick >= 0L && now - MP133Item.checkMagTick < MP133Item.CHECK_MAG_ANIM_TICKS) {
                return state.setAndContinue(ANIM_CHECK_MAG);
            }
            if (now - MP133Item.checkChamberTick >= 0L
                    && now - MP133Item.checkChamberTick < MP133Item.CHECK_CHAMBER_ANIM_TICKS) {
                return state.setAndContinue(ANIM_CHECK_CHAMBER);
            }
            if (now - MP133Item.checkGunTick >= 0L && now - MP133Item.checkGunTick < MP133Item.CHECK_GUN_ANIM_TICKS) {
                return state.setAndContinue(ANIM_CHECK_GUN);
            }

            // ── Idle / run ──
            self.transitionLength(MOVEMENT_TRANSITION_TICKS);
            // With no local player, sprinting is false and idle plays. The 5-tick blend set just
            // above smooths the switch between idle and run.
            boolean sprinting = mc.player != null && mc.player.isSprinting();
            self.setAnimationSpeed(sprinting ? MP133Item.RUN_ANIM_SPEED : 1.0);
            return state.setAndContinue(sprinting ? ANIM_RUN : ANIM_IDLE);
        });

        // Maps keyframe sound names from the animation file to sounds, as the gun does. Unknown
        // names play nothing, and nothing plays while there is no local player.
        ctrl.setSoundKeyframeHandler(event -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;
            // Both "insert" and "load_ammo" map to the same insert sound, and "loot" uses the
            // vanilla leather-equip sound.
            SoundEvent snd = switch (event.getKeyframeData().getSound()) {
                case "insert", "load_ammo" -> ModSounds.MP133_MAG_INSERT.get();
                case "slide_out"           -> ModSounds.MP133_SLIDE_OUT.get();
                case "slide_in"            -> ModSounds.MP133_SLIDE_IN.get();
                case "check_chamber"       -> ModSounds.CHECK_CHAMBER.get();
                case "loot"                -> SoundEvents.ARMOR_EQUIP_LEATHER.value();
                default                    -> null;
            };
            if (snd != null) {
                FirearmSoundBroadcast.play(mc.player, snd, 1.0f, 1f);
            }
        });
        // Stored here so the static trigger methods can reach this controller.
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
        // With no level loaded the tick stays at 0, so clips hold their first frame.
        if (mc.level == null) return 0;
        // The same clock as the tick windows above, plus the partial tick.
        return ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }
}
