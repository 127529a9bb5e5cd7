/*
 * Carries a single item id under syvilor:identify_item; the codec writes only that resource
 * location and reads it back into a new packet.
 */
package syvilor.network.discovery;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record IdentifyItemPacket(ResourceLocation itemId) implements CustomPacketPayload {
    /**
     * The namespace and path together form the channel id, which both sides must register
     * identically.
     */
    public static final Type<IdentifyItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "identify_item"));

    public static final StreamCodec<RegistryFriendlyByteBuf, IdentifyItemPacket> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> buf.writeResourceLocation(packet.itemId),
                    buf -> new IdentifyItemPacket(buf.readResourceLocation()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
