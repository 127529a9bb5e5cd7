/*
 * Carries one float telling a client how strongly to play the hit screen effect.
 */
package syvilor.network.medical;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Plays the incoming-hit screen effect, scaled by intensity.
 */
public record HitHudEffectPayload(float intensity) implements CustomPacketPayload {

    public static final Type<HitHudEffectPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "hit_hud_effect"));

    public static final StreamCodec<FriendlyByteBuf, HitHudEffectPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The float is sent raw in four bytes with no range check, so any value, including
                // a negative one, arrives exactly as written.
                buf.writeFloat(p.intensity);
            },
            buf -> new HitHudEffectPayload(buf.readFloat()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
