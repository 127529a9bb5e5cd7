/*
 * Carries the seconds left on the current extraction countdown as one float field. The codec sends
 * it through a one-field composite, so this record only declares the value and its TYPE.
 */
package syvilor.network.extraction;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Seconds left on the extraction countdown of the point the player stands in; 0 when none runs.
 */
public record ExtractionSyncPayload(float secondsLeft) implements CustomPacketPayload {

    public static final Type<ExtractionSyncPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "extraction_sync")
    );

    /**
     * A four-byte float keeps fractional seconds, so the client can show a countdown finer than
     * whole seconds, such as 3.5.
     */
    public static final StreamCodec<FriendlyByteBuf, ExtractionSyncPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.FLOAT, ExtractionSyncPayload::secondsLeft,
        ExtractionSyncPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
