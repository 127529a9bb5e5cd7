/*
 * Identifies a grid cell at a block position to reveal, plus an all flag. The encoded order is
 * BlockPos, gridX, gridY, boolean.
 */
package syvilor.network.search;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record RevealSlotPacket(BlockPos pos, int gridX, int gridY, boolean all) implements CustomPacketPayload {

    public static final Type<RevealSlotPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "reveal_slot"));

    public static final StreamCodec<RegistryFriendlyByteBuf, RevealSlotPacket> STREAM_CODEC =
            StreamCodec.of(RevealSlotPacket::encode, RevealSlotPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static RevealSlotPacket decode(RegistryFriendlyByteBuf buf) {
        // readBlockPos must come first to mirror encode, since every later read depends on the
        // stream being at the right offset.
        return new RevealSlotPacket(buf.readBlockPos(), buf.readVarInt(), buf.readVarInt(), buf.readBoolean());
    }

    private static void encode(RegistryFriendlyByteBuf buf, RevealSlotPacket payload) {
        // writeBlockPos packs the position into one long, so pos costs a fixed eight bytes, while
        // the grid coordinates are varints.
        buf.writeBlockPos(payload.pos);
        buf.writeVarInt(payload.gridX);
        buf.writeVarInt(payload.gridY);
        buf.writeBoolean(payload.all);
    }
}
