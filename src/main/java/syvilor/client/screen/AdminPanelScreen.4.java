/*
 * Holds the admin panel's client-side form state for the barter and hideout-crafting tabs. Clicks
 * and buttons only change local fields. Saving, removing and resetting send admin packets to the
 * server and do not edit any config here. The server's answer comes back through
 * onBarterConfigUpdated and onCraftingConfigUpdated, which rebuild the screen only while the
 * matching tab is open. In the barter form, editingBarterOfferId decides between adding and
 * updating an offer. In the craft form, newCraftRecipe decides whether a recipe id is generated
 * and an output item is sent.
 */
package syvilor.client.screen;
import syvilor.gui.trade.TraderData;
import syvilor.hideout.CraftingConfigManager;
import syvilor.hideout.CraftingRecipe;
import syvilor.hideout.CraftingRecipes;
import syvilor.hideout.HideoutModuleType;
import syvilor.network.admin.AdminBarterActionPacket;
import syvilor.network.admin.AdminCraftingActionPacket;
import syvilor.trade.BarterConfigManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * หน้าจอ Admin Panel.
 */
public class AdminPanelScreen extends Screen {

    // ──────────────  Tabs ──────────────
    private enum Tab { PLAYERS, RAIDS, CONFIG, ITEMS, BANS, TRADE, KIT, BARTER, CRAFT, SCAV, LOOT, TBL, SHOP }
    /**
     * The active tab also decides whether the config-update callbacks rebuild the screen or ignore
     * the update.
     */
    private Tab tab = Tab.PLAYERS;
    /** scroll ของรายการแลกเปลี่ยน */
    private int barterScroll = 0;

    // ──────────────  Barter add-offer state (tab BARTER) ──────────────
    /** scroll ของรายการไอเทมในคอลัมน์ซ้าย */
    private int barterInputScroll = 0;
    /**
     * First visible row of the right-hand output column in the barter add form.
     */
    private int barterAddScroll = 0;
    /**
     * First visible row of the chosen-ingredient list below the two item columns; it indexes into
     * the insertion order of barterInputs.
     */
    private int barterSelectedScroll = 0;
    private String barterInputSearchValue = "";
    /**
     * Kept as raw text and only parsed in addBarterOffer, where the count gets a floor of 1 and
     * the level is clamped to 1..4.
     */
    private String barterOutputCountValue = "1";
    private String barterLevelValue = "1";
    /** ส่วนผสมที่สร้างอยู่: itemId → จำนวน */
    private final Map<String, Integer> barterInputs = new java.util.LinkedHashMap<>();
    /** ไอเทมสิ่งของที่จะได้ (output) ที่เลือกอยู่ — คลิกจากรายการขวาเพื่อเลือก */
    private net.minecraft.world.item.Item selectedBarterOutputItem = null;
    /** ถ้าไม่ null = กำลังแก้ไข recipe id นี้อยู่ */
    private String editingBarterOfferId = null;

    /** preset id ของไอเทมที่เลือก ("" = ดิบ/ไม่ใช้ preset) */
    private String selectedBarterOutputPreset = "";
    /** สถานะของแท็บ CRAFT */
    private int craftAddScroll = 0;
    private int craftInputScroll = 0;
    private String craftSearchValue = "";
    private String selectedCraftRecipeId = null;

    /**
     * Index into HideoutModuleType.values(). It is set from the module's ordinal when a recipe
     * loads and clamped into range again on save.
     */
    private int craftModuleIndex = 0;
    private String craftLevelValue = "1";
    /**
     * Holds minutes. Loading divides stored seconds by 60 with a minimum of 1, and saving
     * multiplies by 60, so a 90-second recipe shows "1" and saves back as 60 seconds.
     */
    private String craftDurationValue = "60";
    private String craftOutputCountValue = "1";
    private boolean craftEnabledValue = true;
    /**
     * Item id to count. The LinkedHashMap keeps the order items were added, which is also the
     * order of the inputs sent on save.
     */
    private final Map<String, Integer> craftInputs = new java.util.LinkedHashMap<>();

