/*
 * Sends the player's arm stamina to the client as one float, written and read by an inline codec.
 */
package syvilor.network.stamina;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The player's arm stamina, drained by aiming and holding weight up.
 */
public record SyncArmStaminaPacket(float armStamina) implements CustomPacketPayload {

    public static final Type<SyncArmStaminaPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_arm_stamina"));

    public static final StreamCodec<FriendlyByteBuf, SyncArmStaminaPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // writeFloat keeps the full 32-bit value, so the client receives exactly the
                // server's float.
                buf.writeFloat(p.armStamina);
            },
            buf -> new SyncArmStaminaPacket(buf.readFloat()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
