package syvilor.client.model;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientAnimClock;
import syvilor.client.GuiModelRenderState;
import syvilor.client.StanceClientData;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.grenade.GrenadeCookClientData;
import syvilor.client.grenade.GrenadeTppClientState;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.firearm.AK74Item;
import syvilor.items.firearm.AKMItem;
import syvilor.items.firearm.M4A1Item;
import syvilor.items.firearm.MP133Item;
import syvilor.items.firearm.MP5Item;
import syvilor.items.firearm.MosinItem;
import syvilor.items.firearm.SKSItem;
import syvilor.items.firearm.VPO101Item;
import syvilor.items.melee.SixKh5BayonetItem;
import syvilor.items.tool.F1GrenadeItem;
import syvilor.stance.StanceType;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.animation.AnimatableManager;
import software.bernie.geckolib.animation.AnimationController;
import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.animation.PlayState;
import software.bernie.geckolib.animation.RawAnimation;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * Wraps an AbstractClientPlayer so GeckoLib can animate it.
 */
public class PlayerStanceAnimatable implements GeoAnimatable{

    private static final Logger LOGGER =
            LoggerFactory.getLogger(PlayerStanceAnimatable.class);


    // ── Animation definitions ─────────────────────────────────────────────────
    private static final RawAnimation ANIM_IDLE_STAND =
            RawAnimation.begin().thenLoop("idle_stand");
    // Preview-only loop used while rendering in the GUI.
    private static final RawAnimation ANIM_IDLE_UI =
            RawAnimation.begin().thenLoop("idle_ui");
    // Last GUI weapon animation file seen per stance controller, so a forceAnimationReset
    // fires only when it changes. Weak-keyed so controllers can be GC'd.
    private static final Map<AnimationController<?>, String> LAST_GUI_FILE =
            Collections.synchronizedMap(new WeakHashMap<>());
    private static final RawAnimation ANIM_WALK_STAND =
            RawAnimation.begin().thenLoop("walk_stand");
    private static final RawAnimation ANIM_RUN_STAND =
            RawAnimation.begin().thenLoop("run_stand");
    private static final RawAnimation ANIM_IDLE_CROUCH =
            RawAnimation.begin().thenLoop("idle_crouch");
    private static final RawAnimation ANIM_WALK_CROUCH =
            RawAnimation.begin().thenLoop("walk_crouch");
    private static final RawAnimation ANIM_IDLE_PRONE =
            RawAnimation.begin().thenLoop("idle_prone");
    private static final RawAnimation ANIM_CRAWL_PRONE =
            RawAnimation.begin().thenLoop("crawl_prone");

    // Held pistol variants (play when weapon drawn from holster)
    private static final RawAnimation ANIM_IDLE_HELD_HOLSTER =
            RawAnimation.begin().thenLoop("idle_held_holster");
    private static final RawAnimation ANIM_WALK_HELD_HOLSTER =
            RawAnimation.begin().thenLoop("walk_held_holster");
    private static final RawAnimation ANIM_RUN_HELD_HOLSTER =
            RawAnimation.begin().thenLoop("run_held_holster");
    private static final RawAnimation ANIM_IDLE_HELD_CROUCH =
            RawAnimation.begin().thenLoop("idle_held_crouch");
    private static final RawAnimation ANIM_WALK_HELD_CROUCH =
            RawAnimation.begin().thenLoop("walk_held_crouch");
    private static final RawAnimation ANIM_IDLE_HELD_PRONE =
            RawAnimation.begin().thenLoop("idle_held_prone");
    private static final RawAnimation ANIM_CRAWL_HELD_PRONE =
            RawAnimation.begin().thenLoop("crawl_held_prone");

    // Held long-gun variants (weapon drawn from the sling or back slot)
    private static final RawAnimation ANIM_IDLE_HELD_SLING =
            RawAnimation.begin().thenLoop("idle_held_sling");
    private static final RawAnimation ANIM_WALK_HELD_SLING =
            RawAnimation.begin().thenLoop("walk_held_sling");
    private static final RawAnimation ANIM_RUN_HELD_SLING =
            RawAnimation.begin().thenLoop("run_held_sling");
    private static final RawAnimation ANIM_IDLE_HELD_CROUCH_SLING =
            RawAnimation.begin().thenLoop("idle_held_crouch_sling");
    private static final RawAnimation ANIM_WALK_HELD_CROUCH_SLING =
            RawAnimation.begin().thenLoop("walk_held_crouch_sling");
    private static final RawAnimation ANIM_IDLE_HELD_PRONE_SLING =
            RawAnimation.begin().thenLoop("idle_held_prone_sling");
    private static final RawAnimation ANIM_CRAWL_HELD_PRONE_SLING =
            RawAnimation.begin().thenLoop("crawl_held_prone_sling");

