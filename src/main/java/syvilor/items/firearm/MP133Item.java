/*
 * Defines the MP-133 pump shotgun: fixed weapon stats plus client-side GeckoLib animation driven
 * by static tick stamps. Each trigger stamps ClientAnimClock.tick, resets the published world
 * controller so the clip restarts, and passes the event to MP133ArmAnimatable. The state handler
 * checks the current tick against every stamp in a fixed priority order and plays the first
 * animation whose window is open; otherwise it plays run or idle. GUI and world renders use
 * separate caches, chosen by MP133ItemModel.isGuiRender. The stamps are static, so all MP133
 * stacks share them and only the local player's gun animates.
 */
package syvilor.items.firearm;

import syvilor.client.ClientAnimClock;
import syvilor.client.FirearmSoundBroadcast;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.model.weapon.mp133.MP133ArmAnimatable;
import syvilor.client.model.weapon.mp133.MP133ItemModel;
import syvilor.client.renderer.weapon.MP133ItemRenderer;
import syvilor.entity.ShellCasingEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.sounds.ModSounds;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * MP-133 pump-action shotgun, 12x70mm, with a 6-shell tube. Shells are loaded one per reload
 * cycle; ClientFirearmHandler chains the cycles while the tube has room.
 */
public class MP133Item extends FirearmItem implements GeoItem {

    /**
     * World-render cache; guiCache keeps GUI renders from sharing animation state with it.
     */
    private final AnimatableInstanceCache cache    = GeckoLibUtil.createInstanceCache(this);
    private final AnimatableInstanceCache guiCache = GeckoLibUtil.createInstanceCache(this);

