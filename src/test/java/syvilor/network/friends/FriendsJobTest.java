package syvilor.network.friends;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.client.screen.hub.HubJobSupport.hub;

import java.nio.file.Files;
import java.nio.file.Path;

import syvilor.attachments.ModAttachments;
import syvilor.client.screen.FriendsScreen;
import syvilor.client.screen.HubTestSupport;
import syvilor.friends.FriendData;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 30: friends and inbox, through the hub's FRIENDS button and the friends screen. */
class FriendsJobTest {

    @Test
    void addCancelAcceptRemoveAndReadTheInbox() throws Exception {
        Host host = hub("Friender");
        ServerPlayer me = host.player();
        // Another player logs in from this client, and the client goes back to the first: the other stays online.
        ServerPlayer buddy = HubTestSupport.joined(host, "Buddy");
        host.run("as Friender");
        try {
            FriendData mine = me.getData(ModAttachments.FRIEND_DATA.get());
            FriendData theirs = buddy.getData(ModAttachments.FRIEND_DATA.get());

            // FRIENDS on the taskbar (under its star), then its one row: the friends screen.
            HubTestSupport.click(host, "★");
            HubTestSupport.click(host, "No friends online");
            assertInstanceOf(FriendsScreen.class, Minecraft.getInstance().screen);

            // ONLINE lists the other player.
            FriendsRulesTest.tab(host, "ONLINE");
            host.tick(1);
            assertTrue(HubTestSupport.shows(host, "Buddy"));

            // ADD by name sends a request; CANCEL on the SENT tab takes it back.
            FriendsRulesTest.add(host, "Buddy");
            assertTrue(mine.hasOutgoingRequest(buddy.getUUID()));
            assertTrue(theirs.hasIncomingRequest(me.getUUID()));
            FriendsRulesTest.tab(host, "SENT");
            HubTestSupport.click(host, "CANCEL");
            host.tick(1);
            assertFalse(mine.hasOutgoingRequest(buddy.getUUID()));
            assertFalse(theirs.hasIncomingRequest(me.getUUID()));

            // Asked again, the other player, as whom the client plays now, finds it under REQUESTS and accepts:
            // friends on both sides, and on each one's list.
            FriendsRulesTest.add(host, "Buddy");
            host.run("as Buddy");
            FriendsRulesTest.openFriends(host);
            FriendsRulesTest.tab(host, "REQUESTS");
            HubTestSupport.click(host, "ACCEPT");
            host.tick(1);
            assertTrue(mine.isFriend(buddy.getUUID()));
            assertTrue(theirs.isFriend(me.getUUID()));
            assertTrue(FriendsScreen.friendsList.contains(me.getUUID()));
            // The other player's own copy of the game: one friend, online (none of the first player's).
            assertTrue(HubTestSupport.shows(host, "FRIENDS (1/1)"));
            host.run("as Friender");
            assertInstanceOf(FriendsScreen.class, Minecraft.getInstance().screen);
            assertTrue(FriendsScreen.friendsList.contains(buddy.getUUID()));

            // INBOX: the message history the web backend holds for this player.
            Path data = Files.createTempFile("inbox", ".json");
            Files.writeString(data, "{\"messages\": {\"" + me.getUUID() + "\": [{\"title\": \"Welcome to the hideout\", \"body\": \"Good luck.\"}]}}");
            host.web().load(data);
            FriendsRulesTest.tab(host, "INBOX");
            host.tickUntil(() -> HubTestSupport.shows(host, "Welcome to the hideout"));

            // REMOVE on the FRIENDS tab ends the friendship on both sides.
            FriendsRulesTest.tab(host, "FRIENDS");
            HubTestSupport.click(host, "REMOVE");
            host.tick(1);
            assertFalse(mine.isFriend(buddy.getUUID()));
            assertFalse(theirs.isFriend(me.getUUID()));
            assertFalse(FriendsScreen.friendsList.contains(buddy.getUUID()));
            host.run("as Buddy");
            assertFalse(FriendsScreen.friendsList.contains(me.getUUID()));
        } finally {
            host.run("as Friender");
            host.server().getPlayerList().remove(buddy);
        }
    }
}
