/*
 * Drives the first-person arm animations for the AK-74 family from one GeckoLib controller whose
 * state handler picks an animation on every call. The handler reads action start ticks from static
 * fields on AK74Item and measures each one against ClientAnimClock.tick. Each is compared with a
 * window taken from the held AK, or a fixed default when none is held, and the first open window
 * in priority order wins. Otherwise run or idle plays. The static trigger methods only reset the
 * controller so the one-shot the handler picks starts from frame one, and a sound keyframe handler
 * maps animation sound names to mod sounds.
 */
package syvilor.client.model.weapon.ak74;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientAnimClock;
import syvilor.client.FirearmSoundBroadcast;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.weapon.ReloadAnimTiming;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.firearm.AK74Item;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M4A1Item;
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
 * The controller built in registerControllers is stored in a static field, so each registration
 * replaces it and the trigger methods reach only the most recently registered controller.
 */
public class AK74ArmAnimatable extends Item implements GeoItem {
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    // --- Base loop states ---
    private static final RawAnimation ANIM_IDLE       = RawAnimation.begin().thenLoop("idle");
    /**
     * Chosen for idle when the active stack is a FirearmItem with no chambered round.
     */
    private static final RawAnimation ANIM_IDLE_EMPTY = RawAnimation.begin().thenLoop("idle_empty");
    /**
     * Played at 1.5x speed while the player sprints and no overlay window is open.
     */
    private static final RawAnimation ANIM_RUN        = RawAnimation.begin().thenLoop("run");

    // --- One-shot actions ---
    private static final RawAnimation ANIM_FIRE      = RawAnimation.begin().thenPlay("fire").thenLoop("idle");
    /**
     * Same fire motion as ANIM_FIRE but settles into the empty idle; chosen when boltLockedOpen
     * reports the bolt open.
     */
    private static final RawAnimation ANIM_FIRE_EMPTY = RawAnimation.begin().thenPlay("fire").thenLoop("idle_empty");
    private static final RawAnimation ANIM_FIRE_MODE = RawAnimation.begin().thenPlay("fire_mode").thenLoop("idle");
    private static final RawAnimation ANIM_LOOT      = RawAnimation.begin().thenPlay("loot").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW      = RawAnimation.begin().thenPlay("draw").thenLoop("idle");
    /**
     * Unlike the other one-shots, holster has no looping tail, so nothing follows it in this
     * RawAnimation once it ends.
     */
    private static final RawAnimation ANIM_HOLSTER   = RawAnimation.begin().thenPlay("holster");

    // Reload variants
    private static final RawAnimation ANIM_RELOAD_EMPTY_MAG = RawAnimation.begin().thenPlay("reload_empty").thenLoop("idle");
    /**
     * The mapping is in reloadAnimFor: TACTICAL plays reload_sw, EMPTY_SWAP plays reload_empty_sw,
     * NO_MAG plays load, and every other kind plays reload_empty.
     */
    private static final RawAnimation ANIM_RELOAD_TACTICAL  = RawAnimation.begin().thenPlay("reload_sw").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_NO_MAG    = RawAnimation.begin().thenPlay("load").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_EMPTY_SWAP = RawAnimation.begin().thenPlay("reload_empty_sw").thenLoop("idle");

    private static final RawAnimation ANIM_UNLOAD   = RawAnimation.begin().thenPlay("unload").thenLoop("idle");
    private static final RawAnimation ANIM_UNCHAMBER = RawAnimation.begin().thenPlay("unchamber").thenLoop("idle");

