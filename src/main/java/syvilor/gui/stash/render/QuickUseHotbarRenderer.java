/*
 * Draws and drives a ten-cell quick-use bar and keeps its key bindings in one static array shared
 * by all calls. Cells 0 to 2 always show the holster, sling and back weapon slots. Cells 3 to 9
 * can be bound to a pocket or rig item through bindSlot. Each read of a binding resolves the item
 * again and drops the binding if that item can no longer be used. The bar is drawn either above
 * the taskbar with a label at full opacity, or as a HUD strip that fades out after pulseHud.
 */
package syvilor.gui.stash.render;

import syvilor.character.data.ClientPlayerData;
import syvilor.client.discovery.ItemDiscoveryScreenHandler;
import syvilor.client.grenade.GrenadeCookClientData;
import syvilor.gui.context.ContextAction;
import syvilor.gui.context.ContextActionBuilder;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.medical.BodyPart;
import syvilor.network.context.UseItemPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.lwjgl.glfw.GLFW;

public final class QuickUseHotbarRenderer {

    /**
     * Cell edge in pixels; the full bar width is 10*28 + 9*4 = 316.
     */
    private static final int SLOT = 28;
    private static final int GAP = 4;
    private static final int COUNT = 10;
    private static final int BAR_BG = 0xBB070A08;
    private static final int LABEL_BG = 0xDD1A211B;
    private static final int BORDER = 0xFF4D554C;
    private static final int ACTIVE = 0xFFFFB21A;
    private static final int TEXT = 0xFFD9DED6;
    private static final int MUTED = 0xFF8A9288;
    private static final long HUD_HOLD_MS = 1400L;
    private static final long HUD_FADE_MS = 700L;
    /**
     * Index is the hotbar cell. Entries 0 to 2 stay null because bindSlot refuses them, and stale
     * entries are cleared to null when they are next resolved.
     */
    private static final HotbarBinding[] BINDINGS = new HotbarBinding[COUNT];
    /**
     * Wall-clock end of the HUD fade, in milliseconds; 0 keeps the HUD hidden until the first
     * pulse.
     */
    private static long hudVisibleUntil = 0L;

    /**
     * Where a bound item lives: a pocket slot index for POCKET, or grid coordinates inside the
     * equipped rig for RIG.
     */
    private record HotbarBinding(DragSource source, int gridX, int gridY, int pocketSlot) {}

    private QuickUseHotbarRenderer() {}

    public static void render(GuiGraphics g, Font font, int screenW, int taskbarY) {
        // Uses the same y, taskbarY - SLOT - 8, that hotbarIndexAt tests against, so clicks line
        // up with the drawn cells.
        renderAt(g, font, screenW, taskbarY - SLOT - 8, true, 1.0F);
    }

    public static void renderHud(GuiGraphics g, Font font, int screenW, int y) {
        float alpha = hudAlpha();
        if (alpha <= 0.0F) {
            return;
        }
        renderAt(g, font, screenW, y, false, alpha);
    }

    public static void pulseHud() {
        // Gives 1400 ms at full opacity, then a 700 ms fade; see hudAlpha.
        hudVisibleUntil = System.currentTimeMillis() + HUD_HOLD_MS + HUD_FADE_MS;
    }

    /**
     * Returns {x, y, width, height} of a cell at a fixed y of 38. For example, screenW 400 gives
     * startX (400 - 316) / 2 = 42, so index 3 sits at x = 42 + 3 * 32 = 138.
     */
    public static int[] hudSlotBounds(int screenW, int index) {
        int totalW = COUNT * SLOT + (COUNT - 1) * GAP;
        int startX = (screenW - totalW) / 2;
        int x = startX + index * (SLOT + GAP);
        int y = 38;
        return new int[] { x, y, SLOT, SLOT };
    }

