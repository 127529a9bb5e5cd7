package syvilor.network.corpse;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Loads a chosen magazine into a firearm lying on a corpse. gunZone/gunX/gunY find the gun on the
 * corpse; the magazine is on the corpse when magFromCorpse is set, else in the sender's own gear
 * (EQUIP, POCKET, RIG, BACKPACK, POUCH), with zones and coordinates read as for the gun.
 */
public record ReloadCorpseWeaponWithMagPacket(
        int entityId,
        String gunZone,
        int gunX,
        int gunY,
        boolean magFromCorpse,
        String magZone,
        int magX,
        int magY
) implements CustomPacketPayload {

    public static final Type<ReloadCorpseWeaponWithMagPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "reload_corpse_weapon_with_mag"));

    public static final StreamCodec<FriendlyByteBuf, ReloadCorpseWeaponWithMagPacket> STREAM_CODEC =
            StreamCodec.of(ReloadCorpseWeaponWithMagPacket::encode,
                            ReloadCorpseWeaponWithMagPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, ReloadCorpseWeaponWithMagPacket packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeUtf(packet.gunZone);
        buf.writeInt(packet.gunX);
        buf.writeInt(packet.gunY);
        buf.writeBoolean(packet.magFromCorpse);
        buf.writeUtf(packet.magZone);
        buf.writeInt(packet.magX);
        buf.writeInt(packet.magY);
    }

    private static ReloadCorpseWeaponWithMagPacket decode(FriendlyByteBuf buf) {
        int entityId = buf.readVarInt();
        String gunZone = buf.readUtf();
        int gunX = buf.readInt();
        int gunY = buf.readInt();
        boolean magFromCorpse = buf.readBoolean();
        String magZone = buf.readUtf();
        int magX = buf.readInt();
        int magY = buf.readInt();
        return new ReloadCorpseWeaponWithMagPacket(entityId, gunZone, gunX, gunY, magFromCorpse,
                magZone, magX, magY);
    }
}
