package syvilor.gui.stash;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.gui.stash.render.RendererY;
import syvilor.gui.stash.render.StashRenderer;
import syvilor.inventory.equipment.CharacterSlot;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackSlot;
import syvilor.items.equipment.pouch.PouchCell;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchSlot;
import syvilor.items.equipment.rigs.RigCell;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigSlot;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;

/**
 * Hit-tests the stash grid and the right panel (rig, pockets, backpack, pouch, equipment slots)
 * against the positions StashRenderer draws them at. Right-panel positions move up by the panel
 * scroll: the rig grid starts at (380, 80), the backpack grid at (380, 210 + RendererY.getrigY()),
 * the pouch grid at (380, RendererY.getPouchContentTopY()), pockets at StashRenderer.getPocketsY(),
 * all in 30 px cells. The stash grid starts at (605, 50).
 */
public class StashHoverDetector {

    private static final int CELL = StashRenderer.POCKET_SLOT_SIZE;
    private static final int GRID_X = 380;
    private static final int RIG_Y = 80;
    private static final int BACKPACK_Y = 210;
    private static final int STASH_X = 605;
    private static final int STASH_Y = 50;
    private static final int STASH_COLS = 11;

    private final Minecraft minecraft;

    /** The renderer is the one the screen draws with; positions come from its statics. */
    public StashHoverDetector(Minecraft minecraft, StashRenderer renderer) {
        this.minecraft = minecraft;
    }

    // ── Stash ────────────────────────────────────────────────────────────

    /** The stash item covering the cell under the cursor, among the visible rows. */
    public PlacedItem getHoveredItem(int mouseX, int mouseY, int stashScroll, int visibleRows) {
        if (mouseX < STASH_X || mouseY < STASH_Y) return null;
        int col = (mouseX - STASH_X) / CELL;
        int row = (mouseY - STASH_Y) / CELL;
        if (col >= STASH_COLS || row >= visibleRows) return null;
        return ClientPlayerData.getStash().getStash().getItemAt(col, row + stashScroll);
    }

    // ── Equipment slots ──────────────────────────────────────────────────

    /** Rig, backpack and pouch boxes move with the panel like StashRenderer draws them. */
    public CharacterSlot getHoveredCharacterSlot(double mouseX, double mouseY, List<CharacterSlot> slots, int rightPanelScroll) {
        for (CharacterSlot slot : slots) {
            int y = switch (slot.type()) {
                case TACTICAL_RIG -> slot.y() - rightPanelScroll;
                case BACKPACK -> slot.y() - rightPanelScroll + RendererY.getrigY();
                case POUCH -> RendererY.getPouchContentTopY() - rightPanelScroll;
                default -> slot.y();
            };
            if (mouseX >= slot.x() && mouseX < slot.x() + slot.width()
                    && mouseY >= y && mouseY < y + slot.height()) {
                return slot;
            }
        }
        return null;
    }

    // ── Items in the worn containers and pockets ─────────────────────────

    public PlacedItem getHoveredRigItem(double mouseX, double mouseY, int rightPanelScroll) {
        return itemAt(getRigInventoryClient(), mouseX, mouseY, RIG_Y - rightPanelScroll);
    }

    public PlacedItem getHoveredBackpackItem(double mouseX, double mouseY, int rightPanelScroll) {
        return itemAt(getBackpackInventoryClient(), mouseX, mouseY, backpackTop(rightPanelScroll));
    }

    public PlacedItem getHoveredPouchItem(double mouseX, double mouseY, int rightPanelScroll) {
        return itemAt(getPouchInventoryClient(), mouseX, mouseY, pouchTop(rightPanelScroll));
    }

    public PlacedItem getHoveredPocketItem(double mouseX, double mouseY, int rightPanelScroll) {
        int slot = getHoveredPocketSlot(mouseX, mouseY, rightPanelScroll);
        CharacterData character = ClientPlayerData.getCharacter();
        return slot < 0 || character == null ? null : character.getPocketInventory().getItem(slot);
    }

    /** The pocket slot under the cursor (0..6), or -1. Bounds are inclusive, as in the drop highlight. */
    public int getHoveredPocketSlot(double mouseX, double mouseY, int rightPanelScroll) {
        if (ClientPlayerData.getCharacter() == null) return -1;
        int y = StashRenderer.getPocketsY() - rightPanelScroll;
        for (int i = 0; i < 7; i++) {
            int x = StashRenderer.pocketSlotX(i);
            if (mouseX >= x && mouseX <= x + CELL && mouseY >= y && mouseY <= y + CELL) return i;
        }
        return -1;
    }

    // ── Cells, for drops ─────────────────────────────────────────────────

    public RigCell getHoveredRigCell(double mouseX, double mouseY, int rightPanelScroll) {
        return getHoveredRigCell(mouseX, mouseY, rightPanelScroll, 0, 0);
    }

