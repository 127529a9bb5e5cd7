package syvilor.network.leaderboard;

import syvilor.reputation.ReputationData;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * One player's profile: their name and their progression. progression is null when the player
 * is not online, since it is read from their live data.
 */
public record SyncPlayerProfilePacket(String name, ReputationData progression) implements CustomPacketPayload {

    public static final Type<SyncPlayerProfilePacket> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_player_profile"));

    public static final StreamCodec<FriendlyByteBuf, SyncPlayerProfilePacket> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUtf(p.name);
                // The progression travels as the tag ReputationData saves, after a presence flag.
                buf.writeBoolean(p.progression != null);
                if (p.progression != null) buf.writeNbt(p.progression.saveNBT());
            },
            buf -> {
                String name = buf.readUtf();
                ReputationData progression = null;
                if (buf.readBoolean()) {
                    CompoundTag tag = buf.readNbt();
                    progression = new ReputationData();
                    if (tag != null) progression.loadNBT(tag);
                }
                return new SyncPlayerProfilePacket(name, progression);
            });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