    /**
     * Besides the save behaviour, this flag moves the input list down from y 210 to 332 to make
     * room for the output picker.
     */
    private boolean newCraftRecipe = false; // mode: true = create from scratch

    private int craftOutputScroll = 0;
    private String craftOutputSearchValue = "";
    /**
     * Read only when newCraftRecipe is set; saving an existing recipe sends an empty output id
     * instead.
     */
    private net.minecraft.world.item.Item selectedCraftOutputItem = null;
    private boolean showDeletedCraftRecipes = false; // toggle: show/hide disabled built-in recipes in left panel

    /** ไอเทมสิ่งของฝั่ง output + linked preset id ("" = ดิบ) */
    private record BarterOutputChoice(net.minecraft.world.item.Item item, String presetId, String label) {
        /**
         * Joins item and preset with "#". For example, base "minecraft:stone" with preset "a"
         * gives "minecraft:stone#a"; an empty preset gives the bare item id.
         */
        String outputId() {
            String base = itemId(item);
            return presetId.isEmpty() ? base : base + "#" + presetId;
        }
    }

    /** จัดการการคลิกในแท็บ BARTER */
    private void handleBarterClick(double mouseX, double mouseY) {
        // Click regions come from fixed pixel offsets measured against the screen height; they
        // must stay in step with where the rows are placed.
        int top = 66;
        int bottom = this.height - 26;

        // ── left panel: existing offer list ─────────────────
        int listTop = top + 40;
        int rowH = 40;
        // For example, height 300 gives bottom 274, and (274 - 6 - 106) / 40 = 4 rows. The max
        // keeps at least one row testable on very short screens.
        int rowsVisible = Math.max(1, (bottom - 6 - listTop) / rowH);
        java.util.List<BarterConfigManager.BarterOffer> offers = currentBarterOffers();

        for (int i = 0; i < rowsVisible; i++) {
            int idx = barterScroll + i;
            if (idx >= offers.size()) break;
            int y = listTop + i * rowH;
            // A row spans x 24..260. The last 26 px, from x 234, act as the remove button, and
            // anywhere else loads the offer into the form. Returning ends the search, so one click
            // hits at most one region.
            if (mouseX >= 24 && mouseX < 260 && mouseY >= y && mouseY < y + rowH) {
                int bx = 234;
                if (mouseX >= bx) removeBarterOffer(offers.get(idx).id());   // ปุ่ม "ลบ" / x
                else editBarterOffer(offers.get(idx)); // คลิกแถว = โหลดแก้ไข
                return;
            }
        }

        // ── right panel: add-form layout ─────────────
        int px = barterPanelX();
        int pw = barterPanelW();
        int colW = barterColW();
        int col2x = barterCol2X();
        int listBottom = barterListBottom();
        int itemRows = barterItemRows();

        // ── selected inputs list (below the item columns, scrollable) ───────────────────
        int selRowY = listBottom + 22;
        int selRowH = 18;
        // Rows must fit between selRowY and 58 px above the bottom. On short screens this can be
        // 0, and then no ingredient row is clickable.
        int selVisible = Math.max(0, (bottom - 58 - selRowY) / selRowH);
        java.util.List<String> keys = new java.util.ArrayList<>(barterInputs.keySet());
        for (int i = 0; i < selVisible; i++) {
            int idx = barterSelectedScroll + i;
            if (idx >= keys.size()) break;
            int y = selRowY + i * selRowH;
            if (mouseY >= y && mouseY < y + selRowH) {
                // Three right-aligned buttons: +1 at pw-88..pw-66, -1 at pw-66..pw-42, remove at
                // pw-42..pw-8. A click elsewhere in the row is still consumed by the return below.
                if (mouseX >= px + pw - 88 && mouseX < px + pw - 66) changeBarterInput(keys.get(idx), +1);
                else if (mouseX >= px + pw - 66 && mouseX < px + pw - 42) changeBarterInput(keys.get(idx), -1);
                else if (mouseX >= px + pw - 42 && mouseX < px + pw - 8) removeBarterInput(keys.get(idx));
                return;
            }
        }

        // ── ไอเทมสิ่งของ (ดิบ) — คลิก = เพิ่มเป็นส่วนผสม (คอลัมน์ซ้าย) ─────────────
        java.util.List<net.minecraft.world.item.Item> inItems = filteredItems(barterInputSearchValue);
        for (int i = 0; i < itemRows; i++) {
            int idx = barterInputScroll + i;
            if (idx >= inItems.size()) break;
            int y = listTop + i * 20;
            if (mouseX >= px + 4 && mouseX < px + 4 + colW && mouseY >= y && mouseY < y + 20) {
                addBarterInput(inItems.get(idx));
                return;
            }
        }

        // ── ไอเทมสิ่งของ (output) + preset — คลิก = เลือกเป็น output (คอลัมน์ขวา) ────────
        java.util.List<BarterOutputChoice> outItems = barterOutputChoices();
        for (int i = 0; i < itemRows; i++) {
            int idx = barterAddScroll + i;
            if (idx >= outItems.size()) break;
            int y = listTop + i * 20;
            if (mouseX >= col2x && mouseX < col2x + colW && mouseY >= y && mouseY < y + 20) {
                BarterOutputChoice choice = outItems.get(idx);
                selectedBarterOutputItem = choice.item();
                selectedBarterOutputPreset = choice.presetId();
                return;
            }
        }
    }

