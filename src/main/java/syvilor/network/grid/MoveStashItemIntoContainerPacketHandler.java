package syvilor.network.grid;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.network.stash.RaidStashGuard;
import syvilor.sounds.ItemActionSounds;
import syvilor.stash.StashData;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class MoveStashItemIntoContainerPacketHandler {

    /**
     * Puts a stash item into a container item lying in the stash or in the rig, backpack or pouch
     * the player wears. Refused during a raid. The item goes to the first spot inside the
     * container that its layout allows (turned if it only fits that way). It leaves its old place
     * only once it is in; the sides that changed are re-sent.
     */
    public static void handle(MoveStashItemIntoContainerPacket packet, IPayloadContext context) {
        context.enqueueWork(() -> {
            ServerPlayer player = (ServerPlayer) context.player();
            if (RaidStashGuard.blocks(player)) return;
            CharacterData character = player.getData(ModAttachments.CHARACTER.get());
            StashData stashData = player.getData(ModAttachments.STASH.get());

            ContainerHostResolver.Host stash = ContainerHostResolver.resolve(player, character, stashData, "STASH");
            if (stash == null) return;
            PlacedItem item = stash.inventory().getItemAt(packet.stashX(), packet.stashY());
            if (item == null) return;

            // A container lying in the stash itself is reached through the same stash grid.
            boolean sameHost = "STASH".equals(packet.targetZone());
            ContainerHostResolver.Host target = sameHost ? stash
                    : ContainerHostResolver.resolve(player, character, stashData, packet.targetZone());
            if (target == null) return;

            GridItem gridItem = item.getItem();
            boolean moved = ContainerAutoPlace.placeIntoContainer(player, target.inventory(),
                    packet.containerX(), packet.containerY(), gridItem, packet.rotated());
            if (moved) {
                stash.inventory().removeItem(item);
                stash.save().run();
                if (!sameHost) target.save().run();
            }

            ContainerHostResolver.sync(player, character, stashData, "STASH");
            if (!sameHost) ContainerHostResolver.sync(player, character, stashData, packet.targetZone());
            if (moved) ItemActionSounds.drop(player, gridItem.getStack());
        });
    }
}
