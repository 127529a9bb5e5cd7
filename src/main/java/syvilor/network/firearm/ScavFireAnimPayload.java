package syvilor.network.firearm;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Tells nearby clients that a scav fired or threw, so its model plays the one-shot animation. The entity is named by its network id.
 */
public record ScavFireAnimPayload(int entityId) implements CustomPacketPayload {

    public static final Type<ScavFireAnimPayload> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "scav_fire_anim")
    );

    public static final StreamCodec<FriendlyByteBuf, ScavFireAnimPayload> STREAM_CODEC = StreamCodec.of(
        (buf, p) -> buf.writeVarInt(p.entityId),
        buf -> new ScavFireAnimPayload(buf.readVarInt())
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
