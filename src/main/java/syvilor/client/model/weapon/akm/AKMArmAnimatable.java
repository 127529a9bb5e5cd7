/*
 * Drives the first-person AKM arm animation through a single GeckoLib controller. Each evaluation,
 * the controller's predicate picks one clip from a fixed priority list. Each tier compares a tick
 * stamp or flag held as a static field on AKMItem with ClientAnimClock.tick and holds its clip for
 * a fixed number of ticks, or for a ReloadAnimTiming window for reloads, before falling through to
 * the next tier. The static trigger methods only restart the stored controller so the clip the
 * predicate picks starts from frame 0; they do nothing until registerControllers has run. A sound
 * keyframe handler maps named cues from the animation JSON to sound events and broadcasts them.
 */
package syvilor.client.model.weapon.akm;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientAnimClock;
import syvilor.client.FirearmSoundBroadcast;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.weapon.ReloadAnimTiming;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.firearm.AKMItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.sounds.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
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

/**
 * Registered as an Item so GeckoLib can animate it as a GeoItem. Its only per-instance state is
 * the instance cache; everything the predicate and the sound handler read is static.
 */
public class AKMArmAnimatable extends Item implements GeoItem {

    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private static final RawAnimation ANIM_IDLE  = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_IDLE_EMPTY = RawAnimation.begin().thenLoop("idle_empty");
    private static final RawAnimation ANIM_RUN   = RawAnimation.begin().thenLoop("run");
    /**
     * One-shot clips play once and then loop idle, so a clip still set after its tick window has
     * passed settles into idle. ANIM_HOLSTER has no idle tail and holds its last frame.
     */
    private static final RawAnimation ANIM_FIRE  = RawAnimation.begin().thenPlay("fire").thenLoop("idle");
    private static final RawAnimation ANIM_FIRE_MODE = RawAnimation.begin().thenPlay("fire_mode").thenLoop("idle");
    private static final RawAnimation ANIM_LOOT = RawAnimation.begin().thenPlay("loot").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW = RawAnimation.begin().thenPlay("draw").thenLoop("idle");
    private static final RawAnimation ANIM_HOLSTER = RawAnimation.begin().thenPlay("holster");
    private static final RawAnimation ANIM_RELOAD_EMPTY_MAG = RawAnimation.begin().thenPlay("reload_empty_sw").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_TACTICAL = RawAnimation.begin().thenPlay("reload_sw").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_NO_MAG = RawAnimation.begin().thenPlay("reload_empty").thenLoop("idle");
    private static final RawAnimation ANIM_UNLOAD = RawAnimation.begin().thenPlay("unload").thenLoop("idle");
    private static final RawAnimation ANIM_UNCHAMBER = RawAnimation.begin().thenPlay("unchamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_MAG = RawAnimation.begin().thenPlay("check_mag").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_CHAMBER = RawAnimation.begin().thenPlay("check_chamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN = RawAnimation.begin().thenPlay("check_gun").thenLoop("idle");
    /**
     * Heal loops for as long as eating lasts, with no one-shot lead-in of its own.
     */
    private static final RawAnimation ANIM_HEAL = RawAnimation.begin().thenLoop("heal");

    private static final int MOVEMENT_TRANSITION_TICKS = 5; // idle<->run cross-fade length
    /**
     * Set by registerControllers to the most recently built controller and shared by all
     * instances. While it is null, every trigger method is a no-op.
     */
    private static AnimationController<AKMArmAnimatable> armCtrl;
    /**
     * Key and clock tick of the last sound cue, read and updated by the sound keyframe handler to
     * drop repeats.
     */
    private static String lastSoundKey = "";
    private static long lastSoundTick = Long.MIN_VALUE;

    /**
     * Retriggers the fire animation from frame 0 on every shot.
     */
    public static void triggerFireAnim() {
        // Restarts only the controller's current animation. The fire clip itself is chosen by the
        // predicate while now - AKMItem.fireTick < 10, so the restart shows the fire clip only
        // when that stamp is current.
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    /** Restarts the current clip from frame 0. */
    public static void reloadClipSet() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    /** Retriggers the fire-mode-switch animation from frame 0. */
    public static void triggerFireModeAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    /** Retriggers the loot animation from frame 0. */
    public static void triggerLootAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    /** Retriggers the equip-weapon draw animation from frame 0. */
    public static void triggerDrawAnim() {
        if (armCtrl != null) {
            // Zero transition, so the restarted draw does not blend from the previous pose. The
            // predicate resets the movement crossfade at the start of its next evaluation.
            armCtrl.transitionLength(0);
            armCtrl.forceAnimationReset();
        }
    }

    /** Retriggers the equip-other holster animation from frame 0. */
    public static void triggerHolsterAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerReloadAnim(AKMItem.ReloadKind kind) {
        // The kind argument is not read here; the predicate chooses the clip through
        // reloadAnimFor(AKMItem.reloadKind).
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

    /**
     * TACTICAL maps to reload_sw and NO_MAG to reload_empty; any other kind, including null, falls
     * through to reload_empty_sw.
     */
    private static RawAnimation reloadAnimFor(AKMItem.ReloadKind kind) {
        if (kind == AKMItem.ReloadKind.TACTICAL) return ANIM_RELOAD_TACTICAL;
        if (kind == AKMItem.ReloadKind.NO_MAG) return ANIM_RELOAD_NO_MAG;
        // Every other kind uses the reload-from-empty clip set.
        return ANIM_RELOAD_EMPTY_MAG;
    }

    public AKMArmAnimatable(Properties properties) {
        super(properties);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The controller is kept in a static field so the static trigger
        // methods can reset it directly.
        AnimationController<AKMArmAnimatable> ctrl = new AnimationController<>(this, "arm_ctrl", 0, (state) -> {
            // Base transition crossfade for movement swaps (idle <-> run).
            state.getController().transitionLength(MOVEMENT_TRANSITION_TICKS);

            Minecraft mc = Minecraft.getInstance();
            // Every tier below measures its age against this one clock value, so all windows are
            // in ClientAnimClock ticks.
            long now = ClientAnimClock.tick;

            // Eating takes the highest priority.
            boolean eatingNow = ClientEatingState.isEating();
            if (eatingNow) {
                // First frame of eating stamps eatStowTick so the holster
                // clip plays once before the heal loop.
                if (!AKMItem.wasEating) {
                    // The wasEating flag makes this block run only on the first eating frame. The
                    // controller restart makes the holster clip begin at frame 0 instead of
                    // mid-clip.
                    AKMItem.wasEating = true;
                    AKMItem.eatStowTick = now;
                    if (armCtrl != null) armCtrl.forceAnimationReset();
                }
                // Stamped on the first frame, so the age reads 0, 1, 2 and so on. Ages 0-12 give
                // holster; age 13 and later give heal.
                long eatStowAge = now - AKMItem.eatStowTick;
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                // Play "holster" (13 tick) once, then only "heal".
                if (eatStowAge < 13) return state.setAndContinue(ANIM_HOLSTER);
                return state.setAndContinue(ANIM_HEAL);
            }

            // Eating just ended: stamp eatDrawTick once, then hold the draw
            // anim for 13 ticks.
            if (AKMItem.wasEating) {
                // Clearing wasEating makes this run once per end of eating. The draw window then
                // covers ages 0-12.
                AKMItem.wasEating = false;
                AKMItem.eatDrawTick = now;
                if (armCtrl != null) armCtrl.forceAnimationReset();
            }
            long eatDrawAge = now - AKMItem.eatDrawTick;
            // Like most tiers, this requires age >= 0, so a stamp later than the current tick does
            // not match.
            if (eatDrawAge >= 0 && eatDrawAge < 13) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_DRAW);
            }

            // Equip-weapon draw; crisp entry so it never inherits stale
            // movement transition timing.
            long drawAge = now - AKMItem.drawTick;
            // The equip draw uses the same 13-tick window as the post-eating draw, but keys off
            // AKMItem.drawTick.
            if (drawAge >= 0 && drawAge < 13) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_DRAW);
            }

            // Equip-other holster.
            long holsterAge = now - AKMItem.holsterTick;
            // With holsterTick at 500, the holster clip is held for ticks 500-512, unless a higher
            // tier matches first.
            if (holsterAge >= 0 && holsterAge < 13) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_HOLSTER);
            }