    /**
     * The rig cell where an item held by its centre would put its top-left: the cell under the
     * cursor less the offsets. Null unless that cell lies in a rig slot.
     */
    public RigCell getHoveredRigCell(double mouseX, double mouseY, int rightPanelScroll, int offsetX, int offsetY) {
        if (!(wornStack(EquipmentSlotType.TACTICAL_RIG).getItem() instanceof RigItem rig)) return null;
        int gx = (int) Math.floor((mouseX - GRID_X) / CELL) - offsetX;
        int gy = (int) Math.floor((mouseY - (RIG_Y - rightPanelScroll)) / CELL) - offsetY;
        for (RigSlot slot : rig.getLayout()) {
            if (inSlot(gx, gy, slot.x(), slot.y(), slot.width(), slot.height())) return new RigCell(gx, gy);
        }
        return null;
    }

    public int[] getHoveredBackpackCell(double mouseX, double mouseY, int rightPanelScroll) {
        return getHoveredBackpackCell(mouseX, mouseY, rightPanelScroll, 0, 0);
    }

    /** As getHoveredRigCell for the backpack; {x, y} or null. */
    public int[] getHoveredBackpackCell(double mouseX, double mouseY, int rightPanelScroll, int offsetX, int offsetY) {
        if (!(wornStack(EquipmentSlotType.BACKPACK).getItem() instanceof BackpackItem backpack)) return null;
        int gx = (int) Math.floor((mouseX - GRID_X) / CELL) - offsetX;
        int gy = (int) Math.floor((mouseY - backpackTop(rightPanelScroll)) / CELL) - offsetY;
        for (BackpackSlot slot : backpack.getLayout()) {
            if (inSlot(gx, gy, slot.x(), slot.y(), slot.width(), slot.height())) return new int[] { gx, gy };
        }
        return null;
    }

    public PouchCell getHoveredPouchCell(double mouseX, double mouseY, int rightPanelScroll) {
        return getHoveredPouchCell(mouseX, mouseY, rightPanelScroll, 0, 0);
    }

    /** As getHoveredRigCell for the pouch. */
    public PouchCell getHoveredPouchCell(double mouseX, double mouseY, int rightPanelScroll, int offsetX, int offsetY) {
        if (!(wornStack(EquipmentSlotType.POUCH).getItem() instanceof PouchItem pouch)) return null;
        int gx = (int) Math.floor((mouseX - GRID_X) / CELL) - offsetX;
        int gy = (int) Math.floor((mouseY - pouchTop(rightPanelScroll)) / CELL) - offsetY;
        for (PouchSlot slot : pouch.getLayout()) {
            if (inSlot(gx, gy, slot.x(), slot.y(), slot.width(), slot.height())) return new PouchCell(gx, gy);
        }
        return null;
    }

    // ── Client copies of the worn grids ──────────────────────────────────

    /** Decoded from the worn rig; null without one. Changes to it are not kept. */
    public GridInventory getRigInventoryClient() {
        return wornInventory(EquipmentSlotType.TACTICAL_RIG);
    }

    public GridInventory getBackpackInventoryClient() {
        return wornInventory(EquipmentSlotType.BACKPACK);
    }

    public GridInventory getPouchInventoryClient() {
        return wornInventory(EquipmentSlotType.POUCH);
    }

    private GridInventory wornInventory(EquipmentSlotType type) {
        ItemStack stack = wornStack(type);
        if (stack.isEmpty() || minecraft.level == null) return null;
        return GroundContainerUtil.getInventory(stack, minecraft.level.registryAccess());
    }

    private static ItemStack wornStack(EquipmentSlotType type) {
        CharacterData character = ClientPlayerData.getCharacter();
        if (character == null) return ItemStack.EMPTY;
        EquipmentSlotData slot = character.getSlot(type);
        return slot == null || slot.isEmpty() ? ItemStack.EMPTY : slot.getItem().getItem().getStack();
    }

    private static int backpackTop(int rightPanelScroll) {
        return BACKPACK_Y + RendererY.getrigY() - rightPanelScroll;
    }

    private static int pouchTop(int rightPanelScroll) {
        return RendererY.getPouchContentTopY() - rightPanelScroll;
    }

    private static PlacedItem itemAt(GridInventory grid, double mouseX, double mouseY, int top) {
        if (grid == null || mouseX < GRID_X || mouseY < top) return null;
        return grid.getItemAt((int) ((mouseX - GRID_X) / CELL), (int) ((mouseY - top) / CELL));
    }

    private static boolean inSlot(int gx, int gy, int x, int y, int w, int h) {
        return gx >= x && gx < x + w && gy >= y && gy < y + h;
    }
}
