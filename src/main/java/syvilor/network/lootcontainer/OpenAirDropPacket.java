/*
 * Carries the id of the air-drop entity a client wants to open, as one custom payload under the
 * syvilor namespace.
 */
package syvilor.network.lootcontainer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Requests opening a landed air-drop. The client only needs to send the entity id.
 */
public record OpenAirDropPacket(int entityId) implements CustomPacketPayload {

    public static final Type<OpenAirDropPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "open_air_drop"));
    /**
     * The id goes over the wire as a VarInt, so small ids take fewer bytes; the decoder reads
     * exactly the one value the encoder writes.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenAirDropPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeVarInt(p.entityId),
            buf -> new OpenAirDropPacket(buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
