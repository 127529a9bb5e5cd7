/*
 * Client-side admin editor for per-container loot tables: it keeps a local draft of the selected
 * container's entries, lets the admin edit each row's counts and chance, append item, weapon,
 * currency or ammo rows, and then send the whole table to the server. Server data sits in
 * lootTables. loadLootDraft copies the selected container's entries into lootDraft as strings,
 * buildTblTab creates edit widgets bound to those draft objects, renderTblTab paints the lists
 * around them, and handleTblClick maps clicks back to container or picker rows. Build, render and
 * click handling each recompute the same layout from width and height, so a geometry change must
 * be made in all three.
 */
package syvilor.client.screen;
import syvilor.config.LootTableConfigManager;
import syvilor.loot.LootContainerType;
import syvilor.network.admin.AdminDataPacket;
import syvilor.network.admin.AdminLootTableActionPacket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.network.PacketDistributor;

public class AdminPanelScreen extends Screen {

    /**
     * One LootTableInfo per container, matched to a LootContainerType by containerName; while it
     * is empty, loadLootDraft leaves the draft empty.
     */
    private List<AdminDataPacket.LootTableInfo> lootTables = List.of();
    /**
     * Ordinal into LootContainerType.values(); currentLootContainer clamps it into range and
     * writes the clamped value back.
     */
    private int selectedLootContainer = 0;
    private int lootContainerScroll = 0;   // left: container list scroll
    private int lootTableScroll = 0;       // center: rows of the current table
    private int lootAddScroll = 0;         // filtered-item picker scroll
    /**
     * Search text and the default min, max and chance for new rows are kept as raw strings so they
     * survive rebuilds; they are only parsed when the table is saved.
     */
    private String lootSearchValue = "";
    private String lootAddMinValue = "1";
    private String lootAddMaxValue = "1";
    private String lootAddChanceValue = "10";
    // draft editing: entries the admin composes locally, saved over the wire
    private boolean lootDirty = false;
    /**
     * Working copy of the selected container's table, edited in place by the row EditBox
     * responders. It leaves the client only through saveLootTable, and lootDirty records that it
     * differs from what was loaded or sent.
     */
    private final List<EditableEntry> lootDraft = new ArrayList<>();

    /**
     * Every field is a String so empty or half-typed box contents can be stored as-is; item is
     * empty for currency and ammo rows.
     */
    private static final class EditableEntry {
        // kind = ITEM | WEAPON | RUBLES | USD | BSCOIN | AMMO
        String kind, item, countMin, countMax, chance;

        EditableEntry(String kind, String item, String countMin, String countMax, String chance) {
            this.kind = kind;
            this.item = item;
            this.countMin = countMin;
            this.countMax = countMax;
            this.chance = chance;
        }
    }

    /**
     * Clamps the stored index, e.g. 7 with 5 types becomes 4, and saves it so later reads of
     * selectedLootContainer see the same container.
     */
    private LootContainerType currentLootContainer() {
        List<LootContainerType> types = Arrays.asList(LootContainerType.values());
        selectedLootContainer = Math.max(0, Math.min(selectedLootContainer, types.size() - 1));
        return types.get(selectedLootContainer);
    }

    /**
     * Fills the draft from the first table whose containerName equals the selected enum name,
     * converting counts and chance to strings; with no match the draft stays empty.
     */
    private void loadLootDraft() {
        lootDraft.clear();
        if (lootTables.isEmpty()) return;
        String want = currentLootContainer().name();
        for (AdminDataPacket.LootTableInfo t : lootTables) {
            if (t.containerName().equals(want)) {
                for (AdminDataPacket.LootEntryInfo e : t.entries()) {
                    lootDraft.add(new EditableEntry(
                        e.kind(), e.item(),
                        String.valueOf(e.countMin()), String.valueOf(e.countMax()),
                        String.valueOf(e.chance())));
                }
                return;
            }
        }
    }

    // TBL tab: loot table config
    private int tblEntryTop() { return 66 + 26; }

