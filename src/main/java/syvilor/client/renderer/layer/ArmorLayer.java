/*
 * Draws the body-armor piece from a player's equipped character data as a GeckoLib model, in third
 * person through the render layer and in first person through a static entry point. Both paths
 * read the BODY_ARMOR slot and pick one of eight statically built renderers by the item's class.
 * Each then hands that renderer a PlayerStanceAnimatable: the third-person path fetches it from
 * PlayerGeckoBodyLayer by player UUID, while the first-person caller passes it in. The static
 * renderers and the Zhuk-3 scale are shared by both paths and by every player drawn.
 */
package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.armor.Armor6B13MLayerGeoModel;
import syvilor.client.model.armor.Armor6B23_1LayerGeoModel;
import syvilor.client.model.armor.BNTIModule3MLayerGeoModel;
import syvilor.client.model.armor.BNTIZhuk3LayerGeoModel;
import syvilor.client.model.armor.HexgridPlateCarrierLayerGeoModel;
import syvilor.client.model.armor.IOTVGen4LayerGeoModel;
import syvilor.client.model.armor.MFUntarLayerGeoModel;
import syvilor.client.model.armor.PACALayerGeoModel;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.armor.Armor6B13MItem;
import syvilor.items.equipment.armor.Armor6B23_1Item;
import syvilor.items.equipment.armor.BNTIModule3MItem;
import syvilor.items.equipment.armor.BNTIZhuk3Item;
import syvilor.items.equipment.armor.HexgridPlateCarrierItem;
import syvilor.items.equipment.armor.IOTVGen4Item;
import syvilor.items.equipment.armor.MFUntarItem;
import syvilor.items.equipment.armor.PACAItem;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.item.ItemStack;

/**
 * Renders equipped body armor onto the player model via GeckoLib.
 *
 * <p>Each armor renderer is created once as a static instance and reused
 * for every frame.
 */
