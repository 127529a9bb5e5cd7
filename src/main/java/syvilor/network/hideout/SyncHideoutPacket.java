/*
 * Wraps the hideout's saved compound tag and sends it whole as NBT, so the receiver gets back the
 * same tag to load, with no field layout of its own.
 */
package syvilor.network.hideout;

import net.minecraft.nbt.CompoundTag;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The player's whole hideout (module levels and craft jobs), as HideoutData saves it.
 */
public record SyncHideoutPacket(CompoundTag hideoutTag) implements CustomPacketPayload {

    public static final Type<SyncHideoutPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_hideout"));

    /**
     * readNbt can yield null, as the profile packet's decoder also allows for, so hideoutTag may
     * be null on the receiving side.
     */
    public static final StreamCodec<FriendlyByteBuf, SyncHideoutPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeNbt(p.hideoutTag);
            },
            buf -> new SyncHideoutPacket(buf.readNbt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
