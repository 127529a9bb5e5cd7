package syvilor.network.raid;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks to restore the player's body parts after a raid they survived or left. Carries no data.
 */
public record ResetBodyPartsPayload() implements CustomPacketPayload {

    public static final ResetBodyPartsPayload INSTANCE = new ResetBodyPartsPayload();

    public static final Type<ResetBodyPartsPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "reset_body_parts"));

    public static final StreamCodec<FriendlyByteBuf, ResetBodyPartsPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
