/*
 * Announces a search on a corpse identified by entity id. The payload holds that id, a label, a
 * per-slot tick count and a list of slot shapes, each with a zone name, a position and a size.
 * encode and decode walk the same field order. The shape list is written as a count prefix
 * followed by five values per shape.
 */
package syvilor.network.search;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CorpseSearchStartedPayload(int entityId, String corpseLabel, int slotTicks,
        List<CorpseSearchStartedPayload.CorpseSlotShape> shapes)
        implements CustomPacketPayload {

    public static final Type<CorpseSearchStartedPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "corpse_search_started"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CorpseSearchStartedPayload> STREAM_CODEC =
            StreamCodec.of(CorpseSearchStartedPayload::encode, CorpseSearchStartedPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static CorpseSearchStartedPayload decode(RegistryFriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        String corpseLabel = buf.readUtf();
        int slotTicks = buf.readVarInt();
        // The count prefix tells how many five-field shapes follow. With 0 the list is empty and
        // nothing more is read.
        int count = buf.readVarInt();
        List<CorpseSlotShape> shapes = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // Java evaluates constructor arguments left to right, so these reads fill zone, x, y,
            // width and height in the order encode writes them.
            shapes.add(new CorpseSlotShape(
                    buf.readUtf(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt(),
                    buf.readVarInt()));
        }
        return new CorpseSearchStartedPayload(entityId, corpseLabel, slotTicks, shapes);
    }

    private static void encode(RegistryFriendlyByteBuf buf, CorpseSearchStartedPayload payload) {
        buf.writeVarInt(payload.entityId);
        buf.writeUtf(payload.corpseLabel);
        buf.writeVarInt(payload.slotTicks);
        // Example: two shapes produce the varint 2, then zone, x, y, width and height twice,
        // giving ten values after the prefix.
        buf.writeVarInt(payload.shapes.size());
        for (CorpseSlotShape shape : payload.shapes) {
            buf.writeUtf(shape.zone());
            buf.writeVarInt(shape.x());
            buf.writeVarInt(shape.y());
            buf.writeVarInt(shape.width());
            buf.writeVarInt(shape.height());
        }
    }

    /**
     * Each shape is one rectangle inside a named zone. x and y go out as varints, so negative
     * values still round-trip but take five bytes each.
     */
    public record CorpseSlotShape(String zone, int x, int y, int width, int height) {
    }
}
