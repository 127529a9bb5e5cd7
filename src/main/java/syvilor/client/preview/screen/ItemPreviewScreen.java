/*
 * Draws a floating inspection panel for one item stack on top of a parent screen, and lets the
 * player work with a weapon's magazine, chambered round and mod slots from inside it. Each frame
 * the parent is drawn first and the depth buffer is cleared. Then a layout picked from the cached
 * PreviewData draws a header with a close box, a 3D model viewport driven by the shared camera,
 * stat rows and a wrapped description. Clicks are tried in a fixed order: context menu, close box,
 * mod-slot hits, header drag, viewport. Anything left over goes to the parent, and a parent drag
 * is remembered so that its release can land on a slot. Each edit sends a packet to the server,
 * applies the same change to the local stack, clears the preview cache, and holds off reading the
 * source stack for 20 ticks.
 */
package syvilor.client.preview.screen;

import com.mojang.blaze3d.platform.GlStateManager;

import syvilor.character.data.ClientPlayerData;
import syvilor.client.ClientFirearmHandler;
import syvilor.client.preview.camera.PreviewCamera;
import syvilor.client.preview.drag.PreviewDragProvider;
import syvilor.client.preview.drag.PreviewStashDropProvider;
import syvilor.client.preview.input.MouseInputController;
import syvilor.client.preview.manager.PreviewManager;
import syvilor.client.preview.model.PreviewData;
import syvilor.client.preview.panel.InfoPanel;
import syvilor.client.preview.render.PreviewRenderer;
import syvilor.component.ModDataComponents;
import syvilor.gui.context.ContextAction;
import syvilor.gui.context.ContextItemSource;
import syvilor.gui.context.ContextMenuRenderer;
import syvilor.gui.context.ContextMenuState;
import syvilor.gui.stash.drag.DragSource;
import syvilor.gui.stash.render.StashRenderer;
import syvilor.gui.stash.render.TooltipRenderer;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.ItemShortNameRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.tool.DogtagItem;
import syvilor.items.tool.StashContainerItem;
import syvilor.items.weaponmod.ModHost;
import syvilor.items.weaponmod.ModPath;
import syvilor.network.firearm.DetachMagPacket;
import syvilor.network.firearm.PreviewSlotToStashPacket;
import syvilor.network.firearm.ReloadWithMagPacket;
import syvilor.network.firearm.UnloadMagPacket;
import syvilor.network.firearm.WeaponModSlotPacket;
import syvilor.repair.RepairSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.util.Mth;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.opengl.GL11;

public class ItemPreviewScreen extends Screen {

    // Panel dimensions
    private static final int PANEL_W = 450;
    /**
     * Smallest height for the generic layout. genericPanelHeight never returns less than this, and
     * it also returns this value while the font is not yet available.
     */
    private static final int PANEL_H = 315;
    private static final int AMMO_PANEL_W = 620;
    private static final int AMMO_PANEL_H = 460;
    private static final int AMMO_COMPACT_PANEL_W = 460;
    private static final int AMMO_COMPACT_PANEL_H = 315;
    private static final int MAG_COMPACT_PANEL_W = 460;
    private static final int MAG_COMPACT_PANEL_H = 330;
    private static final int CONSUMABLE_PANEL_W = 460;
    private static final int CONSUMABLE_PANEL_H = 305;
    private static final int MEDICAL_PANEL_W = 460;
    private static final int MEDICAL_PANEL_H = 315;
    private static final int BACKPACK_PANEL_W = 460;
    private static final int BACKPACK_PANEL_H = 315;
    private static final int RIG_PANEL_W = 460;
    private static final int RIG_PANEL_H = 305;
    private static final int MELEE_PANEL_W = 460;
    private static final int MELEE_PANEL_H = 310;
    private static final int GUN_PANEL_W = 460;
    private static final int GUN_PANEL_H = 365;
    private static final int HELMET_PANEL_W = 360;
    private static final int HELMET_PANEL_H = 335;
    /**
     * Height of the title strip. Each layout starts its viewport directly below it, and both the
     * close-box hit test in mouseClicked and the firearm slot hit test in modSlotAt count their
     * offsets from the bottom of this strip.
     */
    private static final int HEADER_H        = 24;

    /**
     * Viewport height for the generic layout. The per-category viewport heights are used twice:
     * once by their render method, and again in the chain in mouseClicked that decides whether a
     * press rotates the camera. The two uses must stay equal.
     */
    private static final int VIEWPORT_H      = 195;
    private static final int AMMO_VIEWPORT_H = 230;
    private static final int AMMO_COMPACT_VIEWPORT_H = 145;
    private static final int MAG_COMPACT_VIEWPORT_H = 160;
    private static final int CONSUMABLE_VIEWPORT_H = 180;
    private static final int MEDICAL_VIEWPORT_H = 180;
    private static final int BACKPACK_VIEWPORT_H = 205;
    private static final int RIG_VIEWPORT_H = 195;
    private static final int MELEE_VIEWPORT_H = 175;
    private static final int GUN_VIEWPORT_H = 145;
    private static final int HELMET_VIEWPORT_H = 150;
    /**
     * Vertical pitch between button rows in the two larger action-row layouts.
     */
    private static final int WIDGET_ROW_H    = 24;
    /**
     * Side of the square close box. mouseClicked rebuilds the same rectangle from this size to
     * detect a press on it.
     */
    private static final int CLOSE_BTN_SIZE  = 16;

    private final Screen parent;
    /**
     * Not final. It is replaced by refreshStackFromSource and edited in place by the install,
     * remove, detach and reload paths. It is also the key for every PreviewManager cache lookup,
     * so each edit is followed by clearing the cache.
     */
    private ItemStack stack;
    // Where the item came from; used to re-read the live ItemStack on tick.
    private final ContextItemSource itemSource;

    /**
     * The camera is shared: mouseInput turns drags and the wheel into camera changes, tick
     * advances it, and each layout passes it to the renderer.
     */
    private final PreviewCamera     camera     = new PreviewCamera();
    private final MouseInputController mouseInput = new MouseInputController(camera);

    private final PreviewRenderer renderer = new PreviewRenderer();
    private final InfoPanel       infoPanel = new InfoPanel();
    private final ContextMenuState contextMenu = new ContextMenuState();
    private final ContextMenuRenderer contextMenuRenderer = new ContextMenuRenderer();

    /**
     * Top-left corner of the panel. init sets it from the centred, cascaded position. A header
     * drag moves it, clamped so the whole panel stays on screen.
     */
    private int panelX;
    private int panelY;

    private Button resetCamButton;
    private Button autoRotateButton;
    private Button favoriteButton;

    // Drag the info panel by its header.
    private boolean  draggingPanel;
    /**
     * Set by a left press on a filled magazine slot. While it is set, drags are swallowed, the
     * slot tooltip is hidden and the magazine item follows the cursor. A left release then either
     * moves the magazine to the stash or detaches it.
     */
    private boolean  draggingPreviewMagazine;
    /**
     * Full slot id of the installed mod being dragged out of the strip, or null when no mod drag
     * is active. It is cleared on left release before the drop is resolved.
     */
    private String   draggingPreviewModSlot;
    /**
     * Ticks left before tick() reads the live stack again. Every local edit sets it to 20, so the
     * edited copy stays in place for about one second before the source stack can replace it.
     */
    private int      sourceRefreshCooldown;
    /**
     * Distance from the cursor to the panel corner at the moment the header was pressed. Keeping
     * it means the panel moves with the cursor and does not jump its corner onto the pointer.
     */
    private double   dragOffsetX;
    private double   dragOffsetY;

    // Track which button we forwarded to the parent so drag/release stay consistent.
    private int forwardedButton = -1;

    /**
     * Convenience form with no item source. This preview never refreshes from live inventory, and
     * any edit addresses the weapon through the fallback in weaponSource.
     */
    public ItemPreviewScreen(Screen parent, ItemStack stack) {
        this(parent, stack, null);
    }

    /**
     * The screen title is taken from the hover name at open time. The header itself reads the
     * current stack's name each frame, so a refreshed stack shows its new name there.
     */
    public ItemPreviewScreen(Screen parent, ItemStack stack, ContextItemSource itemSource) {
        super(stack.getHoverName());
        this.parent     = parent;
        this.stack      = stack;
        this.itemSource = itemSource;
    }

    @Override
    protected void init() {
        // Cascade nested previews so each reopened item is visibly offset.
        int depth = 0;
        // Walks up the parent chain and counts how many previews are already open underneath this
        // one.
        Screen s = parent;
        while (s instanceof ItemPreviewScreen prev) { depth++; s = prev.parent; }
        // The cascade step is 24 pixels and repeats every six levels. Depth 2 gives an offset of
        // 48, and depth 6 wraps back to 0.
        int offset = (depth % 6) * 24;
        int panelW = panelWidth();
        int panelH = panelHeight();
        // Clamp the cascade so nested previews never open half off-screen.
        this.panelX = Math.max(0, Math.min(this.width - panelW,
                (this.width - panelW) / 2 + offset));
        // Worked example for height 480 with a 365-tall panel: the centre is 57, plus an offset of
        // 48 gives 105, and the upper limit is 115, so panelY is 105. If the panel is taller than
        // the screen, the upper limit is negative and Math.max pins the panel to 0.
        this.panelY = Math.max(0, Math.min(this.height - panelH,
                (this.height - panelH) / 2 + offset));
        layoutWidgets();
    }

    private void layoutWidgets() {
    }

    @Override
    public void tick() {
        super.tick();
        // While the cooldown is above zero, only the counter drops. Once it reaches zero, the
        // source is read again on every tick until the next edit.
        if (sourceRefreshCooldown > 0) {
            sourceRefreshCooldown--;
        } else {
            refreshStackFromSource();
        }
        // The camera advances by a fixed step of 1 per game tick, independent of frame rate.
        camera.tick(1.0f);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Render the parent screen underneath without its own hover state.
        parent.render(g, -1, -1, partialTick);
        // The parent's queued draws are flushed before the depth buffer is cleared. Otherwise the
        // parent's depth values would still be in place and could hide parts of the panel and its
        // 3D model.
        g.flush();
        GlStateManager._clearDepth(1.0D);
        GlStateManager._clear(GL11.GL_DEPTH_BUFFER_BIT, false);

        // Rebuilt from the current stack after any edit, because every edit path clears the whole
        // cache.
        PreviewData data = PreviewManager.cache().get(stack);
        // Drawing order sets the stacking: panel first, then the slot tooltip, then the context
        // menu so it covers both. The tooltip draws nothing while the menu is open anyway.
        renderPanelFor(data, g, mouseX, mouseY, partialTick);
        renderPreviewSlotTooltip(g, mouseX, mouseY);
        renderPreviewContextMenu(g, mouseX, mouseY);
    }

    /**
     * The first matching check wins. A firearm always gets the gun layout even if other flags are
     * set, and the bayonet item id is checked before the helmet and gear flags. panelWidth,
     * panelHeight and the viewport chain in mouseClicked test in the same order, so a new category
     * must be added to all four in the same position.
     */
    private void renderPanelFor(PreviewData data, GuiGraphics g,
                                int mouseX, int mouseY, float partialTick) {
        if (data.isFirearm()) {
            renderGunPreview(g, mouseX, mouseY, partialTick, data);
        } else if (isSixKh5Bayonet(data)) {
            renderMeleeWeaponPreview(g, mouseX, mouseY, partialTick, data);
        } else if (data.isHelmet()) {
            renderHelmetPreview(g, mouseX, mouseY, partialTick, data);
        } else if (data.isBackpack()) {
            renderBackpackPreview(g, mouseX, mouseY, partialTick, data);
        } else if (data.isRig()) {
            renderRigPreview(g, mouseX, mouseY, partialTick, data);
        } else if (data.isMagazine()) {
            renderMagazinePreview(g, mouseX, mouseY, partialTick, data);
        } else if (data.isAmmo()) {
            renderAmmoPreview(g, mouseX, mouseY, partialTick, data);
        } else if (data.isMedical()) {
            renderMedicalPreview(g, mouseX, mouseY, partialTick, data);
        } else if (data.isConsumable()) {
            renderConsumablePreview(g, mouseX, mouseY, partialTick, data);
        } else {
            renderGenericPreview(g, mouseX, mouseY, partialTick, data);
        }
    }

    private void renderMeleeWeaponPreview(GuiGraphics g, int mouseX, int mouseY,
                                          float partialTick, PreviewData data) {
        int panelW = panelWidth();
        int panelH = panelHeight();
        int viewportY = panelY + HEADER_H;

        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xF0050605);
        g.renderOutline(panelX, panelY, panelW, panelH, 0xFF4C5553);

        g.fill(panelX, panelY, panelX + panelW, panelY + HEADER_H, 0xEE111716);
        g.drawString(font, stack.getHoverName(), panelX + 10, panelY + 7,
                0xFFC9D0CC, false);

        int closeX = panelX + panelW - CLOSE_BTN_SIZE - 6;
        int closeY = panelY + (HEADER_H - CLOSE_BTN_SIZE) / 2;
        boolean closeHov = mouseX >= closeX && mouseX < closeX + CLOSE_BTN_SIZE
                && mouseY >= closeY && mouseY < closeY + CLOSE_BTN_SIZE;
        g.fill(closeX, closeY, closeX + CLOSE_BTN_SIZE, closeY + CLOSE_BTN_SIZE,
                closeHov ? 0x884B1515 : 0x66201818);
        g.drawCenteredString(font, "X", closeX + CLOSE_BTN_SIZE / 2, closeY + 2,
                closeHov ? 0xFFFF7777 : 0xFFC45E5E);

        g.fill(panelX, viewportY, panelX + panelW, viewportY + MELEE_VIEWPORT_H, 0xEE010202);
        drawStripeBackdrop(g, panelX, viewportY, panelW, MELEE_VIEWPORT_H);
        g.drawString(font, PreviewLang.path("Weapons > Melee weapons"), panelX + 12, viewportY + 10,
                0xFF59605C, false);
        // Inserts a space before the unit, so weight text such as "1.2kg" reads "1.2 kg" in the
        // top-right corner.
        String topRightWeight = InfoPanel.weightText(data).replace("kg", " kg");
        g.drawString(font, topRightWeight,
                panelX + panelW - font.width(topRightWeight) - 10,
                viewportY + 10, 0xFFC9D0CC, false);

        int modelScale = 70;
        // The model is centred horizontally and placed 99 pixels below the viewport top. The last
        // four arguments are the viewport rectangle, which bounds the model drawing.
        renderer.render(g, stack, panelX + panelW / 2, viewportY + 87 + 12, modelScale,
                camera, panelX, viewportY, panelX + panelW, viewportY + MELEE_VIEWPORT_H);

