package syvilor.network.door;

import syvilor.network.lootcontainer.ContainerResolver;
import syvilor.util.InteractionReachUtil;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class ToggleDoorPacketHandler {

    /**
     * Opens a closed door or closes an open one, after the client's open animation. The player
     * must be within the same reach as for loot containers; anything but a door is ignored.
     */
    public static void handle(ToggleDoorPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (!InteractionReachUtil.canReachBlock(player, packet.pos(), ContainerResolver.MAX_REACH)) return;
            Level level = player.level();
            BlockState state = level.getBlockState(packet.pos());
            if (!(state.getBlock() instanceof DoorBlock door) || !state.hasProperty(BlockStateProperties.OPEN)) return;
            // setOpen plays the door's own sound and updates both halves.
            door.setOpen(player, level, state, packet.pos(), !state.getValue(BlockStateProperties.OPEN));
        });
    }
}
