/*
 * Carries a request to move a stash item into a container item as six fields. encode writes them
 * in declaration order and decode reads them back in that order, so the two methods must change
 * together. STREAM_CODEC pairs them under the payload id in TYPE.
 */
package syvilor.network.grid;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Puts the stash item at stashX/stashY into a container item. targetZone names the grid holding
 * the container (STASH, RIG, BACKPACK, POUCH) and containerX/containerY its cell; the item goes to
 * the first spot inside it that fits.
 */
public record MoveStashItemIntoContainerPacket(
        int stashX,
        int stashY,
        String targetZone,
        int containerX,
        int containerY,
        boolean rotated
) implements CustomPacketPayload {

    public static final Type<MoveStashItemIntoContainerPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_stash_item_into_container"));

    public static final StreamCodec<FriendlyByteBuf, MoveStashItemIntoContainerPacket> STREAM_CODEC =
            StreamCodec.of(MoveStashItemIntoContainerPacket::encode,
                            MoveStashItemIntoContainerPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, MoveStashItemIntoContainerPacket packet) {
        buf.writeInt(packet.stashX);
        buf.writeInt(packet.stashY);
        // targetZone is written as a VarInt length followed by its UTF-8 bytes, so "STASH" takes 6
        // bytes and the whole message 4×4 + 6 + 1 = 23 bytes.
        buf.writeUtf(packet.targetZone);
        buf.writeInt(packet.containerX);
        buf.writeInt(packet.containerY);
        buf.writeBoolean(packet.rotated);
    }

    private static MoveStashItemIntoContainerPacket decode(FriendlyByteBuf buf) {
        int stashX = buf.readInt();
        int stashY = buf.readInt();
        // With no limit given, readUtf applies FriendlyByteBuf's default maximum string length;
        // the text passes on unchanged, so it must match the handler's zone names exactly, case
        // included.
        String targetZone = buf.readUtf();
        int containerX = buf.readInt();
        int containerY = buf.readInt();
        boolean rotated = buf.readBoolean();
        return new MoveStashItemIntoContainerPacket(stashX, stashY, targetZone, containerX,
                containerY, rotated);
    }
}
