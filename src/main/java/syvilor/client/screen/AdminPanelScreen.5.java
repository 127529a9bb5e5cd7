/*
 * Implements the crafting tab of an admin screen, where hideout crafting recipes are listed on the
 * left and edited on the right. The editor works in two modes: editing an existing built-in or
 * custom recipe selected by id, or composing a new custom recipe (newCraftRecipe). buildCraftTab
 * creates the widgets, which read from and write back to the craft* fields. renderCraftTab redraws
 * the recipe list, the item pickers and the chosen inputs from those same fields every frame.
 * Recipe availability, overrides and custom status come from CraftingConfigManager, and the
 * built-in recipes come from CraftingRecipes.
 */
package syvilor.client.screen;

import syvilor.hideout.CraftingConfigManager;
import syvilor.hideout.CraftingRecipe;
import syvilor.hideout.CraftingRecipes;
import syvilor.hideout.HideoutModuleType;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;

public class AdminPanelScreen extends Screen {

    // ===== Crafting tab state =====
    private int craftScroll = 0;
    /**
     * Scroll offset of the input-item picker; craftScroll belongs to the left recipe list and
     * craftInputScroll to the list of chosen inputs.
     */
    private int craftAddScroll = 0;
    /**
     * Every scroll offset is re-clamped on each render, so a stale value left after a list shrinks
     * or a search changes is corrected before use.
     */
    private int craftInputScroll = 0;
    private String craftSearchValue = "";
    private String selectedCraftRecipeId = null;    // builtin id OR custom id being edited
    /**
     * Index into HideoutModuleType.values(), kept in range by cycleCraftModule.
     */
    private int craftModuleIndex = 0;
    /**
     * The level, duration and output-count fields stay strings because their edit boxes accept an
     * empty value; each box only admits digits.
     */
    private String craftLevelValue = "1";
    private String craftDurationValue = "60";
    private String craftOutputCountValue = "1";
    private boolean craftEnabledValue = true;
    /**
     * The key order of the LinkedHashMap is the order the chosen-inputs list shows, so inputs keep
     * the order they were added in.
     */
    private final Map<String, Integer> craftInputs = new LinkedHashMap<>(); // itemId -> count
    private boolean newCraftRecipe = false;         // true while composing a brand-new custom recipe
    private int craftOutputScroll = 0;
    private String craftOutputSearchValue = "";
    private Item selectedCraftOutputItem = null;    // output item picked during new-recipe compose
    private boolean showDeletedCraftRecipes = false; // toggle to reveal deleted built-ins for restore

