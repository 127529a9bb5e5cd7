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

            // FRIENDS on the taskbar, then its one row: the friends screen.
            HubTestSupport.click(host, "ui.syvilor.friends");
            HubTestSupport.click(host, "No friends online");
            assertInstanceOf(FriendsScreen.class, Minecraft.getInstance().screen);

            // ONLINE lists the other player.
            host.run("click 500 111");
            host.tick(1);
            assertTrue(HubTestSupport.shows(host, "Buddy"));

            // ADD by name sends a request; CANCEL on the SENT tab takes it back.
            host.run("click 300 140");
            host.run("type Buddy");
            host.run("click 487 140");
            host.tick(1);
            assertTrue(mine.hasOutgoingRequest(buddy.getUUID()));
            assertTrue(theirs.hasIncomingRequest(me.getUUID()));
            host.run("click 427 111");
            host.run("click 567 168");
            host.tick(1);
            assertFalse(mine.hasOutgoingRequest(buddy.getUUID()));
            assertFalse(theirs.hasIncomingRequest(me.getUUID()));

            // Asked again, the other player accepts: friends on both sides, and on this client's list.
            host.run("click 300 140");
            host.run("type Buddy");
            host.run("click 487 140");
            sendAs(buddy, new FriendActionPacket(FriendActionPacket.Action.ACCEPT_REQUEST, me.getUUID()));
            host.tick(1);
            assertTrue(mine.isFriend(buddy.getUUID()));
            assertTrue(theirs.isFriend(me.getUUID()));
            assertTrue(FriendsScreen.friendsList.contains(buddy.getUUID()));

            // INBOX: the message history the web backend holds for this player.
            Path data = Files.createTempFile("inbox", ".json");
            Files.writeString(data, "{\"messages\": {\"" + me.getUUID() + "\": [{\"title\": \"Welcome to the hideout\", \"body\": \"Good luck.\"}]}}");
            host.web().load(data);
            host.run("click 579 111");
            host.tickUntil(() -> HubTestSupport.shows(host, "Welcome to the hideout"));

            // REMOVE on the FRIENDS tab ends the friendship on both sides.
            host.run("click 275 111");
            host.run("click 567 168");
            host.tick(1);
            assertFalse(mine.isFriend(buddy.getUUID()));
            assertFalse(theirs.isFriend(me.getUUID()));
        } finally {
            host.server().getPlayerList().remove(buddy);
        }
    }
}
