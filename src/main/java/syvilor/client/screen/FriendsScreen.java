/*
 * Draws a social panel with five tabs (friends, incoming requests, sent requests, online players
 * and an inbox) and turns clicks and wheel scrolls into packets sent to the server. The friend
 * lists, names, statuses and online-player list are public static fields that this screen only
 * reads. Whatever fills them decides what each frame shows, and the tab captions are rebuilt from
 * their sizes on every render. render, mouseClicked, mouseScrolled and handleInboxClick each
 * recompute the same panel geometry, so row positions, the 22-pixel entry height and the dropdown
 * layout must stay in step between them. The inbox tab reads ClientMessageData after requesting
 * messages, and the ONLINE tab re-requests the player list on a tick timer.
 */
package syvilor.client.screen;

import syvilor.client.lang.UiLang;
import syvilor.client.message.ClientMessageData;
import syvilor.network.friends.AddFriendPacket;
import syvilor.network.friends.FriendActionPacket;
import syvilor.network.friends.FriendStatus;
import syvilor.network.friends.OnlinePlayersPacket;
import syvilor.network.friends.RequestOnlinePlayersPacket;
import syvilor.network.message.MessageHistoryPacket;
import syvilor.network.message.RequestMessagesPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Non-pausing screen opened on top of a parent screen, which onClose shows again.
 */
public class FriendsScreen extends Screen {

    private static final ResourceLocation BG =
            ResourceLocation.withDefaultNamespace("textures/block/smooth_stone.png");

    /**
     * Shared client-side state. These collections are static, so they outlive any one
     * FriendsScreen, and a newly opened screen shows whatever they last held. This class never
     * writes them; it only reads sizes, membership and names.
     */
    public static List<UUID> friendsList = new ArrayList<>();
    public static List<UUID> incomingList = new ArrayList<>();
    public static List<UUID> outgoingList = new ArrayList<>();
    /**
     * Display names keyed by UUID. Rows with no name here show "???". While a search is active
     * they are filtered out, because the lookup falls back to an empty string.
     */
    public static final Map<UUID, String> friendNames = new HashMap<>();
    /**
     * Only its size is used, as the online count in the FRIENDS caption.
     */
    public static final Set<UUID> onlineFriends = new HashSet<>();
    /**
     * Status per player. When a UUID is missing, rows show OFFLINE, except on the ONLINE tab,
     * where they show ONLINE.
     */
    public static final Map<UUID, FriendStatus> friendStatuses = new HashMap<>();

    /**
     * Source of the ONLINE tab rows, read through each entry's uuid; handleAction also uses it as
     * a name fallback.
     */
    public static List<OnlinePlayersPacket.OnlinePlayerEntry> onlinePlayers = new ArrayList<>();

    /**
     * MESSAGES has no entry rows. Every switch over Tab gives it an empty result, and render hands
     * it to renderInbox.
     */
    private enum Tab { FRIENDS, INCOMING, OUTGOING, ONLINE, MESSAGES }
    private Tab currentTab = Tab.FRIENDS;
    /**
     * Index of the first visible row, shared by the list tabs and the inbox list. It is reset to 0
     * on every tab switch and search change, so it never points past a shorter list.
     */
    private int scrollOffset = 0;
    private Button tabFriendsBtn, tabIncomingBtn, tabOutgoingBtn, tabOnlineBtn, tabMessagesBtn;

    /**
     * Index into ClientMessageData.messages() of the message being read, or -1 for the inbox list
     * view; messageScroll is a pixel offset into its body.
     */
    private int openMessage = -1;
    private int messageScroll = 0;

    private EditBox searchBox;
    /**
     * Lower-cased copy of the search box text. It filters the current tab's rows and drives the
     * suggestion dropdown.
     */
    private String searchFilter = "";
    /**
     * Index of the first suggestion shown in the dropdown.
     */
    private int suggestionScroll = 0;
    private static final int SUGGESTION_MAX_VISIBLE = 4;
    private static final int SUGGESTION_ROW_H = 16;

    private int onlineRefreshTimer = 0;
    /**
     * Counted in client ticks; at the standard 20 ticks per second, 200 ticks is about ten seconds
     * between refreshes.
     */
    private static final int REFRESH_INTERVAL = 200;

