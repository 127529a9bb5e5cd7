package syvilor.network.admin;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Admin change to an online player's hideout: sets one module, by name, to a level. The server
 * clamps the level to the module's range.
 */
public record AdminHideoutActionPacket(UUID targetUuid, String moduleName, int level) implements CustomPacketPayload {

    public static final Type<AdminHideoutActionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_hideout_action"));

    public static final StreamCodec<FriendlyByteBuf, AdminHideoutActionPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUUID(p.targetUuid);
                buf.writeUtf(p.moduleName == null ? "" : p.moduleName);
                buf.writeVarInt(p.level);
            },
            buf -> new AdminHideoutActionPacket(buf.readUUID(), buf.readUtf(), buf.readVarInt())
    );

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
