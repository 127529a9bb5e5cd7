package syvilor.network.firearm;

import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotType;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Reloads a firearm with a chosen magazine, or with loose rounds, both found by where they sit.
 * The weapon defaults to the equipment slot named by weaponEquipmentSlot, or the active weapon
 * slot when that is null. looseRounds caps the loose rounds loaded; 0 or less means no cap.
 */
public record ReloadWithMagPacket(
    DragSource magSource,
    int magGridX,
    int magGridY,
    int magPocketSlot,
    BlockPos magContainerPos,
    DragSource weaponSource,
    int weaponGridX,
    int weaponGridY,
    int weaponPocketSlot,
    BlockPos weaponContainerPos,
    EquipmentSlotType weaponEquipmentSlot,
    int looseRounds
) implements CustomPacketPayload {

    /** Without a loose-round cap. */
    public ReloadWithMagPacket(DragSource magSource, int magGridX, int magGridY, int magPocketSlot, BlockPos magContainerPos,
                               DragSource weaponSource, int weaponGridX, int weaponGridY, int weaponPocketSlot,
                               BlockPos weaponContainerPos, EquipmentSlotType weaponEquipmentSlot) {
        this(magSource, magGridX, magGridY, magPocketSlot, magContainerPos,
            weaponSource, weaponGridX, weaponGridY, weaponPocketSlot, weaponContainerPos, weaponEquipmentSlot, 0);
    }

    /** Neither item in a loot container; both positions are BlockPos.ZERO. */
    public ReloadWithMagPacket(DragSource magSource, int magGridX, int magGridY, int magPocketSlot,
                               DragSource weaponSource, int weaponGridX, int weaponGridY, int weaponPocketSlot,
                               EquipmentSlotType weaponEquipmentSlot) {
        this(magSource, magGridX, magGridY, magPocketSlot, BlockPos.ZERO,
            weaponSource, weaponGridX, weaponGridY, weaponPocketSlot, BlockPos.ZERO, weaponEquipmentSlot, 0);
    }

    /** The weapon is equipped in weaponEquipmentSlot. */
    public ReloadWithMagPacket(DragSource magSource, int magGridX, int magGridY, int magPocketSlot, BlockPos magContainerPos,
                               EquipmentSlotType weaponEquipmentSlot) {
        this(magSource, magGridX, magGridY, magPocketSlot, magContainerPos,
            DragSource.EQUIPMENT, 0, 0, -1, BlockPos.ZERO, weaponEquipmentSlot, 0);
    }

    /** The weapon is equipped in weaponEquipmentSlot and the magazine is not in a loot container. */
    public ReloadWithMagPacket(DragSource magSource, int magGridX, int magGridY, int magPocketSlot,
                               EquipmentSlotType weaponEquipmentSlot) {
        this(magSource, magGridX, magGridY, magPocketSlot, BlockPos.ZERO, weaponEquipmentSlot);
    }

    public static final Type<ReloadWithMagPacket> TYPE = new Type<>(
        ResourceLocation.fromNamespaceAndPath("syvilor", "reload_with_mag")
    );

    public static final StreamCodec<FriendlyByteBuf, ReloadWithMagPacket> STREAM_CODEC =
        StreamCodec.of(ReloadWithMagPacket::encode, ReloadWithMagPacket::decode);

    /**
     * Field order here must match decode exactly. Null positions are sent as BlockPos.ZERO, and
     * the optional slot as a presence flag followed by the enum.
     */
    private static void encode(FriendlyByteBuf buf, ReloadWithMagPacket p) {
        buf.writeEnum(p.magSource);
        buf.writeInt(p.magGridX);
        buf.writeInt(p.magGridY);
        buf.writeInt(p.magPocketSlot);
        buf.writeBlockPos(p.magContainerPos == null ? BlockPos.ZERO : p.magContainerPos);
        buf.writeEnum(p.weaponSource);
        buf.writeInt(p.weaponGridX);
        buf.writeInt(p.weaponGridY);
        buf.writeInt(p.weaponPocketSlot);
        buf.writeBlockPos(p.weaponContainerPos == null ? BlockPos.ZERO : p.weaponContainerPos);
        buf.writeBoolean(p.weaponEquipmentSlot != null);
        if (p.weaponEquipmentSlot != null) buf.writeEnum(p.weaponEquipmentSlot);
        buf.writeInt(p.looseRounds);
    }

    private static ReloadWithMagPacket decode(FriendlyByteBuf buf) {
        DragSource magSrc = buf.readEnum(DragSource.class);
        int magGx = buf.readInt();
        int magGy = buf.readInt();
        int magPocket = buf.readInt();
        BlockPos magPos = buf.readBlockPos();
        DragSource weaponSrc = buf.readEnum(DragSource.class);
        int weaponGx = buf.readInt();
        int weaponGy = buf.readInt();
        int weaponPocket = buf.readInt();
        BlockPos weaponPos = buf.readBlockPos();
        EquipmentSlotType slot = buf.readBoolean() ? buf.readEnum(EquipmentSlotType.class) : null;
        int looseRounds = buf.readInt();
        return new ReloadWithMagPacket(magSrc, magGx, magGy, magPocket, magPos,
            weaponSrc, weaponGx, weaponGy, weaponPocket, weaponPos, slot, looseRounds);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
