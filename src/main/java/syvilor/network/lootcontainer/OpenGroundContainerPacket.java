/*
 * Carries the entity id of a container item lying on the ground from client to server, where
 * OpenGroundContainerPacketHandler opens it or starts its search.
 */
package syvilor.network.lootcontainer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks to open (and search) the container item lying on the ground as the given entity.
 */
public record OpenGroundContainerPacket(int entityId) implements CustomPacketPayload {

    public static final Type<OpenGroundContainerPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "open_ground_container"));

    public static final StreamCodec<FriendlyByteBuf, OpenGroundContainerPacket> STREAM_CODEC =
            StreamCodec.of(OpenGroundContainerPacket::encode, OpenGroundContainerPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, OpenGroundContainerPacket packet) {
        // The id is sent as a VarInt, so small ids take fewer bytes; decode must read it with
        // readVarInt to match.
        buf.writeVarInt(packet.entityId);
    }

    private static OpenGroundContainerPacket decode(FriendlyByteBuf buf) {
        return new OpenGroundContainerPacket(buf.readVarInt());
    }
}
