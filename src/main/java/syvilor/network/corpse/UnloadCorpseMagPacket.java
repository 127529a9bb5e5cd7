package syvilor.network.corpse;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Unloads the rounds of a magazine (or of a firearm's internal magazine) lying on a corpse into
 * the sender's own gear. zone is EQUIP, POCKET, RIG or BACKPACK; for EQUIP x is the slot ordinal
 * and for POCKET the pocket slot, with y 0, and for RIG and BACKPACK x/y is the cell.
 */
public record UnloadCorpseMagPacket(int entityId, String zone, int x, int y)
        implements CustomPacketPayload {

    public static final Type<UnloadCorpseMagPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "unload_corpse_mag"));

    public static final StreamCodec<FriendlyByteBuf, UnloadCorpseMagPacket> STREAM_CODEC =
            StreamCodec.of(UnloadCorpseMagPacket::encode, UnloadCorpseMagPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, UnloadCorpseMagPacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeUtf(packet.zone);
        buf.writeInt(packet.x);
        buf.writeInt(packet.y);
    }

    private static UnloadCorpseMagPacket decode(FriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        String zone = buf.readUtf();
        int x = buf.readInt();
        int y = buf.readInt();
        return new UnloadCorpseMagPacket(entityId, zone, x, y);
    }
}
