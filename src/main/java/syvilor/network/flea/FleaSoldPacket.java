package syvilor.network.flea;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Tells an online seller that units of one of their offers sold: the item's name, how many, and
 * what they brought in total.
 */
public record FleaSoldPacket(String itemName, int quantity, long total) implements CustomPacketPayload {

    public static final Type<FleaSoldPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "flea_sold"));

    public static final StreamCodec<FriendlyByteBuf, FleaSoldPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUtf(p.itemName == null ? "" : p.itemName);
                buf.writeVarInt(p.quantity);
                buf.writeVarLong(p.total);
            },
            buf -> new FleaSoldPacket(buf.readUtf(), buf.readVarInt(), buf.readVarLong()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
