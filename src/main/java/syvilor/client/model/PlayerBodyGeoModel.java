package syvilor.client.model;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.GuiModelRenderState;
import syvilor.client.LeanClientData;
import syvilor.client.StanceClientData;
import syvilor.client.eating.ClientEatingState;
import syvilor.stance.StanceType;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;

import software.bernie.geckolib.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;

/**
 * Third-person body model. The animation file is chosen by GUI state, eating and held item.
 * setCustomAnimations then adds head look, stance tilt and lean onto the animated bones.
 */
public class PlayerBodyGeoModel extends GeoModel<PlayerStanceAnimatable> {

    /**
     * Max body-bone tilt toward a wall, in radians (35 degrees).
     */
    private static final float LEAN_BODY_Z_RAD = (float) Math.toRadians(35.0);

    @Override
    public ResourceLocation getModelResource(PlayerStanceAnimatable animatable) {
        return ResourceLocation.fromNamespaceAndPath("syvilor", "geo/player/player.geo.json");
    }

    @Override
    public ResourceLocation getTextureResource(PlayerStanceAnimatable animatable) {
        return animatable.getSkinTexture();
    }

    @Override
    public ResourceLocation getAnimationResource(PlayerStanceAnimatable animatable) {
        // When drawing in a GUI, a weapon-specific GUI animation wins. A null file falls through
        // to the normal choice.
        if (GuiModelRenderState.isRenderingGui()) {
            String guiFile = animatable.guiWeaponAnimationFile();
            if (guiFile != null) {
                return ResourceLocation.fromNamespaceAndPath("syvilor", guiFile);
            }
        }

        // While eating, use the base player animation file regardless of the held item.
        if (ClientEatingState.isEatingFor(animatable.getPlayer())) {
            return ResourceLocation.fromNamespaceAndPath("syvilor", "animations/player.animation.json");
        }

        // The first match wins, so a held grenade beats every gun check. If nothing matches, the
        // base player file is used.
        String file = animatable.isHoldingGrenade()   ? "animations/player_f1.animation.json"
                    : animatable.isHoldingGlock17()   ? "animations/player_glock17.animation.json"
                    : animatable.isHoldingMP443()     ? "animations/player_mp443.animation.json"
                    : animatable.isHoldingM9A3()      ? "animations/player_m9a3.animation.json"
                    : animatable.isHoldingMP133()     ? "animations/player_mp133.animation.json"
                    : animatable.isHoldingMP5()       ? "animations/player_mp5.animation.json"
                    : animatable.isHoldingVPO101()    ? "animations/player_vpo101.animation.json"
                    : animatable.isHoldingM4A1()      ? "animations/player_m4a1.animation.json"
                    : animatable.isHoldingAKM()       ? "animations/player_akm.animation.json"
                    : animatable.isHoldingMosin()     ? "animations/player_mosin.animation.json"
                    : animatable.isHoldingSKS()       ? "animations/player_sks.animation.json"
                    : animatable.isHoldingSixKh5()    ? "animations/player_6kh5.animation.json"
                    :                                   "animations/player.animation.json";
        return ResourceLocation.fromNamespaceAndPath("syvilor", file);
    }

