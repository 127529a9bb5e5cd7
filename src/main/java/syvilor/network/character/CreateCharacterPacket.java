/*
 * Carries the chosen CharacterSide; encode writes the enum's ordinal as a VarInt and decode maps
 * it back to a constant, with type() returning TYPE under syvilor:create_character.
 */
package syvilor.network.character;

import syvilor.character.CharacterSide;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Sent from the faction screen: creates the sender's character on the chosen side.
 */
public record CreateCharacterPacket(CharacterSide side) implements CustomPacketPayload {

    public static final Type<CreateCharacterPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "create_character"));

    public static final StreamCodec<FriendlyByteBuf, CreateCharacterPacket> STREAM_CODEC =
            StreamCodec.of(CreateCharacterPacket::encode, CreateCharacterPacket::decode);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * Only the ordinal travels, so both sides need the CharacterSide constants in the same order;
     * a reorder on one side alone would pick a different side.
     */
    private static void encode(FriendlyByteBuf buf, CreateCharacterPacket packet) {
        buf.writeEnum(packet.side);
    }

    private static CreateCharacterPacket decode(FriendlyByteBuf buf) {
        return new CreateCharacterPacket(buf.readEnum(CharacterSide.class));
    }
}
