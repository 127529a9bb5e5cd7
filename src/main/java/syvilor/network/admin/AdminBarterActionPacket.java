/*
 * Carries one barter-offer edit for a trader: the action, the trader and offer ids, the input
 * strings, the output item and count, and a minimum level. Strings and the inputs list are written
 * null-safe as empty values, so decode always yields non-null fields.
 */
package syvilor.network.admin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Admin barter-editor action: add / remove / update one offer of a trader.
 */
public record AdminBarterActionPacket(
        BarterAction action,
        String traderId,
        String offerId,
        List<String> inputs,
        String outputItemId,
        int outputCount,
        int minLevel
) implements CustomPacketPayload {

    public enum BarterAction { ADD_OFFER, REMOVE_OFFER, UPDATE_OFFER }

    public static final Type<AdminBarterActionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_barter_action"));

    public static final StreamCodec<FriendlyByteBuf, AdminBarterActionPacket> STREAM_CODEC =
            StreamCodec.of(AdminBarterActionPacket::encode, AdminBarterActionPacket::decode);

    private static void encode(FriendlyByteBuf buf, AdminBarterActionPacket p) {
        buf.writeEnum(p.action);
        buf.writeUtf(p.traderId == null ? "" : p.traderId);
        buf.writeUtf(p.offerId == null ? "" : p.offerId);
        // A null inputs list is sent as a count of zero, and each null entry as an empty string.
        List<String> safe = p.inputs == null ? List.of() : p.inputs;
        buf.writeVarInt(safe.size());
        for (String s : safe) buf.writeUtf(s == null ? "" : s);
        buf.writeUtf(p.outputItemId == null ? "" : p.outputItemId);
        // Counts and levels use VarInt, which keeps small values short; negative values still
        // round-trip but take five bytes.
        buf.writeVarInt(p.outputCount);
        buf.writeVarInt(p.minLevel);
    }

    private static AdminBarterActionPacket decode(FriendlyByteBuf buf) {
        BarterAction action = buf.readEnum(BarterAction.class);
        String traderId = buf.readUtf();
        String offerId  = buf.readUtf();
        int n = buf.readVarInt();
        // The initial capacity is capped by the readable bytes, so a large declared count cannot
        // make the list preallocate more slots than the buffer could fill; the loop still reads n
        // entries.
        List<String> inputs = new ArrayList<>(Math.max(0, Math.min(n, buf.readableBytes())));
        for (int i = 0; i < n; i++) inputs.add(buf.readUtf());
        String out = buf.readUtf();
        int count = buf.readVarInt();
        int minLevel = buf.readVarInt();
        return new AdminBarterActionPacket(action, traderId, offerId, inputs, out, count, minLevel);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
