package syvilor.network.firearm;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Tells nearby clients that a player fired, so its model plays the fire animation. The entity is named by its network id.
 */
public record PlayerFireAnimPayload(int entityId) implements CustomPacketPayload {

    public static final Type<PlayerFireAnimPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "player_fire_anim")
    );

    public static final StreamCodec<FriendlyByteBuf, PlayerFireAnimPayload> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> buf.writeVarInt(p.entityId),
        buf -> new PlayerFireAnimPayload(buf.readVarInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
