package syvilor.network.firearm;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Loads rounds from an ammo stack into a magazine. Both items are found by where they sit: a
 * numeric source code (0 stash, 2 rig, 3 backpack, 4 pocket, 5 pouch, 6 container), a grid cell or
 * a pocket slot, and a container position for container sources. maxRounds caps the rounds moved;
 * 0 or less means as many as fit.
 */
public record LoadMagPacket(
        int ammoSource,
        int ammoGridX,
        int ammoGridY,
        int ammoPocketSlot,
        BlockPos ammoContainerPos,
        int magSource,
        int magGridX,
        int magGridY,
        int magPocketSlot,
        BlockPos magContainerPos,
        int maxRounds
) implements CustomPacketPayload {

    /**
     * Used when no world container is involved; both positions default to BlockPos.ZERO and the
     * whole free space is loaded.
     */
    public LoadMagPacket(int ammoSource, int ammoGridX, int ammoGridY, int ammoPocketSlot,
                         int magSource, int magGridX, int magGridY, int magPocketSlot) {
        this(ammoSource, ammoGridX, ammoGridY, ammoPocketSlot, BlockPos.ZERO,
                magSource, magGridX, magGridY, magPocketSlot, BlockPos.ZERO, 0);
    }

    public static final Type<LoadMagPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "load_mag"));

    public static final StreamCodec<FriendlyByteBuf, LoadMagPacket> STREAM_CODEC =
            StreamCodec.of(LoadMagPacket::encode, LoadMagPacket::decode);

    /**
     * Field order here must match decode exactly. A null position is sent as BlockPos.ZERO.
     */
    private static void encode(FriendlyByteBuf buf, LoadMagPacket p) {
        buf.writeInt(p.ammoSource);
        buf.writeInt(p.ammoGridX);
        buf.writeInt(p.ammoGridY);
        buf.writeInt(p.ammoPocketSlot);
        buf.writeBlockPos(p.ammoContainerPos == null ? BlockPos.ZERO : p.ammoContainerPos);
        buf.writeInt(p.magSource);
        buf.writeInt(p.magGridX);
        buf.writeInt(p.magGridY);
        buf.writeInt(p.magPocketSlot);
        buf.writeBlockPos(p.magContainerPos == null ? BlockPos.ZERO : p.magContainerPos);
        buf.writeInt(p.maxRounds);
    }

    private static LoadMagPacket decode(FriendlyByteBuf buf) {
        int ammoSrc = buf.readInt();
        int ammoGx = buf.readInt();
        int ammoGy = buf.readInt();
        int ammoPocket = buf.readInt();
        BlockPos ammoPos = buf.readBlockPos();
        int magSrc = buf.readInt();
        int magGx = buf.readInt();
        int magGy = buf.readInt();
        int magPocket = buf.readInt();
        BlockPos magPos = buf.readBlockPos();
        int maxRounds = buf.readInt();
        return new LoadMagPacket(ammoSrc, ammoGx, ammoGy, ammoPocket, ammoPos,
                magSrc, magGx, magGy, magPocket, magPos, maxRounds);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