        int y = viewportY + MELEE_VIEWPORT_H + 10;
        int statW = panelW - 24;
        // Two equal columns with a 12-pixel gap. For the 460-wide panel: statW is 436, col is 212,
        // and the right column starts at panelX + 236.
        int col = (statW - 12) / 2;
        // An empty value makes this row show only its label.
        renderCompactStatRow(g, panelX + 12, y, col, "CANNOT BE DISCARDED IN RAID", "");
        renderCompactStatRow(g, panelX + 24 + col, y, col, "HIT RADIUS", meleeHitRadius(data));
        y += 17;
        renderCompactStatRow(g, panelX + 12, y, col, "CHOP DAMAGE", meleeDamage(data, "Chop"));
        renderCompactStatRow(g, panelX + 24 + col, y, col, "STAB DAMAGE", meleeDamage(data, "Stab"));
        // The description starts 22 pixels below the second stat row, with no separate height
        // check.
        drawWrapped(g, buildGenericDescription(data), panelX + 14, y + 22, panelW - 28, 0xFFC9C9C0);
    }
    private void renderBackpackPreview(GuiGraphics g, int mouseX, int mouseY,
                                       float partialTick, PreviewData data) {
        int panelW = panelWidth();
        int panelH = panelHeight();
        int viewportY = panelY + HEADER_H;

        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xF0050605);
        g.renderOutline(panelX, panelY, panelW, panelH, 0xFF4C5553);

        g.fill(panelX, panelY, panelX + panelW, panelY + HEADER_H, 0xEE111716);
        g.drawString(font, stack.getHoverName(), panelX + 10, panelY + 7,
                0xFFC9D0CC, false);

        int closeX = panelX + panelW - CLOSE_BTN_SIZE - 6;
        int closeY = panelY + (HEADER_H - CLOSE_BTN_SIZE) / 2;
        boolean closeHov = mouseX >= closeX && mouseX < closeX + CLOSE_BTN_SIZE
                && mouseY >= closeY && mouseY < closeY + CLOSE_BTN_SIZE;
        g.fill(closeX, closeY, closeX + CLOSE_BTN_SIZE, closeY + CLOSE_BTN_SIZE,
                closeHov ? 0x884B1515 : 0x66201818);
        g.drawCenteredString(font, "X", closeX + CLOSE_BTN_SIZE / 2, closeY + 2,
                closeHov ? 0xFFFF7777 : 0xFFC45E5E);

        g.fill(panelX, viewportY, panelX + panelW, viewportY + BACKPACK_VIEWPORT_H, 0xEE010202);
        drawStripeBackdrop(g, panelX, viewportY, panelW, BACKPACK_VIEWPORT_H);
        g.drawString(font, PreviewLang.path("Gear > Backpacks"), panelX + 12, viewportY + 10,
                0xFF59605C, false);
        String topRightWeight = InfoPanel.weightText(data).replace("kg", " kg");
        g.drawString(font, topRightWeight,
                panelX + panelW - font.width(topRightWeight) - 10,
                viewportY + 10, 0xFFC9D0CC, false);

        int modelScale = 78;
        renderer.render(g, stack, panelX + panelW / 2, viewportY + 102 + 12, modelScale,
                camera, panelX, viewportY, panelX + panelW, viewportY + BACKPACK_VIEWPORT_H);

        int statsY = viewportY + BACKPACK_VIEWPORT_H + 10;
        // The number of stat rows depends on which stats the item has. The description is placed
        // 12 pixels under the Y value that renderDynamicStatRows returns, so it follows the stats
        // whether there are one or several rows.
        int statsBottom = renderDynamicStatRows(g, panelX + 12, statsY, panelW - 24,
                backpackStats(data));
        drawWrapped(g, buildBackpackDescription(data), panelX + 14, statsBottom + 12,
                panelW - 28, 0xFFC9C9C0);
    }

    private void renderRigPreview(GuiGraphics g, int mouseX, int mouseY,
                                  float partialTick, PreviewData data) {
        int panelW = panelWidth();
        int panelH = panelHeight();
        int viewportY = panelY + HEADER_H;

        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xF0050605);
        g.renderOutline(panelX, panelY, panelW, panelH, 0xFF4C5553);

        g.fill(panelX, panelY, panelX + panelW, panelY + HEADER_H, 0xEE111716);
        g.drawString(font, stack.getHoverName(), panelX + 10, panelY + 7,
                0xFFC9D0CC, false);

        int closeX = panelX + panelW - CLOSE_BTN_SIZE - 6;
        int closeY = panelY + (HEADER_H - CLOSE_BTN_SIZE) / 2;
        boolean closeHov = mouseX >= closeX && mouseX < closeX + CLOSE_BTN_SIZE
                && mouseY >= closeY && mouseY < closeY + CLOSE_BTN_SIZE;
        g.fill(closeX, closeY, closeX + CLOSE_BTN_SIZE, closeY + CLOSE_BTN_SIZE,
                closeHov ? 0x884B1515 : 0x66201818);
        g.drawCenteredString(font, "X", closeX + CLOSE_BTN_SIZE / 2, closeY + 2,
                closeHov ? 0xFFFF7777 : 0xFFC45E5E);

        g.fill(panelX, viewportY, panelX + panelW, viewportY + RIG_VIEWPORT_H, 0xEE010202);
        drawStripeBackdrop(g, panelX, viewportY, panelW, RIG_VIEWPORT_H);
        g.drawString(font, PreviewLang.path("Gear > Tactical rigs"), panelX + 12, viewportY + 10,
                0xFF59605C, false);
        String topRightWeight = InfoPanel.weightText(data).replace("kg", " kg");
        g.drawString(font, topRightWeight,
                panelX + panelW - font.width(topRightWeight) - 10,
                viewportY + 10, 0xFFC9D0CC, false);

        // Rig model at scale 76, centred 107 pixels below the viewport top and bounded by the rig
        // viewport rectangle.
        renderer.render(g, stack, panelX + panelW / 2, viewportY + 97 + 10, 76,
                camera, panelX, viewportY, panelX + panelW, viewportY + RIG_VIEWPORT_H);

        int statsY = viewportY + RIG_VIEWPORT_H + 10;
        int statsBottom = renderDynamicStatRows(g, panelX + 12, statsY, panelW - 24, rigStats(data));
        drawWrapped(g, buildRigDescription(data), panelX + 14, statsBottom + 12,
                panelW - 28, 0xFFC9C9C0);
    }

    private void renderMedicalPreview(GuiGraphics g, int mouseX, int mouseY,
                                      float partialTick, PreviewData data) {
        int panelW = panelWidth();
        int panelH = panelHeight();
        int viewportY = panelY + HEADER_H;

        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xF0050605);
        g.renderOutline(panelX, panelY, panelW, panelH, 0xFF4C5553);

        g.fill(panelX, panelY, panelX + panelW, panelY + HEADER_H, 0xEE111716);
        g.drawString(font, stack.getHoverName(), panelX + 10, panelY + 7, 0xFFC9D0CC, false);

        int closeX = panelX + panelW - CLOSE_BTN_SIZE - 6;
        int closeY = panelY + (HEADER_H - CLOSE_BTN_SIZE) / 2;
        boolean closeHov = mouseX >= closeX && mouseX < closeX + CLOSE_BTN_SIZE
                && mouseY >= closeY && mouseY < closeY + CLOSE_BTN_SIZE;
        g.fill(closeX, closeY, closeX + CLOSE_BTN_SIZE, closeY + CLOSE_BTN_SIZE,
                closeHov ? 0x884B1515 : 0x66201818);
        g.drawCenteredString(font, "X", closeX + CLOSE_BTN_SIZE / 2, closeY + 2,
                closeHov ? 0xFFFF7777 : 0xFFC45E5E);

        g.fill(panelX, viewportY, panelX + panelW, viewportY + MEDICAL_VIEWPORT_H, 0xEE010202);
        drawStripeBackdrop(g, panelX, viewportY, panelW, MEDICAL_VIEWPORT_H);
        // Medical items supply their own category path through medicalPath instead of a fixed
        // string.
        g.drawString(font, PreviewLang.path(data.medicalPath()), panelX + 12, viewportY + 10,
                0xFF59605C, false);
        String topRightWeight = InfoPanel.weightText(data).replace("kg", " kg");
        g.drawString(font, topRightWeight,
                panelX + panelW - font.width(topRightWeight) - 10,
                viewportY + 10, 0xFFC9D0CC, false);

        renderer.render(g, stack, panelX + panelW / 2, viewportY + 90 + 7, 76,
                camera, panelX, viewportY, panelX + panelW, viewportY + MEDICAL_VIEWPORT_H);

        int statsY = viewportY + MEDICAL_VIEWPORT_H + 10;
        int statsBottom = renderDynamicStatRows(g, panelX + 12, statsY, panelW - 24,
                medicalStats(data));
        drawWrapped(g, buildMedicalDescription(data), panelX + 14,
                statsBottom + 12, panelW - 28, 0xFFC9C9C0);
    }

    private void renderConsumablePreview(GuiGraphics g, int mouseX, int mouseY,
                                         float partialTick, PreviewData data) {
        int panelW = panelWidth();
        int panelH = panelHeight();
        int viewportY = panelY + HEADER_H;

        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xF0050605);
        g.renderOutline(panelX, panelY, panelW, panelH, 0xFF4C5553);

        g.fill(panelX, panelY, panelX + panelW, panelY + HEADER_H, 0xEE111716);
        g.drawString(font, stack.getHoverName(), panelX + 10, panelY + 7, 0xFFC9D0CC, false);

        int closeX = panelX + panelW - CLOSE_BTN_SIZE - 6;
        int closeY = panelY + (HEADER_H - CLOSE_BTN_SIZE) / 2;
        boolean closeHov = mouseX >= closeX && mouseX < closeX + CLOSE_BTN_SIZE
                && mouseY >= closeY && mouseY < closeY + CLOSE_BTN_SIZE;
        g.fill(closeX, closeY, closeX + CLOSE_BTN_SIZE, closeY + CLOSE_BTN_SIZE,
                closeHov ? 0x884B1515 : 0x66201818);
        g.drawCenteredString(font, "X", closeX + CLOSE_BTN_SIZE / 2, closeY + 2,
                closeHov ? 0xFFFF7777 : 0xFFC45E5E);

        g.fill(panelX, viewportY, panelX + panelW, viewportY + CONSUMABLE_VIEWPORT_H, 0xEE010202);
        drawStripeBackdrop(g, panelX, viewportY, panelW, CONSUMABLE_VIEWPORT_H);
        // The category path switches between the drink and food paths on the drink flag.
        g.drawString(font, PreviewLang.path(consumablePath(data)), panelX + 12, viewportY + 10,
                0xFF59605C, false);
        String topRightWeight = InfoPanel.weightText(data).replace("kg", " kg");
        g.drawString(font, topRightWeight,
                panelX + panelW - font.width(topRightWeight) - 10,
                viewportY + 10, 0xFFC9D0CC, false);

        renderer.render(g, stack, panelX + panelW / 2, viewportY + 90 + 7, 76,
                camera, panelX, viewportY, panelX + panelW, viewportY + CONSUMABLE_VIEWPORT_H);

        int statsY = viewportY + CONSUMABLE_VIEWPORT_H + 10;
        int statsBottom = renderDynamicStatRows(g, panelX + 12, statsY, panelW - 24,
                consumableStats(data));
        drawWrapped(g, buildConsumableDescription(data), panelX + 14,
                statsBottom + 12, panelW - 28, 0xFFC9C9C0);
    }

    private void renderGenericPreview(GuiGraphics g, int mouseX, int mouseY,
                                      float partialTick, PreviewData data) {
        int panelW = panelWidth();
        int panelH = panelHeight();
        int viewportY = panelY + HEADER_H;

        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xF0050605);
        g.renderOutline(panelX, panelY, panelW, panelH, 0xFF4C5553);

        g.fill(panelX, panelY, panelX + panelW, panelY + HEADER_H, 0xEE111716);
        g.drawString(font, stack.getHoverName(), panelX + 10, panelY + 7,
                0xFFC9D0CC, false);

        int closeX = panelX + panelW - CLOSE_BTN_SIZE - 6;
        int closeY = panelY + (HEADER_H - CLOSE_BTN_SIZE) / 2;
        boolean closeHov = mouseX >= closeX && mouseX < closeX + CLOSE_BTN_SIZE
                && mouseY >= closeY && mouseY < closeY + CLOSE_BTN_SIZE;
        g.fill(closeX, closeY, closeX + CLOSE_BTN_SIZE, closeY + CLOSE_BTN_SIZE,
                closeHov ? 0x884B1515 : 0x66201818);
        g.drawCenteredString(font, "X", closeX + CLOSE_BTN_SIZE / 2, closeY + 2,
                closeHov ? 0xFFFF7777 : 0xFFC45E5E);

        g.fill(panelX, viewportY, panelX + panelW, viewportY + VIEWPORT_H, 0xEE010202);
        drawStripeBackdrop(g, panelX, viewportY, panelW, VIEWPORT_H);
        g.drawString(font, PreviewLang.path(genericPath(data)), panelX + 12, viewportY + 10,
                0xFF59605C, false);
        String topRightWeight = InfoPanel.weightText(data).replace("kg", " kg");
        g.drawString(font, topRightWeight,
                panelX + panelW - font.width(topRightWeight) - 10,
                viewportY + 10, 0xFFC9D0CC, false);

        // Scale shrinks as the larger grid dimension grows (see genericRenderScale), so bulky
        // items still fit the fixed 195-pixel viewport.
        int modelScale = genericRenderScale(data);
        renderer.render(g, stack, panelX + panelW / 2, viewportY + 97 + 5, modelScale,
                camera, panelX, viewportY, panelX + panelW, viewportY + VIEWPORT_H);

        int statsY = viewportY + VIEWPORT_H + 10;
        int statsBottom = renderDynamicStatRows(g, panelX + 12, statsY, panelW - 24,
                genericStats(data));

        int descY = statsBottom + 12;
        // Items that are not firearms can still expose mod slots; their strip goes between the
        // stats and the description. genericPanelHeight adds the same strip height plus 5, so the
        // panel grows to hold it. Drawing the strip also records its position for hit testing
        // through modSlotAtRecordedStrip.
        if (!data.firearmModSlots().isEmpty()) {
            renderGunModStrip(g, panelX + 12, descY, panelW - 24, data, mouseX, mouseY);
            descY += modStripHeight(data.firearmModSlots().size(), panelW - 24) + 5;
        }
        drawWrapped(g, buildGenericDescription(data), panelX + 14, descY, panelW - 28, 0xFFC9C9C0);
    }

    private void renderAmmoPreview(GuiGraphics g, int mouseX, int mouseY,
                                   float partialTick, PreviewData data) {
        int panelW = panelWidth();
        int panelH = panelHeight();
        int viewportY = panelY + HEADER_H;

        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xF0050605);
        g.renderOutline(panelX, panelY, panelW, panelH, 0xFF4C5553);

        g.fill(panelX, panelY, panelX + panelW, panelY + HEADER_H, 0xEE111716);
        g.drawString(font, stack.getHoverName(), panelX + 10, panelY + 7,
                0xFFC9D0CC, false);

        int closeX = panelX + panelW - CLOSE_BTN_SIZE - 6;
        int closeY = panelY + (HEADER_H - CLOSE_BTN_SIZE) / 2;
        boolean closeHov = mouseX >= closeX && mouseX < closeX + CLOSE_BTN_SIZE
                && mouseY >= closeY && mouseY < closeY + CLOSE_BTN_SIZE;
        g.fill(closeX, closeY, closeX + CLOSE_BTN_SIZE, closeY + CLOSE_BTN_SIZE,
                closeHov ? 0x884B1515 : 0x66201818);
        g.drawCenteredString(font, "X", closeX + CLOSE_BTN_SIZE / 2, closeY + 2,
                closeHov ? 0xFFFF7777 : 0xFFC45E5E);

        g.fill(panelX, viewportY, panelX + panelW, viewportY + AMMO_COMPACT_VIEWPORT_H, 0xEE010202);
        drawStripeBackdrop(g, panelX, viewportY, panelW, AMMO_COMPACT_VIEWPORT_H);
        g.drawString(font, PreviewLang.path(data.category()), panelX + 12, viewportY + 10,
                0xFF59605C, false);
        String topRightWeight = InfoPanel.weightText(data).replace("kg", " kg");
        g.drawString(font, topRightWeight,
                panelX + panelW - font.width(topRightWeight) - 10,
                viewportY + 10, 0xFFC9D0CC, false);

        renderer.render(g, stack, panelX + panelW / 2, viewportY + 72 + 6, 54,
                camera, panelX, viewportY, panelX + panelW, viewportY + AMMO_COMPACT_VIEWPORT_H);

        int y = viewportY + AMMO_COMPACT_VIEWPORT_H + 10;
        // For the 460-wide panel, col is (460 - 28) / 2 = 216. The left cells span panelX + 12 to
        // 228, and the right cells start at panelX + 232 and end 12 pixels from the right edge.
        int col = (panelW - 28) / 2;
        // Cartridge stats: two columns, compact rows.
        renderCompactStatRow(g, panelX + 12, y, col, "DAMAGE", formatNumber(data.ammoDamage()));
        renderCompactStatRow(g, panelX + 16 + col, y, col, "RECOIL", signedNumber(data.ammoRecoil()));
        y += 17;
        renderCompactStatRow(g, panelX + 12, y, col, "CALIBER", compactCaliber(data.ammoCaliber()));
        renderCompactStatRow(g, panelX + 16 + col, y, col, "PENETRATION", formatNumber(data.ammoPenetration()));
        y += 17;
        // A velocity of zero or below is shown as N/A rather than "0 m/s".
        renderCompactStatRow(g, panelX + 12, y, col, "VELOCITY",
                data.ammoVelocity() > 0.0f ? formatNumber(data.ammoVelocity()) + " m/s" : "N/A");
        renderCompactStatRow(g, panelX + 16 + col, y, col, "ACCURACY",
                signedPercent(data.ammoAccuracyModifier()));
        y += 17;
        renderCompactStatRow(g, panelX + 12, y, col, "ARMOR DAMAGE",
                signedPercent(data.ammoArmorDamageModifier()));
        renderCompactStatRow(g, panelX + 16 + col, y, col, "FLEA MARKET", "NO");
        // The description sits 20 pixels below the fourth row.
        drawWrapped(g, buildAmmoDescription(data), panelX + 14, y + 20, panelW - 28, 0xFFC9C9C0);
    }

    private void renderMagazinePreview(GuiGraphics g, int mouseX, int mouseY,
                                       float partialTick, PreviewData data) {
        int panelW = panelWidth();
        int panelH = panelHeight();
        int viewportY = panelY + HEADER_H;

        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xF0050605);
        g.renderOutline(panelX, panelY, panelW, panelH, 0xFF4C5553);

        g.fill(panelX, panelY, panelX + panelW, panelY + HEADER_H, 0xEE111716);
        g.drawString(font, stack.getHoverName(), panelX + 10, panelY + 7,
                0xFFC9D0CC, false);

        int closeX = panelX + panelW - CLOSE_BTN_SIZE - 6;
        int closeY = panelY + (HEADER_H - CLOSE_BTN_SIZE) / 2;
        boolean closeHov = mouseX >= closeX && mouseX < closeX + CLOSE_BTN_SIZE
                && mouseY >= closeY && mouseY < closeY + CLOSE_BTN_SIZE;
        g.fill(closeX, closeY, closeX + CLOSE_BTN_SIZE, closeY + CLOSE_BTN_SIZE,
                closeHov ? 0x884B1515 : 0x66201818);
        g.drawCenteredString(font, "X", closeX + CLOSE_BTN_SIZE / 2, closeY + 2,
                closeHov ? 0xFFFF7777 : 0xFFC45E5E);

        g.fill(panelX, viewportY, panelX + panelW, viewportY + MAG_COMPACT_VIEWPORT_H, 0xEE010202);
        drawStripeBackdrop(g, panelX, viewportY, panelW, MAG_COMPACT_VIEWPORT_H);
        g.drawString(font, PreviewLang.path("Weapon parts & mods > Gear mods > Magazines"),
                panelX + 12, viewportY + 10, 0xFF59605C, false);
        String topRightWeight = InfoPanel.weightText(data).replace("kg", " kg");
        g.drawString(font, topRightWeight,
                panelX + panelW - font.width(topRightWeight) - 10,
                viewportY + 10, 0xFFC9D0CC, false);

        renderer.render(g, stack, panelX + panelW / 2, viewportY + 80 + 5, 64,
                camera, panelX, viewportY, panelX + panelW, viewportY + MAG_COMPACT_VIEWPORT_H);

        int y = viewportY + MAG_COMPACT_VIEWPORT_H + 10;
        int col = (panelW - 28) / 2;
        // These two rows show the same fixed text for every magazine; only the ergonomics,
        // capacity, loaded and caliber cells come from the data.
        renderCompactStatRow(g, panelX + 12, y, col, "SIZE CHANGE", "DOWN: +1");
        renderCompactStatRow(g, panelX + 16 + col, y, col, "FEED CHANCE", "VERY LOW");
        y += 17;
        renderCompactStatRow(g, panelX + 12, y, col, "MODDED IN RAID", "YES");
        renderCompactStatRow(g, panelX + 16 + col, y, col, "FLEA MARKET", "NO");
        y += 17;
        renderCompactStatRow(g, panelX + 12, y, col, "ERGONOMICS",
                signedNumber(data.magazineErgonomics()));
        // An empty value from signedNumber on the row above hides a zero ergonomics value.
        // Capacity here is always printed, including 0.
        renderCompactStatRow(g, panelX + 16 + col, y, col, "MAX COUNT", String.valueOf(data.magazineCapacity()));
        y += 17;
        renderCompactStatRow(g, panelX + 12, y, col, "LOADED",
                data.magazineRounds() + " / " + data.magazineCapacity());
        renderCompactStatRow(g, panelX + 16 + col, y, col, "CALIBER", compactCaliber(data.magazineCaliber()));
        drawWrapped(g, buildMagazineDescription(data), panelX + 14, y + 20, panelW - 28, 0xFFC9C9C0);
    }

    private void renderGunPreview(GuiGraphics g, int mouseX, int mouseY,
                                  float partialTick, PreviewData data) {
        int panelW = panelWidth();
        int panelH = panelHeight();
        int viewportY = panelY + HEADER_H;

        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xF0050605);
        g.renderOutline(panelX, panelY, panelW, panelH, 0xFF4C5553);

        g.fill(panelX, panelY, panelX + panelW, panelY + HEADER_H, 0xEE111716);
        g.drawString(font, stack.getHoverName(), panelX + 10, panelY + 7,
                0xFFC9D0CC, false);

        int closeX = panelX + panelW - CLOSE_BTN_SIZE - 6;
        int closeY = panelY + (HEADER_H - CLOSE_BTN_SIZE) / 2;
        boolean closeHov = mouseX >= closeX && mouseX < closeX + CLOSE_BTN_SIZE
                && mouseY >= closeY && mouseY < closeY + CLOSE_BTN_SIZE;
        g.fill(closeX, closeY, closeX + CLOSE_BTN_SIZE, closeY + CLOSE_BTN_SIZE,
                closeHov ? 0x884B1515 : 0x66201818);
        g.drawCenteredString(font, "X", closeX + CLOSE_BTN_SIZE / 2, closeY + 2,
                closeHov ? 0xFFFF7777 : 0xFFC45E5E);

        g.fill(panelX, viewportY, panelX + panelW, viewportY + GUN_VIEWPORT_H, 0xEE010202);
        drawStripeBackdrop(g, panelX, viewportY, panelW, GUN_VIEWPORT_H);
        g.drawString(font, PreviewLang.path(data.firearmPath()), panelX + 12, viewportY + 10,
                0xFF59605C, false);
        String topRightWeight = InfoPanel.weightText(data).replace("kg", " kg");
        g.drawString(font, topRightWeight,
                panelX + panelW - font.width(topRightWeight) - 10,
                viewportY + 10, 0xFFC9D0CC, false);

        renderer.render(g, stack, panelX + panelW / 2, viewportY + 72 + 12, 62,
                camera, panelX, viewportY, panelX + panelW, viewportY + GUN_VIEWPORT_H);

        int statY = viewportY + GUN_VIEWPORT_H + 10;
        int statW = panelW - 24;
        // Condition and ceiling are fractions from RepairSystem, turned into percentages and
        // clamped to 0–100 so the bar arithmetic stays in range.
        float durabilityPercent = Mth.clamp(RepairSystem.condition(stack) * 100.0f, 0.0f, 100.0f);
        float ceilingPercent = Mth.clamp(RepairSystem.ceiling(stack) * 100.0f, 0.0f, 100.0f);
        // The ceiling is only mentioned when it is below 99.5 percent. Example: condition 0.75 and
        // ceiling 0.8 show "75% / max 80%", while a ceiling of 1.0 shows just "75%".
        String durabilityText = ceilingPercent < 99.5f
                ? formatNumber(durabilityPercent) + "% / max " + formatNumber(ceilingPercent) + "%"
                : formatNumber(durabilityPercent) + "%";
        // The bar length is measured against 100, and the part beyond the ceiling is marked, so
        // repair limits are visible.
        renderCappedProgressStat(g, panelX + 12, statY, statW, "DURABILITY",
                durabilityPercent, durabilityText, 100.0f, ceilingPercent, 0xFF9AA1A0);
        statY += 15;
        renderProgressStat(g, panelX + 12, statY, statW, "ERGONOMICS",
                data.firearmErgonomics(), formatNumber(data.firearmErgonomics()), 100.0f, 0xFF3D9DB0);
        statY += 15;
        // Accuracy is drawn inverted, so that a lower MOA gives a longer bar. For 4 MOA the bar
        // fills 26 of 30 units; 30 MOA or worse gives an empty bar.
        renderProgressStat(g, panelX + 12, statY, statW, "ACCURACY",
                Math.max(0.0f, 30.0f - data.firearmAccuracy()),
                formatNumber(data.firearmAccuracy()) + " MOA", 30.0f, 0xFF7A2929);
        statY += 15;
        // Both recoil bars use 900 as their full scale.
        renderProgressStat(g, panelX + 12, statY, statW, "VERTICAL RECOIL",
                data.firearmVerticalRecoil(), formatNumber(data.firearmVerticalRecoil()),
                900.0f, 0xFF275762);
        statY += 15;
        renderProgressStat(g, panelX + 12, statY, statW, "HORIZONTAL RECOIL",
                data.firearmHorizontalRecoil(), formatNumber(data.firearmHorizontalRecoil()),
                900.0f, 0xFF275762);
        statY += 15;
        renderProgressStat(g, panelX + 12, statY, statW, "MUZZLE VELOCITY",
                data.firearmMuzzleVelocity(), formatNumber(data.firearmMuzzleVelocity()) + " m/s",
                1000.0f, 0xFF7A2929);
        // The five bar rows before this step each advance Y by 15, 75 in total; this step and the
        // next add 17, and the strip step adds 20. modSlotAt adds up these same numbers to find
        // the strip without drawing it.
        statY += 17;
        int col = (statW - 12) / 2;
        renderCompactStatRow(g, panelX + 12, statY, col, "TYPES OF FIRE", data.firearmTypesOfFire());
        renderCompactStatRow(g, panelX + 24 + col, statY, col, "FIRE RATE", data.firearmFireRate() + " rpm");
        statY += 17;
        renderCompactStatRow(g, panelX + 12, statY, col, "CALIBER", compactCaliber(data.firearmCaliber()));
        renderCompactStatRow(g, panelX + 24 + col, statY, col, "EFFECTIVE DISTANCE",
                formatNumber(data.firearmEffectiveDistance()) + " m");
        // If any step between the viewport and this line changes, the sum in modSlotAt must change
        // with it, or presses on gun slots will land on the wrong row.
        statY += 20;
        renderGunModStrip(g, panelX + 12, statY, statW, data, mouseX, mouseY);
        // The item being dragged is drawn last, with a -8 offset, so the 16-pixel icon is centred
        // on the cursor above the strip.
        if (draggingPreviewMagazine) {
            ItemStack dragged = loadedMagazineStack();
            if (!dragged.isEmpty()) {
                g.renderItem(dragged, mouseX - 8, mouseY - 8);
            }
        } else if (draggingPreviewModSlot != null) {
            // modSlotData returns null if the slot has disappeared since the drag began.
            // installedModStack treats null as EMPTY, and nothing is drawn in that case.
            ItemStack dragged = installedModStack(modSlotData(draggingPreviewModSlot));
            if (!dragged.isEmpty()) {
                g.renderItem(dragged, mouseX - 8, mouseY - 8);
            }
        }
    }

    private void renderHelmetPreview(GuiGraphics g, int mouseX, int mouseY,
                                     float partialTick, PreviewData data) {
        int panelW = panelWidth();
        int panelH = panelHeight();
        int viewportY = panelY + HEADER_H;

        g.fill(panelX, panelY, panelX + panelW, panelY + panelH, 0xF0050605);
        g.renderOutline(panelX, panelY, panelW, panelH, 0xFF4C5553);

        g.fill(panelX, panelY, panelX + panelW, panelY + HEADER_H, 0xEE111716);
        g.drawString(font, stack.getHoverName(), panelX + 10, panelY + 7,
                0xFFC9D0CC, false);

        int closeX = panelX + panelW - CLOSE_BTN_SIZE - 6;
        int closeY = panelY + (HEADER_H - CLOSE_BTN_SIZE) / 2;
        boolean closeHov = mouseX >= closeX && mouseX < closeX + CLOSE_BTN_SIZE
                && mouseY >= closeY && mouseY < closeY + CLOSE_BTN_SIZE;
        g.fill(closeX, closeY, closeX + CLOSE_BTN_SIZE, closeY + CLOSE_BTN_SIZE,
                closeHov ? 0x884B1515 : 0x66201818);
        g.drawCenteredString(font, "X", closeX + CLOSE_BTN_SIZE / 2, closeY + 2,
                closeHov ? 0xFFFF7777 : 0xFFC45E5E);

        g.fill(panelX, viewportY, panelX + panelW, viewportY + HELMET_VIEWPORT_H, 0xEE010202);
        drawStripeBackdrop(g, panelX, viewportY, panelW, HELMET_VIEWPORT_H);
        g.drawString(font, PreviewLang.path("Gear > Headgear"), panelX + 12, viewportY + 10,
                0xFF59605C, false);
        String topRightWeight = InfoPanel.weightText(data).replace("kg", " kg");
        g.drawString(font, topRightWeight,
                panelX + panelW - font.width(topRightWeight) - 10,
                viewportY + 10, 0xFFC9D0CC, false);

        renderer.render(g, stack, panelX + panelW / 2, viewportY + 75 + 5, 66,
                camera, panelX, viewportY, panelX + panelW, viewportY + HELMET_VIEWPORT_H);

        int y = viewportY + HELMET_VIEWPORT_H + 10;
        int col = (panelW - 28) / 2;
        renderCompactStatRow(g, panelX + 12, y, col, "ARMOR POINTS", armorPoints(data));
        renderCompactStatRow(g, panelX + 16 + col, y, col, "MOVE SPEED",
                signedPercent(data.movementSpeedPenalty()));
        y += 17;
        renderCompactStatRow(g, panelX + 12, y, col, "RICOCHET CHANCE", ricochetText(data.ricochetChance()));
        renderCompactStatRow(g, panelX + 16 + col, y, col, "TURN SPEED",
                signedPercent(data.turnSpeedPenalty()));
        y += 17;
        renderCompactStatRow(g, panelX + 12, y, col, "ARMOR CLASS",
                data.hasArmorClass() ? String.valueOf(data.armorClass()) : "N/A");
        renderCompactStatRow(g, panelX + 16 + col, y, col, "ERGONOMICS",
                signedPercent(data.ergonomicsPenalty()));
        y += 17;
        renderCompactStatRow(g, panelX + 12, y, col, "MATERIAL", materialText(data.armorMaterial()));
        // The description is pushed down by the mod strip height plus 5 when the helmet has mod
        // slots. panelHeight adds the same amount to HELMET_PANEL_H.
        int descY = y + 22;
        if (!data.firearmModSlots().isEmpty()) {
            renderGunModStrip(g, panelX + 12, descY, panelW - 24, data, mouseX, mouseY);
            descY += modStripHeight(data.firearmModSlots().size(), panelW - 24) + 5;
        }
        drawWrapped(g, buildHelmetDescription(data), panelX + 14, descY, panelW - 28, 0xFFC9C9C0);
    }

    /**
     * Paints a 5-pixel band every 12 pixels across the viewport. A 460-wide viewport gets 39
     * bands.
     */
    private void drawStripeBackdrop(GuiGraphics g, int x, int y, int w, int h) {
        for (int xx = 0; xx < w; xx += 12) {
            g.fill(x + xx, y, x + xx + 5, y + h, 0x141C211D);
        }
    }

    /**
     * Eight actions laid out four per row in two rows. For a width of 436 each cell is (436 - 64)
     * / 4 = 93 pixels wide. The discard and wishlist entries get their own fill colors.
     */
    private void renderActionRows(GuiGraphics g, int x, int y, int width) {
        g.fill(x, y, x + width, y + 52, 0xEE1B211F);
        String[] labels = {"TOP-UP", "INSURE", "LOAD FROM PRESET", "FILTER BY ITEM",
                "LINKED SEARCH", "REQUIRED SEARCH", "ADD TO WISHLIST", "DISCARD"};
        int btnW = (width - 64) / 4;
        for (int i = 0; i < labels.length; i++) {
            int col = i % 4;
            int row = i / 4;
            int bx = x + 32 + col * (btnW + 4);
            int by = y + 8 + row * (WIDGET_ROW_H);
            int color = labels[i].equals("DISCARD") ? 0x99541616
                    : labels[i].equals("ADD TO WISHLIST") ? 0x99405C63 : 0x66313735;
            g.fill(bx, by, bx + btnW, by + 18, color);
            g.drawCenteredString(font, PreviewLang.action(labels[i]), bx + btnW / 2, by + 5, 0xFFC4C9C0);
        }
    }

    /**
     * Thirteen labels in four columns give four rows, with the discard entry alone on the last
     * row. An empty label draws only a dimmed cell. The load-ammo and add-offer cells share that
     * dimmed fill but keep their text.
     */
    private void renderMagazineActionRows(GuiGraphics g, int x, int y, int width) {
        g.fill(x, y, x + width, y + 74, 0xEE1B211F);
        String[] labels = {"INSTALL", "INSURE", "UNLOAD AMMO", "LOAD AMMO", "LOAD FROM PRESET",
                "ADD OFFER", "FILTER BY ITEM", "LINKED SEARCH", "REQUIRED SEARCH", "TAG",
                "ADD TO WISHLIST", "", "DISCARD"};
        int btnW = (width - 64) / 4;
        for (int i = 0; i < labels.length; i++) {
            int col = i % 4;
            int row = i / 4;
            int bx = x + 32 + col * (btnW + 4);
            int by = y + 8 + row * (WIDGET_ROW_H);
            int color = labels[i].equals("DISCARD") ? 0x99541616
                    : labels[i].equals("ADD TO WISHLIST") ? 0x99405C63
                    : labels[i].equals("LOAD AMMO") || labels[i].equals("ADD OFFER") ? 0x44313735
                    : labels[i].isEmpty() ? 0x44313735
                    : 0x66313735;
            g.fill(bx, by, bx + btnW, by + 18, color);
            if (!labels[i].isEmpty()) {
                g.drawCenteredString(font, PreviewLang.action(labels[i]), bx + btnW / 2, by + 5, 0xFFC4C9C0);
            }
        }
    }

    /**
     * Smaller variant: 16-pixel row pitch, 12-pixel cells and text at 0.66 scale. It takes its
     * labels from the caller, and blank labels become dimmed empty cells.
     */
    private void renderCompactActionRows(GuiGraphics g, int x, int y, int width, String[] labels) {
        g.fill(x, y, x + width, y + 40, 0xEE1B211F);
        int btnW = (width - 42) / 4;
        for (int i = 0; i < labels.length; i++) {
            int col = i % 4;
            int row = i / 4;
            int bx = x + 12 + col * (btnW + 4);
            int by = y + 5 + row * 16;
            int color = labels[i].equals("DISCARD") ? 0x99541616
                    : labels[i].equals("WISHLIST") ? 0x99405C63
                    : labels[i].isEmpty() ? 0x44313735 : 0x66313735;
            g.fill(bx, by, bx + btnW, by + 12, color);
            if (!labels[i].isEmpty()) {
                drawScaledCentered(g, PreviewLang.action(labels[i]), bx + btnW / 2, by + 3, .66f, 0xFFC4C9C0);
            }
        }
    }

    /**
     * Twelve labels in three rows of four, with a 17-pixel pitch and text at 0.72 scale. The
     * edit-build and disassemble cells use the dimmed fill.
     */
    private void renderGunActionRows(GuiGraphics g, int x, int y, int width) {
        g.fill(x, y, x + width, y + 56, 0xEE1B211F);
        String[] labels = {"RELOAD", "UNLOAD", "UNEQUIP", "EDIT BUILD", "REPAIR", "INSURE",
                "DISASSEMBLE", "FILTER BY ITEM", "LINKED SEARCH", "REQUIRED SEARCH",
                "ADD TO WISHLIST", "DISCARD"};
        int btnW = (width - 42) / 4;
        for (int i = 0; i < labels.length; i++) {
            int col = i % 4;
            int row = i / 4;
            int bx = x + 12 + col * (btnW + 4);
            int by = y + 6 + row * 17;
            int color = labels[i].equals("DISCARD") ? 0x99541616
                    : labels[i].equals("ADD TO WISHLIST") ? 0x99405C63
                    : labels[i].equals("EDIT BUILD") || labels[i].equals("DISASSEMBLE") ? 0x44313735
                    : 0x66313735;
            g.fill(bx, by, bx + btnW, by + 13, color);
            drawScaledCentered(g, PreviewLang.action(labels[i]), bx + btnW / 2, by + 3, .72f, 0xFFC4C9C0);
        }
    }

    /**
     * Four labels over three columns, so the wishlist cell sits alone on the second row.
     */
    private void renderHelmetActionRows(GuiGraphics g, int x, int y, int width) {
        g.fill(x, y, x + width, y + 40, 0xEE1B211F);
        String[] labels = {"FILTER BY ITEM", "LINKED SEARCH", "REQUIRED SEARCH", "ADD TO WISHLIST"};
        int btnW = (width - 40) / 3;
        for (int i = 0; i < labels.length; i++) {
            int row = i / 3;
            int col = i % 3;
            int bx = x + 12 + col * (btnW + 4);
            int by = y + 6 + row * 16;
            int bw = row == 1 ? btnW : btnW;
            int color = labels[i].equals("ADD TO WISHLIST") ? 0x99405C63 : 0x66313735;
            g.fill(bx, by, bx + bw, by + 12, color);
            drawScaledCentered(g, PreviewLang.action(labels[i]), bx + bw / 2, by + 3, .62f, 0xFFC4C9C0);
        }
    }

    /**
     * Seven labels in three columns make three rows. The discard cell is alone in the third row at
     * y + 40, which still fits the 56-pixel backdrop.
     */
    private void renderBackpackActionRows(GuiGraphics g, int x, int y, int width) {
        g.fill(x, y, x + width, y + 56, 0xEE1B211F);
        String[] labels = {"UNEQUIP", "INSURE", "OPEN", "FILTER BY ITEM",
                "LINKED SEARCH", "REQUIRED SEARCH", "DISCARD"};
        int btnW = (width - 42) / 3;
        for (int i = 0; i < labels.length; i++) {
            int col = i % 3;
            int row = i / 3;
            int bx = x + 12 + col * (btnW + 4);
            int by = y + 6 + row * 17;
            int color = labels[i].equals("DISCARD") ? 0x99541616 : 0x66313735;
            g.fill(bx, by, bx + btnW, by + 13, color);
            drawScaledCentered(g, PreviewLang.action(labels[i]), bx + btnW / 2, by + 3, .62f, 0xFFC4C9C0);
        }
    }

    /**
     * Five labels in three columns: three cells on the first row and two on the second.
     */
    private void renderRigActionRows(GuiGraphics g, int x, int y, int width) {
        g.fill(x, y, x + width, y + 56, 0xEE1B211F);
        String[] labels = {"OPEN", "ADD TO W-LIST", "FILTER BY ITEM", "LINKED SEARCH", "REQUIRED SEARCH"};
        int btnW = (width - 42) / 3;
        for (int i = 0; i < labels.length; i++) {
            int col = i % 3;
            int row = i / 3;
            int bx = x + 12 + col * (btnW + 4);
            int by = y + 6 + row * 17;
            int color = labels[i].equals("ADD TO W-LIST") ? 0x99405C63 : 0x66313735;
            g.fill(bx, by, bx + btnW, by + 13, color);
            drawScaledCentered(g, PreviewLang.action(labels[i]), bx + btnW / 2, by + 3, .62f, 0xFFC4C9C0);
        }
    }

    private void renderConsumableActionRows(GuiGraphics g, int x, int y, int width) {
        g.fill(x, y, x + width, y + 40, 0xEE1B211F);
        String[] labels = {"FILTER BY ITEM", "LINKED SEARCH", "REQUIRED SEARCH", "ADD TO WISHLIST"};
        int btnW = (width - 40) / 3;
        for (int i = 0; i < labels.length; i++) {
            int row = i / 3;
            int col = i % 3;
            int bx = x + 12 + col * (btnW + 4);
            int by = y + 6 + row * 16;
            int color = labels[i].equals("ADD TO WISHLIST") ? 0x99405C63 : 0x66313735;
            g.fill(bx, by, bx + btnW, by + 12, color);
            drawScaledCentered(g, PreviewLang.action(labels[i]), bx + btnW / 2, by + 3, .62f, 0xFFC4C9C0);
        }
    }

    /**
     * Five labels in three columns, with the discard cell in its own fill color.
     */
    private void renderGenericActionRows(GuiGraphics g, int x, int y, int width) {
        g.fill(x, y, x + width, y + 40, 0xEE1B211F);
        String[] labels = {"INSURE", "FILTER BY ITEM", "LINKED SEARCH", "REQUIRED SEARCH", "DISCARD"};
        int btnW = (width - 42) / 3;
        for (int i = 0; i < labels.length; i++) {
            int col = i % 3;
            int row = i / 3;
            int bx = x + 12 + col * (btnW + 4);
            int by = y + 6 + row * 16;
            int color = labels[i].equals("DISCARD") ? 0x99541616
                    : labels[i].isEmpty() ? 0x44313735 : 0x66313735;
            g.fill(bx, by, bx + btnW, by + 12, color);
            if (!labels[i].isEmpty()) {
                drawScaledCentered(g, PreviewLang.action(labels[i]), bx + btnW / 2, by + 3, .62f, 0xFFC4C9C0);
            }
        }
    }

    /**
     * Shows at most four area cells, each 42 wide with 8-pixel gaps, centred in the band. Three
     * areas need 142 pixels, so at a width of 436 they start 147 pixels in. An empty list shows
     * N/A in place of the cells.
     */
    private void renderArmorAreas(GuiGraphics g, int x, int y, int width, PreviewData data) {
        g.fill(x, y, x + width, y + 52, 0xCC101312);
        if (data.armorAreas().isEmpty()) {
            drawScaledCentered(g, "N/A", x + width / 2, y + 22, .7f, 0xFF747A76);
            return;
        }
        int maxSlots = 4;
        int cell = 42;
        int gap = 8;
        int count = Math.min(maxSlots, data.armorAreas().size());
        int totalW = count * cell + (count - 1) * gap;
        int startX = x + Math.max(0, (width - totalW) / 2);
        for (int i = 0; i < count; i++) {
            int bx = startX + i * (cell + gap);
            g.fill(bx, y + 6, bx + cell, y + 46, 0xAA242B2C);
            g.renderOutline(bx, y + 6, cell, 40, 0xFF4C5553);
            // Names longer than 8 characters are shortened to initials or a prefix so they fit the
            // 42-pixel cell at 0.56 scale.
            String abbr = areaShortName(data.armorAreas().get(i));
            drawScaledCentered(g, abbr, bx + cell / 2, y + 16, .56f, 0xFFC9D0CC);
        }
    }

    /**
     * The fill is round(width * value / max), clamped to the bar width. max is floored at 1 to
     * prevent division by zero. Example: width 436, value 60, max 100 gives 262 pixels.
     */
    private void renderProgressStat(GuiGraphics g, int x, int y, int width, String label,
                                    float value, String valueText, float max, int color) {
        g.fill(x, y, x + width, y + 12, 0xEE080A09);
        // A lighter band up to 96 pixels wide sits behind the label text so the label stays
        // readable over the colored fill.
        g.fill(x, y, x + Math.min(width, 96), y + 12, 0xAA7B8585);
        int filled = Math.max(0, Math.min(width, Math.round(width * (value / Math.max(1.0f, max)))));
        if (filled > 0) {
            g.fill(x, y, x + filled, y + 12, color);
        }
        drawScaled(g, label, x + 7, y + 2, .72f, 0xFFE0E3DD);
        drawScaled(g, valueText, x + width - scaledWidth(valueText, .72f) - 7, y + 2, .72f, 0xFFE0E3DD);
    }

    private void renderCappedProgressStat(GuiGraphics g, int x, int y, int width, String label,
                                          float value, String valueText, float max, float cap,
                                          int color) {
        float safeMax = Math.max(1.0f, max);
        // The cap is measured the same way as the value. The fill is clamped to the cap, and
        // everything to the right of it is tinted. Example: width 436 and cap 80 give capWidth
        // 349; a value of 75 fills 327 pixels, and 349 to 436 is tinted.
        int capWidth = Math.max(0, Math.min(width, Math.round(width * (cap / safeMax))));
        g.fill(x, y, x + width, y + 12, 0xEE080A09);
        g.fill(x, y, x + Math.min(capWidth, 96), y + 12, 0xAA7B8585);
        int filled = Math.max(0, Math.min(capWidth, Math.round(width * (value / safeMax))));
        if (filled > 0) {
            g.fill(x, y, x + filled, y + 12, color);
        }
        if (capWidth < width) {
            g.fill(x + capWidth, y, x + width, y + 12, 0xAA3A1414);
        }
        drawScaled(g, label, x + 7, y + 2, .72f, 0xFFE0E3DD);
        drawScaled(g, valueText, x + width - scaledWidth(valueText, .72f) - 7, y + 2, .72f, 0xFFE0E3DD);
    }

    private void renderCompactStatRow(GuiGraphics g, int x, int y, int width, String label, String value) {
        // Label and value are both passed through PreviewLang before measuring, so truncation
        // works on the text actually drawn.
        label = PreviewLang.stat(label);
        value = PreviewLang.value(value);
        g.fill(x, y, x + width, y + 13, 0xEE101312);
        drawScaled(g, label, x + 7, y + 3, .68f, 0xFFC4C9C0);
        // The room left for the value is the row width minus the label width and 18 pixels: 7 on
        // each side plus a small gap. Long values are cut with an ellipsis and aligned to the
        // right edge.
        int maxValueWidth = width - scaledWidth(label, .68f) - 18;
        value = truncateScaled(value, .68f, maxValueWidth);
        drawScaled(g, value, x + width - scaledWidth(value, .68f) - 7, y + 3, .68f, 0xFFC4C9C0);
    }

    /**
     * Returns the text unchanged when it is null, empty or already fits. If even "..." does not
     * fit, it returns "". Otherwise it keeps characters one at a time while they still fit with
     * the ellipsis, strips trailing spaces and appends "...". The width is measured again for each
     * character.
     */
    private String truncateScaled(String text, float scale, int maxWidth) {
        if (text == null || text.isEmpty() || scaledWidth(text, scale) <= maxWidth) {
            return text;
        }
        String ellipsis = "...";
        int ellipsisWidth = scaledWidth(ellipsis, scale);
        if (maxWidth <= ellipsisWidth) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            String next = out.toString() + text.charAt(i);
            if (scaledWidth(next, scale) + ellipsisWidth > maxWidth) {
                break;
            }
            out.append(text.charAt(i));
        }
        return out.toString().stripTrailing() + ellipsis;
    }

    /**
     * One label/value cell for renderDynamicStatRows. Callers only add entries with non-blank
     * values.
     */
    private record StatEntry(String label, String value) {}

    /**
     * A single entry gets the full width; two or more fill two columns, row by row, 17 pixels
     * apart. The return value is the Y just below the last row, or y itself when the list is
     * empty. Example: five entries at width 436 give columns 216 wide and three rows, returning y
     * + 51.
     */
    private int renderDynamicStatRows(GuiGraphics g, int x, int y, int width, List<StatEntry> entries) {
        if (entries.isEmpty()) {
            return y;
        }
        int cols = entries.size() == 1 ? 1 : 2;
        int colW = cols == 1 ? width : (width - 4) / 2;
        int rowY = y;
        for (int i = 0; i < entries.size(); i++) {
            int col = i % cols;
            int row = i / cols;
            int rx = x + col * (colW + 4);
            int ry = y + row * 17;
            renderCompactStatRow(g, rx, ry, colW, entries.get(i).label(), entries.get(i).value());
            // rowY is updated whenever a row closes, either in the last column or on the final
            // entry, so a half-filled last row still counts.
            if (col == cols - 1 || i == entries.size() - 1) {
                rowY = ry + 17;
            }
        }
        return rowY;
    }

    private List<StatEntry> backpackStats(PreviewData data) {
        List<StatEntry> stats = new ArrayList<>();
        // A container size of zero is passed as an empty value, which addStat then drops, so only
        // positive sizes are listed.
        addStat(stats, "CONTAINER SIZE",
                data.backpackContainerSize() > 0 ? String.valueOf(data.backpackContainerSize()) : "");
        addPercentStat(stats, "MOVE SPEED", data.movementSpeedPenalty());
        addPercentStat(stats, "TURN SPEED", data.turnSpeedPenalty());
        addPercentStat(stats, "ERGONOMICS", data.ergonomicsPenalty());
        addInRaidStat(stats, data);
        return stats;
    }

    private List<StatEntry> rigStats(PreviewData data) {
        List<StatEntry> stats = new ArrayList<>();
        addStat(stats, "CONTAINER SIZE", data.rigContainerSize() > 0 ? String.valueOf(data.rigContainerSize()) : "");
        addInRaidStat(stats, data);
        return stats;
    }

    private List<StatEntry> consumableStats(PreviewData data) {
        List<StatEntry> stats = new ArrayList<>();
        addStat(stats, "USE TIME", data.consumableUseTimeSeconds() > 0
                ? data.consumableUseTimeSeconds() + "sec" : "");
        // Zero hydration or energy produces no row at all, because addSignedStat skips 0.
        addSignedStat(stats, "HYDRATION", data.consumableHydration());
        addSignedStat(stats, "ENERGY", data.consumableEnergy());
        for (String mod : data.statModifiers()) {
            int idx = mod.indexOf(':');
            // The string is split at its first colon only when there is text on both sides.
            // "Energy: +10" becomes ("Energy", "+10"). A string that starts with a colon, ends
            // with one or has none is shown whole under EFFECT.
            if (idx > 0 && idx < mod.length() - 1) {
                addStat(stats, mod.substring(0, idx), mod.substring(idx + 1).trim());
            } else {
                addStat(stats, "EFFECT", mod);
            }
        }
        addInRaidStat(stats, data);
        return stats;
    }

    private List<StatEntry> medicalStats(PreviewData data) {
        List<StatEntry> stats = new ArrayList<>();
        addStat(stats, "USE TIME", data.medicalUseTimeSeconds() > 0
                ? data.medicalUseTimeSeconds() + "sec" : "");
        // Uses are only shown when a positive maximum is known. Example: 3 uses with a maximum of
        // 5 gives "3/5".
        addStat(stats, "USES", data.medicalUses() >= 0 && data.medicalMaxUses() > 0
                ? data.medicalUses() + "/" + data.medicalMaxUses() : "");
        for (String mod : data.statModifiers()) {
            int idx = mod.indexOf(':');
            if (idx > 0 && idx < mod.length() - 1) {
                addStat(stats, mod.substring(0, idx), mod.substring(idx + 1).trim());
            } else {
                addStat(stats, "EFFECT", mod);
            }
        }
        addInRaidStat(stats, data);
        return stats;
    }

    private List<StatEntry> genericStats(PreviewData data) {
        List<StatEntry> stats = new ArrayList<>();
        // Dogtags add five rows read from data components. Missing text fields show "Unknown" and
        // a missing level shows 0.
        if (DogtagItem.isDogtag(stack)) {
            addStat(stats, "OWNER", stack.getOrDefault(ModDataComponents.DOGTAG_NAME.get(), "Unknown"));
            addStat(stats, "LEVEL", String.valueOf(stack.getOrDefault(ModDataComponents.DOGTAG_LEVEL.get(), 0)));
            addStat(stats, "FACTION", stack.getOrDefault(ModDataComponents.DOGTAG_FACTION.get(), "Unknown"));
            addStat(stats, "KILLED BY", stack.getOrDefault(ModDataComponents.DOGTAG_KILLER.get(), "Unknown"));
            addStat(stats, "WEAPON", stack.getOrDefault(ModDataComponents.DOGTAG_WEAPON.get(), "Unknown"));
        }
        // Armor, material and penalty rows appear only when there is a value; otherwise an empty
        // value or a zero percentage removes them.
        addStat(stats, "ARMOR POINTS", data.hasDurability() ? armorPoints(data) : "");
        addStat(stats, "ARMOR CLASS", data.hasArmorClass() ? String.valueOf(data.armorClass()) : "");
        addStat(stats, "MATERIAL", data.hasArmorClass() ? materialText(data.armorMaterial()) : "");
        addPercentStat(stats, "MOVE SPEED", data.movementSpeedPenalty());
        addPercentStat(stats, "TURN SPEED", data.turnSpeedPenalty());
        addPercentStat(stats, "ERGONOMICS", data.ergonomicsPenalty());
        if (!data.armorAreas().isEmpty()) {
            addStat(stats, "ARMOR AREAS", String.join(", ", data.armorAreas()));
        }
        if (stack.getItem() instanceof StashContainerItem container) {
            // For a container with a 4 by 3 grid this gives a size of 12 and a grid of "4x3".
            addStat(stats, "CONTAINER SIZE", String.valueOf(container.getGridWidth() * container.getGridHeight()));
            addStat(stats, "CONTAINER GRID", container.getGridWidth() + "x" + container.getGridHeight());
            addStat(stats, "ACCEPTS", PreviewLang.value(container.getContentsLabel()));
        }
        addStat(stats, "SIZE", data.gridWidth() > 0 && data.gridHeight() > 0
                ? data.gridWidth() + "x" + data.gridHeight() : "");
        for (String mod : data.statModifiers()) {
            int idx = mod.indexOf(':');
            if (idx > 0 && idx < mod.length() - 1) {
                // Unlike the consumable and medical lists, labels here are upper-cased before
                // translation; a malformed entry falls under MODIFIER.
                addStat(stats, mod.substring(0, idx).toUpperCase(Locale.ROOT), mod.substring(idx + 1).trim());
            } else {
                addStat(stats, "MODIFIER", mod);
            }
        }
        addInRaidStat(stats, data);
        return stats;
    }

    /**
     * Adds one row, and only when the data's in-raid flag is set.
     */
    private void addInRaidStat(List<StatEntry> stats, PreviewData data) {
        if (data.inRaid()) {
            addStat(stats, "IN RAID", "YES");
        }
    }

    /**
     * Zero is skipped here because signedPercent would otherwise print a "0%" row.
     */
    private void addPercentStat(List<StatEntry> stats, String label, float value) {
        if (value != 0.0f) {
            addStat(stats, label, signedPercent(value));
        }
    }

    private void addSignedStat(List<StatEntry> stats, String label, float value) {
        if (value != 0.0f) {
            addStat(stats, label, signedEffect(value));
        }
    }

    /**
     * Null and whitespace-only values are dropped. Every stat builder relies on this and passes ""
     * to leave out a row.
     */
    private void addStat(List<StatEntry> stats, String label, String value) {
        if (value != null && !value.isBlank()) {
            stats.add(new StatEntry(label, value));
        }
    }

    // Geometry of the last drawn mod strip, reused for hit-testing outside the
    // gun layout. Slots wrap onto additional rows when they don't fit the width.
    private int modStripX = -1;
    private int modStripY = -1;
    private int modStripWidth = 0;
    /**
     * modSlotAtRecordedStrip ignores the recorded geometry when this count differs from the
     * current number of slots. This rejects positions left over from another stack's strip or from
     * the placeholder slots.
     */
    private int modStripSlotCount = 0;
    /**
     * Each slot box is 38 by 36 and drawn 5 pixels below its row top. Drawing and hit testing both
     * use this offset.
     */
    private static final int MOD_SLOT_SIZE = 38;
    private static final int MOD_SLOT_GAP  = 5;
    /**
     * The row pitch of 41 is the 5-pixel offset plus the 36-pixel box, so boxes on consecutive
     * rows are 5 pixels apart.
     */
    private static final int MOD_ROW_PITCH = 41;

    // Slots per row given the strip width (>= 1).
    private static int modSlotsPerRow(int width) {
        // Adding one gap to the width counts the last slot, which has no trailing gap. A 436-wide
        // strip gives 441 / 43 = 10 slots, taking 425 pixels.
        return Math.max(1, (width + MOD_SLOT_GAP) / (MOD_SLOT_SIZE + MOD_SLOT_GAP));
    }

    private static int modStripRowCount(int slotCount, int width) {
        int perRow = modSlotsPerRow(width);
        // Rounding-up division, with a minimum of one row even when there are no slots. Thirteen
        // slots at width 436 need 2 rows.
        return Math.max(1, (slotCount + perRow - 1) / perRow);
    }

    private static int modStripHeight(int slotCount, int width) {
        // Two rows give 2 * 41 + 5 = 87 pixels. Layouts add a further 5 below the strip before
        // drawing the description.
        return modStripRowCount(slotCount, width) * MOD_ROW_PITCH + 5;
    }

    // X of a slot box. Each row is centered independently (the last row is
    // usually short).
    private static int modSlotBoxX(int slotIndex, int x, int width, int slotCount) {
        int perRow = modSlotsPerRow(width);
        int row = slotIndex / perRow;
        int col = slotIndex % perRow;
        int rowStart = row * perRow;
        // Example with 13 slots at width 436: slot 11 is on row 1, column 1. That row holds 3
        // slots totalling 124 pixels, so the row starts at x + 156 and the box sits at x + 199.
        int rowSlots = Math.min(perRow, slotCount - rowStart);
        int rowTotal = rowSlots * MOD_SLOT_SIZE + (rowSlots - 1) * MOD_SLOT_GAP;
        int centered = x + Math.max(0, (width - rowTotal) / 2);
        return centered + col * (MOD_SLOT_SIZE + MOD_SLOT_GAP);
    }

    private static int modSlotRowY(int slotIndex, int baseY, int width) {
        // Row top for a slot: the strip Y plus one pitch for every full row before it.
        return baseY + (slotIndex / modSlotsPerRow(width)) * MOD_ROW_PITCH;
    }

    private void renderGunModStrip(GuiGraphics g, int x, int y, int width,
                                   PreviewData data, int mouseX, int mouseY) {
        List<PreviewData.WeaponModSlot> slots = data.firearmModSlots();
        if (slots.isEmpty()) {
            // Guns with no slot data still show four empty placeholder boxes. Hit testing gives
            // them no slot ids, because modSlotAt returns null for an empty slot list.
            slots = List.of(
                    new PreviewData.WeaponModSlot("muzzle", "MUZZLE", "", ""),
                    new PreviewData.WeaponModSlot("sight", "SIGHT", "", ""),
                    new PreviewData.WeaponModSlot("magazine", "MAG", "", ""),
                    new PreviewData.WeaponModSlot("ammo", "AMMO", "", "")
            );
        }
        int slotW = MOD_SLOT_SIZE;
        // Records where the strip was drawn, so that layouts which do not rebuild the gun geometry
        // can hit-test the same boxes.
        this.modStripX = x;
        this.modStripY = y;
        this.modStripWidth = width;
        this.modStripSlotCount = slots.size();
        for (int i = 0; i < slots.size(); i++) {
            PreviewData.WeaponModSlot slot = slots.get(i);
            int bx = modSlotBoxX(i, x, width, slots.size());
            int by = modSlotRowY(i, y, width);
            // The hover test uses the box area, 5 pixels below the row top, which is the same
            // rectangle modSlotAt checks.
            boolean hovered = isInside(mouseX, mouseY, bx, by + 5, slotW, 36);
            g.renderOutline(bx, by + 5, slotW, 36, hovered ? 0xFF8D9791 : 0xFF4C5553);
            // The magazine slot shows the magazine stack built from the gun's own state, with a
            // rounds counter, and ignores the slot's installed-item fields.
            if (slot.slotId().equals("magazine")) {
                ItemStack magazine = loadedMagazineStack();
                if (!magazine.isEmpty()) {
                    drawItemChipBackground(g, magazine, bx, by, hovered);
                    renderSlotItem(g, magazine, bx, by);
                    renderSlotItemName(g, magazine, bx, by);
                    renderSlotAmmoText(g, data.firearmMagazineAmmo(), data.firearmMagazineCapacity(), bx, by);
                } else {
                    renderSlotLabel(g, slot, bx, by, slotW, hovered);
                    drawEmptyItemChipBackground(g, bx, by, hovered);
                    drawScaledCentered(g, "+", bx + slotW / 2, by + 27, .72f, 0xFF747C78);
                }
            } else if (slot.slotId().equals("ammo")) {
                // The ammo slot shows the single chambered round; when the chamber is empty it
                // shows a "+" marker.
                ItemStack loaded = chamberedAmmoStack();
                if (!loaded.isEmpty()) {
                    drawItemChipBackground(g, loaded, bx, by, hovered);
                    renderSlotItem(g, loaded, bx, by);
                    renderSlotItemName(g, loaded, bx, by);
                } else {
                    renderSlotLabel(g, slot, bx, by, slotW, hovered);
                    drawEmptyItemChipBackground(g, bx, by, hovered);
                    drawScaledCentered(g, "+", bx + slotW / 2, by + 27, .72f, 0xFF747C78);
                }
            } else if (slot.hasInstalledItem()) {
                renderSlotLabel(g, slot, bx, by, slotW, hovered);
                ItemStack modStack = installedModStack(slot);
                if (!modStack.isEmpty()) {
                    drawItemChipBackground(g, modStack, bx, by, hovered);
                    renderSlotItem(g, modStack, bx, by);
                    renderSlotItemName(g, modStack, bx, by);
                } else {
                    String value = compactModName(slot.installedName());
                    g.fill(bx + 4, by + 25, bx + slotW - 4, by + 34, hovered ? 0xAA202725 : 0x88101413);
                    drawScaledCentered(g, value, bx + slotW / 2, by + 27, .52f, 0xFFE0E3DD);
                }
            } else {
                renderSlotLabel(g, slot, bx, by, slotW, hovered);
                drawEmptyItemChipBackground(g, bx, by, hovered);
                drawScaledCentered(g, "+", bx + slotW / 2, by + 27, .72f, 0xFF747C78);
            }
        }
    }

    private void renderSlotLabel(GuiGraphics g, PreviewData.WeaponModSlot slot,
                                 int bx, int y, int slotW, boolean hovered) {
        g.fill(bx + 3, y + 8, bx + slotW - 3, y + 17, hovered ? 0xAA202725 : 0x88101413);
        drawScaledCentered(g, PreviewLang.slot(slot.label()), bx + slotW / 2, y + 9, .56f, 0xFFC9D0CC);
    }

    private void drawItemChipBackground(GuiGraphics g, ItemStack item, int bx, int y, boolean hovered) {
        int x = bx + 3;
        int top = y + 8;
        int chip = 32;
        g.fill(x + 2, top + 2, x + chip + 2, top + chip + 2, 0x33000000);
        // A 32-pixel chip at bx + 3, y + 8. The fill comes from the item's stash background color,
        // behind a 2-pixel offset shadow and a one-pixel lighter and darker bevel, with a light
        // overlay while hovered.
        g.fill(x, top, x + chip, top + chip, StashRenderer.getBackgroundColor(item));
        g.fill(x + 1, top + 1, x + chip - 1, top + 2, 0x22000000);
        g.fill(x + 1, top + 1, x + 2, top + chip - 1, 0x22000000);
        g.fill(x, top, x + chip, top + 1, 0xFF666666);
        g.fill(x, top, x + 1, top + chip, 0xFF666666);
        g.fill(x, top + chip - 1, x + chip, top + chip, 0xFF444444);
        g.fill(x + chip - 1, top, x + chip, top + chip, 0xFF444444);
        if (hovered) {
            g.fill(x, top, x + chip, top + chip, 0x33FFFFFF);
        }
    }

    private void drawEmptyItemChipBackground(GuiGraphics g, int bx, int y, boolean hovered) {
        // The empty-slot area sits under the label strip and behind the "+" marker.
        g.fill(bx + 3, y + 18, bx + 35, y + 40, hovered ? 0xAA202725 : 0x88101413);
    }

    private void renderSlotItemName(GuiGraphics g, ItemStack item, int bx, int y) {
        // The registry short name comes first. If there is none, compactModName shortens the
        // display name. If both are empty, nothing is drawn.
        String label = ItemShortNameRegistry.getShortName(item);
        if (label.isEmpty()) {
            label = compactModName(item.getHoverName().getString());
        }
        if (label.isEmpty()) {
            return;
        }

        float scale = .48f;
        int textW = font.width(label);
        g.pose().pushPose();
        // The text is aligned to the chip's right edge minus 2 at 0.48 scale. A z offset of 1000
        // keeps it above the item icon drawn into the same chip.
        g.pose().translate(bx + 3 + 32 - textW * scale - 2.0f, y + 10, 1000);
        g.pose().scale(scale, scale, 1);
        g.drawString(font, label, 0, 0, 0xFFE0E3DD, false);
        g.pose().popPose();
    }

    private void renderSlotItem(GuiGraphics g, ItemStack item, int bx, int y) {
        g.pose().pushPose();
        // The icon is scaled by 1.32, so the 16-pixel item fills about 21 pixels of the 32-pixel
        // chip.
        g.pose().translate(bx + 8, y + 14, 0);
        g.pose().scale(1.32f, 1.32f, 1.0f);
        g.renderItem(item, 0, 0);
        g.pose().popPose();
    }

    private void renderSlotAmmoText(GuiGraphics g, int rounds, int capacity,
                                    int bx, int y) {
        // Shown as "rounds/capacity", for example "12/17". The color switches when the magazine is
        // empty.
        String text = rounds + "/" + capacity;
        float scale = .48f;
        int color = rounds > 0 ? 0xFFFFDD44 : 0xFFFF5555;
        int p = 3;
        int chip = 32;
        int textW = font.width(text);
        g.pose().pushPose();
        g.pose().translate(bx + p + chip - textW * scale - 2.0f,
                y + 8 + chip - 9.0f * scale - 1.0f, 1000);
        g.pose().scale(scale, scale, 1);
        g.drawString(font, text, 0, 0, color, false);
        g.pose().popPose();
    }

    private void renderPreviewContextMenu(GuiGraphics g, int mouseX, int mouseY) {
        if (!contextMenu.isOpen()) return;
        int ctxHovered = contextMenuRenderer.getActionAt(
                contextMenu, mouseX, mouseY);
        // The hovered entry is recomputed every frame before drawing, so the highlight follows the
        // cursor without extra mouse-move handling.
        contextMenu.setHoveredIndex(ctxHovered);
        contextMenuRenderer.render(g, font, contextMenu, width, height);
    }

    private void renderPreviewSlotTooltip(GuiGraphics g, int mouseX, int mouseY) {
        // No slot tooltip while a menu is open or a slot drag is in progress; the dragged icon
        // would otherwise sit under a tooltip.
        if (contextMenu.isOpen() || draggingPreviewMagazine || draggingPreviewModSlot != null) return;
        String slotId = modSlotAt(mouseX, mouseY);
        if (slotId == null) return;
        if ("magazine".equals(slotId)) {
            ItemStack magazine = loadedMagazineStack();
            if (!magazine.isEmpty()) {
                g.renderTooltip(font, TooltipRenderer.buildTooltipLines(magazine),
                        Optional.empty(), mouseX, mouseY);
                return;
            }
        } else {
            // Any slot other than the magazine first tries its installed mod. The ammo slot then
            // tries the chambered round. If neither is present, the code falls through to a plain
            // label tooltip.
            PreviewData.WeaponModSlot slot = modSlotData(slotId);
            ItemStack mod = installedModStack(slot);
            if (!mod.isEmpty()) {
                g.renderTooltip(font, TooltipRenderer.buildTooltipLines(mod),
                        Optional.empty(), mouseX, mouseY);
                return;
            }
            if ("ammo".equals(slotId)) {
                ItemStack chambered = chamberedAmmoStack();
                if (!chambered.isEmpty()) {
                    g.renderTooltip(font, TooltipRenderer.buildTooltipLines(chambered),
                            Optional.empty(), mouseX, mouseY);
                    return;
                }
            }
        }
        PreviewData.WeaponModSlot slot = modSlotData(slotId);
        // If the slot is no longer in the data, the tooltip shows the upper-cased slot id.
        String label = slot == null ? slotId.toUpperCase(Locale.ROOT) : slot.label();
        g.renderTooltip(font, List.of(Component.literal(label)),
                Optional.empty(), mouseX, mouseY);
    }

    private void refreshStackFromSource() {
        ItemStack current = resolveSourceStack();
        // An empty source result leaves the preview on its last known stack. A different stack is
        // copied before being stored, so later local edits do not change the source's stack. Then
        // the whole cache is cleared.
        if (!current.isEmpty() && !ItemStack.matches(stack, current)) {
            stack = current.copy();
            PreviewManager.cache().clear();
        }
    }

    private ItemStack resolveSourceStack() {
        ContextItemSource source = itemSource;
        // Any missing piece returns EMPTY, which refreshStackFromSource treats as "keep the
        // current stack".
        if (source == null || minecraft == null || minecraft.player == null || minecraft.level == null) {
            return ItemStack.EMPTY;
        }
        // Each source kind resolves its own location: an equipment slot, a stash cell, a pocket
        // index, or a cell inside the worn rig, backpack or pouch. Anything else, or a lookup that
        // finds nothing, gives null and then EMPTY.
        PlacedItem placed = switch (source.source()) {
            case EQUIPMENT -> {
                EquipmentSlotData slot = source.equipmentSlot() == null ? null
                        : ClientPlayerData.getCharacter().getSlot(source.equipmentSlot());
                yield (slot != null && !slot.isEmpty()) ? slot.getItem() : null;
            }
            case STASH -> ClientPlayerData.getStash().getStash().getItemAt(source.gridX(), source.gridY());
            case POCKET -> source.pocketSlot() >= 0
                    ? ClientPlayerData.getCharacter().getPocketInventory().getItem(source.pocketSlot())
                    : null;
            case RIG -> containedItem(EquipmentSlotType.TACTICAL_RIG, source.gridX(), source.gridY());
            case BACKPACK -> containedItem(EquipmentSlotType.BACKPACK, source.gridX(), source.gridY());
            case POUCH -> containedItem(EquipmentSlotType.POUCH, source.gridX(), source.gridY());
            default -> null;
        };
        return placed != null ? placed.getItem().getStack() : ItemStack.EMPTY;
    }

    private PlacedItem containedItem(EquipmentSlotType hostSlot, int gridX, int gridY) {
        EquipmentSlotData slot = ClientPlayerData.getCharacter().getSlot(hostSlot);
        if (slot == null || slot.isEmpty()) {
            return null;
        }
        // The worn host item must be of the type that matches the requested slot. Its grid is
        // rebuilt from the host stack using the item's grid size and the player's registry access.
        ItemStack host = slot.getItem().getItem().getStack();
        GridInventory inv = switch (hostSlot) {
            case TACTICAL_RIG -> host.getItem() instanceof RigItem rig
                    ? RigUtils.getInventory(host, rig.getGridWidth(), rig.getGridHeight(), minecraft.player.registryAccess()) : null;
            case BACKPACK -> host.getItem() instanceof BackpackItem bp
                    ? BackpackUtils.getInventory(host, bp.getGridWidth(), bp.getGridHeight(), minecraft.player.registryAccess()) : null;
            case POUCH -> host.getItem() instanceof PouchItem pouch
                    ? PouchUtils.getInventory(host, pouch.getGridWidth(), pouch.getGridHeight(), minecraft.player.registryAccess()) : null;
            default -> null;
        };
        return inv == null ? null : inv.getItemAt(gridX, gridY);
    }

    /**
     * Builds a new stack of the gun's loaded magazine item and writes the gun's current rounds
     * into it. It is not the stored magazine stack, so it reflects the gun after every local edit.
     */
    private ItemStack loadedMagazineStack() {
        if (!(stack.getItem() instanceof FirearmItem gun) || gun.getMagazineItem() == null
                || !gun.hasMagazineLoaded(stack)) {
            return ItemStack.EMPTY;
        }
        Item loadedMagazine = gun.getLoadedMagazineItem(stack);
        if (loadedMagazine == null) {
            return ItemStack.EMPTY;
        }
        ItemStack magazine = new ItemStack(loadedMagazine);
        M9A3Mag17Item.setRounds(magazine, gun.getMagazineRounds(stack));
        return magazine;
    }

    private ItemStack chamberedAmmoStack() {
        if (!(stack.getItem() instanceof FirearmItem gun)) {
            return ItemStack.EMPTY;
        }
        // The chambered round is stored as an item id string. A blank, malformed or unregistered
        // id gives EMPTY.
        String itemId = gun.getChamberedRound(stack);
        if (itemId == null || itemId.isBlank()) {
            return ItemStack.EMPTY;
        }
        ResourceLocation id = ResourceLocation.tryParse(itemId);
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            return ItemStack.EMPTY;
        }
        return new ItemStack(BuiltInRegistries.ITEM.get(id));
    }

    // The stack that owns the given mod slot. Top-level slots resolve to the
    // weapon itself; nested slots resolve into the mod installed at their parent.
    private ItemStack hostStackFor(String slotId) {
        // A slot with no parent belongs to the weapon. Otherwise the parent path is split and
        // followed through the installed mods to the stack that owns the child slot.
        String parent = PreviewData.WeaponModSlot.parentOf(slotId);
        return parent == null ? stack : ModPath.resolve(stack, ModPath.split(parent));
    }

    private ItemStack installedModStack(PreviewData.WeaponModSlot slot) {
        if (slot == null || !slot.hasInstalledItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack hostStack = hostStackFor(slot.slotId());
        ModHost host = ModHost.of(hostStack);
        // The host's own stored stack is preferred, because it keeps that mod's data. A fresh
        // default stack built from installedItemId is only the fallback, and an unknown id gives
        // EMPTY.
        if (host != null) {
            ItemStack mod = host.getInstalledModStack(hostStack,
                    PreviewData.WeaponModSlot.childOf(slot.slotId()));
            if (!mod.isEmpty()) return mod;
        }
        ResourceLocation id = ResourceLocation.tryParse(slot.installedItemId());
        if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
            return ItemStack.EMPTY;
        }
        return new ItemStack(BuiltInRegistries.ITEM.get(id));
    }

    private boolean isOverMagazineSlot(double mouseX, double mouseY) {
        return "magazine".equals(modSlotAt(mouseX, mouseY));
    }

    // Hit-test the mod strip and return the slot under the cursor, or null. The
    // geometry comes from the same slot-box helpers the renderer uses; the gaps
    // between boxes are not hittable.
    private String modSlotAt(double mouseX, double mouseY) {
        // Firearms rebuild the slot geometry from the gun layout constants, so the hit test does
        // not depend on the last frame. Other items reuse the geometry recorded when their strip
        // was last drawn.
        PreviewData data = PreviewManager.cache().get(stack);
        if (!data.isFirearm()) {
            return modSlotAtRecordedStrip(data, mouseX, mouseY);
        }
        int statW = panelWidth() - 24;
        int width = statW;
        int viewportY = panelY + HEADER_H;
        // The 75 is the five 15-pixel bar steps. The whole sum must match the Y increments in
        // renderGunPreview.
        int statY = viewportY + GUN_VIEWPORT_H + 10 + 75 + 17 + 17 + 20;
        if (data.firearmModSlots().isEmpty()) {
            return null; // empty weapon: nothing to target
        }
        int slotCount = data.firearmModSlots().size();
        for (int i = 0; i < slotCount; i++) {
            int bx = modSlotBoxX(i, panelX + 12, statW, slotCount);
            // width equals statW here, so the row count and the centring use the same width as the
            // drawn strip.
            int by = modSlotRowY(i, statY, width);
            if (isInside(mouseX, mouseY, bx, by + 5, MOD_SLOT_SIZE, 36)) {
                return data.firearmModSlots().get(i).slotId();
            }
        }
        return null;
    }

    private String modSlotAtRecordedStrip(PreviewData data, double mouseX, double mouseY) {
        List<PreviewData.WeaponModSlot> slots = data.firearmModSlots();
        // Returns null until a strip has been drawn and when the recorded slot count no longer
        // matches the data.
        if (slots.isEmpty() || modStripX < 0 || modStripSlotCount != slots.size()) {
            return null;
        }
        for (int i = 0; i < slots.size(); i++) {
            int bx = modSlotBoxX(i, modStripX, modStripWidth, slots.size());
            int by = modSlotRowY(i, modStripY, modStripWidth);
            if (isInside(mouseX, mouseY, bx, by + 5, MOD_SLOT_SIZE, 36)) {
                return slots.get(i).slotId();
            }
        }
        return null;
    }

    private PreviewData.WeaponModSlot modSlotData(String slotId) {
        if (slotId == null) {
            return null;
        }
        // A linear search over the current cached data by exact slot id; it returns null for a
        // null or unknown id.
        for (PreviewData.WeaponModSlot slot : PreviewManager.cache().get(stack).firearmModSlots()) {
            if (slot.slotId().equals(slotId)) {
                return slot;
            }
        }
        return null;
    }

    // Right-click a mod slot to open a context menu for the item in it, so it can
    // be detached, unloaded, removed or inspected directly from the preview.
    private boolean openModSlotContextMenu(String slotId, double mouseX, double mouseY) {
        if (slotId == null) {
            return false;
        }
        List<ContextAction> actions = new ArrayList<>();
        ItemStack itemStack;
        // The magazine and ammo slots are resolved from the gun's state; every other slot must
        // have an installed item that can be resolved. Any empty case returns false and opens no
        // menu.
        if (slotId.equals("magazine")) {
            itemStack = loadedMagazineStack();
            if (itemStack.isEmpty()) {
                return false;
            }
            actions.add(ContextAction.DETACH_MAG);
            actions.add(ContextAction.INSPECT);
        } else if (slotId.equals("ammo")) {
            itemStack = unloadableAmmoStack();
            if (itemStack.isEmpty()) {
                return false;
            }
            actions.add(ContextAction.UNLOAD);
            actions.add(ContextAction.INSPECT);
        } else {
            PreviewData.WeaponModSlot slot = modSlotData(slotId);
            if (slot == null || !slot.hasInstalledItem()) {
                return false; // empty slot: nothing to act on
            }
            itemStack = installedModStack(slot);
            if (itemStack.isEmpty()) {
                return false;
            }
            // Required parts can't be removed mid-raid.
            if (!isRaidLockedSlot(slotId)) {
                actions.add(ContextAction.REMOVE);
            }
            actions.add(ContextAction.INSPECT);
        }
        // The context menu works on placed grid items, so the slot item is wrapped as a 1 by 1
        // item at cell 0,0.
        PlacedItem placed = new PlacedItem(new GridItem(itemStack, 1, 1), 0, 0);
        // The press position becomes the menu anchor. When an action is chosen,
        // executeModSlotContextAction finds the slot again from this anchor.
        contextMenu.open(placed, itemStack, weaponSource(), actions, (int) mouseX, (int) mouseY);
        return true;
    }

    private void executeModSlotContextAction(ContextAction action) {
        // The slot is found again from the anchor rather than stored when the menu opens, so it
        // resolves against the stack as it is at the time of the click.
        String slotId = modSlotAt(contextMenu.getAnchorX(), contextMenu.getAnchorY());
        switch (action) {
            case DETACH_MAG -> detachMagazineFromPreview();
            case UNLOAD -> unloadAmmoFromPreview();
            case REMOVE -> removeModFromPreview(slotId);
            // Inspect opens a preview of the menu's item through PreviewManager.
            case INSPECT -> PreviewManager.open(contextMenu.getStack());
            default -> {
            }
        }
        // The menu closes after every action, including ones that fall through to the default
        // branch.
        contextMenu.close();
    }

    /**
     * Half-open test: the left and top edges are inside, the right and bottom edges are not.
     */
    private static boolean isInside(double mouseX, double mouseY, int x, int y, int w, int h) {
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    private void detachMagazineFromPreview() {
        if (!(stack.getItem() instanceof FirearmItem gun) || gun.getMagazineItem() == null
                || !gun.hasMagazineLoaded(stack)) {
            return;
        }
        ContextItemSource weaponSource = weaponSource();
        // The client-side detach handler runs before the packet is sent, and receives the weapon
        // source's equipment slot.
        ClientFirearmHandler.triggerDetachFromInventory(weaponSource.equipmentSlot());
        PacketDistributor.sendToServer(
                new DetachMagPacket(
                        weaponSource.source(), weaponSource.gridX(), weaponSource.gridY(),
                        weaponSource.pocketSlot(), weaponSource.equipmentSlot()));

        // Mirrors the detach locally: no rounds and no magazine flag. The cooldown keeps this
        // state in place until the source is read again.
        gun.setMagazineRounds(stack, List.of());
        gun.setMagazineLoaded(stack, false);
        sourceRefreshCooldown = 20;
        PreviewManager.cache().clear();
    }

    // The ammo slot can unload either the chambered round or, for guns with an
    // internal magazine, the first loaded round.
    private ItemStack unloadableAmmoStack() {
        // The chamber has priority. Only when it is empty, and the gun uses an internal magazine,
        // is the first stored round offered instead.
        ItemStack chambered = chamberedAmmoStack();
        if (!chambered.isEmpty()) {
            return chambered;
        }
        if (stack.getItem() instanceof FirearmItem gun && gun.usesInternalMagazine()) {
            List<String> rounds = gun.getMagazineRounds(stack);
            if (rounds.isEmpty()) {
                return ItemStack.EMPTY;
            }
            ResourceLocation id = ResourceLocation.tryParse(rounds.get(0));
            if (id == null || !BuiltInRegistries.ITEM.containsKey(id)) {
                return ItemStack.EMPTY;
            }
            return new ItemStack(BuiltInRegistries.ITEM.get(id));
        }
        return ItemStack.EMPTY;
    }

    // Empties the ammo slot on the server and mirrors the change locally; internal
    // magazine rounds are cleared as well as the chamber.
    private void unloadAmmoFromPreview() {
        if (!(stack.getItem() instanceof FirearmItem gun)) {
            return;
        }
        // Returns without sending anything when there is neither a chambered round nor any stored
        // round.
        if (!gun.hasChamberRound(stack) && gun.getMagazineRounds(stack).isEmpty()) {
            return;
        }
        ContextItemSource weaponSource = weaponSource();
        // This packet takes the source kind as its ordinal, unlike the other packets here, which
        // take the enum value.
        PacketDistributor.sendToServer(
                new UnloadMagPacket(
                        weaponSource.source().ordinal(),
                        weaponSource.gridX(), weaponSource.gridY(),
                        weaponSource.pocketSlot(), weaponSource.equipmentSlot()));
        // Stored rounds are only cleared locally for internal-magazine guns. A detachable magazine
        // keeps its rounds, and only the chamber and slide lock are reset.
        if (gun.usesInternalMagazine()) {
            gun.setMagazineRounds(stack, List.of());
        }
        gun.clearChamber(stack);
        gun.setSlideLocked(stack, false);
        sourceRefreshCooldown = 20;
        PreviewManager.cache().clear();
    }

    /**
     * Works only when the parent can name a stash drop target, the slot is not raid-locked, the
     * weapon is a mod host and the slot holds an item. It returns true only when a packet was
     * actually sent.
     */
    private boolean tryMovePreviewSlotToStash(String slotId, double mouseX, double mouseY) {
        if (!(parent instanceof PreviewStashDropProvider drop)) return false;
        if (isRaidLockedSlot(slotId)) return false;
        ModHost host = ModHost.of(stack);
        if (host == null) return false;
        ItemStack moving = "magazine".equals(slotId)
                ? loadedMagazineStack()
                : installedModStack(modSlotData(slotId));
        if (moving.isEmpty()) return false;
        ContextItemSource target = drop.previewStashDropTarget(moving, mouseX, mouseY);
        // A drop that resolves to anything other than a stash cell is rejected, and the caller
        // then falls back to detach or remove.
        if (target == null || target.source() != DragSource.STASH) return false;

        ContextItemSource weaponSource = weaponSource();
        PacketDistributor.sendToServer(new PreviewSlotToStashPacket(
                slotId,
                weaponSource.source(), weaponSource.gridX(), weaponSource.gridY(),
                weaponSource.pocketSlot(), weaponSource.containerPos(), weaponSource.equipmentSlot(),
                target.gridX(), target.gridY()));

        // The magazine is cleared through the gun's own state. Every other slot is removed through
        // its owning ModHost.
        if ("magazine".equals(slotId) && stack.getItem() instanceof FirearmItem gun) {
            gun.setMagazineRounds(stack, List.of());
            gun.setMagazineLoaded(stack, false);
        } else {
            // Apply locally. A top-level slot is removed straight off the weapon; a
            // nested slot is removed from the item installed in its parent by
            // editing that item's own ModHost, then written back.
            String parent = PreviewData.WeaponModSlot.parentOf(slotId);
            if (parent == null) {
                host.removeMod(stack, slotId);
            } else {
                ItemStack parentStack = hostStackFor(slotId);
                ModHost nestedHost = ModHost.of(parentStack);
                if (nestedHost != null) {
                    // The nested edit is made on a copy of the parent mod, which is then written
                    // back at the parent path.
                    ItemStack updated = parentStack.copy();
                    nestedHost.removeMod(updated, PreviewData.WeaponModSlot.childOf(slotId));
                    ModPath.setAt(stack, ModPath.split(parent), updated);
                }
            }
        }
        sourceRefreshCooldown = 20;
        PreviewManager.cache().clear();
        return true;
    }

    /**
     * Takes the item the parent is currently dragging and, if the gun accepts it as a magazine,
     * loads it from its source location.
     */
    private boolean tryReloadMagazineFromParentDrag() {
        if (!(parent instanceof PreviewDragProvider drag)) {
            return false;
        }
        if (!(stack.getItem() instanceof FirearmItem gun) || gun.getMagazineItem() == null) {
            return false;
        }

        PlacedItem draggedMagazine = drag.previewDraggedItem();
        if (draggedMagazine == null) {
            return false;
        }

        ContextItemSource source = drag.previewDraggedSource();
        if (source == null) {
            return false;
        }

        ItemStack magazineStack = draggedMagazine.getItem().getStack();
        if (magazineStack.isEmpty() || !gun.isCompatibleMagazine(magazineStack)) {
            return false;
        }

        ContextItemSource weaponSource = weaponSource();
        PacketDistributor.sendToServer(new ReloadWithMagPacket(
                source.source(), source.gridX(), source.gridY(),
                source.pocketSlot(), source.containerPos(),
                weaponSource.source(), weaponSource.gridX(), weaponSource.gridY(),
                weaponSource.pocketSlot(), weaponSource.containerPos(), weaponSource.equipmentSlot()));

        // The gun receives a copy of the magazine's round list and its item type. A round is
        // chambered from it only if the chamber was empty.
        gun.setMagazineRounds(stack, new ArrayList<>(M9A3Mag17Item.getRounds(magazineStack)));
        gun.setLoadedMagazineItem(stack, magazineStack.getItem());
        if (!gun.hasChamberRound(stack)) {
            gun.chamberFromMag(stack);
        }
        gun.setMagazineLoaded(stack, true);
        sourceRefreshCooldown = 20;
        PreviewManager.cache().clear();
        // Clears the parent's drag so the parent does not also place the same item when it handles
        // the release.
        drag.previewClearDraggedItem();
        return true;
    }

    private boolean tryInstallModFromParentDrag(String slotId) {
        if (slotId == null || slotId.equals("magazine")) {
            return false;
        }
        if (!(parent instanceof PreviewDragProvider drag)) {
            return false;
        }

        // Nested drop: route the mod into the host item installed at the parent
        // slot, using that item's own ModHost as the authority.
        String parentSlot = PreviewData.WeaponModSlot.parentOf(slotId);
        // A nested slot id sends the install to the mod mounted at the parent path.
        if (parentSlot != null) {
            return tryInstallIntoNestedSlot(parentSlot,
                    PreviewData.WeaponModSlot.childOf(slotId), drag);
        }

        ModHost host = ModHost.of(stack);
        if (host == null || !host.getModSlots().contains(slotId)) {
            return false;
        }

        PlacedItem draggedMod = drag.previewDraggedItem();
        if (draggedMod == null) {
            return false;
        }

        ContextItemSource modSource = drag.previewDraggedSource();
        if (modSource == null) {
            return false;
        }

        ItemStack modStack = draggedMod.getItem().getStack();
        if (modStack.isEmpty()) {
            return false;
        }

        // A compatible item dropped on an occupied slot is sub-mounted onto that
        // item instead of replacing it.
        ItemStack existing = host.getInstalledModStack(stack, slotId);
        ModHost existingHost = ModHost.of(existing);
        String subTarget = null;
        String subSlot = slotId;
        // If the mod already in the slot has a free sub-slot for the dragged item, the install
        // goes into that sub-slot under this slot. Otherwise a direct install must pass
        // canInstallMod.
        String freeSub = existingHost == null ? null : existingHost.freeSlotFor(existing, modStack);
        if (freeSub != null) {
            subTarget = slotId;
            subSlot = freeSub;
        } else if (!host.canInstallMod(stack, slotId, modStack)) {
            return false;
        }

        ContextItemSource weaponSource = weaponSource();
        PacketDistributor.sendToServer(new WeaponModSlotPacket(
                WeaponModSlotPacket.Action.INSTALL, subSlot,
                weaponSource.source(), weaponSource.gridX(), weaponSource.gridY(),
                weaponSource.pocketSlot(), weaponSource.containerPos(), weaponSource.equipmentSlot(),
                modSource.source(), modSource.gridX(), modSource.gridY(),
                modSource.pocketSlot(), modSource.containerPos(),
                subTarget == null ? "" : subTarget));

        if (subTarget == null) {
            host.installMod(stack, slotId, modStack);
        } else {
            // A sub-mount edits a copy of the existing mod and stores the copy back in the
            // weapon's slot.
            ItemStack updated = existing.copy();
            existingHost.installMod(updated, subSlot, modStack);
            host.setInstalledModStack(stack, subTarget, updated);
        }
        sourceRefreshCooldown = 20;
        PreviewManager.cache().clear();
        drag.previewClearDraggedItem();
        return true;
    }

    // Install a mod into the item currently installed at parentSlot: send a nested
    // INSTALL, then edit the host item's ModHost in place so the preview reflects
    // it without waiting on sync.
    private boolean tryInstallIntoNestedSlot(String parentSlot, String childSlot, PreviewDragProvider drag) {
        List<String> parentPath = ModPath.split(parentSlot);
        ItemStack parentStack = ModPath.resolve(stack, parentPath);
        ModHost parentHost = ModHost.of(parentStack);
        // The child slot must be one of the parent mod's declared slots, and the dragged item must
        // pass that host's canInstallMod.
        if (parentHost == null || !parentHost.getModSlots().contains(childSlot)) {
            return false;
        }
        PlacedItem draggedMod = drag.previewDraggedItem();
        if (draggedMod == null) {
            return false;
        }
        ContextItemSource modSource = drag.previewDraggedSource();
        if (modSource == null) {
            return false;
        }
        ItemStack modStack = draggedMod.getItem().getStack();
        if (modStack.isEmpty() || !parentHost.canInstallMod(parentStack, childSlot, modStack)) {
            return false;
        }

        ContextItemSource weaponSource = weaponSource();
        PacketDistributor.sendToServer(new WeaponModSlotPacket(
                WeaponModSlotPacket.Action.INSTALL, childSlot,
                weaponSource.source(), weaponSource.gridX(), weaponSource.gridY(),
                weaponSource.pocketSlot(), weaponSource.containerPos(), weaponSource.equipmentSlot(),
                modSource.source(), modSource.gridX(), modSource.gridY(),
                modSource.pocketSlot(), modSource.containerPos(), parentSlot));

        ItemStack updated = parentStack.copy();
        parentHost.installMod(updated, childSlot, modStack);
        // Writes the edited copy back along the same path that resolved the parent.
        ModPath.setAt(stack, parentPath, updated);
        sourceRefreshCooldown = 20;
        PreviewManager.cache().clear();
        drag.previewClearDraggedItem();
        return true;
    }

    // Required parts can't be removed while the player is in a raid dimension.
    private boolean isRaidLockedSlot(String slotId) {
        if (slotId == null) {
            return false;
        }
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return false;
        }
        ResourceLocation dimension = level.dimension().location();
        // Raid means any dimension in the syvilor namespace other than safe_zone. Outside a
        // raid, and with no client level, nothing is locked.
        boolean inRaid = dimension.getNamespace().equals("syvilor")
                && !dimension.getPath().equals("safe_zone");
        if (!inRaid) {
            return false;
        }
        // Required lookup is path-aware so a nested slot reports the required parts
        // of the item installed there.
        String parent = PreviewData.WeaponModSlot.parentOf(slotId);
        List<String> parentPath = parent == null ? List.of() : ModPath.split(parent);
        // The required-part check uses the parent path plus the child slot name, so it applies to
        // the item that actually owns the slot.
        return FirearmItem.isRequiredPart(stack, parentPath, PreviewData.WeaponModSlot.childOf(slotId));
    }

    private void removeModFromPreview(String slotId) {
        // Magazine removal goes through the detach path, not here.
        if (slotId == null || slotId.equals("magazine")) {
            return;
        }
        if (isRaidLockedSlot(slotId)) {
            return;
        }
        // A top-level slot is removed straight off the weapon; a nested slot is
        // removed from a copy of the item installed at its parent, which is then
        // written back.
        String parentSlot = PreviewData.WeaponModSlot.parentOf(slotId);
        String childSlot = PreviewData.WeaponModSlot.childOf(slotId);
        ItemStack parentStack = hostStackFor(slotId);
        // Identity comparison: hostStackFor returns this exact stack object for top-level slots,
        // and only then are the implicit parts written onto the weapon.
        if (parentStack == stack) {
            // Commit implicit stock parts to the weapon before editing it.
            FirearmItem.materializeImplicitParts(stack);
        }
        ModHost host = ModHost.of(parentStack);
        // Sends nothing when the owning item has no entry for the child slot.
        if (host == null || !host.getInstalledMods(parentStack).containsKey(childSlot)) {
            return;
        }
        ContextItemSource weaponSource = weaponSource();
        PacketDistributor.sendToServer(new WeaponModSlotPacket(
                WeaponModSlotPacket.Action.REMOVE, childSlot,
                weaponSource.source(), weaponSource.gridX(), weaponSource.gridY(),
                weaponSource.pocketSlot(), weaponSource.containerPos(), weaponSource.equipmentSlot(),
                DragSource.STASH, 0, 0, -1, BlockPos.ZERO,
                parentSlot == null ? "" : parentSlot));
        // Mirrors the server change the same way as the stash move: directly on the weapon, or on
        // a copy of the parent mod written back at its path.
        if (parentSlot == null) {
            host.removeMod(stack, childSlot);
        } else {
            ItemStack updated = parentStack.copy();
            host.removeMod(updated, childSlot);
            ModPath.setAt(stack, ModPath.split(parentSlot), updated);
        }
        sourceRefreshCooldown = 20;
        PreviewManager.cache().clear();
    }

    /**
     * Without a recorded source, edits address an equipment location with no slot, at grid 0,0,
     * with pocket -1 and position ZERO.
     */
    private ContextItemSource weaponSource() {
        return itemSource != null
                ? itemSource
                : new ContextItemSource(DragSource.EQUIPMENT, 0, 0, -1, null, BlockPos.ZERO);
    }

    /**
     * Names of 8 characters or fewer are upper-cased as they are. Longer multi-word names become
     * initials, and a long single word becomes its first 8 letters upper-cased. "Red Dot Sight
     * Mount" gives "RDSM", and "Suppressor" gives "SUPPRESS".
     */
    private String compactModName(String name) {
        if (name == null || name.isBlank()) {
            return "";
        }
        String trimmed = name.trim();
        if (trimmed.length() <= 8) {
            return trimmed.toUpperCase(Locale.ROOT);
        }
        String[] words = trimmed.split("\\s+");
        if (words.length > 1) {
            StringBuilder out = new StringBuilder();
            for (String word : words) {
                // Stops adding initials once 8 have been collected.
                if (!word.isEmpty() && out.length() < 8) {
                    out.append(Character.toUpperCase(word.charAt(0)));
                }
            }
            if (!out.isEmpty()) {
                return out.toString();
            }
        }
        return trimmed.substring(0, 8).toUpperCase(Locale.ROOT);
    }

    private void drawScaledCentered(GuiGraphics g, String text, int centerX, int y, float scale, int color) {
        int w = scaledWidth(text, scale);
        // Centres using the scaled width, so the text midpoint lands on centerX at any scale.
        drawScaled(g, text, centerX - w / 2, y, scale, color);
    }

    private void drawScaled(GuiGraphics g, String text, int x, int y, float scale, int color) {
        // Each scaled draw has its own push/pop, so the translate and scale do not carry over to
        // later draws.
        g.pose().pushPose();
        g.pose().translate(x, y, 0.0f);
        g.pose().scale(scale, scale, 1.0f);
        g.drawString(font, text, 0, 0, color, false);
        g.pose().popPose();
    }

    private int scaledWidth(String text, float scale) {
        // Rounded width after scaling, used for alignment and truncation.
        return Math.round(font.width(text) * scale);
    }

    private void renderStatRow(GuiGraphics g, int x, int y, int width,
                               String label, String value) {
        renderStatRow(g, x, y, width, label, value, 0xEE101312);
    }

    private void renderStatRow(GuiGraphics g, int x, int y, int width,
                               String label, String value, int bg) {
        label = PreviewLang.stat(label);
        int h = 18;
        int labelY = y + 5;
        g.fill(x, y, x + width, y + h, bg);
        g.drawString(font, label, x + 8, labelY, 0xFFC4C9C0, false);
        if (!value.isEmpty()) {
            // The color is picked from the sign before translation, so a leading "+" or "-" sets
            // the color even if PreviewLang rewrites the text.
            int valueColor = value.startsWith("-") ? 0xFFFF3333
                    : value.startsWith("+") ? 0xFF7BD4FF : 0xFFC4C9C0;
            value = PreviewLang.value(value);
            g.drawString(font, value,
                    x + width - font.width(value) - 8, labelY,
                    valueColor, false);
        }
    }

    private void drawWrapped(GuiGraphics g, String text, int x, int y, int width, int color) {
        int yy = y;
        // Lines break at the font's measure of the given width, with a pitch of the font line
        // height plus 2. genericPanelHeight uses the same pitch to size the panel.
        for (FormattedCharSequence line : font.split(Component.literal(text), width)) {
            g.drawString(font, line, x, yy, color, false);
            yy += font.lineHeight + 2;
        }
    }

    private String buildAmmoDescription(PreviewData data) {
        String en = data.displayName().getString() + " cartridge for "
                + data.ammoCaliber() + " weapons. Damage "
                + formatNumber(data.ammoDamage()) + ", penetration "
                + formatNumber(data.ammoPenetration()) + ", armor damage "
                + signedPercent(data.ammoArmorDamageModifier()) + ".";
        // PreviewLang receives an English fallback sentence and the values to place. A projectile
        // sentence is appended for multi-projectile rounds.
        return PreviewLang.desc("ammo", en, data.displayName().getString(),
                data.ammoCaliber(), formatNumber(data.ammoDamage()),
                formatNumber(data.ammoPenetration()),
                signedPercent(data.ammoArmorDamageModifier())) + projectileText(data);
    }

    private String projectileText(PreviewData data) {
        // A single-projectile round adds nothing to the description.
        if (data.ammoProjectileCount() <= 1) return "";
        return " " + PreviewLang.desc("ammo_projectiles",
                "It fires " + data.ammoProjectileCount() + " projectiles per shot.",
                data.ammoProjectileCount());
    }

    private String buildMagazineDescription(PreviewData data) {
        String name = data.displayName().getString();
        // Two substring checks on the lower-cased display name pick the weapon phrase; otherwise
        // the generic "compatible weapons" is used.
        String weapon = name.toLowerCase(Locale.ROOT).contains("mp5") ? "the MP5 SMG"
                : name.toLowerCase(Locale.ROOT).contains("akm") ? "AKM rifles"
                : "compatible weapons";
        String en = "A standard " + data.magazineCapacity() + "-round "
                + data.magazineCaliber() + " magazine for " + weapon + ". Currently loaded with "
                + data.magazineRounds() + " / " + data.magazineCapacity() + " rounds.";
        return PreviewLang.desc("magazine", en, data.magazineCapacity(),
                data.magazineCaliber(), weapon, data.magazineRounds());
    }

    /**
     * Combines vertical and horizontal recoil as "vertical/horizontal", for example "120/310",
     * inside a one-sentence summary.
     */
    private String buildGunDescription(PreviewData data) {
        String recoil = formatNumber(data.firearmVerticalRecoil()) + "/"
                + formatNumber(data.firearmHorizontalRecoil());
        String en = data.displayName().getString() + " chambered in "
                + data.firearmCaliber() + ". Ergonomics "
                + formatNumber(data.firearmErgonomics()) + ", recoil " + recoil
                + ", accuracy " + formatNumber(data.firearmAccuracy()) + " MOA.";
        return PreviewLang.desc("firearm", en, data.displayName().getString(),
                data.firearmCaliber(), formatNumber(data.firearmErgonomics()), recoil,
                formatNumber(data.firearmAccuracy()));
    }

    private String buildHelmetDescription(PreviewData data) {
        String areas = data.armorAreas().isEmpty()
                ? PreviewLang.value("head areas") : String.join(", ", data.armorAreas());
        String material = materialText(data.armorMaterial()).toLowerCase(Locale.ROOT);
        // A missing armor class is written as 0 in the sentence.
        int cls = data.hasArmorClass() ? data.armorClass() : 0;
        String en = data.displayName().getString()
                + " protects " + areas
                + " with armor class " + cls + " and " + material + " material.";
        return PreviewLang.desc("helmet", en,
                data.displayName().getString(), areas, cls, material);
    }

    private String buildBackpackDescription(PreviewData data) {
        // The item's own description always wins over the generated sentence, and the same rule
        // holds for the rig, consumable, medical and generic builders.
        if (!data.description().isEmpty()) return data.description();
        String en = data.displayName().getString()
                + " backpack with " + data.backpackContainerSize()
                + " cells of container space.";
        return PreviewLang.desc("backpack", en, data.displayName().getString(),
                data.backpackContainerSize());
    }

    private String buildRigDescription(PreviewData data) {
        if (!data.description().isEmpty()) return data.description();
        String en = data.displayName().getString()
                + " tactical rig with " + data.rigContainerSize()
                + " cells of container space.";
        return PreviewLang.desc("rig", en, data.displayName().getString(),
                data.rigContainerSize());
    }

    private String buildConsumableDescription(PreviewData data) {
        if (!data.description().isEmpty()) return data.description();
        String name = data.displayName().getString();
        return data.isDrink()
                ? PreviewLang.desc("drink", name + " restores hydration and can be consumed in raid.", name)
                : PreviewLang.desc("food", name + " is a food item that can be consumed in raid.", name);
    }

    private String buildMedicalDescription(PreviewData data) {
        if (!data.description().isEmpty()) return data.description();
        String name = data.displayName().getString();
        return PreviewLang.desc("medical", name + " medical item used for treatment in raid.", name);
    }

    private String buildGenericDescription(PreviewData data) {
        if (!data.description().isEmpty()) return data.description();
        String name = data.displayName().getString();
        // The generated sentence depends on the category string. Categories not listed fall back
        // to "<name> item."
        if (data.category().equals("Throwable")) {
            return PreviewLang.desc("grenade",
                    name + " fragmentation grenade. Hold G to draw it, left click to throw, right click to cook the fuse first.", name);
        }
        if (data.category().equals("Consumable")) {
            return PreviewLang.desc("consumable", name + " consumable item.", name);
        }
        if (data.category().equals("Equipment")) {
            return PreviewLang.desc("equipment", name + " equipment item.", name);
        }
        if (data.category().equals("Weapon mod")) {
            return PreviewLang.desc("weapon_mod",
                    name + " weapon attachment. Install it from the weapon's mod slots.", name);
        }
        return PreviewLang.desc("item", name + " item.", name);
    }

    private static String genericPath(PreviewData data) {
        // The single bayonet id is checked first; the other paths are chosen by category, with a
        // default for anything unlisted.
        if (data.itemId().equals("syvilor:6kh5_bayonet")) {
            return "Weapons > Melee weapons";
        }
        if (data.category().equals("Weapon mod")) {
            return "Weapon parts & mods > Functional mods";
        }
        if (data.category().equals("Throwable")) {
            return "Throwables > Grenades";
        }
        if (data.category().equals("Consumable")) {
            return "Provisions";
        }
        if (data.category().equals("Equipment")) {
            return "Gear";
        }
        return "Special equipment";
    }

    private static String consumablePath(PreviewData data) {
        return data.isDrink() ? "Provisions > Drinks" : "Provisions > Food";
    }

    private static int genericRenderScale(PreviewData data) {
        // The larger grid side sets the scale: 2x5 gives 58, 3x1 gives 68 and 1x1 gives 78.
        int size = Math.max(data.gridWidth(), data.gridHeight());
        if (size >= 5) {
            return 58;
        }
        if (size >= 3) {
            return 68;
        }
        return 78;
    }

    private static boolean isSixKh5Bayonet(PreviewData data) {
        return data.itemId().equals("syvilor:6kh5_bayonet");
    }

    private static String meleeHitRadius(PreviewData data) {
        String effectiveDistance = modifierValue(data, "Effective distance");
        if (effectiveDistance.isBlank()) {
            return "";
        }
        int comma = effectiveDistance.indexOf(',');
        // Only the part before the first comma is shown. Without a comma the whole modifier value
        // is used.
        return comma >= 0 ? effectiveDistance.substring(0, comma).trim() : effectiveDistance;
    }

    private static String meleeDamage(PreviewData data, String hitType) {
        String value = modifierValue(data, hitType);
        // Example: a modifier "Chop: 45 Damage" gives "45".
        return value.replace(" Damage", "").trim();
    }

    private static String modifierValue(PreviewData data, String label) {
        String prefix = label + ":";
        for (String modifier : data.statModifiers()) {
            // Case-insensitive match on "Label:" at the start of the string; the rest is trimmed
            // and returned. No match gives "".
            if (modifier.regionMatches(true, 0, prefix, 0, prefix.length())) {
                return modifier.substring(prefix.length()).trim();
            }
        }
        return "";
    }

    private static String armorPoints(PreviewData data) {
        return data.hasDurability() ? data.durability() + " / " + data.maxDurability() : "N/A";
    }

    private static String ricochetText(float chance) {
        // Thresholds: 0.65 and above is HIGH, 0.35 and above is MEDIUM, anything above zero is
        // LOW, and zero or less is NONE.
        if (chance >= 0.65f) return "HIGH";
        if (chance >= 0.35f) return "MEDIUM";
        if (chance > 0.0f) return "LOW";
        return "NONE";
    }

    private static String materialText(String material) {
        if (material == null || material.isEmpty()) {
            return "N/A";
        }
        // Lower-cases the name, turns underscores into spaces and capitalises the first letter, so
        // "CERAMIC_PLATE" becomes "Ceramic plate".
        String value = material.toLowerCase(Locale.ROOT).replace('_', ' ');
        return value.substring(0, 1).toUpperCase(Locale.ROOT) + value.substring(1);
    }

    private static String areaShortName(String area) {
        String value = area == null ? "" : area.trim();
        // Short names are upper-cased as they are; a long single word is cut to 8 letters.
        if (value.length() <= 8) {
            return value.toUpperCase(Locale.ROOT);
        }
        String[] words = value.split("\\s+");
        if (words.length == 1) {
            return value.substring(0, Math.min(8, value.length())).toUpperCase(Locale.ROOT);
        }
        // Unlike compactModName, initials here have no limit; "Back of head" becomes "BOH".
        StringBuilder out = new StringBuilder();
        for (String word : words) {
            if (!word.isEmpty()) {
                out.append(Character.toUpperCase(word.charAt(0)));
            }
        }
        return out.toString();
    }

    private static String compactCaliber(String caliber) {
        // Removes "mm" and the " Parabellum" suffix, so "5.45x39mm" becomes "5.45x39". A null
        // caliber shows N/A.
        return caliber == null ? "N/A" : caliber.replace("mm", "").replace(" Parabellum", "");
    }

    private static String signedPercent(float value) {
        // Zero prints "0%", while signedNumber and signedEffect print "" for zero so their rows
        // vanish.
        if (value == 0.0f) return "0%";
        return (value > 0.0f ? "+" : "") + formatNumber(value) + "%";
    }

    private static String signedNumber(float value) {
        if (value == 0.0f) return "";
        return (value > 0.0f ? "+" : "") + formatNumber(value);
    }

    private static String signedEffect(float value) {
        if (value == 0.0f) return "";
        return (value > 0.0f ? "+" : "") + formatNumber(value);
    }

    private static String formatNumber(float value) {
        // Whole values are printed without decimals, and anything else with one decimal in the
        // root locale. 7.0 gives "7" and 2.5 gives "2.5".
        return value == Math.rint(value) ? String.valueOf((int) value) : String.format(Locale.ROOT, "%.1f", value);
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // While the menu is open, every click is consumed: either it runs the action under the
        // cursor, or it only closes the menu.
        if (contextMenu.isOpen()) {
            int ctxAction = contextMenuRenderer.getActionAt(contextMenu, mouseX, mouseY);
            if (ctxAction >= 0) {
                executeModSlotContextAction(contextMenu.getActions().get(ctxAction));
                return true;
            }
            contextMenu.close();
            return true;
        }
        int panelW = panelWidth();
        // Close button — plain X at panel top-right.
        int closeX = panelX + panelW - CLOSE_BTN_SIZE - 6;
        int closeY = panelY + (HEADER_H - CLOSE_BTN_SIZE) / 2;
        // Only the left button closes the panel; other buttons on the close box fall through to
        // the checks below.
        if (button == 0 && mouseX >= closeX && mouseX < closeX + CLOSE_BTN_SIZE
                && mouseY >= closeY && mouseY < closeY + CLOSE_BTN_SIZE) {
            onClose();
            return true;
        }

        // The base Screen handling runs before any slot or panel logic.
        if (super.mouseClicked(mouseX, mouseY, button)) return true;

        String clickedModSlot = modSlotAt(mouseX, mouseY);
        // A right press on any slot is consumed, whether or not a menu actually opens.
        if (button == 1 && clickedModSlot != null) {
            openModSlotContextMenu(clickedModSlot, mouseX, mouseY);
            return true;
        }
        // A left press on a filled magazine slot or a filled mod slot starts an in-panel drag. On
        // an empty slot it tries to install whatever the parent is dragging.
        if (button == 0 && clickedModSlot != null) {
            if (clickedModSlot.equals("magazine") && !loadedMagazineStack().isEmpty()) {
                draggingPreviewMagazine = true;
                return true;
            }
            PreviewData.WeaponModSlot slot = modSlotData(clickedModSlot);
            if (slot != null && slot.hasInstalledItem()) {
                draggingPreviewModSlot = clickedModSlot;
                return true;
            }
            if (tryInstallModFromParentDrag(clickedModSlot)) {
                return true;
            }
        }

        // Header press starts a panel drag (left button only).
        if (button == 0
                && mouseX >= panelX && mouseX < panelX + panelW
                && mouseY >= panelY && mouseY < panelY + HEADER_H) {
            draggingPanel = true;
            dragOffsetX = mouseX - panelX;
            dragOffsetY = mouseY - panelY;
            return true;
        }

        // 3D viewport is interactive — rotate camera.
        int viewportY = panelY + HEADER_H;
        PreviewData previewData = PreviewManager.cache().get(stack);
        // Must follow the same category order as renderPanelFor, so the area that rotates the
        // model matches the drawn viewport.
        int viewportHeight = previewData.isFirearm() ? GUN_VIEWPORT_H
                : isSixKh5Bayonet(previewData) ? MELEE_VIEWPORT_H
                : previewData.isHelmet() ? HELMET_VIEWPORT_H
                : previewData.isBackpack() ? BACKPACK_VIEWPORT_H
                : previewData.isRig() ? RIG_VIEWPORT_H
                : previewData.isMagazine() ? MAG_COMPACT_VIEWPORT_H
                : previewData.isAmmo() ? AMMO_COMPACT_VIEWPORT_H
                : previewData.isMedical() ? MEDICAL_VIEWPORT_H
                : previewData.isConsumable() ? CONSUMABLE_VIEWPORT_H
                : VIEWPORT_H;
        if (mouseX >= panelX && mouseX < panelX + panelW
                && mouseY >= viewportY && mouseY < viewportY + viewportHeight) {
            // Inside the viewport the press goes to the camera controller and its result is
            // returned, even if the controller does not use it.
            return mouseInput.onMouseClicked(mouseX, mouseY, button);
        }

        // Swallow other clicks inside the panel.
        if (isInsidePanel(mouseX, mouseY)) return true;

        // Clicked outside the panel — forward to the parent. Track the button so
        // subsequent drag/release calls also route to the parent.
        boolean handled = parent.mouseClicked(mouseX, mouseY, button);
        // The button is only remembered when the parent handled the press, so the later drag and
        // release follow it to the parent.
        if (handled) forwardedButton = button;
        return handled;
    }

    private boolean isInsidePanel(double mouseX, double mouseY) {
        int panelW = panelWidth();
        int panelH = panelHeight();
        return mouseX >= panelX && mouseX < panelX + panelW
                && mouseY >= panelY && mouseY < panelY + panelH;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // A drag that started on the parent screen keeps routing to the parent
        // until released.
        if (forwardedButton == button) {
            // Parent drags are forwarded before any local drag handling, so the parent keeps
            // showing its own dragged item over the panel.
            return parent.mouseDragged(mouseX, mouseY, button, dragX, dragY);
        }
        // Slot drags only track the cursor, which render reads directly, so motion is swallowed
        // here.
        if (draggingPreviewMagazine || draggingPreviewModSlot != null) {
            return true;
        }
        if (draggingPanel) {
            if (button != 0) {
                // A drag with another button cancels the header drag and lets the event continue
                // below.
                draggingPanel = false;
            } else {
                // Example: pressing the header 30 pixels right of panelX and dragging to x = 200
                // puts panelX at 170, then clamps it to the screen.
                panelX = (int) Math.round(mouseX - dragOffsetX);
                panelY = (int) Math.round(mouseY - dragOffsetY);
                panelX = Math.max(0, Math.min(this.width  - panelWidth(),  panelX));
                panelY = Math.max(0, Math.min(this.height - panelHeight(), panelY));
                layoutWidgets();
                return true;
            }
        }
        if (super.mouseDragged(mouseX, mouseY, button, dragX, dragY)) return true;
        return mouseInput.onMouseDragged(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (forwardedButton == button) {
            // A parent drag released on this preview's magazine slot tries a reload first, and
            // then a mod install on any other slot. The parent only gets the release when neither
            // applies.
            if (button == 0 && isOverMagazineSlot(mouseX, mouseY)
                    && tryReloadMagazineFromParentDrag()) {
                forwardedButton = -1;
                return true;
            }
            String releasedModSlot = modSlotAt(mouseX, mouseY);
            if (button == 0 && releasedModSlot != null && !releasedModSlot.equals("magazine")
                    && tryInstallModFromParentDrag(releasedModSlot)) {
                forwardedButton = -1;
                return true;
            }
            forwardedButton = -1;
            return parent.mouseReleased(mouseX, mouseY, button);
        }
        // Any left release ends a header drag.
        if (button == 0) draggingPanel = false;
        if (button == 0 && draggingPreviewMagazine) {
            draggingPreviewMagazine = false;
            // Dropping the magazine on a stash cell moves it there. Dropping it anywhere except
            // its own slot detaches it; dropping it back on the slot changes nothing.
            if (tryMovePreviewSlotToStash("magazine", mouseX, mouseY)) {
                return true;
            }
            if (!isOverMagazineSlot(mouseX, mouseY)) {
                detachMagazineFromPreview();
                return true;
            }
        }
        if (button == 0 && draggingPreviewModSlot != null) {
            String from = draggingPreviewModSlot;
            draggingPreviewModSlot = null;
            if (tryMovePreviewSlotToStash(from, mouseX, mouseY)) {
                return true;
            }
            // Releasing a mod outside its own box removes it. Raid-locked slots stay, because
            // removeModFromPreview checks the lock again.
            if (!from.equals(modSlotAt(mouseX, mouseY))) {
                removeModFromPreview(from);
                return true;
            }
        }
        // Magazine may also have been dropped
        // onto us from the stash or a container; detect by release position.
        if (button == 0 && isOverMagazineSlot(mouseX, mouseY) && tryReloadMagazineFromParentDrag()) {
            return true;
        }
        String releasedModSlot = modSlotAt(mouseX, mouseY);
        if (button == 0 && releasedModSlot != null && !releasedModSlot.equals("magazine")
                && tryInstallModFromParentDrag(releasedModSlot)) {
            return true;
        }
        if (super.mouseReleased(mouseX, mouseY, button)) return true;
        return false;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Wheel outside the panel bubbles to the parent. Inside the panel we eat
        // it — the 3D viewport uses the wheel to zoom.
        if (!isInsidePanel(mouseX, mouseY)) {
            // Outside the panel the wheel goes to the parent. Inside, it is never passed on,
            // because the camera uses it to zoom.
            return parent.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
        }
        if (super.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) return true;
        return mouseInput.onMouseScrolled(scrollY);
    }

    // ── Keyboard ──────────────────────────────────────────────────────────

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Escape always closes this preview only, and returns to the parent rather than closing
        // every screen.
        if (keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ESCAPE) {
            onClose();
            return true;
        }
        if (super.keyPressed(keyCode, scanCode, modifiers)) return true;
        // Forward unhandled keys to the parent so its hotkeys still work.
        return parent.keyPressed(keyCode, scanCode, modifiers);
    }


    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        // Typed characters also reach the parent, so text fields on the parent screen keep working
        // while the preview is open.
        if (super.charTyped(codePoint, modifiers)) return true;
        return parent.charTyped(codePoint, modifiers);
    }

    @Override
    public void onClose() {
        // Closing returns to the parent screen, which is still live because it was drawn
        // underneath every frame.
        minecraft.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    protected void renderBlurredBackground(float partialTick) {
        // Skip — parent already drew and no extra blur is needed on top of it.
    }

    /**
     * Reads the cache on each call and uses the same category order as renderPanelFor. Callers
     * hit-testing or clamping therefore always see the current layout's width.
     */
    private int panelWidth() {
        PreviewData data = PreviewManager.cache().get(stack);
        if (data.isFirearm()) return GUN_PANEL_W;
        if (isSixKh5Bayonet(data)) return MELEE_PANEL_W;
        if (data.isHelmet()) return HELMET_PANEL_W;
        if (data.isBackpack()) return BACKPACK_PANEL_W;
        if (data.isRig()) return RIG_PANEL_W;
        if (data.isMagazine()) return MAG_COMPACT_PANEL_W;
        if (data.isAmmo()) return AMMO_COMPACT_PANEL_W;
        if (data.isMedical()) return MEDICAL_PANEL_W;
        if (data.isConsumable()) return CONSUMABLE_PANEL_W;
        return PANEL_W;
    }

    private int panelHeight() {
        PreviewData data = PreviewManager.cache().get(stack);
        // The gun panel grows by one row pitch for each strip row after the first. The helmet
        // panel adds the full strip height plus 5 whenever it has slots.
        if (data.isFirearm()) return GUN_PANEL_H + extraModStripHeight(data, panelWidth() - 24);
        if (isSixKh5Bayonet(data)) return MELEE_PANEL_H;
        if (data.isHelmet()) return HELMET_PANEL_H + (data.firearmModSlots().isEmpty() ? 0
                : modStripHeight(data.firearmModSlots().size(), panelWidth() - 24) + 5);
        if (data.isBackpack()) return BACKPACK_PANEL_H;
        if (data.isRig()) return RIG_PANEL_H;
        if (data.isMagazine()) return MAG_COMPACT_PANEL_H;
        if (data.isAmmo()) return AMMO_COMPACT_PANEL_H;
        if (data.isMedical()) return MEDICAL_PANEL_H;
        if (data.isConsumable()) return CONSUMABLE_PANEL_H;
        return genericPanelHeight(data);
    }

    private int genericPanelHeight(PreviewData data) {
        // The font does not exist before the screen is initialised, so the fixed minimum is
        // returned until then.
        if (font == null) return PANEL_H;
        // Stats are counted two per row to match renderDynamicStatRows; a single entry still
        // counts as one row.
        int statRows = (genericStats(data).size() + 1) / 2;
        int wrappedDescLines = font.split(Component.literal(buildGenericDescription(data)),
                panelWidth() - 28).size();
        int modH = data.firearmModSlots().isEmpty() ? 0
                : modStripHeight(data.firearmModSlots().size(), panelWidth() - 24) + 5;
        // Adds the same stack as renderGenericPreview: header, viewport, 10 gap, 17 per stat row,
        // 12 gap, optional strip, description lines and a 12 bottom margin. Example with five
        // stats, no strip and three 9-pixel lines: 24 + 195 + 10 + 51 + 12 + 33 + 12 = 337.
        int content = HEADER_H + VIEWPORT_H
                + 10 + statRows * 17 + 12
                + modH
                + wrappedDescLines * (font.lineHeight + 2) + 12;
        return Math.max(PANEL_H, content);
    }

    // Extra height beyond the first row of slots when the strip wraps. Zero while
    // all slots fit on one row, so the fixed GUN_PANEL_H layout is unchanged.
    private static int extraModStripHeight(PreviewData data, int stripWidth) {
        // Thirteen slots on a 436-wide strip make 2 rows, so the gun panel grows by 41 pixels.
        int rows = modStripRowCount(data.firearmModSlots().size(), stripWidth);
        return (rows - 1) * MOD_ROW_PITCH;
    }
}
