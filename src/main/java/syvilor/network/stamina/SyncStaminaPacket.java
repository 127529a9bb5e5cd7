/*
 * Sends the player's stamina and its current maximum to the client as two floats, so the client
 * has both the level and the cap it is measured against.
 */
package syvilor.network.stamina;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The player's stamina and its current maximum.
 */
public record SyncStaminaPacket(float stamina, float max) implements CustomPacketPayload {

    public static final Type<SyncStaminaPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_stamina"));

    public static final StreamCodec<FriendlyByteBuf, SyncStaminaPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeFloat(p.stamina);
                buf.writeFloat(p.max);
            },
            buf -> new SyncStaminaPacket(buf.readFloat(), buf.readFloat()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
