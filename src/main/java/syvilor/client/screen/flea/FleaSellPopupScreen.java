/*
 * Builds a flea-market offer on the client and keeps the server's price statistics fresh while the
 * player types. init, and each later change to price or quantity (rate-limited by tick), sends a
 * RequestFleaPriceStatsPacket. The answer lands in ClientFleaData, and render shows it only when
 * it is filed under this popup's stash cell. LIST checks the inputs, sends the move of a carried
 * or nested item to the stash cell, then the offer for that cell, and returns to the parent
 * screen. findItem reads the client copies of stash and character to name and draw the item and to
 * read its rotation.
 */
package syvilor.client.screen.flea;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.flea.ClientFleaData;
import syvilor.client.screen.ModButton;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.network.equipment.backpack.MoveFromBackpackPacket;
import syvilor.network.equipment.pocket.MoveFromPocketPacket;
import syvilor.network.equipment.pouch.MoveFromPouchPacket;
import syvilor.network.equipment.rig.MoveFromRigPacket;
import syvilor.network.flea.CreateFleaOfferPacket;
import syvilor.network.flea.RequestFleaPriceStatsPacket;
import syvilor.network.grid.MoveFromNestedContainerPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Lists an item on the flea market: price per unit, quantity and duration, with the market's
 * price statistics and the listing fee the server reports for them. The item is a stash item, or
 * one carried in a worn container, a pocket or a container in the stash; those are moved to the
 * free stash cell chosen before the popup opened, and listed from there.
 */
public class FleaSellPopupScreen extends Screen {

    private static final int PANEL_W = 300;
    private static final int PANEL_H = 230;
    /**
     * Offer lengths in hours; durationIndex starts at 1, so a new popup offers 24h.
     */
    private static final int[] DURATIONS = { 12, 24, 48 };
    /** Ticks between stats requests: the server answers a player's flea reads at most every 200 ms. */
    private static final int STATS_INTERVAL = 5;

    private final Screen parent;
    /** The stash cell the offer is made from, and that the price stats are filed under. */
    private final int stashX, stashY;
    /** "" for a stash item, RIG / BACKPACK / POUCH / POCKET / CONTAINER otherwise. */
    private final String sourceZone;
    /**
     * For a stash item, itemX and itemY repeat the stash cell. hostX and hostY are -1 except for
     * CONTAINER, and for POCKET only itemX, the slot, is read.
     */
    private final int itemX, itemY, hostX, hostY;

    private EditBox priceBox;
    private EditBox quantityBox;
    /**
     * Index into DURATIONS. It is kept across rebuilds, and the duration button's label is made
     * from it.
     */
    private int durationIndex = 1;
    private String error = "";
    /** The typed price or quantity changed since the last stats request. */
    private boolean statsDirty;
    /**
     * Ticks left before tick may send another stats request.
     */
    private int statsWait;

    public FleaSellPopupScreen(Screen parent, int stashX, int stashY) {
        // A stash item is already at the listing cell, so its item cell is that same cell and
        // there is no host.
        this(parent, stashX, stashY, "", stashX, stashY, -1, -1);
    }

    private FleaSellPopupScreen(Screen parent, int stashX, int stashY, String sourceZone,
                                int itemX, int itemY, int hostX, int hostY) {
        super(Component.literal("Sell on flea"));
        this.parent = parent;
        this.stashX = stashX;
        this.stashY = stashY;
        this.sourceZone = sourceZone;
        this.itemX = itemX;
        this.itemY = itemY;
        this.hostX = hostX;
        this.hostY = hostY;
    }

    /** An item in a worn container or (itemX = slot) a pocket, listed from stash cell (stashX, stashY). */
    public static FleaSellPopupScreen fromGear(Screen parent, String zone, int itemX, int itemY, int stashX, int stashY) {
        return new FleaSellPopupScreen(parent, stashX, stashY, zone, itemX, itemY, -1, -1);
    }

    /** Cell (itemX, itemY) of the container at stash cell (hostX, hostY). */
    public static FleaSellPopupScreen fromContainer(Screen parent, int hostX, int hostY, int itemX, int itemY,
                                                    int stashX, int stashY) {
        return new FleaSellPopupScreen(parent, stashX, stashY, "CONTAINER", itemX, itemY, hostX, hostY);
    }

