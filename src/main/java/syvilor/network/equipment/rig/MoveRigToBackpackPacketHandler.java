package syvilor.network.equipment.rig;

import syvilor.network.grid.ContainerAutoPlace;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveRigToBackpackPacketHandler {

    /**
     * Moves an item from the worn tactical rig into the worn backpack, as
     * {@link ContainerAutoPlace#moveBetweenGrids} describes.
     */
    public static void handle(MoveRigToBackpackPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> ContainerAutoPlace.moveBetweenGrids((ServerPlayer) context.player(),
                "RIG", packet.rigX(), packet.rigY(),
                "BACKPACK", packet.backpackX(), packet.backpackY(), packet.rotated()));
    }
}
