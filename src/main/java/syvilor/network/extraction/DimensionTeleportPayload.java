/*
 * Carries a request from the client asking the server to deploy the sender to a named map. It
 * holds a single string, and CODEC builds it with StreamCodec.composite from one field, so no
 * hand-written encode or decode is needed.
 */
package syvilor.network.extraction;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks the server to deploy the sender to a raid on the named map.
 */
public record DimensionTeleportPayload(String mapName) implements CustomPacketPayload {

    public static final Type<DimensionTeleportPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "dimension_teleport")
    );

    /**
     * STRING_UTF8 writes a length prefix followed by the UTF-8 bytes, so a map name may hold any
     * characters.
     */
    public static final StreamCodec<FriendlyByteBuf, DimensionTeleportPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.STRING_UTF8, DimensionTeleportPayload::mapName,
        DimensionTeleportPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
