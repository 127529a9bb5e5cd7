package syvilor.network.auth;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Tells the client to open the faction screen, for a player with no character yet. Carries no data; receiving it is the signal.
 */
public record OpenFactionScreenPacket() implements CustomPacketPayload {

    public static final OpenFactionScreenPacket INSTANCE = new OpenFactionScreenPacket();

    public static final Type<OpenFactionScreenPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "open_faction_screen"));

    public static final StreamCodec<FriendlyByteBuf, OpenFactionScreenPacket> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
