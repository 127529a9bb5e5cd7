/*
 * Encodes FriendData as three string lists under the keys "friends", "incoming" and "outgoing". A
 * missing key decodes as an empty list. The field order in the group must match the order of the
 * package-private constructor's parameters.
 */
package syvilor.friends;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.UUID;

/**
 * Saves the FRIEND_DATA attachment as three lists of UUID strings.
 */
public final class FriendSerializer {

    /**
     * A malformed string makes UUID.fromString throw, and that exception propagates out of
     * decoding.
     */
    private static final Codec<List<UUID>> UUID_LIST =
            Codec.STRING.xmap(UUID::fromString, UUID::toString).listOf();

    public static final Codec<FriendData> CODEC = RecordCodecBuilder.create(inst -> inst.group(
            UUID_LIST.optionalFieldOf("friends", List.of()).forGetter(FriendData::getFriends),
            UUID_LIST.optionalFieldOf("incoming", List.of()).forGetter(FriendData::getIncomingRequests),
            UUID_LIST.optionalFieldOf("outgoing", List.of()).forGetter(FriendData::getOutgoingRequests)
    ).apply(inst, FriendData::new));

    private FriendSerializer() {}
}
