package syvilor.network.hideout;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries the whole crafting recipe config as one JSON string, which the client loads in place of its own.
 */
public record SyncCraftingConfigPacket(String json) implements CustomPacketPayload {

    public static final Type<SyncCraftingConfigPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_crafting_config"));

    public static final StreamCodec<FriendlyByteBuf, SyncCraftingConfigPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUtf(p.json, Integer.MAX_VALUE);
            },
            buf -> new SyncCraftingConfigPacket(buf.readUtf(Integer.MAX_VALUE)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
