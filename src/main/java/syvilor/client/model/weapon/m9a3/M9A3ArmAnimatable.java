/*
 * Drives the first-person arm animation for the M9A3 through one GeckoLib controller. On each
 * evaluation its state handler picks a clip from tick stamps and flags stored as statics on
 * M9A3Item. The static trigger methods record the current ClientAnimClock tick, plus any variant
 * flags, and force the controller to reset so the new clip starts at once. The handler checks
 * eating, draw, holster, loot, unload, unchamber, reload, fire and inspection windows in a fixed
 * priority order, and falls back to run or idle. Sound keyframes are mapped to firearm sounds and
 * played for the local player.
 */
package syvilor.client.model.weapon.m9a3;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientAnimClock;
import syvilor.client.FirearmSoundBroadcast;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.weapon.ReloadAnimTiming;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Item;
import syvilor.sounds.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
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

public class M9A3ArmAnimatable extends Item implements GeoItem {

    /**
     * Per-instance GeckoLib state, handed back by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    private static final RawAnimation ANIM_IDLE = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_IDLE_EMPTY = RawAnimation.begin().thenLoop("idle_empty");

    private static final RawAnimation ANIM_RUN = RawAnimation.begin().thenLoop("run");

    /**
     * One-shot clips play once and then settle into a looping clip, usually idle; the
     * unload-empty, check-mag-empty, chamber-empty and mag-empty-ch variants settle into
     * idle_empty instead.
     */
    private static final RawAnimation ANIM_FIRE = RawAnimation.begin()
            .thenPlay("fire").thenLoop("idle");

    private static final RawAnimation ANIM_LOOT = RawAnimation.begin()
            .thenPlay("loot").thenLoop("idle");

