/*
 * Defines a 30-round AK-family rifle item and drives its client-side GeckoLib weapon animation.
 * Each trigger method stamps a shared static tick with ClientAnimClock.tick, resets the cached
 * world controller and forwards the event to AKMArmAnimatable. On every evaluation, the controller
 * predicate compares the current tick against those stamps in a fixed priority order and plays the
 * first action still inside its window, falling back to run or idle. The rest of the class reports
 * default attachments, required parts, mod slots, magazine compatibility, reload timing chosen
 * from the stack's magazine and chamber state, and fixed ballistic, recoil and sound values.
 */
package syvilor.items.firearm;

import syvilor.client.ClientAnimClock;
import syvilor.client.FirearmSoundBroadcast;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.model.weapon.akm.AKMArmAnimatable;
import syvilor.client.model.weapon.akm.AKMItemModel;
import syvilor.client.renderer.weapon.AKMItemRenderer;
import syvilor.client.weapon.ReloadAnimTiming;
import syvilor.entity.ShellCasingEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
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

public class AKMItem extends FirearmItem implements GeoItem {

    /**
     * Animation state for world and first-person rendering; getAnimatableInstanceCache hands this
     * out whenever AKMItemModel.isGuiRender is false.
     */
    private final AnimatableInstanceCache cache      = GeckoLibUtil.createInstanceCache(this);
    /**
     * Separate cache for GUI renders, so inventory icons never advance or reset the animation
     * state of the in-hand model.
     */
    private final AnimatableInstanceCache guiCache   = GeckoLibUtil.createInstanceCache(this);

    // ── Animation states ──────────────────────────────────────────────────────
    private static final RawAnimation ANIM_IDLE               = RawAnimation.begin().thenLoop("idle");
    private static final RawAnimation ANIM_IDLE_EMPTY         = RawAnimation.begin().thenLoop("idle_empty");
    private static final RawAnimation ANIM_RUN                = RawAnimation.begin().thenLoop("run");
    /**
     * The one-shot actions below play once and then settle into the idle loop. Holster has no
     * follow-up loop and holds on its last frame.
     */
    private static final RawAnimation ANIM_FIRE               = RawAnimation.begin().thenPlay("fire").thenLoop("idle");
    private static final RawAnimation ANIM_FIRE_MODE          = RawAnimation.begin().thenPlay("fire_mode").thenLoop("idle");
    private static final RawAnimation ANIM_LOOT               = RawAnimation.begin().thenPlay("loot").thenLoop("idle");
    private static final RawAnimation ANIM_DRAW               = RawAnimation.begin().thenPlay("draw").thenLoop("idle");
    private static final RawAnimation ANIM_HOLSTER            = RawAnimation.begin().thenPlay("holster");

    /**
     * Reload flow picked by resolveReloadKind from the stack: TACTICAL with a round chambered and
     * ammo left, NO_MAG with no magazine fitted, EMPTY_MAG otherwise.
     */
    public enum ReloadKind { TACTICAL, EMPTY_MAG, NO_MAG }

    /**
     * EMPTY_MAG and TACTICAL use the "_sw" clips, while NO_MAG uses the plain "reload_empty" clip.
     */
    private static final RawAnimation ANIM_RELOAD_EMPTY_MAG   = RawAnimation.begin().thenPlay("reload_empty_sw").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_TACTICAL    = RawAnimation.begin().thenPlay("reload_sw").thenLoop("idle");
    private static final RawAnimation ANIM_RELOAD_NO_MAG      = RawAnimation.begin().thenPlay("reload_empty").thenLoop("idle");

    private static final RawAnimation ANIM_UNLOAD             = RawAnimation.begin().thenPlay("unload").thenLoop("idle");
    private static final RawAnimation ANIM_UNCHAMBER          = RawAnimation.begin().thenPlay("unchamber").thenLoop("idle");

