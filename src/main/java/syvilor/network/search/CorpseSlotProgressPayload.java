/*
 * Reports timing progress for one slot of a corpse identified by entity id. The slot is addressed
 * by zone name and x, y, with elapsed and total tick counts. encode and decode keep the same
 * six-field order: entity id, zone, x, y, elapsed, total.
 */
package syvilor.network.search;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record CorpseSlotProgressPayload(int entityId, String zone, int x, int y, int elapsedTicks, int totalTicks)
        implements CustomPacketPayload {

    public static final Type<CorpseSlotProgressPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "corpse_slot_progress"));

    public static final StreamCodec<RegistryFriendlyByteBuf, CorpseSlotProgressPayload> STREAM_CODEC =
            StreamCodec.of(CorpseSlotProgressPayload::encode, CorpseSlotProgressPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static CorpseSlotProgressPayload decode(RegistryFriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so each read lands in the component that encode
        // wrote at the same position.
        return new CorpseSlotProgressPayload(
                buf.readVarInt(),
                buf.readUtf(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt(),
                buf.readVarInt());
    }

    private static void encode(RegistryFriendlyByteBuf buf, CorpseSlotProgressPayload payload) {
        buf.writeVarInt(payload.entityId);
        buf.writeUtf(payload.zone);
        buf.writeVarInt(payload.x);
        buf.writeVarInt(payload.y);
        // Both tick counts are sent rather than a fraction; for example, 30 of 60 ticks goes out
        // as the varints 30 and 60.
        buf.writeVarInt(payload.elapsedTicks);
        buf.writeVarInt(payload.totalTicks);
    }
}