    private static final RawAnimation ANIM_RELOAD = RawAnimation.begin()
            .thenPlay("reload").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_EMPTY = RawAnimation.begin()
            .thenPlay("reload_empty").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_TACTICAL = RawAnimation.begin()
            .thenPlay("reload_tactical").thenLoop("idle");
    private static final RawAnimation ANIM_UNCHAMBER = RawAnimation.begin()
            .thenPlay("unchamber").thenLoop("idle");
    private static final RawAnimation ANIM_UNLOAD = RawAnimation.begin()
            .thenPlay("unload").thenLoop("idle");
    private static final RawAnimation ANIM_UNLOAD_EMPTY = RawAnimation.begin()
            .thenPlay("unload_empty").thenLoop("idle_empty");
    private static final RawAnimation ANIM_CHECK_MAG = RawAnimation.begin()
            .thenPlay("check_meg").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_MAG_EMPTY = RawAnimation.begin()
            .thenPlay("check_meg_empty").thenLoop("idle_empty");
    private static final RawAnimation ANIM_CHECK_MAG_EMPTY_NO_CH = RawAnimation.begin()
            .thenPlay("check_meg_empty_no_ch").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_CHAMBER = RawAnimation.begin()
            .thenPlay("check_chamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_CHAMBER_EMPTY = RawAnimation.begin()
            .thenPlay("check_chamber_empty").thenLoop("idle_empty");
    private static final RawAnimation ANIM_CHECK_GUN = RawAnimation.begin()
            .thenPlay("check_gun").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN_MAG_EMPTY = RawAnimation.begin()
            .thenPlay("check_gun_mag_empty").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN_CHAMBER_EMPTY = RawAnimation.begin()
            .thenPlay("check_gun_chamber_empty").thenLoop("idle_empty");
    private static final RawAnimation ANIM_CHECK_GUN_MAG_EMPTY_CH = RawAnimation.begin()
            .thenPlay("check_gun_mag_empty_ch").thenLoop("idle_empty");
    private static final RawAnimation ANIM_HEAL            = RawAnimation.begin().thenLoop("heal");
    private static final RawAnimation ANIM_DRAW    = RawAnimation.begin().thenPlay("draw").thenLoop("idle");
    /**
     * Holster has no loop after it, unlike the other one-shot clips.
     */
    private static final RawAnimation ANIM_HOLSTER = RawAnimation.begin().thenPlay("holster");

    /**
     * Blend length applied only when the handler falls through to run or idle; every action clip
     * is selected with a zero blend.
     */
    private static final int MOVEMENT_TRANSITION_TICKS = 5;

    /**
     * The last controller built by registerControllers, shared by all the static triggers. While
     * it is null, triggers only stamp ticks, and the handler still picks clips from those stamps.
     */
    private static AnimationController<M9A3ArmAnimatable> armCtrl = null;

    public M9A3ArmAnimatable(Properties properties) {
        super(properties);
    }

    /**
     * Each trigger stores the clip's start tick in M9A3Item and resets the controller so the
     * handler's next evaluation restarts the chosen clip; the holder argument is not read.
     */
    public static void triggerFireAnim(Entity holder) {
        M9A3Item.fireTick = ClientAnimClock.tick;
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerLootAnim(Entity holder) {
        M9A3Item.lootTick = ClientAnimClock.tick;
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerUnloadAnim(Entity holder, boolean isEmpty) {
        M9A3Item.unloadTick  = ClientAnimClock.tick;
        M9A3Item.unloadEmpty = isEmpty;
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }

    public static void triggerUnchamberAnim(Entity holder) {
        M9A3Item.unchamberTick = ClientAnimClock.tick;
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }
    public static void triggerReloadAnim(Entity holder, boolean isEmpty, boolean isTactical) {
        M9A3Item.reloadTick     = ClientAnimClock.tick;
        M9A3Item.reloadEmpty    = isEmpty;
        M9A3Item.reloadTactical = isTactical;
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }
    /**
     * checkMagEmptyNoChamber is set only when isEmpty and hasChamber are both true. For example,
     * isEmpty=true with hasChamber=false leaves it false, so the handler picks check_meg_empty.
     */
    public static void triggerCheckMagAnim(Entity holder, boolean isEmpty, boolean hasChamber) {
        M9A3Item.checkMagTick           = ClientAnimClock.tick;
        M9A3Item.checkMagEmpty          = isEmpty;
        M9A3Item.checkMagEmptyNoChamber = isEmpty && hasChamber;
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }
    public static void triggerCheckChamberAnim(Entity holder, boolean isEmpty) {
        M9A3Item.checkChamberTick  = ClientAnimClock.tick;
        M9A3Item.checkChamberEmpty = isEmpty;
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }
    public static void triggerCheckGunAnim(Entity holder, boolean magEmpty, boolean chamberEmpty) {
        M9A3Item.checkGunTick        = ClientAnimClock.tick;
        M9A3Item.checkGunMagEmpty    = magEmpty;
        M9A3Item.checkGunChamberEmpty = chamberEmpty;
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }
    /**
     * This also zeroes the blend before the reset, so the draw clip cuts in without easing from
     * the previous pose.
     */
    public static void triggerDrawAnim(Entity holder) {
        M9A3Item.drawTick = ClientAnimClock.tick;
        if (armCtrl != null) { armCtrl.transitionLength(0); armCtrl.forceAnimationReset(); }
    }
    public static void triggerHolsterAnim(Entity holder) {
        M9A3Item.holsterTick = ClientAnimClock.tick;
        if (armCtrl != null) armCtrl.forceAnimationReset();
    }



    @Override
    @OnlyIn(Dist.CLIENT)
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Built with a transition length of 0; the handler below sets the length again on every
        // evaluation.
        AnimationController<M9A3ArmAnimatable> ctrl = new AnimationController<>(
                this, "arm_ctrl",
                0,
                state -> {
                    Minecraft mc = Minecraft.getInstance();
                    long now = ClientAnimClock.tick;

                    // Instant cut by default; only the movement fallback at the end sets a blend.
                    state.getController().transitionLength(0);

                    // Eating outranks every other clip. On the first eating tick the start is
                    // stamped and the controller reset; holster then plays for 18 ticks and heal
                    // loops after that. For example, eating from tick 200 shows holster through
                    // tick 217 and heal from 218.
                    boolean eatingNow = ClientEatingState.isEating();
                    if (eatingNow) {
                        if (!M9A3Item.wasEating) {
                            M9A3Item.wasEating   = true;
                            M9A3Item.eatStowTick = now;
                            if (armCtrl != null) armCtrl.forceAnimationReset();
                        }
                        long eatStowAge = now - M9A3Item.eatStowTick;
                        if (armCtrl != null) armCtrl.setAnimationSpeed(1.0);
                        if (eatStowAge < 18L) return state.setAndContinue(ANIM_HOLSTER);
                        return state.setAndContinue(ANIM_HEAL);
                    }

                    // On the first tick after eating ends, a draw is stamped so the weapon comes
                    // back up for 18 ticks.
                    if (M9A3Item.wasEating) {
                        M9A3Item.wasEating   = false;
                        M9A3Item.eatDrawTick = now;
                        if (armCtrl != null) armCtrl.forceAnimationReset();
                    }
                    long eatDrawAge = now - M9A3Item.eatDrawTick;
                    // Each window checks age >= 0, so a stamp later than the current tick is
                    // ignored, and the first window that matches wins. For example, an unload at
                    // tick 100 and a fire at 102 show unload through tick 123, and the fire clip
                    // is never picked.
                    if (eatDrawAge >= 0 && eatDrawAge < 18L) {
                        if (armCtrl != null) armCtrl.setAnimationSpeed(1.0);
                        return state.setAndContinue(ANIM_DRAW);
                    }

                    long holsterAge = now - M9A3Item.holsterTick;
                    if (holsterAge >= 0 && holsterAge < 18L) {
                        if (armCtrl != null) armCtrl.setAnimationSpeed(1.0);
                        return state.setAndContinue(ANIM_HOLSTER);
                    }

                    long drawAge = now - M9A3Item.drawTick;
                    if (drawAge >= 0 && drawAge < 18L) {
                        if (armCtrl != null) armCtrl.setAnimationSpeed(1.0);
                        return state.setAndContinue(ANIM_DRAW);
                    }

                    long lootAge = now - M9A3Item.lootTick;
                    if (lootAge >= 0 && lootAge < 20L) {
                        if (armCtrl != null) armCtrl.setAnimationSpeed(1.0);
                        return state.setAndContinue(ANIM_LOOT);
                    }

                    long unloadAge = now - M9A3Item.unloadTick;
                    if (unloadAge >= 0 && unloadAge < 24L) {
                        if (armCtrl != null) armCtrl.setAnimationSpeed(1.0);
                        return state.setAndContinue(M9A3Item.unloadEmpty ? ANIM_UNLOAD_EMPTY : ANIM_UNLOAD);
                    }

                    long unchamberAge = now - M9A3Item.unchamberTick;
                    if (unchamberAge >= 0 && unchamberAge < 18L) {
                        if (armCtrl != null) armCtrl.setAnimationSpeed(1.0);
                        return state.setAndContinue(ANIM_UNCHAMBER);
                    }

                    // Reload length and speed come from ReloadAnimTiming for the active firearm,
                    // which may be null. It gets 40 ticks, or 50 for a tactical reload of a
                    // non-empty weapon, and 1.5 as the base values. When the clip is chosen, empty
                    // wins over tactical.
                    long reloadAge     = now - M9A3Item.reloadTick;
                    FirearmItem reloadGun = activeFirearm();
                    long reloadWindow  = ReloadAnimTiming.window(reloadGun,
                            M9A3Item.reloadEmpty ? 40L : M9A3Item.reloadTactical ? 50L : 40L);
                    if (reloadAge >= 0 && reloadAge < reloadWindow) {
                        if (armCtrl != null) armCtrl.setAnimationSpeed(ReloadAnimTiming.speed(reloadGun, 1.5));
                        RawAnimation anim = M9A3Item.reloadEmpty    ? ANIM_RELOAD_EMPTY
                                : M9A3Item.reloadTactical ? ANIM_RELOAD_TACTICAL
                                : ANIM_RELOAD;
                        return state.setAndContinue(anim);
                    }

                    // Fire ranks below reload, so firing inside a reload window still shows the
                    // reload clip.
                    if (now - M9A3Item.fireTick < 6L) {
                        if (armCtrl != null) armCtrl.setAnimationSpeed(1.0);
                        return state.setAndContinue(ANIM_FIRE);
                    }

                    long checkMagAge = now - M9A3Item.checkMagTick;
                    // Inspection windows are 70 ticks for the magazine, 53 for the chamber and 44
                    // for the whole gun. Here the combined flag is checked before plain empty.
                    if (checkMagAge >= 0 && checkMagAge < 70L) {
                        if (armCtrl != null) armCtrl.setAnimationSpeed(1.0);
                        RawAnimation checkAnim = M9A3Item.checkMagEmptyNoChamber ? ANIM_CHECK_MAG_EMPTY_NO_CH
                                : M9A3Item.checkMagEmpty ? ANIM_CHECK_MAG_EMPTY
                                : ANIM_CHECK_MAG;
                        return state.setAndContinue(checkAnim);
                    }

                    long checkChamberAge = now - M9A3Item.checkChamberTick;
                    if (checkChamberAge >= 0 && checkChamberAge < 53L) {
                        if (armCtrl != null) armCtrl.setAnimationSpeed(1.0);
                        return state.setAndContinue(M9A3Item.checkChamberEmpty ? ANIM_CHECK_CHAMBER_EMPTY : ANIM_CHECK_CHAMBER);
                    }

                    long checkGunAge = now - M9A3Item.checkGunTick;
                    if (checkGunAge >= 0 && checkGunAge < 44L) {
                        if (armCtrl != null) armCtrl.setAnimationSpeed(1.0);
                        // If both the mag and the chamber are empty, the _ch variant is picked;
                        // otherwise an empty chamber wins over an empty mag.
                        RawAnimation checkGunAnim = (M9A3Item.checkGunMagEmpty && M9A3Item.checkGunChamberEmpty)
                                                    ? ANIM_CHECK_GUN_MAG_EMPTY_CH
                                                    : M9A3Item.checkGunChamberEmpty ? ANIM_CHECK_GUN_CHAMBER_EMPTY
                                                    : M9A3Item.checkGunMagEmpty ? ANIM_CHECK_GUN_MAG_EMPTY
                                                    : ANIM_CHECK_GUN;
                        return state.setAndContinue(checkGunAnim);
                    }

                    // When nothing is active, the controller blends over 5 ticks into run at 1.5
                    // speed while sprinting, and otherwise into idle at normal speed.
                    state.getController().transitionLength(MOVEMENT_TRANSITION_TICKS);
                    boolean sprinting = mc.player != null && mc.player.isSprinting();
                    if (sprinting) {
                        if (armCtrl != null) armCtrl.setAnimationSpeed(1.5);
                        return state.setAndContinue(ANIM_RUN);
                    }
                    if (armCtrl != null) armCtrl.setAnimationSpeed(1.0);
                    // Idle uses the slide-locked variant only when the active stack is a
                    // FirearmItem that reports its slide locked; with no character or an empty
                    // slot, plain idle plays.
                    ItemStack active = getActiveWeaponStack();
                    if (active != null && active.getItem() instanceof FirearmItem firearm
                            && firearm.isSlideLocked(active)) {
                        return state.setAndContinue(ANIM_IDLE_EMPTY);
                    }
                    return state.setAndContinue(ANIM_IDLE);
                }
        );

        // Maps keyframe sound names to sounds. An unknown name maps to null and plays nothing, and
        // no sound plays when there is no local player.
        ctrl.setSoundKeyframeHandler(event -> {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player == null) return;
            SoundEvent snd = switch (event.getKeyframeData().getSound()) {
                case "insert"    -> ModSounds.M9A3_MAG_INSERT.get();
                case "mag_in"    -> ModSounds.M9A3_MAG_IN.get();
                case "slide"     -> ModSounds.M9A3_SLIDE.get();
                case "slide_out" -> ModSounds.M9A3_SLIDE_OUT.get();
                case "mag_out"   -> ModSounds.M9A3_MAG_OUT.get();
                case "slide_in"  -> ModSounds.M9A3_SLIDE_IN.get();
                case "loot"      -> SoundEvents.ARMOR_EQUIP_LEATHER.value();
                default          -> null;
            };
            if (snd != null) {
                FirearmSoundBroadcast.play(mc.player, snd, 1.0f, 1.0f);
            }
        });

        // Stored statically so the triggers can reset it; registering another instance replaces
        // the reference.
        armCtrl = ctrl;
        controllers.add(ctrl);
    }

    /**
     * Resolves the stack in the character's active weapon slot from client player data. It returns
     * null at the first missing link: no character, a null or empty slot, or no placed item.
     */
    private static ItemStack getActiveWeaponStack() {
        CharacterData character = ClientPlayerData.getCharacter();
        if (character == null) return null;
        EquipmentSlotData slot = character.getSlot(character.getActiveWeaponSlot());
        if (slot == null || slot.isEmpty()) return null;
        PlacedItem placed = slot.getItem();
        return placed != null ? placed.getItem().getStack() : null;
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public double getTick(Object object) {
        // Animation time is the shared client tick plus the partial tick, so clips advance between
        // ticks on the same clock the tick stamps use; with no level loaded, time is 0.
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) return 0;
        return ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }

    /**
     * Null unless the active stack holds a FirearmItem; the reload branch passes this straight to
     * ReloadAnimTiming.
     */
    private static FirearmItem activeFirearm() {
        ItemStack stack = getActiveWeaponStack();
        return stack != null && stack.getItem() instanceof FirearmItem gun ? gun : null;
    }
}
