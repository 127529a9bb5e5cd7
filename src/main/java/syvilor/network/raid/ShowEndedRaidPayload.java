package syvilor.network.raid;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Tells the client the player's raid ended in survival, for the ended-raid screen. Carries no data.
 */
public record ShowEndedRaidPayload() implements CustomPacketPayload {

    public static final ShowEndedRaidPayload INSTANCE = new ShowEndedRaidPayload();

    public static final Type<ShowEndedRaidPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "show_ended_raid"));

    public static final StreamCodec<FriendlyByteBuf, ShowEndedRaidPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
