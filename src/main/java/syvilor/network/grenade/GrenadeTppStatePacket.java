package syvilor.network.grenade;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * A player's grenade state, for the clients that see them in third person. The player is named
 * by their entity id.
 */
public record GrenadeTppStatePacket(int entityId, Phase phase) implements CustomPacketPayload {

    /**
     * NONE: no grenade in hand; DRAWN: held; ARMED: held with the pin pulled; THROW_LEFT and
     * THROW_RIGHT: the far and near throws. Sent as an ordinal, so new constants go at the end.
     */
    public enum Phase { NONE, DRAWN, ARMED, THROW_LEFT, THROW_RIGHT }

    public static final Type<GrenadeTppStatePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "grenade_tpp_state"));

    public static final StreamCodec<FriendlyByteBuf, GrenadeTppStatePacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeVarInt(p.entityId);
                buf.writeEnum(p.phase);
            },
            buf -> new GrenadeTppStatePacket(buf.readVarInt(), buf.readEnum(Phase.class)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