    /** สร้าง/อัปเดตเทมเพลต จากฟอร์ม "เพิ่ม" ของ tab BARTER. */
    private void addBarterOffer() {
        // Checks run in order: trader, then ingredients, then output. The first failure shows a
        // red status and returns with the form unchanged.
        TraderData.Trader t = currentBarterTrader();
        if (t == null) { setStatus("ไม่พบเทรดเดอร์", 0xFFFF5555); return; }
        if (barterInputs.isEmpty()) { setStatus("เพิ่มของที่ต้องให้ก่อน (คลิกไอเทมในคอลัมน์ซ้าย)", 0xFFFF5555); return; }
        if (selectedBarterOutputItem == null) { setStatus("เลือกไอเทมที่จะได้ (output) จากคอลัมน์ขวาก่อน", 0xFFFF5555); return; }

        java.util.List<String> inputs = new java.util.ArrayList<>();
        for (java.util.Map.Entry<String, Integer> e : barterInputs.entrySet())
            inputs.add(e.getKey() + ":" + Math.max(1, e.getValue()));
        int outCount = Math.max(1, parseInt(barterOutputCountValue, 1));
        // Examples: "0" becomes 1 and "7" becomes 4.
        int minLevel = Math.max(1, Math.min(4, parseInt(barterLevelValue, 1)));

        String outItemId = selectedBarterOutputId();

        // A non-null editing id turns the request into UPDATE_OFFER carrying that id; ADD_OFFER
        // sends an empty id.
        boolean update = editingBarterOfferId != null;
        PacketDistributor.sendToServer(new AdminBarterActionPacket(
                update ? AdminBarterActionPacket.BarterAction.UPDATE_OFFER
                       : AdminBarterActionPacket.BarterAction.ADD_OFFER,
                t.id(), update ? editingBarterOfferId : "", inputs, outItemId, outCount, minLevel));
        // The status only reports that the request was sent. The offer list changes when
        // onBarterConfigUpdated fires.
        setStatus(update ? "บันทึกการแก้ไข recipe..." : "เพิ่ม recipe แลกของ...", 0xFF55FF55);
        // The form clears as soon as the packet goes out, so edit mode ends before the server
        // replies.
        resetBarterForm();
    }

    // ──────────────  Barter form helpers ──────────────