    private static final RawAnimation ANIM_CHECK_MAG          = RawAnimation.begin().thenPlay("check_mag").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_CHAMBER      = RawAnimation.begin().thenPlay("check_chamber").thenLoop("idle");
    private static final RawAnimation ANIM_CHECK_GUN          = RawAnimation.begin().thenPlay("check_gun").thenLoop("idle");

    private static final RawAnimation ANIM_HEAL               = RawAnimation.begin().thenLoop("heal");

    /**
     * Playback multiplier for the sprint loop, applied only in the controller's sprint branch.
     */
    public static final double RUN_ANIM_SPEED = 1.5;

    /** Fire animation length in ticks. */
    public static final long FIRE_ANIM_TICKS  = 10L;

    /** Draw / holster animation length in ticks. */
    public static final long DRAW_ANIM_TICKS      = 13L;
    public static final long HOLSTER_ANIM_TICKS   = 13L;

    /**
     * Reload clips play at 0.7x speed, so their logic windows below are stretched by 1/0.7.
     */
    public static final double RELOAD_ANIM_SPEED = 0.7;

    /**
     * Raw clip lengths in ticks at 1.0x speed. The scaled windows are derived from these.
     */
    private static final long RELOAD_EMPTY_MAG_CLIP_TICKS = 48L;
    private static final long RELOAD_TACTICAL_CLIP_TICKS  = 39L;
    private static final long RELOAD_NO_MAG_CLIP_TICKS    = 39L;

    /**
     * Math.round(48 / 0.7) = round(68.57) = 69 ticks. The tactical and no-mag windows are round(39
     * / 0.7) = round(55.71) = 56 ticks.
     */
    public static final long RELOAD_EMPTY_MAG_ANIM_TICKS =
            Math.round(RELOAD_EMPTY_MAG_CLIP_TICKS / RELOAD_ANIM_SPEED);
    public static final long RELOAD_TACTICAL_ANIM_TICKS =
            Math.round(RELOAD_TACTICAL_CLIP_TICKS / RELOAD_ANIM_SPEED);
    public static final long RELOAD_NO_MAG_ANIM_TICKS =
            Math.round(RELOAD_NO_MAG_CLIP_TICKS / RELOAD_ANIM_SPEED);

    /**
     * Point in the clip, in seconds at 1.0x speed, where the magazine swap happens.
     */
    private static final double MAG_SWAP_CLIP_SECONDS = 0.75;

    /**
     * Anything other than TACTICAL or NO_MAG, including null, falls through to the empty-mag clip.
     */
    private static RawAnimation reloadAnimFor(ReloadKind kind) {
        if (kind == ReloadKind.TACTICAL) return ANIM_RELOAD_TACTICAL;
        if (kind == ReloadKind.NO_MAG)   return ANIM_RELOAD_NO_MAG;
        return ANIM_RELOAD_EMPTY_MAG;
    }

    /**
     * Converts the 0.75 s swap point to slowed ticks: 0.75 * 20 / 0.7 = 21.43, rounded to 21.
     * NO_MAG returns 0, so no swap delay applies when there is no magazine to remove.
     */
    public static long reloadMagSwapTicks(ReloadKind kind) {
        if (kind == ReloadKind.NO_MAG) return 0L;
        return Math.round(MAG_SWAP_CLIP_SECONDS * 20.0 / RELOAD_ANIM_SPEED);
    }

    /** Logic-tick window (at {@link #RELOAD_ANIM_SPEED}) for the given reload flow. */
    public static long reloadWindowFor(ReloadKind kind) {
        // Same fall-through as reloadAnimFor, so the window and the clip always agree for a given
        // kind.
        if (kind == ReloadKind.TACTICAL) return RELOAD_TACTICAL_ANIM_TICKS;
        if (kind == ReloadKind.NO_MAG)   return RELOAD_NO_MAG_ANIM_TICKS;
        return RELOAD_EMPTY_MAG_ANIM_TICKS;
    }

    public static final long UNLOAD_ANIM_TICKS        = 30L;

