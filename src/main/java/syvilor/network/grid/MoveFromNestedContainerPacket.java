package syvilor.network.grid;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Moves an item out of a container that itself lies in a host grid. The host is hostZone (STASH,
 * RIG, BACKPACK, POUCH, CONTAINER, CORPSE_RIG_HOST, CORPSE_BACKPACK_HOST) with the container at
 * hostX/hostY and the item at itemX/itemY inside it. The target is targetZone: SELF (another cell
 * of the same container), POCKET (slot targetX), EQUIPMENT (slot targetSlot), CONTAINER, or a host
 * zone; targetContainerX/Y of 0 or more name a container inside the target to drop into. The
 * positions and corpse ids address world containers and corpses on either side.
 */
public record MoveFromNestedContainerPacket(
        String hostZone,
        int hostX,
        int hostY,
        int itemX,
        int itemY,
        String targetZone,
        int targetX,
        int targetY,
        int targetContainerX,
        int targetContainerY,
        boolean rotated,
        String targetSlot,
        BlockPos targetContainerPos,
        BlockPos hostContainerPos,
        int hostCorpseEntityId,
        int targetCorpseEntityId
) implements CustomPacketPayload {

    public static final Type<MoveFromNestedContainerPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "move_from_nested_container"));

    public static final StreamCodec<FriendlyByteBuf, MoveFromNestedContainerPacket> STREAM_CODEC =
            StreamCodec.of(MoveFromNestedContainerPacket::encode,
                            MoveFromNestedContainerPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(FriendlyByteBuf buf, MoveFromNestedContainerPacket packet) {
        buf.writeUtf(packet.hostZone);
        buf.writeInt(packet.hostX);
        buf.writeInt(packet.hostY);
        buf.writeInt(packet.itemX);
        buf.writeInt(packet.itemY);
        buf.writeUtf(packet.targetZone);
        buf.writeInt(packet.targetX);
        buf.writeInt(packet.targetY);
        buf.writeInt(packet.targetContainerX);
        buf.writeInt(packet.targetContainerY);
        buf.writeBoolean(packet.rotated);
        buf.writeUtf(packet.targetSlot);
        buf.writeBlockPos(packet.targetContainerPos);
        buf.writeBlockPos(packet.hostContainerPos);
        buf.writeInt(packet.hostCorpseEntityId);
        buf.writeInt(packet.targetCorpseEntityId);
    }

    private static MoveFromNestedContainerPacket decode(FriendlyByteBuf buf) {
        String hostZone = buf.readUtf();
        int hostX = buf.readInt();
        int hostY = buf.readInt();
        int itemX = buf.readInt();
        int itemY = buf.readInt();
        String targetZone = buf.readUtf();
        int targetX = buf.readInt();
        int targetY = buf.readInt();
        int targetContainerX = buf.readInt();
        int targetContainerY = buf.readInt();
        boolean rotated = buf.readBoolean();
        String targetSlot = buf.readUtf();
        BlockPos targetContainerPos = buf.readBlockPos();
        BlockPos hostContainerPos = buf.readBlockPos();
        int hostCorpseEntityId = buf.readInt();
        int targetCorpseEntityId = buf.readInt();
        return new MoveFromNestedContainerPacket(hostZone, hostX, hostY, itemX, itemY, targetZone,
                targetX, targetY, targetContainerX, targetContainerY, rotated, targetSlot,
                targetContainerPos, hostContainerPos, hostCorpseEntityId, targetCorpseEntityId);
    }
}
