package syvilor.network.firearm;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks the server to move the active weapon to its next firing mode. Carries no data.
 */
public record CycleFireModePacket() implements CustomPacketPayload {

    public static final CycleFireModePacket INSTANCE = new CycleFireModePacket();

    public static final Type<CycleFireModePacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "cycle_fire_mode")
    );

    public static final StreamCodec<FriendlyByteBuf, CycleFireModePacket> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
