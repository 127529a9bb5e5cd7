/*
 * Defines a plain block with only the given properties, plus a static helper that pushes one
 * server player's stored stash and character data to that player's client. The helper reads both
 * from player data attachments, so it needs a ServerPlayer.
 */
package syvilor.blocks;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Stash block, giving access to the player's persistent stash.
 */
public class StashBlock extends Block {

    public StashBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /**
     * Sends the player's stash and character data to the client, then syncs
     * grants and messages.
     */
    public static void openStash(net.minecraft.server.level.ServerPlayer player) {
        syvilor.stash.StashData stash = player.getData(syvilor.attachments.ModAttachments.STASH.get());
        syvilor.character.CharacterData character = player.getData(syvilor.attachments.ModAttachments.CHARACTER.get());
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(
                player, new syvilor.network.stash.SyncStashPacket(stash.getStash().saveNBT(player.registryAccess())));
        // The stash serialises itself through saveNBT, while character data is written into a
        // fresh tag; both use the player's registry access.
        net.minecraft.nbt.CompoundTag charTag = new net.minecraft.nbt.CompoundTag();
        character.save(charTag, player.registryAccess());
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(
                player, new syvilor.network.character.SyncCharacterPacket(charTag));
        syvilor.api.GrantApi.sync(player, false);
        syvilor.api.MessageApi.sync(player);
    }

}
