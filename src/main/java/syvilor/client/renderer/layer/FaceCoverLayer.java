package syvilor.client.renderer.layer;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.RenderLayerParent;

/** Draws the face cover worn in the FACE_COVER slot over each player. */
public class FaceCoverLayer extends HeadGearLayer {

    public FaceCoverLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent, EquipmentSlotType.FACE_COVER);
    }
}
