package syvilor.network.grenade;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Tells the client its drawn or cooked grenade is gone, so the cook state is cleared. Carries no data.
 */
public record GrenadeCookCancelPacket() implements CustomPacketPayload {

    public static final GrenadeCookCancelPacket INSTANCE = new GrenadeCookCancelPacket();

    public static final Type<GrenadeCookCancelPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "grenade_cook_cancel"));

    public static final StreamCodec<FriendlyByteBuf, GrenadeCookCancelPacket> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
