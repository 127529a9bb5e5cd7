package syvilor.network.grenade;

import syvilor.gui.stash.drag.DragSource;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * One grenade step for the grenade found at the given place: a source, a grid cell or pocket
 * slot, and a container position for container sources. CANCEL reads no place.
 */
public record GrenadeCookPacket(
        GrenadeCookAction action,
        DragSource source,
        int gridX,
        int gridY,
        int pocketSlot,
        BlockPos containerPos
) implements CustomPacketPayload {

    public static final Type<GrenadeCookPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "grenade_cook"));

    public static final StreamCodec<FriendlyByteBuf, GrenadeCookPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeEnum(p.action);
                buf.writeEnum(p.source);
                buf.writeInt(p.gridX);
                buf.writeInt(p.gridY);
                buf.writeInt(p.pocketSlot);
                buf.writeBlockPos(p.containerPos == null ? BlockPos.ZERO : p.containerPos);
            },
            buf -> new GrenadeCookPacket(buf.readEnum(GrenadeCookAction.class), buf.readEnum(DragSource.class),
                    buf.readInt(), buf.readInt(), buf.readInt(), buf.readBlockPos()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