    // Inspect variants
    private static final RawAnimation ANIM_CHECK_MAG      = RawAnimation.begin().thenPlay("check_mag").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_CHAMBER  = RawAnimation.begin().thenPlay("check_chamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN      = RawAnimation.begin().thenPlay("check_gun").thenLoop("idle");

    /**
     * Looped once the 13-tick holster that starts eating has run out.
     */
    private static final RawAnimation ANIM_HEAL = RawAnimation.begin().thenLoop("heal");

    // Blend length in ticks between base states.
    private static final int MOVEMENT_TRANSITION_TICKS = 5;

    /**
     * Null until registerControllers has run; before that, every trigger method does nothing.
     */
    private static software.bernie.geckolib.animation.AnimationController<AK74ArmAnimatable> armCtrl;

    // The trigger methods restart the arm controller so the one-shot picked by the state handler
    // plays from its first frame.
    public static void triggerFireAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void reloadClipSet() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerFireModeAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerLootAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerDrawAnim() {
        if (armCtrl != null) {
            // Only the draw trigger zeroes the blend up front. The handler sets it back to 5 at
            // the start of its next call and then to 0 again in its draw branch.
            armCtrl.transitionLength(0);
            armCtrl.forceAnimationReset();
        }
    }

    public static void triggerHolsterAnim() {
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerReloadAnim(AK74Item.ReloadKind kind) {
        // The kind argument is not read here; the handler takes the variant from
        // AK74Item.reloadKind itself.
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

    /** Reload animation for the given kind; anything else uses the empty-mag reload. */
    private static RawAnimation reloadAnimFor(AK74Item.ReloadKind kind) {
        if (kind == AK74Item.ReloadKind.TACTICAL) return ANIM_RELOAD_TACTICAL;
        if (kind == AK74Item.ReloadKind.EMPTY_SWAP) return ANIM_RELOAD_EMPTY_SWAP;
        if (kind == AK74Item.ReloadKind.NO_MAG) return ANIM_RELOAD_NO_MAG;
        // A null kind also ends here, since the == comparisons above never throw.
        return ANIM_RELOAD_EMPTY_MAG;
    }

    public AK74ArmAnimatable(Properties properties) {
        super(properties);
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The handler sets the blend length itself on every call, so the 0 passed here is not what
        // the run and idle states use.
        var ctrl = new AnimationController<>(this, "arm_ctrl", 0, state -> {
            // Default 5-tick blend for run and idle; every overlay branch below overrides it to 0
            // so one-shots cut in without blending.
            state.getController().transitionLength(MOVEMENT_TRANSITION_TICKS);
            Minecraft mc  = Minecraft.getInstance();
            // Every age below is measured against this clock, which is the same one getTick uses
            // without the partial tick.
            long now       = ClientAnimClock.tick;

            // ── Heal pose ──────────────────────────────────────────────────────
            // While eating: holster for the first 13 ticks, then loop the heal animation.
            boolean eatingNow = ClientEatingState.isEating();
            if (eatingNow) {
                // Entering eating — restart the controller for the holster
                if (!AK74Item.wasEating) {
                    // First eating frame: the start tick is recorded and the controller reset so
                    // the holster starts from frame one.
                    AK74Item.wasEating    = true;
                    AK74Item.eatStowTick  = now;
                    if (armCtrl != null) armCtrl.forceAnimationReset();
                }
                // Example: eating starts at tick 1000; ticks 1000 to 1012 show holster, and heal
                // loops from 1013 until eating stops.
                long eatStowAge = now - AK74Item.eatStowTick;
                state.getController().transitionLength(0);
                // Speed is forced back to 1 because the reload branch and sprint leave their own
                // speed on the controller.
                state.getController().setAnimationSpeed(1.0);
                if (eatStowAge < 13) {
                    return state.setAndContinue(ANIM_HOLSTER);
                }
                return state.setAndContinue(ANIM_HEAL);
            }

            // ── Post-eat transition: play draw animation ─────────────────
            if (AK74Item.wasEating) {
                // Clearing wasEating makes this block run once per eating session, and eatDrawTick
                // opens the 13-tick draw window below.
                AK74Item.wasEating    = false;
                AK74Item.eatDrawTick  = now;
                if (armCtrl != null) armCtrl.forceAnimationReset();
            }
            long eatDrawAge = now - AK74Item.eatDrawTick;
            // A negative age, from a stamp later than now, is ignored; the fire and fire-mode
            // checks below have no such guard.
            if (eatDrawAge >= 0 && eatDrawAge < 13) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_DRAW);
            }

            // ── Firearm action overlays, checked in priority order ──
            long holsterAge = now - AK74Item.holsterTick;
            // Holster outranks every later overlay, so firing or reloading during a holster still
            // shows the holster.
            if (holsterAge >= 0 && holsterAge < 13) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_HOLSTER);
            }

            long drawAge = now - AK74Item.drawTick;
            if (drawAge >= 0 && drawAge < 13) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_DRAW);
            }

