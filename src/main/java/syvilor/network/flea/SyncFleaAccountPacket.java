/*
 * Sends a flea account snapshot: four counters, then a count-prefixed list of return rows, each
 * holding a uuid, an item stack, a quantity and a reason. encode and decode walk the fields in the
 * same order. The codec is typed on the registry-aware buffer because the item stacks need it.
 */
package syvilor.network.flea;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * The sender's flea account: the balance waiting to be claimed, lifetime sales in rubles, the
 * number of active offers, the offer slots unlocked, and the items returned to them.
 */
public record SyncFleaAccountPacket(
        long pendingBalance,
        long totalSalesRub,
        int activeOffers,
        int unlockedSlots,
        List<ReturnRow> returns
) implements CustomPacketPayload {

    /** One returned entry: its id, a single unit for display, how many, and why it came back. */
    public record ReturnRow(UUID entryId, ItemStack displayStack, int quantity, String reason) {}

    public static final Type<SyncFleaAccountPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_flea_account"));

    public static final StreamCodec<RegistryFriendlyByteBuf, SyncFleaAccountPacket> STREAM_CODEC =
            StreamCodec.of(SyncFleaAccountPacket::encode, SyncFleaAccountPacket::decode);

    private static void encode(RegistryFriendlyByteBuf buf, SyncFleaAccountPacket p) {
        buf.writeVarLong(p.pendingBalance);
        buf.writeVarLong(p.totalSalesRub);
        buf.writeVarInt(p.activeOffers);
        buf.writeVarInt(p.unlockedSlots);
        // The row count goes first so decode knows how many rows to read.
        buf.writeVarInt(p.returns.size());
        for (ReturnRow row : p.returns) {
            buf.writeUUID(row.entryId());
            // The optional item codec also accepts an empty stack, so a row with no display item
            // still encodes.
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buf, row.displayStack());
            buf.writeVarInt(row.quantity());
            // A null reason is sent as an empty string.
            buf.writeUtf(row.reason() == null ? "" : row.reason());
        }
    }

    private static SyncFleaAccountPacket decode(RegistryFriendlyByteBuf buf) {
        long pending = buf.readVarLong();
        long sales = buf.readVarLong();
        int active = buf.readVarInt();
        int unlocked = buf.readVarInt();
        int n = buf.readVarInt();
        // The initial capacity is capped by the bytes left in the buffer, so a large count cannot
        // preallocate a large list; a negative count gives capacity 0 and the loop reads no rows.
        // For example, n = 1000000 with 200 readable bytes reserves 200 slots.
        List<ReturnRow> rows = new ArrayList<>(Math.max(0, Math.min(n, buf.readableBytes())));
        for (int i = 0; i < n; i++) {
            rows.add(new ReturnRow(buf.readUUID(), ItemStack.OPTIONAL_STREAM_CODEC.decode(buf),
                    buf.readVarInt(), buf.readUtf()));
        }
        return new SyncFleaAccountPacket(pending, sales, active, unlocked, rows);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
