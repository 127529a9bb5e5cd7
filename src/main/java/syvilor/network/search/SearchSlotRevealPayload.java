/*
 * Describes one revealed slot of a searched container for the client: the block position, the
 * item's top-left grid cell and footprint, whether it is rotated or empty, and the item as an NBT
 * tag. encode writes the eight fields in declaration order and decode reads them back in exactly
 * that order, so the two methods must always change together.
 */
package syvilor.network.search;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Reveals one slot of the container at pos: the item's top-left cell, its footprint on the grid
 * (already swapped when rotated) and the item itself. empty marks a slot with nothing in it, whose
 * stackTag is then an empty tag.
 */
public record SearchSlotRevealPayload(
        BlockPos pos,
        int gridX,
        int gridY,
        int width,
        int height,
        boolean rotated,
        boolean empty,
        CompoundTag stackTag
) implements CustomPacketPayload {

    public static final Type<SearchSlotRevealPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "search_slot_reveal"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SearchSlotRevealPayload> STREAM_CODEC =
            StreamCodec.of(SearchSlotRevealPayload::encode, SearchSlotRevealPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, SearchSlotRevealPayload packet) {
        buf.writeBlockPos(packet.pos);
        // Grid coordinates and sizes go out as VarInts, which take one byte for values up to 127
        // and more for larger ones; a negative value takes five bytes.
        buf.writeVarInt(packet.gridX);
        buf.writeVarInt(packet.gridY);
        buf.writeVarInt(packet.width);
        buf.writeVarInt(packet.height);
        buf.writeBoolean(packet.rotated);
        buf.writeBoolean(packet.empty);
        // The stack goes last as an NBT tag; an empty slot still sends an empty tag rather than
        // leaving it out, so decode always has a tag to read.
        buf.writeNbt(packet.stackTag);
    }

    private static SearchSlotRevealPayload decode(RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        int gridX = buf.readVarInt();
        int gridY = buf.readVarInt();
        int width = buf.readVarInt();
        int height = buf.readVarInt();
        boolean rotated = buf.readBoolean();
        boolean empty = buf.readBoolean();
        CompoundTag stackTag = buf.readNbt();
        return new SearchSlotRevealPayload(pos, gridX, gridY, width, height, rotated, empty,
                stackTag);
    }
}
