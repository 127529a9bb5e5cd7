/*
 * Drives the MP5 first-person arm animation: one GeckoLib controller picks a clip on each
 * evaluation by comparing tick timestamps kept as static fields on MP5Item against
 * ClientAnimClock. The static trigger methods only restart that controller, and which clip then
 * plays depends on those timestamps. Selection checks eating, holster, draw, loot, unload,
 * unchamber, reload, fire, fire mode and the three inspections in that order. The first open
 * window wins, and otherwise it falls back to run, idle_empty or idle. Keyframe sound names are
 * mapped to mod sounds and played for the local player.
 */
package syvilor.client.model.weapon.mp5;

import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientAnimClock;
import syvilor.client.FirearmSoundBroadcast;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.weapon.ReloadAnimTiming;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.MP5Item;
import syvilor.sounds.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

public class MP5ArmAnimatable extends Item implements GeoItem {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private static final RawAnimation ANIM_IDLE         = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_IDLE_EMPTY   = RawAnimation.begin().thenLoop("idle_empty");
    private static final RawAnimation ANIM_RUN          = RawAnimation.begin().thenLoop("run");
    /**
     * One-shot actions play once and then loop idle, so the arms settle in idle if the handler
     * keeps returning the same clip after it has ended.
     */
    private static final RawAnimation ANIM_FIRE         = RawAnimation.begin().thenPlay("fire").thenLoop("idle");
    private static final RawAnimation ANIM_FIRE_MODE    = RawAnimation.begin().thenPlay("fire_mode").thenLoop("idle");
    private static final RawAnimation ANIM_LOOT         = RawAnimation.begin().thenPlay("loot").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW         = RawAnimation.begin().thenPlay("draw").thenLoop("idle");
    /**
     * Holster has no follow-up loop; while eating, the handler replaces it with heal once 13 ticks
     * have passed.
     */
    private static final RawAnimation ANIM_HOLSTER      = RawAnimation.begin().thenPlay("holster");
    private static final RawAnimation ANIM_RELOAD_EMPTY_MAG = RawAnimation.begin().thenPlay("reload_empty_sw").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_TACTICAL  = RawAnimation.begin().thenPlay("reload_sw").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_NO_MAG    = RawAnimation.begin().thenPlay("reload_empty").thenLoop("idle");
    private static final RawAnimation ANIM_UNLOAD       = RawAnimation.begin().thenPlay("unload").thenLoop("idle");
    private static final RawAnimation ANIM_UNCHAMBER    = RawAnimation.begin().thenPlay("unchamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_MAG     = RawAnimation.begin().thenPlay("check_mag").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_CHAMBER = RawAnimation.begin().thenPlay("check_chamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN     = RawAnimation.begin().thenPlay("check_gun").thenLoop("idle");
    private static final RawAnimation ANIM_HEAL          = RawAnimation.begin().thenLoop("heal");

    /** Default transition length, in ticks, between animations */
    private static final int MOVEMENT_TRANSITION_TICKS = 5;

    /**
     * Static, so it holds the controller from the most recent registerControllers call for every
     * instance; each trigger does nothing until that call has run.
     */
    private static AnimationController<MP5ArmAnimatable> armCtrl;

    /**
     * Transition length 0 makes the restarted shot cut in without blending; the handler sets its
     * own length again on its next evaluation.
     */
    public static void triggerFireAnim() {
        if (armCtrl != null) { armCtrl.transitionLength(0); armCtrl.forceAnimationReset(); }
    }

    public static void triggerFireModeAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerLootAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerDrawAnim() {
        if (armCtrl != null) { armCtrl.transitionLength(0); armCtrl.forceAnimationReset(); }
    }

    public static void triggerHolsterAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerReloadAnim(MP5Item.ReloadKind kind) {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    /**
     * Maps each reload kind to its clip: TACTICAL to reload_sw, NO_MAG to reload_empty, EMPTY_MAG
     * to reload_empty_sw. The switch has no default branch, so a null kind throws a
     * NullPointerException.
     */
    private static RawAnimation reloadAnimFor(MP5Item.ReloadKind kind) {
        return switch (kind) {
            case TACTICAL -> ANIM_RELOAD_TACTICAL;
            case NO_MAG   -> ANIM_RELOAD_NO_MAG;
            case EMPTY_MAG -> ANIM_RELOAD_EMPTY_MAG;
        };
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

    public MP5ArmAnimatable(Item.Properties props) {
        super(props);
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Created with zero transition; the state handler below runs on each animation evaluation
        // and decides the clip.
        AnimationController<MP5ArmAnimatable> ctrl = new AnimationController<>(this, "arm_ctrl", 0, state -> {
            // Every evaluation starts from the 5-tick blend that run and idle keep; each timed
            // action below overrides it with 0 for a hard cut.
            state.getController().transitionLength(MOVEMENT_TRANSITION_TICKS);

            Minecraft mc = Minecraft.getInstance();
            // Same clock that getTick feeds to GeckoLib, so the windows below and animation
            // playback stay in step.
            long now = ClientAnimClock.tick;

            // ── Consumo cibo: transizione weapon-off / weapon-on ──────────────
            // Durante il consumo: holster poi heal in loop.
            // Alla fine del consumo: draw poi idle.
            {
                boolean eatingNow = ClientEatingState.isEating();

                if (eatingNow) {
                    // Edge detection through the shared MP5Item.wasEating flag: the first eating
                    // evaluation stamps eatStowTick and restarts the clip, and later evaluations
                    // only read the age.
                    if (!MP5Item.wasEating) {
                        MP5Item.wasEating   = true;
                        MP5Item.eatStowTick = now;
                        if (armCtrl != null) armCtrl.forceAnimationReset();
                    }
                    // Example: eating starts at tick 100, so ticks 100 to 112 show holster, and
                    // from 113 heal loops for as long as eating lasts.
                    long eatStowAge = now - MP5Item.eatStowTick;
                    state.getController().transitionLength(0);
                    state.getController().setAnimationSpeed(1.0);
                    // holster rapido (13 tick) poi loop heal finché dura il consumo
                    if (eatStowAge < 13) return state.setAndContinue(ANIM_HOLSTER);
                    return state.setAndContinue(ANIM_HEAL);
                } else {
                    // On the first evaluation after eating ends, eatDrawTick is stamped and the
                    // controller restarted, so draw plays from its first frame.
                    if (MP5Item.wasEating) {
                        MP5Item.wasEating   = false;
                        MP5Item.eatDrawTick = now;
                        if (armCtrl != null) armCtrl.forceAnimationReset();
                    }
                    long eatDrawAge = now - MP5Item.eatDrawTick;
                    // Draw covers ages 0 to 12; a negative age, meaning eatDrawTick is later than
                    // the clock, falls through to the checks below.
                    if (eatDrawAge >= 0 && eatDrawAge < 13) {
                        state.getController().transitionLength(0);
                        state.getController().setAnimationSpeed(1.0);
                        return state.setAndContinue(ANIM_DRAW);
                    }
                }
            }

            // Holster: 13 tick
            long holsterAge = now - MP5Item.holsterTick;
            // Each timed window is half-open: a timestamp t selects its clip while now runs from t
            // to t plus length minus one. For example, holsterTick 50 gives holster on ticks 50 to
            // 62. Earlier checks take priority, so a draw stamped during a holster only shows once
            // the holster window closes.
            if (holsterAge >= 0 && holsterAge < 13) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_HOLSTER);
            }

            // Draw: 13 tick
            long drawAge = now - MP5Item.drawTick;
            if (drawAge >= 0 && drawAge < 13) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_DRAW);
            }

            // Loot: 20 tick
            long lootAge = now - MP5Item.lootTick;
            if (lootAge >= 0 && lootAge < 20) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_LOOT);
            }

