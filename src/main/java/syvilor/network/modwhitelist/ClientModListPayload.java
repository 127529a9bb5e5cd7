/*
 * Carries a client's mod ids to the server on the mod_whitelist channel. Writing caps the list at
 * MAX_MODS entries and each id at MAX_MOD_ID_LENGTH characters. Reading rejects any count outside
 * 0 to MAX_MODS with a DecoderException before the array is allocated, so an announced count
 * cannot size the allocation beyond that bound.
 */
package syvilor.network.modwhitelist;

import io.netty.handler.codec.DecoderException;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record ClientModListPayload(String[] modIds) implements CustomPacketPayload {

    public static final int MAX_MODS = 512;
    public static final int MAX_MOD_ID_LENGTH = 128;

    public static final Type<ClientModListPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "mod_whitelist"));

    public static final StreamCodec<FriendlyByteBuf, ClientModListPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, packet) -> {
                        // For example, a client with 600 mods sends a count of 512 and only the
                        // first 512 ids.
                        int count = Math.min(packet.modIds().length, MAX_MODS);
                        buf.writeVarInt(count);
                        for (int i = 0; i < count; i++) {
                            buf.writeUtf(packet.modIds()[i], MAX_MOD_ID_LENGTH);
                        }
                    },
                    buf -> {
                        int count = buf.readVarInt();
                        // A negative count is possible because the value is a raw varint from the
                        // other side.
                        if (count < 0 || count > MAX_MODS) {
                            throw new DecoderException(
                                    "Mod list of " + count + " entries, at most " + MAX_MODS + " allowed");
                        }
                        String[] ids = new String[count];
                        for (int i = 0; i < count; i++) {
                            // readUtf fails on an id longer than the limit, which aborts decoding
                            // of the whole payload.
                            ids[i] = buf.readUtf(MAX_MOD_ID_LENGTH);
                        }
                        return new ClientModListPayload(ids);
                    }
            );

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