    /** Unchamber (single-round unload) window */
    public static final long UNCHAMBER_ANIM_TICKS     = 30L;

    /** Magazine check animation length in ticks. */
    public static final long CHECK_MAG_ANIM_TICKS     = 54L;
    /** Chamber check animation length in ticks. */
    public static final long CHECK_CHAMBER_ANIM_TICKS = 39L;
    /** Full weapon check animation length in ticks. */
    public static final long CHECK_GUN_ANIM_TICKS     = 50L;

    /** Fire-mode selector flick length in ticks (0.5 s @ 20 tps). */
    public static final long FIRE_MODE_ANIM_TICKS     = 10L;
    /** Loot/pickup raise length in ticks (1.0 s @ 20 tps). */
    public static final long LOOT_ANIM_TICKS          = 20L;

    // ── Interaction trigger ticks ─────────────────────────────────────────────
    public static volatile long fireTick       = -1000L;
    public static volatile long fireModeTick   = -1000L;
    public static volatile long lootTick       = -1000L;

    /**
     * Sound passed to the most recent loot trigger. It stays at its last value until the next
     * trigger replaces it.
     */
    public static volatile SoundEvent lootAmbientSound =
            SoundEvents.ARMOR_EQUIP_LEATHER.value();

    /**
     * Every trigger follows the same pattern: stamp the tick, force the world controller to
     * restart, then mirror the event to the arm animatable. The predicate then picks the action up
     * on its next evaluation.
     */
    public static void triggerFireAnim(Entity holder) {
        fireTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        AKMArmAnimatable.triggerFireAnim();
    }
    public static void triggerFireModeAnim(Entity holder) {
        fireModeTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        AKMArmAnimatable.triggerFireModeAnim();
    }
    public static void triggerLootAnim(Entity holder) {
        triggerLootAnim(holder, SoundEvents.ARMOR_EQUIP_LEATHER.value());
    }
    /**
     * Records the ambient sound alongside the loot stamp, so both are written by a single call.
     */
    public static void triggerLootAnim(Entity holder, SoundEvent ambientSound) {
        lootTick = ClientAnimClock.tick;
        lootAmbientSound = ambientSound;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        AKMArmAnimatable.triggerLootAnim();
    }

    /**
     * Stamps default to -1000, far enough before any real clock value that every window check
     * fails until the matching trigger runs.
     */
    public static volatile long unloadTick     = -1000L;
    public static volatile long unchamberTick  = -1000L;
    public static volatile long drawTick       = -1000L;
    public static volatile long holsterTick    = -1000L;
    public static volatile long reloadTick     = -1000L;
    public static volatile long checkMagTick   = -1000L;
    public static volatile long checkChamberTick = -1000L;
    public static volatile long checkGunTick   = -1000L;
    /**
     * Reload kind from the last reload trigger. It is read with reloadTick to pick both the clip
     * and its window.
     */
    public static volatile ReloadKind reloadKind = ReloadKind.EMPTY_MAG;

    /** Tracks the previous rendered "eating" state. */
    public static volatile boolean wasEating = false;
    /**
     * Start ticks of the automatic stow and re-draw that bracket eating. They are written by the
     * controller predicate itself, not by trigger methods.
     */
    public static volatile long eatStowTick = -1000L;
    public static volatile long eatDrawTick = -1000L;

    /** Cached gun controller, set by non-GUI {@link #registerControllers} runs. */
    private static AnimationController<AKMItem> gunCtrl;

    /** Starts the draw animation from frame 0 and plays the draw sound. */
    public static void triggerDrawAnim(Entity holder) {
        // Draw and holster are the only triggers that also play a sound through
        // FirearmSoundBroadcast, using the same draw/holster sound for both.
        drawTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        AKMArmAnimatable.triggerDrawAnim();
        FirearmSoundBroadcast.play(holder, ModSounds.DRAW_HOLSTER.get(), 1.0f, 1.0f);
    }