    private void buildCraftTab() {
        // The right editor panel starts at x=278 and takes the remaining width less a 24px margin;
        // at a width of 854, pw = 854 - 278 - 24 = 552.
        int top = 66, px = 278, pw = width - px - 24, bottom = height - 26;
        // Module / level / duration / output row
        addRenderableWidget(ModButton.modBuilder(Component.literal("◀"), b -> cycleCraftModule(-1))
                .bounds(px + 52, top + 24, 20, 20).build());
        addRenderableWidget(ModButton.modBuilder(Component.literal("▶"), b -> cycleCraftModule(1))
                .bounds(px + 240, top + 24, 20, 20).build());
        // Each edit box is seeded from its field and its responder writes back, so the typed text
        // lives in the field and survives a rebuild that recreates the widgets.
        EditBox level = new EditBox(font, px + 44, top + 50, 36, 20, Component.literal("level"));
        // The digit-only filter also admits the empty string, and the max length of 3 caps the
        // level text at 999.
        level.setMaxLength(3); level.setFilter(s -> s.matches("[0-9]*")); level.setValue(craftLevelValue);
        level.setResponder(v -> craftLevelValue = v);
        addRenderableWidget(level);
        EditBox duration = new EditBox(font, px + 148, top + 50, 52, 20, Component.literal("duration"));
        duration.setMaxLength(6); duration.setFilter(s -> s.matches("[0-9]*")); duration.setValue(craftDurationValue);
        duration.setResponder(v -> craftDurationValue = v);
        addRenderableWidget(duration);
        EditBox outCount = new EditBox(font, px + 252, top + 50, 40, 20, Component.literal("count"));
        outCount.setMaxLength(4); outCount.setFilter(s -> s.matches("[0-9]*")); outCount.setValue(craftOutputCountValue);
        outCount.setResponder(v -> craftOutputCountValue = v);
        addRenderableWidget(outCount);

        // The enable toggle exists only when editing an existing recipe; it flips the flag and
        // rebuilds so the button label follows the new state.
        if (!newCraftRecipe) {
            addRenderableWidget(ModButton.modBuilder(Component.literal(craftEnabledValue ? "เปิดใช้งาน" : "ปิดใช้งาน"), b -> { craftEnabledValue = !craftEnabledValue; rebuild(); })
                    .bounds(px + 4, top + 76, 110, 20).build());
        }

        // New-recipe output picker search (the chosen output is picked from the list below)
        if (newCraftRecipe) {
            // The output search box is added only while composing a new recipe; its matches are
            // listed by renderCraftTab and picked from there.
            EditBox outSearch = new EditBox(font, px + 4, top + 94, pw - 16, 20, Component.literal("ค้นหา output"));
            outSearch.setMaxLength(64); outSearch.setHint(Component.literal("ค้นหาไอเทมที่จะได้...")); outSearch.setValue(craftOutputSearchValue);
            outSearch.setResponder(v -> craftOutputSearchValue = v);
            addRenderableWidget(outSearch);
        }
        // Input-item picker search
        int inputSearchY = newCraftRecipe ? top + 242 : top + 120;
        // In compose mode the output picker sits above, so the input search moves down from
        // top+120 to top+242, matching the label and row offsets used in renderCraftTab.
        EditBox inSearch = new EditBox(font, px + 4, inputSearchY, pw - 16, 20, Component.literal("ค้นหา input"));
        inSearch.setMaxLength(64); inSearch.setHint(Component.literal("ค้นหาไอเทมวัตถุดิบ...")); inSearch.setValue(craftSearchValue);
        inSearch.setResponder(v -> craftSearchValue = v);
        addRenderableWidget(inSearch);

        // The clear-all button is added only when there are inputs, and it resets the chosen-list
        // scroll together with the map.
        if (!craftInputs.isEmpty()) {
            int colW = pw - 16;
            // The button is placed 18px above the chosen-inputs list and right-aligned in the
            // column: x = px + 4 + colW - 66.
            addRenderableWidget(ModButton.modBuilder(Component.literal("ลบทั้งหมด"), b -> { craftInputs.clear(); craftInputScroll = 0; rebuild(); })
                    .bounds(px + 4 + colW - 66, craftSelectedListTop() - 18, 62, 16).build());
        }

        // Add new custom recipe (left list header)
        addRenderableWidget(ModButton.modBuilder(Component.literal("+ เพิ่ม Recipe ใหม่"), b -> startNewCraftRecipe())
                .bounds(24, height - 54, 236, 20).build());

        // Toggle showing deleted built-in recipes so they can be re-enabled
        addRenderableWidget(ModButton.modBuilder(
                Component.literal(showDeletedCraftRecipes ? "แสดงที่ถูกลบ: เปิด" : "แสดงที่ถูกลบ: ปิด"),
                b -> { showDeletedCraftRecipes = !showDeletedCraftRecipes; rebuild(); })
                .bounds(24, height - 30, 236, 20).build());

        // Save / cancel or reset / delete
        addRenderableWidget(ModButton.modBuilder(Component.literal("บันทึก Recipe"), b -> saveCraftRecipe())
                .bounds(px + pw - 316, bottom - 30, 104, 20).build());
        // The bottom-right row depends on the mode: compose mode gets save plus a cancel that only
        // clears newCraftRecipe, and edit mode gets save, reset and delete.
        if (newCraftRecipe) {
            addRenderableWidget(ModButton.modBuilder(Component.literal("ยกเลิก"), b -> { newCraftRecipe = false; rebuild(); })
                    .bounds(px + pw - 104, bottom - 30, 104, 20).build());
        } else {
            addRenderableWidget(ModButton.modBuilder(Component.literal("รีเซ็ตค่าเริ่มต้น"), b -> resetCraftRecipe())
                    .bounds(px + pw - 210, bottom - 30, 104, 20).build());
            addRenderableWidget(ModButton.modBuilder(Component.literal("ลบ Recipe"), b -> deleteCraftRecipe())
                    .bounds(px + pw - 104, bottom - 30, 104, 20).build());
        }
    }

