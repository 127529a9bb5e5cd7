/*
 * Carries a client request to move an item from one of the sender's zones into an open loot
 * container, as a custom payload routed by TYPE and serialized through STREAM_CODEC. The codec
 * writes the container position, the source zone name and four ints in record order, and decode
 * reads them back in that same order.
 */
package syvilor.network.lootcontainer;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Puts an item from one of the sender's zones (EQUIP, POCKET, RIG, BACKPACK, POUCH at srcX/srcY)
 * into the open loot container at dstX/dstY; a cell of -1,-1 lets the server pick one.
 */
public record PutContainerItemPacket(
        BlockPos containerPos,
        String srcZone,
        int srcX,
        int srcY,
        int dstX,
        int dstY
) implements CustomPacketPayload {

    public static final Type<PutContainerItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "put_container_item"));

    public static final StreamCodec<FriendlyByteBuf, PutContainerItemPacket> STREAM_CODEC =
            StreamCodec.of(PutContainerItemPacket::encode, PutContainerItemPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * The write order here is the wire format, so decode must read exactly these six values in
     * this sequence or every later field is misread.
     */
    private static void encode(FriendlyByteBuf buf, PutContainerItemPacket packet) {
        buf.writeBlockPos(packet.containerPos);
        buf.writeUtf(packet.srcZone);
        buf.writeInt(packet.srcX);
        buf.writeInt(packet.srcY);
        buf.writeInt(packet.dstX);
        buf.writeInt(packet.dstY);
    }

    /**
     * Nothing here checks the zone name or the coordinates, so -1 cells and any zone string reach
     * the receiver exactly as the client sent them.
     */
    private static PutContainerItemPacket decode(FriendlyByteBuf buf) {
        BlockPos containerPos = buf.readBlockPos();
        String srcZone = buf.readUtf();
        int srcX = buf.readInt();
        int srcY = buf.readInt();
        int dstX = buf.readInt();
        int dstY = buf.readInt();
        return new PutContainerItemPacket(containerPos, srcZone, srcX, srcY, dstX, dstY);
    }
}
