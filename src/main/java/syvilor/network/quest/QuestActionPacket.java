/*
 * Names one quest by its id string and one action code, and writes them as a UTF string followed
 * by a var-int.
 */
package syvilor.network.quest;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Asks to act on one quest: 0 accept, 1 abandon, 2 hand in.
 */
public record QuestActionPacket(String questId, int action) implements CustomPacketPayload {

    public static final Type<QuestActionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "quest_action"));

    public static final StreamCodec<FriendlyByteBuf, QuestActionPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // The id goes first because the decoding lambda calls readUtf before readVarInt;
                // swapping these writes would misread both fields.
                buf.writeUtf(p.questId);
                buf.writeVarInt(p.action);
            },
            buf -> new QuestActionPacket(buf.readUtf(), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