    private void cycleCraftModule(int delta) {
        HideoutModuleType[] modules = HideoutModuleType.values();
        // Adding the length before the second modulo keeps a negative step in range: with 4
        // modules, index 0 and delta -1 give ((-1 % 4) + 4) % 4 = 3.
        craftModuleIndex = ((craftModuleIndex + delta) % modules.length + modules.length) % modules.length;
        int max = modules[craftModuleIndex].getMaxLevel();
        // The level is clamped to 1..max of the new module, so with a level of 7 and a max of 3 it
        // becomes max(1, min(7, 3)) = 3.
        craftLevelValue = String.valueOf(Math.max(1, Math.min(parseInt(craftLevelValue, 1), max)));
        rebuild();
    }

    private void renderCraftTab(GuiGraphics g, int mouseX, int mouseY) {
        // Left: scrollable recipe list (built-ins with availability state + custom ones)
        int top = 66, bottom = height - 26;
        int px = 278, pw = width - px - 24;
        g.fill(20, top + 24, 264, bottom, -15460321);
        g.drawString(font, "Recipes (Hideout crafting)", 28, top + 26, -2578688);
        List<CraftingRecipe> recipes = currentCraftRecipes();
        int listTop = craftListTop(), rowsVisible = craftListRowsVisible();
        // The scroll is clamped against the current list size before indexing, so rows past the
        // end are never read.
        craftScroll = clampScroll(craftScroll, recipes.size(), rowsVisible);
        for (int i = 0; i < rowsVisible; i++) {
            int idx = craftScroll + i;
            if (idx >= recipes.size()) break;
            CraftingRecipe base = recipes.get(idx);
            CraftingRecipe resolved = CraftingConfigManager.resolve(base); // null == disabled
            boolean enabled = resolved != null;
            boolean overridden = CraftingConfigManager.getOverride(base.id()) != null;
            boolean isCustom = CraftingConfigManager.isCustom(base.id());
            boolean selected = base.id().equals(selectedCraftRecipeId);
            // Recipe rows are 34px tall; the hover test below uses the same span so the highlight
            // matches the row.
            int y = listTop + i * 34;
            boolean hovered = mouseX >= 24 && mouseX < 260 && mouseY >= y && mouseY < y + 34;
            g.fill(24, y, 260, y + 34, selected ? -14274497 : hovered ? -14933717 : -15723493);
            if (selected) g.fill(24, y, 260, y + 1, -4684277);
            // A disabled recipe has a null resolved value, so its row falls back to the base
            // recipe's data and uses the dimmed text colour.
            CraftingRecipe display = enabled ? resolved : base;
            g.drawString(font, truncate(display.output().getHoverName().getString(), 22), 28, y + 4, enabled ? -1710101 : -9735552);
            String info = truncate(display.module().getDisplayName(), 10) + " Lv." + display.moduleLevel() + " • " + CraftingRecipes.formatMinutes(display.durationSeconds());
            g.drawString(font, info, 28, y + 17, -6511697);
            // Badge priority is disabled, then overridden, then custom; a disabled custom recipe
            // therefore shows only the disabled badge.
            String badge = !enabled ? "ปิด" : overridden ? "แก้ไข" : isCustom ? "custom" : "";
            // The colour is chosen by a different order than the text: an enabled custom recipe
            // that is also overridden shows the overridden label in the custom colour.
            int badgeColor = !enabled ? -38037 : isCustom ? -6572076 : -11870592;
            if (!badge.isEmpty()) g.drawString(font, badge, 256 - font.width(badge), y + 4, badgeColor);
        }
        if (recipes.isEmpty()) g.drawString(font, "ไม่มี recipe", 28, listTop + 6, -9735552);

        // Right: editor
        g.fill(px, top, px + pw, bottom, -15460321);
        int colW = pw - 16;
        // display is assigned only in the edit branch, and the header draw that uses it is inside
        // that branch too.
        CraftingRecipe display;
        if (newCraftRecipe) {
            g.drawString(font, "เพิ่ม Recipe ใหม่", px + 4, top + 4, -1710101);
            g.drawString(font, "§7Output: §f" + (selectedCraftOutputItem == null ? "— ยังไม่ได้เลือก —"
                    : truncate(selectedCraftOutputItem.getDescription().getString(), 24)), px + 4, top + 16, -1710101);
        } else {
        // With nothing selected, rendering ends here, so neither the module/level rows nor the
        // item pickers are drawn in edit mode.
        if (selectedCraftRecipeId == null) {
            g.drawString(font, "คลิกเลือก recipe จากรายการซ้ายเพื่อแก้ไข", px + 8, top + 40, -6511697);
            return;
        }
        // Resolve the recipe being edited (custom first, otherwise the resolved or plain builtin)
        if (CraftingConfigManager.isCustom(selectedCraftRecipeId)) {
            display = CraftingConfigManager.getCustomRecipe(selectedCraftRecipeId);
        } else {
            CraftingRecipe base = CraftingRecipes.byId(selectedCraftRecipeId);
            if (base != null) { CraftingRecipe r = CraftingConfigManager.resolve(base); display = (r != null) ? r : base; }
            else display = null;
        }
        // An id that matches neither a custom recipe nor a built-in is treated the same as no
        // selection.
        if (display == null) { g.drawString(font, "คลิกเลือก recipe จากรายการซ้ายเพื่อแก้ไข", px + 8, top + 40, -6511697); return; }
        g.drawString(font, "แก้ไข: §e" + truncate(display.output().getHoverName().getString(), 26), px + 4, top + 4, -1710101);
        } // end else (editing an existing recipe)
        g.drawString(font, "โมดูล:", px + 4, top + 28, -6511697);
        // The module shown comes from craftModuleIndex, not from the recipe, so it reflects the
        // editor state the user has cycled to.
        String moduleName = HideoutModuleType.values()[craftModuleIndex].getDisplayName();
        g.drawString(font, moduleName, px + 76, top + 28, -1710101);
        g.drawString(font, "Level:", px + 4, top + 54, -6511697);
        g.drawString(font, "เวลา(นาที):", px + 90, top + 54, -6511697);
        g.drawString(font, "จำนวน:", px + 210, top + 54, -6511697);
        if (newCraftRecipe) {
            g.drawString(font, "ไอเทมที่จะได้ (คลิกเลือก):", px + 4, top + 80, -2578688);
            // The output picker shows 5 rows of 20px and marks the picked item by reference
            // equality.
            List<Item> items = filteredItems(craftOutputSearchValue);
            craftOutputScroll = clampScroll(craftOutputScroll, items.size(), 5);
            for (int i = 0; i < 5; i++) {
                int idx = craftOutputScroll + i;
                if (idx >= items.size()) break;
                Item item = items.get(idx);
                int y = craftOutputListTop() + i * 20;
                boolean selectedOut = selectedCraftOutputItem == item;
                boolean hovered = mouseX >= px + 4 && mouseX < px + 4 + colW && mouseY >= y && mouseY < y + 20;
                g.fill(px + 4, y, px + 4 + colW, y + 20,
                    selectedOut ? -14730710 : hovered ? -14933717 : -15855080);
                g.drawString(font, truncate(item.getDescription().getString(), 20), px + 8, y + 5, selectedOut ? -11870592 : -1710101);
                if (selectedOut) g.drawString(font, "✓", px + 4 + colW - 8 - font.width("✓"), y + 5, -11870592);
            }
        } else {
            String statusText = craftEnabledValue ? "§aเปิดใช้งาน" : "§cปิดใช้งาน";
            g.drawString(font, statusText, px + 120, top + 80, -1710101);
        }
        // The label offset matches inputSearchY in buildCraftTab: top+228 sits above a search box
        // at top+242, and top+106 sits above one at top+120.
        int inputLabelY = newCraftRecipe ? top + 228 : top + 106;
        g.drawString(font, "วัตถุดิบ (คลิกเพิ่ม):", px + 4, inputLabelY, -2578688);

        // Input-item picker (filtered) — scrolls when the matching items outnumber
        // the visible rows
        List<Item> items = filteredItems(craftSearchValue);
        // Compose mode shows fewer picker rows (5 against 8) and fewer chosen rows (4 against 7)
        // to leave room for the output picker.
        int inputRows = newCraftRecipe ? 5 : 8;
        craftAddScroll = clampScroll(craftAddScroll, items.size(), inputRows);
        for (int i = 0; i < inputRows; i++) {
            int idx = craftAddScroll + i;
            if (idx >= items.size()) break;
            Item item = items.get(idx);
            int y = craftInputListTop() + i * 20;
            // Items are matched to the inputs map by their id string, so an item already in the
            // recipe is shaded and shows its count.
            String id = itemId(item);
            boolean added = craftInputs.containsKey(id);
            boolean hovered = mouseX >= px + 4 && mouseX < px + 4 + colW && mouseY >= y && mouseY < y + 20;
            // Items already in the recipe get a distinct fill and their count on the right
            g.fill(px + 4, y, px + 4 + colW, y + 20,
                added ? -14730710 : hovered ? -14933717 : -15855080);
            g.drawString(font, truncate(item.getDescription().getString(), 20), px + 8, y + 5, added ? -11870592 : -1710101);
            if (added) {
                String cnt = "x" + craftInputs.get(id);
                g.drawString(font, cnt, px + 4 + colW - 8 - font.width(cnt), y + 5, -11870592);
            }
        }

        // Selected inputs (with count controls) — visible window of the list
        int selTop = craftSelectedListTop();
        g.drawString(font, "ใน recipe (" + craftInputs.size() + "):", px + 4, selTop - 10, -6511697);
        // The keys are copied to a list for index access; they keep the map's insertion order.
        List<String> keys = new ArrayList<>(craftInputs.keySet());
        int selRows = newCraftRecipe ? 4 : 7;
        craftInputScroll = clampScroll(craftInputScroll, keys.size(), selRows);
        for (int i = 0; i < selRows; i++) {
            int idx = craftInputScroll + i;
            if (idx >= keys.size()) break;
            String key = keys.get(idx);
            int y = selTop + i * 20;
            g.fill(px + 4, y, px + 4 + colW, y + 20, -15394270);
            g.drawString(font, truncate(itemName(key), 18), px + 8, y + 5, -1710101);
            String cnt = "x" + craftInputs.get(key);
            g.drawString(font, cnt, px + 8 + font.width(truncate(itemName(key), 18)) + 8, y + 5, -11870592);
            // The three mini buttons are 20px wide at 22px steps from the right side of the
            // column: px + colW - 66, -44 and -22.
            drawMiniBtn(g, px + colW - 66, y + 1, 20, "−", -12895398, mouseX, mouseY);
            drawMiniBtn(g, px + colW - 44, y + 1, 20, "+", -12887493, mouseX, mouseY);
            drawMiniBtn(g, px + colW - 22, y + 1, 20, "ลบ", -10867925, mouseX, mouseY);
        }
        // An empty inputs map is allowed; the note says the recipe then costs no items.
        if (craftInputs.isEmpty()) {
            g.drawString(font, "ยังไม่มีวัตถุดิบ — recipe นี้ฟรี (ไม่ต้องเสียไอเทม)", px + 8, selTop + 4, -11870592);
        }
    }

}
