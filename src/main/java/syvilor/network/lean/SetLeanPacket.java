/*
 * Carries only the requested LeanState, written as its ordinal; no player id is sent because the
 * handling context supplies the sender.
 */
package syvilor.network.lean;

import syvilor.lean.LeanState;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks the server to lean the player left, right or back to upright.
 */
public record SetLeanPacket(LeanState lean) implements CustomPacketPayload {

    public static final Type<SetLeanPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "set_lean"));

    /**
     * Ordinal encoding means LeanState constants must keep the same order on client and server; an
     * ordinal out of range fails to decode.
     */
    public static final StreamCodec<FriendlyByteBuf, SetLeanPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeEnum(p.lean);
            },
            buf -> new SetLeanPacket(buf.readEnum(LeanState.class)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
