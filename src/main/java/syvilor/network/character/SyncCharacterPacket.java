/*
 * Wraps one CompoundTag: encode writes it with writeNbt and decode rebuilds the record from
 * readNbt, and type() returns TYPE under syvilor:sync_character.
 */
package syvilor.network.character;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Carries the player's whole character (equipment, pockets, side, clothing) as CharacterData saves
 * it, to their own client.
 */
public record SyncCharacterPacket(CompoundTag characterTag) implements CustomPacketPayload {

    public static final Type<SyncCharacterPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_character"));

    /**
     * Typed on RegistryFriendlyByteBuf, the play-phase buffer that carries registry access, even
     * though encode and decode use only the plain NBT methods.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncCharacterPacket> STREAM_CODEC =
            StreamCodec.of(SyncCharacterPacket::encode, SyncCharacterPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    private static void encode(RegistryFriendlyByteBuf buf, SyncCharacterPacket packet) {
        buf.writeNbt(packet.characterTag);
    }

    private static SyncCharacterPacket decode(RegistryFriendlyByteBuf buf) {
        return new SyncCharacterPacket(buf.readNbt());
    }
}
