/*
 * Notifies the client that a skill reached a new level, sending the skill enum and then the level
 * number through an inline codec.
 */
package syvilor.network.skill;

import syvilor.skill.Skill;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Tells the player a skill reached a new level.
 */
public record SkillLevelUpPacket(Skill skill, int level) implements CustomPacketPayload {

    public static final Type<SkillLevelUpPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "skill_level_up"));

    public static final StreamCodec<FriendlyByteBuf, SkillLevelUpPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                // writeEnum sends the constant's ordinal, so reordering Skill's constants changes
                // which skill the client reads.
                buf.writeEnum(p.skill);
                buf.writeVarInt(p.level);
            },
            buf -> new SkillLevelUpPacket(buf.readEnum(Skill.class), buf.readVarInt()));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
