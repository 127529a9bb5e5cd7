package syvilor.network.friends;

/**
 * Where a friend is, as the friends screen shows it. Sent as an ordinal, so new constants go at
 * the end.
 */
public enum FriendStatus {
    ONLINE,
    IN_LOBBY,
    IN_RAID,
    OFFLINE
}
