/*
 * Sends a snapshot of the player's body-part state to the client: two float arrays for current and
 * maximum hp, then four bit masks. of builds it from BodyPartHpData. The codec writes each array
 * as a var-int length followed by its floats, and then the masks as var-ints.
 */
package syvilor.network.medical;

import syvilor.medical.BodyPartHpData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The player's body parts: current and maximum hp per part (in BodyPart order), and bitmasks over
 * the parts for fractures, light and heavy bleeds and fresh wounds.
 */
public record SyncBodyPartsPacket(
        float[] hp,
        float[] maxHp,
        int fractureMask,
        int lightBleedMask,
        int heavyBleedMask,
        int freshWoundMask
) implements CustomPacketPayload {

    public static final Type<SyncBodyPartsPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_body_parts"));

    public static final StreamCodec<FriendlyByteBuf, SyncBodyPartsPacket> STREAM_CODEC =
            StreamCodec.of(SyncBodyPartsPacket::encode, SyncBodyPartsPacket::decode);

    /**
     * The record keeps the arrays the snapshot methods return, and nothing checks that hp and
     * maxHp have the same length.
     */
    public static SyncBodyPartsPacket of(BodyPartHpData data) {
        return new SyncBodyPartsPacket(data.snapshot(), data.maxHpSnapshot(), data.getFractureMask(),
                data.getLightBleedMask(), data.getHeavyBleedMask(), data.getFreshWoundMask());
    }

    private static void encode(FriendlyByteBuf buf, SyncBodyPartsPacket p) {
        writeFloats(buf, p.hp);
        writeFloats(buf, p.maxHp);
        // A var-int takes one byte for a mask below 128, but a mask with its top bit set is
        // negative and takes five bytes.
        buf.writeVarInt(p.fractureMask);
        buf.writeVarInt(p.lightBleedMask);
        buf.writeVarInt(p.heavyBleedMask);
        buf.writeVarInt(p.freshWoundMask);
    }

    private static SyncBodyPartsPacket decode(FriendlyByteBuf buf) {
        // Arguments are evaluated left to right, so the reads follow encode's order: hp, maxHp,
        // then the four masks.
        return new SyncBodyPartsPacket(readFloats(buf), readFloats(buf), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt());
    }

    private static void writeFloats(FriendlyByteBuf buf, float[] values) {
        buf.writeVarInt(values.length);
        for (float v : values) buf.writeFloat(v);
    }

    private static float[] readFloats(FriendlyByteBuf buf) {
        // Each float is four bytes, so the length is bounded by what is left in the buffer.
        float[] values = new float[Math.max(0, Math.min(buf.readVarInt(), buf.readableBytes() / 4))];
        for (int i = 0; i < values.length; i++) values[i] = buf.readFloat();
        return values;
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
