/*
 * Builds and draws the admin panel's Scav, Loot and Shop tabs. Each tab has a build method that
 * adds edit boxes and buttons, and a matching render method that paints row backgrounds, labels
 * and ranges at the same coordinates. Both halves of a tab share the scroll fields and recompute
 * the same geometry (top, bottom, 24-pixel rows, 22-pixel heading), so a change to one layout
 * number must be made in both. Typed text lives in configEditValues and the spawn coordinate
 * fields rather than in the widgets, so it survives widget rebuilds. Buttons send
 * AdminActionPacket requests to the server and post a status line.
 */
package syvilor.client.screen;
import syvilor.network.admin.AdminActionPacket;
import syvilor.network.admin.AdminDataPacket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class AdminPanelScreen extends Screen {

    /**
     * Starts as an empty immutable list, so the stream lookup in renderScavTab works before any
     * entries are present and then shows a spawn count of "0".
     */
    private List<AdminDataPacket.ConfigEntry> configs = List.of();

    /**
     * Index of the first visible row in the Scav config list; it is clamped in buildScavTab before
     * any widgets are placed.
     */
    private int scavScroll = 0;
    /**
     * First visible spawn point row, shown four at a time; it is clamped in both buildScavTab and
     * renderScavTab.
     */
    private int scavSpawnScroll = 0;
    private int lootScroll = 0;
    private int shopScroll = 0;
    /**
     * Index into shopCategories(); the value 3 makes both buildShopTab and renderShopTab hand off
     * to the item tab methods instead of the settings rows.
     */
    private int selectedShopCategory = 0;
    /**
     * Spawn coordinate text is mirrored here by the edit box responders, so typed values are
     * restored when the boxes are rebuilt.
     */
    private String scavSpawnXValue = "";
    private String scavSpawnYValue = "";
    private String scavSpawnZValue = "";
    // Unsaved edit box text per config key, kept across widget rebuilds
    private final Map<String, String> configEditValues = new HashMap<>();

    /**
     * One row of a config list: header rows carry only a label and take a 24-pixel slot with no
     * widgets, while other rows use entry for the key, value, range and floating flag.
     */
    private record ConfigRow(boolean header, String label, AdminDataPacket.ConfigEntry entry) {}

    /**
     * Lays out the Scav tab: coordinate boxes and spawn buttons in a strip at y 94, one delete
     * button for each visible spawn row, and one editor row for each visible config entry below
     * top.
     */
    private void buildScavTab() {
        List<ConfigRow> rows = configRows("scav");
        // The config list starts 118 pixels below the tab top of 66 to leave room for the spawn
        // section; renderScavTab uses the same value.
        int top = 66 + 118;
        int bottom = this.height - 26;
        // Counts the rows that fit under the 22-pixel heading, with a minimum of one. With a
        // height of 300, bottom is 274 and (274 - 184 - 22) / 24 gives 2 rows.
        int rowsVisible = Math.max(1, (bottom - top - 22) / 24);
        this.scavScroll = clampScroll(this.scavScroll, rows.size(), rowsVisible);

        EditBox spawnX = new EditBox(this.font, 28, 94, 54, 20, Component.literal("X"));
        spawnX.setMaxLength(8);
        // The filter only accepts an optional leading minus followed by digits, and any edit that
        // would break that shape is rejected.
        spawnX.setFilter(s -> s.matches("-?[0-9]*"));
        spawnX.setHint(Component.literal("X"));
        // The saved text is restored before the responder is attached, and every later edit is
        // copied back to the field.
        spawnX.setValue(this.scavSpawnXValue);
        spawnX.setResponder(v -> this.scavSpawnXValue = v);
        this.addRenderableWidget(spawnX);

        EditBox spawnY = new EditBox(this.font, 86, 94, 44, 20, Component.literal("Y"));
        spawnY.setMaxLength(5);
        spawnY.setFilter(s -> s.matches("-?[0-9]*"));
        spawnY.setHint(Component.literal("Y"));
        spawnY.setValue(this.scavSpawnYValue);
        spawnY.setResponder(v -> this.scavSpawnYValue = v);
        this.addRenderableWidget(spawnY);

        EditBox spawnZ = new EditBox(this.font, 134, 94, 54, 20, Component.literal("Z"));
        spawnZ.setMaxLength(8);
        spawnZ.setFilter(s -> s.matches("-?[0-9]*"));
        spawnZ.setHint(Component.literal("Z"));
        spawnZ.setValue(this.scavSpawnZValue);
        spawnZ.setResponder(v -> this.scavSpawnZValue = v);
        this.addRenderableWidget(spawnZ);

        this.addRenderableWidget(ModButton.modBuilder(Component.literal("+ เพิ่ม"), b -> {
            // Empty coordinates make the server use the admin's current position
            String xyz = !this.scavSpawnXValue.isBlank() && !this.scavSpawnYValue.isBlank() && !this.scavSpawnZValue.isBlank()
                ? this.scavSpawnXValue + "," + this.scavSpawnYValue + "," + this.scavSpawnZValue
                : "";
            // The coordinates go as the third constructor argument, with 0 as the int argument. If
            // any of the three fields is blank, the whole string is dropped, so X 10 and Z 5 with
            // an empty Y sends the same request as no input.
            PacketDistributor.sendToServer(new AdminActionPacket(AdminActionPacket.AdminActionType.ADD_SCAV_SPAWN, null, xyz, "", 0));
            // The status text shows which branch was taken: green marks additions, and yellow
            // marks removals and resets.
            setStatus(xyz.isEmpty() ? "เพิ่มจุดเกิด Scav จากตำแหน่งปัจจุบัน..." : "เพิ่มจุดเกิด Scav " + xyz + "...", 0xFF55FF55);
        }).bounds(194, 94, 64, 20).build());

        this.addRenderableWidget(ModButton.modBuilder(Component.literal("- ลบใกล้สุด"), b -> {
            // Sends only the action type, with empty strings and 0 for the other arguments.
            PacketDistributor.sendToServer(new AdminActionPacket(AdminActionPacket.AdminActionType.REMOVE_NEAREST_SCAV_SPAWN, null, "", "", 0));
            setStatus("ลบจุดเกิด Scav ที่ใกล้ที่สุด...", 0xFFFFDD55);
        }).bounds(264, 94, 104, 20).build());

        this.addRenderableWidget(ModButton.modBuilder(Component.literal("รีเซ็ตจุดเกิด"), b -> {
            PacketDistributor.sendToServer(new AdminActionPacket(AdminActionPacket.AdminActionType.RESET_SCAV_SPAWNS, null, "", "", 0));
            setStatus("รีเซ็ตจุดเกิด Scav เป็นค่าเริ่มต้น...", 0xFFFFDD55);
        }).bounds(374, 94, 112, 20).build());

        // Spawn points are shown four at a time starting at scavSpawnScroll, and the loop stops
        // early when fewer rows remain; for example, 6 points at scroll 4 show only rows 4 and 5.
        List<AdminDataPacket.ConfigEntry> spawnRows = this.scavSpawnRows();
        int spawnVisible = 4;
        this.scavSpawnScroll = clampScroll(this.scavSpawnScroll, spawnRows.size(), spawnVisible);
        int sy = 120;
        for (int i = this.scavSpawnScroll; i < Math.min(spawnRows.size(), this.scavSpawnScroll + spawnVisible); i++) {
            AdminDataPacket.ConfigEntry entry = spawnRows.get(i);
            // The index is parsed from the entry key rather than taken from the list position. It
            // is captured per iteration, so each delete button sends its own row's index.
            int index = parseSpawnIndex(entry.key());
            this.addRenderableWidget(ModButton.modBuilder(Component.literal("ลบ"), b -> {
                PacketDistributor.sendToServer(new AdminActionPacket(AdminActionPacket.AdminActionType.REMOVE_SCAV_SPAWN_INDEX, null, "", "", index));
                setStatus("ลบจุดเกิด Scav #" + index + "...", 0xFFFFDD55);
            }).bounds(this.width - 80, sy + 1, 52, 18).build());
            // Rows are 15 pixels apart starting at 120, the same spacing renderScavTab uses for
            // the spawn text.
            sy += 15;
        }

        // Editor rows start below the 22-pixel heading that renderScavTab draws.
        int y = top + 22;
        for (int i = this.scavScroll; i < Math.min(rows.size(), this.scavScroll + rowsVisible); i++) {
            ConfigRow row = rows.get(i);
            // Header rows still advance y, so the widgets stay aligned with the labels
            // renderScavTab draws in the same slots.
            if (row.header) { y += 24; continue; }
            AdminDataPacket.ConfigEntry entry = row.entry;
            String key = entry.key();
            // putIfAbsent seeds the map with the server value only the first time a key is seen,
            // so text that was edited but not applied survives a rebuild. The displayed value is
            // then read back from the map.
            this.configEditValues.putIfAbsent(key, entry.value());
            String val = this.configEditValues.getOrDefault(key, entry.value());

            EditBox box = new EditBox(this.font, this.width - 334, y + 3, 120, 20, Component.literal(key));
            box.setMaxLength(12);
            // Only digits and dots are accepted, so a minus sign cannot be typed in these boxes.
            box.setFilter(s -> s.matches("[0-9.]*"));
            box.setValue(val);
            // Each keystroke updates the map entry, and that entry is what the next rebuild shows.
            box.setResponder(v -> this.configEditValues.put(key, v));
            this.addRenderableWidget(box);

            // The range and floating flag are copied into locals, so the step button lambdas
            // capture fixed values for this row.
            boolean floating = entry.floating();
            double min = entry.min();
            double max = entry.max();
            // The minus and plus buttons pass the box itself, the range and the direction -1 or 1
            // to stepConfig.
            this.addRenderableWidget(ModButton.modBuilder(Component.literal("-"), b -> stepConfig(box, floating, min, max, -1))
                .bounds(this.width - 390, y + 3, 24, 20).build());
            this.addRenderableWidget(ModButton.modBuilder(Component.literal("+"), b -> stepConfig(box, floating, min, max, 1))
                .bounds(this.width - 362, y + 3, 24, 20).build());

            this.addRenderableWidget(ModButton.modBuilder(Component.literal("ใช้"), b -> {
                // Reads the box text at click time, so whatever was typed or stepped is what goes
                // out with the key.
                PacketDistributor.sendToServer(new AdminActionPacket(AdminActionPacket.AdminActionType.SET_CONFIG, null, key, box.getValue(), 0));
                setStatus("อัปเดต config " + key + " = " + box.getValue() + "...", 0xFF55FF55);
            }).bounds(this.width - 210, y + 3, 56, 20).build());

            y += 24;
        }
    }

    /**
     * Paints the Scav tab behind the widgets from buildScavTab: the panel background, the spawn
     * heading with its count, the visible spawn rows, and then the config rows with their key and
     * range.
     */
    private void renderScavTab(GuiGraphics g, int mouseX, int mouseY) {
        int top = 66 + 118;
        int bottom = this.height - 26;
        int headerH = 22;

        // The background reaches 4 pixels outside the 24-pixel side margins and the 66 top, and
        // runs down to bottom.
        g.fill(24 - 4, 66 - 4, this.width - 24 + 4, bottom, 0xFF14181F);
        List<AdminDataPacket.ConfigEntry> spawnRows = this.scavSpawnRows();
        g.drawString(this.font, "Scav Spawn Points", 28, 70, 0xFFD8A700);
        // The count is the value of the spawn.count entry in configs, or "0" when no such entry
        // exists.
        String count = configs.stream().filter(e -> e.key().equals("spawn.count")).findFirst().map(AdminDataPacket.ConfigEntry::value).orElse("0");
        g.drawString(this.font, "ทั้งหมด " + count + " จุด | เพิ่มจากตำแหน่ง admin ปัจจุบัน / ลบจากรายการ", 156, 70, 0xFF9CA3AF);
        int spawnVisible = 4;
        // Clamped again with the same visible count of 4, so the drawn rows match the delete
        // buttons.
        this.scavSpawnScroll = clampScroll(this.scavSpawnScroll, spawnRows.size(), spawnVisible);
        int sy = 120;
        for (int i = this.scavSpawnScroll; i < Math.min(spawnRows.size(), this.scavSpawnScroll + spawnVisible); i++) {
            AdminDataPacket.ConfigEntry e = spawnRows.get(i);
            g.fill(24, sy, this.width - 24, sy + 14, 0xFF10141B);
            // Shows the index parsed from the key, which is the same number the matching delete
            // button sends, followed by the entry value.
            g.drawString(this.font, "#" + parseSpawnIndex(e.key()) + "  " + e.value(), 30, sy + 3, 0xFFCBD5E1);
            sy += 15;
        }

        g.drawString(this.font, "Scav AI Config — แก้ไขได้ทันที (กด ใช้ เพื่อบันทึกถาวร)", 28, top + 4, 0xFFD8A700);

        List<ConfigRow> rows = configRows("scav");
        // Uses the same formula as buildScavTab so each drawn row lines up with its widgets;
        // scavScroll is used as buildScavTab left it.
        int rowsVisible = Math.max(1, (bottom - top - headerH) / 24);
        int y = top + headerH;
        for (int i = this.scavScroll; i < Math.min(rows.size(), this.scavScroll + rowsVisible); i++) {
            ConfigRow row = rows.get(i);
            if (row.header) {
                // Header rows draw only the label. Other rows get a 22-pixel background, which
                // leaves a 2-pixel gap before the next 24-pixel row.
                g.drawString(this.font, "── " + row.label + " ──", 30, y + 6, 0xFFB8860B);
            } else {
                AdminDataPacket.ConfigEntry entry = row.entry;
                g.fill(24, y, this.width - 24, y + 24 - 2, 0xFF10141B);
                g.drawString(this.font, entry.key(), 30, y + 7, 0xFFE5E7EB);
                String range = "(" + trim(entry.min()) + " - " + trim(entry.max()) + ")";
                g.drawString(this.font, range, this.width - 150, y + 7, 0xFF6B7280);
            }
            y += 24;
        }
    }

    /**
     * Uses the same row layout as the Scav config list but starts at top 66, because the loot tab
     * has no spawn section.
     */
    private void buildLootTab() {
        List<ConfigRow> rows = configRows("loot");
        int top = 66;
        int bottom = this.height - 26;
        // With a height of 300, this gives (274 - 66 - 22) / 24 = 7 visible rows.
        int rowsVisible = Math.max(1, (bottom - top - 22) / 24);
        this.lootScroll = clampScroll(this.lootScroll, rows.size(), rowsVisible);

        int y = top + 22;
        for (int i = this.lootScroll; i < Math.min(rows.size(), this.lootScroll + rowsVisible); i++) {
            ConfigRow row = rows.get(i);
            if (row.header) { y += 24; continue; }
            AdminDataPacket.ConfigEntry entry = row.entry;
            String key = entry.key();
            // configEditValues is shared by all tabs, so edits are keyed by the config key alone.
            this.configEditValues.putIfAbsent(key, entry.value());
            String val = this.configEditValues.getOrDefault(key, entry.value());

            EditBox box = new EditBox(this.font, this.width - 334, y + 3, 120, 20, Component.literal(key));
            box.setMaxLength(12);
            box.setFilter(s -> s.matches("[0-9.]*"));
            box.setValue(val);
            box.setResponder(v -> this.configEditValues.put(key, v));
            this.addRenderableWidget(box);

            boolean floating = entry.floating();
            double min = entry.min();
            double max = entry.max();
            this.addRenderableWidget(ModButton.modBuilder(Component.literal("-"), b -> stepConfig(box, floating, min, max, -1))
                .bounds(this.width - 390, y + 3, 24, 20).build());
            this.addRenderableWidget(ModButton.modBuilder(Component.literal("+"), b -> stepConfig(box, floating, min, max, 1))
                .bounds(this.width - 362, y + 3, 24, 20).build());

            this.addRenderableWidget(ModButton.modBuilder(Component.literal("ใช้"), b -> {
                PacketDistributor.sendToServer(new AdminActionPacket(AdminActionPacket.AdminActionType.SET_CONFIG, null, key, box.getValue(), 0));
                setStatus("อัปเดต config " + key + " = " + box.getValue() + "...", 0xFF55FF55);
            }).bounds(this.width - 210, y + 3, 56, 20).build());

            y += 24;
        }
    }

    /**
     * Draws the loot heading and rows in the same slots buildLootTab used, reading lootScroll as
     * buildLootTab clamped it.
     */
    private void renderLootTab(GuiGraphics g, int mouseX, int mouseY) {
        int top = 66;
        int bottom = this.height - 26;
        int headerH = 22;

        g.fill(24 - 4, top - 4, this.width - 24 + 4, bottom, 0xFF14181F);
        g.drawString(this.font, "Loot Container Config — คูณโอกาสเกิดไอเทมต่อ container (1.0 = ปกติ, 0.5 = ครึ่งหนึ่ง)", 28, top + 4, 0xFFD8A700);

        List<ConfigRow> rows = configRows("loot");
        int rowsVisible = Math.max(1, (bottom - top - headerH) / 24);
        int y = top + headerH;
        for (int i = this.lootScroll; i < Math.min(rows.size(), this.lootScroll + rowsVisible); i++) {
            ConfigRow row = rows.get(i);
            if (row.header) {
                g.drawString(this.font, "── " + row.label + " ──", 30, y + 6, 0xFFB8860B);
            } else {
                AdminDataPacket.ConfigEntry entry = row.entry;
                g.fill(24, y, this.width - 24, y + 24 - 2, 0xFF10141B);
                g.drawString(this.font, entry.key(), 30, y + 7, 0xFFE5E7EB);
                String range = "(" + trim(entry.min()) + " - " + trim(entry.max()) + ")";
                g.drawString(this.font, range, this.width - 150, y + 7, 0xFF6B7280);
            }
            y += 24;
        }
    }

    private void buildShopTab() {
        // Category 3 hands the whole tab to buildShopItemsTab. Other categories edit the rows from
        // shopRows, using the same layout as the loot tab.
        if (this.selectedShopCategory == 3) {
            buildShopItemsTab();
            return;
        }
        List<ConfigRow> rows = shopRows();
        int top = 66;
        int bottom = this.height - 26;
        int rowsVisible = Math.max(1, (bottom - top - 22) / 24);
        this.shopScroll = clampScroll(this.shopScroll, rows.size(), rowsVisible);

        int y = top + 22;
        for (int i = this.shopScroll; i < Math.min(rows.size(), this.shopScroll + rowsVisible); i++) {
            ConfigRow row = rows.get(i);
            if (row.header) { y += 24; continue; }
            AdminDataPacket.ConfigEntry entry = row.entry;
            String key = entry.key();
            this.configEditValues.putIfAbsent(key, entry.value());
            String val = this.configEditValues.getOrDefault(key, entry.value());

            EditBox box = new EditBox(this.font, this.width - 334, y + 3, 120, 20, Component.literal(key));
            // Nine digits with no dot or sign, so an entered value is a whole number no larger
            // than 999999999.
            box.setMaxLength(9);
            box.setFilter(s -> s.matches("[0-9]*"));
            box.setValue(val);
            box.setResponder(v -> this.configEditValues.put(key, v));
            this.addRenderableWidget(box);

            boolean floating = entry.floating();
            double min = entry.min();
            double max = entry.max();
            this.addRenderableWidget(ModButton.modBuilder(Component.literal("-"), b -> stepConfig(box, floating, min, max, -1))
                .bounds(this.width - 390, y + 3, 24, 20).build());
            this.addRenderableWidget(ModButton.modBuilder(Component.literal("+"), b -> stepConfig(box, floating, min, max, 1))
                .bounds(this.width - 362, y + 3, 24, 20).build());

            this.addRenderableWidget(ModButton.modBuilder(Component.literal("ใช้"), b -> {
                PacketDistributor.sendToServer(new AdminActionPacket(AdminActionPacket.AdminActionType.SET_CONFIG, null, key, box.getValue(), 0));
                // The status text says shop instead of config, but the packet is the same
                // SET_CONFIG action.
                setStatus("อัปเดต shop " + key + " = " + box.getValue() + "...", 0xFF55FF55);
            }).bounds(this.width - 210, y + 3, 56, 20).build());

            y += 24;
        }
    }

    /**
     * Draws a category column on the left and the settings list to its right. The column is drawn
     * for every category, including 3, before any hand-off.
     */
    private void renderShopTab(GuiGraphics g, int mouseX, int mouseY) {
        int top = 66;
        int bottom = this.height - 26;
        int catW = 132;
        // The list area starts 12 pixels to the right of the 132-pixel category column, at x 168.
        int listX = 24 + catW + 12;
        g.fill(24 - 4, top - 4, 24 + catW, bottom, 0xFF14181F);
        g.fill(listX - 4, top - 4, this.width - 24 + 4, bottom, 0xFF14181F);
        g.drawString(this.font, "Categories", 28, top + 4, 0xFFD8A700);
        String[] categories = shopCategories();
        for (int i = 0; i < categories.length; i++) {
            // Category buttons are 22 pixels tall on a 28-pixel pitch starting at y 90, so
            // category 1 starts at y 118.
            int y = top + 24 + i * 28;
            boolean selected = i == this.selectedShopCategory;
            // The hover test uses the same 124-pixel-wide box that is filled, so the highlight
            // matches the drawn area.
            boolean hover = mouseX >= 24 && mouseX < 24 + catW - 8 && mouseY >= y && mouseY < y + 22;
            // Selection takes precedence over hover: the selected row gets the green tint, and a
            // hovered row a lighter grey.
            g.fill(24, y, 24 + catW - 8, y + 22, selected ? 0xFF2A3A2A : hover ? 0xFF1C212B : 0xFF10141B);
            g.drawString(this.font, categories[i], 32, y + 7, selected ? 0xFF55FF55 : 0xFFE5E7EB);
        }
        // Checked only after the categories are drawn, so the item tab still shows the column.
        if (this.selectedShopCategory == 3) {
            renderShopItemsTab(g, mouseX, mouseY);
            return;
        }
        g.drawString(this.font, "Shop Settings — .enabled ใช้ 1=เปิดขาย / 0=ปิดขาย, .priceBs คือราคา BS coin", listX + 4, top + 4, 0xFFD8A700);
        List<ConfigRow> rows = shopRows();
        int rowsVisible = Math.max(1, (bottom - top - 22) / 24);
        int y = top + 22;
        for (int i = this.shopScroll; i < Math.min(rows.size(), this.shopScroll + rowsVisible); i++) {
            ConfigRow row = rows.get(i);
            if (row.header) {
                // Header labels and entry keys both pass through shopLabel before they are drawn.
                g.drawString(this.font, "── " + shopLabel(row.label) + " ──", listX + 6, y + 6, 0xFFB8860B);
            } else {
                AdminDataPacket.ConfigEntry entry = row.entry;
                g.fill(listX, y, this.width - 24, y + 24 - 2, 0xFF10141B);
                g.drawString(this.font, shopLabel(entry.key()), listX + 6, y + 7, 0xFFE5E7EB);
                // Keys ending in .enabled show "(0 / 1)"; all other keys show 0 up to the entry
                // max and ignore the entry min.
                String range = entry.key().endsWith(".enabled") ? "(0 / 1)" : "(0 - " + trim(entry.max()) + ")";
                g.drawString(this.font, range, this.width - 150, y + 7, 0xFF6B7280);
            }
            y += 24;
        }
    }


}