    /**
     * Looping base animations, used when no one-shot window is open.
     */
    private static final RawAnimation ANIM_IDLE          = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_RUN           = RawAnimation.begin().thenLoop("run");
    /** Firing chains straight into the pump stroke before settling back into idle. */
    private static final RawAnimation ANIM_FIRE          = RawAnimation.begin().thenPlay("fire").thenPlay("pump").thenLoop("idle");
    /**
     * One-shots play once and then fall into an idle loop, so a window longer than the clip shows
     * idle for the rest of it.
     */
    private static final RawAnimation ANIM_LOOT          = RawAnimation.begin().thenPlay("loot").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW          = RawAnimation.begin().thenPlay("draw").thenLoop("idle");
    /**
     * Holster is the only one-shot with no idle tail after it.
     */
    private static final RawAnimation ANIM_HOLSTER       = RawAnimation.begin().thenPlay("holster");
    /**
     * A single shell goes in with reload; reload_empty is the longer chamber-loading intro.
     */
    private static final RawAnimation ANIM_RELOAD        = RawAnimation.begin().thenPlay("reload").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_EMPTY  = RawAnimation.begin().thenPlay("reload_empty").thenLoop("idle");
    /**
     * Rack plays the pump clip alone, without the fire part.
     */
    private static final RawAnimation ANIM_RACK          = RawAnimation.begin().thenPlay("pump").thenLoop("idle");
    private static final RawAnimation ANIM_UNLOAD        = RawAnimation.begin().thenPlay("unload").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_MAG     = RawAnimation.begin().thenPlay("check_mag").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_CHAMBER = RawAnimation.begin().thenPlay("check_chamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN     = RawAnimation.begin().thenPlay("check_gun").thenLoop("idle");
    /**
     * Heal loops for as long as eating lasts.
     */
    private static final RawAnimation ANIM_HEAL          = RawAnimation.begin().thenLoop("heal");

    /**
     * Window lengths in ticks: after its stamp, the state handler keeps returning the matching
     * animation for this long.
     */
    public static final long FIRE_ANIM_TICKS          = 25L;
    /** One shell into the tube; the server reload of one shell takes as long. */
    public static final long RELOAD_ANIM_TICKS        = 20L;
    /** The empty-chamber intro: 30 ticks of loading the chamber and 10 to settle. */
    public static final long RELOAD_EMPTY_ANIM_TICKS  = 40L;
    public static final long RACK_ANIM_TICKS          = 15L;
    public static final long UNLOAD_ANIM_TICKS        = 35L;
    public static final long CHECK_MAG_ANIM_TICKS     = 54L;
    public static final long CHECK_CHAMBER_ANIM_TICKS = 38L;
    public static final long CHECK_GUN_ANIM_TICKS     = 50L;
    /** Draw and holster last 14 ticks, the switching window ClientFirearmHandler uses. */
    public static final long DRAW_ANIM_TICKS          = 14L;
    public static final long HOLSTER_ANIM_TICKS       = 14L;
    public static final long LOOT_ANIM_TICKS          = 20L;
    /**
     * Speed multiplier for the run loop while the local player sprints.
     */
    public static final double RUN_ANIM_SPEED         = 1.5;

    /** Each stamp starts far in the past, so no one-shot animation plays until it is triggered. */
    public static volatile long fireTick         = -1000;
    public static volatile long lootTick         = -1000;
    public static volatile long reloadTick       = -1000;
    public static volatile long reloadEmptyTick  = -1000;
    public static volatile long rackTick         = -1000;
    public static volatile long unloadTick       = -1000;
    public static volatile long checkMagTick     = -1000;
    public static volatile long checkChamberTick = -1000;
    public static volatile long checkGunTick     = -1000;
    public static volatile long drawTick         = -1000;
    public static volatile long holsterTick      = -1000;

    /**
     * Shell-chain state written by ClientFirearmHandler: whether another shell cycle follows, the
     * tick the chain started, and the end of the current cycle's window. The renderer tilts the
     * gun between the start and the end.
     */
    public static volatile boolean reloadChaining      = false;
    public static volatile long    reloadChainStartTick = -1000;
    /**
     * Set here to the trigger tick plus the shell cycle length, or plus 40 for the empty-chamber
     * intro.
     */
    public static volatile long    reloadWindowEndTick  = -1000;
    /** Length of the shell cycle last triggered. */
    public static volatile long    reloadCycleTicks     = RELOAD_ANIM_TICKS;

    /** Last seen value of ClientEatingState.isEating(); drives the heal animation state. */
    public static volatile boolean wasEating   = false;
    /**
     * Tick at which eating began; the holster clip plays for 14 ticks from it.
     */
    public static volatile long    eatStowTick = -1000;
    /**
     * Tick at which eating ended; the draw clip plays for 14 ticks from it, checked before every
     * other stamp.
     */
    public static volatile long    eatDrawTick = -1000;

    /** The in-world controller; triggers reset it so a new one-shot replays from its start. */
    private static AnimationController<MP133Item> gunCtrl;

    public MP133Item(Item.Properties properties) {
        super(properties, EquipmentSlotType.ON_SLING, EquipmentSlotType.ON_BACK);
    }

    /**
     * The stamp is set before the reset, so the handler's next pass already sees the open fire
     * window and starts the clip from frame zero.
     */
    public static void triggerFireAnim(Entity holder) {
        fireTick = ClientAnimClock.tick;
        // gunCtrl is null until a world controller has been registered; until then only the stamp
        // is set.
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        // The arm model keeps its own animation state, so each trigger notifies it separately.
        MP133ArmAnimatable.triggerFireAnim();
    }

    public static void triggerLootAnim(Entity holder) {
        lootTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MP133ArmAnimatable.triggerLootAnim();
    }

    /**
     * Draw and holster also play the shared draw/holster sound from the holder; the other triggers
     * play no sound here.
     */
    public static void triggerDrawAnim(Entity holder) {
        drawTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MP133ArmAnimatable.triggerDrawAnim();
        FirearmSoundBroadcast.play(holder, ModSounds.DRAW_HOLSTER.get(), 1.0f, 1.0f);
    }

    public static void triggerHolsterAnim(Entity holder) {
        holsterTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MP133ArmAnimatable.triggerHolsterAnim();
        FirearmSoundBroadcast.play(holder, ModSounds.DRAW_HOLSTER.get(), 1.0f, 1.0f);
    }

    /** One shell cycle lasting {@code cycleTicks}, the skill-adjusted reload time. */
    public static void triggerReloadAnim(Entity holder, long cycleTicks) {
        reloadTick = ClientAnimClock.tick;
        // The floor of 1 keeps the handler's speed division away from zero and the window from
        // being empty; 0 or a negative value becomes 1, which plays at speed 20.
        reloadCycleTicks = Math.max(1L, cycleTicks);
        // Example: a trigger at tick 100 with a 30-tick cycle gives 130, the same tick at which
        // the handler's reload window closes.
        reloadWindowEndTick = reloadTick + reloadCycleTicks;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MP133ArmAnimatable.triggerReloadAnim();
    }

    public static void triggerReloadEmptyAnim(Entity holder) {
        reloadEmptyTick = ClientAnimClock.tick;
        // Uses the fixed 40-tick intro length rather than the skill-adjusted cycle; the handler
        // plays the intro at speed 1.0 and never rescales it.
        reloadWindowEndTick = reloadEmptyTick + RELOAD_EMPTY_ANIM_TICKS;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MP133ArmAnimatable.triggerReloadEmptyAnim();
    }

    public static void triggerRackAnim(Entity holder) {
        rackTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MP133ArmAnimatable.triggerRackAnim();
    }

    public static void triggerUnloadAnim(Entity holder, boolean empty) {
        unloadTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MP133ArmAnimatable.triggerUnloadAnim();
    }

    public static void triggerCheckMagAnim(Entity holder, boolean magEmpty, boolean hasChamber) {
        checkMagTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MP133ArmAnimatable.triggerCheckMagAnim();
    }

    public static void triggerCheckChamberAnim(Entity holder, boolean empty) {
        checkChamberTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MP133ArmAnimatable.triggerCheckChamberAnim();
    }

    public static void triggerCheckGunAnim(Entity holder, boolean magEmpty, boolean chamberEmpty) {
        checkGunTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        MP133ArmAnimatable.triggerCheckGunAnim();
    }

    // ─── Client ───────────────────────────────────────────────────────────────

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private MP133ItemRenderer renderer;
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // The renderer is built on the first request and reused afterwards.
                if (renderer == null) renderer = new MP133ItemRenderer();
                return renderer;
            }
        });
    }

    // ─── Animation controllers ────────────────────────────────────────────────

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // The GUI and world caches each register a controller; only the world one is published.
        final boolean forGui = MP133ItemModel.isGuiRender;

        // A transition length of 0 is only the starting value; the handler sets the length on
        // every pass.
        AnimationController<MP133Item> ctrl = new AnimationController<>(
            this, "gun_ctrl", 0,
            state -> {
                // self is the controller running this handler; speed and transition changes apply
                // to it.
                var self = state.getController();
                // One-shots cut in with no blend; only the idle/run fallback below blends, over 5
                // ticks.
                self.transitionLength(0);

                // The tick stamps describe only the local player, so other holders stay idle.
                Entity holder = state.getData(DataTickets.ENTITY);
                // A null holder counts as the local player and goes on to the normal checks.
                if (holder != null && holder != Minecraft.getInstance().player) {
                    // Speed 0 freezes the idle pose for other holders, and the same happens for
                    // GUI and held renders.
                    self.setAnimationSpeed(0.0);
                    return state.setAndContinue(ANIM_IDLE);
                }
                // Reads the live render flags rather than forGui, so this controller freezes
                // whenever the model is drawn in a GUI or held context.
                if (MP133ItemModel.isGuiRender || MP133ItemModel.isHeldRender) {
                    self.setAnimationSpeed(0.0);
                    return state.setAndContinue(ANIM_IDLE);
                }

                // mc is needed only for the sprint check at the end.
                Minecraft mc = Minecraft.getInstance();
                // Every window is measured against the same client tick counter that the triggers
                // stamp.
                long now = ClientAnimClock.tick;

                // While eating the gun is stowed with the holster animation, then heal loops; the
                // draw plays back in when eating ends.
                if (ClientEatingState.isEating()) {
                    // On the first eating pass the stamp is taken and the controller reset once,
                    // so holster starts from frame zero.
                    if (!wasEating) {
                        wasEating = true;
                        eatStowTick = now;
                        self.forceAnimationReset();
                    }
                    // Example: eating from tick 500 shows holster through tick 513 and heal from
                    // 514 onward.
                    if (now - eatStowTick < HOLSTER_ANIM_TICKS) {
                        self.setAnimationSpeed(1.0);
                        return state.setAndContinue(ANIM_HOLSTER);
                    }
                    return state.setAndContinue(ANIM_HEAL);
                }
                // On the first pass after eating, the draw window is stamped and opens on this
                // same pass.
                if (wasEating) {
                    wasEating = false;
                    eatDrawTick = now;
                    self.forceAnimationReset();
                }
                // Back to normal speed, so a speed left by a frozen, reload or run pass does not
                // carry over.
                self.setAnimationSpeed(1.0);
                // Each window is half-open, [stamp, stamp + length); the >= 0 test rejects a stamp
                // later than now, and for any now of zero or more a -1000 stamp is at least 1000
                // ticks old, past every window.
                if (now - eatDrawTick >= 0 && now - eatDrawTick < DRAW_ANIM_TICKS)
                    return state.setAndContinue(ANIM_DRAW);

                // Earlier checks win where windows overlap.
                if (now - holsterTick >= 0 && now - holsterTick < HOLSTER_ANIM_TICKS)
                    return state.setAndContinue(ANIM_HOLSTER);
                // Example: a draw stamped at tick 200 plays while now is 200 to 213, but a holster
                // stamped at 195 takes precedence until 208.
                if (now - drawTick >= 0 && now - drawTick < DRAW_ANIM_TICKS)
                    return state.setAndContinue(ANIM_DRAW);
                if (now - lootTick >= 0 && now - lootTick < LOOT_ANIM_TICKS)
                    return state.setAndContinue(ANIM_LOOT);
                if (now - unloadTick >= 0 && now - unloadTick < UNLOAD_ANIM_TICKS)
                    return state.setAndContinue(ANIM_UNLOAD);
                // The empty intro outranks the shell cycle, so a cycle stamped inside the intro
                // stays hidden until the 40 ticks are over and shows only for what is left of its
                // own window.
                if (now - reloadEmptyTick >= 0 && now - reloadEmptyTick < RELOAD_EMPTY_ANIM_TICKS)
                    return state.setAndContinue(ANIM_RELOAD_EMPTY);
                if (now - reloadTick >= 0 && now - reloadTick < reloadCycleTicks) {
                    // The shell animation is stretched or squeezed to the skill-adjusted cycle.
                    self.setAnimationSpeed((double) RELOAD_ANIM_TICKS / reloadCycleTicks);
                    return state.setAndContinue(ANIM_RELOAD);
                }
                self.setAnimationSpeed(1.0);
                if (now - rackTick >= 0 && now - rackTick < RACK_ANIM_TICKS)
                    return state.setAndContinue(ANIM_RACK);
                // Fire ranks below rack and both reloads, so a shot fired inside their windows
                // shows no fire clip until they close.
                if (now - fireTick >= 0 && now - fireTick < FIRE_ANIM_TICKS)
                    return state.setAndContinue(ANIM_FIRE);
                // The three check clips rank lowest, so any other action stamped during them takes
                // over.
                if (now - checkMagTick >= 0 && now - checkMagTick < CHECK_MAG_ANIM_TICKS)
                    return state.setAndContinue(ANIM_CHECK_MAG);
                if (now - checkChamberTick >= 0 && now - checkChamberTick < CHECK_CHAMBER_ANIM_TICKS)
                    return state.setAndContinue(ANIM_CHECK_CHAMBER);
                if (now - checkGunTick >= 0 && now - checkGunTick < CHECK_GUN_ANIM_TICKS)
                    return state.setAndContinue(ANIM_CHECK_GUN);

                // Only the fallback blends: 5 ticks between idle and run as sprinting toggles.
                self.transitionLength(5);
                // With no local player this falls back to idle at speed 1.0.
                boolean sprinting = mc.player != null && mc.player.isSprinting();
                self.setAnimationSpeed(sprinting ? RUN_ANIM_SPEED : 1.0);
                return state.setAndContinue(sprinting ? ANIM_RUN : ANIM_IDLE);
            }
        );

        // Maps keyframe sound names from the animation files to sounds; names not listed map to
        // null and play nothing.
        ctrl.setSoundKeyframeHandler(event -> {
            var mc = Minecraft.getInstance();
            // Nothing plays without a local player to play it on.
            if (mc.player == null) return;
            SoundEvent sound = switch (event.getKeyframeData().getSound()) {
                // Two keyframe names share the insert sound.
                case "insert", "load_ammo" -> ModSounds.MP133_MAG_INSERT.get();
                case "slide_out"           -> ModSounds.MP133_SLIDE_OUT.get();
                case "slide_in"            -> ModSounds.MP133_SLIDE_IN.get();
                case "check_chamber"       -> ModSounds.CHECK_CHAMBER.get();
                // The loot keyframe uses the vanilla leather-equip sound.
                case "loot"                -> SoundEvents.ARMOR_EQUIP_LEATHER.value();
                default -> null;
            };
            // As with the other guns, only the GUI-registered controller plays keyframe sounds.
            if (sound != null && forGui) mc.player.playSound(sound, 1.0f, 1.0f);
        });

        // Only the world controller is published, so trigger resets never touch the GUI one; each
        // later world registration replaces the earlier one.
        if (!forGui) gunCtrl = ctrl;
        // Both controllers are still added to their own cache's registrar, whichever one is
        // published.
        controllers.add(ctrl);
    }

    /**
     * Chooses the cache by the live render flag, so the flag must be set before GeckoLib asks for
     * the cache.
     */
    @Override public AnimatableInstanceCache getAnimatableInstanceCache() {
        return MP133ItemModel.isGuiRender ? guiCache : cache;
    }

    @Override public double getTick(Object object) {
        // GUI renders get a fixed tick of 0, and with no level loaded every render does too.
        if (MP133ItemModel.isGuiRender) return 0;
        var mc = Minecraft.getInstance();
        if (mc.level == null) return 0;
        // Adding the partial tick lets animations advance between client ticks; e.g. tick 120 at
        // 0.4 of the way through gives 120.4.
        return ClientAnimClock.tick + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }

    // ─── Weapon properties ────────────────────────────────────────────────────

    @Override public int    getMaxMagazine()       { return 6; }
    @Override public float  getBaseDamage()        { return 50.0f; }
    @Override public double getAudibleRange()      { return 1800.0; }
    @Override public SoundEvent getFireSound()         { return ModSounds.MP133_FIRE.get(); }
    @Override public SoundEvent getFireSoundIndoor()   { return ModSounds.MP133_FIRE_INDOOR.get(); }
    @Override public SoundEvent getFireSoundClose()    { return ModSounds.MP133_FIRE_CLOSE.get(); }
    @Override public SoundEvent getFireSoundMid()      { return ModSounds.MP133_FIRE_MID.get(); }
    @Override public SoundEvent getFireSoundFar()      { return ModSounds.MP133_FIRE_FAR.get(); }
    @Override public SoundEvent getFireSoundDistant()  { return ModSounds.MP133_FIRE_DISTANT.get(); }
    @Override public SoundEvent getReloadSound()       { return ModSounds.MP133_RELOAD.get(); }

    /** One shell per reload request. */
    @Override public int getReloadTicks(ItemStack stack) { return (int) RELOAD_ANIM_TICKS; }
    /**
     * Unload time equals the 35-tick unload clip.
     */
    @Override public int getUnloadTicks(ItemStack stack) { return (int) UNLOAD_ANIM_TICKS; }
    @Override public int getCooldownTicks()              { return 30; }

    /**
     * SINGLE is the only mode, so index 0 is the only stored mode index with a match.
     */
    @Override public List<FiringMode> getFiringModes() { return List.of(FiringMode.SINGLE); }
    @Override public boolean isPumpAction()            { return true; }
    /**
     * Each shot fires eight pellets, with the spread set by the 9-degree value below.
     */
    @Override public int getPelletCount()              { return 8; }
    @Override public float getPelletSpreadDegrees()    { return 9.0f; }

    @Override public WeaponClass getWeaponClass() { return WeaponClass.SHOTGUN; }
    @Override public ShellCasingEntity.CasingType getCasingType() { return ShellCasingEntity.CasingType.SHOTGUN_12G; }
    @Override public String getCaliber() { return "12x70mm"; }

    @Override public SoundEvent getAdsInSound()  { return SoundEvents.WOOL_PLACE; }
    @Override public SoundEvent getAdsOutSound() { return SoundEvents.WOOL_HIT; }
}