    // ── Action controller: eating / drinking / healing / firing overlay ───────
    // Plays while ClientEatingState.isEatingFor(player) returns true.
    private static final RawAnimation ANIM_EATING_ARMS =
            RawAnimation.begin().thenLoop("eating_arms");
    private static final RawAnimation ANIM_DRINKING_ARMS =
            RawAnimation.begin().thenLoop("drinking_arms");
    private static final RawAnimation ANIM_HEAL_ARMS =
            RawAnimation.begin().thenLoop("heal_arms");

    // ── Shooting overlay animations ───────────────────────────────────────────
    // Played on the action controller after each shot: the fire clip once, then the held idle.
    private static final RawAnimation ANIM_HELD_HOLSTER_FIRE_A =
            RawAnimation.begin().thenPlay("held_holster_fire").thenLoop("idle_held_holster");
    private static final RawAnimation ANIM_HELD_HOLSTER_FIRE_B =
            RawAnimation.begin().thenPlay("held_holster_fire").thenLoop("idle_held_holster");
    private static final RawAnimation ANIM_HELD_CROUCH_FIRE_A =
            RawAnimation.begin().thenPlay("held_crouch_fire").thenLoop("idle_held_crouch");
    private static final RawAnimation ANIM_HELD_CROUCH_FIRE_B =
            RawAnimation.begin().thenPlay("held_crouch_fire").thenLoop("idle_held_crouch");
    private static final RawAnimation ANIM_HELD_PRONE_FIRE_A =
            RawAnimation.begin().thenPlay("held_prone_fire").thenLoop("idle_held_prone");
    private static final RawAnimation ANIM_HELD_PRONE_FIRE_B =
            RawAnimation.begin().thenPlay("held_prone_fire").thenLoop("idle_held_prone");

    // ── 6Kh5 bayonet (knife) ──────────────────────────────────────────────────
    // A swipe plays the "fire" clip once, then loops the stance idle. A/B alternate on each
    // swipe (see triggerFireAnim) so the clip restarts.
    private static final RawAnimation ANIM_6KH5_STAND_FIRE_A = RawAnimation.begin().thenPlay("fire").thenLoop("idle_stand");
    private static final RawAnimation ANIM_6KH5_STAND_FIRE_B = RawAnimation.begin().thenPlay("fire").thenLoop("idle_stand");
    private static final RawAnimation ANIM_6KH5_CROUCH_FIRE_A = RawAnimation.begin().thenPlay("fire").thenLoop("idle_crouch");
    private static final RawAnimation ANIM_6KH5_CROUCH_FIRE_B = RawAnimation.begin().thenPlay("fire").thenLoop("idle_crouch");
    private static final RawAnimation ANIM_6KH5_PRONE_FIRE_A = RawAnimation.begin().thenPlay("fire").thenLoop("idle_prone");
    private static final RawAnimation ANIM_6KH5_PRONE_FIRE_B = RawAnimation.begin().thenPlay("fire").thenLoop("idle_prone");

    // ── F1 grenade ────────────────────────────────────────────────────────────
    // ADS plays once and holds its last pose while the grenade is armed.
    private static final RawAnimation ANIM_F1_ADS =
            RawAnimation.begin().thenPlayAndHold("ads");
    // Throw = play the "fire" clip then loop the stance idle.
    // Toggled so back-to-back throws reset the one-shot clip (same trick as the 6Kh5 swipe).
    private static final RawAnimation ANIM_F1_STAND_THROW_A =
            RawAnimation.begin().thenPlay("fire").thenLoop("idle_stand");
    private static final RawAnimation ANIM_F1_STAND_THROW_B =
            RawAnimation.begin().thenPlay("fire").thenLoop("idle_stand");
    private static final RawAnimation ANIM_F1_CROUCH_THROW_A =
            RawAnimation.begin().thenPlay("fire").thenLoop("idle_crouch");
    private static final RawAnimation ANIM_F1_CROUCH_THROW_B =
            RawAnimation.begin().thenPlay("fire").thenLoop("idle_crouch");
    private static final RawAnimation ANIM_F1_PRONE_THROW_A =
            RawAnimation.begin().thenPlay("fire").thenLoop("idle_prone");
    private static final RawAnimation ANIM_F1_PRONE_THROW_B =
            RawAnimation.begin().thenPlay("fire").thenLoop("idle_prone");

