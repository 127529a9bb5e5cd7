/*
 * Client request that names the corpse to open by entity id, its only field, sent as a VarInt.
 */
package syvilor.network.corpse;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks to open (and search) the corpse with the given entity id.
 */
public record OpenCorpsePacket(int entityId) implements CustomPacketPayload {

    public static final Type<OpenCorpsePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "open_corpse"));

    /**
     * Encodes and decodes the single id field.
     */
    public static final StreamCodec<FriendlyByteBuf, OpenCorpsePacket> STREAM_CODEC =
            StreamCodec.of(OpenCorpsePacket::encode, OpenCorpsePacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, OpenCorpsePacket packet) {
        buf.writeVarInt(packet.entityId);
    }

    /**
     * The id is only a number here; the handler checks that it names a corpse within reach.
     */
    private static OpenCorpsePacket decode(FriendlyByteBuf buf) {
        return new OpenCorpsePacket(buf.readVarInt());
    }
}
