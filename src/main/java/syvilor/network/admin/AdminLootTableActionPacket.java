/*
 * Carries one admin loot-table request as a payload. encode writes the action, the container name,
 * a row count and then each row; decode reads them back in the same order. A null name, null list
 * or null row goes out empty, so decoded fields are never null. Example: entries null with
 * RESET_TABLE encode as the action, "" and a count of 0, and decode gives an empty list.
 */
package syvilor.network.admin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Admin loot-table action on one container type: replace its table with the given rows, or reset
 * it to the default. Each row is "kind|item|min|max|chance", as LootTableConfigManager parses it.
 */
public record AdminLootTableActionPacket(
        LootTableAction action,
        String containerName,
        List<String> entries
) implements CustomPacketPayload {

    /**
     * writeEnum sends the constant's ordinal, so both sides need the constants in this same order.
     */
    public enum LootTableAction { SET_TABLE, RESET_TABLE }

    public static final Type<AdminLootTableActionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_loot_table_action"));

    public static final StreamCodec<FriendlyByteBuf, AdminLootTableActionPacket> STREAM_CODEC =
            StreamCodec.of(AdminLootTableActionPacket::encode, AdminLootTableActionPacket::decode);

    private static void encode(FriendlyByteBuf buf, AdminLootTableActionPacket p) {
        buf.writeEnum(p.action);
        buf.writeUtf(p.containerName == null ? "" : p.containerName);
        // A null list is sent as zero rows rather than failing on size().
        List<String> safe = p.entries == null ? List.of() : p.entries;
        buf.writeVarInt(safe.size());
        for (String s : safe) buf.writeUtf(s == null ? "" : s);
    }

    private static AdminLootTableActionPacket decode(FriendlyByteBuf buf) {
        LootTableAction action = buf.readEnum(LootTableAction.class);
        String containerName = buf.readUtf();
        int n = buf.readVarInt();
        // Each row costs at least one byte, its length prefix, so the starting capacity is capped
        // at the bytes left. Example: n of 1000000 with 12 bytes readable reserves 12 slots, and
        // the loop still runs n times.
        List<String> entries = new ArrayList<>(Math.max(0, Math.min(n, buf.readableBytes())));
        for (int i = 0; i < n; i++) entries.add(buf.readUtf());
        return new AdminLootTableActionPacket(action, containerName, entries);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
