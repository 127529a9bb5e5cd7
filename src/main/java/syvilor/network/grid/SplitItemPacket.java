package syvilor.network.grid;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Splits amount off the stack at the source cell onto the target cell. Zones are numbered as in
 * ContainerSplit (0 stash, 1 rig, 2 backpack, 3 pocket, 4 pouch, 5 loot container); for a pocket x
 * is the slot. containerPos names the loot container and is null when neither side is one.
 */
public record SplitItemPacket(
        int source,
        int sourceX,
        int sourceY,
        int target,
        int targetX,
        int targetY,
        int amount,
        BlockPos containerPos
) implements CustomPacketPayload {

    public static final Type<SplitItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "split_item"));

    public static final StreamCodec<FriendlyByteBuf, SplitItemPacket> STREAM_CODEC =
            StreamCodec.of(SplitItemPacket::encode, SplitItemPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, SplitItemPacket packet) {
        buf.writeInt(packet.source);
        buf.writeInt(packet.sourceX);
        buf.writeInt(packet.sourceY);
        buf.writeInt(packet.target);
        buf.writeInt(packet.targetX);
        buf.writeInt(packet.targetY);
        buf.writeInt(packet.amount);
        // A presence flag comes before the optional position.
        buf.writeBoolean(packet.containerPos != null);
        if (packet.containerPos != null) buf.writeBlockPos(packet.containerPos);
    }

    private static SplitItemPacket decode(FriendlyByteBuf buf) {
        int source = buf.readInt();
        int sourceX = buf.readInt();
        int sourceY = buf.readInt();
        int target = buf.readInt();
        int targetX = buf.readInt();
        int targetY = buf.readInt();
        int amount = buf.readInt();
        BlockPos containerPos = buf.readBoolean() ? buf.readBlockPos() : null;
        return new SplitItemPacket(source, sourceX, sourceY, target, targetX, targetY, amount,
                containerPos);
    }
}
