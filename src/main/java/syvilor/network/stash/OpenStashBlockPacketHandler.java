package syvilor.network.stash;

import syvilor.blocks.StashBlock;
import syvilor.inventory.StashMenu;
import syvilor.network.lootcontainer.ContainerResolver;
import syvilor.util.InteractionReachUtil;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class OpenStashBlockPacketHandler {

    /**
     * Opens the stash screen for a player standing at a stash block. The stash and character are
     * synced first, then the stash menu is opened, which the client answers with the stash
     * screen. Refused silently in a raid, out of reach, or when the block is not a stash.
     */
    public static void handle(OpenStashBlockPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer player)) return;
            if (RaidStashGuard.blocks(player)) return;
            if (!InteractionReachUtil.canReachBlock(player, packet.pos(), ContainerResolver.MAX_REACH)) return;
            if (!(player.level().getBlockState(packet.pos()).getBlock() instanceof StashBlock)) return;

            StashBlock.openStash(player);
            player.openMenu(new SimpleMenuProvider(
                    (containerId, inventory, p) -> new StashMenu(containerId, inventory),
                    Component.empty()));
        });
    }
}
