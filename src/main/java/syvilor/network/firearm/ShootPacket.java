package syvilor.network.firearm;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * One trigger pull of the active weapon: the muzzle position, the camera (aim ray start) and the
 * look direction, all as the client computed them. The server limits how far the positions may
 * be from the player's eye.
 */
public record ShootPacket(
    double muzzleX, double muzzleY, double muzzleZ,
    double aimX, double aimY, double aimZ,
    double lookX, double lookY, double lookZ
) implements CustomPacketPayload {

    public static final Type<ShootPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "shoot")
    );

    public static final StreamCodec<FriendlyByteBuf, ShootPacket> STREAM_CODEC =
        StreamCodec.of(ShootPacket::encode, ShootPacket::decode);

    /**
     * Field order here must match decode exactly.
     */
    private static void encode(FriendlyByteBuf buf, ShootPacket p) {
        buf.writeDouble(p.muzzleX);
        buf.writeDouble(p.muzzleY);
        buf.writeDouble(p.muzzleZ);
        buf.writeDouble(p.aimX);
        buf.writeDouble(p.aimY);
        buf.writeDouble(p.aimZ);
        buf.writeDouble(p.lookX);
        buf.writeDouble(p.lookY);
        buf.writeDouble(p.lookZ);
    }

    private static ShootPacket decode(FriendlyByteBuf buf) {
        return new ShootPacket(
            buf.readDouble(), buf.readDouble(), buf.readDouble(),
            buf.readDouble(), buf.readDouble(), buf.readDouble(),
            buf.readDouble(), buf.readDouble(), buf.readDouble()
        );
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