    private final Screen parent;

    /**
     * Panel is 380 by 300 and centred; five tabs 76 wide fill the 380 exactly.
     */
    private static final int PANEL_W = 380, PANEL_H = 300;
    private static final int LIST_X = 30, LIST_W = 320;
    /**
     * The list area is 190 high (see render), so 190 / 22 gives 8 rows. mouseClicked and
     * mouseScrolled hard-code that 8.
     */
    private static final int ENTRY_H = 22;

    public FriendsScreen(Screen parent) {
        super(Component.literal(t("Friends")));
        this.parent = parent;
    }

    /**
     * Every caption goes through UiLang with the "friends" group, using the English text as the
     * lookup.
     */
    private static String t(String english) {
        return UiLang.text("friends", english);
    }

    @Override
    protected void init() {
        // Widget positions come from the current width and height, so they are recomputed whenever
        // init runs.
        int cx = width / 2;
        int px = cx - PANEL_W / 2;
        int py = height / 2 - PANEL_H / 2;

        int tabY = py + 10;
        int tabH = 22;
        int tabW = 76;

        // Captions start at "(0)"; render replaces them with live counts on every frame.
        tabFriendsBtn = addRenderableWidget(ModButton.modBuilder(
                Component.literal(t("FRIENDS") + " (0)"), b -> {
                    currentTab = Tab.FRIENDS;
                    scrollOffset = 0;
                }
        ).bounds(px, tabY, tabW, tabH).build());

        tabIncomingBtn = addRenderableWidget(ModButton.modBuilder(
                Component.literal(t("REQUESTS") + " (0)"), b -> {
                    currentTab = Tab.INCOMING;
                    scrollOffset = 0;
                }
        ).bounds(px + tabW, tabY, tabW, tabH).build());

        tabOutgoingBtn = addRenderableWidget(ModButton.modBuilder(
                Component.literal(t("SENT") + " (0)"), b -> {
                    currentTab = Tab.OUTGOING;
                    scrollOffset = 0;
                }
        ).bounds(px + tabW * 2, tabY, tabW, tabH).build());

        // Resets the timer and requests at once, so the list is fresh without waiting the full 200
        // ticks.
        tabOnlineBtn = addRenderableWidget(ModButton.modBuilder(
                Component.literal(t("ONLINE") + " (0)"), b -> {
                    currentTab = Tab.ONLINE;
                    scrollOffset = 0;
                    onlineRefreshTimer = 0;
                    PacketDistributor.sendToServer(new RequestOnlinePlayersPacket());
                }
        ).bounds(px + tabW * 3, tabY, tabW, tabH).build());

        // Closes any open message and calls markLoading, so renderInbox shows "Loading..." until
        // ClientMessageData reports loaded.
        tabMessagesBtn = addRenderableWidget(ModButton.modBuilder(
                Component.literal(t("INBOX")), b -> {
                    currentTab = Tab.MESSAGES;
                    scrollOffset = 0;
                    openMessage = -1;
                    messageScroll = 0;
                    ClientMessageData.markLoading();
                    PacketDistributor.sendToServer(new RequestMessagesPacket());
                }
        ).bounds(px + tabW * 4, tabY, tabW, tabH).build());

        int searchY = tabY + tabH + 8;
        searchBox = new EditBox(font, px + 10, searchY, 200, 20,
                Component.literal(t("Search / Add")));
        // Caps input at 32 characters, which also bounds the name the ADD button sends.
        searchBox.setMaxLength(32);
        searchBox.setHint(Component.literal(t("Search friends or add by name...")));
        // Lower-cases with Locale.ROOT so matching does not depend on the user's locale. Scroll
        // resets because the filtered list may now be shorter.
        searchBox.setResponder(text -> {
            searchFilter = text.toLowerCase(Locale.ROOT);
            scrollOffset = 0;
        });
        addRenderableWidget(searchBox);

        // Sends the trimmed box text as a player name. Blank input is ignored, and the box is
        // cleared after sending.
        addRenderableWidget(ModButton.modBuilder(
                Component.literal("ADD"), b -> {
                    String name = searchBox.getValue().trim();
                    if (!name.isEmpty()) {
                        addFriendByName(name);
                        searchBox.setValue("");
                    }
                }
        ).bounds(px + 220, searchY, 60, 20).build());

        // Close button sits 30 pixels above the panel bottom, inside the 45 pixels that render
        // keeps free below the list.
        int closeY = py + PANEL_H - 30;
        addRenderableWidget(ModButton.modBuilder(
                Component.literal("CLOSE"), b -> onClose()
        ).bounds(cx - 50, closeY, 100, 24).build());
    }

