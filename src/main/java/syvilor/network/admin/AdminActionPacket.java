/*
 * Carries one admin-panel command as a fixed set of fields: an action, an optional target player,
 * two string arguments and one int. encode and decode walk the fields in the same order, so adding
 * or reordering a field means changing both methods together.
 */
package syvilor.network.admin;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Admin-panel command.
 *
 * <p>{@code target} is optional (may be null). {@code argA}/{@code argB}
 * carry the per-action arguments as strings and {@code intArg} a numeric
 * one, so the codec stays a fixed set of fields.</p>
 */
public record AdminActionPacket(
        AdminActionType action,
        UUID target,
        String argA,
        String argB,
        int intArg
) implements CustomPacketPayload {

    /**
     * writeEnum sends the constant's ordinal, so client and server need the same constants in the
     * same order; inserting one in the middle shifts the meaning of every later one.
     */
    public enum AdminActionType {
        KICK,
        END_RAID,
        RESET_INSTANCE,
        RESET_ALL,
        GIVE_MONEY,
        SET_CONFIG,
        GIVE_ITEM,
        BAN,
        UNBAN,
        ADD_SCAV_SPAWN,
        REMOVE_NEAREST_SCAV_SPAWN,
        REMOVE_SCAV_SPAWN_INDEX,
        RESET_SCAV_SPAWNS,
        SET_LEVEL,
        ADD_LEVEL,
        ADD_XP,
        ADD_REPUTATION,
        HEAL,
        TELEPORT_TO,
        BRING,
        SET_GAMEMODE,
        KILL,
        CLEAR_EFFECTS,
        MESSAGE
    }

    public static final Type<AdminActionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_action"));

    public static final StreamCodec<FriendlyByteBuf, AdminActionPacket> STREAM_CODEC = StreamCodec.of(
            AdminActionPacket::encode,
            AdminActionPacket::decode
    );

    private static void encode(FriendlyByteBuf buf, AdminActionPacket p) {
        buf.writeEnum(p.action);
        // A boolean flag precedes the UUID so a null target survives the round trip; decode reads
        // the UUID only when the flag is true.
        buf.writeBoolean(p.target != null);
        if (p.target != null) buf.writeUUID(p.target);
        // Null strings go out as empty strings, so the receiver sees "" and never null for argA or
        // argB.
        buf.writeUtf(p.argA == null ? "" : p.argA);
        buf.writeUtf(p.argB == null ? "" : p.argB);
        buf.writeInt(p.intArg);
    }

    private static AdminActionPacket decode(FriendlyByteBuf buf) {
        AdminActionType action = buf.readEnum(AdminActionType.class);
        UUID target = buf.readBoolean() ? buf.readUUID() : null;
        String a = buf.readUtf();
        String b = buf.readUtf();
        int i = buf.readInt();
        return new AdminActionPacket(action, target, a, b, i);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
