/*
 * Server-to-client payload with a corpse's id, display label and saved snapshot NBT; encode and
 * decode handle these three in the same order.
 */
package syvilor.network.corpse;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Opens the corpse loot screen with the corpse's whole snapshot, as CharacterData saves it.
 */
public record OpenCorpseLootPayload(int entityId, String corpseLabel, CompoundTag snapshotNBT)
        implements CustomPacketPayload {

    public static final Type<OpenCorpseLootPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "open_corpse_loot"));

    /**
     * Uses RegistryFriendlyByteBuf, matching saveNBT, which needs the registry access to build the
     * snapshot.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenCorpseLootPayload> STREAM_CODEC =
            StreamCodec.of(OpenCorpseLootPayload::encode, OpenCorpseLootPayload::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, OpenCorpseLootPayload packet) {
        buf.writeVarInt(packet.entityId);
        buf.writeUtf(packet.corpseLabel);
        buf.writeNbt(packet.snapshotNBT);
    }

    private static OpenCorpseLootPayload decode(RegistryFriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the id, label and NBT are read in the order
        // encode wrote them.
        return new OpenCorpseLootPayload(buf.readVarInt(), buf.readUtf(), buf.readNbt());
    }
}