    /**
     * The picker spans from here to bottom - 58, which is always 34 pixels tall, so it holds 34 /
     * 20 = 1 row at any screen height.
     */
    private int tblAddListTop() { return height - 26 - 92; }

    /**
     * Only the visible draft rows get edit boxes; names, badges and chance labels for those rows
     * are drawn by renderTblTab.
     */
    private void buildTblTab() {
        int top = 66, px = 278, pw = width - px - 24, bottom = height - 26;
        // An empty draft is refilled from lootTables, while a draft that still has rows is reused,
        // so unsaved edits survive a rebuild.
        if (lootDraft.isEmpty()) loadLootDraft();

        // action row: save / reset the current container's table
        addRenderableWidget(ModButton.modBuilder(Component.literal("บันทึก"),
            b -> saveLootTable()).bounds(px + pw - 108, top, 50, 20).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("รีเซ็ต"),
            b -> resetLootTable()).bounds(px + pw - 54, top, 50, 20).build());

        // edit row widgets for the visible rows only (idx indexes the full draft)
        int rowH = 22;
        // Rows fit between the header and the search/add controls; at height 480, bottom is 454
        // and (454 - 122 - 92) / 22 = 10 rows, with a floor of 1.
        int rowsVisible = Math.max(1, (bottom - 122 - tblEntryTop()) / rowH);
        // Scroll is passed through clampScroll with the draft size before renderTblTab reads it,
        // so render and widgets use the same first row.
        lootTableScroll = clampScroll(lootTableScroll, lootDraft.size(), rowsVisible);
        for (int i = 0; i < rowsVisible; i++) {
            int idx = lootTableScroll + i;
            if (idx >= lootDraft.size()) break;
            EditableEntry e = lootDraft.get(idx);
            // Effectively final copy of the draft index for the delete lambda, which needs the
            // draft position rather than the on-screen slot i.
            int rowIdx = idx;
            int y = tblEntryTop() + 2 + i * rowH;
            // min / max / % chance / delete (name and kind are drawn in render)
            EditBox minBox = new EditBox(font, px + 148, y, 30, 18, Component.literal("min"));
            // Digits only, up to 4 characters; an empty box is accepted here and resolved by
            // clampInt when saving.
            minBox.setMaxLength(4); minBox.setFilter(s -> s.matches("[0-9]*"));
            // setValue runs before setResponder, so filling the box with the stored value does not
            // mark the draft dirty.
            minBox.setValue(e.countMin);
            // The responder writes straight into the captured draft object, so saving needs no
            // separate read of the boxes.
            minBox.setResponder(v -> { e.countMin = v; lootDirty = true; });
            addRenderableWidget(minBox);
            EditBox maxBox = new EditBox(font, px + 182, y, 30, 18, Component.literal("max"));
            maxBox.setMaxLength(4); maxBox.setFilter(s -> s.matches("[0-9]*"));
            maxBox.setValue(e.countMax);
            maxBox.setResponder(v -> { e.countMax = v; lootDirty = true; });
            addRenderableWidget(maxBox);
            EditBox chanceBox = new EditBox(font, px + 216, y, 30, 18, Component.literal("chance"));
            // Three digits allow values up to 999 here; saveLootTable later clamps the chance into
            // 1..100.
            chanceBox.setMaxLength(3); chanceBox.setFilter(s -> s.matches("[0-9]*"));
            chanceBox.setValue(e.chance);
            chanceBox.setResponder(v -> { e.chance = v; lootDirty = true; });
            addRenderableWidget(chanceBox);
            addRenderableWidget(ModButton.modBuilder(Component.literal("ลบ"),
                b -> removeLootEntry(rowIdx)).bounds(px + pw - 56, y, 40, 18).build());
        }

