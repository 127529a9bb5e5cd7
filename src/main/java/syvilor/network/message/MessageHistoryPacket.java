/*
 * Carries a list of message entries (id, title, body, creation time) as a custom network payload
 * on the message_history channel. The codec caps both how many entries cross the wire and how long
 * each string may be, on write and on read. Encode and decode handle the four strings in the same
 * order, so a change to one side must be mirrored on the other.
 */
package syvilor.network.message;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record MessageHistoryPacket(List<Entry> messages) implements CustomPacketPayload {

    public record Entry(String id, String title, String body, String createdAt) {}

    /**
     * At most 50 entries are sent; encode drops any entries past this count rather than failing.
     */
    private static final int MAX_MESSAGES = 50;
    private static final int MAX_TITLE = 128;
    private static final int MAX_BODY = 2048;
    private static final int MAX_DATE = 64;

    public static final Type<MessageHistoryPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "message_history"));

    public static final StreamCodec<FriendlyByteBuf, MessageHistoryPacket> STREAM_CODEC =
            StreamCodec.of(MessageHistoryPacket::encode, MessageHistoryPacket::decode);

    private static void encode(FriendlyByteBuf buf, MessageHistoryPacket packet) {
        // For example, a list of 70 messages writes a count of 50 and only the first 50 entries.
        int count = Math.min(packet.messages.size(), MAX_MESSAGES);
        buf.writeVarInt(count);
        for (int i = 0; i < count; i++) {
            Entry entry = packet.messages.get(i);
            // The id shares the title length limit; writeUtf fails on a string longer than its
            // limit instead of cutting it.
            buf.writeUtf(entry.id(), MAX_TITLE);
            buf.writeUtf(entry.title(), MAX_TITLE);
            buf.writeUtf(entry.body(), MAX_BODY);
            buf.writeUtf(entry.createdAt(), MAX_DATE);
        }
    }

    private static MessageHistoryPacket decode(FriendlyByteBuf buf) {
        // The count read is clamped to the same cap, and the entries are read back in the order
        // encode wrote them.
        int count = Math.min(buf.readVarInt(), MAX_MESSAGES);
        List<Entry> msgs = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            msgs.add(new Entry(
                    buf.readUtf(MAX_TITLE),
                    buf.readUtf(MAX_TITLE),
                    buf.readUtf(MAX_BODY),
                    buf.readUtf(MAX_DATE)
            ));
        }
        return new MessageHistoryPacket(msgs);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
