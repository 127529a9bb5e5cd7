package syvilor.network.friends;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.client.screen.hub.HubJobSupport.hub;
import static syvilor.client.screen.hub.HubJobSupport.sendAs;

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
        ServerPlayer buddy = HubTestSupport.otherPlayer(host, "Buddy");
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

            // Asked again, the other player accepts: friends on both sides, and on this client's list.
            FriendsRulesTest.add(host, "Buddy");
            sendAs(buddy, new FriendActionPacket(FriendActionPacket.Action.ACCEPT_REQUEST, me.getUUID()));
            host.tick(1);
            assertTrue(mine.isFriend(buddy.getUUID()));
            assertTrue(theirs.isFriend(me.getUUID()));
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
        } finally {
            host.server().getPlayerList().remove(buddy);
        }
    }
}
