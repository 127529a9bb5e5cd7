package syvilor.network.flea;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks to take returned flea items back into the stash: every return when {@code all} is set,
 * otherwise the one entry named by entryId (null with {@code all}).
 */
public record ClaimReturnedItemPacket(boolean all, UUID entryId) implements CustomPacketPayload {

    public static final Type<ClaimReturnedItemPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "claim_returned_item"));

    public static final StreamCodec<FriendlyByteBuf, ClaimReturnedItemPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeBoolean(p.all);
                // The id follows only when there is one, so a null entry id survives the trip.
                buf.writeBoolean(p.entryId != null);
                if (p.entryId != null) buf.writeUUID(p.entryId);
            },
            buf -> {
                boolean all = buf.readBoolean();
                UUID entryId = buf.readBoolean() ? buf.readUUID() : null;
                return new ClaimReturnedItemPacket(all, entryId);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
