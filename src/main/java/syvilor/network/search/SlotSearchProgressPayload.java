/*
 * Reports progress of searching one grid cell at a block position. The payload carries the cell's
 * gridX and gridY plus elapsed and total tick counts. encode and decode walk the same five-field
 * order, starting with the packed block position.
 */
package syvilor.network.search;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SlotSearchProgressPayload(BlockPos pos, int gridX, int gridY, int elapsedTicks, int totalTicks)
        implements CustomPacketPayload {

    public static final Type<SlotSearchProgressPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "slot_search_progress"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SlotSearchProgressPayload> STREAM_CODEC =
            StreamCodec.of(SlotSearchProgressPayload::encode, SlotSearchProgressPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static SlotSearchProgressPayload decode(RegistryFriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the varint reads fill gridX, gridY,
        // elapsedTicks and totalTicks in the order encode writes them.
        return new SlotSearchProgressPayload(
                buf.readBlockPos(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt());
    }

    private static void encode(RegistryFriendlyByteBuf buf, SlotSearchProgressPayload payload) {
        buf.writeBlockPos(payload.pos);
        buf.writeVarInt(payload.gridX);
        buf.writeVarInt(payload.gridY);
        // Both tick counts are sent rather than a fraction; halfway through a 40-tick slot goes
        // out as 20 and 40.
        buf.writeVarInt(payload.elapsedTicks);
        buf.writeVarInt(payload.totalTicks);
    }
}
