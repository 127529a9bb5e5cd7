/*
 * Defines the payload the server's unload handler reads to find the magazine or weapon to unload.
 * It carries a source code, grid coordinates, a pocket slot, an optional equipment slot and a
 * container position. encode writes the four ints, then a presence flag with the optional enum,
 * then the block position. decode reads them back in the same order, so the two methods must
 * change together.
 */
package syvilor.network.firearm;

import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

public record UnloadMagPacket(
        int magSource,
        int magGridX,
        int magGridY,
        int magPocketSlot,
        EquipmentSlotType equipmentSlot,
        BlockPos containerPos
) implements CustomPacketPayload {

    /**
     * This constructor is for sources that aren't a world container. BlockPos.ZERO fills the
     * position so encode always has a value to write.
     */
    public UnloadMagPacket(int magSource, int magGridX, int magGridY, int magPocketSlot, EquipmentSlotType equipmentSlot) {
        this(magSource, magGridX, magGridY, magPocketSlot, equipmentSlot, BlockPos.ZERO);
    }

    public static final CustomPacketPayload.Type<UnloadMagPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("syvilor", "unload_mag"));

    public static final StreamCodec<FriendlyByteBuf, UnloadMagPacket> STREAM_CODEC =
            StreamCodec.of(UnloadMagPacket::encode, UnloadMagPacket::decode);

    private static void encode(FriendlyByteBuf buf, UnloadMagPacket p) {
        buf.writeInt(p.magSource);
        buf.writeInt(p.magGridX);
        buf.writeInt(p.magGridY);
        buf.writeInt(p.magPocketSlot);
        // The flag comes before the enum so that a null equipment slot survives the round trip.
        // decode reads the enum only when the flag is true.
        buf.writeBoolean(p.equipmentSlot != null);
        if (p.equipmentSlot != null) buf.writeEnum(p.equipmentSlot);
        // A null position is written as BlockPos.ZERO, so it decodes as ZERO rather than null.
        buf.writeBlockPos(p.containerPos == null ? BlockPos.ZERO : p.containerPos);
    }

    private static UnloadMagPacket decode(FriendlyByteBuf buf) {
        int src = buf.readInt();
        int gx = buf.readInt();
        int gy = buf.readInt();
        int ps = buf.readInt();
        boolean hasSlot = buf.readBoolean();
        EquipmentSlotType slot = hasSlot ? buf.readEnum(EquipmentSlotType.class) : null;
        BlockPos containerPos = buf.readBlockPos();
        return new UnloadMagPacket(src, gx, gy, ps, slot, containerPos);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
