/*
 * Draws the equipped backpack from a player's character data as a GeckoLib model, in third person
 * through the render layer and in first person through a static entry point. Both paths read the
 * BACKPACK slot and pick one of seven statically built renderers by item class. The same renderer
 * instances are shared across both paths and every player. The third-person path applies the same
 * flip, base translation and prone offset as ArmorLayer, while the first-person path draws
 * straight into the caller's pose stack.
 */
package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.backpack.BerkutLayerGeoModel;
import syvilor.client.model.backpack.MbssUcpLayerGeoModel;
import syvilor.client.model.backpack.MechanismLayerGeoModel;
import syvilor.client.model.backpack.PilgrimLayerGeoModel;
import syvilor.client.model.backpack.PillboxLayerGeoModel;
import syvilor.client.model.backpack.ScavBackpackLayerGeoModel;
import syvilor.client.model.backpack.SixSh118LayerGeoModel;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.backpack.BerkutItem;
import syvilor.items.equipment.backpack.MbssUcpItem;
import syvilor.items.equipment.backpack.MechanismItem;
import syvilor.items.equipment.backpack.PilgrimItem;
import syvilor.items.equipment.backpack.PillboxItem;
import syvilor.items.equipment.backpack.ScavBackpackItem;
import syvilor.items.equipment.backpack.SixSh118Item;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.item.ItemStack;

/**
 * Renders equipped backpacks on the player model via GeckoLib.
 *
 * <p>Follows the same pattern as {@link ArmorLayer}: each backpack type uses
 * its own static {@link PlayerGeckoBodyLayer.PlayerBodyRenderer} instance (one-time
 * allocation, reused every frame) and its own GeoModel.
 */
public class BackpackLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    // ── Backpack renderers (static, one per model type) ──────────────────────

    private static final ScavBackpackLayerGeoModel SCAV_MODEL = new ScavBackpackLayerGeoModel();
    private static final BerkutLayerGeoModel BERKUT_MODEL = new BerkutLayerGeoModel();
    private static final MbssUcpLayerGeoModel MBSS_UCP_MODEL = new MbssUcpLayerGeoModel();

    /**
     * The Scav and Berkut renderers use the one-argument constructor; the other five pass a long,
     * and those five values all differ from one another.
     */
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer SCAV_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(SCAV_MODEL);

    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer BERKUT_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(BERKUT_MODEL);

    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer MBSS_UCP_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(MBSS_UCP_MODEL, 12L);

    private static final PilgrimLayerGeoModel PILGRIM_MODEL = new PilgrimLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer PILGRIM_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(PILGRIM_MODEL, 10L);

    private static final SixSh118LayerGeoModel SIX_SH_118_MODEL = new SixSh118LayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer SIX_SH_118_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(SIX_SH_118_MODEL, 13L);

    private static final PillboxLayerGeoModel PILLBOX_MODEL = new PillboxLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer PILLBOX_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(PILLBOX_MODEL, 11L);

    private static final MechanismLayerGeoModel MECHANISM_MODEL = new MechanismLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer MECHANISM_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(MECHANISM_MODEL, 14L);

    public BackpackLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            AbstractClientPlayer player,
            float limbSwing, float limbSwingAmount,
            float partialTick, float ageInTicks,
            float netHeadYaw, float headPitch) {

        // Character data is resolved for the player being drawn; missing data or an empty BACKPACK
        // slot skips the layer.
        CharacterData data = ClientPlayerData.resolveFor(player);
        if (data == null) return;

        PlacedItem backpackItem = data.getEquippedItem(EquipmentSlotType.BACKPACK);
        if (backpackItem == null) return;

        net.minecraft.world.item.ItemStack stack = backpackItem.getItem().getStack();
        // The animatable is fetched by UUID before any pose change, so when none exists the method
        // returns with the stack untouched.
        PlayerStanceAnimatable animatable = PlayerGeckoBodyLayer.getAnimatable(player.getUUID());
        if (animatable == null) return;

        // Unlike ArmorLayer, the pose is pushed before the item type is known, so an unmatched
        // backpack still pushes and pops with nothing drawn in between.
        poseStack.pushPose();
        // After the flip and the -1.5 move, a model point (x, y, z) ends at (-x, 1.5 - y, z) in
        // the incoming pose, the same transform ArmorLayer applies.
        poseStack.scale(-1, -1, 1);
        poseStack.translate(0.0, -1.5, 0.0);
        // No per-item offset follows the prone offset here, so every backpack is drawn from the
        // same base pose.
        PlayerGeckoBodyLayer.applyProneOffset(poseStack, player);

        // The first matching instanceof wins. MbssUcp is tested before Berkut, so if one backpack
        // item class extended another, this order would decide which renderer is used.
        if (stack.getItem() instanceof ScavBackpackItem) {
            SCAV_RENDERER.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof MbssUcpItem) {
            MBSS_UCP_RENDERER.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof BerkutItem) {
            BERKUT_RENDERER.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof PilgrimItem) {
            PILGRIM_RENDERER.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof SixSh118Item) {
            SIX_SH_118_RENDERER.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof PillboxItem) {
            PILLBOX_RENDERER.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof MechanismItem) {
            MECHANISM_RENDERER.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        }
        // Matches the push above on every normal return, whichever branch ran.
        poseStack.popPose();
    }

    /**
     * Renders backpack for first-person perspective using the given animatable.
     */
    public static void renderForFpp(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                     MultiBufferSource bufferSource, int packedLight, float partialTick) {
        // Reads the local character through getCharacter and does not null-check the animatable,
        // so the caller must supply one; this method pushes, scales and translates nothing.
        if (ClientPlayerData.getCharacter() == null) return;
        PlacedItem backpackItem = ClientPlayerData.getCharacter().getEquippedItem(EquipmentSlotType.BACKPACK);
        if (backpackItem == null) return;

        net.minecraft.world.item.ItemStack stack = backpackItem.getItem().getStack();
        // Same type order as render; an unmatched item draws nothing, and a matched one draws
        // directly in whatever pose the caller has set up.
        if (stack.getItem() instanceof ScavBackpackItem) {
            SCAV_RENDERER.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof MbssUcpItem) {
            MBSS_UCP_RENDERER.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof BerkutItem) {
            BERKUT_RENDERER.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof PilgrimItem) {
            PILGRIM_RENDERER.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof SixSh118Item) {
            SIX_SH_118_RENDERER.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof PillboxItem) {
            PILLBOX_RENDERER.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof MechanismItem) {
            MECHANISM_RENDERER.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        }
    }
}
