/*
 * Holds the friend-screen steps that FriendsJobTest also calls, and two rule tests built on them.
 * One checks that a name with no online player gets no request. The other checks that asking back
 * someone who asked makes both players friends, and that the client sees that friend go OFFLINE
 * once the player is removed.
 */
package syvilor.network.friends;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.client.screen.hub.HubJobSupport.hub;
import static syvilor.client.screen.hub.HubJobSupport.sendAs;

import syvilor.attachments.ModAttachments;
import syvilor.client.screen.FriendsScreen;
import syvilor.client.screen.HubTestSupport;
import syvilor.friends.FriendData;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** The rules friends rest on: only online players are asked, asking back settles it, friends see each other go. */
class FriendsRulesTest {

    /**
     * The second click targets the row text "No friends online", so this only opens the screen
     * while the player has no friend online.
     */
    static void openFriends(Host host) {
        HubTestSupport.click(host, "★");
        HubTestSupport.click(host, "No friends online");
    }

    /** The search box (by its hint), the name, then ADD. */
    static void add(Host host, String name) {
        HubTestSupport.click(host, "Search friends or add by name...");
        host.run("type " + name);
        HubTestSupport.click(host, "ADD");
        host.tick(1);
    }

    /** Clicks the friends screen's tab with this name, whatever count it shows: "SENT (1)". */
    static void tab(Host host, String name) {
        // Each screen line is trimmed and split at its first double space, and the part after it
        // is taken as the label. A tab matches when its label starts with the name and " (", so
        // "SENT (1)" is found for "SENT".
        for (String line : host.screenText()) {
            String[] parts = line.trim().split("  ", 2);
            if (parts.length == 2 && parts[1].startsWith(name + " (")) {
                HubTestSupport.click(host, parts[1]);
                return;
            }
        }
        // If no tab matches, the exception carries the whole screen text, to show what was there.
        throw new IllegalStateException("No " + name + " tab: " + host.screenText());
    }

    @Test
    void aNameNobodyOnlineHasGetsNoRequest() throws Exception {
        Host host = hub("FriendNobody");
        openFriends(host);
        // No online player is called Nobody, so no outgoing request is stored and the player gets
        // a "Nobody is not online" system message instead.
        add(host, "Nobody");
        FriendData mine = host.player().getData(ModAttachments.FRIEND_DATA.get());
        assertTrue(mine.getOutgoingRequests().isEmpty());
        assertTrue(host.player().getSystemMessages().stream().anyMatch(m -> m.message().getString().contains("Nobody is not online")));
    }

    @Test
    void askingSomeoneWhoAskedMakesFriendsAndTheyShowOfflineWhenTheyLeave() throws Exception {
        Host host = hub("FriendBack");
        ServerPlayer me = host.player();
        ServerPlayer other = HubTestSupport.otherPlayer(host, "Asker");
        try {
            // The other player asks first. After one tick the client's incoming list holds that
            // player.
            sendAs(other, new AddFriendPacket("FriendBack"));
            host.tick(1);
            assertTrue(FriendsScreen.incomingList.contains(other.getUUID()));

            openFriends(host);
            // Adding back the player who asked needs no ACCEPT: both sides become friends at once.
            add(host, "Asker");
            assertTrue(me.getData(ModAttachments.FRIEND_DATA.get()).isFriend(other.getUUID()));
            assertTrue(other.getData(ModAttachments.FRIEND_DATA.get()).isFriend(me.getUUID()));
            assertEquals(FriendStatus.ONLINE, FriendsScreen.friendStatuses.get(other.getUUID()));
        } finally {
            host.server().getPlayerList().remove(other);
        }
        // He has left: his friend sees him offline.
        host.tick(1);
        assertEquals(FriendStatus.OFFLINE, FriendsScreen.friendStatuses.get(other.getUUID()));
    }
}
