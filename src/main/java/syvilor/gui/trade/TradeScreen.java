/*
 * Client screen where the player buys from and sells to traders. Each frame, renderBg draws the
 * trader selector, trader header, buy grid, center deal panel and stash, collecting hover tooltips
 * along the way, and render then layers the modal popups on top. Mouse handlers rebuild the same
 * layouts to hit-test them, so any change to geometry or filtering must be made in both the render
 * and the click code. Selling works in a client-only sell grid whose entries map back to stash
 * coordinates through tradeItemSources. The DEAL! button sends ExecuteTradePayload or
 * ExecuteBarterPayload and then clears the local selection; the server applies the actual
 * transfer.
 */
package syvilor.gui.trade;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientFirearmHandler;
import syvilor.client.ClientItemActionSounds;
import syvilor.client.ExtractionClientData;
import syvilor.client.discovery.ItemDiscoveryScreenHandler;
import syvilor.client.lang.UiLang;
import syvilor.client.preview.manager.PreviewManager;
import syvilor.client.screen.hub.HubEmbedSettings;
import syvilor.component.ModDataComponents;
import syvilor.event.EatingHandler;
import syvilor.gui.context.AmmoPickerRenderer;
import syvilor.gui.context.AmmoPickerState;
import syvilor.gui.context.ConfirmPopupRenderer;
import syvilor.gui.context.ConfirmPopupState;
import syvilor.gui.context.ContextAction;
import syvilor.gui.context.ContextActionBuilder;
import syvilor.gui.context.ContextItemSource;
import syvilor.gui.context.ContextMenuRenderer;
import syvilor.gui.context.ContextMenuState;
import syvilor.gui.context.WeaponModInstallTarget;
import syvilor.gui.stash.StashSplitState;
import syvilor.gui.stash.WaterUseState;
import syvilor.gui.stash.drag.StashClickHandler;
import syvilor.gui.stash.drag.StashEquipmentHandler;
import syvilor.gui.stash.render.SplitPopupRenderer;
import syvilor.gui.stash.render.StashRenderer;
import syvilor.gui.stash.render.WaterUsePopupRenderer;
import syvilor.inventory.equipment.CharacterSlot;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.ItemShortNameRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.trade.TradeMenu;
import syvilor.items.ModItems;
import syvilor.items.ammo.AmmoItem;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.medical.AfakMedkitItem;
import syvilor.items.medical.Ai2MedkitItem;
import syvilor.items.medical.CarFirstAidKitItem;
import syvilor.items.medical.CmsMedkitItem;
import syvilor.items.medical.GrizzlyMedkitItem;
import syvilor.items.medical.IfakMedkitItem;
import syvilor.items.medical.SalewaMedkitItem;
import syvilor.items.medical.Surv12Item;
import syvilor.items.tool.DogtagItem;
import syvilor.network.context.DiscardItemPacket;
import syvilor.network.context.DropItemPacket;
import syvilor.network.context.UseItemPacket;
import syvilor.network.firearm.DetachMagPacket;
import syvilor.network.firearm.LoadMagPacket;
import syvilor.network.firearm.ReloadPacket;
import syvilor.network.firearm.UnloadMagPacket;
import syvilor.network.trade.ExecuteBarterPayload;
import syvilor.network.trade.ExecuteTradePayload;
import syvilor.trade.BarterConfigManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * Trade GUI: trader offers and barters on the left, the deal panel in the center
 * and the player's stash on the right.
 */
public class TradeScreen extends AbstractContainerScreen<TradeMenu> {

    /**
     * Height of the top bar; maskStashGridOverflow also uses it as the top edge of the area it
     * repaints when the bar is shown.
     */
    private static final int TAB_BAR_H = 28;
    /**
     * The stash grid's top-left corner in absolute screen pixels, because init pins leftPos and
     * topPos at 0; scissoring, hit-testing and scrolling all use these stash constants.
     */
    private static final int STASH_X = 600;
    private static final int STASH_Y = 50;
    /**
     * Eleven columns by fourteen visible rows of 30 px slots, which makes the stash viewport 330
     * by 420 px.
     */
    private static final int STASH_COLS = 11;
    private static final int STASH_ROWS_VISIBLE = 14;
    private static final int SLOT_SIZE = 30;
    private static final int REQ_COUNT_GAP = 3;

    // ===== Layout constants =====
    private static final int TRADE_X  = 20,   TRADE_Y = 20, TRADE_W = 560, TRADE_H = 455;

    // Trader selector row
    private static final int SELECTOR_X = TRADE_X + 10, SELECTOR_Y = TRADE_Y + 10;
    /**
     * Works out to 540 px wide, starting at x 30 and y 30 with TRADE_X and TRADE_Y both at 20.
     */
    private static final int SELECTOR_W = TRADE_W - 20, SELECTOR_H = 26;

    // Trader header
    private static final int HEADER_X = TRADE_X + 10, HEADER_Y = TRADE_Y + 40;
    /**
     * The header occupies y 60 to 106, and both the left and center zones start 4 px below it, at
     * y 110.
     */
    private static final int HEADER_W = TRADE_W - 20, HEADER_H = 46;

    // Left inventory zone (scrolling grid of offers)
    private static final int LEFT_ZONE_X = TRADE_X + 10, LEFT_ZONE_Y = HEADER_Y + HEADER_H + 4;
    /**
     * LEFT_ZONE_W equals LEFT_COLS times the 30 px cell size used by the buy grid, so the offer
     * grid fills the panel width exactly.
     */
    private static final int LEFT_ZONE_W = 300, LEFT_ZONE_H = 361;
    private static final int LEFT_COLS = 10;
    private static final int LEFT_ROWS_VISIBLE = 12;
    /**
     * Extra rows of scroll allowed past the last packed row once the content overflows, so the
     * bottom entries can be scrolled clear of the panel edge.
     */
    private static final int LEFT_SCROLL_PAD_ROWS = 3;
    /**
     * Height of the LL filter strip; the buy grid starts 6 px below it, at LEFT_ZONE_Y + 28, and
     * every hit test hard-codes that same offset.
     */
    private static final int LEFT_FILTER_H = 18;

    // Center deal zone
    private static final int CENTER_ZONE_X = LEFT_ZONE_X + LEFT_ZONE_W + 4, CENTER_ZONE_Y = HEADER_Y + HEADER_H + 4;
    /**
     * With these constants the center zone starts at x 334 and is 236 px wide, ending 10 px inside
     * the trade panel's right edge.
     */
    private static final int CENTER_ZONE_W = TRADE_X + TRADE_W - 10 - CENTER_ZONE_X, CENTER_ZONE_H = 361;

    // Grid inside center zone
    private static final int TRADE_GRID_COLS = 8, TRADE_GRID_ROWS = 8, TRADE_GRID_SLOT = 28;

    // Maximum nesting depth when counting items inside containers
    private static final int CONTAINER_SEARCH_DEPTH = 3;

    /**
     * Returns four ARGB colours for a trader id: index 0 is the accent, 1 fills the active
     * selector button and the rank badge, 2 fills a hovered selector button, and 3 is a darker
     * shade. Any id not in the switch gets the default palette. A new array is built on every
     * call, so callers can change theirs without affecting others.
     */
    private static int[] traderTheme(String id) {
        return switch (id) {
            case "prapor" ->      new int[]{0xFF7EC89A, 0xFF1E3A2A, 0xFF14281E, 0xFF0F1E16};
            case "therapist" ->   new int[]{0xFF5BB8FF, 0xFF1A2A4A, 0xFF121E35, 0xFF0C1424};
            case "skier" ->       new int[]{0xFFFFB84D, 0xFF3A2A1A, 0xFF281E12, 0xFF1E150E};
            case "jaeger" ->      new int[]{0xFFD4A574, 0xFF2A3A1A, 0xFF1E2812, 0xFF141E0E};
            default ->            new int[]{0xFF9ACDAF, 0xFF2A4A4A, 0xFF1E3232, 0xFF141E1E};
        };
    }

    /**
     * Looks up the current trader on every call, so accents follow TraderData.select right away
     * without any cached colour.
     */
    private static int accentColor() {
        return traderTheme(TraderData.current().id())[0];
    }

    /**
     * Groups thousands with spaces: 1234567 becomes "1 234 567".
     */
    private static String formatRubles(int amount) {
        // Locale.ROOT forces a comma as the grouping character, which is then swapped for a space;
        // a negative value keeps its sign, so -1234 gives "-1 234".
        return String.format(Locale.ROOT, "%,d", amount).replace(',', ' ');
    }

    /**
     * The value in priceRubles is printed after the offer's own currency symbol, so a USD offer of
     * 1500 shows as "$ 1 500".
     */
    private static String formatPrice(TraderData.Offer o) {
        return currencyPrefix(o.currency()) + formatRubles(o.priceRubles());
    }

    /**
     * Same format for an arbitrary amount; the deal button passes unit price times quantity here.
     */
    private static String formatPrice(int value, TraderData.Currency currency) {
        return currencyPrefix(currency) + formatRubles(value);
    }

    /**
     * RUB and any currency not listed fall to the ruble sign; each prefix ends with a space before
     * the digits.
     */
    private static String currencyPrefix(TraderData.Currency currency) {
        return switch (currency) {
            case USD -> "$ ";
            case EUR -> "€ ";
            default -> "₽ ";
        };
    }

    private String ellipsize(String s, int maxW) {
        if (font.width(s) <= maxW) return s;
        while (font.width(s + "...") > maxW && s.length() > 3) {
            s = s.substring(0, s.length() - 1);
        }
        return s + "...";
    }

    /** Renders text - if it fits, centered. If too long, scrolls back and forth. */
    private void drawScrollingText(GuiGraphics g, String text, int x, int y, int maxWidth, int color) {
        int textW = font.width(text);
        // Text that fits is centered in maxWidth and drawn without clipping. Longer text
        // ping-pongs: for an overflow of 50 px the cycle is 2400 + 900 = 3300 ms, and at 825 ms
        // into it the phase is 0.25 and progress 0.5, so the text is shifted left by 25 px.
        if (textW <= maxWidth) {
            // Fits — center it
            g.drawString(font, text, x + (maxWidth - textW) / 2, y, color, false);
            return;
        }
        // Too long — scroll back and forth
        int overflow = textW - maxWidth;
        // Cycle length grows with the overflow
        long cycle = 2400 + (long) overflow * 18;
        // The wall clock drives the animation, so its speed does not depend on frame rate or
        // partialTicks, and all scrolling labels stay in step.
        long t = (System.currentTimeMillis()) % cycle;
        float phase = (float) t / cycle;
        // 0.5 phase = one direction, then return
        float progress = phase < 0.5f ? phase * 2f : 2f - phase * 2f;
        // Progress rises from 0 to 1 over the first half of the cycle and falls back to 0 over the
        // second, so the offset runs from 0 to the full overflow and back.
        int offset = Math.round(overflow * progress);
        // The scissor spans one font line, from one pixel above the baseline y to ten below, and
        // clips the shifted text to the maxWidth window.
        g.enableScissor(x, y - 1, x + maxWidth, y + 10);
        g.drawString(font, text, x - offset, y, color, false);
        g.disableScissor();
    }

