package syvilor.client.renderer.layer;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.RenderLayerParent;

/** Draws the earpieces worn in the EARPIECE slot over each player. */
public class EarpiecesLayer extends HeadGearLayer {

    public EarpiecesLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent, EquipmentSlotType.EARPIECE);
    }
}
