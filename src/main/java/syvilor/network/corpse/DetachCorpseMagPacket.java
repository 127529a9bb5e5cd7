package syvilor.network.corpse;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Takes the magazine out of a firearm lying on a corpse and gives it to the sender. zone is EQUIP,
 * POCKET, RIG or BACKPACK; for EQUIP x is the slot ordinal and for POCKET the pocket slot, with y
 * 0, and for RIG and BACKPACK x/y is the cell.
 */
public record DetachCorpseMagPacket(int entityId, String zone, int x, int y)
        implements CustomPacketPayload {

    public static final Type<DetachCorpseMagPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "detach_corpse_mag"));

    public static final StreamCodec<FriendlyByteBuf, DetachCorpseMagPacket> STREAM_CODEC =
            StreamCodec.of(DetachCorpseMagPacket::encode, DetachCorpseMagPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, DetachCorpseMagPacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeUtf(packet.zone);
        buf.writeInt(packet.x);
        buf.writeInt(packet.y);
    }

    private static DetachCorpseMagPacket decode(FriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        String zone = buf.readUtf();
        int x = buf.readInt();
        int y = buf.readInt();
        return new DetachCorpseMagPacket(entityId, zone, x, y);
    }
}
