/*
 * Payload with one BlockPos naming the door to toggle, encoded and decoded as a single packed
 * block position.
 */
package syvilor.network.door;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks to open or close the door at pos.
 */
public record ToggleDoorPacket(BlockPos pos) implements CustomPacketPayload {

    /**
     * Channel id under the syvilor namespace.
     */
    public static final Type<ToggleDoorPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "toggle_door"));

    public static final StreamCodec<FriendlyByteBuf, ToggleDoorPacket> STREAM_CODEC =
            StreamCodec.of(ToggleDoorPacket::encode, ToggleDoorPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, ToggleDoorPacket packet) {
        // writeBlockPos packs x, y and z into one long.
        buf.writeBlockPos(packet.pos);
    }

    private static ToggleDoorPacket decode(FriendlyByteBuf buf) {
        return new ToggleDoorPacket(buf.readBlockPos());
    }
}