            // ── Loot overlay ──
            long lootAge = now - AK74Item.lootTick;
            // Uses the held AK's lootAnimTicks, or 20 ticks when no AK is held.
            if (lootAge >= 0 && lootAge < lootWindow()) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_LOOT);
            }

            // Magazine eject overlay (unload action)
            long unloadAge = now - AK74Item.unloadTick;
            if (unloadAge >= 0 && unloadAge < unloadWindow()) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_UNLOAD);
            }

            // Unchamber overlay, on its own clock and window
            long unchamberAge = now - AK74Item.unchamberTick;
            if (unchamberAge >= 0 && unchamberAge < unchamberWindow()) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_UNCHAMBER);
            }

            // Reload overlay — window and playback speed come from the held gun.
            AK74Item.ReloadKind reloadKindLocal = AK74Item.reloadKind;
            // The kind is read once so the window and the chosen animation agree within this call.
            long reloadAge      = now - AK74Item.reloadTick;
            AK74Item heldGun = activeAk74();
            // heldGun is null when no AK is held, and it is passed on as is to scaledReloadWindow
            // and ReloadAnimTiming.speed.
            if (reloadAge >= 0 && reloadAge < AK74Item.scaledReloadWindow(heldGun, reloadKindLocal)) {
                state.getController().transitionLength(0);
                // The only overlay whose speed is not 1: ReloadAnimTiming gets the gun's
                // reloadAnimSpeed, or 0.7 when no AK is held.
                state.getController().setAnimationSpeed(ReloadAnimTiming.speed(heldGun, reloadSpeedOf(heldGun)));
                return state.setAndContinue(reloadAnimFor(reloadKindLocal));
            }

            long fireAge = now - AK74Item.fireTick;
            // Without a >= 0 guard, a fireTick later than now gives a negative age, which is below
            // the window and plays fire.
            if (fireAge < fireWindow()) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                // With the bolt locked open, fire settles into the empty idle instead of the normal one.
                return state.setAndContinue(AK74Item.boltLockedOpen(getActiveWeaponStack())
                        ? ANIM_FIRE_EMPTY : ANIM_FIRE);
            }

            long fireModeAge = now - AK74Item.fireModeTick;
            // Fire mode ranks below fire, so a shot during a mode switch shows the fire animation.
            if (fireModeAge < fireModeWindow()) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_FIRE_MODE);
            }

            // ── Inspect overlays ──────────────────
            long checkMagAge = now - AK74Item.checkMagTick;
            // The three inspect overlays are the lowest priority, so any action above preempts
            // them, and among them mag beats chamber, which beats gun.
            if (checkMagAge >= 0 && checkMagAge < checkMagWindow()) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_CHECK_MAG);
            }
            long checkChamberAge = now - AK74Item.checkChamberTick;
            if (checkChamberAge >= 0 && checkChamberAge < checkChamberWindow()) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_CHECK_CHAMBER);
            }
            long checkGunAge = now - AK74Item.checkGunTick;
            if (checkGunAge >= 0 && checkGunAge < checkGunWindow()) {
                state.getController().transitionLength(0);
                state.getController().setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_CHECK_GUN);
            }

            // ── Idle / run fallback ───────────────────────────────────────────
            boolean isSprinting = mc.player != null && mc.player.isSprinting();
            // Sprint is reached only when every window above is closed, and it keeps the 5-tick
            // blend set at the top.
            if (isSprinting) {
                state.getController().setAnimationSpeed(1.5);
                return state.setAndContinue(ANIM_RUN);
            }

            // Idle — switch between normal and empty pose based on chamber state
            state.getController().setAnimationSpeed(1.0);
            ItemStack activeStack = getActiveWeaponStack();
            if (activeStack != null) {
                Item activeItem = activeStack.getItem();
                FirearmItem gActive =
                        (activeItem instanceof FirearmItem) ? (FirearmItem) activeItem : null;
                // The empty idle needs a FirearmItem reporting no chambered round; a null stack or
                // a non-firearm item gets the normal idle.
                if (gActive != null && !gActive.hasChamberRound(activeStack)) {
                    return state.setAndContinue(ANIM_IDLE_EMPTY);
                }
            }
            return state.setAndContinue(ANIM_IDLE);
        });

        // Sound keyframe handler — maps keyframe sound names to mod sounds; magazine sounds
        // differ when an M4A1 is held.
        ctrl.setSoundKeyframeHandler(event -> {
            Minecraft mc = Minecraft.getInstance();
            // With no player there is nothing to play the sound on, so the keyframe is dropped.
            if (mc.player == null) return;
            // Uses activeFirearm rather than activeAk74, so an M4A1 held while this rig animates
            // gets the M4A1 magazine sounds.
            boolean usingM4A1 = activeFirearm() instanceof M4A1Item;
            SoundEvent sound = switch (event.getKeyframeData().getSound()) {
                case "mag_out"        -> usingM4A1
                        ? ModSounds.M4A1_MAG_OUT.get()
                        : ModSounds.AKM_MAG_OUT.get();
                case "insert"         -> usingM4A1
                        ? ModSounds.M4A1_MAG_INSERT.get()
                        : ModSounds.AKM_MAG_INSERT.get();
                case "mag_in"         -> usingM4A1
                        ? ModSounds.M4A1_MAG_IN.get()
                        : ModSounds.AKM_MAG_IN.get();
                case "slide_in"       -> ModSounds.AKM_SLIDE_IN.get();
                case "slide_out"      -> ModSounds.AKM_SLIDE_OUT.get();
                case "fire_mode"       -> ModSounds.FIRE_MODE.get();
                case "check_chamber"  -> ModSounds.CHECK_CHAMBER.get();
                // Read when the keyframe fires; if lootAmbientSound is null, nothing plays.
                case "loot"           -> AK74Item.lootAmbientSound;
                // Unknown keyframe names map to null and are skipped below.
                default               -> null;
            };
            // Played through FirearmSoundBroadcast at volume and pitch 1.
            if (sound != null) FirearmSoundBroadcast.play(mc.player, sound, 1.0f, 1.0f);
        });

        // Kept statically so the trigger methods can reset it.
        armCtrl = ctrl;
        controllers.add(ctrl);
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @OnlyIn(Dist.CLIENT)
    @Override
    public double getTick(Object o) {
        Minecraft mc = Minecraft.getInstance();
        // Returns 0 without a level. Otherwise it adds the partial tick, so tick 500 at partial
        // 0.25 gives 500.25, and animation time follows the same clock as the handler's windows.
        if (mc.level == null) return 0;
        return ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }

    /** Returns the active weapon ItemStack, or null when there is no character or the slot is empty. */
    private static ItemStack getActiveWeaponStack() {
        CharacterData data = ClientPlayerData.getCharacter();
        if (data == null) return null;
        // The active slot index comes from the character; getSlot may return null for it, which is
        // checked together with an empty slot.
        EquipmentSlotData slot = data.getSlot(data.getActiveWeaponSlot());
        if (slot == null || slot.isEmpty()) return null;
        PlacedItem placed = slot.getItem();
        return placed != null ? placed.getItem().getStack() : null;
    }

    /** The held {@link FirearmItem} (any type), or null when unarmed /
     *  not holding a gun. */
    private static FirearmItem activeFirearm() {
        ItemStack stack = getActiveWeaponStack();
        return stack != null && stack.getItem() instanceof FirearmItem g ? g : null;
    }

    /** The held gun as an {@link AK74Item}, or null when unarmed / not an AK. */
    private static AK74Item activeAk74() {
        // instanceof on a null result is false, so being unarmed gives null without a separate
        // check.
        return activeFirearm() instanceof AK74Item ak ? ak : null;
    }

    /** reloadAnimSpeed of the given gun, or the AK default (0.7) when unarmed / not an AK. */
    private static double reloadSpeedOf(AK74Item gun) {
        return gun != null ? gun.reloadAnimSpeed() : 0.7;
    }

    // ── Per-gun anim window lookups ───────────────────────────────────────────
    // These resolve the currently-held gun and fall back to fixed defaults when no AK is held.

    private static long unloadWindow() {
        // Each window call looks up the held gun again, so a gun swap changes the window on the
        // next frame; e.g. with no AK held, an unload stamped at tick 100 plays through tick 129.
        AK74Item g = activeAk74(); return g != null ? g.unloadAnimTicks() : 30L;
    }

    private static long unchamberWindow() {
        AK74Item g = activeAk74(); return g != null ? g.unchamberAnimTicks() : 30L;
    }

    private static long checkMagWindow() {
        AK74Item g = activeAk74(); return g != null ? g.checkMagAnimTicks() : 54L;
    }

    private static long checkChamberWindow() {
        AK74Item g = activeAk74(); return g != null ? g.checkChamberAnimTicks() : 39L;
    }

    private static long checkGunWindow() {
        AK74Item g = activeAk74(); return g != null ? g.checkGunAnimTicks() : 50L;
    }

    private static long lootWindow() {
        AK74Item g = activeAk74(); return g != null ? g.lootAnimTicks() : 20L;
    }

    private static long fireWindow() {
        // Fire and fire mode both default to 10 ticks when no AK is held.
        AK74Item g = activeAk74(); return g != null ? g.fireAnimTicks() : 10L;
    }

    private static long fireModeWindow() {
        AK74Item g = activeAk74(); return g != null ? g.fireModeAnimTicks() : 10L;
    }
}
