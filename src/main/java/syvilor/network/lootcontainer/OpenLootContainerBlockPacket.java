/*
 * Carries the position of a loot container block that a client wants to open.
 * OpenLootContainerBlockPacketHandler then checks reach and either opens the container, starts a
 * search or reports that someone else is searching it. Unlike the other open packets, it holds a
 * real block position rather than a synthetic ref.
 */
package syvilor.network.lootcontainer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks to open (and search) the loot container block at pos.
 */
public record OpenLootContainerBlockPacket(BlockPos pos) implements CustomPacketPayload {

    public static final Type<OpenLootContainerBlockPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "open_loot_container_block"));

    public static final StreamCodec<FriendlyByteBuf, OpenLootContainerBlockPacket> STREAM_CODEC =
            StreamCodec.of(OpenLootContainerBlockPacket::encode,
                            OpenLootContainerBlockPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, OpenLootContainerBlockPacket packet) {
        // writeBlockPos packs the position into a single long, and decode unpacks it with
        // readBlockPos.
        buf.writeBlockPos(packet.pos);
    }

    private static OpenLootContainerBlockPacket decode(FriendlyByteBuf buf) {
        return new OpenLootContainerBlockPacket(buf.readBlockPos());
    }
}