    @Override
    public void tick() {
        // While the ONLINE tab is open, re-request the player list periodically
        if (currentTab == Tab.ONLINE) {
            // Counts up while ONLINE is shown. At 200 it sends a request and starts over.
            onlineRefreshTimer++;
            if (onlineRefreshTimer >= REFRESH_INTERVAL) {
                onlineRefreshTimer = 0;
                PacketDistributor.sendToServer(new RequestOnlinePlayersPacket());
            }
        } else {
            // Keeps the counter at zero on other tabs, so it never carries a partial count over.
            onlineRefreshTimer = 0;
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float pt) {
        // Rebuilt every frame from the shared sizes. For example, 2 online out of 5 friends gives
        // "(2/5)".
        tabFriendsBtn.setMessage(Component.literal(t("FRIENDS") + " (" + onlineFriends.size() + "/" + friendsList.size() + ")"));
        tabIncomingBtn.setMessage(Component.literal(t("REQUESTS") + " (" + incomingList.size() + ")"));
        tabOutgoingBtn.setMessage(Component.literal(t("SENT") + " (" + outgoingList.size() + ")"));
        tabOnlineBtn.setMessage(Component.literal(t("ONLINE") + " (" + onlinePlayers.size() + ")"));
        tabMessagesBtn.setMessage(Component.literal(t("INBOX") + " (" + ClientMessageData.messages().size() + ")"));
        // Background is drawn first, then the widgets, then the list content, so hand-drawn rows
        // and the dropdown end up above the widgets.
        renderBackground(g, mouseX, mouseY, pt);
        super.render(g, mouseX, mouseY, pt);

        int cx = width / 2;
        int px = cx - PANEL_W / 2;
        int py = height / 2 - PANEL_H / 2;

        g.drawCenteredString(font, t("SOCIAL"), cx, py + PANEL_H - 14, 0xFF6F766B);

        // 65 = 10 top margin + 22 tab height + 8 gap + 20 search box + 5 gap. listH is 300 - 65 -
        // 45 = 190.
        int listY = py + 10 + 22 + 8 + 20 + 5;
        int listH = PANEL_H - (listY - py) - 45;
        g.fill(px + 10, listY, px + PANEL_W - 10, listY + listH, 0x66000000);
        g.renderOutline(px + 10, listY, PANEL_W - 20, listH, 0xFF2C312A);

        // The inbox draws its own content and returns, skipping the entry rows and the suggestion
        // dropdown.
        if (currentTab == Tab.MESSAGES) {
            renderInbox(g, px, listY, listH, mouseX, mouseY);
            return;
        }

        List<Entry> entries = getCurrentEntries();
        int maxVisible = listH / ENTRY_H;

        // The arrows are only hints; scrolling happens through mouseScrolled.
        if (entries.size() > maxVisible) {
            int scrollBtnY = listY + listH - 14;
            if (scrollOffset > 0)
                g.drawString(font, "▲ UP", px + PANEL_W - 50, scrollBtnY, 0xFF6F766B);
            if (scrollOffset + maxVisible < entries.size())
                g.drawString(font, "▼ DOWN", px + PANEL_W - 60, scrollBtnY + 12, 0xFF6F766B);
        }

        // First row starts 4 pixels below the list top. mouseClicked adds the same 4 to its listY
        // so its hit boxes line up.
        int y = listY + 4;
        int end = Math.min(scrollOffset + maxVisible, entries.size());
        for (int i = scrollOffset; i < end; i++) {
            Entry e = entries.get(i);
            String name = friendNames.getOrDefault(e.uuid, "???");

            g.drawString(font, Component.literal(name), px + 16, y + 4, 0xFFC9C9C0);

            FriendStatus fs = friendStatuses.getOrDefault(e.uuid,
                    currentTab == Tab.ONLINE ? FriendStatus.ONLINE : FriendStatus.OFFLINE);
            String statusText = statusLabel(fs);
            int statusColor = statusColor(fs);
            g.drawString(font, Component.literal(statusText), px + 16, y + 14, statusColor);

            // The ONLINE label is chosen in the same order that handleAction tests: friend, then
            // incoming, then outgoing, else add.
            String btnLabel = switch (currentTab) {
                case FRIENDS -> "REMOVE";
                case INCOMING -> "ACCEPT";
                case OUTGOING -> "CANCEL";
                case ONLINE -> friendsList.contains(e.uuid) ? "REMOVE"
                        : incomingList.contains(e.uuid) ? "ACCEPT"
                        : outgoingList.contains(e.uuid) ? "SENT"
                        : "ADD";
                case MESSAGES -> "";
            };
            // The row button is drawn by hand, not as a widget. mouseClicked hit-tests the same
            // rectangle: 300 pixels right of the panel edge, 60 by 18.
            int btnX = px + PANEL_W - 80, btnW = 60, btnH = 18;
            g.fill(btnX, y, btnX + btnW, y + btnH, 0xFF2C312A);
            g.renderOutline(btnX, y, btnW, btnH, 0xFF3A3F3A);
            int tw = font.width(btnLabel);
            g.drawString(font, Component.literal(btnLabel),
                    btnX + (btnW - tw) / 2, y + 4, 0xFFC9C9C0);

            y += ENTRY_H;
        }

        // The dropdown is drawn after the rows so it covers them. It appears only when a filter is
        // set and at least one known name matches.
        if (!searchFilter.isEmpty()) {
            List<String> allNames = getMatchingNames();
            if (!allNames.isEmpty()) {
                int ddX = px + 10;
                int ddY = searchBox.getY() + searchBox.getHeight() + 2;
                int ddW = 200;
                int ddMaxVis = SUGGESTION_MAX_VISIBLE;

                int total = allNames.size();
                int maxScroll = Math.max(0, total - ddMaxVis);
                // Clamped here because the match list can shrink while typing. For example, 6
                // matches with 4 visible allow a scroll of at most 2.
                suggestionScroll = Math.max(0, Math.min(suggestionScroll, maxScroll));

                // At most 4 rows of 16 pixels plus 4 of padding, so 68 pixels tall at full size.
                int ddH = Math.min(total, ddMaxVis) * SUGGESTION_ROW_H + 4;

                g.fill(ddX, ddY, ddX + ddW, ddY + ddH, 0xF010140F);
                g.renderOutline(ddX, ddY, ddW, ddH, 0xFF3A3F3A);
                g.fill(ddX, ddY, ddX + ddW, ddY + 1, 0xFF9ACDAF);

                int rowY = ddY + 3;
                int ddEnd = Math.min(suggestionScroll + ddMaxVis, total);
                for (int i = suggestionScroll; i < ddEnd; i++) {
                    String sugg = allNames.get(i);
                    // Both edges are inclusive, matching the test mouseClicked uses to pick a
                    // suggestion.
                    boolean hovered = mouseX >= ddX + 2 && mouseX <= ddX + ddW - 2
                            && mouseY >= rowY && mouseY <= rowY + SUGGESTION_ROW_H;
                    if (hovered) {
                        g.fill(ddX + 2, rowY, ddX + ddW - 2, rowY + SUGGESTION_ROW_H, 0x332A3A2A);
                    }
                    g.drawString(font, Component.literal(sugg),
                            ddX + 6, rowY + 3, hovered ? 0xFFFFFFFF : 0xFFC9C9C0);
                    rowY += SUGGESTION_ROW_H;
                }

                if (suggestionScroll > 0) {
                    g.drawString(font, "▲", ddX + ddW - 10, ddY + 2, 0xFF6F766B);
                }
                if (suggestionScroll + ddMaxVis < total) {
                    g.drawString(font, "▼", ddX + ddW - 10, ddY + ddH - 12, 0xFF6F766B);
                }
            }
        }

        // With a search active, the message echoes the filter text, coloured with section-sign
        // formatting codes.
        if (entries.isEmpty()) {
            if (!searchFilter.isEmpty()) {
                g.drawCenteredString(font,
                        Component.literal("§7No results matching \"§f" + searchFilter + "§7\""),
                        cx, listY + listH / 2 - 10, 0xFF6F766B);
            } else {
                String msg = switch (currentTab) {
                    case FRIENDS -> t("No friends yet. Add friends by name above.");
                    case INCOMING -> t("No incoming friend requests.");
                    case OUTGOING -> t("No outgoing friend requests.");
                    case ONLINE -> t("No other players online.");
                    case MESSAGES -> "";
                };
                g.drawCenteredString(font, Component.literal(msg), cx, listY + listH / 2 - 4, 0xFF6F766B);
            }
        }
    }

    /**
     * Shows one of four states in order: loading, no messages, one open message with a scrollable
     * body, or the paged message list.
     */
    private void renderInbox(GuiGraphics g, int px, int listY, int listH, int mouseX, int mouseY) {
        List<MessageHistoryPacket.Entry> messages = ClientMessageData.messages();
        int cx = width / 2;
        if (!ClientMessageData.isLoaded()) {
            g.drawCenteredString(font, Component.literal(t("Loading...")),
                    cx, listY + listH / 2 - 4, 0xFF6F766B);
            return;
        }
        if (messages.isEmpty()) {
            g.drawCenteredString(font, Component.literal(t("No messages.")),
                    cx, listY + listH / 2 - 4, 0xFF6F766B);
            return;
        }
        // The range check keeps a stale index from reading past a message list that has since
        // shrunk.
        if (openMessage >= 0 && openMessage < messages.size()) {
            MessageHistoryPacket.Entry msg = messages.get(openMessage);
            int x = px + 16;
            int y = listY + 8;
            g.drawString(font, Component.literal("§e" + msg.title()), x, y, 0xFFE1E1D6);
            g.drawString(font, Component.literal("§7" + shortDate(msg.createdAt())), x, y + 12, 0xFF6F766B);
            int bodyTop = y + 28;
            int bodyBottom = listY + listH - 20;
            List<FormattedCharSequence> bodyLines = new ArrayList<>();
            // Splits on any line break (\R) first, then wraps each paragraph to 336 pixels, so
            // explicit line breaks in the body are kept.
            for (String paragraph : msg.body().split("\\R")) {
                bodyLines.addAll(font.split(Component.literal(paragraph), PANEL_W - 44));
            }
            // Each line takes 11 pixels, and the visible body is 134 pixels tall (listY+36 to
            // listY+170). For example, 20 lines give 220 - 134 = 86 as the largest scroll.
            messageScroll = Math.min(messageScroll, Math.max(0, bodyLines.size() * 11 - (bodyBottom - bodyTop)));
            int bodyY = bodyTop - messageScroll;
            // Scissor clips lines that have scrolled above or below the body area.
            g.enableScissor(px + 10, bodyTop, px + PANEL_W - 10, bodyBottom);
            for (FormattedCharSequence line : bodyLines) {
                g.drawString(font, line, x, bodyY, 0xFFC9C9C0);
                bodyY += 11;
            }
            g.disableScissor();
            // handleInboxClick treats any click at or below listY + listH - 16 as this BACK
            // action, whatever the x position.
            g.drawString(font, Component.literal("§7[ " + t("BACK") + " ]"), x, listY + listH - 14, 0xFF6F766B);
            return;
        }
        int maxVisible = listH / ENTRY_H;
        // If scrollOffset is past the end, shown is zero or negative and the loop draws nothing.
        int shown = Math.min(maxVisible, messages.size() - scrollOffset);
        for (int i = 0; i < shown; i++) {
            MessageHistoryPacket.Entry msg = messages.get(scrollOffset + i);
            // Inbox rows start at listY, with no 4-pixel inset; handleInboxClick uses the same
            // positions.
            int y = listY + i * ENTRY_H;
            boolean hover = mouseX >= px + 12 && mouseX < px + PANEL_W - 12
                    && mouseY >= y && mouseY < y + ENTRY_H - 2;
            g.fill(px + 12, y, px + PANEL_W - 12, y + ENTRY_H - 2,
                    hover ? 0xFF23281F : 0xFF1A1E18);
            g.drawString(font, Component.literal(trimToWidth(msg.title(), PANEL_W - 110)),
                    px + 16, y + 4, 0xFFC9C9C0);
            g.drawString(font, Component.literal(shortDate(msg.createdAt())),
                    px + 16, y + 14, 0xFF6F766B);
        }
        // Range label, for example scrollOffset 3 with 8 shown out of 20 gives "4-11 / 20".
        if (messages.size() > maxVisible) {
            g.drawString(font, Component.literal("§7" + (scrollOffset + 1) + "-"
                            + (scrollOffset + shown) + " / " + messages.size()),
                    px + PANEL_W - 76, listY + listH - 12, 0xFF6F766B);
        }
    }

    /**
     * Recomputes the inbox geometry exactly as render does (list top at py+65, height 190). It
     * returns true only when the click opened a message or went back.
     */
    private boolean handleInboxClick(double mx, double my) {
        int px = width / 2 - PANEL_W / 2;
        int py = height / 2 - PANEL_H / 2;
        int tabH = 22;
        int searchH = 20;
        int listY = py + 10 + tabH + 8 + searchH + 5;
        int listH = PANEL_H - (listY - py) - 45;
        List<MessageHistoryPacket.Entry> messages = ClientMessageData.messages();
        // With a message open, only the strip along the bottom counts. Other clicks fall through
        // as unhandled.
        if (openMessage >= 0) {
            if (my >= listY + listH - 16) {
                openMessage = -1;
                messageScroll = 0;
                return true;
            }
            return false;
        }
        int maxVisible = listH / ENTRY_H;
        // Math.max guards the case where scrollOffset lies past the end of the message list.
        int shown = Math.min(maxVisible, Math.max(0, messages.size() - scrollOffset));
        for (int i = 0; i < shown; i++) {
            int y = listY + i * ENTRY_H;
            if (mx >= px + 12 && mx < px + PANEL_W - 12
                    && my >= y && my < y + ENTRY_H - 2) {
                openMessage = scrollOffset + i;
                messageScroll = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * Expects ISO-style text such as yyyy-MM-ddTHH:mm... and keeps the date and the hours:minutes,
     * with a space in place of the character at index 10. Shorter text is returned unchanged, and
     * null becomes an empty string.
     */
    private static String shortDate(String iso) {
        if (iso == null || iso.length() < 16) return iso == null ? "" : iso;
        return iso.substring(0, 10) + " " + iso.substring(11, 16);
    }

    /**
     * Drops one character at a time from the end until the text plus "..." fits. It never goes
     * below one character, so a very small width can still overflow.
     */
    private String trimToWidth(String text, int width) {
        if (font.width(text) <= width) return text;
        String out = text;
        while (out.length() > 1 && font.width(out + "...") > width) {
            out = out.substring(0, out.length() - 1);
        }
        return out + "...";
    }

    /**
     * Matches against every known name in friendNames, not only the current tab's rows. distinct
     * merges players who share a name, and sorting uses natural String order, which is
     * case-sensitive.
     */
    private List<String> getMatchingNames() {
        if (searchFilter.isEmpty()) return List.of();
        return friendNames.values().stream()
                .filter(name -> name.toLowerCase(Locale.ROOT).contains(searchFilter))
                .distinct()
                .sorted()
                .toList();
    }

    /**
     * Builds the rows for the current tab as UUIDs, maps ONLINE entries to their uuid, and applies
     * the name filter. toList gives an unmodifiable list that is rebuilt on each call.
     */
    private List<Entry> getCurrentEntries() {
        var stream = switch (currentTab) {
            case FRIENDS -> friendsList.stream();
            case INCOMING -> incomingList.stream();
            case OUTGOING -> outgoingList.stream();
            case ONLINE -> onlinePlayers.stream().map(OnlinePlayersPacket.OnlinePlayerEntry::uuid);
            case MESSAGES -> Stream.<UUID>empty();
        };
        if (!searchFilter.isEmpty()) {
            stream = stream.filter(uuid -> {
                String name = friendNames.getOrDefault(uuid, "");
                return name.toLowerCase(Locale.ROOT).contains(searchFilter);
            });
        }
        // isFriend is taken from friendsList membership when the row is built.
        return stream.map(uuid -> new Entry(uuid, friendsList.contains(uuid))).toList();
    }

    private record Entry(UUID uuid, boolean isFriend) {
    }

    private static String statusLabel(FriendStatus s) {
        return switch (s) {
            case ONLINE -> "● ONLINE";
            case IN_LOBBY -> "◆ IN LOBBY";
            case IN_RAID -> "▲ IN RAID";
            case OFFLINE -> "○ OFFLINE";
        };
    }

    private static int statusColor(FriendStatus s) {
        return switch (s) {
            case ONLINE -> 0xFF55FF55;
            case IN_LOBBY -> 0xFFE6C35C;
            case IN_RAID -> 0xFFFF5555;
            case OFFLINE -> 0xFF6F766B;
        };
    }

    /**
     * Maps a row-button click to a FriendActionPacket by tab. On the ONLINE tab the action depends
     * on how the player relates to the user, tested in the same order as the label in render.
     */
    private void handleAction(UUID uuid) {
        switch (currentTab) {
            case FRIENDS -> PacketDistributor.sendToServer(
                    new FriendActionPacket(FriendActionPacket.Action.REMOVE_FRIEND, uuid));
            case INCOMING -> PacketDistributor.sendToServer(
                    new FriendActionPacket(FriendActionPacket.Action.ACCEPT_REQUEST, uuid));
            case OUTGOING -> PacketDistributor.sendToServer(
                    new FriendActionPacket(FriendActionPacket.Action.CANCEL_REQUEST, uuid));
            case ONLINE -> {
                if (friendsList.contains(uuid)) {
                    PacketDistributor.sendToServer(
                            new FriendActionPacket(FriendActionPacket.Action.REMOVE_FRIEND, uuid));
                } else if (incomingList.contains(uuid)) {
                    PacketDistributor.sendToServer(
                            new FriendActionPacket(FriendActionPacket.Action.ACCEPT_REQUEST, uuid));
                } else if (outgoingList.contains(uuid)) {
                    PacketDistributor.sendToServer(
                            new FriendActionPacket(FriendActionPacket.Action.CANCEL_REQUEST, uuid));
                } else {
                    // AddFriendPacket carries a name, so a name is looked up first in friendNames
                    // and then in onlinePlayers. If neither has one, nothing is sent.
                    String name = friendNames.getOrDefault(uuid, "");
                    if (!name.isEmpty()) {
                        addFriendByName(name);
                    } else {
                        for (OnlinePlayersPacket.OnlinePlayerEntry entry : onlinePlayers) {
                            if (entry.uuid().equals(uuid)) {
                                addFriendByName(entry.name());
                                break;
                            }
                        }
                    }
                }
            }
            case MESSAGES -> {
            }
        }
    }

    /**
     * Sends the name as given; nothing here checks that such a player exists.
     */
    private void addFriendByName(String name) {
        PacketDistributor.sendToServer(new AddFriendPacket(name));
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps the game running while this screen is open in singleplayer.
        return false;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        // Widgets handle clicks first, so tabs, the search box and the ADD/CLOSE buttons take
        // priority over hand-drawn areas.
        if (super.mouseClicked(mx, my, button)) return true;
        if (currentTab == Tab.MESSAGES) {
            return handleInboxClick(mx, my);
        }
        int cx = width / 2;
        int px = cx - PANEL_W / 2;

        // The dropdown is tested before the rows because it is drawn over them.
        if (!searchFilter.isEmpty()) {
            List<String> allNames = getMatchingNames();
            if (!allNames.isEmpty()) {
                int ddX = px + 10;
                int ddY = searchBox.getY() + searchBox.getHeight() + 2;
                int ddW = 200;
                int maxVisible = SUGGESTION_MAX_VISIBLE;
                int total = allNames.size();
                int end = Math.min(suggestionScroll + maxVisible, total);
                int rowY = ddY + 3;
                for (int i = suggestionScroll; i < end; i++) {
                    if (mx >= ddX + 2 && mx <= ddX + ddW - 2
                            && my >= rowY && my <= rowY + SUGGESTION_ROW_H) {
                        String clicked = allNames.get(i);
                        // Picking a suggestion fills the box and sets the filter to that name in
                        // lower case, narrowing the list to it; dropdown scroll resets.
                        searchBox.setValue(clicked);
                        searchFilter = clicked.toLowerCase(Locale.ROOT);
                        suggestionScroll = 0;
                        return true;
                    }
                    rowY += SUGGESTION_ROW_H;
                }
            }
        }

        int py = height / 2 - PANEL_H / 2;
        // 69 is render's 65 plus the 4-pixel row inset, so y here equals the row y that render
        // drew.
        int listY = py + 10 + 22 + 8 + 20 + 5 + 4;
        // Matches the 190 / 22 rows computed in render; it must change if the panel or entry
        // height changes.
        int maxVisible = 8;
        List<Entry> entries = getCurrentEntries();

        int end = Math.min(scrollOffset + maxVisible, entries.size());
        for (int i = scrollOffset; i < end; i++) {
            int idx = i - scrollOffset;
            int y = listY + idx * ENTRY_H;
            int btnX = px + PANEL_W - 80, btnW = 60, btnH = 18;
            // Edges are inclusive on all four sides of the 60 by 18 button.
            if (mx >= btnX && mx <= btnX + btnW && my >= y && my <= y + btnH) {
                handleAction(entries.get(i).uuid());
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double sx, double sy) {
        // An open message scrolls 12 pixels per wheel step; its upper bound is applied on the next
        // render. The list moves one row per step, up to size - 8.
        if (currentTab == Tab.MESSAGES) {
            if (openMessage >= 0) {
                messageScroll = Math.max(0, messageScroll - (int) (sy * 12));
            } else {
                int maxScroll = Math.max(0, ClientMessageData.messages().size() - 8);
                // Wheel-up gives positive sy, so subtracting moves toward the top. For example, 12
                // messages allow a scrollOffset of at most 4.
                scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) sy));
            }
            return true;
        }
        // With a filter set, a wheel step over the dropdown area scrolls the suggestions instead
        // of the list.
        if (!searchFilter.isEmpty()) {
            int px = width / 2 - PANEL_W / 2;
            int ddX = px + 10;
            int ddY = searchBox.getY() + searchBox.getHeight() + 2;
            int ddW = 200;
            List<String> allNames = getMatchingNames();
            int total = allNames.size();
            int maxVisible = SUGGESTION_MAX_VISIBLE;
            int ddH = Math.min(total, maxVisible) * SUGGESTION_ROW_H + 4;

            if (mx >= ddX && mx <= ddX + ddW && my >= ddY && my <= ddY + ddH) {
                int maxScroll = Math.max(0, total - maxVisible);
                suggestionScroll = Math.max(0, Math.min(maxScroll, suggestionScroll - (int) sy));
                return true;
            }
        }

        List<Entry> entries = getCurrentEntries();
        int maxVisible = 8;
        int maxScroll = Math.max(0, entries.size() - maxVisible);
        // Otherwise scrolls the rows, clamped to 0 through size - 8, and always reports the event
        // as handled.
        scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int) sy));
        return true;
    }

    /**
     * Darkens the whole screen with a nearly opaque fill, then draws the panel's translucent fill
     * and outline in place of the default background.
     */
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        g.fill(0, 0, width, height, 0xF0000000);
        int px = width / 2 - PANEL_W / 2;
        int py = height / 2 - PANEL_H / 2;
        g.fill(px, py, px + PANEL_W, py + PANEL_H, 0xCC10140F);
        g.renderOutline(px, py, PANEL_W, PANEL_H, 0xFF3A3F3A);
    }
}