    // Client animation ticks after a shot during which the fire overlay stays active.
    private static final long SHOOT_ANIM_WINDOW = 4;

    /**
     * Client animation tick of the last triggerFireAnim() call.
     */
    private volatile long fireTick = -1000;
    /**
     * Toggles each triggerFireAnim() call so back-to-back shots alternate between the two
     * identical "held_*_fire" clips, making the clip replay on every shot.
     */
    private volatile boolean fireAnimToggle = false;
    /**
     * Toggled on each F1 throw so back-to-back throws reset the one-shot "fire" arm clip
     * (same trick as {@link #fireAnimToggle}).
     */
    private volatile boolean grenadeThrowToggle = false;
    /** Stance controller, kept from registration. */
    private AnimationController<PlayerStanceAnimatable> stanceCtrl;
    /** Action controller — handles overlay animations (eating, drinking, firing). */
    private AnimationController<PlayerStanceAnimatable> actionCtrl;

    /** Called from the shoot action — tells the action controller to play the fire overlay once. */
    public void triggerFireAnim()
    {
        // Both fields are volatile, so a shot recorded outside the animation callback is seen by
        // actionController. Flipping the toggle picks the other A/B clip, so back-to-back shots
        // restart the one-shot clip.
        fireTick = ClientAnimClock.tick;
        fireAnimToggle = !fireAnimToggle;
    }

    /** Flips the throw toggle so the throw swing restarts on the action arm. */
    public void triggerGrenadeThrow()
    {
        // No tick is stored here. Throw age comes from F1GrenadeItem.throwTick for the local
        // player, or from GrenadeTppClientState for remote players.
        grenadeThrowToggle = !grenadeThrowToggle;
    }

    /**
     * The instance cache is created once per wrapper, so animation state follows this object and
     * not the player it currently wraps.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);
    private WeakReference<AbstractClientPlayer> playerRef;

    /** Pose inputs supplied by the renderer. */
    public float netHeadYaw  = 0f;
    /**
     * netHeadYaw and headPitch are not read in this class. limbSwingAmount is read only for remote
     * players, since the local player uses its own velocity.
     */
    public float headPitch   = 0f;
    public float limbSwingAmount = 0f;

    public PlayerStanceAnimatable(AbstractClientPlayer player)
    {
        this.playerRef = new WeakReference<>(player);
    }

    /** Rebinds to the given player if it changed. */
    public void updatePlayer(AbstractClientPlayer player)
    {
        // This is an identity comparison. The reference is replaced only when a different player
        // object is passed, and it stays weak so this wrapper does not keep a removed player
        // alive.
        if (playerRef.get() != player)
            playerRef = new WeakReference<>(player);
    }

    public AbstractClientPlayer getPlayer()
    {
        return playerRef.get();
    }

    /** Skin texture for this player, or the default Steve skin when the player is gone. */
    public ResourceLocation getSkinTexture()
    {
        AbstractClientPlayer p = playerRef.get();
        // When the weak reference has been cleared, the default wide Steve skin is returned so
        // rendering still has a texture.
        return p != null ? p.getSkin().texture()
                : ResourceLocation.withDefaultNamespace("textures/entity/player/wide/steve.png");
    }

