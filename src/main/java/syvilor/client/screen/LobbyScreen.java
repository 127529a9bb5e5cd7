/*
 * Holds the client's copy of one squad lobby and turns button presses into lobby action packets.
 * The server pushes each new state through updateState. That call replaces every shown field,
 * hands the member UUIDs to HubPartyData and rebuilds the widgets, so the first button and its
 * label follow the latest state. When the screen is built with a map, its first init also sends
 * the OPEN action. Until a state arrives, roomId is null and the map line falls back to that map.
 * The invite dropdown is drawn over the widgets and gets clicks and scrolls before them.
 */
package syvilor.client.screen;

import syvilor.client.screen.hub.HubPartyData;
import syvilor.client.screen.lobby.LobbyInviteDropdownRenderer;
import syvilor.network.lobby.LobbyActionPacket;
import syvilor.network.lobby.LobbyStatePayload;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The squad lobby before a raid: the chosen map, the members with their ready state, and the
 * actions the server's lobby handles. The host starts the queue once everyone else is ready;
 * members toggle ready; anyone can invite online friends or leave. The lobby state comes from the
 * server and replaces what is shown. Escape returns to the hub and keeps the lobby.
 */
public class LobbyScreen extends Screen {

    /**
     * Three buttons of this width with two 8-pixel gaps span 346 pixels, and init centres that
     * row.
     */
    private static final int BTN_W = 110;
    private static final int BTN_H = 22;
    private static final int ROW_H = 22;
    /**
     * Sent as the target of every action this screen sends, since none of them names a player.
     */
    private static final UUID NO_TARGET = new UUID(0L, 0L);

    /** Map to open the lobby with; null when the screen shows an existing lobby. */
    private final String openWithMap;
    /**
     * Set by the first init, so the rebuilds that run init again do not send OPEN a second time.
     */
    private boolean openSent = false;

    /**
     * Written only by updateState; roomId stays null until the server's first state arrives.
     */
    private UUID roomId;
    private String selectedMap = "";
    private boolean countdownActive;
    private int countdownSeconds;
    private UUID hostUuid;
    private List<LobbyStatePayload.PlayerInfo> players = List.of();

    /**
     * This is not a widget, so clearing the widgets on a rebuild leaves it as it was.
     */
    private final LobbyInviteDropdownRenderer inviteDropdown = new LobbyInviteDropdownRenderer(
            LobbyInviteDropdownRenderer.AnchorDirection.BELOW, true,
            name -> minecraft.setScreen(new FriendsScreen(this)));

    /** Shows the lobby the server reports. */
    public LobbyScreen() {
        this(null);
    }

    /** Opens (or joins) the player's lobby with this map selected. */
    public LobbyScreen(String mapId) {
        super(Component.literal("Lobby"));
        this.openWithMap = mapId;
    }

    /**
     * Replaces the whole state with the server's copy. The players list is kept as an unmodifiable
     * copy, so later changes to the caller's list do not show here.
     */
    public void updateState(UUID roomId, String selectedMap, boolean countdownActive, int countdownSeconds,
                            UUID hostUuid, List<LobbyStatePayload.PlayerInfo> players) {
        this.roomId = roomId;
        this.selectedMap = selectedMap;
        this.countdownActive = countdownActive;
        this.countdownSeconds = countdownSeconds;
        this.hostUuid = hostUuid;
        this.players = List.copyOf(players);
        // Member UUIDs, in the server's player order.
        List<UUID> members = new ArrayList<>();
        for (LobbyStatePayload.PlayerInfo info : players) members.add(info.uuid());
        HubPartyData.setLobbyMembers(members);
        // Before the screen is first shown, minecraft is null and the coming init builds the
        // widgets anyway. After that, the rebuild re-runs init so the START RAID or READY/NOT
        // READY button matches the new host and ready state.
        if (minecraft != null) rebuildWidgets();
    }

