/*
 * Network payload for one admin crafting-editor action. The encoder writes the action, recipe
 * fields, inputs and output in a fixed order, and the decoder reads them back in that same order.
 * Every null string is sent as "" and a null input list is sent as empty, so decoded packets have
 * no null fields.
 */
package syvilor.network.admin;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Admin crafting-editor action on one recipe: set it, reset it to its default, or delete it.
 * Inputs are "itemId:count" strings. Only the recipe id is read for RESET and DELETE.
 */
public record AdminCraftingActionPacket(
        CraftingAction action,
        String recipeId,
        boolean enabled,
        String moduleName,
        int moduleLevel,
        int durationSeconds,
        List<String> inputs,
        int outputCount,
        String outputItemId
) implements CustomPacketPayload {

    /**
     * Sent as an ordinal, so new constants go at the end.
     */
    public enum CraftingAction { SET_RECIPE, RESET_RECIPE, DELETE_RECIPE }

    public static final Type<AdminCraftingActionPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "admin_crafting_action"));

    public static final StreamCodec<FriendlyByteBuf, AdminCraftingActionPacket> STREAM_CODEC =
            StreamCodec.of(AdminCraftingActionPacket::encode, AdminCraftingActionPacket::decode);

    private static void encode(FriendlyByteBuf buf, AdminCraftingActionPacket p) {
        // writeEnum sends the ordinal, so both sides need the same constant order.
        buf.writeEnum(p.action);
        buf.writeUtf(p.recipeId == null ? "" : p.recipeId);
        buf.writeBoolean(p.enabled);
        buf.writeUtf(p.moduleName == null ? "" : p.moduleName);
        buf.writeVarInt(p.moduleLevel);
        buf.writeVarInt(p.durationSeconds);
        // The count comes before the strings so the decoder knows how many to read.
        List<String> safe = p.inputs == null ? List.of() : p.inputs;
        buf.writeVarInt(safe.size());
        for (String s : safe) buf.writeUtf(s == null ? "" : s);
        buf.writeVarInt(p.outputCount);
        buf.writeUtf(p.outputItemId == null ? "" : p.outputItemId);
    }

    private static AdminCraftingActionPacket decode(FriendlyByteBuf buf) {
        CraftingAction action = buf.readEnum(CraftingAction.class);
        String recipeId = buf.readUtf();
        boolean enabled = buf.readBoolean();
        String moduleName = buf.readUtf();
        int moduleLevel = buf.readVarInt();
        int duration = buf.readVarInt();
        int n = buf.readVarInt();
        // The initial capacity is capped by the bytes left in the buffer, so a huge count cannot
        // preallocate a huge list. For example, n = 1,000,000 with 20 readable bytes starts the
        // list at 20. A negative count gives capacity 0 and skips the loop.
        List<String> inputs = new ArrayList<>(Math.max(0, Math.min(n, buf.readableBytes())));
        for (int i = 0; i < n; i++) inputs.add(buf.readUtf());
        int outputCount = buf.readVarInt();
        String outputItemId = buf.readUtf();
        // The argument order must match the record components, and the reads above must match the
        // writes in encode.
        return new AdminCraftingActionPacket(action, recipeId, enabled, moduleName, moduleLevel, duration,
                inputs, outputCount, outputItemId);
    }

    @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
