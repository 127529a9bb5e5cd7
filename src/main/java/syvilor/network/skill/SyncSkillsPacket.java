/*
 * Carries the player's XP for every skill as one int array. The array is built from SkillData's
 * snapshot through of and sent as a length-prefixed VarInt array.
 */
package syvilor.network.skill;

import syvilor.skill.SkillData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The player's XP in every skill, in Skill order.
 */
public record SyncSkillsPacket(int[] xp) implements CustomPacketPayload {

    public static final Type<SyncSkillsPacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_skills"));

    public static final StreamCodec<FriendlyByteBuf, SyncSkillsPacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> buf.writeVarIntArray(p.xp),
            buf -> new SyncSkillsPacket(buf.readVarIntArray()));

    public static SyncSkillsPacket of(SkillData data) {
        // Values are matched to skills by position, so client and server need the same Skill order
        // for each number to land on the right skill.
        return new SyncSkillsPacket(data.snapshot());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
