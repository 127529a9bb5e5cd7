/*
 * Draws the player's equipped headwear as an animated model layered over the player in third
 * person, and offers a static entry point for the first-person view. Both paths read the HEADWEAR
 * slot from character data. They map the item stack through rendererFor to one of a fixed set of
 * shared static renderers. They then draw it with the stance animatable held by
 * PlayerGeckoBodyLayer. A missing character, empty slot, item without a renderer or absent
 * animatable ends the call without drawing anything.
 */
package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.headwear.ArmyCapLayerGeoModel;
import syvilor.client.model.headwear.BearcapBKLayerGeoModel;
import syvilor.client.model.headwear.Kolpak1sRiotHelmetLayerGeoModel;
import syvilor.client.model.headwear.LshzLightweightHelmetLayerGeoModel;
import syvilor.client.model.headwear.Maska1SchHelmetLayerGeoModel;
import syvilor.client.model.headwear.MsaAchTc2001MichHelmetLayerGeoModel;
import syvilor.client.model.headwear.MsaAchTc2002MichHelmetLayerGeoModel;
import syvilor.client.model.headwear.RatnikBshHelmetLayerGeoModel;
import syvilor.client.model.headwear.TacKekFastMtHelmetLayerGeoModel;
import syvilor.client.model.headwear.UlachHelmetLayerGeoModel;
import syvilor.client.model.headwear.UntarHelmetLayerGeoModel;
import syvilor.client.model.headwear.UseccapCoyoteLayerGeoModel;
import syvilor.client.model.headwear.UshankaLayerGeoModel;
import syvilor.client.model.headwear.Zsh1_2mHelmetBlackCoverLayerGeoModel;
import syvilor.client.model.headwear.Zsh1_2mHelmetOliveDrabLayerGeoModel;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.equipment.headwear.ArmyCapItem;
import syvilor.items.equipment.headwear.BearcapBKItem;
import syvilor.items.equipment.headwear.Kolpak1sRiotHelmetItem;
import syvilor.items.equipment.headwear.LshzLightweightHelmetItem;
import syvilor.items.equipment.headwear.Maska1SchHelmetItem;
import syvilor.items.equipment.headwear.MsaAchTc2001MichHelmetItem;
import syvilor.items.equipment.headwear.MsaAchTc2002MichHelmetItem;
import syvilor.items.equipment.headwear.RatnikBshHelmetItem;
import syvilor.items.equipment.headwear.TacKekFastMtHelmetItem;
import syvilor.items.equipment.headwear.UntarHelmetItem;
import syvilor.items.equipment.headwear.UsecapCoyoteItem;
import syvilor.items.equipment.headwear.UshankaItem;
import syvilor.items.equipment.headwear.Zsh1_2mHelmetBlackCoverItem;
import syvilor.items.equipment.headwear.Zsh1_2mHelmetOliveDrabItem;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.item.ItemStack;

/**
 * A render layer on the vanilla player model, so render runs as part of each player draw, in the
 * pose stack frame the parent renderer has already set up.
 */
