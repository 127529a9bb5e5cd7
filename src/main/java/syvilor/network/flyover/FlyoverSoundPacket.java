/*
 * Payload describing one plane flyover for sound playback: id, position, horizontal direction,
 * speed and flight length in ticks. It is serialised through a FriendlyByteBuf by a paired encode
 * and decode that must keep the same field order.
 */
package syvilor.network.flyover;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Direction has only X and Z components, so no vertical heading travels with the packet.
 */
public record FlyoverSoundPacket(int planeId, double x, double y, double z,
                                 double dirX, double dirZ,
                                 double speed, int flightTicks) implements CustomPacketPayload {

    public static final Type<FlyoverSoundPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "flyover_sound"));
    public static final StreamCodec<FriendlyByteBuf, FlyoverSoundPacket> STREAM_CODEC = StreamCodec.of(
            (buf, packet) -> encode(buf, packet),
            buf -> decode(buf));

    /**
     * Ids and tick counts go as varints and everything else as doubles; decode reads them back in
     * this exact order.
     */
    private static void encode(FriendlyByteBuf buf, FlyoverSoundPacket packet) {
        buf.writeVarInt(packet.planeId);
        buf.writeDouble(packet.x);
        buf.writeDouble(packet.y);
        buf.writeDouble(packet.z);
        buf.writeDouble(packet.dirX);
        buf.writeDouble(packet.dirZ);
        buf.writeDouble(packet.speed);
        buf.writeVarInt(packet.flightTicks);
    }

    /**
     * Arguments are read left to right, mirroring the order encode wrote them.
     */
    private static FlyoverSoundPacket decode(FriendlyByteBuf buf) {
        return new FlyoverSoundPacket(
                buf.readVarInt(),
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