    /** โหลด offer เข้าสู่ฟอร์มเพื่อแก้ไข (เติมของต้องให้ เลือก output เดิม set count/level). */
    private void editBarterOffer(BarterConfigManager.BarterOffer offer) {
        editingBarterOfferId = offer.id();
        barterInputs.clear();
        for (BarterConfigManager.BarterInput in : offer.inputs())
            barterInputs.merge(in.itemId(), in.count(), Integer::sum);
        barterSelectedScroll = 0;
        // The stored output id may carry a preset; it is split into base item and preset. An id
        // that does not parse leaves the output null, and addBarterOffer then refuses to send
        // until a new output is picked.
        String baseId = BarterConfigManager.baseItemId(offer.outputItemId());
        var rl = ResourceLocation.tryParse(baseId);
        selectedBarterOutputItem = rl == null ? null : net.minecraft.core.registries.BuiltInRegistries.ITEM.get(rl);
        String preset = BarterConfigManager.presetId(offer.outputItemId());
        selectedBarterOutputPreset = preset == null ? "" : preset;
        barterOutputCountValue = String.valueOf(offer.outputCount());
        barterLevelValue = String.valueOf(offer.minLevel());
        setStatus("กำลังแก้ไข recipe " + offer.id(), 0xFFD8A700);
        rebuild();
    }

    /** ยกเลิกการแก้ไข → ล้างฟอร์มกลับสู่โหมดเพิ่มสำหรับ recipe ใหม่. */
    private void resetBarterForm() {
        // The count and level text are kept, so they carry over into the next new offer.
        editingBarterOfferId = null;
        barterInputs.clear();
        barterSelectedScroll = 0;
        selectedBarterOutputItem = null;
        selectedBarterOutputPreset = "";
        rebuild();
    }

    /** ลบเทมเพลต. */
    private void removeBarterOffer(String offerId) {
        // Removal needs only the offer id. The trader id, inputs, output and numbers are
        // placeholders.
        PacketDistributor.sendToServer(new AdminBarterActionPacket(
                AdminBarterActionPacket.BarterAction.REMOVE_OFFER, "", offerId,
                java.util.List.of(), "", 0, 0));
        setStatus("ลบ recipe " + offerId + "...", 0xFF55FF55);
    }

    /** รีเฟรช UI เมื่อ config barter ถูกอัปเดต. */
    public void onBarterConfigUpdated() {
        // On other tabs the update is ignored and the barter form state is kept as it is.
        if (tab == Tab.BARTER) rebuild();
    }

    /** สรุปส่วนผสมของ recipe สำหรับ display ("2× Steel + 3× Bullet"). */
    private String barterInputSummary(BarterConfigManager.BarterOffer offer) {
        StringBuilder sb = new StringBuilder();
        for (BarterConfigManager.BarterInput in : offer.inputs()) {
            if (sb.length() > 0) sb.append(" + ");
            // For example, inputs (Steel, 2) and (Bullet, 3) give "2× Steel + 3× Bullet", with
            // each name cut to 10 characters.
            sb.append(in.count()).append("× ").append(truncate(itemName(in.itemId()), 10));
        }
        return sb.toString();
    }

    /**
     * Row positions in the craft list refer to this order, so flipping showDeletedCraftRecipes
     * shifts which recipe each row means.
     */
    private java.util.List<CraftingRecipe> currentCraftRecipes() {
        // Built-in recipes first (disabled ones hidden unless showDeletedCraftRecipes is on), then custom recipes.
        java.util.List<CraftingRecipe> all = new java.util.ArrayList<>();
        for (var base : CraftingRecipes.getAll()) {
            // Only built-in recipes are filtered by enabled state; custom recipes are always
            // listed.
            if (!showDeletedCraftRecipes && !CraftingConfigManager.isEnabled(base.id())) continue;
            all.add(base);
        }
        all.addAll(CraftingConfigManager.getAllCustomRecipes());
        return all;
    }