public class HeadwearLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Each model is wrapped in its own renderer once, at class load. The same renderer instance
     * then serves every player wearing that item, in both third-person and first-person rendering.
     */
    private static final BearcapBKLayerGeoModel BEARCAP_MODEL = new BearcapBKLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer BEARCAP_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(BEARCAP_MODEL);

    private static final UseccapCoyoteLayerGeoModel USECCAP_MODEL = new UseccapCoyoteLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer USECCAP_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(USECCAP_MODEL);

    private static final UshankaLayerGeoModel USHANKA_MODEL = new UshankaLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer USHANKA_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(USHANKA_MODEL);

    private static final ArmyCapLayerGeoModel ARMY_CAP_MODEL = new ArmyCapLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer ARMY_CAP_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(ARMY_CAP_MODEL);

    private static final UntarHelmetLayerGeoModel UNTAR_HELMET_MODEL = new UntarHelmetLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer UNTAR_HELMET_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(UNTAR_HELMET_MODEL);

    private static final Kolpak1sRiotHelmetLayerGeoModel KOLPAK_1S_RIOT_HELMET_MODEL = new Kolpak1sRiotHelmetLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer KOLPAK_1S_RIOT_HELMET_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(KOLPAK_1S_RIOT_HELMET_MODEL);

    private static final LshzLightweightHelmetLayerGeoModel LSHZ_LIGHTWEIGHT_HELMET_MODEL = new LshzLightweightHelmetLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer LSHZ_LIGHTWEIGHT_HELMET_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(LSHZ_LIGHTWEIGHT_HELMET_MODEL);

    private static final TacKekFastMtHelmetLayerGeoModel TAC_KEK_FAST_MT_HELMET_MODEL = new TacKekFastMtHelmetLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer TAC_KEK_FAST_MT_HELMET_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(TAC_KEK_FAST_MT_HELMET_MODEL);

    private static final MsaAchTc2001MichHelmetLayerGeoModel MSA_ACH_TC_2001_MICH_HELMET_MODEL = new MsaAchTc2001MichHelmetLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer MSA_ACH_TC_2001_MICH_HELMET_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(MSA_ACH_TC_2001_MICH_HELMET_MODEL);

    private static final MsaAchTc2002MichHelmetLayerGeoModel MSA_ACH_TC_2002_MICH_HELMET_MODEL = new MsaAchTc2002MichHelmetLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer MSA_ACH_TC_2002_MICH_HELMET_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(MSA_ACH_TC_2002_MICH_HELMET_MODEL);

    private static final RatnikBshHelmetLayerGeoModel RATNIK_BSH_HELMET_MODEL = new RatnikBshHelmetLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer RATNIK_BSH_HELMET_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(RATNIK_BSH_HELMET_MODEL);

    /**
     * Despite its plain name, this pair is the olive drab variant; the black cover variant has its
     * own pair below.
     */
    private static final Zsh1_2mHelmetOliveDrabLayerGeoModel ZSH_1_2M_HELMET_MODEL = new Zsh1_2mHelmetOliveDrabLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer ZSH_1_2M_HELMET_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(ZSH_1_2M_HELMET_MODEL);

    private static final Zsh1_2mHelmetBlackCoverLayerGeoModel ZSH_1_2M_HELMET_BLACK_COVER_MODEL = new Zsh1_2mHelmetBlackCoverLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer ZSH_1_2M_HELMET_BLACK_COVER_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(ZSH_1_2M_HELMET_BLACK_COVER_MODEL);

    // Ulach helmet uses one geo model class, only the texture differs
    // per colour (tan vs black).
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer ULACH_HELMET_TAN_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(new UlachHelmetLayerGeoModel("textures/model/ulach_tan.png"));
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer ULACH_HELMET_BLACK_RENDERER =
            new PlayerGeckoBodyLayer.PlayerBodyRenderer(new UlachHelmetLayerGeoModel("textures/model/ulach_blk.png"));

    private static final Maska1SchHelmetLayerGeoModel MASKA_1SCH_HELMET_MODEL = new Maska1SchHelmetLayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer MASKA_1SCH_HELMET_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(MASKA_1SCH_HELMET_MODEL);

    /**
     * Only forwards the parent; the layer keeps no per-instance state, since all renderers are
     * static.
     */
    public HeadwearLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {

        // resolveFor works from the player being drawn, which need not be the local one, so other
        // players' headwear is drawn from their own character data. Null means no data for them,
        // and nothing is drawn.
        CharacterData character = ClientPlayerData.resolveFor(player);
        if (character == null) return;
        PlacedItem headwear = character.getEquippedItem(EquipmentSlotType.HEADWEAR);
        // An empty headwear slot gives null here and ends the call.
        if (headwear == null) return;

        ItemStack stack = headwear.getItem().getStack();
        // Headwear with no custom model maps to null, so such items simply draw nothing from this
        // layer.
        PlayerGeckoBodyLayer.PlayerBodyRenderer renderer = rendererFor(stack);
        if (renderer == null) return;

        // The animatable is looked up by UUID in PlayerGeckoBodyLayer, so the headwear follows the
        // same stance animation as the body. When none is stored for this player the frame is
        // skipped.
        PlayerStanceAnimatable animatable = PlayerGeckoBodyLayer.getAnimatable(player.getUUID());
        if (animatable == null) return;

        // The push/pop pair keeps the flip, shift and prone offset below from leaking into layers
        // drawn after this one.
        poseStack.pushPose();
        // Mirroring x and y and then shifting by 1.5 turns the parent's upside-down, shifted model
        // frame back upright for the geo renderer.
        poseStack.scale(-1, -1, 1);
        poseStack.translate(0, -1.5, 0);
        // Applied after the base flip and shift, so the prone offset acts in the corrected frame,
        // matching the body layer's helper.
        PlayerGeckoBodyLayer.applyProneOffset(poseStack, player);
        renderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        poseStack.popPose();
    }

    /** Renders the local character's equipped headwear in first-person view. */
    public static void renderForFpp(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                    MultiBufferSource buffer, int packedLight, float partialTick) {
        // Unlike render, this reads the local character directly and does no push, flip or prone
        // offset. The caller must supply a pose stack already set up for first-person drawing,
        // plus the animatable.
        if (ClientPlayerData.getCharacter() == null) return;
        PlacedItem headwear = ClientPlayerData.getCharacter().getEquippedItem(EquipmentSlotType.HEADWEAR);
        if (headwear == null) return;
        // Uses the same lookup as the third-person path, so first-person and third-person views
        // always show the same model for a given item.
        PlayerGeckoBodyLayer.PlayerBodyRenderer renderer = rendererFor(headwear.getItem().getStack());
        if (renderer == null) return;
        renderer.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
    }

    /** Picks the layer renderer for a worn headwear stack, or null if it has no custom model. */
    private static PlayerGeckoBodyLayer.PlayerBodyRenderer rendererFor(ItemStack stack) {
        // Checks run top to bottom and the first match wins. If one headwear item class ever
        // extended another, the subclass check would need to come before its parent's.
        if (stack.getItem() instanceof BearcapBKItem) return BEARCAP_RENDERER;
        if (stack.getItem() instanceof UsecapCoyoteItem) return USECCAP_RENDERER;
        if (stack.getItem() instanceof UshankaItem) return USHANKA_RENDERER;
        if (stack.getItem() instanceof ArmyCapItem) return ARMY_CAP_RENDERER;
        if (stack.getItem() instanceof Zsh1_2mHelmetBlackCoverItem) return ZSH_1_2M_HELMET_BLACK_COVER_RENDERER;
        // Ulach helmets are matched against their registered items.
        if (stack.is(ModItems.ULACH_HELMET_TAN.get())) return ULACH_HELMET_TAN_RENDERER;
        if (stack.is(ModItems.ULACH_HELMET_BLACK.get())) return ULACH_HELMET_BLACK_RENDERER;
        if (stack.getItem() instanceof Zsh1_2mHelmetOliveDrabItem) return ZSH_1_2M_HELMET_RENDERER;
        if (stack.getItem() instanceof Kolpak1sRiotHelmetItem) return KOLPAK_1S_RIOT_HELMET_RENDERER;
        if (stack.getItem() instanceof LshzLightweightHelmetItem) return LSHZ_LIGHTWEIGHT_HELMET_RENDERER;
        if (stack.getItem() instanceof TacKekFastMtHelmetItem) return TAC_KEK_FAST_MT_HELMET_RENDERER;
        if (stack.getItem() instanceof MsaAchTc2001MichHelmetItem) return MSA_ACH_TC_2001_MICH_HELMET_RENDERER;
        if (stack.getItem() instanceof MsaAchTc2002MichHelmetItem) return MSA_ACH_TC_2002_MICH_HELMET_RENDERER;
        if (stack.getItem() instanceof RatnikBshHelmetItem) return RATNIK_BSH_HELMET_RENDERER;
        if (stack.getItem() instanceof Maska1SchHelmetItem) return MASKA_1SCH_HELMET_RENDERER;
        if (stack.getItem() instanceof UntarHelmetItem) return UNTAR_HELMET_RENDERER;
        // Any other item, including unrelated non-headwear stacks, falls through to null, which
        // both callers treat as "draw nothing".
        return null;
    }
}