        // bottom controls: search + min/max/% + special buttons + weapon picker
        EditBox search = new EditBox(font, px + 58, bottom - 116, Math.max(120, pw - 240), 18,
            Component.literal("ค้นหาไอเทม"));
        search.setMaxLength(64); search.setHint(Component.literal("ค้นหาไอเทม..."));
        search.setValue(lootSearchValue);
        // Only stores the text; the picker is refiltered from lootSearchValue on each render and
        // click.
        search.setResponder(v -> lootSearchValue = v);
        addRenderableWidget(search);

        // default min / max / % chance (applied to newly added rows)
        EditBox addMin = new EditBox(font, px + 60, bottom - 30, 34, 18, Component.literal("min"));
        addMin.setMaxLength(4); addMin.setFilter(s -> s.matches("[0-9]*"));
        // These defaults are copied into every row added from the picker or the currency and ammo
        // buttons.
        addMin.setValue(lootAddMinValue);
        addMin.setResponder(v -> lootAddMinValue = v);
        addRenderableWidget(addMin);
        EditBox addMax = new EditBox(font, px + 100, bottom - 30, 34, 18, Component.literal("max"));
        addMax.setMaxLength(4); addMax.setFilter(s -> s.matches("[0-9]*"));
        addMax.setValue(lootAddMaxValue);
        addMax.setResponder(v -> lootAddMaxValue = v);
        addRenderableWidget(addMax);
        EditBox addChance = new EditBox(font, px + 142, bottom - 30, 34, 18, Component.literal("chance"));
        addChance.setMaxLength(3); addChance.setFilter(s -> s.matches("[0-9]*"));
        addChance.setValue(lootAddChanceValue);
        addChance.setResponder(v -> lootAddChanceValue = v);
        addRenderableWidget(addChance);

