/*
 * Carries one bayonet strike from the client: a flag choosing stab or chop, the blade tip position
 * and a direction vector, all written and read in that order.
 */
package syvilor.network.melee;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A bayonet strike: heavy for a stab, light for a chop, from the blade tip along the direction the client computed.
 */
public record MeleeAttackPacket(boolean heavy, double tipX, double tipY, double tipZ, double dirX, double dirY, double dirZ) implements CustomPacketPayload {

    public static final Type<MeleeAttackPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "melee_attack"));

    public static final StreamCodec<FriendlyByteBuf, MeleeAttackPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The flag goes first and the six doubles follow. The decoder's reads, evaluated
                // left to right, must keep this order or the tip and direction values shift.
                buf.writeBoolean(p.heavy);
                buf.writeDouble(p.tipX);
                buf.writeDouble(p.tipY);
                buf.writeDouble(p.tipZ);
                // The direction is sent as the client built it, and nothing here normalizes it or
                // checks its length.
                buf.writeDouble(p.dirX);
                buf.writeDouble(p.dirY);
                buf.writeDouble(p.dirZ);
            },
            buf -> new MeleeAttackPacket(buf.readBoolean(), buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
