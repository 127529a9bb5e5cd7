package syvilor.network.admin;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Tells the client to open the admin panel. Carries no data; the panel fills in when
 * AdminDataPacket arrives.
 */
public record OpenAdminPanelPacket() implements CustomPacketPayload {

    public static final OpenAdminPanelPacket INSTANCE = new OpenAdminPanelPacket();

    public static final Type<OpenAdminPanelPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "open_admin_panel"));

    public static final StreamCodec<FriendlyByteBuf, OpenAdminPanelPacket> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
