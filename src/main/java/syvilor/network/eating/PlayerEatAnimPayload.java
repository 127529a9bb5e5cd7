package syvilor.network.eating;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Tells the players tracking an eater that it started or stopped eating, with the action's label.
 * The entity is named by its network id.
 */
public record PlayerEatAnimPayload(int entityId, boolean eating, String label) implements CustomPacketPayload {

    public static final Type<PlayerEatAnimPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "player_eat_anim"));

    public static final StreamCodec<FriendlyByteBuf, PlayerEatAnimPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.entityId);
                buf.writeBoolean(p.eating);
                buf.writeUtf(p.label == null ? "" : p.label);
            },
            buf -> new PlayerEatAnimPayload(buf.readVarInt(), buf.readBoolean(), buf.readUtf())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