    private int craftListTop() { return 106; }
    private int craftListBottom() { return this.height - 60; }
    /**
     * Rows are 34 px tall. For example, height 300 gives (240 - 6 - 106) / 34 = 3 rows.
     */
    private int craftListRowsVisible() { return Math.max(1, (craftListBottom() - 6 - craftListTop()) / 34); }
    private int craftOutputListTop() { return 184; }
    private int craftInputListTop() { return newCraftRecipe ? 332 : 210; }
    /**
     * The selected list starts below the input rows: 5 rows in new mode (332 + 100 + 24 = 456) and
     * 8 otherwise (210 + 160 + 24 = 394).
     */
    private int craftSelectedListTop() { return craftInputListTop() + (newCraftRecipe ? 5 : 8) * 20 + 24; }

    /** เลือก recipe จากรายการ แล้วโหลดค่าปัจจุบันเข้าฟอร์มแก้ไข. */
    private void selectCraftRecipe(String recipeId) {
        // Custom recipe: load directly from custom store (not from registry)
        CraftingRecipe display;
        // A custom recipe comes from the custom store and also leaves new-recipe mode. A built-in
        // recipe shows its resolved override, falling back to the base recipe when there is none.
        // An unknown id returns without changing any state.
        if (CraftingConfigManager.isCustom(recipeId)) {
            display = CraftingConfigManager.getCustomRecipe(recipeId);
            if (display == null) return;
            newCraftRecipe = false; selectedCraftOutputItem = null;
        } else {
            var base = CraftingRecipes.byId(recipeId);
            if (base == null) return;
            var resolved = CraftingConfigManager.resolve(base);
            display = resolved != null ? resolved : base;
        }
        selectedCraftRecipeId = recipeId;
        craftModuleIndex = display.module().ordinal();
        craftLevelValue = String.valueOf(display.moduleLevel());
        // Seconds become minutes with a minimum of 1; for example, 150 s shows "2".
        craftDurationValue = String.valueOf(Math.max(1, display.durationSeconds() / 60));
        craftOutputCountValue = String.valueOf(display.getOutputCount());
        // Custom recipes always load as enabled; built-in ones take their stored enabled flag.
        craftEnabledValue = CraftingConfigManager.isCustom(recipeId) || CraftingConfigManager.isEnabled(recipeId);
        craftInputs.clear();
        for (var in : display.inputs()) {
            craftInputs.merge(itemId(in.getItem()), Math.max(1, in.getCount()), Integer::sum);
        }
        // Searches and scrolls reset so every list starts at the top for the newly loaded recipe.
        craftSearchValue = "";
        craftOutputSearchValue = "";
        craftAddScroll = 0;
        craftInputScroll = 0;
        craftOutputScroll = 0;
    }

    /** start a fresh custom-recipe creation form. */
    private void startNewCraftRecipe() {
        newCraftRecipe = true;
        selectedCraftRecipeId = null;
        selectedCraftOutputItem = null;
        craftModuleIndex = 0;
        craftLevelValue = "1";
        craftDurationValue = "1";
        craftOutputCountValue = "1";
        craftEnabledValue = true;
        craftInputs.clear();
        craftSearchValue = "";
        craftOutputSearchValue = "";
        craftAddScroll = 0;
        craftInputScroll = 0;
        craftOutputScroll = 0;
        // selectCraftRecipe does not rebuild, so callers that need a refresh must rebuild
        // themselves, as onCraftingConfigUpdated does.
        rebuild();
    }

