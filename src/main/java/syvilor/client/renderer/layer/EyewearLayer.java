package syvilor.client.renderer.layer;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.RenderLayerParent;

/** Draws the eyewear worn in the EYEWEAR slot over each player. */
public class EyewearLayer extends HeadGearLayer {

    public EyewearLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent, EquipmentSlotType.EYEWEAR);
    }
}