    @Override
    protected void init() {
        if (openWithMap != null && !openSent) {
            openSent = true;
            PacketDistributor.sendToServer(new LobbyActionPacket(LobbyActionPacket.Action.OPEN, openWithMap, NO_TARGET));
        }
        int y = height - 50;
        // Left edge of the row: with width 400, x = 200 - 346 / 2 = 27, which puts the buttons at
        // 27, 145 and 263.
        int x = width / 2 - (BTN_W * 3 + 16) / 2;
        // Before the first state hostUuid is null, so the screen starts with the member's ready
        // button.
        if (isHost()) {
            addRenderableWidget(ModButton.modBuilder(Component.literal("START RAID"), b -> send(LobbyActionPacket.Action.START_MATCHMAKING))
                    .bounds(x, y, BTN_W, BTN_H).build());
        } else {
            // The label names the state a press switches to, so a ready member sees NOT READY.
            addRenderableWidget(ModButton.modBuilder(Component.literal(isReady() ? "NOT READY" : "READY"),
                            b -> send(LobbyActionPacket.Action.TOGGLE_READY))
                    .bounds(x, y, BTN_W, BTN_H).build());
        }
        addRenderableWidget(ModButton.modBuilder(Component.literal("INVITE"), b -> {
                    // A second press closes the open dropdown instead of reopening it.
                    if (inviteDropdown.isOpen()) inviteDropdown.close();
                    else inviteDropdown.openHub(0, x + BTN_W + 8, y + BTN_H, BTN_W, font, width);
                })
                .bounds(x + BTN_W + 8, y, BTN_W, BTN_H).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("LEAVE"), b -> {
                    send(LobbyActionPacket.Action.LEAVE);
                    // The hub's member list is cleared here, before any server reply, because the
                    // screen goes straight to the hub.
                    HubPartyData.setLobbyMembers(List.of());
                    SafeZoneHubScreen.openHome(minecraft);
                })
                .bounds(x + 2 * (BTN_W + 8), y, BTN_W, BTN_H).build());
    }

    private void send(LobbyActionPacket.Action action) {
        PacketDistributor.sendToServer(new LobbyActionPacket(action, "", NO_TARGET));
    }

    private boolean isHost() {
        // False while hostUuid is null, because the player's UUID never equals null.
        return minecraft != null && minecraft.player != null && minecraft.player.getUUID().equals(hostUuid);
    }

    /**
     * A player missing from the list counts as not ready.
     */
    private boolean isReady() {
        if (minecraft == null || minecraft.player == null) return false;
        for (LobbyStatePayload.PlayerInfo info : players) {
            if (info.uuid().equals(minecraft.player.getUUID())) return info.ready();
        }
        return false;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xF00A0E0C);
        g.drawCenteredString(font, "LOBBY", width / 2, 16, 0xFFE0A04A);
        // Until the first state fills selectedMap, an opening screen shows the map it asked for.
        String map = selectedMap.isEmpty() && openWithMap != null ? openWithMap : selectedMap;
        g.drawCenteredString(font, "Map: " + map, width / 2, 32, 0xFFC9C9C0);
        if (countdownActive) {
            g.drawCenteredString(font, "Starting in " + countdownSeconds + "s", width / 2, 46, 0xFF8CE15D);
        }
        // Player rows are 360 pixels wide, centred, and start below the title lines.
        int x = width / 2 - 180;
        int y = 64;
        if (roomId == null) {
            g.drawCenteredString(font, "Opening lobby...", width / 2, y, 0xFF6F766B);
        }
        for (LobbyStatePayload.PlayerInfo info : players) {
            g.fill(x, y, x + 360, y + ROW_H - 2, 0x88101510);
            String name = info.name() + (info.isHost() ? "  [HOST]" : "");
            g.drawString(font, name, x + 6, y + 6, 0xFFE2E5DC, false);
            g.drawString(font, info.faction() + "  Lv " + info.level(), x + 180, y + 6, 0xFF8F978D, false);
            // The host has no ready state, so its column is blank. For everyone else, the colour
            // below follows ready.
            String state = info.isHost() ? "" : info.ready() ? "READY" : "NOT READY";
            // Right-aligned 6 pixels inside the row's right edge.
            g.drawString(font, state, x + 354 - font.width(state), y + 6, info.ready() ? 0xFF8CE15D : 0xFFE14A4A, false);
            y += ROW_H;
        }
        // Widgets draw over the rows, then the dropdown draws over the widgets.
        super.render(g, mouseX, mouseY, partialTick);
        inviteDropdown.render(g, font, mouseX, mouseY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // While the dropdown is open it sees the click first, so a click on its list does not also
        // press a button beneath it.
        if (inviteDropdown.isOpen() && inviteDropdown.handleClick(mouseX, mouseY, font)) return true;
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // The dropdown gets the scroll first; the screen's own handling runs only when the
        // dropdown reports it unhandled.
        return inviteDropdown.handleScroll(scrollY) || super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void onClose() {
        // Replaces the default close, which would leave no screen, with the hub's home screen;
        // nothing is sent to the server.
        SafeZoneHubScreen.openHome(minecraft);
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running behind this screen, in single-player too.
        return false;
    }
}