    public static void triggerHolsterAnim(Entity holder) {
        holsterTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        AKMArmAnimatable.triggerHolsterAnim();
        FirearmSoundBroadcast.play(holder, ModSounds.DRAW_HOLSTER.get(), 1.0f, 1.0f);
    }

    public static void triggerUnloadAnim(Entity holder) {
        unloadTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        AKMArmAnimatable.triggerUnloadAnim();
    }
    public static void triggerUnchamberAnim(Entity holder) {
        unchamberTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        AKMArmAnimatable.triggerUnchamberAnim();
    }

    /** Starts the reload animation matching the given reload kind. */
    public static void triggerReloadAnim(Entity holder, ReloadKind kind) {
        // reloadKind is written alongside the tick, so the predicate reads a kind that matches the
        // current reload window.
        reloadTick = ClientAnimClock.tick;
        reloadKind = kind;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        AKMArmAnimatable.triggerReloadAnim(kind);
    }

    public static void triggerCheckMagAnim(Entity holder, boolean magEmpty, boolean hasChamber) {
        checkMagTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        AKMArmAnimatable.triggerCheckMagAnim();
    }
    public static void triggerCheckChamberAnim(Entity holder, boolean isEmpty) {
        checkChamberTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        AKMArmAnimatable.triggerCheckChamberAnim();
    }
    public static void triggerCheckGunAnim(Entity holder, boolean magEmpty, boolean chamberEmpty) {
        checkGunTick = ClientAnimClock.tick;
        if (gunCtrl != null) gunCtrl.forceAnimationReset();
        AKMArmAnimatable.triggerCheckGunAnim();
    }

