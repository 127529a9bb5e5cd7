package syvilor.network.firearm;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A floating damage number for the shooter: where it shows, the damage dealt, the body part hit
 * (a BodyPart ordinal) and the round's item id ("" when unknown).
 */
public record DamageNumberPayload(
    double x, double y, double z,
    float damage,
    byte bodyPart,
    String ammoKey
) implements CustomPacketPayload {

    public static final Type<DamageNumberPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "damage_number")
    );

    public static final StreamCodec<FriendlyByteBuf, DamageNumberPayload> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> {
            buf.writeDouble(p.x);
            buf.writeDouble(p.y);
            buf.writeDouble(p.z);
            buf.writeFloat(p.damage);
            buf.writeByte(p.bodyPart);
            buf.writeUtf(p.ammoKey == null ? "" : p.ammoKey);
        },
        buf -> new DamageNumberPayload(buf.readDouble(), buf.readDouble(), buf.readDouble(),
            buf.readFloat(), buf.readByte(), buf.readUtf())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