public class ArmorLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    // ── Armor renderers (static, one per model type) ──────────────────────────
    private static final PACALayerGeoModel PACA_MODEL = new PACALayerGeoModel();
    /**
     * PACA is the only armor renderer built with the one-argument constructor; each other one
     * passes a long, and the values passed in this class all differ from one another.
     */
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer PACA_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(PACA_MODEL);

    private static final BNTIModule3MLayerGeoModel BNTI_MODEL = new BNTIModule3MLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer BNTI_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(BNTI_MODEL, 5L);

    private static final Armor6B23_1LayerGeoModel SIXB23_MODEL = new Armor6B23_1LayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer SIXB23_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(SIXB23_MODEL, 6L);

    private static final Armor6B13MLayerGeoModel SIXB13_MODEL = new Armor6B13MLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer SIXB13_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(SIXB13_MODEL, 13L);

    private static final IOTVGen4LayerGeoModel GEN4_MODEL = new IOTVGen4LayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer GEN4_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(GEN4_MODEL, 7L);

    private static final HexgridPlateCarrierLayerGeoModel HGRID_MODEL =
            new HexgridPlateCarrierLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer HGRID_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(HGRID_MODEL, 8L);

    private static final BNTIZhuk3LayerGeoModel ZHUK3_MODEL = new BNTIZhuk3LayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer ZHUK3_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(ZHUK3_MODEL, 10L);

    /* Scale and additional render-only translation for the Zhuk-3 layer.
     * The offset is applied only when the Zhuk-3 layer renders. */
    static final float ZHUK3_LAYER_SCALE  = 0.75f;
    /**
     * Because render applies these after its (-1, -1, 1) flip, the x and y values move the model
     * the opposite way in the incoming pose space; the y of 0.3 shifts it 0.3 toward lower
     * incoming y.
     */
    static final float ZHUK3_OFFSET_X =  0.0500f;
    static final float ZHUK3_OFFSET_Y =  0.3000f;
    static final float ZHUK3_OFFSET_Z = -0.0200f;

    static {
        // Runs once at class load and changes the shared ZHUK3_RENDERER, so the 0.75 scale holds
        // for both render and renderForFpp. The block must stay after the field's declaration,
        // because reading a static field by its simple name before it is declared does not
        // compile.
        ZHUK3_RENDERER.withScale(ZHUK3_LAYER_SCALE);
    }

    /**
     * Checks the item type itself, so render can call it for every armor stack and only a Zhuk-3
     * gets moved. It pushes no pose, so the caller must wrap it in push/pop to keep the
     * translation from leaking.
     */
    private static void applyZhuk3Offset(PoseStack poseStack, ItemStack stack) {
        if (stack.getItem() instanceof BNTIZhuk3Item) {
            poseStack.translate(ZHUK3_OFFSET_X, ZHUK3_OFFSET_Y, ZHUK3_OFFSET_Z);
        }
    }

    private static final MFUntarLayerGeoModel MFUNTAR_MODEL = new MFUntarLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer MFUNTAR_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(MFUNTAR_MODEL, 9L);

    public ArmorLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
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

        // Resolves character data for whichever player is being drawn, not only the local one;
        // missing data or an empty BODY_ARMOR slot means nothing is drawn.
        CharacterData data = ClientPlayerData.resolveFor(player);
        if (data == null) return;

        PlacedItem armorItem = data.getEquippedItem(EquipmentSlotType.BODY_ARMOR);
        if (armorItem == null) return;

        net.minecraft.world.item.ItemStack stack = armorItem.getItem().getStack();
        PlayerGeckoBodyLayer.PlayerBodyRenderer renderer;

        // The first matching instanceof wins, so if one armor item class ever extends another, the
        // subclass must be tested first. Any other item type returns here, before pushPose, so the
        // pose stack is left untouched.
        if (stack.getItem() instanceof PACAItem) {
            renderer = PACA_RENDERER;
        } else if (stack.getItem() instanceof BNTIModule3MItem) {
            renderer = BNTI_RENDERER;
        } else if (stack.getItem() instanceof Armor6B23_1Item) {
            renderer = SIXB23_RENDERER;
        } else if (stack.getItem() instanceof BNTIZhuk3Item) {
            renderer = ZHUK3_RENDERER;
        } else if (stack.getItem() instanceof Armor6B13MItem) {
            renderer = SIXB13_RENDERER;
        } else if (stack.getItem() instanceof IOTVGen4Item) {
            renderer = GEN4_RENDERER;
        } else if (stack.getItem() instanceof HexgridPlateCarrierItem) {
            renderer = HGRID_RENDERER;
        } else if (stack.getItem() instanceof MFUntarItem) {
            renderer = MFUNTAR_RENDERER;
        } else {
            return;
        }

        // The animatable comes from PlayerGeckoBodyLayer's per-UUID lookup; while none exists for
        // this player, the armor is skipped for the frame.
        PlayerStanceAnimatable animatable = PlayerGeckoBodyLayer.getAnimatable(player.getUUID());
        if (animatable == null) return;

        poseStack.pushPose();
        // Flip x and y, then move -1.5 along the flipped y. A model point (x, y, z) lands at (-x,
        // 1.5 - y, z) in the incoming pose, so model y = 0 sits at 1.5 and model y = 1.5 sits at
        // 0.
        poseStack.scale(-1, -1, 1);
        poseStack.translate(0.0, -1.5, 0.0);
        // The prone offset comes before the Zhuk-3 offset, so the Zhuk-3 translation is applied
        // inside the prone-adjusted space.
        PlayerGeckoBodyLayer.applyProneOffset(poseStack, player);
        applyZhuk3Offset(poseStack, stack);
        renderer.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        // Pops the pose pushed above so the flip and offsets do not reach later layers.
        poseStack.popPose();
    }

    /**
     * Renders armor for first-person perspective using the given animatable.
     * The caller manages the pose stack.
     */
    public static void renderForFpp(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                     MultiBufferSource bufferSource, int packedLight, float partialTick) {
        // First person reads the local character through getCharacter rather than resolveFor. It
        // applies no flip, base translation or prone offset, so the caller's pose stack is used as
        // is.
        if (ClientPlayerData.getCharacter() == null) return;
        PlacedItem armorItem = ClientPlayerData.getCharacter().getEquippedItem(EquipmentSlotType.BODY_ARMOR);
        if (armorItem == null) return;

        net.minecraft.world.item.ItemStack stack = armorItem.getItem().getStack();
        // Same type order as render, and an unmatched item draws nothing and leaves the pose stack
        // unchanged. The animatable is used without a null check, so the caller must pass a
        // non-null one.
        if (stack.getItem() instanceof PACAItem) {
            PACA_RENDERER.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof BNTIModule3MItem) {
            BNTI_RENDERER.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof Armor6B23_1Item) {
            SIXB23_RENDERER.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof BNTIZhuk3Item) {
            // Only the Zhuk-3 branch pushes a pose, so its offset is popped before control returns
            // to the caller.
            poseStack.pushPose();
            applyZhuk3Offset(poseStack, stack);
            ZHUK3_RENDERER.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
            poseStack.popPose();
        } else if (stack.getItem() instanceof Armor6B13MItem) {
            SIXB13_RENDERER.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof IOTVGen4Item) {
            GEN4_RENDERER.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof HexgridPlateCarrierItem) {
            HGRID_RENDERER.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof MFUntarItem) {
            MFUNTAR_RENDERER.render(poseStack, animatable, bufferSource, null, null, packedLight, partialTick);
        }
    }
}
