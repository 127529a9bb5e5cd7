/*
 * Sends the full starter-kit config to the client as one JSON string in a single payload.
 */
package syvilor.network.starter;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries the whole starter-kit config as one JSON string, which the client loads in place of its own.
 */
public record SyncStarterKitConfigPacket(String json) implements CustomPacketPayload {

    public static final Type<SyncStarterKitConfigPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_starter_kit_config"));

    public static final StreamCodec<FriendlyByteBuf, SyncStarterKitConfigPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // Integer.MAX_VALUE lifts writeUtf's default length limit so a large config is not
                // rejected. readUtf uses the same bound so it accepts whatever was written.
                buf.writeUtf(p.json, Integer.MAX_VALUE);
            },
            buf -> new SyncStarterKitConfigPacket(buf.readUtf(Integer.MAX_VALUE)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