    private static void renderAt(GuiGraphics g, Font font, int screenW, int y, boolean showLabel, float alpha) {
        if (ClientPlayerData.getCharacter() == null) {
            return;
        }
        int totalW = COUNT * SLOT + (COUNT - 1) * GAP;
        int startX = (screenW - totalW) / 2;
        int labelX = startX + 4;
        int labelY = y - 14;
        // With a label, the backdrop starts at the label row, 14 px above the cells; otherwise it
        // starts 3 px above them.
        g.fill(startX - 5, showLabel ? labelY : y - 3, startX + totalW + 5, y + SLOT + 3, withAlpha(BAR_BG, alpha));

        // The label is drawn only by render, where alpha is 1, so its colours are not scaled.
        if (showLabel) {
            g.fill(labelX, labelY, labelX + 78, labelY + 12, LABEL_BG);
            g.fill(labelX, labelY, labelX + 78, labelY + 1, BORDER);
            g.drawString(font, "QUICK USE", labelX + 5, labelY + 2, TEXT, false);
        }

        for (int i = 0; i < COUNT; i++) {
            int x = startX + i * (SLOT + GAP);
            String key = keyFor(i);
            PlacedItem item = itemFor(i);
            boolean activeWeapon = isActiveWeapon(i);
            // The active weapon cell gets an amber border and key badge.
            drawCell(g, font, x, y, key, activeWeapon, alpha);
            if (item != null) {
                StashRenderer.renderInventoryItem(
                    g,
                    item,
                    x + 2,
                    y + 7,
                    SLOT - 4,
                    SLOT - 9,
                    sourceFor(i),
                    pocketSlotFor(i),
                    false,
                    slotTypeFor(i));
            }
            HotbarBinding binding = BINDINGS[i];
            // Overlays the cook indicator when a grenade at this binding's exact location is
            // cooking.
            if (binding != null
                    && GrenadeCookClientData.isCooking(binding.source().name(), binding.gridX(), binding.gridY(), binding.pocketSlot())) {
                GrenadeCookClientData.drawIndicator(g, x + 2, y + 7, SLOT - 4, SLOT - 9);
            }
            drawItemName(g, font, item, x, y + SLOT + 2, alpha);
        }

    }

    public static int hotbarSlotAt(int screenW, int taskbarY, double mouseX, double mouseY) {
        return hotbarIndexAt(screenW, taskbarY, mouseX, mouseY);
    }

    /**
     * Only the digit keys 4 to 9 and 0 map to cells 3 to 9, so GLFW_KEY_0 gives 9. Keys 1 to 3 and
     * any other key give -1.
     */
    public static int hotbarSlotForKey(int key) {
        return switch (key) {
            case GLFW.GLFW_KEY_4 -> 3;
            case GLFW.GLFW_KEY_5 -> 4;
            case GLFW.GLFW_KEY_6 -> 5;
            case GLFW.GLFW_KEY_7 -> 6;
            case GLFW.GLFW_KEY_8 -> 7;
            case GLFW.GLFW_KEY_9 -> 8;
            case GLFW.GLFW_KEY_0 -> 9;
            default -> -1;
        };
    }

    /**
     * Succeeds only for cells 3 to 9, a pocket or rig source, and an item whose context actions
     * include a use action. Otherwise the existing binding is left unchanged.
     */
    public static boolean bindSlot(int index, DragSource source, int gridX, int gridY, int pocketSlot) {
        if (index < 0 || index >= COUNT || source == null) {
            return false;
        }
        if (index < 3) {
            return false;
        }
        if (source != DragSource.POCKET && source != DragSource.RIG) {
            return false;
        }
        PlacedItem item = itemForBinding(source, gridX, gridY, pocketSlot);
        if (!canQuickUse(item, source)) {
            return false;
        }
        BINDINGS[index] = new HotbarBinding(source, gridX, gridY, pocketSlot);
        return true;
    }

    public static boolean quickUseSlot(int index) {
        return quickUseSlot(index, null);
    }

    /**
     * Checks the binding again before sending, so a consumed or moved item clears the binding and
     * nothing is sent.
     */
    public static boolean quickUseSlot(int index, BodyPart targetPart) {
        if (index < 3 || index >= COUNT) {
            return false;
        }
        HotbarBinding binding = BINDINGS[index];
        if (binding == null) {
            return false;
        }
        PlacedItem item = itemForBinding(binding.source(), binding.gridX(), binding.gridY(), binding.pocketSlot());
        if (!canQuickUse(item, binding.source())) {
            BINDINGS[index] = null;
            return false;
        }
        boolean useAll = true;
        // Carries the body part's ordinal when one is given, else 99.
        int amount = targetPart != null ? targetPart.ordinal() : 99;
        PacketDistributor.sendToServer(new UseItemPacket(
            binding.source(),
            binding.gridX(),
            binding.gridY(),
            binding.pocketSlot(),
            null,
            useAll,
            amount));
        return true;
    }

