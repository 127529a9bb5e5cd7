/*
 * Draws the equipped tactical rig on a player, through render in third person and through
 * renderForFpp in first person. Both paths read the TACTICAL_RIG slot and pick one of nine static
 * body renderers by the item's class. The first matching instanceof test wins, and nothing is
 * drawn for any other item. The third-person path borrows the animatable that PlayerGeckoBodyLayer
 * keeps per player rather than creating one, so it draws only when getAnimatable returns an entry
 * for the player's UUID.
 */
package syvilor.client.renderer.layer;

import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.model.PlayerStanceAnimatable;
import syvilor.client.model.rigs.CommandoLayerGeoModel;
import syvilor.client.model.rigs.DIYIdeaLayerGeoModel;
import syvilor.client.model.rigs.M43ALayerGeoModel;
import syvilor.client.model.rigs.PoyasRigLayerGeoModel;
import syvilor.client.model.rigs.ScavVestLayerGeoModel;
import syvilor.client.model.rigs.SecurityVestLayerGeoModel;
import syvilor.client.model.rigs.ThunderboltLayerGeoModel;
import syvilor.client.model.rigs.UleyArmoredRigLayerGeoModel;
import syvilor.client.model.rigs.UmkaLayerGeoModel;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.rigs.CommandoItem;
import syvilor.items.equipment.rigs.DIYIdeaItem;
import syvilor.items.equipment.rigs.M43AItem;
import syvilor.items.equipment.rigs.PoyasRigItem;
import syvilor.items.equipment.rigs.ScavVestItem;
import syvilor.items.equipment.rigs.SecurityVestItem;
import syvilor.items.equipment.rigs.ThunderboltItem;
import syvilor.items.equipment.rigs.UleyArmoredRigItem;
import syvilor.items.equipment.rigs.UmkaItem;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.world.item.ItemStack;

public class RigLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    /**
     * Models and renderers are static and shared by every player and by both render paths; only
     * ULEY_RENDERER passes the extra long argument to its constructor.
     */
    private static final CommandoLayerGeoModel COMMANDO_MODEL = new CommandoLayerGeoModel();
    private static final PoyasRigLayerGeoModel POYAS_MODEL = new PoyasRigLayerGeoModel();
    private static final ThunderboltLayerGeoModel THUNDERBOLT_MODEL = new ThunderboltLayerGeoModel();
    private static final UleyArmoredRigLayerGeoModel ULEY_MODEL = new UleyArmoredRigLayerGeoModel();
    private static final DIYIdeaLayerGeoModel DIY_IDEA_MODEL = new DIYIdeaLayerGeoModel();
    private static final UmkaLayerGeoModel UMKA_MODEL = new UmkaLayerGeoModel();
    private static final ScavVestLayerGeoModel SCAV_VEST_MODEL = new ScavVestLayerGeoModel();
    private static final SecurityVestLayerGeoModel SECURITY_MODEL = new SecurityVestLayerGeoModel();

    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer COMMANDO_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(COMMANDO_MODEL);
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer POYAS_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(POYAS_MODEL);
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer THUNDERBOLT_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(THUNDERBOLT_MODEL);
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer ULEY_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(ULEY_MODEL, 10L);
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer DIY_IDEA_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(DIY_IDEA_MODEL);
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer UMKA_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(UMKA_MODEL);
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer SCAV_VEST_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(SCAV_VEST_MODEL);
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer SECURITY_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(SECURITY_MODEL);
    private static final M43ALayerGeoModel M43_A_MODEL = new M43ALayerGeoModel();
    private static final PlayerGeckoBodyLayer.PlayerBodyRenderer M43_A_RENDERER = new PlayerGeckoBodyLayer.PlayerBodyRenderer(M43_A_MODEL);

    public RigLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                       AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
                       float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // With no character or an empty rig slot, the method returns before pushing any pose.
        CharacterData character = ClientPlayerData.resolveFor(player);
        if (character == null) return;
        PlacedItem rig = character.getEquippedItem(EquipmentSlotType.TACTICAL_RIG);
        if (rig == null) return;

        ItemStack stack = rig.getItem().getStack();
        // Unlike HolsterLayer, this layer never creates an animatable; a null result skips the rig
        // for this frame.
        PlayerStanceAnimatable animatable = PlayerGeckoBodyLayer.getAnimatable(player.getUUID());
        if (animatable == null) return;

        poseStack.pushPose();
        // Scaling by -1 on X and Y is the same as a 180-degree turn about Z, so this matches the
        // rotation HolsterLayer uses, followed by the same -1.5 shift. The prone offset is applied
        // after these steps, so it works in the flipped space.
        poseStack.scale(-1, -1, 1);
        poseStack.translate(0, -1.5, 0);
        PlayerGeckoBodyLayer.applyProneOffset(poseStack, player);

        // The first match wins, so if one rig item class extends another, the subclass must be
        // tested before its parent or it takes the parent's model.
        if (stack.getItem() instanceof CommandoItem) {
            COMMANDO_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof PoyasRigItem) {
            POYAS_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof ThunderboltItem) {
            THUNDERBOLT_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof UleyArmoredRigItem) {
            ULEY_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof DIYIdeaItem) {
            DIY_IDEA_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof UmkaItem) {
            UMKA_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof ScavVestItem) {
            SCAV_VEST_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof SecurityVestItem) {
            SECURITY_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof M43AItem) {
            M43_A_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        }

        // The pop runs even when no branch matched, which keeps the push balanced for later
        // layers.
        poseStack.popPose();
    }

    // Renders the local character's equipped rig for the first-person view
    public static void renderForFpp(PoseStack poseStack, PlayerStanceAnimatable animatable,
                                     MultiBufferSource buffer, int packedLight, float partialTick) {
        // The first-person path uses the local character and the caller's animatable and pose, and
        // pushes no pose of its own, so every transform must come from the caller.
        if (ClientPlayerData.getCharacter() == null) return;
        PlacedItem rig = ClientPlayerData.getCharacter().getEquippedItem(EquipmentSlotType.TACTICAL_RIG);
        if (rig == null) return;
        ItemStack stack = rig.getItem().getStack();
        // Uses the same test order as render; when a rig is added, both chains need the same
        // change, or one view will skip that rig.
        if (stack.getItem() instanceof CommandoItem) {
            COMMANDO_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof PoyasRigItem) {
            POYAS_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof ThunderboltItem) {
            THUNDERBOLT_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof UleyArmoredRigItem) {
            ULEY_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof DIYIdeaItem) {
            DIY_IDEA_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof UmkaItem) {
            UMKA_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof ScavVestItem) {
            SCAV_VEST_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof SecurityVestItem) {
            SECURITY_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        } else if (stack.getItem() instanceof M43AItem) {
            M43_A_RENDERER.render(poseStack, animatable, buffer, null, null, packedLight, partialTick);
        }
    }
}
