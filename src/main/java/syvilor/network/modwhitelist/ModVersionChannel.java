package syvilor.network.modwhitelist;

import java.util.Locale;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A channel whose id carries this build's mod version. A client registers it like every other
 * payload, so the server sees the same channel only on a client of the same version. Nothing is
 * ever sent on it.
 */
public record ModVersionChannel() implements CustomPacketPayload {

    public static final ModVersionChannel INSTANCE = new ModVersionChannel();

    public static final Type<ModVersionChannel> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "version/" + pathSafe(ClientModCheck.localVersion())));

    public static final StreamCodec<FriendlyByteBuf, ModVersionChannel> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    /** Resource paths allow only [a-z0-9/._-], so anything else in the version becomes '_'. */
    private static String pathSafe(String version) {
        return version.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9._-]", "_");
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