            // Unload: 30 tick
            long unloadAge = now - MP5Item.unloadTick;
            if (unloadAge >= 0 && unloadAge < 30) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_UNLOAD);
            }

            // Unchamber: 30 tick
            long unchamberAge = now - MP5Item.unchamberTick;
            if (unchamberAge >= 0 && unchamberAge < 30) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_UNCHAMBER);
            }

            // Reload: finestra e velocità da ReloadAnimTiming per l'arma attiva
            MP5Item.ReloadKind reloadKind = MP5Item.reloadKind;
            long reloadAge = now - MP5Item.reloadTick;
            // Null when the active slot holds no FirearmItem; it is passed to ReloadAnimTiming as
            // it is.
            FirearmItem reloadGun = activeFirearm();
            // Window length comes from ReloadAnimTiming for the active gun, given MP5Item's window
            // for the current reload kind.
            if (reloadAge >= 0 && reloadAge < ReloadAnimTiming.window(reloadGun, MP5Item.reloadWindowFor(reloadKind))) {
                state.getController().transitionLength(0);
                // Playback speed is looked up the same way, with 0.7 passed alongside the gun.
                state.getController().setAnimationSpeed(ReloadAnimTiming.speed(reloadGun, 0.7));
                return state.setAndContinue(reloadAnimFor(reloadKind));
            }

            // Fire: 10 tick
            if (now - MP5Item.fireTick < 10) {
                // Fire is checked after reload, so a shot stamped during a reload window is not
                // shown until that window ends.
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_FIRE);
            }

            // Fire mode: 10 tick
            if (now - MP5Item.fireModeTick < 10) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_FIRE_MODE);
            }

            // Check mag: 54 tick
            long checkMagAge = now - MP5Item.checkMagTick;
            if (checkMagAge >= 0 && checkMagAge < 54) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_CHECK_MAG);
            }

            // Check chamber: 39 tick
            long checkChamberAge = now - MP5Item.checkChamberTick;
            if (checkChamberAge >= 0 && checkChamberAge < 39) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_CHECK_CHAMBER);
            }

            // Check gun: 50 tick
            long checkGunAge = now - MP5Item.checkGunTick;
            if (checkGunAge >= 0 && checkGunAge < 50) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_CHECK_GUN);
            }

            // Sprint: corsa più veloce
            boolean sprinting = mc.player != null && mc.player.isSprinting();
            // Run keeps the 5-tick blend set at the top of the handler and plays at 1.5 times
            // speed.
            if (sprinting) {
                state.getController().setAnimationSpeed(1.5);
                return state.setAndContinue(ANIM_RUN);
            }

            // Reset here because an earlier evaluation may have left 1.5 from run or the reload
            // speed on the controller.
            state.getController().setAnimationSpeed(1.0);
            // Nessun colpo in camera → idle_empty; altrimenti idle
            ItemStack active = getActiveWeaponStack();
            // Falls back to plain idle when there is no character, no active weapon, or the item
            // is not a FirearmItem.
            if (active != null && active.getItem() instanceof FirearmItem gActive
                    && !gActive.hasChamberRound(active)) {
                return state.setAndContinue(ANIM_IDLE_EMPTY);
            }
            return state.setAndContinue(ANIM_IDLE);
        });

        // ── Sound keyframes ───────────────────────────────────────────────────────
        ctrl.setSoundKeyframeHandler(event -> {
            // Sounds are skipped while there is no local player; keyframe names not listed map to
            // null and play nothing.
            var mc = net.minecraft.client.Minecraft.getInstance();
            if (mc.player == null) return;
            var s = event.getKeyframeData().getSound();
            var snd = switch (s) {
                case "insert"         -> ModSounds.MP5_MAG_INSERT.get();
                case "mag_in"         -> ModSounds.MP5_MAG_IN.get();
                case "mag_out"        -> ModSounds.MP5_MAG_OUT.get();
                case "slide_in"       -> ModSounds.MP5_SLIDE_IN.get();
                case "check_chamber"  -> ModSounds.CHECK_CHAMBER.get();
                case "fire_mode"      -> ModSounds.FIRE_MODE.get();
                case "loot"           -> net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_LEATHER.value();
                default               -> null;
            };
            if (snd != null) FirearmSoundBroadcast.play(mc.player, snd, 1.0f, 1.0f);
        });

        // Published only after the sound handler is attached, replacing any earlier controller
        // reference.
        armCtrl = ctrl;
        controllers.add(ctrl);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() { return cache; }

    @OnlyIn(Dist.CLIENT)
    @Override
    public double getTick(Object o) {
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded, the animation clock reads 0.
        if (mc.level == null) return 0;
        // Adds the partial tick to the integer client clock, so playback stays smooth between
        // ticks while using the same clock the handler compares against.
        return ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }

    /** Reads the active weapon slot stack from the client-side character data. */
    private static ItemStack getActiveWeaponStack() {
        var cc = ClientPlayerData.getCharacter();
        if (cc == null) return null;
        var slot = cc.getSlot(cc.getActiveWeaponSlot());
        // Returns null at each missing link: no character, an empty or missing active slot, or no
        // placed item.
        if (slot == null || slot.isEmpty()) return null;
        var placed = slot.getItem();
        return placed != null ? placed.getItem().getStack() : null;
    }

    /** Weapon equipped in the active slot for the reload-window lookup, or null. */
    private static FirearmItem activeFirearm() {
        ItemStack stack = getActiveWeaponStack();
        return (stack != null && stack.getItem() instanceof FirearmItem gun) ? gun : null;
    }
}
