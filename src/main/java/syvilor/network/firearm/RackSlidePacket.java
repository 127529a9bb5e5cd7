package syvilor.network.firearm;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks the server to rack the active weapon's slide or bolt, or to clear it when jammed. Carries
 * no data.
 */
public record RackSlidePacket() implements CustomPacketPayload {

    public static final RackSlidePacket INSTANCE = new RackSlidePacket();

    public static final Type<RackSlidePacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "rack_slide")
    );

    public static final StreamCodec<FriendlyByteBuf, RackSlidePacket> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
