package syvilor.network.lootcontainer;

import syvilor.loot.SlotLayout;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Opens (or refreshes) the loot container screen with the container's whole grid. pos is the
 * container's address, a real block position or a synthetic one for entity, worn and stash-item
 * containers. typeName is a LootContainerType name or, for data-driven containers, the title; the
 * grid size is used only in the latter case. layout lists the areas items must lie in (empty for
 * none).
 */
public record OpenLootContainerPayload(BlockPos pos, CompoundTag gridNBT, String typeName,
                                       int gridWidth, int gridHeight, List<SlotLayout> layout)
        implements CustomPacketPayload {

    public static final Type<OpenLootContainerPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "open_loot_container"));

    public static final StreamCodec<RegistryFriendlyByteBuf, OpenLootContainerPayload> STREAM_CODEC =
            StreamCodec.of(OpenLootContainerPayload::encode, OpenLootContainerPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, OpenLootContainerPayload payload) {
        buf.writeBlockPos(payload.pos);
        buf.writeNbt(payload.gridNBT);
        buf.writeUtf(payload.typeName);
        buf.writeVarInt(payload.gridWidth);
        buf.writeVarInt(payload.gridHeight);
        // A null layout is sent as an empty one.
        List<SlotLayout> layout = payload.layout == null ? List.of() : payload.layout;
        buf.writeVarInt(layout.size());
        for (SlotLayout slot : layout) {
            buf.writeVarInt(slot.x());
            buf.writeVarInt(slot.y());
            buf.writeVarInt(slot.width());
            buf.writeVarInt(slot.height());
        }
    }

    private static OpenLootContainerPayload decode(RegistryFriendlyByteBuf buf) {
        BlockPos pos = buf.readBlockPos();
        CompoundTag gridNBT = buf.readNbt();
        String typeName = buf.readUtf();
        int gridWidth = buf.readVarInt();
        int gridHeight = buf.readVarInt();
        int count = buf.readVarInt();
        List<SlotLayout> layout = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            layout.add(new SlotLayout(buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt()));
        }
        return new OpenLootContainerPayload(pos, gridNBT, typeName, gridWidth, gridHeight, layout);
    }
}