    private void drawCenteredFitText(GuiGraphics g, String text, int x, int y, int maxWidth, int color) {
        int textW = font.width(text);
        // Only ever shrinks: a 250 px line in a 192 px box gets scale 0.768, so its scaled width
        // is 192 and the centering offset is 0. Math.max(1, textW) keeps an empty string from
        // dividing by zero.
        float scale = Math.min(1.0f, maxWidth / (float) Math.max(1, textW));
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x + (maxWidth - textW * scale) / 2f, y, 0);
        pose.scale(scale, scale, 1.0f);
        g.drawString(font, text, 0, 0, color, false);
        pose.popPose();
    }

    /** Draw a 1px border around a grid area inside panels. */
    private void drawGridBorder(GuiGraphics g, int x, int y, int w, int h) {
        // Draws just outside the given rectangle, with lighter top and left edges and darker
        // bottom and right edges, so the grid reads as recessed; the 1 px frame never covers slot
        // contents.
        int bright = 0xFF59615C, dark = 0xFF242927;
        g.fill(x - 1, y - 1, x + w + 1, y, bright);       // top
        g.fill(x - 1, y, x, y + h + 1, bright);            // left
        g.fill(x - 1, y + h, x + w + 1, y + h + 1, dark);  // bottom (shadow)
        g.fill(x + w, y - 1, x + w + 1, y + h + 1, dark);  // right (shadow)
    }

    /**
     * Only firearms get a label, and only when the registry returns a non-empty short name. The
     * text is scaled to 0.55, right-aligned 2 px inside the slot, and moved to z 1000 so it draws
     * above the item icon rendered just before.
     */
    private void drawTradeFirearmShortName(GuiGraphics g, ItemStack stack, int slotX, int slotY, int slotW) {
        if (!(stack.getItem() instanceof FirearmItem)) return;
        String shortName = ItemShortNameRegistry.getShortName(stack);
        if (shortName.isEmpty()) return;
        float scale = 0.55f;
        int textW = font.width(shortName);
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(slotX + slotW - textW * scale - 2f, slotY + 2, 1000f);
        pose.scale(scale, scale, 1f);
        g.drawString(font, shortName, 0, 0, 0xFFFFFFFF, false);
        pose.popPose();
    }

    /** Counts rubles in the top-level items of the player's stash grid. */
    private static int estimatePlayerRubles() {
        // Sums the RUB_AMOUNT of ruble stacks lying directly in the stash grid. Nested containers,
        // the rig and the backpack are not searched, so the tab bar and the pre-send funds check
        // can read lower than the recursive total shown over the stash. Any exception yields 0.
        try {
            var inv = ClientPlayerData.getStash().getStash();
            if (inv == null) return 0;
            int rub = 0;
            for (var placed : inv.getItems()) {
                ItemStack s = placed.getItem().getStack();
                if (s.is(ModItems.RUB.get())) {
                    rub += s.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
                }
            }
            return rub;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Rubles take the dedicated path; otherwise EUR stacks are summed for EUR, and every other
     * currency counts USD stacks. Like the ruble count, only top-level stash items are read.
     */
    private static int estimatePlayerCurrency(TraderData.Currency currency) {
        if (currency == TraderData.Currency.RUB) return estimatePlayerRubles();
        try {
            var inv = ClientPlayerData.getStash().getStash();
            if (inv == null) return 0;
            int total = 0;
            for (var placed : inv.getItems()) {
                ItemStack s = placed.getItem().getStack();
                if (currency == TraderData.Currency.EUR) {
                    if (s.is(ModItems.EUR.get())) {
                        total += s.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
                    }
                } else {
                    if (s.is(ModItems.USD.get())) {
                        total += s.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
                    }
                }
            }
            return total;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Entry point with nesting depth 0; it returns the running total plus matches found in inv and
     * in containers nested inside it.
     */
    private int addInventoryCount(GridInventory inv, Item item, int total) {
        return addInventoryCount(inv, item, total, 0);
    }

    /**
     * Each placed stack adds its count when its item matches, and is then opened as a container. A
     * container that itself matches is counted and its contents are searched as well. A null
     * inventory leaves the total unchanged.
     */
    private int addInventoryCount(GridInventory inv, Item item, int total, int depth) {
        if (inv == null) return total;
        for (var placed : inv.getItems()) {
            ItemStack requirement = placed.getItem().getStack();
            if (requirement.getItem() == item) {
                total += requirement.getCount();
            }
            // Recursion passes through addContainerCount, which opens the stack at depth + 1 and
            // stops at CONTAINER_SEARCH_DEPTH.
            total = addContainerCount(requirement, item, total, depth);
        }
        return total;
    }

    private int addInventoryCount(GridInventory inv, BarterConfigManager.BarterInput input, int total) {
        return addInventoryCount(inv, input, total, 0);
    }

    /**
     * Barter variant of the item count. The item type is resolved once from the input id, and that
     * id may stand for any dogtag.
     */
    private int addInventoryCount(GridInventory inv, BarterConfigManager.BarterInput input, int total, int depth) {
        if (inv == null) return total;
        var itemType = barterItem(input.itemId());
        for (var placed : inv.getItems()) {
            ItemStack requirement = placed.getItem().getStack();
            // An any-dogtag input skips the item-type test, and matchesBarterInput then requires a
            // DogtagItem; a normal input needs the exact item plus any dogtag level the input
            // sets.
            if ((BarterConfigManager.isAnyDogtagInput(input.itemId()) || requirement.getItem() == itemType)
                    && matchesBarterInput(requirement, input)) {
                total += requirement.getCount();
            }
            total = addContainerCount(requirement, input, total, depth);
        }
        return total;
    }

    /**
     * Returns the total unchanged when the stack cannot be opened, so plain items end the
     * recursion here.
     */
    private int addContainerCount(ItemStack stack, Item item, int total, int depth) {
        GridInventory inner = containerInventory(stack, depth);
        return inner == null ? total : addInventoryCount(inner, item, total, depth + 1);
    }

    private int addContainerCount(ItemStack stack, BarterConfigManager.BarterInput input, int total, int depth) {
        GridInventory inner = containerInventory(stack, depth);
        return inner == null ? total : addInventoryCount(inner, input, total, depth + 1);
    }

    /**
     * Returns null past the depth limit, for empty stacks, before a level exists, for
     * non-containers or when reading fails. With the limit at 3, containers at depths 0, 1 and 2
     * are opened, so items up to three levels inside a stash item are counted.
     */
    private GridInventory containerInventory(ItemStack stack, int depth) {
        if (depth >= CONTAINER_SEARCH_DEPTH) return null;
        if (stack == null || stack.isEmpty() || minecraft == null || minecraft.level == null) return null;
        if (!GroundContainerUtil.isContainer(stack)) return null;
        try {
            return GroundContainerUtil.getInventory(stack, minecraft.level.registryAccess());
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Counts an item across the stash, then the equipped tactical rig, then the equipped backpack,
     * each searched into nested containers; pockets are not included. The stash sits in its own
     * try block, so a failure there still lets the rig and backpack be counted.
     */
    private int countItemAvailable(Item item) {
        int total = 0;
        try {
            var stashInv = ClientPlayerData.getStash().getStash();
            total = addInventoryCount(stashInv, item, total);
        } catch (Exception e) {
            // Ignore errors
        }
        // The rig and backpack grids are read from their item stacks with each item's grid size
        // and the level's registry access, so they are skipped entirely until a level is loaded.
        try {
            var character = ClientPlayerData.getCharacter();
            if (character != null && minecraft != null && minecraft.level != null) {
                var reg = minecraft.level.registryAccess();
                var rigSlot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
                if (rigSlot != null && !rigSlot.isEmpty()
                        && rigSlot.getItem().getItem().getStack().getItem() instanceof RigItem riIgItem) {
                    var rigInv = RigUtils.getInventory(rigSlot.getItem().getItem().getStack(), riIgItem.getGridWidth(), riIgItem.getGridHeight(), reg);
                    total = addInventoryCount(rigInv, item, total);
                }
                var bpSlot = character.getSlot(EquipmentSlotType.BACKPACK);
                if (bpSlot != null && !bpSlot.isEmpty()
                        && bpSlot.getItem().getItem().getStack().getItem() instanceof BackpackItem bItem) {
                    var bpInv = BackpackUtils.getInventory(bpSlot.getItem().getItem().getStack(), bItem.getGridWidth(), bItem.getGridHeight(), reg);
                    total = addInventoryCount(bpInv, item, total);
                }
            }
        } catch (Exception e) {
            // Ignore errors
        }
        return total;
    }

    /**
     * Same three-source count as the item version, but each stack must also satisfy
     * matchesBarterInput; barterRequirementsMet and the requirement slots compare this against the
     * input's count.
     */
    private int countItemAvailable(BarterConfigManager.BarterInput input) {
        int total = 0;
        try {
            var stashInv = ClientPlayerData.getStash().getStash();
            total = addInventoryCount(stashInv, input, total);
        } catch (Exception e) {
            // Ignore errors
        }
        try {
            var character = ClientPlayerData.getCharacter();
            if (character != null && minecraft != null && minecraft.level != null) {
                var reg = minecraft.level.registryAccess();
                var rigSlot = character.getSlot(EquipmentSlotType.TACTICAL_RIG);
                if (rigSlot != null && !rigSlot.isEmpty()
                        && rigSlot.getItem().getItem().getStack().getItem() instanceof RigItem riIgItem) {
                    var rigInv = RigUtils.getInventory(rigSlot.getItem().getItem().getStack(), riIgItem.getGridWidth(), riIgItem.getGridHeight(), reg);
                    total = addInventoryCount(rigInv, input, total);
                }
                var bpSlot = character.getSlot(EquipmentSlotType.BACKPACK);
                if (bpSlot != null && !bpSlot.isEmpty()
                        && bpSlot.getItem().getItem().getStack().getItem() instanceof BackpackItem bItem) {
                    var bpInv = BackpackUtils.getInventory(bpSlot.getItem().getItem().getStack(), bItem.getGridWidth(), bItem.getGridHeight(), reg);
                    total = addInventoryCount(bpInv, input, total);
                }
            }
        } catch (Exception e) {
            // Ignore errors
        }
        return total;
    }

    /**
     * Returns false for a null or empty stack or a null input.
     */
    private static boolean matchesBarterInput(ItemStack stack, BarterConfigManager.BarterInput input) {
        if (stack == null || stack.isEmpty() || input == null) return false;
        // An any-dogtag input rejects anything that is not a DogtagItem before the level test
        // runs.
        if (BarterConfigManager.isAnyDogtagInput(input.itemId()) && !(stack.getItem() instanceof DogtagItem)) return false;
        // With no level requirement any stack that reached here matches. With one, the stack must
        // be a dogtag whose DOGTAG_LEVEL, read as 0 when absent, meets the minimum; a level-12 tag
        // passes a minimum of 10 and a tag with no level fails it.
        if (input.minDogtagLevel() <= 0) return true;
        if (!(stack.getItem() instanceof DogtagItem)) return false;
        return (int) stack.getOrDefault(ModDataComponents.DOGTAG_LEVEL.get(), 0) >= input.minDogtagLevel();
    }

    /**
     * Index of the stash row drawn at the top of the viewport.
     */
    private int stashScroll = 0;

    public int getStashScroll() { return stashScroll; }
    /**
     * The setter only floors at 0; the upper bound is applied in mouseScrolled, and drawStashGrid
     * stops at the last real row.
     */
    public void setStashScroll(int scroll) { this.stashScroll = Math.max(0, scroll); }

    /**
     * Measured in 30 px rows of the buy grid. Scrolling only floors it at 0; renderBuyZone clamps
     * it to that frame's maximum.
     */
    private int offerScroll = 0;
    /**
     * Measured in pixels and applied as a negative translation to the buy preview content.
     */
    private int dealScroll = 0;
    /**
     * Height of the buy preview measured during the previous render; buyDealMaxScroll uses it, so
     * the scroll limit trails a content change by one frame.
     */
    private int dealContentHeight = 0;

    // Drag state
    private PlacedItem draggedItem;
    /**
     * For a stash drag, the item stays in the stash inventory, which this screen never edits
     * locally; for a sell-grid drag it has already been removed from tradeGrid.
     */
    private int dragOffsetX, dragOffsetY;
    /**
     * Decides on release whether the drop targets the sell grid or returns the item to its
     * previous state.
     */
    private DragSource dragSource;
    /**
     * Number of R rotations applied during the current stash drag.
     */
    private int dragRotations;
    /**
     * The two places a drag can start: the player's stash or the local sell grid.
     */
    private enum DragSource { STASH, TRADE_GRID }

    // Sell grid in the center zone
    private final GridInventory tradeGrid = new GridInventory(TRADE_GRID_COLS, TRADE_GRID_ROWS);
    /**
     * Key is the sell-grid top-left as "col,row"; the value is the same item's stash top-left. The
     * stash renderer hides these stash positions, isReservedInTradeGrid blocks reusing them, and
     * DEAL! sends them to the server.
     */
    private final Map<String, int[]> tradeItemSources = new HashMap<>();  // tradeKey -> [stashGridX, stashGridY]
    /**
     * Indexes the trader's full sells list, not the filtered view, so changing the LL filter or
     * scrolling does not change which offer is selected; -1 means none.
     */
    private int selectedOfferIndex = -1;  // index in trader's sells list
    /**
     * Offer the quantity box was built for; when the selection moves to another ammo offer the box
     * is rebuilt and reset to 1.
     */
    private int ammoQuantityOfferIndex=-1;
    /**
     * Stash source taken out of tradeItemSources while a sell-grid item is dragged; it is stored
     * again under the new key only if the item is placed back in the grid.
     */
    private int[] draggedTradeSource;

    // Shared stash interactions.
    private final StashClickHandler clickHandler = new StashClickHandler();
    private final ContextMenuState contextMenu = new ContextMenuState();
    private final ContextMenuRenderer contextMenuRenderer = new ContextMenuRenderer();
    private final StashEquipmentHandler equipmentHandler = new StashEquipmentHandler();
    private final AmmoPickerState ammoPicker = new AmmoPickerState();
    private final AmmoPickerRenderer ammoPickerRenderer = new AmmoPickerRenderer();
    private final ConfirmPopupState confirmPopup = new ConfirmPopupState();
    private final ConfirmPopupRenderer confirmPopupRenderer = new ConfirmPopupRenderer();
    private final StashSplitState split = new StashSplitState();
    private final SplitPopupRenderer splitPopupRenderer = new SplitPopupRenderer();
    private final WaterUseState waterUse = new WaterUseState();
    private final WaterUsePopupRenderer waterUseRenderer = new WaterUsePopupRenderer();

    /**
     * BUY shows the offer preview and its DEAL! button; SELL shows the sell grid. Switching tabs
     * clears the grid and both selections.
     */
    private TradeTab activeTradeTab = TradeTab.BUY;

    /**
     * 0 shows every offer at or below the trader level; 1 to 4 shows only offers whose minimum
     * level equals that number. Buttons above the player's trader level cannot be chosen.
     */
    private int activeLLFilter = 0; // 0 = ALL, 1-4 = LL level
    /**
     * Selected barter recipe; the click handlers set it and selectedOfferIndex so that at most one
     * of the two is active.
     */
    private BarterConfigManager.BarterOffer selectedBarterOffer = null;

    // Bottom Y of trade zone content, for positioning confirm button + info text
    private int buyBtnBottom = 0;

    /**
     * Exists only while an ammo offer is previewed on the BUY tab; renderCenterDealZone creates it
     * and sets it back to null for other previews.
     */
    private EditBox ammoQuantityBox;

    /**
     * Matches the box's three-digit limit, so typed input cannot exceed it.
     */
    private static final int MAX_AMMO_BUY_QUANTITY = 999;
    /**
     * Upper bound used by normalizeAmmoQuantityBox; it is reset to the 999 cap whenever an ammo
     * preview is drawn.
     */
    private int ammoQuantityMax=MAX_AMMO_BUY_QUANTITY;
    private enum TradeTab { BUY, SELL }

    // ===== Deferred tooltips (rendered last, in renderBg tail) =====
    private record TooltipData(int tx, int ty, int tooltipW, int tooltipH,
                                String line1, int c1, String line2, int c2, String line3, int c3) {}
    /**
     * Cleared at the start of renderBg, filled while the zones draw, and drawn last so tooltips
     * appear above every panel.
     */
    private List<TooltipData> pendingTooltips = new ArrayList<>();

    /**
     * When set, the screen runs inside a hub: the backdrop is lighter, the tab bar may be hidden,
     * the buy grid viewport starts a row lower, and content is clipped to the embed's height.
     */
    private HubEmbedSettings embed;

    /**
     * Menu and inventory go to AbstractContainerScreen; the layout itself ignores them and works
     * in absolute coordinates.
     */
    public TradeScreen(TradeMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // Use full screen dimensions from Minecraft
        this.imageWidth = this.width;
        // The image size is taken from the screen size; init then pins the origin at 0,0.
        this.imageHeight = this.height;
    }

    /**
     * Called by the hub host; passing null restores the standalone layout.
     */
    public void setHubEmbed(HubEmbedSettings embed) {
        this.embed = embed;
    }

    public boolean isHubEmbedded() {
        return this.embed != null;
    }

    /**
     * Looks up a UI string in the "trade" section, using the English text as the key.
     */
    private static String t(String english) {
        return UiLang.text("trade", english);
    }
    @Override
    protected void init() {
        // super.init centers the container from imageWidth and imageHeight; resetting leftPos and
        // topPos afterwards keeps every layout constant an absolute screen coordinate.
        super.init();
        // Force positions to 0 since we use full screen
        this.leftPos = 0;
        this.topPos = 0;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTicks) {
        // super.render draws renderBg, and with it every zone and the deferred tooltips. The
        // modals then draw in a fixed order, each over the previous: water use, split, context
        // menu, ammo picker, confirm popup.
        super.render(g, mouseX, mouseY, partialTicks);
        if (waterUse.isActive())
            waterUseRenderer.render(g, font, width, height, waterUse);
        // Render modals on top of everything
        if (split.isActive())
            splitPopupRenderer.render(g, font, width, height,
                    split.getItem(), split.getAmount(), split.getMaxAmount());
        // The hovered row is recomputed every frame from the mouse position, so the highlight
        // tracks the cursor without relying on mouse-move events.
        if (contextMenu.isOpen()) {
            int ctxHovered = contextMenuRenderer.getActionAt(contextMenu, mouseX, mouseY);
            contextMenu.setHoveredIndex(ctxHovered);
            contextMenuRenderer.render(g, font, contextMenu, width, height);
        }
        if (ammoPicker.isOpen()) {
            int apHovered = ammoPickerRenderer.getHoveredAt(ammoPicker, mouseX, mouseY, font, width, height);
            ammoPicker.setHoveredIndex(apHovered);
            ammoPickerRenderer.render(g, font, ammoPicker, width, height);
        }
        // Called every frame with the popup state; the renderer receives that state to decide what
        // to draw.
        confirmPopupRenderer.render(g, font, confirmPopup, width, height);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // No labels — we draw our own
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // While the quantity box has focus, digit keys are routed through appendAmmoQuantityDigit
        // and other keys go to the EditBox.
        if (isAmmoQuantityBoxActive()) {
            Integer digit = digitFromKey(keyCode);
            if (digit != null) {
                appendAmmoQuantityDigit(digit);
                return true;
            }
            // Enter commits the value by clamping it to the allowed range.
            boolean handled = ammoQuantityBox.keyPressed(keyCode, scanCode, modifiers);
            if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) normalizeAmmoQuantityBox();
            // Escape still reaches the screen so it can close.
            if (!handled && keyCode == GLFW.GLFW_KEY_ESCAPE) return super.keyPressed(keyCode, scanCode, modifiers);
            // Editing and navigation keys are reported as handled even when the box ignored them,
            // so they never reach the screen's own key bindings while typing.
            return handled || keyCode == GLFW.GLFW_KEY_BACKSPACE || keyCode == GLFW.GLFW_KEY_DELETE
                    || keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT
                    || keyCode == GLFW.GLFW_KEY_HOME || keyCode == GLFW.GLFW_KEY_END
                    || keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER;
        }
        // R rotates the dragged item. The grab offset is remapped into the rotated shape: the new
        // x offset is the old y, and the new y is the new height minus 1 minus the old x. Grabbing
        // a 2-wide, 3-tall item at cell (1,2) gives (2,0) once it becomes 2 tall.
        if (draggedItem != null && keyCode == GLFW.GLFW_KEY_R) {
            int oldOffX = dragOffsetX, oldOffY = dragOffsetY;
            draggedItem.getItem().rotate();
            dragRotations++;
            dragOffsetX = oldOffY;
            dragOffsetY = draggedItem.getItem().getHeight() - 1 - oldOffX;
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Every character is swallowed while the box has focus; digits were already added by
        // keyPressed, so letting the EditBox take charTyped would enter each digit twice.
        if (isAmmoQuantityBoxActive()) {
            if (!Character.isDigit(codePoint)) return true;
            // Digits were already added by keyPressed.
            return true;
        }
        return super.charTyped(codePoint, modifiers);
    }

    /**
     * Accepts both the number row and the keypad; KP_7 returns 7. Any other key returns null.
     */
    private Integer digitFromKey(int keyCode) {
        if (keyCode >= GLFW.GLFW_KEY_0 && keyCode <= GLFW.GLFW_KEY_9) return keyCode - GLFW.GLFW_KEY_0;
        if (keyCode >= GLFW.GLFW_KEY_KP_0 && keyCode <= GLFW.GLFW_KEY_KP_9) return keyCode - GLFW.GLFW_KEY_KP_0;
        return null;
    }

    /**
     * A full three-digit value or a lone "0" is replaced rather than extended, so "999" followed
     * by 5 becomes "5", "0" followed by 4 becomes "4", and "12" followed by 3 becomes "123".
     */
    private void appendAmmoQuantityDigit(int digit) {
        if (ammoQuantityBox == null) return;
        String value = ammoQuantityBox.getValue().trim();
        if (value.length() >= 3 || "0".equals(value)) value = "";
        ammoQuantityBox.setValue(value + digit);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTicks, int mouseX, int mouseY) {
        // Dim background (lighter when embedded in hub)
        if (embed == null) {
            // A standalone screen darkens the world behind it; inside the hub a lighter tinted
            // wash is used instead.
            g.fill(0, 0, width, height, 0x99000000);
        } else {
            g.fill(0, 0, width, height, 0x660A0E0C);
        }

        // Tooltips from the previous frame are dropped before any zone adds new ones.
        pendingTooltips.clear();

        // Tab bar at top
        if (embed == null || !embed.hideOwnHeader()) {
            // The hub may draw its own header, in which case this bar is omitted and the stash
            // mask extends to the top of the screen.
            renderTabBar(g, mouseX, mouseY);
        }

        // Trade zone (left)
        renderTradeZone(g, mouseX, mouseY);

        // Stash zone (right)
        renderStash(g, mouseX, mouseY);

        // Render deferred tooltips last so they're on top of everything
        renderDeferredTooltips(g);

    }

    /**
     * The quantity is floored at 1 before sending. sourcePositions are stash top-left coordinates
     * for SELL and stays empty for BUY. The server decides whether the trade succeeds.
     */
    private void sendTradePacket(TraderData.Trader trader, boolean isBuy, int offerIdx, int quantity, List<int[]> sourcePositions) {
        ExecuteTradePayload payload = new ExecuteTradePayload(
            trader.id(), isBuy, offerIdx, Math.max(1, quantity), sourcePositions
        );
        PacketDistributor.sendToServer(payload);
    }

    /**
     * The box counts as active only while it exists and has focus, so key routing stops once the
     * preview changes.
     */
    private boolean isAmmoQuantityBoxActive() {
        return ammoQuantityBox != null && ammoQuantityBox.isFocused();
    }

    /**
     * Half-open bounds against the box's current widget position, which is refreshed every time
     * the preview renders.
     */
    private boolean isMouseOverAmmoQuantityBox(double mouseX, double mouseY) {
        return ammoQuantityBox != null
                && mouseX >= ammoQuantityBox.getX() && mouseX < ammoQuantityBox.getX() + ammoQuantityBox.getWidth()
                && mouseY >= ammoQuantityBox.getY() && mouseY < ammoQuantityBox.getY() + ammoQuantityBox.getHeight();
    }

    /**
     * An unparsable value falls back to 1, and the result is clamped to 1..999; an empty box or
     * "0" both give 1.
     */
    private int getAmmoQuantity(ItemStack offerStack) {
        int value;
        try {
            value = ammoQuantityBox != null ? Integer.parseInt(ammoQuantityBox.getValue().trim()) : 1;
        } catch (NumberFormatException ignored) {
            value = 1;
        }
        return Math.max(1, Math.min(MAX_AMMO_BUY_QUANTITY, value));
    }

    /**
     * Writes the clamped value back into the box, so an empty entry shows as "1". ammoQuantityMax
     * is itself floored at 1 before clamping.
     */
    private void normalizeAmmoQuantityBox() {
        if (ammoQuantityBox == null) return;
        String value = ammoQuantityBox.getValue().trim();
        int quantity;
        try {
            quantity = value.isEmpty() ? 1 : Integer.parseInt(value);
        } catch (NumberFormatException ignored) {
            quantity = 1;
        }
        quantity = Math.max(1, Math.min(Math.max(1, ammoQuantityMax), quantity));
        ammoQuantityBox.setValue(String.valueOf(quantity));
    }

    /**
     * The background box extends from 2 px left of tx to 12 px past the text width, and down to
     * tooltipH below ty; lines sit 10 px apart.
     */
    private void renderDeferredTooltips(GuiGraphics g) {
        if (pendingTooltips.isEmpty()) return;
        PoseStack pose = g.pose();
        pose.pushPose();
        // z 500 lifts tooltips above the price labels drawn at z 200 and the lock labels drawn at
        // z 300 on offer icons.
        pose.translate(0, 0, 500);
        for (TooltipData t : pendingTooltips) {
            g.fill(t.tx() - 2, t.ty() - 2, t.tx() + t.tooltipW() + 12, t.ty() + t.tooltipH(), 0xCC11181A);
            g.drawString(font, t.line1(), t.tx() + 2, t.ty(), t.c1(), false);
            g.drawString(font, t.line2(), t.tx() + 2, t.ty() + 10, t.c2(), false);
            if (t.line3() != null) {
                g.drawString(font, t.line3(), t.tx() + 2, t.ty() + 20, t.c3(), false);
            }
        }
        pose.popPose();
    }

    // ========================================================================
    //  Tab bar
    // ========================================================================

    private void renderTabBar(GuiGraphics g, int mouseX, int mouseY) {
        // Spans the full screen width regardless of the embed, with an accent underline in the
        // current trader's colour.
        int barW = this.width;
        g.fill(0, 0, barW, TAB_BAR_H, 0xEE0A0E12);
        g.fill(0, TAB_BAR_H - 1, barW, TAB_BAR_H, accentColor());

        String tab = t("TRADE");
        // The TRADE tab is the label width plus 12 px of padding on each side.
        int w = font.width(tab) + 24;
        g.fill(0, 0, w, TAB_BAR_H, 0xEE1C3030);
        g.fill(0, TAB_BAR_H - 2, w, TAB_BAR_H, accentColor());
        g.drawString(font, tab, 12, 10, 0xFFFFFFFF, false);

        // Money display
        int rubAmount = estimatePlayerRubles();
        // Balances come from the top-level stash counts, so money inside containers is not shown
        // here.
        int usdAmount = estimatePlayerCurrency(TraderData.Currency.USD);
        int eurAmount = estimatePlayerCurrency(TraderData.Currency.EUR);
        // Right-aligned with 8 px padding; the rubles, dollars and euros are separated by three
        // spaces.
        String moneyLabel = "₽ " + formatRubles(rubAmount) + "   $" + formatRubles(usdAmount) + "   €" + formatRubles(eurAmount);
        int mw = font.width(moneyLabel) + 16;
        int mx = barW - mw;
        g.fill(mx, 0, barW, TAB_BAR_H, 0x441A2A2A);
        g.drawString(font, moneyLabel, mx + 8, 10, 0xFF55FF55, false);
    }

    // ========================================================================
    //  Trade zone (left)
    // ========================================================================

    private void renderTradeZone(GuiGraphics g, int mouseX, int mouseY) {
        // Draws the outer panel first so the selector, header, buy grid and deal zone all paint
        // over it in that order.
        drawPanel(g, TRADE_X, TRADE_Y, TRADE_W, TRADE_H);

        // Drop a barter selection that no longer exists in the config
        if (selectedBarterOffer != null && BarterConfigManager.get(selectedBarterOffer.id()) == null) {
            // Clears a barter selection whose id no longer resolves in BarterConfigManager, such
            // as after a config reload, before any preview tries to read it.
            selectedBarterOffer = null;
        }

        // The selector's button widths must stay in step with getTraderAt, which measures names
        // the same way.
        renderTraderSelector(g, mouseX, mouseY);
        renderTraderHeader(g, mouseX, mouseY);
        renderBuyZone(g, mouseX, mouseY);

        // Center deal zone
        renderCenterDealZone(g, mouseX, mouseY);
    }

    // ========================================================================
    //  Trader selector
    // ========================================================================

    private void renderTraderSelector(GuiGraphics g, int mouseX, int mouseY) {
        // Buttons run left to right from x 38, each as wide as the name plus 20 px, with a 6 px
        // gap. Names 30 and 40 px wide give buttons at 38 to 88 and 94 to 154.
        drawSubPanel(g, SELECTOR_X, SELECTOR_Y, SELECTOR_W, SELECTOR_H);

        List<TraderData.Trader> all = TraderData.getAll();
        int cx = SELECTOR_X + 8;
        int ty = SELECTOR_Y + 8;

        // The loop index matches TraderData.currentIndex, so the highlighted button and a click on
        // it refer to the same entry in getAll.
        for (int i = 0; i < all.size(); i++) {
            var tr = all.get(i);
            boolean active = (i == TraderData.currentIndex());
            int[] theme = traderTheme(tr.id());
            int col = theme[0];
            int bw = font.width(tr.name()) + 20;
            int bh = 20;
            int sx = cx, sy = SELECTOR_Y + 3;

            // Each button is drawn 20 px tall, from 3 px below the selector top.
            boolean hover = mouseX >= sx && mouseX < sx + bw && mouseY >= sy && mouseY < sy + bh;
            if (active || hover) {
                int bg = active ? theme[1] : theme[2];
                g.fill(sx + 2, sy, sx + bw - 2, sy + bh, bg);
                g.fill(sx, sy + 2, sx + 2, sy + bh - 2, bg);
                g.fill(sx + bw - 2, sy + 2, sx + bw, sy + bh - 2, bg);
                // Only the active trader gets the accent underline; hover alone just changes the
                // fill.
                if (active) g.fill(sx, sy + bh - 1, sx + bw, sy + bh, col);
            }

            int tc = active ? 0xFFFFFFFF : hover ? 0xFFCCDDDD : 0xFF777777;
            g.drawString(font, tr.name(), sx + 10, ty, tc, false);
            cx += bw + 6;
        }
    }

    /**
     * Returns the index of the button under the cursor, or -1.
     */
    private int getTraderAt(double mx, double my) {
        // Hit area covers the whole selector row
        if (my < SELECTOR_Y || my > SELECTOR_Y + SELECTOR_H) return -1;
        // Widths and the 6 px gap repeat renderTraderSelector, so both must change together.
        // Vertically the whole 26 px row counts as a hit, not only the 20 px button face.
        List<TraderData.Trader> all = TraderData.getAll();
        int cx = SELECTOR_X + 8;
        for (int i = 0; i < all.size(); i++) {
            int bw = font.width(all.get(i).name()) + 20;
            // Horizontal bounds are half-open, so the 6 px gaps between buttons hit nothing.
            if (mx >= cx && mx < cx + bw) return i;
            cx += bw + 6;
        }
        return -1;
    }

    // ========================================================================
    //  Trader header (name + level + progress bars)
    // ========================================================================

    private void renderTraderHeader(GuiGraphics g, int mouseX, int mouseY) {
        // Theme index 0 supplies the accent used for the name, rank badge and reputation bar.
        int[] theme = traderTheme(TraderData.current().id());
        int col = theme[0];
        int headerBg = theme[3];

        g.fill(HEADER_X + 2, HEADER_Y + 2, HEADER_X + HEADER_W + 2, HEADER_Y + HEADER_H + 2, 0x22000000);
        g.fill(HEADER_X, HEADER_Y, HEADER_X + HEADER_W, HEADER_Y + HEADER_H, 0xCC11181A);
        g.fill(HEADER_X, HEADER_Y, HEADER_X + 3, HEADER_Y + HEADER_H, col);

        var tr = TraderData.current();
        // The trader level is 1-based and used as an index into levelReq and repReq: at level L
        // below the maximum, the next requirement is entry L-1 and the previous is entry L-2, or a
        // fixed base value at level 1.
        int playerLevel = tr.getPlayerLevel();

        // Name + level
        int nameX = HEADER_X + 12, nameY = HEADER_Y + 6;
        g.drawString(font, tr.name(), nameX, nameY, col, false);
        int myW = font.width(tr.name());
        // The rank badge is placed 2 px after the trader name, and the faction text 8 px after the
        // badge.
        String lvRank = "LL" + playerLevel;
        int rankW = font.width(lvRank) + 10;
        int rankX = nameX + myW + 2;
        g.fill(rankX, nameY - 1, rankX + rankW, nameY + 10, theme[1]);
        g.fill(rankX, nameY + 9, rankX + rankW, nameY + 10, col);
        g.drawString(font, lvRank, rankX + 5, nameY, col, false);
        String faction = tr.faction();
        int afterRank = rankX + rankW + 8;
        g.drawString(font, faction, afterRank, nameY, 0xFF777788, false);

        // Player level display
        String playerLvLabel = t("Lv.") + ExtractionClientData.playerLevel;
        g.drawString(font, playerLvLabel, HEADER_X + HEADER_W - font.width(playerLvLabel) - 10, HEADER_Y + 6, 0xFF888888, false);

        // Description
        g.drawString(font, tr.description(), nameX, nameY + 14, 0xFF777777, false);

        // Progress bars: player level (left) and reputation (right)
        int barY = HEADER_Y + 38, barH = 3, barW = 245, barW2 = 245;
        int barX = HEADER_X + 10, barX2 = barX + barW + 15;

        // With levelReq {5, 15, 30}, trader level 2 and player level 10: next is 15, previous is
        // 5, range is 10 and progress 5, so the bar fills 122 of 245 px. A player at 20 clamps to
        // the full range.
        if (playerLevel < tr.maxLevel()) {
            int nextReq = tr.levelReq()[playerLevel - 1];
            // At level 1 the base is 1, so the bar measures from player level 1.
            int prevReq = playerLevel > 1 ? tr.levelReq()[playerLevel - 2] : 1;
            int range = Math.max(1, nextReq - prevReq);
            // Progress is clamped to 0..range, so being below the previous requirement shows an
            // empty bar and exceeding the next one shows a full bar.
            int current = Math.max(0, Math.min(range, ExtractionClientData.playerLevel - prevReq));
            float playerRatio = (float) current / range;
            g.fill(barX, barY, barX + barW, barY + barH, 0x221A2A2A);
            g.fill(barX, barY, barX + (int) (barW * playerRatio), barY + barH, 0xFF888888);
        } else {
            g.fill(barX, barY, barX + barW, barY + barH, 0x2299AA99);
            // At the maximum level the bar is drawn full; the opaque fill covers the translucent
            // track drawn just before it.
            g.fill(barX, barY, barX + barW, barY + barH, 0xFF888888);
        }
        // Shows the player level needed for the next trader level, or MAX once the trader is at
        // its top level.
        String barLabel = t("Player level ")
                + (playerLevel < tr.maxLevel() ? tr.levelReq()[playerLevel - 1] : t("MAX"));
        g.drawString(font, barLabel, barX + 1, barY - 9, 0xFF777777, false);

        // Reputation uses the same previous and next thresholds as the level bar, but the base at
        // level 1 is 0.0.
        float rep = tr.getPlayerReputation();
        if (playerLevel < tr.maxLevel()) {
            float nextRep = tr.repReq()[playerLevel - 1];
            float prevRep = playerLevel > 1 ? tr.repReq()[playerLevel - 2] : 0.0f;
            // A 0.01 minimum keeps equal thresholds from dividing by zero.
            float range = Math.max(0.01f, nextRep - prevRep);
            float current = Math.max(0.0f, Math.min(range, rep - prevRep));
            float repRatio = current / range;
            g.fill(barX2, barY, barX2 + barW2, barY + barH, 0x221A2A2A);
            g.fill(barX2, barY, barX2 + (int) (barW2 * repRatio), barY + barH, col);
        } else {
            g.fill(barX2, barY, barX2 + barW2, barY + barH, 0x2299AA99);
            g.fill(barX2, barY, barX2 + barW2, barY + barH, col);
        }

        // String.format without a locale uses the JVM default locale, so the decimal separator can
        // be a comma on some systems.
        String repLabel = t("REP") + "  " + String.format("%.2f", rep)
                + (playerLevel < tr.maxLevel() ? " / " + String.format("%.2f", tr.repReq()[playerLevel - 1]) : "");
        g.drawString(font, repLabel, barX2 + 1, barY - 9, col, false);
    }

    // ========================================================================
    //  Left item zone - scrollable grid of all available offers
    // ========================================================================

    private int getOfferZoneTabHit(double mx, double my) {
        // Returns 0 for BUY and 1 for SELL. It tests the two 114 px tabs at the top of the center
        // zone; LEFT_ZONE_Y equals CENTER_ZONE_Y, so the rows line up with where
        // renderCenterDealZone draws them.
        int tabY = LEFT_ZONE_Y + 4;
        int tabH = 22;
        if (my < tabY || my > tabY + tabH) return -1;
        int tabW = 114;
        // Tabs start 4 px inside the center zone, matching centerTabMargin in the renderer.
        int tabStartX = CENTER_ZONE_X + 4;
        for (int i = 0; i < 2; i++) {
            int tx = tabStartX + i * tabW;
            if (mx >= tx && mx < tx + tabW) return i;
        }
        return -1;
    }

    /**
     * Returns the filter level under the cursor (0 for ALL, 1 to 4 for LL1 to LL4), or -1. Label
     * widths and centering repeat the renderer's; locked levels are rejected by the click handler,
     * not here.
     */
    private int getLLFilterHit(double mx, double my) {
        int filterY = LEFT_ZONE_Y + 4;
        int filterH = LEFT_FILTER_H;
        if (my < filterY || my > filterY + filterH) return -1;
        String[] labels = {t("ALL"), "LL1", "LL2", "LL3", "LL4"};
        int[] widths = new int[labels.length];
        int totalW = 0;
        // Each button is its label width plus 14 px, and the whole row is centered in the left
        // zone with 4 px gaps.
        for (int i = 0; i < labels.length; i++) { widths[i] = font.width(labels[i]) + 14; totalW += widths[i]; }
        int gap = 4;
        int totalFilter = totalW + gap * (labels.length - 1);
        int fx = LEFT_ZONE_X + (LEFT_ZONE_W - totalFilter) / 2;
        for (int i = 0; i < labels.length; i++) {
            // This is the same position formula the render loop uses; both must change together or
            // clicks and visuals drift apart.
            int bx = fx + i * (widths[i] + gap);
            if (mx >= bx && mx < bx + widths[i]) return i;
        }
        return -1;
    }

    private void renderLeftItemZone(GuiGraphics g, int mouseX, int mouseY) {
        int[] theme = traderTheme(TraderData.current().id());
        int col = theme[0];
        g.fill(LEFT_ZONE_X + 2, LEFT_ZONE_Y + 2, LEFT_ZONE_X + LEFT_ZONE_W + 2, LEFT_ZONE_Y + LEFT_ZONE_H + 2, 0x22000000);
        g.fill(LEFT_ZONE_X, LEFT_ZONE_Y, LEFT_ZONE_X + LEFT_ZONE_W, LEFT_ZONE_Y + LEFT_ZONE_H, 0xCC11181A);
        g.fill(LEFT_ZONE_X, LEFT_ZONE_Y, LEFT_ZONE_X + 3, LEFT_ZONE_Y + LEFT_ZONE_H, 0x44000000 | (col & 0xFFFFFF));

        var tr = TraderData.current();
        List<TraderData.Offer> allOffers = tr.sells();

        // ── LL filter buttons ──
        int filterY = LEFT_ZONE_Y + 4, filterH = LEFT_FILTER_H;
        String[] llLabels = {t("ALL"), "LL1", "LL2", "LL3", "LL4"};
        int[] llValues = {0, 1, 2, 3, 4};
        int[] llW = new int[llLabels.length];
        int totalLLW = 0;
        for (int i = 0; i < llLabels.length; i++) { llW[i] = font.width(llLabels[i]) + 14; totalLLW += llW[i]; }
        int gap = 4;
        int totalLLWithGap = totalLLW + gap * (llLabels.length - 1);
        int fxStart = LEFT_ZONE_X + (LEFT_ZONE_W - totalLLWithGap) / 2;
        int playerLevel = tr.getPlayerLevel();

        for (int i = 0; i < llLabels.length; i++) {
            int bx = fxStart + i * (llW[i] + gap);
            boolean locked = llValues[i] > playerLevel;
            boolean hover = !locked && mouseX >= bx && mouseX < bx + llW[i] && mouseY >= filterY && mouseY < filterY + filterH;
            boolean act = activeLLFilter == llValues[i];
            int bg = act ? 0xCC2A3A3A : hover ? 0x881E2828 : 0x4411181A;
            int tc = act ? 0xFFFFFFFF : locked ? 0xFF444444 : 0xFF667777;
            g.fill(bx, filterY, bx + llW[i], filterY + filterH, bg);
            g.fill(bx, filterY, bx + llW[i], filterY + 1, act ? col : (locked ? 0xFF222222 : 0xFF333333));
            g.drawString(font, llLabels[i], bx + (llW[i] - font.width(llLabels[i])) / 2, filterY + 5, tc, false);
        }

        // ── Filter offers by LL ──
        ArrayList<TraderData.Offer> offers = new ArrayList<>(allOffers);
        if (activeLLFilter > 0) {
            offers.removeIf(o -> o.minLevel() != activeLLFilter);
        } else {
            offers.removeIf(o -> o.minLevel() > tr.getPlayerLevel());
        }

        // ── Item grid ──
        int gridX = LEFT_ZONE_X, gridY = filterY + LEFT_FILTER_H + 6;
        int gridSlot = 30;
        int gridPixelW = LEFT_COLS * gridSlot, gridPixelH = leftOfferGridVisibleHeight(gridY);
        int gridViewportTop = leftOfferGridViewportTop(gridY);
        int gridVisibleRows = leftOfferGridVisibleRows(gridPixelH);

        // Grid background and border
        drawGridBorder(g, gridX, gridY, gridPixelW, gridPixelH);

        if (offers.isEmpty()) return;

        // Bin-pack offers
        int playerTraderLevel = tr.getPlayerLevel();
        int maxRows = 200;
        boolean[][] occupied = new boolean[maxRows][LEFT_COLS];

        record PlacedOffer(int col, int row, int w, int h, int idx) {}
        List<PlacedOffer> placed = new ArrayList<>();
        int totalUsedRows = 0;

        for (int idx = 0; idx < offers.size(); idx++) {
            var offer = offers.get(idx);
            var stack = offer.createStack();
            var size = GridItemSizeRegistry.getSize(stack);
            int w = Math.min(size.width(), LEFT_COLS);
            int h = size.height();
            int pc = -1, pr = -1;
            outer:
            for (int r = 0; r < maxRows; r++) {
                for (int c = 0; c <= LEFT_COLS - w; c++) {
                    if (!occupied[r][c]) {
                        boolean fit = true;
                        for (int dr = 0; dr < h && fit && (r + dr) < maxRows; dr++)
                            for (int dc = 0; dc < w && fit; dc++)
                                if (occupied[r + dr][c + dc]) fit = false;
                        if (fit) { pc = c; pr = r; break outer; }
                    }
                }
            }
            if (pr < 0 || pc < 0) break;
            h = Math.min(h, maxRows - pr);
            for (int dr = 0; dr < h; dr++)
                for (int dc = 0; dc < w; dc++)
                    occupied[pr + dr][pc + dc] = true;
            if (pr + h > totalUsedRows) totalUsedRows = pr + h;
            placed.add(new PlacedOffer(pc, pr, w, h, idx));
        }

        int contentH = totalUsedRows * gridSlot;
        int visibleH = gridPixelH;
        int visibleRows = gridVisibleRows;
        int maxRows2 = Math.max(0, totalUsedRows - visibleRows);
        int maxScroll = maxRows2 > 0 ? maxRows2 + LEFT_SCROLL_PAD_ROWS : 0;
        if (offerScroll > maxScroll) offerScroll = maxScroll;
        int scrollPx = offerScroll * gridSlot;

        g.enableScissor(gridX, gridViewportTop, gridX + gridPixelW - 6, gridViewportTop + visibleH);

        // Draw slot backgrounds
        for (int row = 0; row < visibleRows; row++)
            for (int c = 0; c < LEFT_COLS; c++) {
                int sx = gridX + c * gridSlot, sy = gridY + row * gridSlot;
                if (sy + gridSlot > gridViewportTop && sy < gridViewportTop + visibleH)
                    StashRenderer.drawSlot(g, sx, sy, gridSlot, gridSlot);
            }

        // Draw items
        for (PlacedOffer p : placed) {
            var offer = offers.get(p.idx());
            var stack = offer.createStack();
            boolean locked = offer.minLevel() > playerTraderLevel;
            int px = gridX + p.col() * gridSlot, py = gridY + p.row() * gridSlot - scrollPx;
            int pw = p.w() * gridSlot, ph = p.h() * gridSlot;
            if (py + ph < gridViewportTop || py > gridViewportTop + visibleH) continue;

            var gridItem = new GridItem(stack, p.w(), p.h());
            var placedItem = new PlacedItem(gridItem, p.col(), p.row());
            StashRenderer.renderInventoryItem(g, placedItem, px, py, pw, ph, null, -1, false, null, false, false);
            drawTradeFirearmShortName(g, stack, px, py, pw);

            // Price label (small, top-left)
            String priceLabel = formatPrice(offer);
            float ps = 0.5f;
            PoseStack pose = g.pose();
            pose.pushPose();
            pose.translate(px + 3, py + 3, 200);
            pose.scale(ps, ps, 1f);
            g.drawString(font, priceLabel, 0, 0, locked ? 0xFF555555 : 0xFF55FF55, false);
            pose.popPose();

            // Lock overlay
            if (locked) {
                g.fill(px, py, px + pw, py + ph, 0x66000000);
                String lvTxt = "LL" + offer.minLevel();
                float ls = 0.5f;
                int lw = font.width(lvTxt);
                PoseStack lp = g.pose();
                lp.pushPose();
                lp.translate(px + (pw - lw * ls) / 2f, py + (ph - 9f * ls) / 2f + 8f, 300);
                lp.scale(ls, ls, 1f);
                g.drawString(font, lvTxt, 0, 0, 0xFFCC5555, false);
                lp.popPose();
            }

            boolean isSelected = (p.idx() == selectedOfferIndex);
            if (isSelected) {
                int c = accentColor();
                g.fill(px, py, px + pw, py + 2, c);
                g.fill(px, py, px + 2, py + ph, c);
                g.fill(px, py + ph - 2, px + pw, py + ph, c);
                g.fill(px + pw - 2, py, px + pw, py + ph, c);
                g.fill(px, py, px + pw, py + ph, 0x33000000 | (c & 0xFFFFFF));
            }
        }

        g.disableScissor();

        // ── Hover tooltips, deferred until everything else is drawn ──
        for (PlacedOffer p : placed) {
            var offer = offers.get(p.idx());
            var stack = offer.createStack();
            boolean locked = offer.minLevel() > playerTraderLevel;
            int px = gridX + p.col() * gridSlot, py = gridY + p.row() * gridSlot - scrollPx;
            int pw = p.w() * gridSlot, ph = p.h() * gridSlot;
            if (py + ph < gridViewportTop || py > gridViewportTop + visibleH) continue;
            boolean hovered = mouseX >= px && mouseX < px + pw && mouseY >= Math.max(py, gridViewportTop) && mouseY < Math.min(py + ph, gridViewportTop + visibleH);
            if (!hovered) continue;

            String fullName = ItemDiscoveryScreenHandler.displayNameString(stack);
            if (locked) {
                String reqText = t("Requires LL") + offer.minLevel();
                String priceStr = formatPrice(offer);
                int ttW = Math.max(Math.max(font.width(fullName), font.width(reqText)), font.width(priceStr));
                int ttH = 30;
                int ttX = Math.min(px, this.width - ttW - 20);
                int ttY = py - ttH - 4 >= gridViewportTop ? py - ttH - 4 : py + ph + 4;
                pendingTooltips.add(new TooltipData(ttX, ttY, ttW, ttH,
                        fullName, 0xFF888888, reqText, 0xFFCC5555, priceStr, 0xFF55AA55));
                continue;
            }
            String priceStr = formatPrice(offer);
            int ttW = Math.max(font.width(fullName), font.width(priceStr));
            int ttH = 20;
            int ttX = Math.min(px, this.width - ttW - 20);
            int ttY = py - ttH - 4 >= gridViewportTop ? py - ttH - 4 : py + ph + 4;
            pendingTooltips.add(new TooltipData(ttX, ttY, ttW, ttH,
                    fullName, 0xFFFFFFFF, priceStr, 0xFF55FF55, null, 0));
        }

        // Scrollbar
        if (totalUsedRows > visibleRows) {
            int barX = gridX + gridPixelW - 5;
            int barY2 = gridViewportTop, barH2 = visibleH;
            g.fill(barX, barY2, barX + 4, barY2 + barH2, 0x661A2A2A);
            float ratio = (float) visibleRows / totalUsedRows;
            int handleH = Math.max(10, (int) (barH2 * ratio));
            int trackH = barH2 - handleH;
            int handleY = barY2 + (maxScroll > 0 ? (int) ((float) offerScroll / maxScroll * trackH) : 0);
            g.fill(barX + 1, handleY, barX + 3, handleY + handleH, 0xFF3A5A5A);
        }
    }

    // ========================================================================
    //  Buy zone (left) — trader offers and barter outputs, same grid style as stash
    // ========================================================================

    /** Placement of one buy-zone entry; type 0 = offer, 1 = barter recipe. */
    private record BuyZoneEntry(int col, int row, int w, int h, int type, int idx) {}

    /**
     * Returns a fresh stack for the entry under the cursor, used for the right-click inspect menu,
     * or EMPTY when nothing is there. It rebuilds the filtered lists and placement exactly as
     * renderBuyZone does, so its hits match what is drawn.
     */
    private ItemStack buyZoneStackAt(double mx, double my) {
        if (mx < LEFT_ZONE_X || mx >= LEFT_ZONE_X + LEFT_ZONE_W) return ItemStack.EMPTY;
        // LEFT_ZONE_Y + 28 is the filter strip's 4 px offset, plus its 18 px height, plus the 6 px
        // spacing, the same grid top the renderer computes.
        int gridX = LEFT_ZONE_X, gridY = LEFT_ZONE_Y + 28;
        if (my < gridY) return ItemStack.EMPTY;

        // Offers and barter recipes are filtered by the same LL rules as the renderer; filtering
        // only one list would shift every placement.
        var tr = TraderData.current();
        List<TraderData.Offer> allOffers = tr.sells();
        var offers = new ArrayList<>(allOffers);
        var barterRecipes = new ArrayList<>(BarterConfigManager.getForTrader(tr.id()));

        if (activeLLFilter > 0) {
            offers.removeIf(o -> o.minLevel() != activeLLFilter);
            barterRecipes.removeIf(r -> r.minLevel() != activeLLFilter);
        } else {
            offers.removeIf(o -> o.minLevel() > tr.getPlayerLevel());
            barterRecipes.removeIf(r -> r.minLevel() > tr.getPlayerLevel());
        }

        int gridSlot = 30;
        int scrollPx = offerScroll * gridSlot;
        int gridViewportBottom = leftOfferGridViewportTop(gridY) + leftOfferGridVisibleHeight(gridY);
        // Clicks below the visible viewport are ignored, even though packed entries continue
        // there.
        if (my >= gridViewportBottom) return ItemStack.EMPTY;

        for (var e : buildBuyZonePlacement(offers, barterRecipes)) {
            int px = gridX + e.col() * gridSlot, py = gridY + e.row() * gridSlot - scrollPx;
            // The vertical hit is cut at the viewport bottom, so an entry half hidden below it
            // responds only on its visible part. A barter entry returns its output item with a
            // count of 1.
            if (mx >= px && mx < px + e.w() * gridSlot && my >= py && my < Math.min(py + e.h() * gridSlot, gridViewportBottom))
                return e.type() == 0 ? offers.get(e.idx()).createStack() : BarterConfigManager.createOutputStack(barterRecipes.get(e.idx()).outputItemId(), 1);
        }
        return ItemStack.EMPTY;
    }

    /**
     * First-fit packing into a 10-column grid: each entry goes to the earliest row, then leftmost
     * column, where its whole rectangle is free. Offers are packed first, then barter outputs, in
     * list order. Widths are capped at 10 columns, an entry that finds no space within 200 rows is
     * dropped, and renderBuyZone repeats this logic inline.
     */
    private List<BuyZoneEntry> buildBuyZonePlacement(List<TraderData.Offer> offers, List<BarterConfigManager.BarterOffer> barterRecipes) {
        int gridCols = LEFT_COLS;
        int maxRows = 200;
        boolean[][] occupied = new boolean[maxRows][gridCols];
        List<BuyZoneEntry> placed = new ArrayList<>();

        // Pack normal offers first
        for (int i = 0; i < offers.size(); i++) {
            // Sizes come from the item type, as in renderBuyZone, so a stack's components cannot
            // change the footprint used for hit-testing.
            var offer = offers.get(i);
            var size = GridItemSizeRegistry.getSize(offer.createStack().getItem());
            int iw = Math.min(size.width(), gridCols), ih = size.height();
            int pc = -1, pr = -1;
            // Example: a 2x2 offer lands at (0,0), a following 1x1 at (2,0), and a 10-wide item at
            // row 2, because rows 0 and 1 are partly taken.
            outer:
            for (int r = 0; r < maxRows; r++) {
                for (int c = 0; c <= gridCols - iw; c++) {
                    if (!occupied[r][c]) {
                        boolean fit = true;
                        // The row guard stops the fit test at row 200, so a tall item starting
                        // near the end still fits; its height is trimmed to the rows that remain.
                        for (int dr = 0; dr < ih && fit && (r + dr) < maxRows; dr++)
                            for (int dc = 0; dc < iw && fit; dc++)
                                if (occupied[r + dr][c + dc]) fit = false;
                        if (fit) { pc = c; pr = r; break outer; }
                    }
                }
            }
            // Entries that found no space are skipped instead of ending the loop, so later,
            // smaller entries can still use gaps.
            if (pr >= 0 && pc >= 0) {
                ih = Math.min(ih, maxRows - pr);
                for (int dr = 0; dr < ih; dr++) for (int dc = 0; dc < iw; dc++) occupied[pr + dr][pc + dc] = true;
                placed.add(new BuyZoneEntry(pc, pr, iw, ih, 0, i));
            }
        }

        // Pack barter outputs
        for (int i = 0; i < barterRecipes.size(); i++) {
            // Barter outputs are placed after every offer, so a recipe never takes a gap an offer
            // could have used.
            var recipe = barterRecipes.get(i);
            var outItem = barterItem(recipe.outputItemId());
            var size = GridItemSizeRegistry.getSize(outItem);
            int iw = Math.min(size.width(), gridCols), ih = size.height();
            int pc = -1, pr = -1;
            outer:
            for (int r = 0; r < maxRows; r++) {
                for (int c = 0; c <= gridCols - iw; c++) {
                    if (!occupied[r][c]) {
                        boolean fit = true;
                        for (int dr = 0; dr < ih && fit && (r + dr) < maxRows; dr++)
                            for (int dc = 0; dc < iw && fit; dc++)
                                if (occupied[r + dr][c + dc]) fit = false;
                        if (fit) { pc = c; pr = r; break outer; }
                    }
                }
            }
            if (pr >= 0 && pc >= 0) {
                ih = Math.min(ih, maxRows - pr);
                for (int dr = 0; dr < ih; dr++) for (int dc = 0; dc < iw; dc++) occupied[pr + dr][pc + dc] = true;
                placed.add(new BuyZoneEntry(pc, pr, iw, ih, 1, i));
            }
        }
        return placed;
    }

    /**
     * Main renderer for the buy grid: it draws the panel, the LL buttons and the filtered offers
     * and barter outputs, then the scrollbar. Placement, scrolling and hover tests must stay in
     * step with buildBuyZonePlacement, buyZoneStackAt and the offer-click code in mouseClicked.
     */
    private void renderBuyZone(GuiGraphics g, int mouseX, int mouseY) {
        int[] theme = traderTheme(TraderData.current().id());
        int col = theme[0];
        g.fill(LEFT_ZONE_X + 2, LEFT_ZONE_Y + 2, LEFT_ZONE_X + LEFT_ZONE_W + 2, LEFT_ZONE_Y + LEFT_ZONE_H + 2, 0x22000000);
        g.fill(LEFT_ZONE_X, LEFT_ZONE_Y, LEFT_ZONE_X + LEFT_ZONE_W, LEFT_ZONE_Y + LEFT_ZONE_H, 0xCC11181A);
        g.fill(LEFT_ZONE_X, LEFT_ZONE_Y, LEFT_ZONE_X + 3, LEFT_ZONE_Y + LEFT_ZONE_H, 0x44000000 | (col & 0xFFFFFF));

        // allOffers is the trader's unfiltered list, kept because selection is stored as an index
        // into it.
        var tr = TraderData.current();
        List<TraderData.Offer> allOffers = tr.sells();

        // ── LL filter buttons (same as left zone) ──
        int filterY = LEFT_ZONE_Y + 4, filterH = LEFT_FILTER_H;
        String[] llLabels = {t("ALL"), "LL1", "LL2", "LL3", "LL4"};
        int[] llValues = {0, 1, 2, 3, 4};
        int[] llW = new int[llLabels.length];
        int totalLLW = 0;
        for (int i = 0; i < llLabels.length; i++) { llW[i] = font.width(llLabels[i]) + 14; totalLLW += llW[i]; }
        int gap = 4;
        int totalLLWithGap = totalLLW + gap * (llLabels.length - 1);
        // The filter row is centered horizontally in the 300 px zone.
        int fxStart = LEFT_ZONE_X + (LEFT_ZONE_W - totalLLWithGap) / 2;
        int playerLevel = tr.getPlayerLevel();

        for (int i = 0; i < llLabels.length; i++) {
            int bx = fxStart + i * (llW[i] + gap);
            // A level button above the player's trader level is locked: it is drawn dim, shows no
            // hover, and clicks on it are consumed without effect.
            boolean locked = llValues[i] > playerLevel;
            boolean hover = !locked && mouseX >= bx && mouseX < bx + llW[i] && mouseY >= filterY && mouseY < filterY + filterH;
            boolean act = activeLLFilter == llValues[i];
            int bg = act ? 0xCC2A3A3A : hover ? 0x881E2828 : 0x4411181A;
            int tc = act ? 0xFFFFFFFF : locked ? 0xFF444444 : 0xFF667777;
            g.fill(bx, filterY, bx + llW[i], filterY + filterH, bg);
            g.fill(bx, filterY, bx + llW[i], filterY + 1, act ? col : (locked ? 0xFF222222 : 0xFF333333));
            g.drawString(font, llLabels[i], bx + (llW[i] - font.width(llLabels[i])) / 2, filterY + 5, tc, false);
        }

        // ── Filter offers by LL ──
        var offers = new ArrayList<>(allOffers);
        // ALL hides offers above the player's level; a specific level shows only offers with
        // exactly that minimum.
        if (activeLLFilter > 0) {
            offers.removeIf(o -> o.minLevel() != activeLLFilter);
        } else {
            offers.removeIf(o -> o.minLevel() > playerLevel);
        }

        // ── Barter recipes as items ──
        var barterRecipes = new ArrayList<>(BarterConfigManager.getForTrader(tr.id()));
        // Barter recipes use the same filter as offers so both appear in the same view.
        if (activeLLFilter > 0) {
            barterRecipes.removeIf(r -> r.minLevel() != activeLLFilter);
        } else {
            barterRecipes.removeIf(r -> r.minLevel() > playerLevel);
        }

        // The grid border is drawn even when both lists are empty, so an empty trader still shows
        // its frame.
        boolean hasOffers = !offers.isEmpty();
        boolean hasBarter = !barterRecipes.isEmpty();

        // ── Item grid ──
        int gridX = LEFT_ZONE_X, gridY = filterY + LEFT_FILTER_H + 6;
        int gridSlot = 30;
        int gridPixelW = LEFT_COLS * gridSlot, gridPixelH = leftOfferGridVisibleHeight(gridY);
        int gridViewportTop = leftOfferGridViewportTop(gridY);
        // The row count rounds up, so a partly visible last row still gets slot backgrounds.
        int visibleRows = leftOfferGridVisibleRows(gridPixelH);

        drawGridBorder(g, gridX, gridY, gridPixelW, gridPixelH);

        if (!hasOffers && !hasBarter) return;

        // Bin-pack all items
        record BuyZoneEntry(int col, int row, int w, int h, int type, int idx) {}
        // This inline packing repeats buildBuyZonePlacement and additionally tracks the lowest
        // used row for scrolling; the two copies must stay identical for clicks to land on the
        // drawn entry.
        int gridCols = LEFT_COLS;
        int maxRows = 200;
        boolean[][] occupied = new boolean[maxRows][gridCols];
        List<BuyZoneEntry> placed = new ArrayList<>();
        int totalUsedRows = 0;

        // Pack normal offers first
        for (int i = 0; i < offers.size(); i++) {
            // Offers are packed first, exactly as in the shared placement method.
            var offer = offers.get(i);
            var size = GridItemSizeRegistry.getSize(offer.createStack().getItem());
            int iw = Math.min(size.width(), gridCols), ih = size.height();
            int pc = -1, pr = -1;
            outer:
            for (int r = 0; r < maxRows; r++) {
                for (int c = 0; c <= gridCols - iw; c++) {
                    if (!occupied[r][c]) {
                        boolean fit = true;
                        for (int dr = 0; dr < ih && fit && (r + dr) < maxRows; dr++)
                            for (int dc = 0; dc < iw && fit; dc++)
                                if (occupied[r + dr][c + dc]) fit = false;
                        if (fit) { pc = c; pr = r; break outer; }
                    }
                }
            }
            // totalUsedRows records the lowest bottom edge reached by any entry and drives the
            // scroll range.
            if (pr >= 0 && pc >= 0) {
                ih = Math.min(ih, maxRows - pr);
                for (int dr = 0; dr < ih; dr++) for (int dc = 0; dc < iw; dc++) occupied[pr + dr][pc + dc] = true;
                if (pr + ih > totalUsedRows) totalUsedRows = pr + ih;
                placed.add(new BuyZoneEntry(pc, pr, iw, ih, 0, i));
            }
        }

        // Pack barter outputs
        for (int i = 0; i < barterRecipes.size(); i++) {
            // Barter outputs are placed after all offers, sized by their output item.
            var recipe = barterRecipes.get(i);
            var outItem = barterItem(recipe.outputItemId());
            var size = GridItemSizeRegistry.getSize(outItem);
            int iw = Math.min(size.width(), gridCols), ih = size.height();
            int pc = -1, pr = -1;
            outer:
            for (int r = 0; r < maxRows; r++) {
                for (int c = 0; c <= gridCols - iw; c++) {
                    if (!occupied[r][c]) {
                        boolean fit = true;
                        for (int dr = 0; dr < ih && fit && (r + dr) < maxRows; dr++)
                            for (int dc = 0; dc < iw && fit; dc++)
                                if (occupied[r + dr][c + dc]) fit = false;
                        if (fit) { pc = c; pr = r; break outer; }
                    }
                }
            }
            if (pr >= 0 && pc >= 0) {
                ih = Math.min(ih, maxRows - pr);
                for (int dr = 0; dr < ih; dr++) for (int dc = 0; dc < iw; dc++) occupied[pr + dr][pc + dc] = true;
                if (pr + ih > totalUsedRows) totalUsedRows = pr + ih;
                placed.add(new BuyZoneEntry(pc, pr, iw, ih, 1, i));
            }
        }

        // Example: 15 used rows with 12 visible leaves 3 rows of overflow, which plus 3 padding
        // rows allows 6 rows of scroll; with no overflow, scrolling is 0.
        int contentH = totalUsedRows * gridSlot;
        int visibleH = gridPixelH;
        int vr = visibleRows;
        int maxRows2 = Math.max(0, totalUsedRows - vr);
        int maxScroll = maxRows2 > 0 ? maxRows2 + LEFT_SCROLL_PAD_ROWS : 0;
        // offerScroll is only floored when the wheel moves it, so the upper clamp happens here,
        // once the content height for this frame is known.
        if (offerScroll > maxScroll) offerScroll = maxScroll;
        int scrollPx = offerScroll * gridSlot;

        // The scissor stops 6 px short of the right edge, leaving a strip for the scrollbar that
        // items cannot paint over.
        g.enableScissor(gridX, gridViewportTop, gridX + gridPixelW - 6, gridViewportTop + visibleH);

        // Draw slot backgrounds
        for (int row = 0; row < vr; row++)
            for (int c = 0; c < LEFT_COLS; c++) {
                // Slot backgrounds do not move with the scroll; only the items are offset by
                // scrollPx, so the background grid looks fixed while entries slide over it.
                int sx = gridX + c * gridSlot, sy = gridY + row * gridSlot;
                if (sy + gridSlot > gridViewportTop && sy < gridViewportTop + visibleH)
                    StashRenderer.drawSlot(g, sx, sy, gridSlot, gridSlot);
            }

        // Draw items
        for (var e : placed) {
            int px = gridX + e.col() * gridSlot, py = gridY + e.row() * gridSlot - scrollPx;
            int pw = e.w() * gridSlot, ph = e.h() * gridSlot;
            // Entries wholly above or below the viewport are skipped before any item rendering
            // work.
            if (py + ph < gridViewportTop || py > gridViewportTop + visibleH) continue;

            // Type 0 is a trader offer: it gets a price label at z 200 and, if locked, a dark
            // overlay with its level at z 300.
            if (e.type == 0) { // Normal offer
                var offer = offers.get(e.idx);
                var stack = offer.createStack();
                boolean locked = offer.minLevel() > playerLevel;
                var gridItem = new GridItem(stack, e.w(), e.h());
                StashRenderer.renderInventoryItem(g, new PlacedItem(gridItem, e.col(), e.row()), px, py, pw, ph, null, -1, false, null, false, false);
                drawTradeFirearmShortName(g, stack, px, py, pw);

                // Price
                String priceLabel = formatPrice(offer);
                float ps = 0.5f;
                PoseStack pose = g.pose();
                pose.pushPose();
                pose.translate(px + 3, py + 3, 200);
                pose.scale(ps, ps, 1f);
                g.drawString(font, priceLabel, 0, 0, locked ? 0xFF555555 : 0xFF55FF55, false);
                pose.popPose();

                if (locked) {
                    g.fill(px, py, px + pw, py + ph, 0x66000000);
                    String lvTxt = "LL" + offer.minLevel();
                    float ls = 0.5f;
                    int lw = font.width(lvTxt);
                    PoseStack lp = g.pose();
                    lp.pushPose();
                    lp.translate(px + (pw - lw * ls) / 2f, py + (ph - 9f * ls) / 2f + 8f, 300);
                    lp.scale(ls, ls, 1f);
                    g.drawString(font, lvTxt, 0, 0, 0xFFCC5555, false);
                    lp.popPose();
                }

                // Selection
                boolean isSelected = (activeTradeTab == TradeTab.BUY && selectedOfferIndex >= 0 && allOffers.indexOf(offer) == selectedOfferIndex);
                if (isSelected) {
                    int c = accentColor();
                    g.fill(px, py, px + pw, py + 2, c);
                    g.fill(px, py, px + 2, py + ph, c);
                    g.fill(px, py + ph - 2, px + pw, py + ph, c);
                    g.fill(px + pw - 2, py, px + pw, py + ph, c);
                    g.fill(px, py, px + pw, py + ph, 0x33000000 | (c & 0xFFFFFF));
                }

                // Hover
                boolean hovered = mouseX >= px && mouseX < px + pw && mouseY >= Math.max(py, gridViewportTop) && mouseY < Math.min(py + ph, gridViewportTop + visibleH);
                // The hover tint is skipped on the selected entry so its accent fill stays
                // readable.
                if (hovered && !isSelected) {
                    g.fill(px, py, px + pw, py + ph, 0x22FFFFFF);
                }
                // The tooltip goes above the entry when it fits under the viewport top, and
                // otherwise below it; locked offers add a line with the required level.
                if (hovered) {
                    String fullName = ItemDiscoveryScreenHandler.displayNameString(stack);
                    String priceStr = formatPrice(offer);
                    int ttW = Math.max(font.width(fullName), font.width(priceStr));
                    int ttH = locked ? 30 : 20;
                    int ttX = Math.min(px, this.width - ttW - 20);
                    // ttX is capped so the tooltip's right side stays 20 px inside the screen
                    // width.
                    int ttY = py - ttH - 4 >= gridViewportTop ? py - ttH - 4 : py + ph + 4;
                    if (locked) pendingTooltips.add(new TooltipData(ttX, ttY, ttW, ttH,
                            fullName, 0xFF888888, t("Requires LL") + offer.minLevel(), 0xFFCC5555, priceStr, 0xFF55AA55));
                    else pendingTooltips.add(new TooltipData(ttX, ttY, ttW, ttH,
                            fullName, 0xFFFFFFFF, priceStr, 0xFF55FF55, null, 0));
                }
                continue;
            }

            // Barter recipe output
            var recipe = barterRecipes.get(e.idx);
            // Type 1 is a barter recipe, drawn as a single copy of its output item with no price
            // label.
            var outStack = BarterConfigManager.createOutputStack(recipe.outputItemId(), 1);
            var gridItem = new GridItem(outStack, e.w(), e.h());
            StashRenderer.renderInventoryItem(g, new PlacedItem(gridItem, e.col(), e.row()), px, py, pw, ph, null, -1, false, null, false, false);
            drawTradeFirearmShortName(g, outStack, px, py, pw);

            // Selection
            boolean isSelected = (selectedBarterOffer != null && recipe.id().equals(selectedBarterOffer.id()));
            // Barter selection is compared by recipe id, so it survives re-fetching recipes from
            // the config each frame.
            if (isSelected) {
                int c = accentColor();
                g.fill(px, py, px + pw, py + 2, c);
                g.fill(px, py, px + 2, py + ph, c);
                g.fill(px, py + ph - 2, px + pw, py + ph, c);
                g.fill(px + pw - 2, py, px + pw, py + ph, c);
                g.fill(px, py, px + pw, py + ph, 0x33000000 | (c & 0xFFFFFF));
            }

            // Hover
            boolean hovered = mouseX >= px && mouseX < px + pw && mouseY >= Math.max(py, gridViewportTop) && mouseY < Math.min(py + ph, gridViewportTop + visibleH);
            if (hovered && !isSelected) {
                g.fill(px, py, px + pw, py + ph, 0x22FFFFFF);
            }
            if (hovered) {
                // Builds a one-line recipe summary such as "A x2 (have 1) + B x1 (have 3)  ->  C
                // x1". Each input's stock is recounted from stash, rig and backpack on every frame
                // the entry is hovered.
                StringBuilder sb = new StringBuilder();
                for (int j = 0; j < recipe.inputs().size(); j++) {
                    if (j > 0) sb.append(" + ");
                    var in = recipe.inputs().get(j);
                    var item = barterItem(in.itemId());
                    // Inputs whose id does not resolve to an item show a stock of 0.
                    int have = item != Items.AIR ? countItemAvailable(in) : 0;
                    sb.append(barterInputName(in, item)).append(" x").append(in.count()).append(" (have ").append(have).append(")");
                }
                sb.append("  ->  ");
                var out = BarterConfigManager.createOutputStack(recipe.outputItemId(), 1);
                sb.append(out.isEmpty() ? recipe.outputItemId() : ItemDiscoveryScreenHandler.displayNameString(out)).append(" x").append(recipe.outputCount());
                String tip = sb.toString();
                int ttW = font.width(tip);
                int ttX = Math.min(px, this.width - ttW - 20);
                // Placed one line above the entry, or just below it when that would cross the
                // viewport top.
                int ttY = py - 20;
                if (ttY < gridViewportTop) ttY = py + ph + 4;
                pendingTooltips.add(new TooltipData(ttX, ttY, ttW, 20, tip, 0xFFFFFFFF, "", 0, null, 0));
            }
        }

        g.disableScissor();

        // Scrollbar
        if (contentH > visibleH) {
            // The thumb is proportional: 15 used rows with 12 visible over 333 px gives a 266 px
            // thumb and 67 px of travel, so with 3 of 6 rows scrolled it sits 33 px down.
            int barX = gridX + gridPixelW - 5, barY = gridViewportTop, barH2 = visibleH;
            g.fill(barX, barY, barX + 4, barY + barH2, 0x661A2A2A);
            // The ratio is capped at 1 and the thumb kept at least 10 px tall so short tracks
            // still show a grabbable handle.
            float ratio = (float) vr / Math.max(1, totalUsedRows);
            int handleH = Math.max(10, (int) (barH2 * Math.min(ratio, 1f)));
            int trackH = barH2 - handleH;
            int handleY = barY + (maxScroll > 0 ? (int) ((float) offerScroll / maxScroll * trackH) : 0);
            g.fill(barX + 1, handleY, barX + 3, handleY + handleH, 0xFF3A5A5A);
        }
    }

    /**
     * Resolves a barter config id to an Item. Any-dogtag ids map to the BEAR dogtag, which then
     * stands in for icons and grid sizes; null or unparsable ids give AIR.
     */
    private static Item barterItem(String itemId) {
        if (BarterConfigManager.isAnyDogtagInput(itemId)) return ModItems.BEAR_DOGTAG.get();
        if (itemId == null) return Items.AIR;
        // The id is reduced by BarterConfigManager.baseItemId before parsing, and the result is
        // looked up in the item registry.
        var id = ResourceLocation.tryParse(BarterConfigManager.baseItemId(itemId));
        if (id == null) return Items.AIR;
        var item = BuiltInRegistries.ITEM.get(id);
        return item == null ? Items.AIR : item;
    }

    /**
     * Sums the count field of every input, the "Requires N items" figure; a null offer gives 0.
     */
    private static int totalBarterItems(BarterConfigManager.BarterOffer offer) {
        if (offer == null) return 0;
        int sum = 0;
        for (var input : offer.inputs()) sum += input.count();
        return sum;
    }

    /**
     * True only if every resolvable input has at least its count across the stash, rig and
     * backpack. Inputs resolving to AIR are skipped, so they never block a barter, and a null
     * offer fails.
     */
    private boolean barterRequirementsMet(BarterConfigManager.BarterOffer offer) {
        if (offer == null) return false;
        for (var input : offer.inputs()) {
            var item = barterItem(input.itemId());
            if (item == Items.AIR) continue;
            if (countItemAvailable(input) < input.count()) return false;
        }
        return true;
    }

    /**
     * Sends the trader and recipe id along with the given source list; the only caller passes an
     * empty list.
     */
    private void sendBarterPacket(String traderId, String offerId, List<int[]> sources) {
        ExecuteBarterPayload payload = new ExecuteBarterPayload(traderId, offerId, sources);
        PacketDistributor.sendToServer(payload);
    }

    // ========================================================================
    //  Center deal zone: BUY/SELL tabs, DEAL! button, preview or sell grid
    // ========================================================================

    private int centerGridStartX() { return CENTER_ZONE_X + 6; }
    /**
     * The sell grid starts at x 340 and y 166, which is 56 px into the center zone, below the tabs
     * and the SELL DEAL! button.
     */
    private int centerGridStartY() { return CENTER_ZONE_Y + 56; }

    /**
     * The SELL DEAL! button sits at y 142, left-aligned with the grid and exactly as wide as its 8
     * columns of 28 px, 224 px in all.
     */
    private int sellDealButtonY() { return CENTER_ZONE_Y + 32; }
    private int sellDealButtonX() { return centerGridStartX(); }
    private int sellDealButtonW() { return TRADE_GRID_COLS * TRADE_GRID_SLOT; }
    /**
     * The BUY DEAL! button spans the center zone minus 4 px margins: x 338, y 138, 228 px wide.
     */
    private int buyDealButtonX() { return CENTER_ZONE_X + 4; }
    private int buyDealButtonY() { return HEADER_Y + HEADER_H + 32; }
    private int buyDealButtonW() { return CENTER_ZONE_W - 8; }
    /**
     * Preview content starts 56 px below the BUY button, at y 194, and scrolls under the button.
     */
    private int buyDealContentTop() { return buyDealButtonY() + 56; }
    /**
     * In standalone mode the scroll view ends at y 467, 8 px above the trade panel bottom.
     * Embedded views also stop 8 px above the embed's content height, but the view always keeps at
     * least 80 px, so the bottom is never above y 274.
     */
    private int buyDealContentBottom() {
        int bottom = TRADE_Y + TRADE_H - 8;
        if (embed != null) {
            bottom = Math.min(bottom, embed.contentH() - 8);
        }
        return Math.max(buyDealContentTop() + 80, bottom);
    }
    /**
     * Overflow is the measured content height minus the view height: with the standalone 273 px
     * view and 400 px of content, the preview can scroll 127 px.
     */
    private int buyDealMaxScroll() {
        int visibleH = Math.max(1, buyDealContentBottom() - buyDealContentTop());
        int overflow = dealContentHeight - visibleH;
        // When embedded and some content exists, the scroll range is at least 96 px, even when
        // nothing overflows.
        if (embed != null && dealContentHeight > 0) {
            // Embedded view always keeps at least 96 px of scroll room.
            return Math.max(96, overflow);
        }
        return Math.max(0, overflow);
    }

    /**
     * Clamps dealScroll to 0..buyDealMaxScroll; the renderer calls it before and after measuring
     * the content.
     */
    private void clampDealScroll() {
        dealScroll = Math.max(0, Math.min(buyDealMaxScroll(), dealScroll));
    }

    /**
     * Draws a 3 px bar 13 px inside the center zone's right edge, outside the scissor, and only
     * when there is something to scroll.
     */
    private void drawBuyDealScrollbar(GuiGraphics g, int accent) {
        int viewTop = buyDealContentTop();
        int viewBottom = buyDealContentBottom();
        int viewH = Math.max(1, viewBottom - viewTop);
        int maxScroll = buyDealMaxScroll();
        if (maxScroll <= 0) return;

        int x = CENTER_ZONE_X + CENTER_ZONE_W - 13;
        int trackTop = viewTop + 2;
        int trackBottom = viewBottom - 2;
        int trackH = Math.max(1, trackBottom - trackTop);
        // The thumb covers view / (view + scroll range) of the track. With a 273 px view and 127
        // px range, the 269 px track gives a thumb of 273 * 269 / 400 = 183 px and leaves 86 px of
        // travel.
        int scrollableH = viewH + maxScroll;
        int thumbH = Math.max(18, viewH * trackH / Math.max(1, scrollableH));
        int thumbTravel = Math.max(1, trackH - thumbH);
        // With a 64 px scroll, the thumb moves 64 * 86 / 127 = 43 px down from the track top.
        int thumbY = trackTop + (dealScroll * thumbTravel / Math.max(1, maxScroll));

        g.fill(x, trackTop, x + 3, trackBottom, 0x66000000);
        g.fill(x, thumbY, x + 3, thumbY + thumbH, 0xAA000000 | (accent & 0xFFFFFF));
    }

    /**
     * Returns the visible height of the buy grid, from 30 to 360 px, measured from the viewport
     * top to the panel bottom or the embed's content bottom, whichever is higher on screen.
     */
    private int leftOfferGridVisibleHeight(int gridY) {
        // At most 360 px, clipped to the panel bottom (and the embed area when embedded).
        int embeddedH = 360;
        int usableBottom = LEFT_ZONE_Y + LEFT_ZONE_H;
        if (embed != null) usableBottom = Math.min(usableBottom, embed.contentH() - 8);
        // The 30 px floor keeps at least one row visible when an embed is very short.
        return Math.max(30, Math.min(embeddedH, usableBottom - leftOfferGridViewportTop(gridY)));
    }

    /**
     * The viewport top is the grid top, or one 30 px row below it when embedded. Items still pack
     * from gridY, so that first row sits hidden until scrolled.
     */
    private int leftOfferGridViewportTop(int gridY) {
        // When embedded, the visible viewport starts one row lower.
        return embed != null ? gridY + 30 : gridY;
    }

    private int leftOfferGridVisibleRows(int visibleGridH) {
        int cellSize = 30;
        // Integer ceiling of the visible height over 30: 333 px gives 12 rows and 30 px gives 1.
        return Math.max(1, (visibleGridH + cellSize - 1) / cellSize);
    }

    /**
     * Number of sell-grid rows to draw: at least TRADE_GRID_ROWS, more if the zone is taller.
     * Standalone this is (467 - 166 - 4) / 28 = 10, so two extra empty rows are drawn under the 8
     * usable ones.
     */
    private int sellGridVisibleRows() {
        int bottom = CENTER_ZONE_Y + CENTER_ZONE_H;
        return Math.max(TRADE_GRID_ROWS, (bottom - centerGridStartY() - 4) / TRADE_GRID_SLOT);
    }

    /**
     * Draws the BUY/SELL tabs, then either the BUY DEAL! button with a scrollable preview of the
     * selected offer or barter, or the SELL DEAL! button with the sell grid. It also writes
     * buyBtnBottom and dealContentHeight, which the scroll code reads.
     */
    private void renderCenterDealZone(GuiGraphics g, int mouseX, int mouseY) {
        int[] theme = traderTheme(TraderData.current().id());
        int col = theme[0];

        // Panel background
        g.fill(CENTER_ZONE_X + 2, CENTER_ZONE_Y + 2, CENTER_ZONE_X + CENTER_ZONE_W + 2, CENTER_ZONE_Y + CENTER_ZONE_H + 2, 0x22000000);
        g.fill(CENTER_ZONE_X, CENTER_ZONE_Y, CENTER_ZONE_X + CENTER_ZONE_W, CENTER_ZONE_Y + CENTER_ZONE_H, 0xCC11181A);
        g.fill(CENTER_ZONE_X, CENTER_ZONE_Y, CENTER_ZONE_X + 3, CENTER_ZONE_Y + CENTER_ZONE_H, 0x44000000 | (col & 0xFFFFFF));

        // Tabs at top of panel
        int tabY = CENTER_ZONE_Y + 4;
        // Tab geometry must match getOfferZoneTabHit: two 114 px tabs starting 4 px inside the
        // zone.
        int tabH = 22;
        int tabW = 114;
        int centerTabMargin = 4;
        int tabStartX = CENTER_ZONE_X + centerTabMargin;
        String[] tabLabels = {t("BUY"), t("SELL")};
        TradeTab[] tabValues = {TradeTab.BUY, TradeTab.SELL};

        for (int i = 0; i < 2; i++) {
            int tx = tabStartX + i * tabW;
            boolean hover = mouseX >= tx && mouseX < tx + tabW && mouseY >= tabY && mouseY < tabY + tabH;
            boolean act = activeTradeTab == tabValues[i];
            int bg = act ? 0xCC1A2A2A : hover ? 0x881E2828 : 0x4411181A;
            g.fill(tx, tabY, tx + tabW, tabY + tabH, bg);
            g.fill(tx, tabY, tx + tabW, tabY + 1, act ? col : 0xFF333333);
            g.drawString(font, tabLabels[i], tx + (tabW - font.width(tabLabels[i])) / 2, tabY + 7, act ? 0xFFFFFFFF : 0xFF667777, false);
        }

        var trader = TraderData.current();
        int playerLevel = trader.getPlayerLevel();

        // Preview content starts 8 px below the scroll view's top.
        int previewY = buyDealContentTop() + 8;

        boolean hasSelection = selectedOfferIndex >= 0;
        boolean showPreview = false;
        int offerPrice = 0;
        var offerCurrency = TraderData.Currency.RUB;
        ItemStack previewStack = ItemStack.EMPTY;
        int minLevel = 1;
        // Track bottom of the buy content, used for the scrollable content height
        buyBtnBottom = previewY + 30;
        // An offer preview needs the BUY tab and an index that is still inside the trader's sells
        // list, so a stale index simply shows nothing.
        if (hasSelection && activeTradeTab == TradeTab.BUY) {
            var trader2 = TraderData.current();
            List<TraderData.Offer> offers = trader2.sells();
            if (selectedOfferIndex >= 0 && selectedOfferIndex < offers.size()) {
                var selOffer = offers.get(selectedOfferIndex);
                previewStack = selOffer.createStack();
                offerPrice = selOffer.priceRubles();
                offerCurrency = selOffer.currency();
                minLevel = selOffer.minLevel();
                showPreview = true;
            }
        }
        // A barter selection is previewed whenever one exists, and takes priority over the offer
        // preview below.
        boolean hasBarterPreview = selectedBarterOffer != null;

        // The BUY button is enabled by barter requirements when a barter is selected, and
        // otherwise by a valid offer selection. Funds are not checked here; the click handler
        // checks them before sending.
        if (activeTradeTab == TradeTab.BUY) {
            // ── DEAL! button: full width of right panel ──
            boolean canDeal = selectedBarterOffer != null
                    ? barterRequirementsMet(selectedBarterOffer)
                    : (selectedOfferIndex >= 0 && showPreview);
            // Only ammo offers read a quantity from the box; every other offer counts as 1.
            int qty = showPreview && previewStack.getItem() instanceof AmmoItem
                    ? getAmmoQuantity(previewStack) : 1;
            // Shows the total for the chosen quantity: 30 rounds at 120 each displays "₽ 3 600" on
            // the button's right.
            String dealPrice = showPreview ? formatPrice(offerPrice * qty, offerCurrency) : "";
            int dealX = buyDealButtonX(), dealY = buyDealButtonY();
            int dealW = buyDealButtonW(), dealH = 18;
            // Hover highlighting is suppressed while the button is disabled.
            boolean dealHover = canDeal && mouseX >= dealX && mouseX < dealX + dealW && mouseY >= dealY && mouseY < dealY + dealH;
            int dealBg = canDeal ? (dealHover ? 0xAA514A15 : 0x88413909) : 0x66333322;
            g.fill(dealX, dealY, dealX + dealW, dealY + dealH, dealBg);
            g.fill(dealX, dealY, dealX + dealW, dealY + 1, canDeal ? col : 0xFF444433);
            g.fill(dealX, dealY + dealH - 1, dealX + dealW, dealY + dealH, 0xFF222222);
            String dealLabel = t("DEAL!");
            g.drawString(font, dealLabel, dealX + (dealW - font.width(dealLabel)) / 2, dealY + 5, canDeal ? 0xFFFFFFFF : 0xFF666666, false);
            if (!dealPrice.isEmpty())
                g.drawString(font, dealPrice, dealX + dealW - font.width(dealPrice) - 8, dealY + 5, canDeal ? 0xFFFFFFFF : 0xFF777777, false);
        }

        // Preview content is drawn inside a scissor and shifted up by dealScroll, in unscrolled
        // coordinates; hover tests therefore add dealScroll to the mouse y.
        boolean scrollingBuyPreview = activeTradeTab == TradeTab.BUY && (hasBarterPreview || (showPreview && !previewStack.isEmpty()));
        int dealTop = buyDealContentTop();
        int dealBottom = buyDealContentBottom();
        // Clamping before drawing keeps a scroll value left from a longer preview from pushing the
        // new content out of view.
        if (scrollingBuyPreview) {
            clampDealScroll();
            g.enableScissor(CENTER_ZONE_X + 10, dealTop, CENTER_ZONE_X + CENTER_ZONE_W - 16, dealBottom);
            g.pose().pushPose();
            g.pose().translate(0, -dealScroll, 0);
        } else {
            // With nothing to preview, the scroll and measured height reset so the next selection
            // starts at the top.
            dealScroll = 0;
            dealContentHeight = 0;
        }

        if (hasBarterPreview) {
            var recipe = selectedBarterOffer;
            // The output stack is built with the recipe's full output count, so the name and icon
            // reflect what the barter gives.
            var outStack = BarterConfigManager.createOutputStack(recipe.outputItemId(), recipe.outputCount());
            int textX = CENTER_ZONE_X + 14;
            int scrollTextW = CENTER_ZONE_W - 42;
            String purchaseLabel = t("Item to purchase: ")
                    + ItemDiscoveryScreenHandler.displayNameString(outStack);
            drawScrollingText(g, purchaseLabel, textX, buyDealContentTop() + 8, scrollTextW, 0xFFAAAAAA);

            // The icon row starts 18 px below the "Item to purchase" label.
            previewY += 18;
            var size = GridItemSizeRegistry.getSize(outStack);
            int iw = Math.max(size.width(), 1), ih = Math.max(size.height(), 1);
            int normalIcon = 30;
            int rawIconW = iw * normalIcon, rawIconH = ih * normalIcon;
            int maxIconW = 146;
            // Wide items are scaled down to 146 px: a 6-wide item is 180 px raw, so the scale is
            // 0.811, the icon 146 px wide and each slot 24 px.
            float fitScale = Math.min(1f, maxIconW / (float) Math.max(1, rawIconW));
            int iconW = Math.round(rawIconW * fitScale), iconH = Math.round(rawIconH * fitScale);
            int gridSlotSize = Math.round(30 * fitScale);
            // The icon is centered 12 px left of the zone's middle, leaving room for the "x" and
            // the quantity box to its right.
            int iconX = CENTER_ZONE_X + (CENTER_ZONE_W - iconW) / 2 - 12;
            for (int dr = 0; dr < ih; dr++)
                for (int dc = 0; dc < iw; dc++)
                    StashRenderer.drawSlot(g, iconX + dc * gridSlotSize, previewY + dr * gridSlotSize, gridSlotSize, gridSlotSize);
            var gridItem = new GridItem(outStack, iw, ih);
            StashRenderer.renderInventoryItem(g, new PlacedItem(gridItem, 0, 0), iconX, previewY, iconW, iconH, null, -1, false, null, false, false);
            drawTradeFirearmShortName(g, outStack, iconX, previewY, iconW);
            // The barter quantity box is static and shows the recipe's output count; it is not
            // editable.
            int qtyBoxW = 34, qtyBoxH = 18;
            int qtyBoxX = iconX + iconW + 26;
            int qtyBoxY = previewY + Math.max(0, (iconH - qtyBoxH) / 2);
            g.drawString(font, "x", iconX + iconW + 10, qtyBoxY + 5, 0xFFAAAAAA, false);
            g.fill(qtyBoxX, qtyBoxY, qtyBoxX + qtyBoxW, qtyBoxY + qtyBoxH, 0x8811181A);
            g.fill(qtyBoxX, qtyBoxY, qtyBoxX + qtyBoxW, qtyBoxY + 1, 0xFF445555);
            g.fill(qtyBoxX, qtyBoxY + qtyBoxH - 1, qtyBoxX + qtyBoxW, qtyBoxY + qtyBoxH, 0xFF223333);
            String qtyTxt = String.valueOf(recipe.outputCount());
            g.drawString(font, qtyTxt, qtyBoxX + (qtyBoxW - font.width(qtyTxt)) / 2, qtyBoxY + 5, 0xFFCCCCCC, false);

            int nameY = previewY + iconH + 4;
            drawScrollingText(g, ItemDiscoveryScreenHandler.displayNameString(outStack), textX, nameY, scrollTextW, 0xFFFFFFFF);
            int warningY = nameY + 24;
            int warningW = 200;
            int warningX = CENTER_ZONE_X + (CENTER_ZONE_W - warningW) / 2;
            int warningH = 32;
            g.fill(warningX, warningY, warningX + warningW, warningY + warningH, 0xAA880000);
            String line1 = "You've purchased this item in quantities of 0 pcs.";
            String line2 = "(Max: " + recipe.outputCount() + ") limited for you in one restock";
            drawCenteredFitText(g, line1, warningX + 4, warningY + 7, warningW - 8, 0xFF110000);
            drawCenteredFitText(g, line2, warningX + 4, warningY + 18, warningW - 8, 0xFF110000);

            int reqY = warningY + warningH + 13;
            String reqLabel = t("This item(s) is required from your stash:");
            drawCenteredFitText(g, reqLabel, textX, reqY, scrollTextW, 0xFFAAAAAA);
            reqY += 22;
            int slotSize = 30;
            int slotGap = 8;
            // Requirement slots are 30 px with 8 px gaps, centered as a row: three inputs span 106
            // px and start at x 334 + (236 - 106) / 2 = 399.
            int requirementCount = Math.max(1, recipe.inputs().size());
            int requirementWidth = requirementCount * slotSize + Math.max(0, requirementCount - 1) * slotGap;
            int reqX = CENTER_ZONE_X + (CENTER_ZONE_W - requirementWidth) / 2;
            boolean allRequirementsMet = true;
            // Any-dogtag inputs resolve to the BEAR dogtag for the icon, while the stock count
            // still matches any dogtag.
            for (int i = 0; i < recipe.inputs().size(); i++) {
                var in = recipe.inputs().get(i);
                var reqItem = barterItem(in.itemId());
                // Stock is counted per input with nested containers, the same way
                // barterRequirementsMet counts it for the button.
                int have = countItemAvailable(in);
                boolean hasIt = have >= in.count();
                if (!hasIt) allRequirementsMet = false;
                var reqStack = new ItemStack(reqItem, in.count());
                int sx = reqX + i * (slotSize + slotGap);
                StashRenderer.drawSlot(g, sx, reqY, slotSize, slotSize);
                if (!reqStack.isEmpty()) {
                    var reqSize = GridItemSizeRegistry.getSize(reqStack);
                    StashRenderer.renderInventoryItem(g, new PlacedItem(new GridItem(reqStack, Math.max(1, reqSize.width()), Math.max(1, reqSize.height())), 0, 0),
                            sx, reqY, slotSize, slotSize, null, -1, false, null, false, false, true);
                }
                // Both numbers are capped at 9999 so the label stays under the 30 px slot; it is
                // green when the stock covers the count.
                String needTxt = Math.min(have, 9999) + "/" + Math.min(in.count(), 9999);
                g.drawString(font, needTxt, sx + (slotSize - font.width(needTxt)) / 2, reqY + slotSize + 3, hasIt ? 0xFF55FF55 : 0xFFCC5555, false);
                if (hasIt) {
                    g.fill(sx + slotSize - 10, reqY + 2, sx + slotSize - 2, reqY + 10, 0xDD111811);
                    g.drawString(font, "✓", sx + slotSize - 9, reqY + 1, 0xFFFFFFFF, false);
                }
                // A dogtag level requirement is printed over the slot's top-left corner as
                // "Lv.N+".
                if (in.minDogtagLevel() > 0) {
                    String dogtagLevel = t("Lv.") + in.minDogtagLevel() + "+";
                    g.drawString(font, dogtagLevel, sx + 2, reqY + 2, hasIt ? 0xFF55FF55 : 0xFFCC5555, false);
                }
            }
            // The content ends just below the count labels; this value becomes dealContentHeight
            // once scrolling is measured.
            buyBtnBottom = reqY + slotSize + 3 + font.lineHeight + 6;
        } else if (showPreview && !previewStack.isEmpty()) {

        // ── Offer preview (single static item in the middle of the buy panel) ──
        int textX = CENTER_ZONE_X + 14;
        // Offer preview, used when no barter is selected; it shares the barter preview's icon
        // sizing and layout.
        int scrollTextW = CENTER_ZONE_W - 42;
        String purchaseLabel = t("Item to purchase: ")
                + ItemDiscoveryScreenHandler.displayNameString(previewStack);
        drawScrollingText(g, purchaseLabel, textX, buyDealContentTop() + 8, scrollTextW, 0xFFAAAAAA);

        // As in the barter preview, the icon row sits 18 px below the label.
        previewY += 18;
        var size = GridItemSizeRegistry.getSize(previewStack);
        int iw = Math.max(size.width(), 1), ih = Math.max(size.height(), 1);
        int normalIcon = 30;
        int rawIconW = iw * normalIcon, rawIconH = ih * normalIcon;
        int maxIconW = 146;
        float fitScale = Math.min(1f, maxIconW / (float) Math.max(1, rawIconW));
        int iconW = Math.round(rawIconW * fitScale), iconH = Math.round(rawIconH * fitScale);
        int gridSlot = Math.round(30 * fitScale);
        int iconX = CENTER_ZONE_X + (CENTER_ZONE_W - iconW) / 2 - 12;
        for (int dr = 0; dr < ih; dr++)
            for (int dc = 0; dc < iw; dc++)
                StashRenderer.drawSlot(g, iconX + dc * gridSlot, previewY + dr * gridSlot, gridSlot, gridSlot);
        var gridItem = new GridItem(previewStack, iw, ih);
        var placedItem = new PlacedItem(gridItem, 0, 0);
        // This call uses the short renderInventoryItem form, where the barter preview passes
        // explicit flags.
        StashRenderer.renderInventoryItem(g, placedItem, iconX, previewY, iconW, iconH);

        int nameY = previewY + iconH + 4;
        String name = ItemDiscoveryScreenHandler.displayNameString(previewStack);
        drawScrollingText(g, name, textX, nameY, scrollTextW, 0xFFFFFFFF);

        // Ammo offers get an editable quantity box, and the displayed price multiplies by its
        // value.
        boolean isAmmoOffer = previewStack.getItem() instanceof AmmoItem;
        int qty = isAmmoOffer ? getAmmoQuantity(previewStack) : 1;
        int qtyBoxW = 34, qtyBoxH = 18;
        int qtyBoxX = iconX + iconW + 26;
        int qtyBoxY = previewY + Math.max(0, (iconH - qtyBoxH) / 2);
        g.drawString(font, "x", iconX + iconW + 10, qtyBoxY + 5, 0xFFAAAAAA, false);
        // The box is rebuilt only when missing or built for another offer, so typed text survives
        // from frame to frame but resets to 1 when the selection changes.
        if (isAmmoOffer) {
            if (ammoQuantityBox == null || ammoQuantityOfferIndex != selectedOfferIndex) {
                ammoQuantityBox = new EditBox(font, qtyBoxX, qtyBoxY, qtyBoxW, qtyBoxH, Component.literal(t("Amount")));
                ammoQuantityBox.setMaxLength(3);
                // The filter rejects any non-digit text, so pasted or programmatic input cannot
                // hold letters.
                ammoQuantityBox.setFilter(value -> value.isEmpty() || value.chars().allMatch(Character::isDigit));
                ammoQuantityBox.setValue("1");
                ammoQuantityOfferIndex = selectedOfferIndex;
            }
            // Restores the 999 cap each frame; normalizeAmmoQuantityBox clamps against it.
            ammoQuantityMax = MAX_AMMO_BUY_QUANTITY;
            // The box is repositioned every frame because the icon position depends on the item's
            // size and scale.
            ammoQuantityBox.setX(qtyBoxX);
            ammoQuantityBox.setY(qtyBoxY);
            ammoQuantityBox.setWidth(qtyBoxW);
            ammoQuantityBox.render(g, mouseX, mouseY, 0.0f);
        } else {
            // Other offers drop the box, so isAmmoQuantityBoxActive turns false and keys go back
            // to the screen; a bordered static "1" is drawn in its place.
            ammoQuantityBox = null;
            ammoQuantityOfferIndex = -1;
            g.fill(qtyBoxX, qtyBoxY, qtyBoxX + qtyBoxW, qtyBoxY + qtyBoxH, 0x8811181A);
            g.fill(qtyBoxX, qtyBoxY, qtyBoxX + qtyBoxW, qtyBoxY + 1, 0xFF445555);
            g.fill(qtyBoxX, qtyBoxY, qtyBoxX + 1, qtyBoxY + qtyBoxH, 0xFF445555);
            g.fill(qtyBoxX, qtyBoxY + qtyBoxH - 1, qtyBoxX + qtyBoxW, qtyBoxY + qtyBoxH, 0xFF223333);
            g.fill(qtyBoxX + qtyBoxW - 1, qtyBoxY, qtyBoxX + qtyBoxW, qtyBoxY + qtyBoxH, 0xFF223333);
            g.drawString(font, "1", qtyBoxX + (qtyBoxW - font.width("1")) / 2, qtyBoxY + 5, 0xFFCCCCCC, false);
        }

        // The centered price is unit price times quantity, in the offer's currency.
        String priceStr = formatPrice(offerPrice * qty, offerCurrency);
        int pw = font.width(priceStr);
        g.drawString(font, priceStr, CENTER_ZONE_X + (CENTER_ZONE_W - pw) / 2, nameY + 11, 0xFF55FF55, false);

        // A red level tag appears when the offer's minimum trader level is above the player's.
        if (minLevel > playerLevel) {
            String lvTxt = "LL" + minLevel;
            g.drawString(font, lvTxt, CENTER_ZONE_X + 8, nameY + 11, 0xFFCC5555, false);
        }

        int extraHeight = 0;
        if (!isAmmoOffer) { ammoQuantityBox = null; ammoQuantityOfferIndex = -1; }
        // The preview is drawn translated by -dealScroll, so the mouse y is shifted back by the
        // same amount before testing it against unscrolled coordinates.
        boolean previewHovered = mouseX >= iconX && mouseX < iconX + iconW && mouseY + dealScroll >= previewY && mouseY + dealScroll < previewY + iconH;
        if (previewHovered) {
            String fullName = ItemDiscoveryScreenHandler.displayNameString(previewStack);
            String priceLine = formatPrice(offerPrice * qty, offerCurrency);
            int ttW = Math.max(font.width(fullName), font.width(priceLine));
            int ttH = minLevel > playerLevel ? 30 : 20;
            int ttX = Math.min(iconX, this.width - ttW - 20);
            // The tooltip goes above the icon only if its top stays at or below y 110, otherwise
            // below the icon.
            int ttY = previewY - ttH - 4 >= 110 ? previewY - ttH - 4 : previewY + iconH + 4;
            if (minLevel > playerLevel) {
                String reqLine = t("Requires LL") + minLevel;
                pendingTooltips.add(new TooltipData(ttX, ttY, ttW, ttH,
                        fullName, 0xFF888888, reqLine, 0xFFCC5555, priceLine, 0xFF55AA55));
            } else {
                pendingTooltips.add(new TooltipData(ttX, ttY, ttW, ttH,
                        fullName, 0xFFFFFFFF, priceLine, 0xFF55FF55, null, 0));
            }
        }
        // Record where the content ends, for the scrollable height.
        buyBtnBottom = nameY + 11 + 14 + extraHeight;
        }

        // The translation and scissor are closed before the scrollbar, so the bar itself stays
        // fixed while content scrolls.
        if (scrollingBuyPreview) {
            g.pose().popPose();
            g.disableScissor();
            // The content height is measured from the view top to buyBtnBottom as left by
            // whichever preview ran; clamping then applies the new range at once.
            dealContentHeight = Math.max(0, buyBtnBottom - dealTop);
            clampDealScroll();
            drawBuyDealScrollbar(g, col);
        }

        // Grid start/size (shared by grid rendering + drag bounds)
        int gx = centerGridStartX(), gy = centerGridStartY();
        // 224 px is 8 columns of 28 px; the drawn height comes from sellGridVisibleRows instead of
        // this value.
        int gw = 224, gh = 224;
        int visibleGridH = sellGridVisibleRows() * TRADE_GRID_SLOT;

        // ── Sell grid (below the DEAL! button) ──
        boolean showGrid = (activeTradeTab == TradeTab.SELL);
        // SELL tab only. The DEAL! button is enabled once the grid holds any item, and shows the
        // sum of the trader's sell prices.
        if (showGrid) {
            String dealLbl = t("DEAL!");
            int total = calculateTradeGridTotal();
            // The currency label comes from the first grid item matching one of the trader's buy
            // offers, or the trader's default when the grid is empty.
            String totalStr = formatPrice(total, calculateTradeGridCurrency());
            int dealX = sellDealButtonX(), dealY = sellDealButtonY();
            int dealW = sellDealButtonW(), dealH = 18;
            boolean gridHasItems = !tradeGrid.getItems().isEmpty();
            boolean dealHover = gridHasItems && mouseX >= dealX && mouseX < dealX + dealW && mouseY >= dealY && mouseY < dealY + dealH;
            int dealBg = gridHasItems ? (dealHover ? 0xAA514A15 : 0x88413909) : 0x66333322;
            g.fill(dealX, dealY, dealX + dealW, dealY + dealH, dealBg);
            g.fill(dealX, dealY, dealX + dealW, dealY + 1, gridHasItems ? col : 0xFF444433);
            g.fill(dealX, dealY + dealH - 1, dealX + dealW, dealY + dealH, 0xFF222222);
            g.drawString(font, dealLbl, dealX + (dealW - font.width(dealLbl)) / 2, dealY + 5, gridHasItems ? 0xFFFFFFFF : 0xFF666666, false);
            g.drawString(font, totalStr, dealX + dealW - font.width(totalStr) - 8, dealY + 5, gridHasItems ? 0xFFFFFFFF : 0xFF777777, false);

            g.fill(gx - 1, gy - 1, gx + gw + 1, gy + visibleGridH + 1, 0x44000000);
            // Rows past the 8 usable ones have no item lookup, so they are drawn as plain slots
            // without hover highlighting.
            for (int r = 0; r < sellGridVisibleRows(); r++)
                for (int c = 0; c < TRADE_GRID_COLS; c++) {
                    int sx = gx + c * TRADE_GRID_SLOT, sy = gy + r * TRADE_GRID_SLOT;
                    // Cells under a placed item skip their slot background so the item icon covers
                    // the area cleanly.
                    PlacedItem covering = r < TRADE_GRID_ROWS ? tradeGrid.getItemAt(c, r) : null;
                    if (covering == null) StashRenderer.drawSlot(g, sx, sy, TRADE_GRID_SLOT, TRADE_GRID_SLOT);
                    if (r < TRADE_GRID_ROWS && covering == null && mouseX >= sx && mouseX < sx + TRADE_GRID_SLOT && mouseY >= sy && mouseY < sy + TRADE_GRID_SLOT)
                        g.fill(sx, sy, sx + TRADE_GRID_SLOT, sy + TRADE_GRID_SLOT, 0x22FFFFFF);
                }
            for (PlacedItem item : tradeGrid.getItems()) {
                int sx = gx + item.getGridX() * TRADE_GRID_SLOT, sy = gy + item.getGridY() * TRADE_GRID_SLOT;
                // Widths are capped at 8 columns and heights at the rows left below the item, so
                // nothing draws outside the 8x8 area.
                int w = Math.min(item.getItem().getWidth(), TRADE_GRID_COLS) * TRADE_GRID_SLOT;
                int h = Math.min(item.getItem().getHeight(), TRADE_GRID_ROWS - item.getGridY()) * TRADE_GRID_SLOT;
                if (item == draggedItem && dragSource == DragSource.TRADE_GRID) continue;
                StashRenderer.renderInventoryItem(g, item, sx, sy, w, h, null, -1, mouseX >= sx && mouseX < sx + w && mouseY >= sy && mouseY < sy + h);
            }
            drawGridBorder(g, gx, gy, gw, visibleGridH);
            if (draggedItem != null && dragSource == DragSource.STASH) {
                // While dragging from the stash, the cell under the cursor gets a green preview
                // when the item fits without overlap; integer division truncates toward zero.
                int pc = (mouseX - gx) / TRADE_GRID_SLOT, pr = (mouseY - gy) / TRADE_GRID_SLOT;
                if (pc >= 0 && pc + draggedItem.getItem().getWidth() <= TRADE_GRID_COLS
                        && pr >= 0 && pr + draggedItem.getItem().getHeight() <= TRADE_GRID_ROWS
                        && tradeGrid.canPlace(draggedItem.getItem(), pc, pr)) {
                    int px = gx + pc * TRADE_GRID_SLOT, py = gy + pr * TRADE_GRID_SLOT;
                    int pw = Math.min(draggedItem.getItem().getWidth(), TRADE_GRID_COLS) * TRADE_GRID_SLOT;
                    int ph = Math.min(draggedItem.getItem().getHeight(), TRADE_GRID_ROWS - pr) * TRADE_GRID_SLOT;
                    g.fill(px, py, px + pw, py + ph, 0x3300FF00);
                    g.fill(px, py, px + pw, py + 1, 0xAAFFFFFF);
                    g.fill(px, py, px + 1, py + ph, 0xAAFFFFFF);
                    g.fill(px, py + ph - 1, px + pw, py + ph, 0xAAFFFFFF);
                    g.fill(px + pw - 1, py, px + pw, py + ph, 0xAAFFFFFF);
                }
            }
        }

        // ── Both tabs have drawn their own DEAL! button above. ──
        if (showGrid) return;
        if (activeTradeTab == TradeTab.BUY) return;

        // Confirm button (below the info, or below the grid for sell)
        int btnYBase = showGrid ? gy + gh : buyBtnBottom;
        boolean gridHasItems = !tradeGrid.getItems().isEmpty();
        boolean canConfirm;
        if (activeTradeTab == TradeTab.SELL) {
            canConfirm = gridHasItems;
        } else if (selectedBarterOffer != null) {
            canConfirm = barterRequirementsMet(selectedBarterOffer);
        } else {
            canConfirm = selectedOfferIndex >= 0;
        }
        String confirmLabel = selectedBarterOffer != null ? t("BUY")
                : (activeTradeTab == TradeTab.BUY ? t("BUY") : t("SELL"));
        int confirmW = font.width(confirmLabel) + 32;
        int confirmH = 18;
        int confirmX = CENTER_ZONE_X + (CENTER_ZONE_W - confirmW) / 2;
        int confirmY = btnYBase + 6;
        boolean confirmHovered = mouseX >= confirmX && mouseX < confirmX + confirmW && mouseY >= confirmY && mouseY < confirmY + confirmH;
        int confirmBg = canConfirm ? (confirmHovered ? col : 0xFF000000 | (col & 0xFEFEFE) >> 1) : 0xFF333333;
        int confirmFg = canConfirm ? 0xFFFFFFFF : 0xFF666666;
        g.fill(confirmX, confirmY, confirmX + confirmW, confirmY + confirmH, confirmBg);
        g.fill(confirmX, confirmY, confirmX + confirmW, confirmY + 1, canConfirm ? col : 0xFF444444);
        g.drawString(font, confirmLabel, confirmX + (confirmW - font.width(confirmLabel)) / 2, confirmY + 5, confirmFg, false);

        // ── Info text below confirm button ──
        int total = calculateTradeGridTotal();
        int infoY = confirmY + confirmH + 4;
        if (selectedBarterOffer != null) {
            boolean ready = barterRequirementsMet(selectedBarterOffer);
            String partCount = t("Requires ") + totalBarterItems(selectedBarterOffer) + " " + t("items");
            String status = ready ? t("READY") : t("MISSING ITEMS");
            g.drawString(font, partCount, CENTER_ZONE_X + 8, infoY, 0xFF666666, false);
            g.drawString(font, status, CENTER_ZONE_X + CENTER_ZONE_W - 8 - font.width(status), infoY, ready ? 0xFF55FF55 : 0xFFCC5555, false);
        } else if (showGrid) {
            String itemCount = t("Items: ") + tradeGrid.getItems().size();
            String priceTxt = "Total: ₽" + formatRubles(total);
            g.drawString(font, itemCount, CENTER_ZONE_X + 8, infoY, 0xFF666666, false);
            g.drawString(font, priceTxt, CENTER_ZONE_X + CENTER_ZONE_W - 8 - font.width(priceTxt), infoY, total > 0 ? 0xFF55FF55 : 0xFF666666, false);
        }

        // Price requirement (show required amount for selected offer + player balance)
        if (selectedOfferIndex >= 0) {
            var trader2 = TraderData.current();
            List<TraderData.Offer> offers = activeTradeTab == TradeTab.BUY ? trader2.sells() : null;
            if (activeTradeTab == TradeTab.BUY && offers != null && selectedOfferIndex < offers.size()) {
                var selOffer = offers.get(selectedOfferIndex);
                int required = selOffer.priceRubles();
                var cur = selOffer.currency();
                String reqStr = formatPrice(required, cur);
                int reqW = font.width(reqStr);
                g.drawString(font, t("Price:"), CENTER_ZONE_X + 8, infoY, 0xFF888888, false);
                g.drawString(font, reqStr, CENTER_ZONE_X + CENTER_ZONE_W - 8 - reqW, infoY, 0xFF55FF55, false);

                int balance = estimatePlayerCurrency(cur);
                String balStr = t("Balance: ") + formatPrice(balance, cur);
                boolean enough = balance >= required;
                g.drawString(font, balStr, CENTER_ZONE_X + 8, infoY + 11, enough ? 0xFF55FF55 : 0xFFCC5555, false);
            }
        }
    }

    // ========================================================================
    //  Trade grid helpers
    // ========================================================================

    private int[] tradeGridCellAt(double mouseX, double mouseY) {
        // Maps a point to a sell-grid cell, or null outside the 8x8 area or on the BUY tab. Mouse
        // (400, 200) gives column floor(60/28) = 2 and row floor(34/28) = 1.
        if (activeTradeTab != TradeTab.SELL) return null;
        int gx = centerGridStartX(), gy = centerGridStartY();
        // Math.floor turns points left of or above the grid into -1 instead of 0, so they are
        // rejected.
        int col = (int) Math.floor((mouseX - gx) / TRADE_GRID_SLOT);
        int row = (int) Math.floor((mouseY - gy) / TRADE_GRID_SLOT);
        if (col < 0 || col >= TRADE_GRID_COLS || row < 0 || row >= TRADE_GRID_ROWS) return null;
        return new int[]{col, row};
    }

    /**
     * A stash item is reserved when its top-left coordinates appear as the source of any sell-grid
     * entry; the check is a linear scan of all sources.
     */
    private boolean isReservedInTradeGrid(PlacedItem item) {
        for (int[] src : tradeItemSources.values()) {
            if (src != null && src[0] == item.getGridX() && src[1] == item.getGridY()) return true;
        }
        return false;
    }

    /**
     * Ctrl-click shortcut on the SELL tab: places the stash item in the first free sell-grid cell,
     * scanning row by row. It returns false if the tab is wrong, the item is already reserved, it
     * is a container with contents, the trader does not buy it, or no cell fits.
     */
    private boolean quickMoveToSellOffer(PlacedItem item) {
        if (item == null || activeTradeTab != TradeTab.SELL || isReservedInTradeGrid(item)) return false;
        var stack = item.getItem().getStack();
        // Containers with contents cannot be sold, so an empty container is the only kind that can
        // be added.
        if (GroundContainerUtil.hasContents(stack, minecraft.level.registryAccess())) return false;
        if (!TraderData.canBuyFromPlayer(TraderData.current(), stack)) return false;
        for (int row = 0; row < TRADE_GRID_ROWS; row++) {
            for (int col = 0; col < TRADE_GRID_COLS; col++) {
                if (!tradeGrid.canPlace(item.getItem(), col, row)) continue;
                tradeGrid.placeItem(new PlacedItem(item.getItem(), col, row));
                // Records the mapping from the sell-grid top-left to the stash top-left, which
                // hides the stash copy and supplies the source at DEAL!.
                tradeItemSources.put(col + "," + row, new int[]{item.getGridX(), item.getGridY()});
                ClientItemActionSounds.playDragEnd(minecraft.player, item.getItem().getStack());
                return true;
            }
        }
        return false;
    }

    // ========================================================================
    //  Stash zone (right)
    // ========================================================================

    private void renderStash(GuiGraphics g, int mouseX, int mouseY) {
        // The panel frame reaches 20 px left of and 30 px above the grid, and is 360 by 455 px.
        int[] theme = traderTheme(TraderData.current().id());
        int col = theme[0];
        int panelX = STASH_X - 20;
        int panelY = STASH_Y - 30;
        int panelW = STASH_COLS * SLOT_SIZE + 30;
        int panelH = STASH_ROWS_VISIBLE * SLOT_SIZE + 35;
        g.fill(panelX + 3, panelY + 2, panelX + panelW + 3, panelY + panelH + 2, 0x22000000);
        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xCC0A0E12);
        g.fill(panelX, panelY, panelX + panelW, panelY + 1, 0x441A2A2A);
        g.fill(panelX, panelY, panelX + 1, panelY + panelH, 0x441A2A2A);
        g.fill(panelX, panelY + panelH - 1, panelX + panelW, panelY + panelH, 0x440E1818);
        g.fill(panelX + panelW - 1, panelY, panelX + panelW, panelY + panelH, 0x440E1818);

        // The title, underline and money totals are drawn here first, then redrawn by
        // maskStashGridOverflow after the grid.
        g.drawString(font, t("STASH"), 590, panelY + 18, 0xFFFFFFFF, false);
        g.fill(590, panelY + 27, 600 + font.width(t("STASH")) - 2, panelY + 28, col);
        renderStashTotalValue(g);

        // The scissor is limited to the 14 visible rows, so items scrolled partly out of view are
        // clipped.
        g.enableScissor(STASH_X, STASH_Y, STASH_X + STASH_COLS * SLOT_SIZE, STASH_Y + STASH_ROWS_VISIBLE * SLOT_SIZE);
        drawStashGrid(g);
        renderPlacedItems(g, mouseX, mouseY);
        // Flushing before removing the scissor makes batched item draws render while the clip is
        // still in place.
        g.flush();
        g.disableScissor();
        // Repaints the frame around the grid with opaque fills after the items, covering any item
        // pixels that reached it, then redraws the title and totals.
        maskStashGridOverflow(g, col);

        // The border goes on after the mask so its 1 px edge outside the grid is not covered.
        drawGridBorder(g, STASH_X, STASH_Y, STASH_COLS * SLOT_SIZE, STASH_ROWS_VISIBLE * SLOT_SIZE);
        drawStashScrollbar(g);
    }

    /**
     * The depth test is disabled for these fills, so they cover item pixels even where items were
     * drawn at a higher z.
     */
    private void maskStashGridOverflow(GuiGraphics g, int accent) {
        int panelX = STASH_X - 20;
        // The top strip reaches down from the tab bar, or from the screen top when the hub hides
        // the bar.
        int panelY = (embed == null || !embed.hideOwnHeader()) ? TAB_BAR_H : 0;
        int panelW = STASH_COLS * SLOT_SIZE + 30;
        int gridRight = STASH_X + STASH_COLS * SLOT_SIZE;
        int gridBottom = STASH_Y + STASH_ROWS_VISIBLE * SLOT_SIZE;
        RenderSystem.disableDepthTest();
        // The strip above the grid, up to the tab bar, or the screen top when it is hidden.
        g.fill(panelX, panelY, panelX + panelW, STASH_Y, 0xFF0A0E12);
        // The left and right strips flank the grid down to its visible bottom; the area below the
        // grid is not repainted.
        g.fill(panelX, STASH_Y, STASH_X, gridBottom, 0xFF0A0E12);
        g.fill(gridRight, STASH_Y, panelX + panelW, gridBottom, 0xFF0A0E12);
        // The title and underline are drawn 12 and 3 px above the grid, and the money totals are
        // redrawn over the fresh background.
        g.drawString(font, t("STASH"), 590, STASH_Y - 12, 0xFFFFFFFF, false);
        g.fill(590, STASH_Y - 3, 600 + font.width(t("STASH")) - 2, STASH_Y - 2, accent);
        renderStashTotalValue(g);
        g.flush();
        RenderSystem.enableDepthTest();
    }

    /**
     * Any-dogtag inputs read "Dogtag", unresolved ids show the raw id, and others use the item's
     * description; a level requirement appends " Lv.N+", as in "Dogtag Lv.5+".
     */
    private static String barterInputName(BarterConfigManager.BarterInput input, Item item) {
        String name = BarterConfigManager.isAnyDogtagInput(input.itemId()) ? "Dogtag" : (item == Items.AIR ? input.itemId() : item.getDescription().getString());
        if (input.minDogtagLevel() > 0) name += " Lv." + input.minDogtagLevel() + "+";
        return name;
    }

    /**
     * Draws only the rows that exist in the stash, so a stash shorter than 14 rows leaves the rest
     * of the viewport empty.
     */
    private void drawStashGrid(GuiGraphics g) {
        var stash = ClientPlayerData.getStash();
        var inv = stash.getStash();
        int totalRows = inv.getHeight();
        for (int row = 0; row < STASH_ROWS_VISIBLE; row++) {
            int actualRow = row + stashScroll;
            if (actualRow >= totalRows) break;
            for (int col = 0; col < STASH_COLS; col++) {
                int sx = STASH_X + col * SLOT_SIZE, sy = STASH_Y + row * SLOT_SIZE;
                StashRenderer.drawSlot(g, sx, sy, SLOT_SIZE, SLOT_SIZE);
            }
        }
    }

    /**
     * Draws the stash items, skipping any whose position is currently in the sell grid, so an item
     * shows in only one of the two places.
     */
    private void renderPlacedItems(GuiGraphics g, int mouseX, int mouseY) {
        var stash = ClientPlayerData.getStash();
        var inv = stash.getStash();

        // Reserved positions use the same "x,y" string form as tradeItemSources keys, giving
        // constant-time lookups per item.
        Set<String> reserved = new HashSet<>();
        for (int[] src : tradeItemSources.values()) {
            if (src != null) reserved.add(src[0] + "," + src[1]);
        }

        for (PlacedItem item : inv.getItems()) {
            if (reserved.contains(item.getGridX() + "," + item.getGridY())) continue;
            int gx = item.getGridX(), gy = item.getGridY() - stashScroll;
            // An item is drawn if any part of it overlaps the 14 visible rows; the scissor trims
            // the rest.
            if (gy + item.getItem().getHeight() <= 0 || gy >= STASH_ROWS_VISIBLE) continue;
            int sx = STASH_X + gx * SLOT_SIZE, sy = STASH_Y + gy * SLOT_SIZE;
            int w = item.getItem().getWidth() * SLOT_SIZE, h = item.getItem().getHeight() * SLOT_SIZE;
            boolean hovered = mouseX >= sx && mouseX < sx + w && mouseY >= sy && mouseY < sy + h;
            StashRenderer.renderInventoryItem(g, item, sx, sy, w, h, "STASH", -1, hovered);

            // Darken items that cannot be sold to the current trader.
            if (activeTradeTab == TradeTab.SELL && !TraderData.canBuyFromPlayer(TraderData.current(), item.getItem().getStack())) {
                // On the SELL tab, items the current trader will not buy are dimmed and, when
                // hovered, explain why in a tooltip.
                g.fill(sx, sy, sx + w, sy + h, 0x88000000);
                if (hovered) {
                    String nm = ItemDiscoveryScreenHandler.displayNameString(item.getItem().getStack());
                    String dis = t("Cannot sell to ") + TraderData.current().name();
                    int ttW = Math.max(font.width(nm), font.width(dis));
                    int ttX = Math.min(sx, this.width - ttW - 20);
                    // The tooltip goes above the item when that stays below the grid top,
                    // otherwise just below it.
                    int ttY = sy - 24 - 4 >= STASH_Y ? sy - 24 - 4 : sy + h + 4;
                    pendingTooltips.add(new TooltipData(ttX, ttY, ttW, 20, nm, 0xFFFF8888, dis, 0xFF888888, null, 0));
                }
            }
        }
    }

    /**
     * Totals every currency inside the stash, including money nested in containers, which is why
     * it can exceed the tab bar's top-level counts.
     */
    private void renderStashTotalValue(GuiGraphics g) {
        if (minecraft == null || minecraft.level == null) return;
        // The running total is a record of longs, so many large stacks cannot overflow before
        // clamping.
        MoneyTotals total = MoneyTotals.EMPTY;
        for (PlacedItem item : ClientPlayerData.getStash().getStash().getItems()) {
            total = total.add(countMoneyInStack(item.getItem().getStack(), minecraft.level.registryAccess()));
        }
        // Each total is clamped to int because formatRubles takes an int.
        String rub = "₽ " + formatRubles(clampToInt(total.rub()));
        String usd = "$ " + formatRubles(clampToInt(total.usd()));
        String eur = "€ " + formatRubles(clampToInt(total.eur()));
        int x = STASH_X + 78, y = STASH_Y - 12;
        g.drawString(font, rub, x, y, 0xFFFFFFFF, false);
        x += font.width(rub) + 18;
        g.drawString(font, usd, x, y, 0xFF9FD7FF, false);
        x += font.width(usd) + 18;
        g.drawString(font, eur, x, y, 0xFFFFD98A, false);
    }

    /**
     * Only clamps the upper end; negative totals pass through unchanged.
     */
    private static int clampToInt(long value) {
        return (int) Math.min(Integer.MAX_VALUE, value);
    }

    /**
     * Immutable per-currency totals; add returns a new record, so EMPTY can be shared safely as
     * the starting value.
     */
    private record MoneyTotals(long rub, long usd, long eur) {
        static final MoneyTotals EMPTY = new MoneyTotals(0, 0, 0);
        MoneyTotals add(MoneyTotals other) {
            return new MoneyTotals(rub + other.rub, usd + other.usd, eur + other.eur);
        }
    }

    /** Recursively counts RUB/USD/EUR items inside a backpack/rig stored in the stash. */
    private MoneyTotals countMoneyInStack(ItemStack stack, RegistryAccess reg) {
        // Money stacks return their stored amount, 0 when absent, and are not opened as
        // containers.
        if (stack.is(ModItems.RUB.get()))
            return new MoneyTotals((int) stack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0), 0, 0);
        if (stack.is(ModItems.USD.get()))
            return new MoneyTotals(0, (int) stack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0), 0);
        if (stack.is(ModItems.EUR.get()))
            return new MoneyTotals(0, 0, (int) stack.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0));
        // Any other stack is opened through GroundContainerUtil and its items are counted
        // recursively with no depth limit; when no inventory comes back, the stack adds nothing.
        var inv = GroundContainerUtil.getInventory(stack, reg);
        if (inv == null) return MoneyTotals.EMPTY;
        MoneyTotals count = MoneyTotals.EMPTY;
        for (var placed : inv.getItems())
            count = count.add(countMoneyInStack(placed.getItem().getStack(), reg));
        return count;
    }

    /**
     * Omitted when the whole stash fits in 14 rows.
     */
    private void drawStashScrollbar(GuiGraphics g) {
        var stash = ClientPlayerData.getStash();
        int totalRows = stash.getStash().getHeight();
        if (totalRows <= STASH_ROWS_VISIBLE) return;
        int barX = STASH_X + STASH_COLS * SLOT_SIZE + 4, barY = STASH_Y, barH = STASH_ROWS_VISIBLE * SLOT_SIZE;
        g.fill(barX, barY, barX + 4, barY + barH, 0x441A2A2A);
        // With 28 rows the thumb covers half of the 420 px bar, 210 px; with 7 of 14 scrollable
        // rows used it sits 105 px down.
        float ratio = (float) STASH_ROWS_VISIBLE / totalRows;
        int handleH = Math.max(10, (int) (barH * ratio));
        int trackH = barH - handleH;
        int handleY = barY + (int) ((float) stashScroll / (totalRows - STASH_ROWS_VISIBLE) * trackH);
        g.fill(barX + 1, handleY, barX + 3, handleY + handleH, 0xFF3A5A5A);
    }

    /**
     * On SELL, the total is the sum of the trader's sell prices for each grid stack. The BUY
     * branch would only add ruble amounts, and the grid is always cleared when switching tabs.
     */
    private int calculateTradeGridTotal() {
        if (tradeGrid.getItems().isEmpty()) return 0;
        var trader = TraderData.current();
        int total = 0;
        for (PlacedItem item : tradeGrid.getItems()) {
            var stack = item.getItem().getStack();
            if (activeTradeTab == TradeTab.BUY) {
                if (stack.is(ModItems.RUB.get()))
                    total += stack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
            } else if (activeTradeTab == TradeTab.SELL) {
                // Each stack's price comes from TraderData.sellPriceFor against the current
                // trader.
                total += TraderData.sellPriceFor(trader, stack);
            }
        }
        return total;
    }

    /**
     * An empty grid uses the trader's default currency; otherwise the first grid item matching one
     * of the trader's buy offers decides, and RUB is the fallback.
     */
    private TraderData.Currency calculateTradeGridCurrency() {
        var tr = TraderData.current();
        if (tradeGrid.getItems().isEmpty()) {
            // The "peacekeeper" trader id defaults to USD, and every other trader defaults to RUB.
            return "peacekeeper".equals(tr.id()) ? TraderData.Currency.USD : TraderData.Currency.RUB;
        }
        for (PlacedItem item : tradeGrid.getItems()) {
            var stack = item.getItem().getStack();
            if (activeTradeTab == TradeTab.SELL) {
                for (TraderData.Offer buyOffer : tr.buys()) {
                    if (stack.getItem() == buyOffer.item().get()) return buyOffer.currency();
                }
            }
        }
        return TraderData.Currency.RUB;
    }

    // ========================================================================
    //  Mouse handling
    // ========================================================================

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Slider drags in the water-use and split popups take priority over everything else.
        if (waterUse.isActive() && waterUse.isDraggingSlider()) {
            waterUse.dragSlider(mouseX, this.width);
            return true;
        }
        if (split.isActive() && split.isDraggingSlider()) {
            split.dragSlider(mouseX, this.width);
            return true;
        }
        // While an item is dragged the event is swallowed, so the container screen's own drag
        // handling never runs; the drop is handled on release.
        if (draggedItem != null) return true;
        return super.mouseDragged(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        // Routes the wheel by region in a fixed order: the stash (including its scrollbar strip),
        // then the BUY preview, then the offer grid, then any open popup.
        var stash = ClientPlayerData.getStash();
        int totalRows = stash.getStash().getHeight();
        // The stash region extends 8 px past the grid to include the scrollbar.
        if (mouseX >= STASH_X && mouseX <= STASH_X + STASH_COLS * SLOT_SIZE + 8) {
            int maxScroll = Math.max(0, totalRows - STASH_ROWS_VISIBLE);
            // A notch down gives deltaY -1, which moves the stash one row down; the result is
            // clamped to the real row count.
            stashScroll = Math.max(0, Math.min(maxScroll, stashScroll - (int) Math.round(deltaY)));
            return true;
        }
        // The preview only takes the wheel while it has something to scroll; otherwise the event
        // falls through to the next region.
        if (activeTradeTab == TradeTab.BUY
                && mouseX >= CENTER_ZONE_X + 10 && mouseX <= CENTER_ZONE_X + CENTER_ZONE_W - 16
                && mouseY >= buyDealContentTop()
                && mouseY <= buyDealContentBottom()) {
            int maxScroll = buyDealMaxScroll();
            if (maxScroll > 0) {
                // Each notch scrolls the preview 18 px.
                dealScroll = Math.max(0, Math.min(maxScroll, dealScroll - (int) Math.round(deltaY) * 18));
                return true;
            }
        }

        // The hit region is the offer grid's nominal rectangle, from its top down to the viewport
        // height.
        int offerGridY = LEFT_ZONE_Y + 4 + LEFT_FILTER_H + 6;
        int offerGridH = leftOfferGridVisibleHeight(offerGridY);
        if (mouseX >= LEFT_ZONE_X && mouseX <= LEFT_ZONE_X + LEFT_ZONE_W
                && mouseY >= offerGridY && mouseY <= offerGridY + offerGridH) {
            // Only floored here; renderBuyZone clamps the upper end on the next frame.
            offerScroll = Math.max(0, offerScroll - (int) Math.round(deltaY));
            return true;
        }
        // Popup scrolling comes after the zone checks, so scrolling over a zone moves that zone
        // even while a popup is open.
        if (waterUse.isActive()) {
            waterUse.scroll(deltaY);
            return true;
        }
        if (split.isActive()) {
            split.scroll(deltaY);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, deltaX, deltaY);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Right-click to open context menu
        if (button == 1) {
            // Right-click during a drag only closes the menu; the drag continues.
            if (draggedItem != null) {
                contextMenu.close();
                return true;
            }
            // A right-click while the menu is open runs the action under the cursor, if any, and
            // closes the menu.
            if (contextMenu.isOpen()) {
                int idx = contextMenuRenderer.getActionAt(contextMenu, mouseX, mouseY);
                if (idx >= 0) executeContextAction(contextMenu.getActions().get(idx));
                contextMenu.close();
                return true;
            }

            // Right-click on our sell grid to remove item
            int[] cell = tradeGridCellAt(mouseX, mouseY);
            // Items in the sell grid get a menu with only REMOVE, so they can be sent back to the
            // stash.
            if (cell != null) {
                var item = tradeGrid.getItemAt(cell[0], cell[1]);
                if (item != null) {
                    ammoPicker.close();
                    // The source is tagged STASH but carries sell-grid coordinates; REMOVE works
                    // on the PlacedItem itself and does not read these coordinates.
                    contextMenu.open(item, item.getItem().getStack(),
                            ContextItemSource.fromGrid(syvilor.gui.stash.drag.DragSource.STASH, item.getGridX(), item.getGridY()),
                            List.of(ContextAction.REMOVE), (int) mouseX, (int) mouseY);
                    return true;
                }
            }

            // Trader offers and barter outputs only offer INSPECT, with no item or source
            // attached.
            ItemStack buyStack = buyZoneStackAt(mouseX, mouseY);
            if (!buyStack.isEmpty()) {
                // Trader offers only get an inspect action
                ammoPicker.close();
                contextMenu.open(null,
                        buyStack,
                        null,
                        List.of(ContextAction.INSPECT),
                        (int) mouseX, (int) mouseY);
                return true;
            }

            // Right-click on stash item
            var r = clickHandler.handleClick(mouseX, mouseY, STASH_X, STASH_Y, SLOT_SIZE, STASH_COLS, STASH_ROWS_VISIBLE, stashScroll, false);
            // Stash items currently in the sell grid get no menu, so no action can act on an item
            // that is about to be sold.
            if (r != null && r.item() != null && !isReservedInTradeGrid(r.item())) {
                ammoPicker.close();
                contextMenu.open(r.item(), r.item().getItem().getStack(),
                        ContextItemSource.fromGrid(syvilor.gui.stash.drag.DragSource.STASH, r.item().getGridX(), r.item().getGridY()),
                        buildTradeContextActions(r.item().getItem().getStack()),
                        (int) mouseX, (int) mouseY);
                return true;
            }
            // A right-click on empty space closes any menu and is consumed.
            contextMenu.close();
            return true;
        }
        // Buttons other than left and right go to the default handling.
        if (button != 0) return super.mouseClicked(mouseX, mouseY, button);

        // Open popups and menus take the click first.
        if (confirmPopup.isOpen()) {
            // An open confirm popup takes every left click: target 1 confirms, anything else
            // cancels.
            int sel = confirmPopupRenderer.getClickTarget(confirmPopup, mouseX, mouseY, width, height);
            if (sel == 1) confirmPopup.confirm(); else confirmPopup.close();
            return true;
        }
        // Choosing an ammo option sends the load request; clicking anywhere closes the picker.
        if (ammoPicker.isOpen()) {
            int idx = ammoPickerRenderer.getHoveredAt(ammoPicker, mouseX, mouseY, font, width, height);
            if (idx >= 0) {
                var opt = ammoPicker.getOptions().get(idx);
                sendLoadSpecificAmmo(opt, ammoPicker.getMagSrc());
            }
            ammoPicker.close();
            return true;
        }
        // A left click on the menu behaves like a right click: it runs the hovered action and
        // always closes the menu.
        if (contextMenu.isOpen()) {
            int idx = contextMenuRenderer.getActionAt(contextMenu, mouseX, mouseY);
            if (idx >= 0) executeContextAction(contextMenu.getActions().get(idx));
            contextMenu.close();
            return true;
        }
        // The water-use and split popups consume left clicks while active, so nothing underneath
        // reacts.
        if (waterUse.isActive()) {
            waterUse.handleClick(mouseX, mouseY, button, this.width, this.height);
            return true;
        }
        if (split.isActive()) {
            split.handleClick(mouseX, mouseY, button, this.width, this.height);
            return true;
        }

        // Trader selection
        int ti = getTraderAt(mouseX, mouseY);
        // Switching traders clears the filter, sell grid, both selections and both scroll
        // positions, since indexes and recipes belong to the previous trader.
        if (ti >= 0) {
            ClientItemActionSounds.playUiClick();
            TraderData.select(ti);
            activeLLFilter = 0;
            tradeGrid.clear();
            tradeItemSources.clear();
            selectedOfferIndex = -1;
            selectedBarterOffer = null;
            offerScroll = 0;
            dealScroll = 0;
            return true;
        }

        // Tab switching by clicking on tab labels
        int tabHit = getOfferZoneTabHit(mouseX, mouseY);
        if (tabHit >= 0) ClientItemActionSounds.playUiClick();
        // Switching tabs resets the same state as switching traders, which returns any sell-grid
        // items to the stash view.
        if (tabHit == 0) {
            activeTradeTab = TradeTab.BUY;
            activeLLFilter = 0;
            tradeGrid.clear();
            tradeItemSources.clear();
            selectedOfferIndex = -1;
            selectedBarterOffer = null;
            offerScroll = 0;
            dealScroll = 0;
            return true;
        }
        if (tabHit == 1) {
            activeTradeTab = TradeTab.SELL;
            activeLLFilter = 0;
            tradeGrid.clear();
            tradeItemSources.clear();
            selectedOfferIndex = -1;
            selectedBarterOffer = null;
            offerScroll = 0;
            dealScroll = 0;
            return true;
        }

        // LL filter by clicking buttons
        int llHit = getLLFilterHit(mouseX, mouseY);
        // Hits on locked level buttons are consumed without a sound or change; ALL (0) is never
        // locked.
        if (llHit >= 0) {
            if (llHit > 0 && llHit > TraderData.current().getPlayerLevel()) return true;
            ClientItemActionSounds.playUiClick();
            activeLLFilter = llHit;
            offerScroll = 0;
            return true;
        }

        // Focusing the box on the screen as well makes it the focused child widget.
        if (activeTradeTab == TradeTab.BUY && isMouseOverAmmoQuantityBox(mouseX, mouseY)) {
            ammoQuantityBox.setFocused(true);
            setFocused(ammoQuantityBox);
            ammoQuantityBox.mouseClicked(mouseX, mouseY, button);
            return true;
        }
        // Any other left click takes focus away, so digit keys return to normal screen handling.
        if (ammoQuantityBox != null) ammoQuantityBox.setFocused(false);

        // ── DEAL! button click (same layout as renderCenterDealZone) ──
        int gridSize = 224;
        // DEAL! hit geometry repeats renderCenterDealZone: the sell button on SELL, the full-width
        // buy button on BUY.
        int gx = centerGridStartX(), gy = centerGridStartY();
        int gw = gridSize, gh = gridSize;
        boolean showGrid = (activeTradeTab == TradeTab.SELL);

        String confirmLabel = selectedBarterOffer != null ? t("BUY")
                : (activeTradeTab == TradeTab.BUY ? t("BUY") : t("DEAL!"));
        int confirmW = showGrid ? sellDealButtonW() : activeTradeTab == TradeTab.BUY ? buyDealButtonW() : font.width(confirmLabel) + 32;
        int confirmH = 18;
        int confirmX = showGrid ? sellDealButtonX() : activeTradeTab == TradeTab.BUY ? buyDealButtonX() : CENTER_ZONE_X + (CENTER_ZONE_W - confirmW) / 2;
        int confirmY = showGrid ? sellDealButtonY() : (activeTradeTab == TradeTab.BUY ? buyDealButtonY() : (buyBtnBottom > 0 ? buyBtnBottom : CENTER_ZONE_Y + 62) + 6);
        // Enablement matches the renderer: grid contents on SELL, barter requirements for a
        // barter, a valid offer index otherwise.
        boolean canConfirm;
        boolean gridHasItems = !tradeGrid.getItems().isEmpty();
        if (activeTradeTab == TradeTab.SELL) {
            canConfirm = gridHasItems;
        } else if (selectedBarterOffer != null) {
            canConfirm = barterRequirementsMet(selectedBarterOffer);
        } else {
            canConfirm = selectedOfferIndex >= 0;
        }
        // Clicks on a disabled DEAL! button fall through to the later handlers.
        if (canConfirm && mouseX >= confirmX && mouseX < confirmX + confirmW && mouseY >= confirmY && mouseY < confirmY + confirmH) {
            ClientItemActionSounds.playUiClick();
            // Collect all sources
            List<int[]> sources = new ArrayList<>();
            // Sources are gathered in tradeGrid item order; entries without a recorded source are
            // left out.
            for (PlacedItem item : tradeGrid.getItems()) {
                String key = item.getGridX() + "," + item.getGridY();
                int[] src = tradeItemSources.get(key);
                if (src != null) sources.add(src);
            }

            var trader = TraderData.current();
            if (selectedBarterOffer != null) {
                // Barters send an empty source list.
                sendBarterPacket(trader.id(), selectedBarterOffer.id(), List.of());
            } else {
                int offerIdx = -1;
                int buyQuantity = 1;
                if (activeTradeTab == TradeTab.BUY) {
                    List<TraderData.Offer> offers = trader.sells();
                    // A stale selection consumes the click without sending anything.
                    if (selectedOfferIndex < 0 || selectedOfferIndex >= offers.size()) return true;
                    offerIdx = selectedOfferIndex;
                    TraderData.Offer selectedOffer = offers.get(offerIdx);
                    ItemStack selectedStack = selectedOffer.createStack();
                    if (selectedStack.getItem() instanceof AmmoItem) {
                        // The box is normalized first so the value sent is the same clamped
                        // quantity the box now shows.
                        normalizeAmmoQuantityBox();
                        buyQuantity = getAmmoQuantity(selectedStack);
                    }
                    // The client refuses a purchase when the top-level stash balance is below
                    // price times quantity; it plays a denied sound and keeps the selection. Money
                    // in containers is not counted in this check.
                    if (estimatePlayerCurrency(selectedOffer.currency()) < selectedOffer.priceRubles() * buyQuantity) {
                        ClientItemActionSounds.playTradeDenied();
                        return true;
                    }
                }
                // SELL trades send offer index -1 and quantity 1, and the server prices the grid's
                // stash sources.
                sendTradePacket(trader, activeTradeTab == TradeTab.BUY, offerIdx, buyQuantity, sources);
            }
            // Local state is cleared right after sending, without waiting for the server's answer;
            // the stash view updates from server data.
            ClientItemActionSounds.playTrade(minecraft.player);
            tradeGrid.clear();
            tradeItemSources.clear();
            selectedOfferIndex = -1;
            selectedBarterOffer = null;
            dealScroll = 0;
            return true;
        }

        // ── Click buy offer ──
        if (mouseX >= LEFT_ZONE_X && mouseX < LEFT_ZONE_X + LEFT_ZONE_W && mouseY >= LEFT_ZONE_Y + 28) {
            // The region starts at the grid top, 28 px below the zone top. Filtering and placement
            // repeat renderBuyZone, so the entry found is the one drawn under the cursor.
            var tr = TraderData.current();
            List<TraderData.Offer> allOffers = tr.sells();
            var offers = new ArrayList<>(allOffers);
            if (activeLLFilter > 0) {
                offers.removeIf(o -> o.minLevel() != activeLLFilter);
            } else {
                offers.removeIf(o -> o.minLevel() > tr.getPlayerLevel());
            }
            var barterRecipes = new ArrayList<>(BarterConfigManager.getForTrader(tr.id()));
            if (activeLLFilter > 0) {
                barterRecipes.removeIf(r -> r.minLevel() != activeLLFilter);
            } else {
                barterRecipes.removeIf(r -> r.minLevel() > tr.getPlayerLevel());
            }

            int gridX = LEFT_ZONE_X, gridY = LEFT_ZONE_Y + 4 + LEFT_FILTER_H + 6;
            int gridSlot = 30;
            // scrollPx uses the current offerScroll, which renderBuyZone clamped on the last
            // frame.
            int scrollPx = offerScroll * gridSlot;
            int gridViewportBottom = leftOfferGridViewportTop(gridY) + leftOfferGridVisibleHeight(gridY);

            // Rebuild placement to find clicked item
            var placed = mouseY < gridViewportBottom ? buildBuyZonePlacement(offers, barterRecipes) : List.<BuyZoneEntry>of();
            // The vertical hit is cut at the viewport bottom, as in buyZoneStackAt.
            for (var e : placed) {
                int px = gridX + e.col() * gridSlot, py = gridY + e.row() * gridSlot - scrollPx;
                int ew = e.w() * gridSlot, eh = e.h() * gridSlot;
                if (mouseX >= px && mouseX < px + ew && mouseY >= py && mouseY < Math.min(py + eh, gridViewportBottom)) {
                    // Selecting anything forces the BUY tab and empties the sell grid.
                    activeTradeTab = TradeTab.BUY;
                    tradeGrid.clear();
                    tradeItemSources.clear();
                    if (e.type == 0) {
                        // The filtered index is mapped back into the unfiltered sells list, the
                        // form selectedOfferIndex uses; clicking the selected offer again clears
                        // it.
                        int originalIdx = allOffers.indexOf(offers.get(e.idx));
                        // Resetting ammoQuantityOfferIndex on either path makes the next preview
                        // rebuild the quantity box at 1.
                        if (selectedOfferIndex == originalIdx) {
                            selectedOfferIndex = -1;
                            selectedBarterOffer = null;
                            ammoQuantityOfferIndex = -1;
                        } else {
                            selectedOfferIndex = originalIdx;
                            selectedBarterOffer = null;
                            ammoQuantityOfferIndex = -1;
                        }
                    } else {
                        var recipe = barterRecipes.get(e.idx);
                        // Recipes toggle the same way by id, and selecting one clears any offer
                        // selection.
                        selectedBarterOffer = (selectedBarterOffer != null && selectedBarterOffer.id().equals(recipe.id())) ? null : recipe;
                        selectedOfferIndex = -1;
                    }
                    // A new selection always starts its preview at the top.
                    dealScroll = 0;
                    return true;
                }
            }
        }

        // Drag from trade grid
        int[] cell = tradeGridCellAt(mouseX, mouseY);
        // Starting a drag from the sell grid removes the item at once; it returns to the grid only
        // if it is dropped on a free cell.
        if (cell != null) {
            var item = tradeGrid.getItemAt(cell[0], cell[1]);
            if (item != null) {
                draggedItem = item;
                dragSource = DragSource.TRADE_GRID;
                // Offsets are stored in half-slot units, (cursor minus item origin) divided by 14,
                // unlike the cell offsets the stash click handler returns.
                dragOffsetX = (int)(mouseX - (centerGridStartX() + item.getGridX() * TRADE_GRID_SLOT)) / (TRADE_GRID_SLOT / 2);
                dragOffsetY = (int)(mouseY - (centerGridStartY() + item.getGridY() * TRADE_GRID_SLOT)) / (TRADE_GRID_SLOT / 2);
                // The source is kept aside so the stash link survives a move inside the grid.
                draggedTradeSource = tradeItemSources.remove(item.getGridX() + "," + item.getGridY());
                tradeGrid.removeItem(item);
                ClientItemActionSounds.playDragStart(minecraft.player, item.getItem().getStack());
                return true;
            }
        }

        // Drag from stash
        if (mouseX >= STASH_X && mouseX < STASH_X + STASH_COLS * SLOT_SIZE && mouseY >= STASH_Y && mouseY < STASH_Y + STASH_ROWS_VISIBLE * SLOT_SIZE) {
            // Ctrl is forwarded to the stash click handler, and on SELL it also triggers the
            // quick-move shortcut.
            var result = clickHandler.handleClick(mouseX, mouseY, STASH_X, STASH_Y, SLOT_SIZE, STASH_COLS, STASH_ROWS_VISIBLE, stashScroll, Screen.hasControlDown());
            if (result != null && result.item() != null) {
                // If the quick move fails, the click falls to the default handling instead of
                // starting a drag.
                if (activeTradeTab == TradeTab.SELL && Screen.hasControlDown())
                    return quickMoveToSellOffer(result.item()) || super.mouseClicked(mouseX, mouseY, button);
                // On SELL, reserved items, non-empty containers and items the trader will not buy
                // cannot be dragged; on BUY any stash item can be picked up, though only the sell
                // grid accepts drops.
                if (activeTradeTab == TradeTab.SELL && isReservedInTradeGrid(result.item())) return super.mouseClicked(mouseX, mouseY, button);
                // In the sell tab, non-empty containers and items the trader won't buy can't be dragged
                if (activeTradeTab==TradeTab.SELL) {
                    if (GroundContainerUtil.hasContents(result.item().getItem().getStack(), minecraft.level.registryAccess()))
                        return super.mouseClicked(mouseX, mouseY, button);
                    if (!TraderData.canBuyFromPlayer(TraderData.current(), result.item().getItem().getStack()))
                        return super.mouseClicked(mouseX, mouseY, button);
                }
                // The stash item itself becomes the drag subject; the stash is not modified, and
                // its copy stays visible until it is placed in the grid.
                draggedItem = result.item();
                dragSource = DragSource.STASH;
                dragOffsetX = result.dragOffsetX();
                dragOffsetY = result.dragOffsetY();
                draggedTradeSource = null;
                // The rotation count starts at 0 so the release logic can undo only rotations made
                // during this drag.
                dragRotations = 0;
                ClientItemActionSounds.playDragStart(minecraft.player, result.item().getItem().getStack());
                return true;
            }
        }

        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Popup slider drags end on any release, and the event goes no further.
        if (waterUse.isActive()) {
            waterUse.stopDragging();
            return true;
        }
        if (split.isActive()) {
            split.stopDragging();
            return true;
        }
        // Without a drag in progress, release goes to the default handling.
        if (draggedItem == null) return super.mouseReleased(mouseX, mouseY, button);

        // Drop onto trade grid
        if (dragSource == DragSource.STASH) {
            // A stash item dropped on a free sell-grid cell is placed there, and its stash
            // position is recorded under the new key.
            int[] cell = tradeGridCellAt(mouseX, mouseY);
            if (cell != null) {
                int c = cell[0], r = cell[1];
                // The explicit row check keeps tall items from reaching past row 8; canPlace
                // handles columns and overlap.
                if (r + draggedItem.getItem().getHeight() <= TRADE_GRID_ROWS
                        && tradeGrid.canPlace(draggedItem.getItem(), c, r)) {
                    tradeGrid.placeItem(new PlacedItem(draggedItem.getItem(), c, r));
                    tradeItemSources.put(c + "," + r, new int[]{draggedItem.getGridX(), draggedItem.getGridY()});
                    ItemStack droppedStack = draggedItem.getItem().getStack();
                    // The drag ends here, so the rotation reset below is skipped; any rotation
                    // stays on the item placed in the grid.
                    draggedItem = null;
                    dragSource = null;
                    ClientItemActionSounds.playDragEnd(minecraft.player, droppedStack);
                    return true;
                }
            }
        }

        // Move between trade grid cells
        if (dragSource == DragSource.TRADE_GRID) {
            // Dropping a sell-grid item back over the stash discards it from the grid; its source
            // was removed at drag start, so the stash copy shows again.
            if (mouseX >= STASH_X && mouseX < STASH_X + STASH_COLS * SLOT_SIZE && mouseY >= STASH_Y && mouseY < STASH_Y + STASH_ROWS_VISIBLE * SLOT_SIZE) {
                draggedItem = null;
                dragSource = null;
                return true;
            }

            // A move inside the grid keeps the stash link only when the new cell fits; otherwise
            // the item leaves the grid and its source is dropped.
            int[] cell = tradeGridCellAt(mouseX, mouseY);
            if (cell != null) {
                int c = cell[0], r = cell[1];
                if (r + draggedItem.getItem().getHeight() <= TRADE_GRID_ROWS
                        && tradeGrid.canPlace(draggedItem.getItem(), c, r)) {
                    tradeGrid.placeItem(new PlacedItem(draggedItem.getItem(), c, r));
                    // The saved source is stored under the new top-left key, so DEAL! still sends
                    // the right stash coordinates.
                    if (draggedTradeSource != null) {
                        tradeItemSources.put(c + "," + r, draggedTradeSource);
                    }
                }
            }
            // Cleared on every path so the next drag cannot inherit a stale source.
            draggedTradeSource = null;
        }

        // A stash item that was not placed goes back to its original orientation.
        if (dragSource == DragSource.STASH) {
            // The code treats each rotate call as swapping width and height, so an odd number of
            // rotations is undone by one more call and an even number needs none.
            if (dragRotations % 2 != 0) draggedItem.getItem().rotate();
        }
        // Any other release cancels the drag: a sell-grid item not re-placed is gone from the
        // grid, and a stash item simply stays where it was.
        dragRotations = 0;
        // Otherwise the drag is dropped.
        draggedItem = null;
        dragSource = null;
        return true;
    }

    /**
     * Starts from the standard stash action list and takes out OPEN, so containers cannot be
     * opened from this screen.
     */
    private List<ContextAction> buildTradeContextActions(ItemStack stack) {
        List<ContextAction> actions = new java.util.ArrayList<>(
                ContextActionBuilder.build(stack, syvilor.gui.stash.drag.DragSource.STASH, true, true));
        actions.remove(ContextAction.OPEN);
        return actions;
    }

    // ── Context menu execution ──

    private void executeContextAction(ContextAction action) {
        // Every action reads the source the menu was opened with; packets carry its kind, grid
        // coordinates, pocket slot and equipment slot so the server can locate the item.
        ContextItemSource src = contextMenu.getSource();
        switch (action) {
            case USE -> {
                // USE consumes a whole food item's uses in one go and sends 99 for anything else.
                // The screen closes unless the item is a consumable.
                int useAmount = getFoodUseAmountForContext(true);
                PacketDistributor.sendToServer(new UseItemPacket(src.source(), src.gridX(), src.gridY(),
                        src.pocketSlot(), src.equipmentSlot(), true, useAmount));
                PlacedItem usedItem = contextMenu.getItem();
                boolean consumable = usedItem != null && EatingHandler.isConsumable(usedItem.getItem().getStack());
                if (!consumable) minecraft.setScreen(null);
            }
            // USE_SINGLE sends one use for food, sends a full-use request with 99 for the listed
            // medical items and kits, and opens the water-use popup for everything else.
            case USE_SINGLE -> {
                PlacedItem usedItem = contextMenu.getItem();
                if (usedItem != null) {
                    if (EatingHandler.isFoodConsumable(usedItem.getItem().getStack())) {
                        PacketDistributor.sendToServer(new UseItemPacket(src.source(), src.gridX(), src.gridY(),
                                src.pocketSlot(), src.equipmentSlot(), false, 1));
                    } else if (usedItem.getItem().getStack().getItem() instanceof SalewaMedkitItem
                            || usedItem.getItem().getStack().getItem() instanceof CarFirstAidKitItem
                            || usedItem.getItem().getStack().getItem() instanceof Ai2MedkitItem
                            || usedItem.getItem().getStack().getItem() instanceof IfakMedkitItem
                            || usedItem.getItem().getStack().getItem() instanceof AfakMedkitItem
                            || usedItem.getItem().getStack().getItem() instanceof GrizzlyMedkitItem
                            || usedItem.getItem().getStack().getItem() instanceof CmsMedkitItem
                            || usedItem.getItem().getStack().getItem() instanceof Surv12Item
                            || usedItem.getItem().getStack().is(ModItems.ANALGIN.get())
                            || usedItem.getItem().getStack().is(ModItems.AUGMENTIN.get())
                            || usedItem.getItem().getStack().is(ModItems.IBUPROFEN.get())
                            || usedItem.getItem().getStack().is(ModItems.VASELINE_BALM.get())
                            || usedItem.getItem().getStack().is(ModItems.GOLDENSTAR_BALM.get())
                            || usedItem.getItem().getStack().is(ModItems.SPLINT.get())
                            || usedItem.getItem().getStack().is(ModItems.ALUMINUM_SPLINT.get())
                            || usedItem.getItem().getStack().is(ModItems.TIGZRESQ_SPLINT.get())
                            || usedItem.getItem().getStack().is(ModItems.BANDAGE.get())
                            || usedItem.getItem().getStack().is(ModItems.ARMY_BANDAGE.get())
                            || usedItem.getItem().getStack().is(ModItems.TOURNIQUET.get())
                            || usedItem.getItem().getStack().is(ModItems.HEMOSTAT.get())
                            || usedItem.getItem().getStack().is(ModItems.CALOK_B.get())) {
                        PacketDistributor.sendToServer(new UseItemPacket(src.source(), src.gridX(), src.gridY(),
                                src.pocketSlot(), src.equipmentSlot(), true, 99));
                    } else {
                        // The remaining items go through a popup where the amount is chosen before
                        // anything is sent.
                        waterUse.begin(usedItem, src.source(), src.gridX(), src.gridY(),
                                src.pocketSlot(), src.equipmentSlot());
                    }
                }
            }
            // Drop and discard act on the same source fields; only DISCARD asks for confirmation
            // first.
            case DROP -> PacketDistributor.sendToServer(new DropItemPacket(src.source(), src.gridX(), src.gridY(),
                    src.pocketSlot(), src.equipmentSlot()));
            // Opens the split popup only when the stack can be split (more than 1). The target
            // equals the source, and the initial amount is half the maximum, so a maximum of 60
            // starts at 30.
            case SPLIT -> {
                PlacedItem item = contextMenu.getItem();
                int max = split.getMaxAmountFor(item);
                if (max > 1) {
                    StashSplitState.SplitTarget tgt = toSplitTarget(src.source());
                    // For pocket items, the pocket slot stands in for the x coordinate in both the
                    // source and target positions.
                    split.begin(item, tgt, tgt,
                            src.source() == syvilor.gui.stash.drag.DragSource.POCKET ? src.pocketSlot() : src.gridX(), src.gridY(),
                            src.source() == syvilor.gui.stash.drag.DragSource.POCKET ? src.pocketSlot() : src.gridX(), src.gridY(),
                            src.pocketSlot(), Math.max(1, max / 2));
                }
            }
            // Chooses the first valid slot that is currently empty, falling back to the item's
            // default slot. Only stash items are equipped; items from other sources are ignored.
            case EQUIP -> {
                PlacedItem eItem = contextMenu.getItem();
                if (eItem != null && eItem.getItem().getStack().getItem() instanceof EquipmentItem eq) {
                    EquipmentSlotType targetSlot = eq.getValidSlots().stream()
                            .filter(es -> {
                                var data = ClientPlayerData.getCharacter().getSlot(es);
                                return data != null && data.isEmpty();
                            })
                            .findFirst().orElseGet(eq::getSlotType);
                    if (src.source() == syvilor.gui.stash.drag.DragSource.STASH) {
                        equipmentHandler.equip(new CharacterSlot(targetSlot, 0, 0, 0, 0), eItem);
                    }
                }
            }
            // Removing both the grid item and its source makes the stash copy visible again on the
            // next frame.
            case REMOVE -> {
                PlacedItem rItem = contextMenu.getItem();
                if (rItem != null) {
                    tradeGrid.removeItem(rItem);
                    tradeItemSources.remove(rItem.getGridX() + "," + rItem.getGridY());
                }
            }
            // The item name is shown upper-cased in the prompt, and the discard packet is sent
            // only if the popup is confirmed.
            case DISCARD -> {
                String name = ItemDiscoveryScreenHandler.displayNameString(contextMenu.getStack()).toUpperCase();
                confirmPopup.open(t("DISCARD ") + name + "?",
                        () -> PacketDistributor.sendToServer(new DiscardItemPacket(src.source(), src.gridX(), src.gridY(),
                                src.pocketSlot(), src.equipmentSlot())));
            }
            // An item counts as equipped only when it sits in the active weapon slot. The reload
            // packet is sent only if the client-side trigger accepts it.
            case RELOAD -> {
                boolean equipped = src.source() == syvilor.gui.stash.drag.DragSource.EQUIPMENT
                    && src.equipmentSlot() == ClientPlayerData.getCharacter().getActiveWeaponSlot();
                if (ClientFirearmHandler.triggerReloadFromInventory(contextMenu.getStack(), equipped))
                    PacketDistributor.sendToServer(new ReloadPacket(src.source(), src.gridX(), src.gridY(),
                        src.pocketSlot(), src.equipmentSlot()));
            }
            // The client detach animation starts before the packet goes out, without waiting for
            // the server.
            case DETACH_MAG -> {
                ClientFirearmHandler.triggerDetachFromInventory(src.equipmentSlot());
                PacketDistributor.sendToServer(new DetachMagPacket(src.source(), src.gridX(), src.gridY(),
                    src.pocketSlot(), src.equipmentSlot()));
            }
            case LOAD_MAG -> openAmmoPicker(src);
            case UNLOAD -> PacketDistributor.sendToServer(new UnloadMagPacket(
                    src.source().ordinal(), src.gridX(), src.gridY(), src.pocketSlot(), src.equipmentSlot()));
            // INSPECT opens a preview of the stack the menu holds, which for trader offers is a
            // freshly built copy.
            case INSPECT -> PreviewManager.open(contextMenu.getStack());
            case INSTALL -> WeaponModInstallTarget.install(contextMenu.getStack(), src);
            default -> {
            }
        }
    }

    /**
     * Returns the use count for a food item, or 1 when wholeStack is false. Non-food items and a
     * missing item return 99, which the server receives as the amount.
     */
    private int getFoodUseAmountForContext(boolean wholeStack) {
        PlacedItem item = contextMenu.getItem();
        if (item == null) return 99;
        var stack = item.getItem().getStack();
        if (!EatingHandler.isFoodConsumable(stack)) return 99;
        return wholeStack ? Math.max(1, EatingHandler.getConsumableUses(stack)) : 1;
    }

    // ── Ammo picker ──

    private void openAmmoPicker(ContextItemSource magSrc) {
        // Nothing opens for a missing magazine or when no compatible ammo is found anywhere.
        ItemStack magStack = contextMenu.getStack();
        if (magStack == null || magStack.isEmpty()) return;
        List<AmmoPickerState.AmmoOption> options = scanAvailableAmmos(magStack);
        if (options.isEmpty()) return;
        // The picker is anchored 5 px right of where the context menu opened.
        ammoPicker.open(magSrc, options, contextMenu.getAnchorX() + 5, contextMenu.getAnchorY());
    }

    /**
     * Collects ammo compatible with the magazine from the stash, rig, backpack and the seven
     * pocket slots, merging stacks of the same item into one option. Each option keeps the
     * location of the first stack found, and the LinkedHashMap preserves that discovery order.
     */
    private List<AmmoPickerState.AmmoOption> scanAvailableAmmos(ItemStack magStack) {
        LinkedHashMap<Item, AmmoPickerState.AmmoOption> map = new LinkedHashMap<>();
        // Coordinates are {source id, x, y, pocket slot}: 0 is the stash, 2 the rig, 3 the
        // backpack and 4 a pocket, with -1 as the pocket slot for grid sources.
        BiConsumer<ItemStack, int[]> add = (stack, coords) -> {
            if (!M9A3Mag17Item.isCompatibleAmmoForMagazine(magStack, stack))
                return;
            var key = stack.getItem();
            // Merging adds the counts but keeps the first location: 30 rounds in the stash and 20
            // of the same type in the rig give one option of 50 that points at the stash stack.
            if (map.containsKey(key)) {
                AmmoPickerState.AmmoOption old = map.get(key);
                map.put(key, new AmmoPickerState.AmmoOption(old.ammoItem(), old.srcId(),
                        old.gridX(), old.gridY(), old.pocketSlot(), old.count() + stack.getCount()));
            } else {
                map.put(key, new AmmoPickerState.AmmoOption(key, coords[0], coords[1], coords[2], coords[3], stack.getCount()));
            }
        };

        var stash = ClientPlayerData.getStash();
        var stashInv = stash.getStash();
        for (PlacedItem pi : stashInv.getItems())
            add.accept(pi.getItem().getStack(), new int[]{0, pi.getGridX(), pi.getGridY(), -1});

        // Rig and backpack grids are read from the equipped item stacks and are not searched into
        // nested containers.
        var rigSlot = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (rigSlot != null && !rigSlot.isEmpty()
                && rigSlot.getItem().getItem().getStack().getItem() instanceof RigItem rItem) {
            var rigInv = RigUtils.getInventory(rigSlot.getItem().getItem().getStack(),
                    rItem.getGridWidth(), rItem.getGridHeight(), minecraft.level.registryAccess());
            for (PlacedItem pi : rigInv.getItems())
                add.accept(pi.getItem().getStack(), new int[]{2, pi.getGridX(), pi.getGridY(), -1});
        }

        var bpSlot = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.BACKPACK);
        if (bpSlot != null && !bpSlot.isEmpty()
                && bpSlot.getItem().getItem().getStack().getItem() instanceof BackpackItem bItem) {
            var bpInv = BackpackUtils.getInventory(bpSlot.getItem().getItem().getStack(),
                    bItem.getGridWidth(), bItem.getGridHeight(), minecraft.level.registryAccess());
            for (PlacedItem pi : bpInv.getItems())
                add.accept(pi.getItem().getStack(), new int[]{3, pi.getGridX(), pi.getGridY(), -1});
        }

        // Pocket indexes 0 to 6 are read; empty pockets return null and are skipped.
        for (int i = 0; i < 7; i++) {
            var pi = ClientPlayerData.getCharacter().getPocketInventory().getItem(i);
            if (pi != null) add.accept(pi.getItem().getStack(), new int[]{4, 0, 0, i});
        }

        return new ArrayList<>(map.values());
    }

    /**
     * Sends the ammo's location and the magazine's location; the magazine's source kind is sent as
     * its enum ordinal.
     */
    private void sendLoadSpecificAmmo(AmmoPickerState.AmmoOption opt, ContextItemSource magSrc) {
        PacketDistributor.sendToServer(new LoadMagPacket(
                opt.srcId(), opt.gridX(), opt.gridY(), opt.pocketSlot(),
                magSrc.source().ordinal(), magSrc.gridX(), magSrc.gridY(), magSrc.pocketSlot()));
    }

    // ── Split helpers ──

    private static StashSplitState.SplitTarget toSplitTarget(syvilor.gui.stash.drag.DragSource source) {
        // Maps a drag source to a split target; EQUIPMENT and any other source fall back to the
        // stash.
        return switch (source) {
            case STASH -> StashSplitState.SplitTarget.STASH;
            case RIG -> StashSplitState.SplitTarget.RIG;
            case BACKPACK -> StashSplitState.SplitTarget.BACKPACK;
            case POCKET -> StashSplitState.SplitTarget.POCKET;
            case POUCH -> StashSplitState.SplitTarget.POUCH;
            default -> StashSplitState.SplitTarget.STASH;
        };
    }

    // ========================================================================
    //  Panel helpers
    // ========================================================================

    private void drawPanel(GuiGraphics g, int x, int y, int w, int h) {
        // Draws a 3 px drop shadow, a translucent body, and lighter top and left edges with darker
        // bottom and right edges.
        g.fill(x + 3, y + 3, x + w + 3, y + h + 3, 0x33000000);
        g.fill(x, y, x + w, y + h, 0xCC0A0E12);
        g.fill(x, y, x + w, y + 1, 0xFF1A2A2A);
        g.fill(x, y, x + 1, y + h, 0xFF1A2A2A);
        g.fill(x, y + h - 1, x + w, y + h, 0xFF0E1818);
        g.fill(x + w - 1, y, x + w, y + h, 0xFF0E1818);
    }

    private void drawSubPanel(GuiGraphics g, int x, int y, int w, int h) {
        // Same framing as drawPanel with a 2 px shadow and a slightly lighter body, for inner
        // panels such as the trader selector.
        g.fill(x + 2, y + 2, x + w + 2, y + h + 2, 0x22000000);
        g.fill(x, y, x + w, y + h, 0xCC11181A);
        g.fill(x, y, x + w, y + 1, 0xFF1A2A2A);
        g.fill(x, y, x + 1, y + h, 0xFF1A2A2A);
        g.fill(x, y + h - 1, x + w, y + h, 0xFF0E1818);
        g.fill(x + w - 1, y, x + w, y + h, 0xFF0E1818);
    }
}