    // ── GeoAnimatable ─────────────────────────────────────────────────────────

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers)
    {
        // Stance controller — tells GeckoLib which animation to play based on player state.
        stanceCtrl = new AnimationController<>(this, "stance", 8,
                this::stanceController);
        // The stance controller blends over 8 ticks. The action controller uses 0, so its one-shot
        // clips start at once.
        controllers.add(stanceCtrl);

        // Action controller — plays overlay animations (eating/drinking/healing/firing).
        actionCtrl = new AnimationController<>(this, "action", 0,
                this::actionController);
        controllers.add(actionCtrl);
    }

    private PlayState stanceController(AnimationState<PlayerStanceAnimatable> state)
    {
        // Errors inside the controller are logged here and turned into a fallback state, so they
        // do not leave the callback.
        try {
        // GUI preview: loop the UI idle, resetting the controller when the weapon's
        // animation file changes.
        if (GuiModelRenderState.isRenderingGui())
        {
            String file = guiWeaponAnimationFile();
            // Reset only when the file actually changes, not every frame.
            AnimationController<PlayerStanceAnimatable> ctrl = state.getController();
            // Objects.equals tolerates a null file. On the first GUI frame the map has no entry,
            // so get returns null. A weapon file therefore triggers a reset, while a null file
            // does not.
            if (!Objects.equals(file, LAST_GUI_FILE.get(ctrl)))
            {
                LAST_GUI_FILE.put(ctrl, file);
                // Only on a change of file, so the idle_ui loop restarts for the new weapon
                // instead of being reset every frame.
                ctrl.forceAnimationReset();
            }
            return state.setAndContinue(ANIM_IDLE_UI);
        }

        RawAnimation anim = resolveAnimation();
        if (anim == null) return PlayState.STOP;
        return state.setAndContinue(anim);
        } catch (Exception e) {
            LOGGER.error("PlayerStanceAnimatable stanceController threw", e);
            // Falls back to the standing idle. If even setting that throws, the controller stops.
            try { return state.setAndContinue(ANIM_IDLE_STAND); } catch (Exception ignored) {}
            return PlayState.STOP;
        }
    }

    /**
     * Plays eating / drinking / healing arm overlays while consuming (any player),
     * plus a brief weapon-specific shoot gesture on the action controller (one-shot).
     */
    private PlayState actionController(AnimationState<PlayerStanceAnimatable> state)
    {
        // Any exception is logged and ends in STOP, so the overlay simply disappears for that
        // frame.
        try {
        // No overlays in GUI previews.
        if (GuiModelRenderState.isRenderingGui())
            return PlayState.STOP;

        // Eating / drinking / healing — overlays the entire stance animation.
        if (ClientEatingState.isEatingFor(playerRef.get()))
        {
            String label = ClientEatingState.getLabelFor(playerRef.get());
            RawAnimation anim;
            // Any label other than "Eating" or "Drinking" plays the heal arms. A null label makes
            // the String switch throw NullPointerException, which the catch below logs and turns
            // into STOP.
            switch (label)
            {
                case "Eating" -> anim = ANIM_EATING_ARMS;
                case "Drinking" -> anim = ANIM_DRINKING_ARMS;
                default -> anim = ANIM_HEAL_ARMS;
            }
            return state.setAndContinue(anim);
        }

        // F1 grenade — the throw clip for a short window after a throw, otherwise the
        // held ADS pose while armed.
        long now = ClientAnimClock.tick;
        if (isHoldingGrenade())
        {
            // A throw clip plays while fewer than 15 clock ticks have passed since the throw. For
            // example, with a throw at tick 200 it runs through tick 214. When the player is gone
            // the age is Long.MAX_VALUE, so the throw never plays. This check comes before the
            // armed check so the throw wins over the ADS hold.
            if (grenadeThrowAge() < 15)
            {
                RawAnimation anim;
                switch (resolveStance())
                {
                    case CROUCHING -> anim = grenadeThrowToggle ? ANIM_F1_CROUCH_THROW_B : ANIM_F1_CROUCH_THROW_A;
                    case PRONE     -> anim = grenadeThrowToggle ? ANIM_F1_PRONE_THROW_B  : ANIM_F1_PRONE_THROW_A;
                    default        -> anim = grenadeThrowToggle ? ANIM_F1_STAND_THROW_B  : ANIM_F1_STAND_THROW_A;
                }
                return state.setAndContinue(anim);
            }
            else
            {
                // Both outcomes return from inside the grenade branch, so the pistol and knife
                // fire overlays below are never reached while a grenade is held.
                if (isGrenadeArmed())
                    return state.setAndContinue(ANIM_F1_ADS);
                return PlayState.STOP;
            }
        }

        // The overlay lasts SHOOT_ANIM_WINDOW ticks after the shot. For example, with fireTick 100
        // it plays while now is 100 to 103 and stops at 104. Because fireTick starts at -1000,
        // nothing plays before the first shot unless the clock reads below -996.
        if ((isHoldingPistol() || isHoldingSixKh5()) && (now - fireTick) < SHOOT_ANIM_WINDOW)
        {
            RawAnimation anim;
            // The knife is tested first. The knife needs SCABBARD as the active slot and pistols
            // need HOLSTER, so at most one of them matches.
            if (isHoldingSixKh5())
            {
                switch (resolveStance())
                {
                    case CROUCHING -> anim = fireAnimToggle ? ANIM_6KH5_CROUCH_FIRE_B : ANIM_6KH5_CROUCH_FIRE_A;
                    case PRONE     -> anim = fireAnimToggle ? ANIM_6KH5_PRONE_FIRE_B  : ANIM_6KH5_PRONE_FIRE_A;
                    default        -> anim = fireAnimToggle ? ANIM_6KH5_STAND_FIRE_B  : ANIM_6KH5_STAND_FIRE_A;
                }
            }
            else
            {
                switch (resolveStance())
                {
                    case CROUCHING -> anim = fireAnimToggle ? ANIM_HELD_CROUCH_FIRE_B : ANIM_HELD_CROUCH_FIRE_A;
                    case PRONE     -> anim = fireAnimToggle ? ANIM_HELD_PRONE_FIRE_B  : ANIM_HELD_PRONE_FIRE_A;
                    default        -> anim = fireAnimToggle ? ANIM_HELD_HOLSTER_FIRE_B : ANIM_HELD_HOLSTER_FIRE_A;
                }
            }
            return state.setAndContinue(anim);
        }

        return PlayState.STOP;
        } catch (Exception e) {
            LOGGER.error("PlayerStanceAnimatable actionController threw", e);
            return PlayState.STOP;
        }
    }

    /** Current stance of the wrapped player. */
    public StanceType getStance() { return resolveStance(); }

    /** Reads the stance from StanceClientData; STANDING when the player is gone. */
    private StanceType resolveStance()
    {
        AbstractClientPlayer player = playerRef.get();
        // With no player the stance defaults to STANDING, so every stance switch above falls into
        // its default branch.
        if (player == null) return StanceType.STANDING;
        return StanceClientData.resolveStance(player);
    }

    // ── Animation resolution ──────────────────────────────────────────────────

    private RawAnimation resolveAnimation()
    {
        AbstractClientPlayer player = playerRef.get();
        StanceType stance = resolveStance();
        Minecraft mc = Minecraft.getInstance();
        // Local player moves by its own velocity; remote players by the renderer-supplied
        // limb swing amount.
        boolean isLocal = player != null && player == mc.player;
        // Horizontal speed above 0.01 counts as moving. Vertical motion alone, such as falling,
        // keeps the idle loop.
        boolean moving  = isLocal
                ? player.getDeltaMovement().horizontalDistance() > 0.01
                : limbSwingAmount > 0.01f;
        // Sprinting only matters in the standing branches. Crouch and prone choose only between
        // moving and idle.
        boolean sprinting = player != null && player.isSprinting();

        // ── Equipped weapon items take priority over hand-empty animations ────
        if (isHoldingGrenade())
        {
            // The grenade takes priority over every firearm check below. It reuses the
            // empty-handed body loops, and the arm pose comes from the action controller.
            return switch (stance) {
                case CROUCHING -> moving ? ANIM_WALK_CROUCH : ANIM_IDLE_CROUCH;
                case PRONE     -> moving ? ANIM_CRAWL_PRONE : ANIM_IDLE_PRONE;
                default        -> sprinting ? ANIM_RUN_STAND : (moving ? ANIM_WALK_STAND : ANIM_IDLE_STAND);
            };
        }
        if (isHoldingPistol())
        {
            return switch (stance) {
                case CROUCHING -> moving ? ANIM_WALK_HELD_CROUCH : ANIM_IDLE_HELD_CROUCH;
                case PRONE     -> moving ? ANIM_CRAWL_HELD_PRONE : ANIM_IDLE_HELD_PRONE;
                default        -> sprinting ? ANIM_RUN_HELD_HOLSTER
                                   : (moving ? ANIM_WALK_HELD_HOLSTER : ANIM_IDLE_HELD_HOLSTER);
            };
        }
        // The knife also uses the empty-handed body loops, with its swipe drawn on the action
        // controller.
        if (isHoldingSixKh5())
        {
            return switch (stance) {
                case CROUCHING -> moving ? ANIM_WALK_CROUCH : ANIM_IDLE_CROUCH;
                case PRONE     -> moving ? ANIM_CRAWL_PRONE : ANIM_IDLE_PRONE;
                default        -> sprinting ? ANIM_RUN_STAND : (moving ? ANIM_WALK_STAND : ANIM_IDLE_STAND);
            };
        }
        // Only these six checks select the sling body loops. Any other long gun falls through to
        // the empty-handed stances.
        if (isHoldingMP133() || isHoldingMP5() || isHoldingAKM() || isHoldingM4A1()
                || isHoldingMosin() || isHoldingSKS())
        {
            return switch (stance) {
                case CROUCHING -> moving ? ANIM_WALK_HELD_CROUCH_SLING : ANIM_IDLE_HELD_CROUCH_SLING;
                case PRONE     -> moving ? ANIM_CRAWL_HELD_PRONE_SLING : ANIM_IDLE_HELD_PRONE_SLING;
                default        -> sprinting ? ANIM_RUN_HELD_SLING
                                   : (moving ? ANIM_WALK_HELD_SLING : ANIM_IDLE_HELD_SLING);
            };
        }

        // ── Empty-handed stances ──────────────────────────────────────────────
        return switch (stance) {
            case CROUCHING -> moving ? ANIM_WALK_CROUCH : ANIM_IDLE_CROUCH;
            case PRONE     -> moving ? ANIM_CRAWL_PRONE : ANIM_IDLE_PRONE;
            default        -> sprinting ? ANIM_RUN_STAND : (moving ? ANIM_WALK_STAND : ANIM_IDLE_STAND);
        };
    }

    public boolean isHoldingM9A3()
    {
        CharacterData cd = ClientPlayerData.resolveFor(playerRef.get());
        if (cd == null) return false;
        // A pistol counts only when HOLSTER is the active weapon slot. A holstered pistol carried
        // while a rifle is drawn returns false.
        if (cd.getActiveWeaponSlot() != EquipmentSlotType.HOLSTER) return false;
        PlacedItem holster = cd.getEquippedItem(EquipmentSlotType.HOLSTER);
        return holster != null && holster.getItem().getStack().is(ModItems.M9A3.get());
    }

    /** {@code true} when any pistol (M9A3, GLOCK17, MP443) is drawn from the HOLSTER slot. */
    public boolean isHoldingPistol()
    {
        return isHoldingM9A3() || isHoldingGlock17() || isHoldingMP443();
    }

    public boolean isHoldingMP443()
    {
        CharacterData cd = ClientPlayerData.resolveFor(playerRef.get());
        if (cd == null) return false;
        if (cd.getActiveWeaponSlot() != EquipmentSlotType.HOLSTER) return false;
        PlacedItem holster = cd.getEquippedItem(EquipmentSlotType.HOLSTER);
        return holster != null && holster.getItem().getStack().is(ModItems.MP443.get());
    }

    public boolean isHoldingGlock17()
    {
        CharacterData cd = ClientPlayerData.resolveFor(playerRef.get());
        if (cd == null) return false;
        if (cd.getActiveWeaponSlot() != EquipmentSlotType.HOLSTER) return false;
        PlacedItem holster = cd.getEquippedItem(EquipmentSlotType.HOLSTER);
        return holster != null && holster.getItem().getStack().is(ModItems.GLOCK17.get());
    }

    public boolean isHoldingMP133()
    {
        CharacterData cd = ClientPlayerData.resolveFor(playerRef.get());
        if (cd == null) return false;
        EquipmentSlotType slot = cd.getActiveWeaponSlot();
        // A long gun counts from whichever of ON_SLING or ON_BACK is active. Any other active slot
        // returns false before the item is looked at.
        if (slot != EquipmentSlotType.ON_SLING && slot != EquipmentSlotType.ON_BACK) return false;
        PlacedItem equipped = cd.getEquippedItem(slot);
        return equipped != null && equipped.getItem().getStack().getItem() instanceof MP133Item;
    }

    public boolean isHoldingMP5()
    {
        CharacterData cd = ClientPlayerData.resolveFor(playerRef.get());
        if (cd == null) return false;
        EquipmentSlotType slot = cd.getActiveWeaponSlot();
        if (slot != EquipmentSlotType.ON_SLING && slot != EquipmentSlotType.ON_BACK) return false;
        PlacedItem equipped = cd.getEquippedItem(slot);
        // SAIGA9 and VITYAZ are excluded here so they are reported by isHoldingAKM and not as MP5.
        return equipped != null && equipped.getItem().getStack().getItem() instanceof MP5Item
                && !equipped.getItem().getStack().is(ModItems.SAIGA9.get())
                && !equipped.getItem().getStack().is(ModItems.VITYAZ.get());
    }

    public boolean isHoldingVPO101()
    {
        CharacterData cd = ClientPlayerData.resolveFor(playerRef.get());
        if (cd == null) return false;
        EquipmentSlotType slot = cd.getActiveWeaponSlot();
        if (slot != EquipmentSlotType.ON_SLING && slot != EquipmentSlotType.ON_BACK) return false;
        PlacedItem equipped = cd.getEquippedItem(slot);
        return equipped != null && equipped.getItem().getStack().getItem() instanceof VPO101Item;
    }

    public boolean isHoldingM4A1()
    {
        CharacterData cd = ClientPlayerData.resolveFor(playerRef.get());
        if (cd == null) return false;
        EquipmentSlotType slot = cd.getActiveWeaponSlot();
        if (slot != EquipmentSlotType.ON_SLING && slot != EquipmentSlotType.ON_BACK) return false;
        PlacedItem equipped = cd.getEquippedItem(slot);
        return equipped != null && equipped.getItem().getStack().getItem() instanceof M4A1Item;
    }

    public boolean isHoldingAKM()
    {
        // Covers AKM, AK-74, SAIGA9 and VITYAZ — all use the AK anim.
        CharacterData cd = ClientPlayerData.resolveFor(playerRef.get());
        if (cd == null) return false;
        EquipmentSlotType slot = cd.getActiveWeaponSlot();
        if (slot != EquipmentSlotType.ON_SLING && slot != EquipmentSlotType.ON_BACK) return false;
        PlacedItem equipped = cd.getEquippedItem(slot);
        // An M4A1Item is rejected before the AK tests, so it is never reported as AK even if it
        // also matches one of them.
        if (equipped != null && equipped.getItem().getStack().getItem() instanceof M4A1Item) return false;
        return equipped != null && (
                equipped.getItem().getStack().getItem() instanceof AKMItem ||
                equipped.getItem().getStack().getItem() instanceof AK74Item ||
                equipped.getItem().getStack().is(ModItems.SAIGA9.get()) ||
                equipped.getItem().getStack().is(ModItems.VITYAZ.get()));
    }

    public boolean isHoldingMosin()
    {
        CharacterData cd = ClientPlayerData.resolveFor(playerRef.get());
        if (cd == null) return false;
        EquipmentSlotType slot = cd.getActiveWeaponSlot();
        if (slot != EquipmentSlotType.ON_SLING && slot != EquipmentSlotType.ON_BACK) return false;
        PlacedItem equipped = cd.getEquippedItem(slot);
        return equipped != null && equipped.getItem().getStack().getItem() instanceof MosinItem;
    }

    public boolean isHoldingSKS()
    {
        CharacterData cd = ClientPlayerData.resolveFor(playerRef.get());
        if (cd == null) return false;
        EquipmentSlotType slot = cd.getActiveWeaponSlot();
        if (slot != EquipmentSlotType.ON_SLING && slot != EquipmentSlotType.ON_BACK) return false;
        PlacedItem equipped = cd.getEquippedItem(slot);
        return equipped != null && equipped.getItem().getStack().getItem() instanceof SKSItem;
    }

    public boolean isHoldingSixKh5()
    {
        CharacterData cd = ClientPlayerData.resolveFor(playerRef.get());
        if (cd == null) return false;
        // The knife counts only when SCABBARD is the active slot.
        if (cd.getActiveWeaponSlot() != EquipmentSlotType.SCABBARD) return false;
        PlacedItem scabbard = cd.getEquippedItem(EquipmentSlotType.SCABBARD);
        return scabbard != null && scabbard.getItem().getStack().getItem() instanceof SixKh5BayonetItem;
    }

    /**
     * The GeckoLib animation file of the weapon for GUI previews. Prefers the drawn weapon
     * (active slot), then falls back to any carried weapon in sling, back, holster, then
     * scabbard order; null when no known weapon is found.
     */
    public String guiWeaponAnimationFile()
    {
        CharacterData cd = ClientPlayerData.resolveFor(playerRef.get());
        if (cd == null) return null;
        EquipmentSlotType active = cd.getActiveWeaponSlot();
        // The active slot may be null, and a drawn slot with no known weapon also falls through to
        // the carried-slot scan.
        if (active != null)
        {
            String f = animationFileFor(cd, active);
            if (f != null) return f;
        }
        // The first slot with a known weapon wins, in the order sling, back, holster, scabbard.
        // The active slot may be scanned again here, which only repeats a null result.
        for (EquipmentSlotType slot : new EquipmentSlotType[]{
                EquipmentSlotType.ON_SLING, EquipmentSlotType.ON_BACK,
                EquipmentSlotType.HOLSTER, EquipmentSlotType.SCABBARD})
        {
            String f = animationFileFor(cd, slot);
            if (f != null) return f;
        }
        return null;
    }

    private static String animationFileFor(CharacterData cd, EquipmentSlotType slot)
    {
        PlacedItem equipped = cd.getEquippedItem(slot);
        if (equipped == null) return null;
        ItemStack st = equipped.getItem().getStack();
        // An empty stack yields null, so the caller moves on to the next slot.
        if (st.isEmpty()) return null;
        // Order matters. M4A1 is tested first, and the AK group comes before the MP5Item test, so
        // SAIGA9 and VITYAZ get the AKM file whatever their class.
        if (st.getItem() instanceof M4A1Item)
            return "animations/player_m4a1.animation.json";
        if (st.is(ModItems.SAIGA9.get()) || st.is(ModItems.VITYAZ.get())
                || st.getItem() instanceof AKMItem || st.getItem() instanceof AK74Item)
            return "animations/player_akm.animation.json";
        if (st.is(ModItems.GLOCK17.get())) return "animations/player_glock17.animation.json";
        if (st.is(ModItems.MP443.get())) return "animations/player_mp443.animation.json";
        if (st.is(ModItems.M9A3.get())) return "animations/player_m9a3.animation.json";
        if (st.getItem() instanceof MP133Item) return "animations/player_mp133.animation.json";
        if (st.getItem() instanceof MP5Item) return "animations/player_mp5.animation.json";
        if (st.getItem() instanceof VPO101Item) return "animations/player_vpo101.animation.json";
        if (st.getItem() instanceof MosinItem) return "animations/player_mosin.animation.json";
        if (st.getItem() instanceof SKSItem) return "animations/player_sks.animation.json";
        if (st.getItem() instanceof SixKh5BayonetItem) return "animations/player_6kh5.animation.json";
        return null;
    }

    /**
     * True while the player is holding an F1 grenade in hand. The local player reads
     * {@code GrenadeCookClientData} (or a still-playing throw animation); remote players
     * read {@code GrenadeTppClientState}.
     */
    public boolean isHoldingGrenade()
    {
        AbstractClientPlayer p = playerRef.get();
        if (p == null) return false;
        if (p == Minecraft.getInstance().player)
        {
            // For the local player, a throw animation still playing keeps this true after the
            // grenade leaves GrenadeCookClientData. The body and arm branches therefore stay on
            // the grenade path until the throw ends.
            return GrenadeCookClientData.isDrawn()
                    || F1GrenadeItem.throwAnimPlaying();
        }
        // Remote players are looked up by UUID in the third-person grenade state.
        return GrenadeTppClientState.isHoldingGrenade(p.getUUID());
    }

    /** Whether the held grenade is armed: local from GrenadeCookClientData, remote from
     *  GrenadeTppClientState. */
    private boolean isGrenadeArmed()
    {
        AbstractClientPlayer p = playerRef.get();
        if (p == null) return false;
        if (p == Minecraft.getInstance().player)
            return GrenadeCookClientData.isArmed();
        return GrenadeTppClientState.isArmed(p.getUUID());
    }

    // Ticks since the last grenade throw, in ClientAnimClock ticks; Long.MAX_VALUE when
    // the player is gone.
    private long grenadeThrowAge()
    {
        AbstractClientPlayer p = playerRef.get();
        if (p == null) return Long.MAX_VALUE;
        if (p == Minecraft.getInstance().player)
            return ClientAnimClock.tick - F1GrenadeItem.throwTick;
        // Remote players: throw age comes from GrenadeTppClientState.
        return GrenadeTppClientState.throwAge(p.getUUID());
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache()
    {
        return cache;
    }

    @Override
    public double getTick(Object entity)
    {
        try {
            AbstractClientPlayer p = playerRef.get();
            // With no player the animation time is pinned at 0.
            if (p == null) return 0.0;
            // Interpolated tick → smooth animation at render framerate
            Minecraft mc = Minecraft.getInstance();
            // Without a timer the whole tickCount is used, so animation steps once per tick rather
            // than per frame.
            if (mc.getTimer() == null) return (double) p.tickCount;
            // Adds the fraction of the current tick. For example, tickCount 120 halfway to the
            // next tick gives 120.5.
            return p.tickCount + mc.getTimer().getGameTimeDeltaPartialTick(true);
        } catch (Exception e) {
            LOGGER.error("PlayerStanceAnimatable getTick threw", e);
            return 0.0;
        }
    }
}
