package syvilor.network.corpse;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Reloads a firearm lying on a corpse from the sender's own magazines or rounds. zone is EQUIP,
 * POCKET, RIG or BACKPACK; for EQUIP x is the slot ordinal and for POCKET the pocket slot, with y
 * 0, and for RIG and BACKPACK x/y is the cell.
 */
public record ReloadCorpseWeaponPacket(int entityId, String zone, int x, int y)
        implements CustomPacketPayload {

    public static final Type<ReloadCorpseWeaponPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "reload_corpse_weapon"));

    public static final StreamCodec<FriendlyByteBuf, ReloadCorpseWeaponPacket> STREAM_CODEC =
            StreamCodec.of(ReloadCorpseWeaponPacket::encode, ReloadCorpseWeaponPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, ReloadCorpseWeaponPacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeUtf(packet.zone);
        buf.writeInt(packet.x);
        buf.writeInt(packet.y);
    }

    private static ReloadCorpseWeaponPacket decode(FriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        String zone = buf.readUtf();
        int x = buf.readInt();
        int y = buf.readInt();
        return new ReloadCorpseWeaponPacket(entityId, zone, x, y);
    }
}
