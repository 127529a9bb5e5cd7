/*
 * Defines a cancel request with no fields under syvilor:cancel_identify. Its codec writes and
 * reads no bytes, so the packet carries meaning only through its type id arriving.
 */
package syvilor.network.discovery;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CancelIdentifyPacket() implements CustomPacketPayload {
    /**
     * Reused for every send and every decode, which works because an empty record has no state
     * that could differ between instances.
     */
    public static final CancelIdentifyPacket INSTANCE = new CancelIdentifyPacket();
    public static final Type<CancelIdentifyPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "cancel_identify"));

    // No payload data: encoding writes nothing, decoding returns the shared instance.
    public static final StreamCodec<RegistryFriendlyByteBuf, CancelIdentifyPacket> STREAM_CODEC =
            StreamCodec.of((buf, packet) -> {
            }, buf -> INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
