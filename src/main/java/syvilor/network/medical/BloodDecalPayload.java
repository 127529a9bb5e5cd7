/*
 * Tells clients where to draw a blood drop, as three doubles that an inline codec writes and reads
 * in x, y, z order.
 */
package syvilor.network.medical;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A blood drop on the ground at a position, for nearby clients to draw.
 */
public record BloodDecalPayload(double x, double y, double z) implements CustomPacketPayload {

    public static final Type<BloodDecalPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "blood_decal"));

    public static final StreamCodec<FriendlyByteBuf, BloodDecalPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // Full doubles keep the exact world position, and the three values take 24 bytes.
                buf.writeDouble(p.x);
                buf.writeDouble(p.y);
                buf.writeDouble(p.z);
            },
            buf -> new BloodDecalPayload(buf.readDouble(), buf.readDouble(), buf.readDouble()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
