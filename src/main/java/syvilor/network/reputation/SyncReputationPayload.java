/*
 * Snapshots a player's reputation totals and lifetime counters together with the XP and reputation
 * just earned, and writes all nineteen fields in one fixed order. from() fills every field except
 * the two earned values from ReputationData; ExitRaidPayloadHandler, for example, passes the
 * raid's earned XP and 0 reputation. Encode and decode are private and are paired only through
 * STREAM_CODEC, so a layout change has to be made in both together.
 */
package syvilor.network.reputation;

import syvilor.reputation.ReputationData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * The player's XP and reputation totals with their lifetime counters, plus the XP and reputation
 * just earned (0 and 0 when the sync only refreshes the totals). The level is worked out on the
 * client from totalXp.
 */
public record SyncReputationPayload(
        int earnedXp,
        float earnedRep,
        int totalXp,
        float totalReputation,
        int raidCount,
        int raidSurvivedCount,
        int raidLeftCount,
        int killsCount,
        int playTimeSeconds,
        long rublesFound,
        int itemsLooted,
        int containersSearched,
        int hpHealed,
        int limbsLost,
        int fractures,
        int ammoUsed,
        int hitsCount,
        int damageDealtToBody,
        int damageAbsorbedByArmor
) implements CustomPacketPayload {

    public static final Type<SyncReputationPayload> TYPE = new Type<>(
            ResourceLocation.fromNamespaceAndPath("syvilor", "sync_reputation"));

    public static final StreamCodec<FriendlyByteBuf, SyncReputationPayload> STREAM_CODEC =
            StreamCodec.of(SyncReputationPayload::encode, SyncReputationPayload::decode);

    /** The totals and counters are read from rep as they are now. */
    public static SyncReputationPayload from(int earnedXp, float earnedRep, ReputationData rep) {
        // The arguments follow the record's component order. Swapping two neighbours of the same
        // type, such as two int counters, would still compile but would send the wrong values.
        return new SyncReputationPayload(earnedXp, earnedRep, rep.getXp(), rep.getReputation(),
                rep.getRaidCount(), rep.getRaidSurvivedCount(), rep.getRaidLeftCount(), rep.getKillsCount(),
                rep.getPlayTimeSeconds(), rep.getRublesFound(), rep.getItemsLooted(), rep.getContainersSearched(),
                rep.getHpHealed(), rep.getLimbsLost(), rep.getFractures(), rep.getAmmoUsed(), rep.getHitsCount(),
                rep.getDamageDealtToBody(), rep.getDamageAbsorbedByArmor());
    }

    /**
     * Field order here must match decode exactly. earnedXp is a plain int, since an end-of-raid
     * penalty can make it negative.
     */
    private static void encode(FriendlyByteBuf buf, SyncReputationPayload p) {
        // A var-int takes five bytes for any negative value, while writeInt always takes four.
        buf.writeInt(p.earnedXp);
        // Both reputation values are floats, fixed at four bytes each.
        buf.writeFloat(p.earnedRep);
        buf.writeVarInt(p.totalXp);
        buf.writeFloat(p.totalReputation);
        buf.writeVarInt(p.raidCount);
        buf.writeVarInt(p.raidSurvivedCount);
        buf.writeVarInt(p.raidLeftCount);
        buf.writeVarInt(p.killsCount);
        buf.writeVarInt(p.playTimeSeconds);
        // rublesFound is the only long, so it uses a var-long; 50000 roubles takes three bytes.
        buf.writeVarLong(p.rublesFound);
        buf.writeVarInt(p.itemsLooted);
        buf.writeVarInt(p.containersSearched);
        buf.writeVarInt(p.hpHealed);
        buf.writeVarInt(p.limbsLost);
        buf.writeVarInt(p.fractures);
        buf.writeVarInt(p.ammoUsed);
        buf.writeVarInt(p.hitsCount);
        buf.writeVarInt(p.damageDealtToBody);
        buf.writeVarInt(p.damageAbsorbedByArmor);
    }

    private static SyncReputationPayload decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so these reads run in encode's
        // order: int, float, var-int, float, then five var-ints, one var-long and nine var-ints.
        return new SyncReputationPayload(buf.readInt(), buf.readFloat(), buf.readVarInt(), buf.readFloat(),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarLong(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt());
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
