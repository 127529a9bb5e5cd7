/*
 * Sends one breath-holding flag from client to server. It has the same one-field shape as the
 * aiming flag but its own type id, so the two states travel and are handled separately.
 */
package syvilor.network.firearm;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Tells the server whether the player holds their breath while aiming.
 */
public record SetHoldBreathPacket(boolean holding) implements CustomPacketPayload {

    public static final Type<SetHoldBreathPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "set_hold_breath")
    );

    /**
     * The codec writes and reads exactly one boolean, so the payload is one byte and each packet
     * fully states the current hold.
     */
    public static final StreamCodec<FriendlyByteBuf, SetHoldBreathPacket> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> buf.writeBoolean(p.holding),
        buf -> new SetHoldBreathPacket(buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