    public AKMItem(Item.Properties properties) {
        // Mounts on the sling or the back.
        super(properties, EquipmentSlotType.ON_SLING, EquipmentSlotType.ON_BACK);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Supplies a renderer that is built lazily on first request and then reused by this
        // extension instance.
        consumer.accept(new IClientItemExtensions() {
            private AKMItemRenderer renderer;
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) renderer = new AKMItemRenderer();
                return renderer;
            }
        });
    }

    @Override
    @SuppressWarnings("unchecked")
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Captured once at registration to decide whether this controller is cached. The predicate
        // below re-reads the live flag on every evaluation.
        boolean forGui = AKMItemModel.isGuiRender;
        AnimationController<AKMItem> ctrl = new AnimationController<>(this, "gun_ctrl", 0, state -> {
            AnimationController<AKMItem> self = state.getController();
            // Action clips switch instantly. Only the movement fallback at the end sets a blend
            // length.
            self.transitionLength(0);

            Entity holder = state.getData(DataTickets.ENTITY);
            // Copies held by other entities are frozen on idle at speed 0, so the local player's
            // triggers never animate someone else's gun.
            if (holder != null && holder != Minecraft.getInstance().player) {
                self.setAnimationSpeed(0.0);
                return state.setAndContinue(ANIM_IDLE);
            }

            // GUI, holster and third-person held renders also show a frozen idle pose.
            if (AKMItemModel.isGuiRender || AKMItemModel.isHolsterRender || AKMItemModel.isHeldRender) {
                self.setAnimationSpeed(0.0);
                return state.setAndContinue(ANIM_IDLE);
            }

            Minecraft mc = Minecraft.getInstance();
            long now = ClientAnimClock.tick;

            // ── Priority 0: stow / un-stow while eating ──────────────────────
            boolean eatingNow = ClientEatingState.isEating();
            // Eating outranks every other action. On the first evaluation with eating active, the
            // stow start is stamped and the clip restarted.
            if (eatingNow) {
                if (!wasEating) {
                    wasEating = true;
                    eatStowTick = now;
                    self.forceAnimationReset();
                }
                // Example: eating starts at tick 100. Ages 0 to 12 play the holster clip, and from
                // tick 113 on the heal loop plays.
                long eatStowAge = now - eatStowTick;
                self.setAnimationSpeed(1.0);
                if (eatStowAge < HOLSTER_ANIM_TICKS) {
                    return state.setAndContinue(ANIM_HOLSTER);
                }
                return state.setAndContinue(ANIM_HEAL);
            }

            // On the first evaluation after eating stops, a re-draw is stamped. Ages 0 to 12 from
            // that tick then play the draw clip.
            if (wasEating) {
                wasEating = false;
                eatDrawTick = now;
                self.forceAnimationReset();
            }
            long eatDrawAge = now - eatDrawTick;
            if (eatDrawAge >= 0 && eatDrawAge < DRAW_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_DRAW);
            }
            // Player-triggered actions follow in priority order: draw, holster, loot, unload,
            // unchamber, reload, fire, fire mode, then the three checks. An earlier active window
            // hides any later one.
            long drawAge = now - drawTick;
            if (drawAge >= 0 && drawAge < DRAW_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_DRAW);
            }
            long holsterAge = now - holsterTick;
            if (holsterAge >= 0 && holsterAge < HOLSTER_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_HOLSTER);
            }
            long lootAge = now - lootTick;
            if (lootAge >= 0 && lootAge < LOOT_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_LOOT);
            }
            long unloadAge = now - unloadTick;
            if (unloadAge >= 0 && unloadAge < UNLOAD_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_UNLOAD);
            }

            long unchamberAge = now - unchamberTick;
            if (unchamberAge >= 0 && unchamberAge < UNCHAMBER_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_UNCHAMBER);
            }

            // Window and speed are both passed through ReloadAnimTiming with this item, the base
            // window for the current kind and the 0.7x speed.
            long reloadAge = now - reloadTick;
            if (reloadAge >= 0
                    && reloadAge < ReloadAnimTiming.window(this, reloadWindowFor(reloadKind))) {
                self.setAnimationSpeed(ReloadAnimTiming.speed(this, RELOAD_ANIM_SPEED));
                return state.setAndContinue(reloadAnimFor(reloadKind));
            }
            // Unlike the other windows, fire and fire-mode check only the upper bound, with no age
            // >= 0 test.
            if (now - fireTick < FIRE_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_FIRE);
            }
            if (now - fireModeTick < FIRE_MODE_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_FIRE_MODE);
            }
            long checkMagAge = now - checkMagTick;
            if (checkMagAge >= 0 && checkMagAge < CHECK_MAG_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_CHECK_MAG);
            }
            long checkChamberAge = now - checkChamberTick;
            if (checkChamberAge >= 0 && checkChamberAge < CHECK_CHAMBER_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_CHECK_CHAMBER);
            }
            long checkGunAge = now - checkGunTick;
            if (checkGunAge >= 0 && checkGunAge < CHECK_GUN_ANIM_TICKS) {
                self.setAnimationSpeed(1.0);
                return state.setAndContinue(ANIM_CHECK_GUN);
            }

            // From here on, pose changes blend over MOVEMENT_TRANSITION_TICKS (5) instead of
            // cutting.
            self.transitionLength(MOVEMENT_TRANSITION_TICKS);
            boolean sprinting = mc.player != null && mc.player.isSprinting();
            if (sprinting) {
                self.setAnimationSpeed(RUN_ANIM_SPEED);
                return state.setAndContinue(ANIM_RUN);
            }
            self.setAnimationSpeed(1.0);

            // The empty-chamber idle is based on the character's active weapon slot, read through
            // getActiveWeaponStack, not on the stack being rendered.
            ItemStack active = getActiveWeaponStack(mc);
            if (active != null
                    && active.getItem() instanceof FirearmItem gActive
                    && !gActive.hasChamberRound(active)) {
                return state.setAndContinue(ANIM_IDLE_EMPTY);
            }
            return state.setAndContinue(ANIM_IDLE);
        });
        // Only the non-GUI controller is cached, so forceAnimationReset from the triggers always
        // restarts the world animation.
        if (!forGui) gunCtrl = ctrl;
        controllers.add(ctrl);
    }

    private static final int MOVEMENT_TRANSITION_TICKS = 5;

    /**
     * Returns null when there is no client character, when the active slot is empty or missing, or
     * when no placed item is present.
     */
    private static net.minecraft.world.item.ItemStack getActiveWeaponStack(Minecraft mc) {
        syvilor.character.CharacterData character =
                syvilor.character.data.ClientPlayerData.getCharacter();
        if (character == null) return null;
        syvilor.inventory.equipment.EquipmentSlotType slot = character.getActiveWeaponSlot();
        syvilor.inventory.equipment.EquipmentSlotData esd = character.getSlot(slot);
        if (esd == null || esd.isEmpty()) return null;
        syvilor.inventory.grid.PlacedItem placed = esd.getItem();
        return placed != null ? placed.getItem().getStack() : null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        // Choosing the cache from the render flag keeps GUI and world animation state apart for
        // the same item.
        return AKMItemModel.isGuiRender ? guiCache : cache;
    }

    /**
     * Animation clock for GeckoLib: the client animation tick plus partial tick,
     * or 0 when no level is loaded.
     */
    @Override
    public double getTick(Object object) {
        net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.getInstance();
        // Without a loaded level, GeckoLib's clock is pinned at 0. Otherwise it uses the same
        // ClientAnimClock base as the trigger stamps, plus the partial tick for smooth frames.
        if (mc.level == null) return 0;
        return ClientAnimClock.tick
                + mc.getTimer().getGameTimeDeltaPartialTick(true);
    }

    @Override
    public net.minecraft.world.item.ItemStack getDefaultInstance() {
        net.minecraft.world.item.ItemStack stack = super.getDefaultInstance();
        // A freshly created default stack comes with a full 30-round magazine and the factory
        // attachments already installed.
        setMagazineAmmo(stack, getMaxMagazine());
        installDefaultMods(stack);
        return stack;
    }

    @Override
    public java.util.Map<String, Item> getDefaultMods() {
        // A mod is added only where this rifle actually takes that part. A missing default cover
        // is skipped rather than mapped.
        java.util.Map<String, Item> m = new java.util.LinkedHashMap<>();

        if (takesDustCover(this)) {
            Item cover = syvilor.items.weaponmod.AKMDustCoverItem
                    .defaultCoverFor(this);
            if (cover != null) m.put("receiver", cover);
        }
        if (syvilor.items.weaponmod.AKMGasTubeItem.takesGasBlock(this)) {
            m.put("gas_block",
                    syvilor.items.weaponmod.AKMGasTubeItem.defaultTubeFor(this));
        }
        if (syvilor.items.weaponmod.AKMMuzzleBrakeItem.takesMuzzleBrake(this)) {
            m.put("muzzle", ModItems.AKM_MUZZLE_BRAKE.get());
        }
        if (syvilor.items.weaponmod.AKMRearSightItem.takesRearSight(this)) {
            m.put("sight", ModItems.AKM_REAR_SIGHT.get());
        }
        Item handguard = factoryHandguard();
        // Handguard and gas block are exclusive: rifles that take a gas block get no handguard
        // default, matching getModSlots.
        if (handguard != null && !syvilor.items.weaponmod.AKMGasTubeItem.takesGasBlock(this)) {
            m.put("handguard", handguard);
        }
        // Map.copyOf returns an unmodifiable map.
        return java.util.Map.copyOf(m);
    }

    @Override
    protected Item factoryHandguard() {
        // Factory handguard per rifle: wooden for AKM, AKMS and VPO-209, a model-specific one for
        // VPO-136, polymer for Vityaz and Saiga-9. Every other rifle returns null.
        if (takesWoodenHandguard(this))
            return ModItems.AKM_WOODEN_HANDGUARD.get();
        if (this == ModItems.VPO_136.get())
            return ModItems.VPO136_HANDGUARD.get();
        if (this == ModItems.VITYAZ.get() || this == ModItems.SAIGA9.get())
            return ModItems.AK74M_POLYMER_HANDGUARD.get();
        return null;
    }

    @Override
    public boolean hasRequiredParts(ItemStack stack) {
        // A gas-block rifle is incomplete until a tube is fitted. This is checked before the
        // handguard rule.
        if (syvilor.items.weaponmod.AKMGasTubeItem.takesGasBlock(this)
                && !syvilor.items.weaponmod.AKMGasTubeItem.isFitted(stack)) return false;
        // Rifles outside the takesHandguard set count as complete once the gas-block check passes.
        // Otherwise, the installed handguard must be one of the listed items or any
        // MOEAKMHandguardItem.
        if (!takesHandguard(this)) return true;
        var inst = syvilor.items.firearm.FirearmItem.installedHandguard(stack);
        return inst.is(ModItems.AKM_WOODEN_HANDGUARD.get())
                || inst.is(ModItems.AK74_WOODEN_HANDGUARD.get())
                || inst.is(ModItems.VPO136_HANDGUARD.get())
                || inst.is(ModItems.AK74M_POLYMER_HANDGUARD.get())
                || inst.is(ModItems.CAF_WOODEN_FOREGRIP.get())
                || inst.is(ModItems.AK100_HANDGUARD.get())
                || inst.is(ModItems.B10M_B19_HANDGUARD.get())
                || inst.is(ModItems.B30_HANDGUARD.get())
                || inst.is(ModItems.TROY_FULL_LENGTH_RAIL.get())
                || inst.getItem() instanceof syvilor.items.weaponmod.MOEAKMHandguardItem;
    }

    /** Whether the given rifle needs a handguard installed to be complete. */
    public static boolean takesHandguard(Item item) {
        return takesWoodenHandguard(item)
                || item == ModItems.VPO_136.get()
                || item == ModItems.VITYAZ.get()
                || item == ModItems.SAIGA9.get();
    }

    public static boolean takesWoodenHandguard(Item item) {
        // AKM, AKMS and VPO-209 are also the rifles for which factoryHandguard returns the wooden
        // handguard.
        return item == ModItems.AKM.get() || item == ModItems.AKMS.get() || item == ModItems.VPO_209.get();
    }

    @Override public int getMaxMagazine()  { return 30; }

    @Override public int getReloadTicks(ItemStack stack) {
        // The reload length follows the stack's current state. Example: a stack with no magazine
        // resolves to NO_MAG and gets 56 ticks, while a loaded but empty magazine gets 69 ticks.
        return (int) reloadWindowFor(resolveReloadKind(stack));
    }
    @Override public int getUnloadTicks(ItemStack stack)    { return (int) UNLOAD_ANIM_TICKS; }
    @Override public int getUnchamberEjectDelayTicks() { return 22; }

    public static ReloadKind resolveReloadKind(ItemStack stack) {
        // Requires the stack to hold a FirearmItem; any other item fails the cast.
        FirearmItem gun = (FirearmItem) stack.getItem();
        // The magazine check comes first, so NO_MAG wins even when a round is chambered.
        if (!gun.hasMagazineLoaded(stack)) return ReloadKind.NO_MAG;
        // Example: a round chambered with 10 left gives TACTICAL. A round chambered with an empty
        // magazine, or a full magazine with nothing chambered, gives EMPTY_MAG.
        if (gun.hasChamberRound(stack) && !gun.isMagazineEmpty(stack)) return ReloadKind.TACTICAL;
        return ReloadKind.EMPTY_MAG;
    }


    @Override
    public net.minecraft.world.item.Item getMagazineItem() {
        return ModItems.AKM_MAG_30.get();
    }

    @Override
    public boolean isCompatibleMagazine(net.minecraft.world.item.ItemStack magazineStack) {
        // Beyond the base check, the 75-round drum and the AK-103 30-round magazine are accepted,
        // but only while getMagazineItem returns AKM_MAG_30.
        if (super.isCompatibleMagazine(magazineStack)) return true;
        return getMagazineItem() == ModItems.AKM_MAG_30.get()
                && (magazineStack.is(ModItems.MOLOT_MAG_75.get())
                        || magazineStack.is(ModItems.AK103_MAG_30.get()));
    }

    /**
     * Eight base attachment slots shared by every rifle of this class. getModSlots adds or removes
     * slots per model.
     */
    private static final java.util.List<String> STANDARD_SLOTS = java.util.List.of(
            "muzzle", "sight", "tactical", "handguard", "grip", "stock", "magazine", "ammo");

    @Override
    public java.util.List<String> getModSlots() {
        java.util.List<String> out = new java.util.ArrayList<>(STANDARD_SLOTS);
        if (takesDustCover(this)) out.add("receiver");
        if (syvilor.items.weaponmod.AKMGasTubeItem.takesGasBlock(this)) {
            out.add("gas_block");
            // A gas block takes the place of the handguard slot, consistent with getDefaultMods
            // and hasRequiredParts.
            out.remove("handguard");
        }
        return java.util.List.copyOf(out);
    }

    public static boolean takesDustCover(Item item) {
        net.minecraft.resources.ResourceLocation id =
                net.minecraft.core.registries.BuiltInRegistries.ITEM.getKey(item);
        // Items without a registry key never take a dust cover. Otherwise the decision is left to
        // AKMDustCoverItem.takesAnyCover.
        if (id == null) return false;
        return syvilor.items.weaponmod.AKMDustCoverItem.takesAnyCover(item);
    }

    @Override public float getBaseDamage()   { return 48.0f; }
    @Override public double getAudibleRange() { return 3000.0; }

    @Override public SoundEvent getFireSound()         { return ModSounds.AKM_FIRE.get(); }
    @Override public SoundEvent getFireSoundIndoor()   { return ModSounds.AKM_FIRE_INDOOR.get(); }
    @Override public SoundEvent getFireSoundClose()    { return ModSounds.AKM_FIRE_CLOSE.get(); }
    @Override public SoundEvent getFireSoundMid()      { return ModSounds.AKM_FIRE_MID.get(); }
    @Override public SoundEvent getFireSoundFar()      { return ModSounds.AKM_FIRE_FAR.get(); }
    @Override public SoundEvent getFireSoundDistant()  { return ModSounds.AKM_FIRE_DISTANT.get(); }
    @Override public SoundEvent getReloadSound()       { return ModSounds.AKM_RELOAD.get(); }


    /** Ticks between rounds. */
    @Override public int getCooldownTicks() { return 2; }

    /**
     * Single and full-auto only. At 20 ticks per second, the 2-tick cooldown gives 10 rounds per
     * second in auto.
     */
    @Override public List<FiringMode> getFiringModes() { return List.of(FiringMode.SINGLE, FiringMode.AUTO); }
    @Override public WeaponClass      getWeaponClass() { return WeaponClass.ASSAULT_RIFLE; }

    @Override public ShellCasingEntity.CasingType getCasingType() { return ShellCasingEntity.CasingType.RIFLE_762X39; }
    @Override public String     getCaliber()                { return "7.62x39mm"; }
    @Override public float      getErgonomics()             { return 28.0f; }
    @Override public float      getVerticalRecoil()         { return 121.0f; }
    @Override public float      getHorizontalRecoil()       { return 298.0f; }
    @Override public float      getAccuracyMOA()             { return 2.3f; }
    @Override public float      getEffectiveDistance()       { return 400.0f; }
    @Override public float      getMuzzleVelocity()          { return 730.0f; }

    /**
     * Aim-in and aim-out use vanilla wool sounds.
     */
    @Override public SoundEvent getAdsInSound()  { return net.minecraft.sounds.SoundEvents.WOOL_PLACE; }
    @Override public SoundEvent getAdsOutSound() { return net.minecraft.sounds.SoundEvents.WOOL_HIT; }
}
