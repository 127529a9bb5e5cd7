/*
 * Announces a search on a block-positioned container. The payload holds its position, a type name,
 * the grid width and height, a per-slot tick count and a list of SlotLayout rectangles. encode and
 * decode share one order, with the rectangles written as a count prefix and four varints each.
 * Unlike the corpse variant, shapes carry no zone string.
 */
package syvilor.network.search;

import syvilor.loot.SlotLayout;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record SearchStartedPayload(BlockPos pos, String typeName, int gridWidth, int gridHeight, int slotTicks, List<SlotLayout> shapes)
        implements CustomPacketPayload {

    public static final Type<SearchStartedPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "search_started"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SearchStartedPayload> STREAM_CODEC =
            StreamCodec.of(SearchStartedPayload::encode, SearchStartedPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static SearchStartedPayload decode(RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        String typeName = buf.readUtf();
        int gridWidth = buf.readVarInt();
        int gridHeight = buf.readVarInt();
        int slotTicks = buf.readVarInt();
        // Count of four-varint rectangles that follow; 0 yields an empty list and ends decoding.
        int count = buf.readVarInt();
        List<SlotLayout> shapes = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // The four reads reach the SlotLayout constructor left to right as x, y, width,
            // height. That constructor's parameter order must therefore match the accessor order
            // encode uses.
            shapes.add(new SlotLayout(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt()));
        }
        return new SearchStartedPayload(pos, typeName, gridWidth, gridHeight, slotTicks, shapes);
    }

    private static void encode(RegistryFriendlyByteBuf buf, SearchStartedPayload payload) {
        buf.writeBlockPos(payload.pos);
        buf.writeUtf(payload.typeName);
        buf.writeVarInt(payload.gridWidth);
        buf.writeVarInt(payload.gridHeight);
        buf.writeVarInt(payload.slotTicks);
        // Example: a 3-by-2 grid with one 1-by-2 shape at 0,0 writes 3, 2 and the tick count. It
        // then writes count 1, followed by 0, 0, 1, 2.
        buf.writeVarInt(payload.shapes.size());
        for (SlotLayout shape : payload.shapes) {
            buf.writeVarInt(shape.x());
            buf.writeVarInt(shape.y());
            buf.writeVarInt(shape.width());
            buf.writeVarInt(shape.height());
        }
    }
}
