/*
 * Carries a quick-move request out of a nested container as five fields plus one block position.
 * encode and decode walk the record components in declaration order, and STREAM_CODEC pairs them
 * under TYPE's id.
 */
package syvilor.network.grid;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Quick-moves the item at itemX/itemY of the container lying at hostX/hostY of hostZone into the
 * sender's own gear. containerPos addresses a CONTAINER host and is BlockPos.ZERO otherwise.
 */
public record QuickMoveFromContainerPacket(
        String hostZone,
        int hostX,
        int hostY,
        int itemX,
        int itemY,
        BlockPos containerPos
) implements CustomPacketPayload {

    public static final Type<QuickMoveFromContainerPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "quick_move_from_container"));

    public static final StreamCodec<FriendlyByteBuf, QuickMoveFromContainerPacket> STREAM_CODEC =
            StreamCodec.of(QuickMoveFromContainerPacket::encode,
                            QuickMoveFromContainerPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, QuickMoveFromContainerPacket packet) {
        // hostZone leads the message as a VarInt length plus UTF-8 bytes. For "CONTAINER" that is
        // 10 bytes, bringing the total to 10 + 16 + 8 = 34 bytes.
        buf.writeUtf(packet.hostZone);
        buf.writeInt(packet.hostX);
        buf.writeInt(packet.hostY);
        buf.writeInt(packet.itemX);
        buf.writeInt(packet.itemY);
        // writeBlockPos packs the position into one 8-byte long with no presence flag, so
        // containerPos must not be null here. Hosts other than CONTAINER send BlockPos.ZERO
        // instead, which still costs 8 bytes.
        buf.writeBlockPos(packet.containerPos);
    }

    private static QuickMoveFromContainerPacket decode(FriendlyByteBuf buf) {
        String hostZone = buf.readUtf();
        int hostX = buf.readInt();
        int hostY = buf.readInt();
        int itemX = buf.readInt();
        int itemY = buf.readInt();
        BlockPos containerPos = buf.readBlockPos();
        return new QuickMoveFromContainerPacket(hostZone, hostX, hostY, itemX, itemY, containerPos);
    }
}
