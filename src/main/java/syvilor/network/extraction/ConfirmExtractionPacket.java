/*
 * Network payload with no fields, registered under the id syvilor:confirm_extraction.
 */
package syvilor.network.extraction;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ConfirmExtractionPacket() implements CustomPacketPayload {

    public static final Type<ConfirmExtractionPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "confirm_extraction")
    );

    /**
     * StreamCodec.unit writes no bytes and always decodes to this one shared instance, so the
     * packet's arrival is the whole message.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ConfirmExtractionPacket> STREAM_CODEC =
        StreamCodec.unit(new ConfirmExtractionPacket());

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
