package syvilor.client.screen.lobby;

import syvilor.client.screen.FriendsScreen;
import syvilor.network.lobby.LobbyActionPacket;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A dropdown of online friends anchored to a button: each row shows the friend's name, which
 * hands the name to onNameClick, and an INVITE box that invites the friend into the player's
 * lobby. It opens above or below its anchor and scrolls when there are more rows than fit.
 */
public final class LobbyInviteDropdownRenderer {

    /** Which side of the anchor the dropdown opens on. */
    public enum AnchorDirection { ABOVE, BELOW }

    private static final int ROW_H = 18;
    private static final int MAX_ROWS = 8;
    private static final int MIN_W = 160;
    private static final int INVITE_W = 44;
    private static final int PAD = 4;

    private final AnchorDirection direction;
    private final boolean inviteEnabled;
    private final Consumer<String> onNameClick;

    private boolean open = false;
    private int activeSlot = -1;
    private int x, anchorY, width;
    private int scroll = 0;

    public LobbyInviteDropdownRenderer(AnchorDirection direction, boolean inviteEnabled, Consumer<String> onNameClick) {
        this.direction = direction;
        this.inviteEnabled = inviteEnabled;
        this.onNameClick = onNameClick;
    }

    /** Opens for the hub button in the given slot, anchored to its top or bottom edge at anchorY. */
    public void openHub(int slot, int anchorX, int anchorY, int anchorW, Font font, int screenWidth) {
        this.open = true;
        this.activeSlot = slot;
        this.width = Math.max(MIN_W, anchorW);
        this.x = Math.max(0, Math.min(anchorX, screenWidth - width));
        this.anchorY = anchorY;
        this.scroll = 0;
    }

    public void close() {
        open = false;
        activeSlot = -1;
    }

    public boolean isOpen() { return open; }

    /** The slot of the button the dropdown belongs to, -1 when closed. */
    public int getActiveSlot() { return activeSlot; }

    public void render(GuiGraphics g, Font font, int mouseX, int mouseY) {
        if (!open) return;
        List<UUID> friends = onlineFriends();
        int top = top(friends);
        int h = height(friends);
        g.fill(x, top, x + width, top + h, 0xF0101410);
        g.renderOutline(x, top, width, h, 0xFF2C312A);
        if (friends.isEmpty()) {
            g.drawString(font, "No friends online", x + PAD + 2, top + 5, 0xFF6F766B, false);
            return;
        }
        for (int i = 0; i < visibleRows(friends); i++) {
            UUID friend = friends.get(scroll + i);
            int rowY = top + i * ROW_H;
            boolean hover = mouseX >= x && mouseX < x + width && mouseY >= rowY && mouseY < rowY + ROW_H;
            if (hover) g.fill(x + 1, rowY, x + width - 1, rowY + ROW_H, 0x663B3C37);
            g.drawString(font, name(friend), x + PAD + 2, rowY + 5, 0xFFE2E5DC, false);
            if (inviteEnabled) {
                int bx = x + width - PAD - INVITE_W;
                g.fill(bx, rowY + 2, bx + INVITE_W, rowY + ROW_H - 2, 0xCC2A3A2A);
                g.drawCenteredString(font, "INVITE", bx + INVITE_W / 2, rowY + 5, 0xFFE0A04A);
            }
        }
    }

    /** True when the click landed on the dropdown; a click outside closes it and is not used. */
    public boolean handleClick(double mouseX, double mouseY, Font font) {
        if (!open) return false;
        List<UUID> friends = onlineFriends();
        int top = top(friends);
        if (mouseX < x || mouseX >= x + width || mouseY < top || mouseY >= top + height(friends)) {
            close();
            return false;
        }
        int row = (int) ((mouseY - top) / ROW_H);
        // With no friend online, the one row ("No friends online") leads to the friends screen.
        if (friends.isEmpty()) {
            onNameClick.accept("");
            return true;
        }
        if (row >= visibleRows(friends)) return true;
        UUID friend = friends.get(scroll + row);
        if (inviteEnabled && mouseX >= x + width - PAD - INVITE_W) {
            PacketDistributor.sendToServer(new LobbyActionPacket(LobbyActionPacket.Action.INVITE, "", friend));
        } else {
            onNameClick.accept(name(friend));
        }
        return true;
    }

    /** Scrolls the rows while open; true when the wheel was used. */
    public boolean handleScroll(double scrollY) {
        if (!open) return false;
        List<UUID> friends = onlineFriends();
        int max = Math.max(0, friends.size() - MAX_ROWS);
        scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(scrollY)));
        return true;
    }

    private static List<UUID> onlineFriends() {
        List<UUID> friends = new ArrayList<>(FriendsScreen.onlineFriends);
        friends.sort(Comparator.comparing(LobbyInviteDropdownRenderer::name, String.CASE_INSENSITIVE_ORDER));
        return friends;
    }

    private static String name(UUID uuid) {
        return FriendsScreen.friendNames.getOrDefault(uuid, "???");
    }

    private int visibleRows(List<UUID> friends) {
        scroll = Math.max(0, Math.min(scroll, Math.max(0, friends.size() - MAX_ROWS)));
        return Math.min(MAX_ROWS, friends.size() - scroll);
    }

    private int height(List<UUID> friends) {
        return Math.max(1, Math.min(MAX_ROWS, friends.size())) * ROW_H;
    }

    private int top(List<UUID> friends) {
        return direction == AnchorDirection.ABOVE ? anchorY - height(friends) : anchorY;
    }
}
