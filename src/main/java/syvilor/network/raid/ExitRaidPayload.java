package syvilor.network.raid;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks to leave the raid the player survived or walked out of and return to the safe zone. Carries no data.
 */
public record ExitRaidPayload() implements CustomPacketPayload {

    public static final ExitRaidPayload INSTANCE = new ExitRaidPayload();

    public static final Type<ExitRaidPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "exit_raid"));

    public static final StreamCodec<FriendlyByteBuf, ExitRaidPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