    /** บันทึก recipe. new recipe → custom_&lt;ts&gt;; existing → บันทึกด้วย id เดิม. */
    private void saveCraftRecipe() {
        HideoutModuleType[] committedModules = HideoutModuleType.values();
        // The module index is clamped into the enum range, and the level is capped at that
        // module's max. For example, level "9" on a module whose max is 3 saves as 3.
        int committedModuleIndex = Math.max(0, Math.min(craftModuleIndex, committedModules.length - 1));
        HideoutModuleType committedModule = committedModules[committedModuleIndex];
        int level = Math.max(1, Math.min(parseInt(craftLevelValue, 1), committedModule.getMaxLevel()));
        // Minutes become seconds, so "5" is sent as 300.
        int duration = Math.max(1, parseInt(craftDurationValue, 1)) * 60;
        int outCount = Math.max(1, parseInt(craftOutputCountValue, 1));
        java.util.List<String> inputs = new java.util.ArrayList<>();
        for (java.util.Map.Entry<String, Integer> e : craftInputs.entrySet())
            inputs.add(e.getKey() + ":" + Math.max(1, e.getValue()));

        // Determine recipeId and output item
        String recipeId; String outItemId = "";
        if (newCraftRecipe) {
            if (selectedCraftOutputItem == null) { setStatus("เลือกไอเทมที่จะได้ (output) ก่อน", 0xFFFF5555); return; }
            // The id is "custom_" plus the current time in milliseconds. The mode stays on after
            // saving, so saving again creates another custom recipe.
            recipeId = "custom_" + System.currentTimeMillis();
            outItemId = itemId(selectedCraftOutputItem);
        } else {
            if (selectedCraftRecipeId == null) { setStatus("เลือก recipe จากรายการซ้ายก่อน", 0xFFFF5555); return; }
            recipeId = selectedCraftRecipeId;
        }
        // The form is not cleared after saving, unlike in the barter tab.
        PacketDistributor.sendToServer(new AdminCraftingActionPacket(
                AdminCraftingActionPacket.CraftingAction.SET_RECIPE,
                recipeId, craftEnabledValue, committedModule.getSerializedName(), level, duration, inputs, outCount, outItemId));
        setStatus("บันทึก recipe " + recipeId + "...", 0xFF55FF55);
    }

    /** ลบ recipe ที่เลือก. */
    private void deleteCraftRecipe() {
        if (selectedCraftRecipeId == null) { setStatus("เลือก recipe จากรายการซ้ายก่อน", 0xFFFF5555); return; }
        String deletedId = selectedCraftRecipeId;
        // Deleting needs only the id; the enabled flag, module, level, duration, inputs and count
        // are placeholders.
        PacketDistributor.sendToServer(new AdminCraftingActionPacket(
                AdminCraftingActionPacket.CraftingAction.DELETE_RECIPE, deletedId, true, "", 1, 60,
                java.util.List.of(), 1, ""));

        // ล้างการเลือก
        selectedCraftRecipeId = null;
        // Only the selection and mode are cleared here; the other form fields keep the deleted
        // recipe's values.
        newCraftRecipe = false;
        setStatus("ลบ recipe " + deletedId + "...", 0xFF55FF55);
    }

    /** รีเซ็ต recipe ที่เลือก. */
    private void resetCraftRecipe() {
        if (selectedCraftRecipeId == null) { setStatus("เลือก recipe จากรายการซ้ายก่อน", 0xFFFF5555); return; }
        // The selection is kept, so onCraftingConfigUpdated reloads the reset values into the form
        // when the server's update arrives.
        PacketDistributor.sendToServer(new AdminCraftingActionPacket(
                AdminCraftingActionPacket.CraftingAction.RESET_RECIPE, selectedCraftRecipeId,
                true, "", 1, 60, java.util.List.of(), 1, ""));
        setStatus("รีเซ็ต recipe " + selectedCraftRecipeId + "...", 0xFF55FF55);
    }

    private void toggleCraftRecipe(String recipeId) {
        // Reloading first means the save carries the recipe's stored settings with only the
        // enabled flag flipped, and any unsaved edits in the form are lost.
        selectCraftRecipe(recipeId);
        craftEnabledValue = !craftEnabledValue;
        saveCraftRecipe();
    }

    /** รีเฟรช UI เมื่อ config crafting ถูกอัปเดต. */
    public void onCraftingConfigUpdated() {
        if (tab == Tab.CRAFT) {
            // Reloading pulls the server's values into the form and overwrites unsaved edits. If
            // the recipe no longer exists, selectCraftRecipe returns early and the selection
            // stays.
            if (selectedCraftRecipeId != null) selectCraftRecipe(selectedCraftRecipeId);
            rebuild();
        }
    }

}
