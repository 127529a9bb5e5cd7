/*
 * Carries one recipe id from client to server as a single length-prefixed UTF-8 string; the codec
 * writes and reads only that field.
 */
package syvilor.network.hideout;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks to start crafting a hideout recipe.
 */
public record CraftItemPacket(String recipeId) implements CustomPacketPayload {

    public static final Type<CraftItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "craft_item"));

    /**
     * writeUtf and readUtf here use the buffer's default maximum length, so an over-long id fails
     * when written or read.
     */
    public static final StreamCodec<FriendlyByteBuf, CraftItemPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUtf(p.recipeId);
            },
            buf -> new CraftItemPacket(buf.readUtf()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
