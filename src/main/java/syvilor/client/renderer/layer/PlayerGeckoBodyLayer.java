package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.StanceClientData;
import syvilor.client.model.PlayerBodyGeoModel;
import syvilor.client.model.PlayerBoneCache;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.stance.StanceType;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.renderer.GeoObjectRenderer;

/**
 * Draws the GeckoLib player body in place of the vanilla model, which ClientEvents hides for every
 * player with a character. It owns each player's {@link PlayerStanceAnimatable}; the gear layers
 * added after it look that animatable up by UUID, so they animate with the body.
 */
public class PlayerGeckoBodyLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * How far the body sinks at full prone progress, in the upright frame the layers draw in. The
     * prone clips lay the body down about its hips, so it is lowered to the ground.
     */
    public static final float PRONE_DROP = -0.7f;

    /** One animatable per player, kept across frames and shared with the other layers. */
    private static final Map<UUID, PlayerStanceAnimatable> ANIMATABLES = new HashMap<>();

    private static final PlayerBodyGeoModel BODY_MODEL = new PlayerBodyGeoModel();
    private static final PlayerBodyRenderer BODY_RENDERER = new PlayerBodyRenderer(BODY_MODEL);
    /** First person: the camera sits in the head and the item renderers draw the arms. */
    private static final PlayerBodyRenderer FPP_BODY_RENDERER = new PlayerBodyRenderer(BODY_MODEL) {
        @Override
        public void renderRecursively(PoseStack poseStack, PlayerStanceAnimatable animatable, GeoBone bone,
                                      RenderType renderType, MultiBufferSource bufferSource, VertexConsumer buffer,
                                      boolean isReRender, float partialTick, int packedLight, int packedOverlay, int colour) {
            String name = bone.getName();
            if ("Head".equals(name) || "Left Arm".equals(name) || "Right Arm".equals(name)) return;
            super.renderRecursively(poseStack, animatable, bone, renderType, bufferSource, buffer, isReRender,
                    partialTick, packedLight, packedOverlay, colour);
        }
    };

    public PlayerGeckoBodyLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    /** The player's animatable, or null before the body layer has drawn that player. */
    public static PlayerStanceAnimatable getAnimatable(UUID playerId) {
        return ANIMATABLES.get(playerId);
    }

    /** The player's animatable, created on first use and re-pointed at the given player object. */
    public static PlayerStanceAnimatable getOrCreateAnimatable(UUID playerId, AbstractClientPlayer player) {
        pruneStale(ANIMATABLES, playerId, player);
        PlayerStanceAnimatable animatable = ANIMATABLES.computeIfAbsent(playerId, id -> new PlayerStanceAnimatable(player));
        animatable.updatePlayer(player);
        return animatable;
    }

    /**
     * Before a new player's entry is added, drops the entries of players that have left this world
     * or been removed from it; the map only grows there, so checking on each render is not needed.
     */
    static void pruneStale(Map<UUID, PlayerStanceAnimatable> map, UUID playerId, AbstractClientPlayer player) {
        if (map.containsKey(playerId)) return;
        map.values().removeIf(animatable -> {
            AbstractClientPlayer owner = animatable.getPlayer();
            return owner == null || owner.isRemoved() || owner.level() != player.level();
        });
    }

    /** Lowers the pose by PRONE_DROP times the prone progress while the player is prone. */
    public static void applyProneOffset(PoseStack poseStack, AbstractClientPlayer player) {
        if (StanceClientData.resolveStance(player) == StanceType.PRONE) {
            poseStack.translate(0.0, PRONE_DROP * StanceClientData.resolvePoseProgress(player), 0.0);
        }
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource bufferSource, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Players without a character keep the vanilla model, so nothing is drawn for them.
        CharacterData character = ClientPlayerData.resolveFor(player);
        if (character == null) return;

        PlayerStanceAnimatable animatable = getOrCreateAnimatable(player.getUUID(), player);
        animatable.netHeadYaw = netHeadYaw;
        animatable.headPitch = headPitch;
        animatable.limbSwingAmount = limbSwingAmount;

        poseStack.pushPose();
        // Flip back out of the vanilla model space into the upright GeckoLib frame at the feet.
        poseStack.scale(-1, -1, 1);
        poseStack.translate(0.0, -1.5, 0.0);
        applyProneOffset(poseStack, player);
        BODY_RENDERER.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        poseStack.popPose();
        PlayerBoneCache.record(player.getUUID(), BODY_MODEL);
    }

    /** Draws the local player's body in first person; the caller places the pose. */
    public static void renderForFpp(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                    MultiBufferSource bufferSource, int packedLight, float partialTick) {
        AbstractClientPlayer player = animatable.getPlayer();
        if (player == null) return;
        FPP_BODY_RENDERER.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        PlayerBoneCache.record(player.getUUID(), BODY_MODEL);
    }

    /**
     * Renders a player-stance model at the pose its layer set up, without the block-centring
     * offset of a plain object renderer. Renderers with the same instance id offset share one
     * animation state per player; a distinct offset gives a part its own controllers.
     */
    public static class PlayerBodyRenderer extends GeoObjectRenderer<PlayerStanceAnimatable> {
        private final long instanceIdOffset;

        public PlayerBodyRenderer(GeoModel<PlayerStanceAnimatable> model) {
            this(model, 0L);
        }

        public PlayerBodyRenderer(GeoModel<PlayerStanceAnimatable> model, long instanceIdOffset) {
            super(model);
            this.instanceIdOffset = instanceIdOffset;
        }

        @Override
        public long getInstanceId(PlayerStanceAnimatable animatable) {
            // Each animatable has its own cache, so the offset alone picks the manager within it.
            return instanceIdOffset;
        }

        @Override
        public void preRender(PoseStack poseStack, PlayerStanceAnimatable animatable, BakedGeoModel model,
                              MultiBufferSource bufferSource, VertexConsumer buffer, boolean isReRender,
                              float partialTick, int packedLight, int packedOverlay, int colour) {
            // Only the scale; the layer has already placed the model at the player's feet.
            scaleModelForRender(this.scaleWidth, this.scaleHeight, poseStack, animatable, model,
                    isReRender, partialTick, packedLight, packedOverlay);
        }
    }
}