    /**
     * Returns {source ordinal, gridX, gridY, pocketSlot}, the same layout as
     * firstGrenadeInPocketOrRig. It is null unless the cell holds an F1 or M67 grenade.
     */
    public static int[] grenadeBinding(int index) {
        PlacedItem item = boundItem(index);
        if (item == null || !isThrowableGrenade(item)) {
            return null;
        }
        HotbarBinding binding = BINDINGS[index];
        if (binding == null) {
            return null;
        }
        return new int[] { binding.source().ordinal(), binding.gridX(), binding.gridY(), binding.pocketSlot() };
    }

    /**
     * Scans pocket slots 0 to 6 first, then the equipped rig's items in the order the grid lists
     * them. A pocket hit reports grid 0,0 and a rig hit reports pocketSlot 0. Returns null if
     * there is no character, no rig or no client player.
     */
    public static int[] firstGrenadeInPocketOrRig() {
        if (ClientPlayerData.getCharacter() == null) {
            return null;
        }
        for (int i = 0; i < 7; i++) {
            PlacedItem placed = ClientPlayerData.getCharacter().getPocketInventory().getItem(i);
            if (isThrowableGrenade(placed)) {
                return new int[] { DragSource.POCKET.ordinal(), 0, 0, i };
            }
        }
        PlacedItem rigPlaced = equipmentItem(EquipmentSlotType.TACTICAL_RIG);
        if (rigPlaced != null && rigPlaced.getItem().getStack().getItem() instanceof RigItem rig) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null) {
                GridInventory inv = RigUtils.getInventory(
                    rigPlaced.getItem().getStack(),
                    rig.getGridWidth(),
                    rig.getGridHeight(),
                    mc.player.registryAccess());
                for (PlacedItem placed : inv.getItems()) {
                    if (isThrowableGrenade(placed)) {
                        return new int[] { DragSource.RIG.ordinal(), placed.getGridX(), placed.getGridY(), 0 };
                    }
                }
            }
        }
        return null;
    }

    private static boolean isThrowableGrenade(PlacedItem item) {
        if (item == null || item.getItem() == null) {
            return false;
        }
        ItemStack stack = item.getItem().getStack();
        return stack.is(ModItems.F1_GRENADE.get()) || stack.is(ModItems.M67_GRENADE.get());
    }

    public static boolean isBodyPartSelectableSlot(int index) {
        PlacedItem item = boundItem(index);
        // Only medical items mapped to a drag mode in dragModeFor count; any other bound item, or
        // an empty cell, gives false.
        return item != null && dragModeFor(item) != BodyPartsRenderer.DragMode.NONE;
    }

    public static BodyPartsRenderer.DragMode dragModeForSlot(int index) {
        PlacedItem item = boundItem(index);
        return item != null ? dragModeFor(item) : BodyPartsRenderer.DragMode.NONE;
    }

    private static int hotbarIndexAt(int screenW, int taskbarY, double mouseX, double mouseY) {
        int totalW = COUNT * SLOT + (COUNT - 1) * GAP;
        int startX = (screenW - totalW) / 2;
        int y = taskbarY - SLOT - 8;
        // Rows outside the cell band return -1 at once; the loop then finds the column, and the
        // gaps between cells also give -1.
        if (mouseY < y || mouseY >= y + SLOT) {
            return -1;
        }
        for (int i = 0; i < COUNT; i++) {
            int x = startX + i * (SLOT + GAP);
            if (mouseX >= x && mouseX < x + SLOT) {
                return i;
            }
        }
        return -1;
    }

    private static void drawCell(GuiGraphics g, Font font, int x, int y, String key, boolean active, float alpha) {
        int border = active ? ACTIVE : BORDER;
        g.fill(x, y, x + SLOT, y + SLOT, withAlpha(0xCC111611, alpha));
        g.fill(x, y, x + SLOT, y + 1, withAlpha(border, alpha));
        g.fill(x, y + SLOT - 1, x + SLOT, y + SLOT, withAlpha(0xFF202820, alpha));
        g.fill(x, y, x + 1, y + SLOT, withAlpha(border, alpha));
        g.fill(x + SLOT - 1, y, x + SLOT, y + SLOT, withAlpha(0xFF303930, alpha));
        g.fill(x + 2, y + 2, x + 12, y + 12, withAlpha(active ? ACTIVE : 0xFFE9EFE5, alpha));
        // Centres the key text on x + 5, the middle of the 10 px badge drawn just above.
        g.drawString(font, key, x + 5 - font.width(key) / 2, y + 3, withAlpha(active ? 0xFF1C1A0B : 0xFF1A1F1A, alpha), false);
    }

    private static void drawItemName(GuiGraphics g, Font font, PlacedItem item, int x, int y, float alpha) {
        if (item == null) {
            return;
        }
        String name = ItemDiscoveryScreenHandler.displayNameString(item.getItem().getStack());
        // Names wider than 38 px lose one character at a time until name plus "..." fits or 3
        // characters remain, then "..." is appended.
        if (font.width(name) > SLOT + 10) {
            while (name.length() > 3 && font.width(name + "...") > SLOT + 10) {
                name = name.substring(0, name.length() - 1);
            }
            name += "...";
        }
        g.drawString(font, name, x + SLOT / 2 - font.width(name) / 2, y, withAlpha(MUTED, alpha), false);
    }

    private static float hudAlpha() {
        long now = System.currentTimeMillis();
        long remaining = hudVisibleUntil - now;
        if (remaining <= 0L) {
            return 0.0F;
        }
        if (remaining >= HUD_FADE_MS) {
            return 1.0F;
        }
        // Linear fade over the last 700 ms; for example, 350 ms left gives 0.5.
        return Math.max(0.0F, remaining / (float) HUD_FADE_MS);
    }

    /**
     * Scales the colour's own alpha rather than replacing it: BAR_BG alpha 0xBB (187) at 0.5
     * becomes round(93.5) = 94, clamped to 0 to 255.
     */
    private static int withAlpha(int argb, float alpha) {
        int base = (argb >>> 24) & 0xFF;
        int a = Math.max(0, Math.min(255, Math.round(base * alpha)));
        return (argb & 0x00FFFFFF) | (a << 24);
    }

    /**
     * Index 9 shows "0" to match the digit row; every other cell shows index + 1.
     */
    private static String keyFor(int index) {
        return switch (index) {
            case 0 -> "1";
            case 1 -> "2";
            case 2 -> "3";
            case 9 -> "0";
            default -> String.valueOf(index + 1);
        };
    }

    /**
     * A live binding wins; otherwise cells 0 to 2 show whatever is in their weapon slot. The
     * caller must ensure a character exists, because equipmentItem does not check.
     */
    private static PlacedItem itemFor(int index) {
        PlacedItem bound = boundItem(index);
        if (bound != null) {
            return bound;
        }
        return switch (index) {
            case 0 -> equipmentItem(EquipmentSlotType.HOLSTER);
            case 1 -> equipmentItem(EquipmentSlotType.ON_SLING);
            case 2 -> equipmentItem(EquipmentSlotType.ON_BACK);
            default -> null;
        };
    }

    private static PlacedItem boundItem(int index) {
        HotbarBinding binding = BINDINGS[index];
        if (binding == null || ClientPlayerData.getCharacter() == null) {
            return null;
        }
        // This check also runs during rendering, so a binding whose item has gone or is no longer
        // usable is removed the next frame.
        PlacedItem item = itemForBinding(binding.source(), binding.gridX(), binding.gridY(), binding.pocketSlot());
        if (!canQuickUse(item, binding.source())) {
            BINDINGS[index] = null;
            return null;
        }
        return item;
    }

    private static PlacedItem itemForBinding(DragSource source, int gridX, int gridY, int pocketSlot) {
        if (source == null || ClientPlayerData.getCharacter() == null) {
            return null;
        }
        return switch (source) {
            case POCKET -> ClientPlayerData.getCharacter().getPocketInventory().getItem(pocketSlot);
            case RIG -> rigItemAt(gridX, gridY);
            default -> null;
        };
    }

    /**
     * An item is quick-usable exactly when the context menu for its stack and source, built with
     * both flags false, offers USE or USE_SINGLE. Empty stacks are rejected first.
     */
    private static boolean canQuickUse(PlacedItem item, DragSource source) {
        if (item == null || item.getItem() == null || item.getItem().getStack().isEmpty()) {
            return false;
        }
        return ContextActionBuilder.build(item.getItem().getStack(), source, false, false).stream()
            .anyMatch(action -> action == ContextAction.USE || action == ContextAction.USE_SINGLE);
    }

    /**
     * First-aid kits, bandages, tourniquets, hemostats and CALOK-B share the SALEWA mode. CMS,
     * SURV12 and the splints have their own modes, and every other item gives NONE.
     */
    private static BodyPartsRenderer.DragMode dragModeFor(PlacedItem item) {
        if (item == null || item.getItem() == null) {
            return BodyPartsRenderer.DragMode.NONE;
        }
        ItemStack stack = item.getItem().getStack();
        if (stack.is(ModItems.SALEWA.get()) || stack.is(ModItems.IFAK.get())
            || stack.is(ModItems.AFAK.get()) || stack.is(ModItems.GRIZZLY.get())
            || stack.is(ModItems.CAR_FIRST_AID_KIT.get()) || stack.is(ModItems.AI2.get())) {
            return BodyPartsRenderer.DragMode.SALEWA;
        }
        if (stack.is(ModItems.BANDAGE.get()) || stack.is(ModItems.ARMY_BANDAGE.get())
            || stack.is(ModItems.TOURNIQUET.get()) || stack.is(ModItems.HEMOSTAT.get())
            || stack.is(ModItems.CALOK_B.get())) {
            return BodyPartsRenderer.DragMode.SALEWA;
        }
        if (stack.is(ModItems.CMS.get())) {
            return BodyPartsRenderer.DragMode.CMS;
        }
        if (stack.is(ModItems.SURV12.get())) {
            return BodyPartsRenderer.DragMode.SURV12;
        }
        if (stack.is(ModItems.SPLINT.get()) || stack.is(ModItems.ALUMINUM_SPLINT.get())
            || stack.is(ModItems.TIGZRESQ_SPLINT.get())) {
            return BodyPartsRenderer.DragMode.SPLINT;
        }
        return BodyPartsRenderer.DragMode.NONE;
    }

    private static PlacedItem rigItemAt(int gridX, int gridY) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) {
            return null;
        }
        PlacedItem rigPlaced = equipmentItem(EquipmentSlotType.TACTICAL_RIG);
        if (rigPlaced == null || !(rigPlaced.getItem().getStack().getItem() instanceof RigItem rig)) {
            return null;
        }
        // Reads the rig's grid from its stack with the rig's own width and height on each call, so
        // a swapped rig yields its own contents.
        GridInventory inventory = RigUtils.getInventory(rigPlaced.getItem().getStack(), rig.getGridWidth(), rig.getGridHeight(), mc.player.registryAccess());
        return inventory.getItemAt(gridX, gridY);
    }

    private static PlacedItem equipmentItem(EquipmentSlotType slot) {
        // Precondition: a character must be present; callers check ClientPlayerData.getCharacter()
        // first.
        EquipmentSlotData data = ClientPlayerData.getCharacter().getSlot(slot);
        return data != null && !data.isEmpty() ? data.getItem() : null;
    }

    private static boolean hasHudActiveItem() {
        if (ClientPlayerData.getCharacter() == null) {
            return false;
        }
        EquipmentSlotType activeSlot = ClientPlayerData.getCharacter().getActiveWeaponSlot();
        if (activeSlot != null && equipmentItem(activeSlot) != null) {
            return true;
        }
        for (int i = 0; i < COUNT; i++) {
            if (boundItem(i) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only cells 0 to 2 map to a slot, and the amber highlight needs that slot to be a weapon slot
     * and the character's active one.
     */
    private static boolean isActiveWeapon(int index) {
        EquipmentSlotType slot = slotTypeFor(index);
        return slot != null
            && slot.getCategory() == EquipmentSlotType.Category.WEAPON
            && ClientPlayerData.getCharacter().getActiveWeaponSlot() == slot;
    }

    private static String sourceFor(int index) {
        HotbarBinding binding = BINDINGS[index];
        return binding != null ? binding.source().name() : null;
    }

    private static int pocketSlotFor(int index) {
        HotbarBinding binding = BINDINGS[index];
        // Gives -1 for rig bindings and for unbound cells, since only pocket bindings carry a slot
        // index.
        return binding != null && binding.source() == DragSource.POCKET ? binding.pocketSlot() : -1;
    }

    private static EquipmentSlotType slotTypeFor(int index) {
        return switch (index) {
            case 0 -> EquipmentSlotType.HOLSTER;
            case 1 -> EquipmentSlotType.ON_SLING;
            case 2 -> EquipmentSlotType.ON_BACK;
            default -> null;
        };
    }
}
