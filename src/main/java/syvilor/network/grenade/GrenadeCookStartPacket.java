package syvilor.network.grenade;

import syvilor.gui.stash.drag.DragSource;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Tells the client which grenade it holds (its place, as in GrenadeCookPacket) and whether the pin
 * is pulled, so the client's cook state and the cooking marker on that item follow the server.
 */
public record GrenadeCookStartPacket(
        DragSource source,
        int gridX,
        int gridY,
        int pocketSlot,
        BlockPos containerPos,
        boolean armed
) implements CustomPacketPayload {

    public static final Type<GrenadeCookStartPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "grenade_cook_start"));

    public static final StreamCodec<FriendlyByteBuf, GrenadeCookStartPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeEnum(p.source);
                buf.writeInt(p.gridX);
                buf.writeInt(p.gridY);
                buf.writeInt(p.pocketSlot);
                buf.writeBlockPos(p.containerPos == null ? BlockPos.ZERO : p.containerPos);
                buf.writeBoolean(p.armed);
            },
            buf -> new GrenadeCookStartPacket(buf.readEnum(DragSource.class), buf.readInt(), buf.readInt(),
                    buf.readInt(), buf.readBlockPos(), buf.readBoolean()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