            long lootAge = now - AKMItem.lootTick;
            // Loot holds for 20 ticks, while unload and unchamber below each hold for 30.
            if (lootAge >= 0 && lootAge < 20) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_LOOT);
            }

            long unloadAge = now - AKMItem.unloadTick;
            if (unloadAge >= 0 && unloadAge < 30) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_UNLOAD);
            }

            long unchamberAge = now - AKMItem.unchamberTick;
            if (unchamberAge >= 0 && unchamberAge < 30) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_UNCHAMBER);
            }

            // Reload: held for its tick window from ReloadAnimTiming.window,
            // then falls through to the lower priority tiers below.
            AKMItem.ReloadKind reloadKind = AKMItem.reloadKind;
            long reloadAge = now - AKMItem.reloadTick;
            FirearmItem reloadGun = activeFirearm();
            // The window length comes from ReloadAnimTiming, given the active firearm (null when
            // the active slot holds none) and AKMItem's per-kind window. The playback speed
            // likewise comes from ReloadAnimTiming.speed, called with 0.7.
            if (reloadAge >= 0 && reloadAge < ReloadAnimTiming.window(reloadGun, AKMItem.reloadWindowFor(reloadKind))) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(ReloadAnimTiming.speed(reloadGun, 0.7));
                return state.setAndContinue(reloadAnimFor(reloadKind));
            }

            // The fire and fire-mode tiers have no age >= 0 guard, so a stamp ahead of the clock
            // also matches. A shot stamped at tick 100 shows the fire clip through tick 109.
            if (now - AKMItem.fireTick < 10) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_FIRE);
            }

            // Fire mode switch.
            if (now - AKMItem.fireModeTick < 10) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_FIRE_MODE);
            }

            // Check-Mag.
            long checkMagAge = now - AKMItem.checkMagTick;
            // The inspection windows differ per clip: 54 ticks for check mag, 39 for check chamber
            // and 50 for check gun.
            if (checkMagAge >= 0 && checkMagAge < 54) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_CHECK_MAG);
            }

            // Check-Chamber.
            long checkChamberAge = now - AKMItem.checkChamberTick;
            if (checkChamberAge >= 0 && checkChamberAge < 39) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_CHECK_CHAMBER);
            }

            // Check-gun.
            long checkGunAge = now - AKMItem.checkGunTick;
            if (checkGunAge >= 0 && checkGunAge < 50) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_CHECK_GUN);
            }

            // Idle and run.
            boolean sprinting = mc.player != null && mc.player.isSprinting();
            // Run plays at 1.5x speed and keeps the 5-tick crossfade set at the top of the
            // predicate, since this tier does not zero it.
            if (sprinting) {
                state.getController().setAnimationSpeed(1.5);
                return state.setAndContinue(ANIM_RUN);
            } else {
                state.getController().setAnimationSpeed(1.0);
                ItemStack active = getActiveWeaponStack();
                // idle_empty is used only when the active slot holds a firearm without a chambered
                // round. An empty slot or a non-firearm stack falls through to the plain idle
                // clip.
                if (active != null && active.getItem() instanceof FirearmItem gActive
                        && !gActive.hasChamberRound(active)) {
                    return state.setAndContinue(ANIM_IDLE_EMPTY);
                }
                return state.setAndContinue(ANIM_IDLE);
            }
        });

        // Sound keyframe timing is owned by the model animation JSON.
        // We only route named keyframe cues to the corresponding SoundEvent.
        ctrl.setSoundKeyframeHandler(event -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;
            // When the local player is missing, the early return above also skips the dedup
            // bookkeeping.
            String soundKey = event.getKeyframeData().getSound();

            // Collapse any repeat of the same key within a 1-tick window to
            // a single playback.
            long now = ClientAnimClock.tick;
            // A repeated "mag_out" at tick 200 and again at 201 plays once; at tick 202 it plays
            // again. A different key always plays. The stored key and tick are updated even for
            // cues that map to no sound.
            if (soundKey.equals(lastSoundKey) && (now - lastSoundTick) <= 1L) return;
            lastSoundKey = soundKey;
            lastSoundTick = now;

            // Keys without a case give null and play nothing. "loot" reads whatever
            // AKMItem.lootAmbientSound holds at that moment.
            SoundEvent snd = switch (event.getKeyframeData().getSound()) {
                case "insert"        -> ModSounds.AKM_MAG_INSERT.get();
                case "mag_in"        -> ModSounds.AKM_MAG_IN.get();
                case "slide_in"      -> ModSounds.AKM_SLIDE_IN.get();
                case "slide_out"     -> ModSounds.AKM_SLIDE_OUT.get();
                case "check_chamber" -> ModSounds.CHECK_CHAMBER.get();
                case "mag_out"       -> ModSounds.AKM_MAG_OUT.get();
                case "loot"          -> AKMItem.lootAmbientSound;
                case "fire_mode"     -> ModSounds.FIRE_MODE.get();
                default              -> null;
            };

            if (snd != null) {
                // Playback goes through FirearmSoundBroadcast for the local player at volume and
                // pitch 1.0.
                FirearmSoundBroadcast.play(mc.player, snd, 1.0f, 1.0f);
            }
        });

        // Stored only after both handlers are attached, so the triggers never reset a
        // half-configured controller. A later registration replaces this reference.
        armCtrl = ctrl;
        controllers.add(ctrl);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public double getTick(Object object) {
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded, animation time is 0. Otherwise it is ClientAnimClock.tick plus the
        // partial tick, so tick 40 with a partial tick of 0.25 gives 40.25, keeping clips in step
        // with the same clock the predicate's windows use.
        if (mc.level == null) return 0.0;
        return ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }

    /**
     * The stack in the character's active weapon slot, or null if there is none.
     */
    private static ItemStack getActiveWeaponStack() {
        // Each step can end the lookup with null: no character, no slot, an empty slot, or no
        // placed item.
        CharacterData cd = ClientPlayerData.getCharacter();
        if (cd == null) return null;
        EquipmentSlotData slot = cd.getSlot(cd.getActiveWeaponSlot());
        if (slot == null || slot.isEmpty()) return null;
        PlacedItem p = slot.getItem();
        return p != null ? p.getItem().getStack() : null;
    }

    private static FirearmItem activeFirearm() {
        ItemStack stack = getActiveWeaponStack();
        // Returns null both when there is no active stack and when that stack is not a
        // FirearmItem; callers treat the two cases alike.
        return stack != null && stack.getItem() instanceof FirearmItem gun ? gun : null;
    }
}
