/*
 * Serializes a death summary as a custom payload under syvilor:death_info. The codec writes the
 * three strings, then the distance as a double, then the two flags, in record-component order.
 * Decoding reads them back in that same order and calls the canonical constructor, so adding or
 * reordering a component means changing the record and the codec together.
 */
package syvilor.network.death;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Death summary: killer, location, weapon, distance, and the MIA and
 * boss-killer flags, sent as plain text and primitives.
 */
public record DeathInfoPayload(String killerName, String deathLocation, String weaponName,
                               double distance, boolean isMia, boolean killerIsBoss)
        implements CustomPacketPayload {

    public static final Type<DeathInfoPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "death_info"));

    /**
     * Each codec and accessor pair fills one constructor argument by position; putting two pairs
     * of the same type in the wrong order would silently swap those fields.
     */
    public static final StreamCodec<ByteBuf, DeathInfoPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, DeathInfoPayload::killerName,
            ByteBufCodecs.STRING_UTF8, DeathInfoPayload::deathLocation,
            ByteBufCodecs.STRING_UTF8, DeathInfoPayload::weaponName,
            ByteBufCodecs.DOUBLE, DeathInfoPayload::distance,
            ByteBufCodecs.BOOL, DeathInfoPayload::isMia,
            ByteBufCodecs.BOOL, DeathInfoPayload::killerIsBoss,
            DeathInfoPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
