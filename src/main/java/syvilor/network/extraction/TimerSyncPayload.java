/*
 * Carries the raid's remaining seconds as a single VarInt field. TimerSyncPayloadHandler treats
 * the first value of a raid as the raid's total and treats 0 as the end of the raid.
 */
package syvilor.network.extraction;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

/**
 * Seconds left on the player's raid timer, sent once a second while the raid runs.
 */
public record TimerSyncPayload(int timeRemaining) implements CustomPacketPayload {

    public static final Type<TimerSyncPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "timer_sync")
    );

    /**
     * With VAR_INT, small counts take fewer bytes; for example, 1800 seconds needs 2 bytes instead
     * of the 4 a plain int would use.
     */
    public static final StreamCodec<FriendlyByteBuf, TimerSyncPayload> CODEC = StreamCodec.composite(
        ByteBufCodecs.VAR_INT, TimerSyncPayload::timeRemaining,
        TimerSyncPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
