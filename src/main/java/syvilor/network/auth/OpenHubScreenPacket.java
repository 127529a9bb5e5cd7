package syvilor.network.auth;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Tells the client to open the safe-zone hub. Carries no data; receiving it is the signal.
 */
public record OpenHubScreenPacket() implements CustomPacketPayload {

    public static final OpenHubScreenPacket INSTANCE = new OpenHubScreenPacket();

    public static final Type<OpenHubScreenPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "open_hub_screen"));

    public static final StreamCodec<FriendlyByteBuf, OpenHubScreenPacket> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
