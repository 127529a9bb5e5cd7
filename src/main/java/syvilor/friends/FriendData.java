/*
 * Keeps a player's friends and the friend requests they have received and sent, as three UUID
 * lists. Each add method checks contains first, so it never adds a UUID twice. addFriend also
 * removes the player from both request lists, so accepting a request clears it. The getters return
 * the live lists, so changes made through them show up here.
 */
package syvilor.friends;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A player's friends list and pending friend requests (received and sent), by player UUID, in
 * the order they were added.
 */
public class FriendData {

    private final List<UUID> friends = new ArrayList<>();
    private final List<UUID> incomingRequests = new ArrayList<>();
    private final List<UUID> outgoingRequests = new ArrayList<>();

    public FriendData() {}

    /**
     * Used by FriendSerializer's codec. It copies the decoded lists into this object's own mutable
     * lists, because the codec's default List.of() cannot be modified.
     */
    FriendData(List<UUID> friends, List<UUID> incomingRequests, List<UUID> outgoingRequests) {
        this.friends.addAll(friends);
        this.incomingRequests.addAll(incomingRequests);
        this.outgoingRequests.addAll(outgoingRequests);
    }

    public List<UUID> getFriends() { return friends; }
    public List<UUID> getIncomingRequests() { return incomingRequests; }
    public List<UUID> getOutgoingRequests() { return outgoingRequests; }

    public boolean isFriend(UUID player) { return friends.contains(player); }
    public boolean hasIncomingRequest(UUID player) { return incomingRequests.contains(player); }
    public boolean hasOutgoingRequest(UUID player) { return outgoingRequests.contains(player); }

    /** Makes the player a friend; any request between the two is settled by it. */
    public void addFriend(UUID player) {
        // Both requests are cleared even when the player is already a friend.
        incomingRequests.remove(player);
        outgoingRequests.remove(player);
        if (!friends.contains(player)) friends.add(player);
    }

    public void removeFriend(UUID player) { friends.remove(player); }

    public void addIncomingRequest(UUID player) {
        if (!incomingRequests.contains(player)) incomingRequests.add(player);
    }

    public void removeIncomingRequest(UUID player) { incomingRequests.remove(player); }

    public void addOutgoingRequest(UUID player) {
        if (!outgoingRequests.contains(player)) outgoingRequests.add(player);
    }

    public void removeOutgoingRequest(UUID player) { outgoingRequests.remove(player); }
}