        // special-entry buttons (currency / ammo; weapon = first search result)
        addRenderableWidget(ModButton.modBuilder(Component.literal("₽"),
            b -> addSpecialEntry("RUBLES")).bounds(px + 182, bottom - 30, 30, 18).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("$"),
            b -> addSpecialEntry("USD")).bounds(px + 216, bottom - 30, 34, 18).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("BS"),
            b -> addSpecialEntry("BSCOIN")).bounds(px + 254, bottom - 30, 34, 18).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("กระสุน"),
            b -> addSpecialEntry("AMMO")).bounds(px + 292, bottom - 30, 50, 18).build());
        // Adds a WEAPON row from the first picker match, so the search must already narrow to the
        // wanted gun.
        addRenderableWidget(ModButton.modBuilder(Component.literal("\uD83D\uDD2B+แม็ก"),
            b -> addWeaponEntry()).bounds(px + 346, bottom - 30, 60, 18).build());
    }

    private void renderTblTab(GuiGraphics g, int mouseX, int mouseY) {
        int top = 66, bottom = height - 26;
        // left: container list (choose container to edit) 
        g.fill(20, top - 4, 264, bottom, 0xFF14181F);
        g.drawString(font, "Container (" + LootContainerType.values().length + ")", 28, top + 4, 0xFFD8A700);   // aligned to entry inset (x+8)
        LootContainerType[] types = LootContainerType.values();
        // Container list rows are 24 pixels tall below a 20-pixel header; at height 480 that is
        // (454 - 66 - 20) / 24 = 15 rows.
        int rowsVisible = Math.max(1, (bottom - top - 20) / 24);
        lootContainerScroll = clampScroll(lootContainerScroll, types.length, rowsVisible);
        for (int i = 0; i < rowsVisible; i++) {
            int idx = lootContainerScroll + i;
            if (idx >= types.length) break;
            LootContainerType t = types[idx];
            int y = top + 20 + i * 24;
            boolean hovered = mouseX >= 24 && mouseX < 260 && mouseY >= y && mouseY < y + 24;
            boolean selected = idx == selectedLootContainer;
            if (selected || hovered) g.fill(24, y, 260, y + 24, selected ? 0xFF2A3A2A : 0xFF1C212B);
            g.drawString(font, truncate(t.getTitle(), 22), 28, y + 7, selected ? 0xFF55FF55 : 0xFFE5E7EB);
            // The count is looked up in lootTables by the same position as the enum ordinal, and
            // shows 0 when the list is shorter.
            String n = String.valueOf(lootTables.size() > idx ? tableSize(idx) : 0);   // entry count, 0 if no table data
            g.drawString(font, n, 256 - font.width(n), y + 7, 0xFF9CA3AF);   // count right-aligned to edge
        }

        // center: current table entries (draft)
        int px = 278, pw = width - px - 24;
        g.fill(px, top, px + pw, bottom, 0xFF14181F);
        LootContainerType cur = currentLootContainer();
        String title = "ตาราง loot: " + cur.getTitle() + " (" + cur.getGridWidth() + "x" + cur.getGridHeight() + ", " + lootDraft.size() + " รายการ)";
        // The star reflects server data differing from defaults, while the warning below reflects
        // local edits not yet sent; both can appear together.
        if (isLootOverridden(cur)) title += "  ★แก้ไขแล้ว";
        if (lootDirty) title += "  ⚠ยังไม่บันทึก";
        g.drawString(font, truncate(title, 40), px + 4, top + 6, 0xFFD8A700);
        // entry rows
        int rowH = 22;
        // Must match rowsVisible in buildTblTab so these labels line up with the edit boxes
        // created there.
        int entryRows = Math.max(1, (bottom - 122 - tblEntryTop()) / rowH);   // above search+add rows
        for (int i = 0; i < entryRows; i++) {
            int idx = lootTableScroll + i;
            if (idx >= lootDraft.size()) break;
            EditableEntry e = lootDraft.get(idx);
            int y = tblEntryTop() + 2 + i * rowH;
            g.fill(px + 2, y - 1, px + pw - 2, y + rowH - 1, (idx % 2 == 0) ? 0xFF10141B : 0xFF0E1218);
            // kind badge + name (left, shortened before the min/max/%/del widgets at right)
            int badgeColor = badgeColor(e.kind);
            g.fill(px + 6, y + 4, px + 10, y + 12, badgeColor);
            g.drawString(font, truncate(lootEntryName(e), 22), px + 14, y + 4, 0xFFE5E7EB);   // shortened to leave room before the min box
            // An empty chance box shows a bare percent sign instead of a number.
            String chanceLabel = (e.chance != null && !e.chance.isEmpty()) ? e.chance + "%" : "%";
            g.drawString(font, chanceLabel, px + 250, y + 4, 0xFF55FF55);   // chance label right of the chance box
        }

        // item picker, filtered by search (click to add)
        List<Item> addItems = filteredItems(lootSearchValue);
        int addListTop = tblAddListTop();
        // Scroll for the picker is clamped against the current filtered list each frame, since the
        // search text can shrink it between frames.
        int addRows = Math.max(1, (bottom - 58 - addListTop) / 20);     // leaves room for the controls below
        lootAddScroll = clampScroll(lootAddScroll, addItems.size(), addRows);
        g.fill(px + 2, addListTop - 2, px + pw - 2, bottom - 58, 0xFF0E1218);
        for (int i = 0; i < addRows; i++) {
            int idx = lootAddScroll + i;
            if (idx >= addItems.size()) break;
            Item item = addItems.get(idx);
            int y = addListTop + i * 20;
            boolean hovered = mouseX >= px + 2 && mouseX < px + pw - 2 && mouseY >= y && mouseY < y + 20;
            if (hovered) g.fill(px + 2, y, px + pw - 2, y + 20, 0xFF1C212B);
            g.drawString(font, truncate(item.getDescription().getString(), 30), px + 6, y + 5, 0xFFE5E7EB);   // shortened: shows a namespace:id tag after it
            // dim id at right
            ResourceLocation iid = BuiltInRegistries.ITEM.getKey(item);
            // Items without a registry key get an empty tag, and its width is measured from the
            // same string so the right alignment still holds.
            g.drawString(font, iid != null ? iid.toString() : "",
                px + pw - 8 - font.width(iid != null ? iid.toString() : ""), y + 5, 0xFF6B7280);   // right-aligned id tag
        }
    }

    /**
     * Returns 0 for any index outside lootTables rather than throwing.
     */
    private int tableSize(int idx) {
        if (idx >= 0 && idx < lootTables.size()) return lootTables.get(idx).entries().size();
        return 0;
    }

    /**
     * Returns false when no table for t has been received, so a missing table is never shown as
     * edited.
     */
    private boolean isLootOverridden(LootContainerType t) {
        for (AdminDataPacket.LootTableInfo info : lootTables) {
            if (info.containerName().equals(t.name())) {
                // overridden if the current entries differ from the built-in default (field-for-field, order matters)
                List<AdminDataPacket.LootEntryInfo> current = info.entries();
                List<AdminDataPacket.LootEntryInfo> def = new ArrayList<>();
                for (LootTableConfigManager.LootEntry e : LootTableConfigManager.getDefault(t))
                    def.add(new AdminDataPacket.LootEntryInfo(e.kind().name(), e.item(), e.countMin(), e.countMax(), e.chance()));
                return !current.equals(def);
            }
        }
        return false;
    }

    private int badgeColor(String kind) {
        // A null kind is mapped to an empty string because switching on a null String throws
        // NullPointerException; unknown kinds, including ITEM, get the light grey default.
        return switch (kind == null ? "" : kind) {
            case "WEAPON" -> 0xFFD8A700;
            case "AMMO" -> 0xFFFF8844;
            case "RUBLES" -> 0xFF4ADE80;
            case "USD" -> 0xFF86EFAC;
            case "BSCOIN" -> 0xFF55AAFF;
            default -> 0xFFE5E7EB;
        };
    }

    private String lootEntryName(EditableEntry e) {
        // WEAPON and plain item rows resolve their registry id through itemName, while currency
        // and ammo rows use fixed labels and ignore item.
        return switch (e.kind == null ? "" : e.kind) {
            case "RUBLES" -> "₽ เงิน";
            case "USD" -> "$ USD";
            case "BSCOIN" -> "BS โคอิน";
            case "AMMO" -> "กระสุน 7.62x39 (สุ่ม)";
            case "WEAPON" -> itemName(e.item) + " +แม็ก";
            default -> itemName(e.item);
        };
    }

    // ---- click routing for the TBL tab ----
    private void handleTblClick(double mouseX, double mouseY) {
        // Uses the same container list geometry as renderTblTab. A hit switches container and
        // clears lootDirty, then reloads the draft, discarding unsaved edits without a prompt.
        int top = 66, bottom = height - 26;
        LootContainerType[] types = LootContainerType.values();
        int rowsVisible = Math.max(1, (bottom - top - 20) / 24);
        for (int i = 0; i < rowsVisible; i++) {
            int idx = lootContainerScroll + i;
            if (idx >= types.length) break;
            int y = top + 20 + i * 24;
            if (mouseX >= 24 && mouseX < 260 && mouseY >= y && mouseY < y + 24) {
                selectedLootContainer = idx;
                lootTableScroll = 0;
                lootDirty = false;
                loadLootDraft();
                rebuild();
                return;
            }
        }
        // item picker -> add as an ITEM entry to the draft
        int px = 278, pw = width - px - 24;
        // Picker hit test repeats the render geometry and the current filter, so the clicked row
        // maps to the same item that was drawn.
        int addListTop = tblAddListTop();
        int addRows = Math.max(1, (bottom - 58 - addListTop) / 20);
        List<Item> addItems = filteredItems(lootSearchValue);
        for (int i = 0; i < addRows; i++) {
            int idx = lootAddScroll + i;
            if (idx >= addItems.size()) break;
            int y = addListTop + i * 20;
            if (mouseX >= px + 2 && mouseX < px + pw - 2 && mouseY >= y && mouseY < y + 20) {
                addLootItem(addItems.get(idx));
                return;
            }
        }
    }

    private void addLootItem(Item item) {
        // The registry id string is stored as the entry's item; an item with no key is ignored and
        // the draft is unchanged.
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        if (id == null) return;
        lootDraft.add(new EditableEntry("ITEM", id.toString(), lootAddMinValue, lootAddMaxValue, lootAddChanceValue));
        lootDirty = true;
        // The view jumps back to the first row even though the new entry is appended at the end of
        // the draft.
        lootTableScroll = 0;
        rebuild();
    }

    // currency / ammo: no item id
    private void addSpecialEntry(String kind) {
        // Currency and ammo rows carry an empty item and take the current default min, max and
        // chance.
        lootDraft.add(new EditableEntry(kind, "", lootAddMinValue, lootAddMaxValue, lootAddChanceValue));
        lootDirty = true;
        rebuild();
    }

    // weapon entry: takes the first search result
    private void addWeaponEntry() {
        List<Item> items = filteredItems(lootSearchValue);
        // With no search matches nothing is added and a red status message asks for a gun name
        // first.
        if (items.isEmpty()) {
            setStatus("พิมพ์ชื่อปืนในช่องค้นหาแล้วคลิก \uD83D\uDD2B+แม็ก", 0xFFFF5555);
            return;
        }
        Item item = items.get(0);
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        if (id == null) return;
        // Weapon rows always get a count of 1..1 regardless of the default min and max boxes; only
        // the chance default applies.
        lootDraft.add(new EditableEntry("WEAPON", id.toString(), "1", "1", lootAddChanceValue));
        lootDirty = true;
        rebuild();
    }

    private void removeLootEntry(int idx) {
        // Guards against an index that no longer exists, since delete buttons hold the index
        // captured at build time.
        if (idx < 0 || idx >= lootDraft.size()) return;
        lootDraft.remove(idx);
        lootDirty = true;
        rebuild();
    }

    /**
     * Serializes each row as kind|item|min|max|chance. For example, min "0", max "3", chance "250"
     * become 1, 3, 100, and min "5" with max "3" saves 5|5 because max is raised to min.
     */
    private void saveLootTable() {
        List<String> entries = new ArrayList<>();
        for (EditableEntry e : lootDraft) {
            int min = clampInt(e.countMin, 1, 999, 1);
            // The fallback for an unusable max is the already clamped min, so a blank max repeats
            // min.
            int max = clampInt(e.countMax, 1, 999, Math.max(1, min));
            if (max < min) max = min;
            int chance = clampInt(e.chance, 1, 100, 10);
            entries.add(e.kind + "|" + (e.item == null ? "" : e.item) + "|" + min + "|" + max + "|" + chance);
        }
        // An empty draft is never sent; the status explains that at least one entry is needed.
        if (entries.isEmpty()) {
            setStatus("ตารางว่าง — ลบทั้งหมดไม่ได้ (ต้องมีอย่างน้อย 1 รายการ)", 0xFFFF5555);
            return;
        }
        PacketDistributor.sendToServer(new AdminLootTableActionPacket(
            AdminLootTableActionPacket.LootTableAction.SET_TABLE, currentLootContainer().name(), entries));
        // Dirty is cleared as soon as the packet is sent, before any reply from the server.
        lootDirty = false;
        setStatus("บันทึกตาราง " + currentLootContainer().getTitle() + "...", 0xFF55FF55);
    }

    private void resetLootTable() {
        // The reset is sent with an empty entry list; the local draft is not cleared or reloaded
        // here.
        PacketDistributor.sendToServer(new AdminLootTableActionPacket(
            AdminLootTableActionPacket.LootTableAction.RESET_TABLE, currentLootContainer().name(), List.of()));
        lootDirty = false;
        setStatus("รีเซ็ตตาราง " + currentLootContainer().getTitle() + "...", 0xFF55FF55);
    }

    private static int clampInt(String s, int min, int max, int def) {
        // Parses with def as the fallback value, then clamps into min..max, e.g. 1500 with bounds
        // 1..999 becomes 999.
        int v = parseInt(s, def);
        return Math.max(min, Math.min(max, v));
    }
}
