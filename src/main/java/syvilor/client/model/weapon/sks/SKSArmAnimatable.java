/*
 * Drives the first-person SKS arm animations from tick stamps that SKSItem records, measured
 * against ClientAnimClock. Each time GeckoLib evaluates the single arm controller, the predicate
 * subtracts each stored tick from the current tick and plays the first action whose window still
 * contains that age, falling back to idle, run or empty idle. The static trigger methods only
 * restart the last registered controller so the clip the predicate picks starts from its first
 * frame. Until registerControllers has run they do nothing. Sound keyframes in the clips are
 * mapped to sound events and played through FirearmSoundBroadcast.
 */
package syvilor.client.model.weapon.sks;

import syvilor.client.ClientAnimClock;
import syvilor.client.FirearmSoundBroadcast;
import syvilor.client.eating.ClientEatingState;
import syvilor.items.firearm.SKSItem;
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

public class SKSArmAnimatable extends Item implements GeoItem {

    private final AnimatableInstanceCache cache =
            GeckoLibUtil.createInstanceCache(this);

    private static final RawAnimation ANIM_IDLE  = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_IDLE_EMPTY = RawAnimation.begin().thenLoop("idle_empty");
    private static final RawAnimation ANIM_RUN   = RawAnimation.begin().thenLoop("run");
    /**
     * Action clips play once and then loop idle, so a clip that outlasts its window still settles
     * into idle; holster has nothing chained after it.
     */
    private static final RawAnimation ANIM_FIRE  = RawAnimation.begin().thenPlay("fire").thenLoop("idle");
    private static final RawAnimation ANIM_LOOT  = RawAnimation.begin().thenPlay("loot").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW  = RawAnimation.begin().thenPlay("draw").thenLoop("idle");
    private static final RawAnimation ANIM_HOLSTER = RawAnimation.begin().thenPlay("holster");
    /**
     * Both reload sequences chain their magazine swap clip into the shared load clip before
     * idling.
     */
    private static final RawAnimation ANIM_RELOAD  = RawAnimation.begin().thenPlay("reload_sw").thenPlay("load").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_EMPTY = RawAnimation.begin().thenPlay("reload_empty_sw").thenPlay("load").thenLoop("idle");
    private static final RawAnimation ANIM_UNLOAD   = RawAnimation.begin().thenPlay("unload").thenLoop("idle");
    private static final RawAnimation ANIM_UNCHAMBER = RawAnimation.begin().thenPlay("unchamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_MAG = RawAnimation.begin().thenPlay("check_mag").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_CHAMBER = RawAnimation.begin().thenPlay("check_chamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN = RawAnimation.begin().thenPlay("check_gun").thenLoop("idle");

    private static final RawAnimation ANIM_HEAL = RawAnimation.begin().thenLoop("heal");


    public SKSArmAnimatable(Properties properties) {
        super(properties);
    }

    /**
     * Blend length used only by the idle, run and empty-idle fallback; every other branch keeps
     * the zero set at the top of the predicate.
     */
    private static final int MOVEMENT_TRANSITION_TICKS = 5;
    /**
     * Last controller built by registerControllers, shared by every instance through this static
     * field; while it is null, every trigger returns without effect.
     */
    private static AnimationController<SKSArmAnimatable> armCtrl;


    /**
     * Restarts whatever clip the controller holds; which clip plays next is decided by the
     * predicate from the tick SKSItem recorded.
     */
    public static void triggerFireAnim()  {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerLootAnim()  {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }


    public static void triggerDrawAnim() {
        if (armCtrl != null) {
            // Draw also drops the blend to zero so it cuts in without easing from the previous
            // pose.
            armCtrl.transitionLength(0); // instant switch
            armCtrl.forceAnimationReset();
        }
    }

    public static void triggerHolsterAnim() {
        if (armCtrl != null) {
            armCtrl.forceAnimationReset();
        }
    }

    public static void triggerReloadAnim() {
        if (armCtrl != null) {
            armCtrl.forceAnimationReset();
        }
    }

    public static void triggerUnloadAnim() {
        if (armCtrl != null) {
            armCtrl.forceAnimationReset();
        }
    }

    public static void triggerUnchamberAnim() {
        if (armCtrl != null) {
            armCtrl.forceAnimationReset();
        }
    }

    public static void triggerCheckMagAnim() {
        if (armCtrl != null) {
            armCtrl.forceAnimationReset();
        }
    }

    public static void triggerCheckChamberAnim() {
        if (armCtrl != null) {
            armCtrl.forceAnimationReset();
        }
    }

    public static void triggerCheckGunAnim() {
        if (armCtrl != null) {
            armCtrl.forceAnimationReset();
        }
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Order matters: the first window containing the current age wins, so eating overrides
        // everything, holster beats draw, and the inspection clips play only when no other action
        // is active.
        AnimationController<SKSArmAnimatable> ctrl = new AnimationController<>(this, "arm_ctrl", 0, state -> {
            AnimationController<SKSArmAnimatable> self = state.getController();
            Minecraft mc = Minecraft.getInstance();

            // Every age below is this tick minus a tick stored in SKSItem.
            long now = ClientAnimClock.tick;

            // Reset on each evaluation so the sprint speed and movement blend set further down
            // never carry into an action clip.
            self.transitionLength(0);
            self.setAnimationSpeed(1.0);

            // Top-level eating override
            boolean eatingNow = ClientEatingState.isEating();

            if (eatingNow) {
                // Runs only on the first evaluation while eating: stamps the stow tick and
                // restarts the controller so holster starts from its first frame.
                if (!SKSItem.wasEating) {
                    SKSItem.wasEating = true;
                    SKSItem.eatStowTick = now;
                    self.forceAnimationReset();
                }

                long stowAge = now - SKSItem.eatStowTick;

                // The first 15 ticks of eating show holster, then heal loops; with eatStowTick
                // 200, tick 214 is still holster and tick 215 switches to heal.
                if (stowAge < 15L) {
                    self.setAnimationSpeed(1.0);
                    return state.setAndContinue(ANIM_HOLSTER);
                }

                return state.setAndContinue(ANIM_HEAL);
            } else if (SKSItem.wasEating) {
                // Eating has just ended, so the draw tick is stamped and the next 15 ticks redraw
                // the weapon through the branch below.
                SKSItem.wasEating = false;
                SKSItem.eatDrawTick = now;
                self.forceAnimationReset();
            }

            // After eating, force draw again.
            long drawAge = now - SKSItem.eatDrawTick;
            // Each window also requires age >= 0, so a stored tick later than the clock counts as
            // inactive rather than active.
            if (drawAge >= 0L && drawAge < 15L) {
                return state.setAndContinue(ANIM_DRAW);
            }

            // Check Holster
            long holsterAge = now - SKSItem.holsterTick;
            if (holsterAge >= 0L && holsterAge < 15L) {
                return state.setAndContinue(ANIM_HOLSTER);
            }

            // Check Draw
            long drawEquipAge = now - SKSItem.drawTick;
            if (drawEquipAge >= 0L && drawEquipAge < 15L) {
                return state.setAndContinue(ANIM_DRAW);
            }

            // Check Loot
            long lootAge = now - SKSItem.lootTick;
            if (lootAge >= 0L && lootAge < 20L) {
                return state.setAndContinue(ANIM_LOOT);
            }

            // Check Unload
            long unloadAge = now - SKSItem.unloadTick;
            if (unloadAge >= 0L && unloadAge < 35L) {
                return state.setAndContinue(ANIM_UNLOAD);
            }

            // Check Unchamber
            long unchamberAge = now - SKSItem.unchamberTick;
            if (unchamberAge >= 0L && unchamberAge < 35L) {
                return state.setAndContinue(ANIM_UNCHAMBER);
            }

            long reloadEmptyAge = now - SKSItem.reloadEmptyTick;
            // Window length and clip both come from SKSItem; the empty reload is checked before
            // the normal reload, so it wins if both are active.
            if (reloadEmptyAge >= 0L && reloadEmptyAge < SKSItem.reloadEmptyWindowTicks()) {
                return state.setAndContinue(SKSItem.reloadEmptyFlowAnimation());
            }

            // Check Reload
            long reloadAge = now - SKSItem.reloadTick;
            if (reloadAge >= 0L && reloadAge < SKSItem.reloadWindowTicks()) {
                return state.setAndContinue(SKSItem.reloadFlowAnimation());
            }

            // Short fire window; if the shot locked the action open, switch to the empty idle after 2 ticks.
            long fireAge = now - SKSItem.fireTick;
            // With fireTick 100 and fireLocksOpen set, ticks 100 and 101 play fire, ticks 102 to
            // 109 show the empty idle, and from tick 110 the later branches apply.
            if (fireAge >= 0L && fireAge < 10L) {
                if (SKSItem.fireLocksOpen && fireAge >= 2L) {
                    return state.setAndContinue(ANIM_IDLE_EMPTY);
                }
                return state.setAndContinue(ANIM_FIRE);
            }

            // Inspection animations
            long checkMagAge = now - SKSItem.checkMagTick;
            // Inspection windows are 54, 39 and 50 ticks, checked in this order, so overlapping
            // requests show the magazine check first.
            if (checkMagAge >= 0L && checkMagAge < 54L) return state.setAndContinue(ANIM_CHECK_MAG);
            long checkChamberAge = now - SKSItem.checkChamberTick;
            if (checkChamberAge >= 0L && checkChamberAge < 39L) return state.setAndContinue(ANIM_CHECK_CHAMBER);
            long checkGunAge = now - SKSItem.checkGunTick;
            if (checkGunAge >= 0L && checkGunAge < 50L) return state.setAndContinue(ANIM_CHECK_GUN);

            self.transitionLength(MOVEMENT_TRANSITION_TICKS);

            // Fallback/base to idle
            boolean isSprinting = mc.player != null && mc.player.isSprinting();
            // Sprinting runs the clip at 1.5 times speed; empty idle is picked only when not
            // sprinting, so a locked-open weapon still shows run while sprinting.
            self.setAnimationSpeed(isSprinting ? 1.5 : 1.0);
            if (!isSprinting && SKSItem.isVisuallyEmptyLocked(mc)) {
                return state.setAndContinue(ANIM_IDLE_EMPTY);
            }
            return state.setAndContinue(isSprinting ? ANIM_RUN : ANIM_IDLE);
        });

        // Each SoundKeyframe fires when the animation tick crosses the
        // timestamp.
        ctrl.setSoundKeyframeHandler(event -> {
            Minecraft mc = Minecraft.getInstance();
            // No local player means no sound; unlisted keys map to null and play nothing, and the
            // bolt and slide key names share the same two sounds.
            if (mc.player == null) return;
            String key = event.getKeyframeData().getSound();
            SoundEvent snd = switch (key) {
                case "bolt_out", "slide_out" -> ModSounds.SKS_SLIDE_OUT.get();
                case "bolt_in", "slide_in" -> ModSounds.SKS_SLIDE_IN.get();
                case "check_chamber" -> ModSounds.CHECK_CHAMBER.get();
                case "loot" -> SoundEvents.ARMOR_EQUIP_LEATHER.value();
                default -> null;
            };
            if (snd != null) FirearmSoundBroadcast.play(mc.player, snd, 1.0F, 1.0F);
        });
        // Stored before adding so the static triggers reach this controller; any later
        // registration replaces it.
        armCtrl = ctrl;
        controllers.add(ctrl);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @OnlyIn(Dist.CLIENT)
    public double getTick(Object object) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return 0.0;
        // Adds the partial tick so animation time advances smoothly between client ticks; without
        // a loaded level the time is 0.
        return ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }
}