    @Override
    protected void init() {
        int panelX = (width - PANEL_W) / 2;
        int panelY = (height - PANEL_H) / 2;
        String price = priceBox != null ? priceBox.getValue() : "";
        // Carries typed values over a rebuild; a fresh popup starts with quantity 1 and no price.
        String quantity = quantityBox != null ? quantityBox.getValue() : "1";
        priceBox = new EditBox(font, panelX + 120, panelY + 50, 160, 18, Component.literal("Price per unit"));
        // Ten digits stay within a long, and the quantity box's four digits stay within an int, so
        // the int cast of a parsed quantity keeps its value.
        priceBox.setMaxLength(10);
        priceBox.setValue(price);
        // Typing only flags a change, and tick decides when the request goes out. The responder is
        // set after setValue, so restoring the text does not flag a change.
        priceBox.setResponder(v -> statsDirty = true);
        addRenderableWidget(priceBox);
        quantityBox = new EditBox(font, panelX + 120, panelY + 74, 60, 18, Component.literal("Quantity"));
        quantityBox.setMaxLength(4);
        quantityBox.setValue(quantity);
        quantityBox.setResponder(v -> statsDirty = true);
        addRenderableWidget(quantityBox);
        addRenderableWidget(ModButton.modBuilder(durationLabel(), b -> {
                    // Cycles 24h, 48h, 12h, then back to 24h.
                    durationIndex = (durationIndex + 1) % DURATIONS.length;
                    b.setMessage(durationLabel());
                })
                .bounds(panelX + 120, panelY + 98, 80, 18).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("LIST"), b -> list())
                .bounds(panelX + PANEL_W / 2 - 104, panelY + PANEL_H - 30, 100, 20).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("CANCEL"), b -> onClose())
                .bounds(panelX + PANEL_W / 2 + 4, panelY + PANEL_H - 30, 100, 20).build());
        // Each init, including one after a resize, sends a request at once and restarts the wait.
        requestStats();
    }

    private Component durationLabel() {
        return Component.literal(DURATIONS[durationIndex] + "h");
    }

    /** Asks for the stats of a changed price or quantity, once the last request is far enough behind. */
    @Override
    public void tick() {
        // After a request, statsWait runs from 5 down to 0 over five ticks, and the next tick that
        // finds a change sends. So tick-driven requests are at least 6 ticks (300 ms) apart, and
        // every change made during the wait goes into that one request.
        if (statsWait > 0) statsWait--;
        else if (statsDirty) requestStats();
    }

    /** Asks for the stats and fee for the typed price and quantity; unparsable values count as 0. */
    private void requestStats() {
        // The flag is cleared before sending, so a change typed after this point flags the next
        // request.
        statsDirty = false;
        statsWait = STATS_INTERVAL;
        // Unparsable text is sent as 0; render shows the answer only once ClientFleaData holds
        // this popup's stash cell.
        PacketDistributor.sendToServer(new RequestFleaPriceStatsPacket(stashX, stashY, parse(priceBox.getValue()),
                (int) parse(quantityBox.getValue()), sourceZone, itemX, itemY, hostX, hostY));
    }

    private void list() {
        long price = parse(priceBox.getValue());
        int quantity = (int) parse(quantityBox.getValue());
        // Zero also covers text that does not parse, and negative numbers parse and are rejected
        // here too.
        if (price <= 0) {
            error = "Enter a price";
            return;
        }
        if (quantity <= 0) {
            error = "Enter a quantity";
            return;
        }
        // The move goes out before the offer, so the item sits in the stash cell by the time the
        // offer names it.
        moveToStash();
        PacketDistributor.sendToServer(new CreateFleaOfferPacket(stashX, stashY, quantity, price, DURATIONS[durationIndex]));
        // Returns to the parent screen without waiting for the server's answer.
        onClose();
    }

    /** Brings a carried or nested item to the listing cell first; the server handles both in order. */
    private void moveToStash() {
        PlacedItem item = findItem();
        // The move keeps the item's current rotation; an item not found in the client copies moves
        // unrotated.
        boolean rotated = item != null && item.getItem().isRotated();
        switch (sourceZone) {
            case "RIG" -> PacketDistributor.sendToServer(new MoveFromRigPacket(itemX, itemY, stashX, stashY, rotated));
            case "BACKPACK" -> PacketDistributor.sendToServer(new MoveFromBackpackPacket(itemX, itemY, stashX, stashY, rotated));
            case "POUCH" -> PacketDistributor.sendToServer(new MoveFromPouchPacket(itemX, itemY, stashX, stashY, rotated));
            case "POCKET" -> PacketDistributor.sendToServer(new MoveFromPocketPacket(itemX, stashX, stashY, rotated));
            // Moves cell (itemX, itemY) of the host container at stash cell (hostX, hostY) to the
            // stash's own cell (stashX, stashY).
            case "CONTAINER" -> PacketDistributor.sendToServer(new MoveFromNestedContainerPacket("STASH", hostX, hostY,
                    itemX, itemY, "STASH", stashX, stashY, -1, -1, rotated, "", BlockPos.ZERO, BlockPos.ZERO, -1, -1));
            // A stash item is already at the listing cell, so nothing is sent.
            default -> { }
        }
    }

    /** The item being listed, from the client copies, or null. */
    private PlacedItem findItem() {
        GridInventory stash = ClientPlayerData.getStash().getStash();
        CharacterData character = ClientPlayerData.getCharacter();
        switch (sourceZone) {
            // For a stash item, the listing cell is the item's own cell.
            case "" -> { return stash.getItemAt(stashX, stashY); }
            case "POCKET" -> { return character == null ? null : character.getPocketInventory().getItem(itemX); }
            case "CONTAINER" -> {
                PlacedItem host = stash.getItemAt(hostX, hostY);
                // The nested grid is read from the host's item stack, which needs the level's
                // registries; without a host or a level there is no item.
                GridInventory inner = host == null || minecraft.level == null ? null
                        : GroundContainerUtil.getInventory(host.getItem().getStack(), minecraft.level.registryAccess());
                return inner == null ? null : inner.getItemAt(itemX, itemY);
            }
            default -> {
                // RIG and BACKPACK map to their own slots; every other zone that reaches here
                // reads the pouch.
                EquipmentSlotType type = switch (sourceZone) {
                    case "RIG" -> EquipmentSlotType.TACTICAL_RIG;
                    case "BACKPACK" -> EquipmentSlotType.BACKPACK;
                    default -> EquipmentSlotType.POUCH;
                };
                EquipmentSlotData slot = character == null ? null : character.getSlot(type);
                // A missing or empty slot, or no level to supply the registries, gives no item.
                if (slot == null || slot.isEmpty() || minecraft.level == null) return null;
                GridInventory inner = GroundContainerUtil.getInventory(slot.getItem().getItem().getStack(),
                        minecraft.level.registryAccess());
                return inner == null ? null : inner.getItemAt(itemX, itemY);
            }
        }
    }

    private static long parse(String text) {
        try {
            // Surrounding spaces are ignored, so a padded 120 gives 120, while text such as 12a
            // gives 0.
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0x90000000);
        int panelX = (width - PANEL_W) / 2;
        int panelY = (height - PANEL_H) / 2;
        g.fill(panelX, panelY, panelX + PANEL_W, panelY + PANEL_H, 0xF010140F);
        g.renderOutline(panelX, panelY, PANEL_W, PANEL_H, 0xFFE0A04A);

        // The item is looked up every frame, so one that has left its cell shows as - with no
        // icon.
        PlacedItem item = findItem();
        ItemStack stack = item == null ? ItemStack.EMPTY : item.getItem().getStack();
        g.drawString(font, "SELL: " + (stack.isEmpty() ? "-" : stack.getHoverName().getString()),
                panelX + 10, panelY + 10, 0xFFE0A04A, false);
        if (!stack.isEmpty()) g.renderItem(stack, panelX + PANEL_W - 28, panelY + 6);
        g.drawString(font, "Price (RUB)", panelX + 10, panelY + 55, 0xFFC9C9C0, false);
        g.drawString(font, "Quantity", panelX + 10, panelY + 79, 0xFFC9C9C0, false);
        g.drawString(font, "Duration", panelX + 10, panelY + 103, 0xFFC9C9C0, false);

        int y = panelY + 126;
        // Stats appear only when the last answer is filed under this popup's stash cell, so
        // numbers requested for another item never show here.
        if (ClientFleaData.statsStashX == stashX && ClientFleaData.statsStashY == stashY) {
            g.drawString(font, "Lowest " + ClientFleaData.statsLowest + "  Average " + ClientFleaData.statsAverage
                    + "  Highest " + ClientFleaData.statsHighest, panelX + 10, y, 0xFFC9C9C0, false);
            g.drawString(font, "Offers " + ClientFleaData.statsSamples + "  Trader " + ClientFleaData.statsTraderPrice,
                    panelX + 10, y + 12, 0xFFC9C9C0, false);
            g.drawString(font, "Listing fee " + ClientFleaData.statsListingFee + " RUB", panelX + 10, y + 24,
                    0xFFE0A04A, false);
            // When the server reports the item cannot be sold, its reason is shown under the fee.
            if (!ClientFleaData.statsSellable) {
                g.drawString(font, ClientFleaData.statsReason, panelX + 10, y + 38, 0xFFE14A4A, false);
            }
        } else {
            g.drawString(font, "Loading prices...", panelX + 10, y, 0xFF6F766B, false);
        }
        // A failed LIST leaves its message here until another failed attempt replaces it.
        if (!error.isEmpty()) g.drawCenteredString(font, error, width / 2, panelY + PANEL_H - 44, 0xFFE14A4A);
        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        // CANCEL, Escape and a sent offer all come back to the screen that opened the popup.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