    @Override
    public void setCustomAnimations(PlayerStanceAnimatable animatable, long instanceId, AnimationState<PlayerStanceAnimatable> animationState) {
        // Resolve the owning player from this model's animatable, not always the local player,
        // so character and stance reads come from the player being rendered.
        AbstractClientPlayer boneOwner = animatable.getPlayer();

        CharacterData character = ClientPlayerData.resolveFor(boneOwner);
        // Any character with a side counts as wearing a uniform. A null character or null side
        // shows the bare body.
        boolean hasUniform = character != null && character.getSide() != null;

        // Stance tilt scales with pose progress: 0.45 rad when crouching, 90 degrees when prone.
        final float DEG_TO_RAD = 0.017453292f;
        float stanceTilt = switch (StanceClientData.resolveStance(boneOwner)) {
            case CROUCHING -> StanceClientData.resolvePoseProgress(boneOwner) * 0.45f;
            // Worked example: halfway into prone (progress 0.5), the head tilts by about 0.785
            // rad.
            case PRONE     -> StanceClientData.resolvePoseProgress(boneOwner) * 1.5707964f;
            default        -> 0f;
        };

        // Yaw / pitch are added onto the rotations the animation already set.
        float pitchRad = -animatable.headPitch * DEG_TO_RAD;
        float yawRad   = -animatable.netHeadYaw * DEG_TO_RAD;

        // Prone: yaw turns the lying body around its Z axis. Otherwise (standing/crouched)
        // it turns the body around Y.
        boolean prone = StanceClientData.resolveStance(boneOwner) == StanceType.PRONE;

        // Torso: full yaw and 30% of pitch.
        // When a uniform is worn, hide the body + arms + legs so only the uniform shows.
        getBone("Body").ifPresent(bone -> {
            bone.setHidden(hasUniform);
            // Runs after setHidden so the body's child bones stay visible even when the body bone
            // itself is hidden.
            bone.setChildrenHidden(false);
            if (prone) bone.setRotZ(bone.getRotZ() + yawRad);
            else       bone.setRotY(bone.getRotY() + yawRad);
            // Worked example: headPitch 30 gives pitchRad of about -0.524. The torso adds about
            // -0.157 rad and each arm about -0.367 rad.
            bone.setRotX(bone.getRotX() + pitchRad * 0.3f);
        });

        // Arms take 70% of pitch.
        getBone("Left Arm").ifPresent(bone -> {
            bone.setHidden(hasUniform);
            bone.setRotX(bone.getRotX() + pitchRad * 0.7f);
        });
        getBone("Right Arm").ifPresent(bone -> {
            bone.setHidden(hasUniform);
            bone.setRotX(bone.getRotX() + pitchRad * 0.7f);
        });

        // Legs are hidden when uniform is shown.
        getBone("Left Leg").ifPresent(bone -> bone.setHidden(hasUniform));
        getBone("Right Leg").ifPresent(bone -> bone.setHidden(hasUniform));

        // Crouching passes only 15% of head pitch to the head. Every other stance, prone included,
        // passes 70%.
        float headPitchFraction = switch (StanceClientData.resolveStance(boneOwner)) {
            case CROUCHING -> 0.15f;
            default        -> 0.7f;
        };
        // Unlike the other bones, the head's X rotation is set rather than added, so any X
        // rotation from the animation is replaced.
        getBone("Head").ifPresent(bone ->
                bone.setRotX((-animatable.headPitch * headPitchFraction * DEG_TO_RAD) + stanceTilt));

        // Lean: rotate body bone Z so the upper body tilts in toward a wall.
        AbstractClientPlayer player = boneOwner;
        // The local player uses its own smoothed lean; remote players use their per-player smoothed lean.
        Minecraft mc = Minecraft.getInstance();
        float partialTick = animationState.getPartialTick();
        float leanSmooth;
        // A null player keeps lean at zero, which skips the lean block below.
        if (player == null) {
            leanSmooth = 0f;
        } else if (player == mc.player) {
            leanSmooth = LeanClientData.getRenderSmooth(partialTick);
        } else {
            leanSmooth = LeanClientData.getRemoteRenderSmooth(player.getUUID(), partialTick);
        }
        // Values within 0.001 of zero count as no lean, so tiny smoothing tails leave the bones
        // alone. Worked example: leanSmooth 0.5 takes 17.5 degrees (about 0.305 rad) off Z; the
        // subtraction means positive lean turns Z negative.
        if (Math.abs(leanSmooth) > 0.001f) {
            // Tilt body and both arms in the same direction so the arms rotate together with the torso.
            getBone("Body").ifPresent(bone ->
                    bone.setRotZ(bone.getRotZ() - leanSmooth * LEAN_BODY_Z_RAD));
            getBone("Left Arm").ifPresent(bone ->
                    bone.setRotZ(bone.getRotZ() - leanSmooth * LEAN_BODY_Z_RAD));
            getBone("Right Arm").ifPresent(bone ->
                    bone.setRotZ(bone.getRotZ() - leanSmooth * LEAN_BODY_Z_RAD));
        }
    }

}
