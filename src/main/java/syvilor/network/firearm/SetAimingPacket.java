/*
 * Sends a single aiming flag from client to server as a one-field record. The type id below is how
 * the receiving side matches the payload to its handler.
 */
package syvilor.network.firearm;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Tells the server whether the player aims down sights.
 */
public record SetAimingPacket(boolean aiming) implements CustomPacketPayload {

    public static final Type<SetAimingPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "set_aiming")
    );

    /**
     * The codec writes and reads one boolean and nothing else, so the whole payload is a single
     * byte and a stale reading is simply replaced by the next packet.
     */
    public static final StreamCodec<FriendlyByteBuf, SetAimingPacket> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> buf.writeBoolean(p.aiming),
        buf -> new SetAimingPacket(buf.readBoolean())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
