/*
 * Builds the shared geckolib model logic for player-stance layers: a static resolver picks the
 * animation JSON from GUI state and the held item, and setCustomAnimations adds look-driven and
 * lean rotations to the Body, arm and Head bones. Each rotation is added to the bone's current
 * value, so it stacks on whatever the animation already posed. Look angles come from the
 * animatable's headPitch and netHeadYaw; lean comes from LeanClientData.
 */
package syvilor.client.model;

import syvilor.client.GuiModelRenderState;
import syvilor.client.LeanClientData;
import syvilor.stance.StanceType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * Base geo model for the player-stance layers. Picks the animation file for
 * a layer's animatable and applies the look-driven body, arm and head
 * rotations plus the peek lean.
 */
public abstract class PlayerLayerGeoModel extends GeoModel<PlayerStanceAnimatable> {

    /**
     * Multiplier from degrees to radians; headPitch and netHeadYaw arrive in degrees.
     */
    protected static final float TO_RAD = (float)(Math.PI / 180.0);

    /**
     * Share of the look pitch given to the Body; ARM_PITCH_FACTOR is the arms' share and also
     * damps the Head.
     */
    public static final float PITCH_FACTOR     = 0.3f;
    public static final float ARM_PITCH_FACTOR = 0.7f;

    // Maximum Z-axis tilt of the body and arms at full lean.
    private static final float LEAN_BODY_Z_RAD = (float) Math.toRadians(35.0);

    /**
     * Resolves which animation JSON should drive the given animatable.
     * Uses the {@code syvilor:animations/…} namespace.
     *
     * <p>While a GUI view is being rendered, the animatable's
     * {@code guiWeaponAnimationFile()} is used when it is set; otherwise the
     * file follows the held item.
     */
    public static net.minecraft.resources.ResourceLocation resolveLayerAnimation(
            PlayerStanceAnimatable animatable) {
        // The GUI override is tried first; a null guiWeaponAnimationFile falls through to the
        // held-item chain.
        if (syvilor.client.GuiModelRenderState.isRenderingGui()) {
            String guiFile = animatable.guiWeaponAnimationFile();
            if (guiFile != null) {
                return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                        "syvilor", guiFile);
            }
        }
        String file;
        // The first true check wins, so the grenade beats every firearm; with nothing matched the
        // plain player.animation.json is used.
        if      (animatable.isHoldingGrenade())   file = "animations/player_f1.animation.json";
        else if (animatable.isHoldingGlock17())   file = "animations/player_glock17.animation.json";
        else if (animatable.isHoldingMP443())     file = "animations/player_mp443.animation.json";
        else if (animatable.isHoldingM9A3())      file = "animations/player_m9a3.animation.json";
        else if (animatable.isHoldingMP133())     file = "animations/player_mp133.animation.json";
        else if (animatable.isHoldingMP5())       file = "animations/player_mp5.animation.json";
        else if (animatable.isHoldingVPO101())    file = "animations/player_vpo101.animation.json";
        else if (animatable.isHoldingM4A1())      file = "animations/player_m4a1.animation.json";
        else if (animatable.isHoldingAKM())       file = "animations/player_akm.animation.json";
        else if (animatable.isHoldingMosin())     file = "animations/player_mosin.animation.json";
        else if (animatable.isHoldingSKS())       file = "animations/player_sks.animation.json";
        else if (animatable.isHoldingSixKh5())    file = "animations/player_6kh5.animation.json";
        else                                      file = "animations/player.animation.json";
        return net.minecraft.resources.ResourceLocation.fromNamespaceAndPath(
                "syvilor", file);
    }

    @Override
    public void setCustomAnimations(PlayerStanceAnimatable animatable, long instanceId,
                                    AnimationState<PlayerStanceAnimatable> animationState) {
        // Both angles are negated before conversion, e.g. headPitch 30 gives pitchRad of about
        // -0.524 rad.
        float pitchRad = -animatable.headPitch * TO_RAD;
        float yawRad   = -animatable.netHeadYaw * TO_RAD;
        float headX = -animatable.headPitch * ARM_PITCH_FACTOR * TO_RAD;

        // When prone the yaw is added on Z instead of Y; both branches tilt the Body by 30% of the
        // pitch, e.g. -0.157 rad for a 30 degree pitch.
        if (animatable.getStance() == syvilor.stance.StanceType.PRONE) {
            getBone("Body").ifPresent(b -> {
                b.setRotZ(b.getRotZ() + yawRad);
                b.setRotX(b.getRotX() + pitchRad * PITCH_FACTOR);
            });
        } else {
            getBone("Body").ifPresent(b -> {
                b.setRotY(b.getRotY() + yawRad);
                b.setRotX(b.getRotX() + pitchRad * PITCH_FACTOR);
            });
        }

        // Arms take 70% of the pitch, about -0.367 rad at 30 degrees; a missing bone is skipped.
        getBone("Left Arm").ifPresent(b  -> b.setRotX(b.getRotX()  + pitchRad * ARM_PITCH_FACTOR));
        getBone("Right Arm").ifPresent(b -> b.setRotX(b.getRotX() + pitchRad * ARM_PITCH_FACTOR));

        // Head follows the look pitch, damped while crouching
        float headPitchFrac = (animatable.getStance() == syvilor.stance.StanceType.CROUCHING) ? 0.15f : 1.0f;
        // At pitch 30 the Head gets -30 × 0.7 = -21 degrees standing, but -30 × 0.15 × 0.7 = -3.15
        // degrees while crouching.
        getBone("Head").ifPresent(b -> b.setRotX(b.getRotX() + (-animatable.headPitch * headPitchFrac * TO_RAD) * ARM_PITCH_FACTOR));

        // ── Peek lean ─────────────────────────────────────────────────────────
        AbstractClientPlayer player = animatable.getPlayer();
        float leanVal;
        Minecraft mc = Minecraft.getInstance();
        float pt = animationState.getPartialTick();
        // Without a player there is no lean; the local player reads its own smoothed value, others
        // are looked up by UUID, each interpolated with the partial tick.
        if (player == null) {
            leanVal = 0.0f;
        } else if (player == mc.player) {
            // Local player — use smooth display value
            leanVal = LeanClientData.getRenderSmooth(pt);
        } else {
            // Remote player — look up by UUID
            leanVal = LeanClientData.getRemoteRenderSmooth(player.getUUID(), pt);
        }

        // Values within 0.001 of zero are skipped; otherwise leanVal 0.5 gives leanZ = -0.5 × 35 =
        // -17.5 degrees on Body and both arms.
        if (Math.abs(leanVal) > 0.001f) {
            float leanZ = -leanVal * LEAN_BODY_Z_RAD;
            getBone("Body").ifPresent(b      -> b.setRotZ(b.getRotZ() + leanZ));
            getBone("Left Arm").ifPresent(b  -> b.setRotZ(b.getRotZ() + leanZ));
            getBone("Right Arm").ifPresent(b -> b.setRotZ(b.getRotZ() + leanZ));
        }
    }
}
