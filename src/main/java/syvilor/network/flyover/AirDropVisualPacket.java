/*
 * Payload for a client-side airdrop crate visual, carrying the crate id, position, landed and gone
 * flags and a variant number, written to and read from a FriendlyByteBuf by a paired encode and
 * decode.
 */
package syvilor.network.flyover;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Announces (or retires) a client visual airdrop crate.
 */
public record AirDropVisualPacket(int crateId,
                                  double x, double y, double z,
                                  boolean landed, boolean gone, int variant) implements CustomPacketPayload {

    public static final Type<AirDropVisualPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "air_drop_visual"));

    public static final StreamCodec<FriendlyByteBuf, AirDropVisualPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> encode(buf, packet),
            buf -> decode(buf));

    /**
     * Field order here must match decode exactly: varint id, three doubles, two booleans, varint
     * variant. Reordering either side corrupts every later field.
     */
    private static void encode(FriendlyByteBuf buf, AirDropVisualPacket packet) {
        buf.writeVarInt(packet.crateId);
        buf.writeDouble(packet.x);
        buf.writeDouble(packet.y);
        buf.writeDouble(packet.z);
        buf.writeBoolean(packet.landed);
        buf.writeBoolean(packet.gone);
        buf.writeVarInt(packet.variant);
    }

    /**
     * Constructor arguments are evaluated left to right, so the reads happen in the same order
     * encode wrote them.
     */
    private static AirDropVisualPacket decode(FriendlyByteBuf buf) {
        return new AirDropVisualPacket(buf.readVarInt(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readBoolean(), buf.readBoolean(), buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
