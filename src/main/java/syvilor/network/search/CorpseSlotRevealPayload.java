package syvilor.network.search;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Reveals one slot of a corpse being searched. zone is EQUIP, POCKET, RIG or BACKPACK; for EQUIP x
 * is the slot ordinal and for POCKET the pocket slot, with y 0. empty marks a slot with nothing in
 * it, whose stackTag is then an empty tag.
 */
public record CorpseSlotRevealPayload(
        int entityId,
        String zone,
        int x,
        int y,
        int width,
        int height,
        boolean rotated,
        boolean empty,
        CompoundTag stackTag
) implements CustomPacketPayload {

    public static final Type<CorpseSlotRevealPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "corpse_slot_reveal"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CorpseSlotRevealPayload> STREAM_CODEC =
            StreamCodec.of(CorpseSlotRevealPayload::encode, CorpseSlotRevealPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, CorpseSlotRevealPayload packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeUtf(packet.zone);
        buf.writeVarInt(packet.x);
        buf.writeVarInt(packet.y);
        buf.writeVarInt(packet.width);
        buf.writeVarInt(packet.height);
        buf.writeBoolean(packet.rotated);
        buf.writeBoolean(packet.empty);
        buf.writeNbt(packet.stackTag);
    }

    private static CorpseSlotRevealPayload decode(RegistryFriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        String zone = buf.readUtf();
        int x = buf.readVarInt();
        int y = buf.readVarInt();
        int width = buf.readVarInt();
        int height = buf.readVarInt();
        boolean rotated = buf.readBoolean();
        boolean empty = buf.readBoolean();
        CompoundTag stackTag = buf.readNbt();
        return new CorpseSlotRevealPayload(entityId, zone, x, y, width, height, rotated, empty,
                stackTag);
    }
}
