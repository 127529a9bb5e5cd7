/*
 * Draws the stash's right-hand inventory panel: character equipment slots, the rig, backpack and
 * pouch grids, the seven pocket slots, each item cell with its overlays, and the drop highlight
 * shown while an item is dragged. drawRigBackpackSlots lays out the panel and hands each container
 * to a layout method, which draws empty slot frames first and then calls renderInventoryItem per
 * placed item; that method picks the Geo-model path or renderGridItem, and both end in renderItem.
 * Character data is read fresh from ClientPlayerData on every call, so nothing is cached between
 * frames. The only state shared between calls is the static dragged stack used for hover tints,
 * plus static model flags that are set just before an item is drawn and cleared right after.
 */
package syvilor.gui.stash.render;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ExtractionClientData;
import syvilor.client.discovery.ClientIdentifyState;
import syvilor.client.discovery.ItemDiscoveryScreenHandler;
import syvilor.client.eating.ClientEatingState;
import syvilor.client.model.weapon.m9a3.M9A3ItemModel;
import syvilor.client.model.weapon.mosin.MosinItemModel;
import syvilor.client.model.weapon.sks.SKSItemModel;
import syvilor.client.renderer.discovery.UnknownItemRenderer;
import syvilor.client.weapon.CorpseMagLoadingClientData;
import syvilor.component.ModDataComponents;
import syvilor.event.EatingHandler;
import syvilor.gui.playerinventory.PlayerInventoryScreen;
import syvilor.gui.stash.drag.DragSource;
import syvilor.inventory.equipment.CharacterSlot;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.ItemShortNameRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.inventory.grid.PocketInventory;
import syvilor.items.ModItems;
import syvilor.items.equipment.EquipmentBaseItem;
import syvilor.items.equipment.EquipmentItem;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackSlot;
import syvilor.items.equipment.backpack.BackpackUtils;
import syvilor.items.equipment.backpack.BerkutItem;
import syvilor.items.equipment.backpack.MechanismItem;
import syvilor.items.equipment.backpack.PilgrimItem;
import syvilor.items.equipment.backpack.PillboxItem;
import syvilor.items.equipment.backpack.ScavBackpackItem;
import syvilor.items.equipment.eyewear.AFGLassItem;
import syvilor.items.equipment.facecover.GhostbalaclavaItem;
import syvilor.items.equipment.headwear.BearcapBKItem;
import syvilor.items.equipment.pouch.PouchItem;
import syvilor.items.equipment.pouch.PouchSlot;
import syvilor.items.equipment.pouch.PouchUtils;
import syvilor.items.equipment.rigs.CommandoItem;
import syvilor.items.equipment.rigs.M43AItem;
import syvilor.items.equipment.rigs.RigItem;
import syvilor.items.equipment.rigs.RigSlot;
import syvilor.items.equipment.rigs.RigUtils;
import syvilor.items.firearm.FirearmItem;
import syvilor.items.firearm.M9A3Item;
import syvilor.items.firearm.M9A3Mag17Item;
import syvilor.items.firearm.MP133Item;
import syvilor.items.firearm.MP5Item;
import syvilor.items.firearm.MosinItem;
import syvilor.items.firearm.SKSItem;
import syvilor.items.food.MREItem;
import syvilor.items.food.WaterBottleItem;
import syvilor.items.medical.CarFirstAidKitItem;
import syvilor.items.medical.CmsMedkitItem;
import syvilor.items.medical.SalewaMedkitItem;
import syvilor.items.medical.Surv12Item;
import syvilor.items.melee.SixKh5BayonetItem;
import syvilor.items.tool.BulbexCableCutterItem;
import syvilor.items.tool.DogtagItem;
import syvilor.items.weaponmod.AR15Barrel145Item;
import syvilor.items.weaponmod.ModHost;
import syvilor.items.weaponmod.ModInstallTarget;
import syvilor.items.weaponmod.PBS1SuppressorItem;
import syvilor.items.weaponmod.WeaponModItem;
import syvilor.loot.LootValueTier;
import syvilor.repair.RepairSystem;

import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.animatable.GeoItem;

/**
 * Instance methods handle character equipment slots; everything else is static and can be called
 * without an instance.
 */
public class StashRenderer {
    private RendererY rendererY;
    // Colors for firearms that cannot be used (missing parts, jammed or broken)
    private static final int UNUSABLE_FIREARM_BACKGROUND = 0xFF2A0505;
    private static final int UNUSABLE_FIREARM_BORDER_LIGHT = 0xFF7A1717;
    private static final int UNUSABLE_FIREARM_BORDER_DARK = 0xFF3F0808;
    /**
     * Shared by every cell drawn in a frame; it stays set until setDraggedForHighlight is called
     * again, so the drag code must clear it when a drag ends.
     */
    private static ItemStack draggedForHighlight = ItemStack.EMPTY;
    private static final int UNKNOWN_ITEM_BACKGROUND = 0xFF15161A;

    /**
     * A null argument is stored as ItemStack.EMPTY, so the tint helpers can test isEmpty() without
     * a null check.
     */
    public static void setDraggedForHighlight(ItemStack stack) {
        draggedForHighlight = stack == null ? ItemStack.EMPTY : stack;
    }

    /**
     * Returns a boxed color, or null to mean no opinion so the caller falls back to its other
     * tints. The result is null when nothing is dragged, when the dragged stack is not a weapon
     * mod, or when the cell holds a stack with the same item and components (the dragged item's
     * own cell or an identical copy). Otherwise the tint applies only if ModInstallTarget.resolve
     * finds a place on the cell's item to install the mod.
     */
    private static java.lang.Integer modDragTint(ItemStack cellStack) {
        if (draggedForHighlight.isEmpty()
                || !(draggedForHighlight.getItem() instanceof WeaponModItem)) return null;
        if (ItemStack.isSameItemSameComponents(draggedForHighlight, cellStack)) return null;
        return ModInstallTarget.resolve(cellStack, draggedForHighlight) != null
                ? 0x5555FF55 : null;
    }

    /**
     * Only item types are compared: while a magazine of this type is dragged, every firearm
     * that takes that magazine qualifies.
     */
    private static boolean isValidMagDropTarget(ItemStack cellStack) {
        // Only M9A3Mag17Item magazines can make this true; dragging any other item, including
        // other magazines, always returns false.
        return !draggedForHighlight.isEmpty()
                && draggedForHighlight.getItem() instanceof M9A3Mag17Item
                && cellStack.getItem() instanceof FirearmItem firearm
                && firearm.isCompatibleMagazine(draggedForHighlight);
    }
    public void drawCharacterSlots(GuiGraphics g, List<CharacterSlot> slots) {
        for (CharacterSlot slot : slots) {

        }
    }
    /**
     * Passes -1 for both mouse coordinates as a no-mouse marker and no dragged item to skip.
     */
    public void renderCharacterItems(GuiGraphics g, List<CharacterSlot> slots, int offsetY) {
        renderCharacterItems(g, slots, offsetY, -1, -1, null);
    }
    /**
     * Same as the full form but with no dragged item, so every equipped item is drawn.
     */
    public void renderCharacterItems(GuiGraphics g, List<CharacterSlot> slots, int offsetY, double mouseX, double mouseY) {
        renderCharacterItems(g, slots, offsetY, mouseX, mouseY, null);
    }
    /**
     * Draws the item in each character slot. The dragged item is skipped by identity so it is not
     * drawn twice while it follows the cursor. The Y position depends on the slot type and must
     * match the frame drawn by the four-argument drawCharacterSlots, or items would sit off their
     * frames.
     */
    public void renderCharacterItems(GuiGraphics g, List<CharacterSlot> slots, int offsetY, double mouseX, double mouseY, PlacedItem draggedItem) {
        for (CharacterSlot slot : slots) {
            // Assumes a client character exists and that every slot type in the list has slot
            // data.
            EquipmentSlotData targetSlot = ClientPlayerData.getCharacter().getSlot(slot.type());
            PlacedItem item = targetSlot.getItem();
            if (item == null || item == draggedItem) continue;
            int renderX = slot.x();
            int renderY;
            if (slot.type() == EquipmentSlotType.TACTICAL_RIG) {
                renderY = getRenderY(slot, offsetY);
            } else if (slot.type() == EquipmentSlotType.BACKPACK) {
                renderY = getRenderY(slot, offsetY) + RendererY.getrigY();
            } else if (slot.type() == EquipmentSlotType.POUCH) {
                // The pouch ignores slot.y() entirely and takes its row from RendererY, less the
                // scroll.
                renderY = RendererY.getPouchContentTopY() - offsetY;
            } else {
                renderY = getRenderY(slot, offsetY);
            }
            // Half-open test: the pixel at renderX + width is already outside the slot.
            boolean hovered = mouseX >= renderX && mouseX < renderX + slot.width() &&
                    mouseY >= renderY && mouseY < renderY + slot.height();
            // Only the weapon-category slot matching the character's active weapon slot counts.
            boolean isActiveWeapon = slot.type().getCategory() == EquipmentSlotType.Category.WEAPON && slot.type() == ClientPlayerData.getCharacter().getActiveWeaponSlot();
            // The static held flag is set only around this one call and cleared after it, so later
            // cells are not drawn as held; renderInventoryItem also clears it for Geo items, and
            // the reset after the call covers the other path.
            if (isActiveWeapon) M9A3ItemModel.isHeldRender = true;
            renderInventoryItem(g, item, renderX, renderY, slot.width(), slot.height(), null, -1, hovered, slot.type());
            if (isActiveWeapon) M9A3ItemModel.isHeldRender = false;
        }
    }
    /**
     * Draws a drop shadow offset by 3 pixels, then the fill, then 1-pixel edges, with the first
     * edge color on top and left and the second on bottom and right for a raised look.
     */
    public static void drawSlot(GuiGraphics g, int x, int y, int width, int height) {
        g.fill(x + 3, y + 3, x + width + 3, y + height + 3, 0x33000000);
        g.fill(x, y, x + width, y + height, 0x88202020);
        g.fill(x, y, x + width, y + 1, 0xFF666666);
        g.fill(x, y, x + 1, y + height, 0xFF666666);
        g.fill(x, y + height - 1, x + width, y + height, 0xFF444444);
        g.fill(x + width - 1, y, x + width, y + height, 0xFF444444);
    }
    /**
     * The overload chain fills in defaults: no source, pocket slot -1, not hovered, no equipment
     * slot type, ammo and short-name overlays on, and the icon not capped to the cell.
     */
    public static void renderInventoryItem(GuiGraphics g, PlacedItem placed, int x, int y, int width, int height) {
        renderInventoryItem(g, placed, x, y, width, height, null, -1, false);
    }
    public static void renderInventoryItem(GuiGraphics g, PlacedItem placed, int x, int y, int width, int height, String source, int pocketSlot) {
        renderInventoryItem(g, placed, x, y, width, height, source, pocketSlot, false);
    }
    public static void renderInventoryItem(GuiGraphics g, PlacedItem placed, int x, int y, int width, int height, String source, int pocketSlot, boolean isHovered) {
        renderInventoryItem(g, placed, x, y, width, height, source, pocketSlot, isHovered, null);
    }
    /**
     * A null slotType means the item sits in a grid or pocket rather than an equipment slot;
     * slot-specific scaling and the weapon durability bar then do not apply.
     */
    public static void renderInventoryItem(GuiGraphics g, PlacedItem placed, int x, int y, int width, int height, String source, int pocketSlot, boolean isHovered, EquipmentSlotType slotType) {
        renderInventoryItem(g, placed, x, y, width, height, source, pocketSlot, isHovered, slotType, true, true);
    }
    public static void renderInventoryItem(GuiGraphics g, PlacedItem placed, int x, int y, int width, int height, String source, int pocketSlot, boolean isHovered, EquipmentSlotType slotType, boolean showAmmoOverlay) {
        renderInventoryItem(g, placed, x, y, width, height, source, pocketSlot, isHovered, slotType, showAmmoOverlay, true);
    }
    public static void renderInventoryItem(GuiGraphics g, PlacedItem placed, int x, int y, int width, int height, String source, int pocketSlot, boolean isHovered, EquipmentSlotType slotType, boolean showAmmoOverlay, boolean showShortName) {
        renderInventoryItem(g, placed, x, y, width, height, source, pocketSlot, isHovered, slotType, showAmmoOverlay, showShortName, false);
    }

    /**
     * Paints one item cell in layers, each drawn over the last: shadow, background, bevel, border,
     * hover tint, ammo or magazine text with loading rings, the icon, the weapon durability bar,
     * the identify ring, the short name, then the uses, durability, count, dogtag and money texts.
     * The text overlays are pushed to depth 1000 (money to 200) so they sit above the icon.
     * Several bottom-right texts share one anchor, so each assumes the others do not apply to the
     * same stack.
     */
    public static void renderInventoryItem(GuiGraphics g, PlacedItem placed, int x, int y, int width, int height, String source, int pocketSlot, boolean isHovered, EquipmentSlotType slotType, boolean showAmmoOverlay, boolean showShortName, boolean fitIconToCell) {
        // placed, its item and its stack must be non-null.
        ItemStack stack = placed.getItem().getStack();
        // An unknown item hides its ammo, magazine, consumable and durability text, its short name
        // and its durability bar; it still gets a background, a hover tint and its icon through
        // the silhouette path.
        boolean unknown = ItemDiscoveryScreenHandler.isUnknown(stack);
        // Unidentified items get no unusable-firearm tint
        boolean unusableFirearm = !unknown && isUnusableFirearm(stack);
        g.fill(x + 3, y + 3, x + width + 3, y + height + 3, 0x33000000);
        // Background priority: unknown first, then unusable firearm, then the loot-tier color from
        // getBackgroundColor.
        int backgroundColor = unknown ? UNKNOWN_ITEM_BACKGROUND
                : unusableFirearm ? UNUSABLE_FIREARM_BACKGROUND
                : getBackgroundColor(stack);
        g.fill(x, y, x + width, y + height, backgroundColor);
        // Darker inner line along the top and left edges
        g.fill(x + 1, y + 1, x + width - 1, y + 2, 0x22000000);
        g.fill(x + 1, y + 1, x + 2, y + height - 1, 0x22000000);
        int borderLight = unusableFirearm ? UNUSABLE_FIREARM_BORDER_LIGHT : 0xFF666666;
        int borderDark = unusableFirearm ? UNUSABLE_FIREARM_BORDER_DARK : 0xFF444444;
        g.fill(x, y, x + width, y + 1, borderLight);
        g.fill(x, y, x + 1, y + height, borderLight);
        g.fill(x, y + height - 1, x + width, y + height, borderDark);
        g.fill(x + width - 1, y, x + width, y + height, borderDark);
        // The hover tint prefers the mod-install green. Next comes green when a magazine is
        // dragged over a firearm that takes it, and otherwise a plain white wash.
        if (isHovered) {
            // Uses the static dragged stack from setDraggedForHighlight, not any dragged item the
            // caller holds.
            Integer modAnswer = modDragTint(stack);
            if (modAnswer != null) {
                g.fill(x, y, x + width, y + height, modAnswer);
            } else {
                g.fill(x, y, x + width, y + height, isValidMagDropTarget(stack) ? 0x5555FF55 : 0x55FFFFFF);
            }
        }
        // Shown only for a firearm with a detachable magazine loaded or one that uses an internal
        // magazine, so a gun with its magazine removed shows no count.
        if (showAmmoOverlay && !unknown && stack.getItem() instanceof FirearmItem firearm && (firearm.hasMagazineLoaded(stack) || firearm.usesInternalMagazine())) {
            int ammo = firearm.getMagazineAmmo(stack);
            int maxAmmo = firearm.getMaxMagazine(stack);
            String ammoText = ammo + "/" + maxAmmo;
            // A square cell is taken to be an equipment slot and gets larger text; a 30 by 30
            // pocket slot is square too, so it also gets the 0.75 scale.
            boolean isAmmoTextEquipSlot = (width == height);
            float textScale = isAmmoTextEquipSlot ? 0.75f : 0.55f;
            int color = (ammo > 0) ? 0xFFFFDD44 : 0xFFFF5555;
            int textWidth = Minecraft.getInstance().font.width(ammoText);
            // 9 is taken as the unscaled line height, so at scale 0.55 the text is 4.95 pixels
            // tall and its top sits 6.95 pixels above the cell bottom.
            float textY = y + height - (9 * textScale) - 2;
            PoseStack pose = g.pose();
            pose.pushPose();
            // Right-aligns the scaled text with a 2-pixel margin: a 60-wide cell and text 29
            // pixels wide at 0.55 give x + 60 - 15.95 - 2 = x + 42.05. Depth 1000 keeps it above
            // the item model.
            pose.translate(x + width - (textWidth * textScale) - 2, textY, 1000.0f);
            pose.scale(textScale, textScale, 1.0f);
            g.drawString(Minecraft.getInstance().font, ammoText, 0, 0, color, false);
            pose.popPose();
        }
        // A magazine shows its rounds against its capacity, in one color while it holds ammo and
        // another at zero.
        if (showAmmoOverlay && !unknown && stack.getItem() instanceof M9A3Mag17Item stackMagItem) {
            int ammo = M9A3Mag17Item.getAmmo(stack);
            String capText = ammo + "/" + stackMagItem.getCapacity();
            float textScale = 0.55f;
            int textWidth = Minecraft.getInstance().font.width(capText);
            int color = (ammo > 0) ? 0xFFFFDD44 : 0xFFFF5555;
            PoseStack pose = g.pose();
            pose.pushPose();
            pose.translate(x + width - (textWidth * textScale) - 2, y + height - (9 * textScale) - 2, 1000.0f);
            pose.scale(textScale, textScale, 1.0f);
            g.drawString(Minecraft.getInstance().font, capText, 0, 0, color, false);
            pose.popPose();
            // Enum.valueOf throws for any name that is not a DragSource constant, so every
            // non-null source passed with a magazine must match one. The ring appears only on the
            // exact magazine being loaded, matched by container, grid position and pocket slot.
            if (source != null && PlayerInventoryScreen.ClientMagLoadingState.isActiveMag(
                    DragSource.valueOf(source).ordinal(),
                    placed.getGridX(), placed.getGridY(), pocketSlot
            )) renderEatingOverlay(g, x + width/2, y + height/2,
                    PlayerInventoryScreen.ClientMagLoadingState.getProgress(), isHovered);
            // Loading from a corpse is tracked separately and matched by the raw source string;
            // both rings can be drawn if both states claim the same cell.
            if (source != null && CorpseMagLoadingClientData.isActiveMag(
                    source, placed.getGridX(), placed.getGridY(), pocketSlot
            )) renderEatingOverlay(g, x + width/2, y + height/2,
                    CorpseMagLoadingClientData.getProgress(), isHovered);
        }
        // Geo-model items are drawn here with a hand-tuned pose; renderGridItem returns at once
        // for them. The base scale is the smaller cell side over 18, so a 30 by 30 cell gives
        // 1.667, a Bearcap then 1.167, and a 16-unit icon becomes 18.67 pixels wide, centred.
        if (stack.getItem() instanceof GeoItem) {
            float scale = Math.min(width, height) / 18.0f;
            if (stack.getItem() instanceof BearcapBKItem) scale *= 0.7f;
            if (stack.getItem() instanceof ScavBackpackItem) scale *= 0.65f;
            if (stack.getItem() instanceof PilgrimItem) scale *= 0.65f;
            if (stack.getItem() instanceof BerkutItem) scale *= 0.8f;
            if (stack.getItem() instanceof GhostbalaclavaItem) scale *= 0.75f;
            if (stack.getItem() instanceof AFGLassItem) scale *= 0.75f;
            if (stack.getItem() instanceof SixKh5BayonetItem && slotType == EquipmentSlotType.SCABBARD) scale *= 0.45f;
            // A null source means the character's own equipment; corpse equipment is treated the
            // same way.
            boolean isM9A3EquipSlot = (source == null || "CORPSE_EQUIP".equals(source));
            // In equipment slots the M9A3 scale is replaced outright, ignoring cell size;
            // elsewhere it is multiplied.
            if (stack.getItem() instanceof M9A3Item && isM9A3EquipSlot) scale = 2.9999998f;
            if (stack.getItem() instanceof M9A3Item && !isM9A3EquipSlot) scale *= 1.8f;
            // Multipliers compound. A Mosin on the sling in a 90 by 30 cell: 30 / 18 = 1.667,
            // times 0.7 = 1.167, times 2.35 = 2.742, times 0.55 = 1.508.
            if (stack.getItem() instanceof MP133Item && (slotType == EquipmentSlotType.ON_SLING || slotType == EquipmentSlotType.ON_BACK)) scale *= 0.5f;
            if (stack.getItem() instanceof MosinItem && (slotType == EquipmentSlotType.ON_SLING || slotType == EquipmentSlotType.ON_BACK)) scale *= 0.7f;
            if (stack.getItem() instanceof MP5Item && (slotType == EquipmentSlotType.ON_SLING || slotType == EquipmentSlotType.ON_BACK)) scale *= 1.0f;
            if (stack.getItem() instanceof MosinItem) {
                scale *= 2.35f;
                if (slotType == EquipmentSlotType.ON_SLING || slotType == EquipmentSlotType.ON_BACK) {
                    scale *= 0.55f;
                }
            }
            if (stack.getItem() instanceof SKSItem) {
                scale *= 4.5f;
                if (slotType == EquipmentSlotType.ON_SLING || slotType == EquipmentSlotType.ON_BACK) {
                    scale *= 0.45f;
                }
            }
            // The suppressor factor applies only on the sling or back and is read from the stack
            // by PBS1SuppressorItem.iconScale.
            if (slotType == EquipmentSlotType.ON_SLING || slotType == EquipmentSlotType.ON_BACK) {
                scale *= PBS1SuppressorItem.iconScale(stack);
            }
            // The cap is 90 percent of the smaller side in 16-unit icon space; a 30 by 30 cell
            // caps at 27 / 16 = 1.6875. It runs after every multiplier, so it also overrides the
            // fixed M9A3 scale.
            if (fitIconToCell) scale = Math.min(scale, Math.min(width, height) * 0.9f / 16.0f);
            float iconSize = 16.0f * scale;
            // Centering uses the final size, so an icon larger than the cell spills out evenly on
            // both sides.
            float iconX = x + (width - iconSize) / 2.0f;
            float iconY = y + (height - iconSize) / 2.0f;
            PoseStack geoPose = g.pose();
            geoPose.pushPose();
            geoPose.translate(iconX, iconY, 0.0f);
            geoPose.scale(scale, scale, 1.0f);
            // Equipment-slot M9A3s never take this rotated path. Most rotated items turn 90
            // degrees about the middle of the 16-unit icon: move the pivot to (8, 8), rotate, move
            // back.
            if (placed.getItem().isRotated() && !isM9A3EquipSlot) {
                // A rotated M9A3 in a grid is drawn with the holster flag and a small shift
                // instead of a turn.
                if (stack.getItem() instanceof M9A3Item) {
                    M9A3ItemModel.isHolsterRender = true;
                    geoPose.translate(0.0, 1.0, 0.0);
                    geoPose.mulPose(Axis.ZP.rotationDegrees(0.0f));
                } else if (stack.getItem() instanceof MosinItem) {
                    // A rotated Mosin is only shifted, not turned.
                    geoPose.translate(6.3, -3.5, 0.0);
                } else {
                    geoPose.translate(8.0f, 8.0f, 0.0f);
                    geoPose.mulPose(Axis.ZP.rotationDegrees(90.0f));
                    geoPose.translate(-8.0f, -8.0f, 0.0f);
                }
            } else {
                // Unrotated M9A3s and Mosins are turned -90 degrees about the origin; the shift
                // before the turn moves the model back over the cell.
                if (stack.getItem() instanceof M9A3Item) {
                    geoPose.translate(0.0, 17.0, 0.0);
                    geoPose.mulPose(Axis.ZP.rotationDegrees(-90.0f));
                }
                else if (stack.getItem() instanceof MosinItem) {
                    geoPose.translate(-4.0, 9.0, 0.0);
                    geoPose.mulPose(Axis.ZP.rotationDegrees(-90.0f));
                }
            }
            if (stack.getItem() instanceof M9A3Item && isM9A3EquipSlot) {
                M9A3ItemModel.isHolsterRender = true;
                geoPose.translate(-0.0, 0.0, 0.0);
                geoPose.mulPose(Axis.ZP.rotationDegrees(0.0f));
            }
            // A grid M9A3 counts as held only when its stack is the very same instance as the
            // active weapon's stack; an equal copy does not match.
            if (stack.getItem() instanceof M9A3Item && !isM9A3EquipSlot) {
                CharacterData ch = ClientPlayerData.getCharacter();
                if (ch != null && ch.getActiveWeaponSlot() != null) {
                    PlacedItem activeItem = ch.getSlot(ch.getActiveWeaponSlot()).getItem();
                    if (activeItem != null && activeItem.getItem().getStack() == stack) {
                        M9A3ItemModel.isHeldRender = true;
                    }
                }
            }
            // Drawn at 0, 0 because the pose already holds the cell position and scale.
            renderItem(g, stack, 0, 0, unusableFirearm);
            // All model flags are cleared after the draw whether or not this call set them, so no
            // later cell inherits them.
            MosinItemModel.isGuiRender = false;
            SKSItemModel.isGuiRender = false;
            M9A3ItemModel.isHolsterRender = false;
            M9A3ItemModel.isHeldRender = false;
            geoPose.popPose();
        } else {
            // Every non-Geo item goes through the grid path, which applies its own per-item
            // scaling.
            renderGridItem(g, stack, x, y, width, height, placed.getItem().isRotated(), fitIconToCell, unusableFirearm);
        }
        // The vertical durability bar appears only for known firearms in weapon-category equipment
        // slots.
        if (!unknown && slotType != null && slotType.getCategory() == EquipmentSlotType.Category.WEAPON
                && stack.getItem() instanceof FirearmItem firearm) {
            float ratio = Mth.clamp(firearm.getWeaponDurability(stack), 0.0f, 1.0f);
            // The track above the repair ceiling is shaded separately
            float ceiling = RepairSystem.ceiling(stack);
            // The track is height - 4 pixels. Example: height 60 gives a track of 56; durability
            // 0.3 gives a bar of round(16.8) = 17 in the middle tier color; a ceiling of 0.8 gives
            // round(44.8) = 45, so the top 11 pixels of the track are shaded.
            int trackHeight = height - 4;
            // The bar is at least 1 pixel tall, even at zero durability.
            int barHeight = Math.max(1, Math.round(trackHeight * ratio));
            int ceilingHeight = Math.round(trackHeight * ceiling);
            int barColor = ratio > 0.5f ? 0xFFB8C24A : ratio > 0.2f ? 0xFFD28A35 : 0xFFC83E32;
            // The track is 2 pixels wide, 2 to 4 pixels in from the right edge; the bar is drawn
            // last so it covers both the track and the ceiling shading.
            g.fill(x + width - 4, y + 2, x + width - 2, y + height - 2, 0xAA202020);
            if (ceilingHeight < trackHeight) {
                g.fill(x + width - 4, y + 2, x + width - 2,
                        y + 2 + (trackHeight - ceilingHeight), 0xAA6B2B2B);
            }
            g.fill(x + width - 4, y + height - 2 - barHeight, x + width - 2, y + height - 2, barColor);
        }
        // The identify ring is only for unknown items that ClientIdentifyState reports as being
        // identified.
        if (unknown && ClientIdentifyState.isIdentifying(stack)) {
            renderEatingOverlay(g, x + width / 2, y + height / 2,
                    ClientIdentifyState.getProgress(), isHovered);
        }
        // Unknown items get an empty name, so the check below skips the label. The name is drawn
        // at the top-right so it stays clear of the bottom-right texts.
        String shortName = unknown ? "" : ItemShortNameRegistry.getShortName(stack);
        if (showShortName && !shortName.isEmpty()) {
            float textScale = 0.55f;
            int textWidth = Minecraft.getInstance().font.width(shortName);
            PoseStack pose = g.pose();
            pose.pushPose();
            pose.translate(x + width - (textWidth * textScale) - 2,
                    y + 2, 1000.0f);
            pose.scale(textScale, textScale, 1.0f);
            g.drawString(Minecraft.getInstance().font, shortName,
                    0, 0, 0xFFFFFFFF, false);
            pose.popPose();
        }
        // The uses text appears only when a consumable has more than one use; the eating ring
        // appears only on the exact item being consumed, matched by source, grid position and
        // pocket slot.
        if (showAmmoOverlay && !unknown && EatingHandler.isConsumable(stack)) {
            int max = EatingHandler.getConsumableMaxUses(stack);
            if (max > 1) {
                int uses = EatingHandler.getConsumableUses(stack);
                renderUsesText(g, uses, max, x, y, width, height);
            }
            if (source != null && ClientEatingState.isActiveItem(
                    source, placed.getGridX(), placed.getGridY(), pocketSlot
            )) {
                renderEatingOverlay(g, x + width/2, y + height/2, ClientEatingState.getProgress(), isHovered);
            }
        }
        // Firearms are excluded because they get the bar instead. The shown maximum comes from
        // RepairSystem, not the item's own maximum.
        if (showAmmoOverlay && !(stack.getItem() instanceof FirearmItem)
                && stack.getItem() instanceof EquipmentBaseItem equipBase
                && equipBase.getMaxDurability() > 0) {
            int current = equipBase.getCurrentDurability(stack);
            int max = RepairSystem.effectiveMaxDurability(stack);
            String durText = current + "/" + max;
            float textScale = 0.55f;
            int textWidth = Minecraft.getInstance().font.width(durText);
            // Float division: 12 of 60 gives 0.2 and the first color; 5 of 60 gives 0.083 and the
            // second.
            float ratio = (float) current / max;
            int color = ratio > 0.1f ? 0xFFFFFFFF : 0xFFFF5555;
            PoseStack pose = g.pose();
            pose.pushPose();
            pose.translate(x + width - (textWidth * textScale) - 2,
                    y + height - (9 * textScale) - 2, 1000.0f);
            pose.scale(textScale, textScale, 1.0f);
            g.drawString(Minecraft.getInstance().font, durText, 0, 0, color, false);
            pose.popPose();
        }
        // Stack counts appear only above 1, so single items show nothing here.
        if (showAmmoOverlay && stack.getCount() > 1) {
            String countText = String.valueOf(stack.getCount());
            float textScale = 0.55f;
            int textWidth = Minecraft.getInstance().font.width(countText);
            PoseStack pose = g.pose();
            pose.pushPose();
            pose.translate(x + width - (textWidth * textScale) - 2,
                    y + height - (9 * textScale) - 2, 1000.0f);
            pose.scale(textScale, textScale, 1.0f);
            g.drawString(Minecraft.getInstance().font, countText,
                    0, 0, 0xFFFFFFFF, false);
            pose.popPose();
        }
        if (showAmmoOverlay && stack.getItem() instanceof DogtagItem) {
            // The character's own worn tag (DOGTAG slot with no source) shows the client player's
            // current level; any other tag shows the level stored on the stack, or 1 when absent.
            boolean isOwnWornTag = (slotType == EquipmentSlotType.DOGTAG)
                    && (source == null || source.isEmpty());
            int dogtagLevel = isOwnWornTag
                    ? ExtractionClientData.playerLevel
                    : stack.getOrDefault(ModDataComponents.DOGTAG_LEVEL.get(), 1);
            String lvText = "lv." + dogtagLevel;
            float textScale = 0.55f;
            int textWidth = Minecraft.getInstance().font.width(lvText);
            PoseStack pose = g.pose();
            pose.pushPose();
            pose.translate(x + width - (textWidth * textScale) - 2,
                    y + height - (9 * textScale) - 2, 1000.0f);
            pose.scale(textScale, textScale, 1.0f);
            g.drawString(Minecraft.getInstance().font, lvText,
                    0, 0, 0xFFFFD700, false);
            pose.popPose();
        }
        // Each currency reads its own amount component, defaulting to 0. USD and EUR get a symbol
        // prefix, while RUB and BSCOIN show the bare number. The text sits at depth 200, below the
        // other overlays.
        if (showAmmoOverlay && ((stack.is(ModItems.RUB.get()) || stack.is(ModItems.USD.get()) || stack.is(ModItems.EUR.get()) || stack.is(ModItems.BSCOIN.get())))) {
            int amount = stack.is(ModItems.USD.get())
                    ? stack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0)
                    : stack.is(ModItems.EUR.get())
                    ? stack.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0)
                    : stack.is(ModItems.BSCOIN.get())
                    ? stack.getOrDefault(ModDataComponents.BS_COIN_AMOUNT.get(), 0)
                    : stack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
            String text = stack.is(ModItems.USD.get())
                    ? "$" + formatMoney(amount)
                    : stack.is(ModItems.EUR.get())
                    ? "€" + formatMoney(amount)
                    : formatMoney(amount);
            float textScale = 0.55f;
            int textWidth = Minecraft.getInstance().font.width(text);
            PoseStack pose = g.pose();
            pose.pushPose();
            pose.translate(x + width - (textWidth * textScale) - 2,
                    y + height - (9 * textScale) - 2, 200.0f);
            pose.scale(textScale, textScale, 1.0f);
            g.drawString(Minecraft.getInstance().font, text,
                    0, 0, 0xFF55FF55, false);
            pose.popPose();
        }
    }
    /**
     * Same bottom-right layout as the other counters, always in one fixed color whatever uses
     * remain.
     */
    private static void renderUsesText(GuiGraphics g, int uses, int max, int x, int y, int width, int height) {
        String text = uses + "/" + max;
        float textScale = 0.55f;
        int textWidth = Minecraft.getInstance().font.width(text);
        int color = 0xFFFF5555;
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(x + width - (textWidth * textScale) - 2, y + height - (9 * textScale) - 2, 1000.0f);
        pose.scale(textScale, textScale, 1.0f);
        g.drawString(Minecraft.getInstance().font, text, 0, 0, color, false);
        pose.popPose();
    }
    /**
     * Draws the progress ring without the cancel cross.
     */
    public static void renderEatingOverlay(GuiGraphics g, int cx, int cy, float progress) {
        renderEatingOverlay(g, cx, cy, progress, false);
    }

    /**
     * Draws a ring one pixel at a time: each pixel whose distance from the centre is between 6 and
     * 10 is filled in one color if its angle is at or below progress times a full turn, otherwise
     * in another. atan2(dx, -dy) starts at the top and grows clockwise because screen Y points
     * down, so progress 0.25 fills the top-right quarter. Progress of 1 or more fills the whole
     * ring. The 21 by 21 scan runs at depth 400 to sit above the icon.
     */
    public static void renderEatingOverlay(GuiGraphics g, int cx, int cy, float progress, boolean showCancelX) {
        int outerR = 10, innerR = 6;
        double targetAngle = progress * Math.PI * 2;
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(0, 0, 400);
        for (int dy = -outerR; dy <= outerR; dy++) {
            for (int dx = -outerR; dx <= outerR; dx++) {
                double dist = Math.sqrt(dx*dx + dy*dy);
                if (dist > outerR || dist < innerR) continue;
                // Straight up (dx 0, dy -10) gives 0; straight right (dx 10, dy 0) gives pi/2.
                double angle = Math.atan2(dx, -dy);
                if (angle < 0) angle += Math.PI * 2;
                int color = (angle <= targetAngle) ? 0xFFFFFFFF : 0xBB000000;
                g.fill(cx + dx, cy + dy, cx + dx + 1, cy + dy + 1, color);
            }
        }
        // When hovered, five 2 by 2 blocks form a diagonal cross centred on the ring.
        if (showCancelX) {
            int xColor = 0xFFFF3333;
            g.fill(cx - 3, cy - 3, cx - 1, cy - 1, xColor);
            g.fill(cx - 1, cy - 1, cx + 1, cy + 1, xColor);
            g.fill(cx + 1, cy + 1, cx + 3, cy + 3, xColor);
            g.fill(cx + 1, cy - 3, cx + 3, cy - 1, xColor);
            g.fill(cx - 3, cy + 1, cx - 1, cy + 3, xColor);
        }
        pose.popPose();
    }
    /**
     * Defaults to an unrotated icon that is not capped to the cell.
     */
    public static void renderGridItem(GuiGraphics g, ItemStack stack, int x, int y, int width, int height) {
        renderGridItem(g, stack, x, y, width, height, false);
    }
    public static void renderGridItem(GuiGraphics g, ItemStack stack, int x, int y, int width, int height, boolean isRotated) {
        renderGridItem(g, stack, x, y, width, height, isRotated, false);
    }

    /**
     * The unusable tint is worked out here for callers that do not already know it.
     */
    public static void renderGridItem(GuiGraphics g, ItemStack stack, int x, int y, int width, int height, boolean isRotated, boolean fitIconToCell) {
        renderGridItem(g, stack, x, y, width, height, isRotated, fitIconToCell, isUnusableFirearm(stack));
    }

    // Per-item icon scale multipliers, applied on top of the cell-fit scale.
    private static final Map<String, Float> ICON_SCALE_BOOSTS = Map.of(
            "syvilor:water_filter", 1.8f,
            "syvilor:apple_juice", 1.8f,
            "syvilor:pevko_beer", 1.8f,
            "syvilor:whiskey", 1.8f,
            "syvilor:gunpowder_kite", 1.8f,
            "syvilor:press_pass", 1.8f,
            "syvilor:xenomorph_sealing_foam", 3.1f
    );

    /**
     * Looks up the item's registry id as text in ICON_SCALE_BOOSTS; an item with no entry, or a
     * null key, gets 1.0. The result is multiplied on top of the per-class scales below.
     */
    private static float iconScaleBoost(ItemStack stack) {
        ResourceLocation id =
                BuiltInRegistries.ITEM.getKey(stack.getItem());
        return id == null ? 1.0f : ICON_SCALE_BOOSTS.getOrDefault(id.toString(), 1.0f);
    }

    /**
     * Geo items return at once because renderInventoryItem draws them itself. The per-item shifts
     * are applied before the centring translate and the scale, so they move the icon by whole
     * screen pixels to the right rather than by scaled units.
     */
    private static void renderGridItem(GuiGraphics g, ItemStack stack, int x, int y, int width, int height, boolean isRotated, boolean fitIconToCell, boolean unusableFirearm) {
        if (stack.getItem() instanceof GeoItem) return;
        PoseStack pose = g.pose();
        pose.pushPose();
        float scale = Math.min(width, height) / 18.0f;
        if (stack.getItem() instanceof BearcapBKItem) {
            scale *= 0.75f;
            pose.translate(3.0f, 0, 0);
        }
        if (stack.getItem() instanceof ScavBackpackItem) {
            scale *= 0.65f;
            pose.translate(1.0f, 0, 0);
        }
        if (stack.getItem() instanceof PilgrimItem) {
            scale *= 0.65f;
            pose.translate(1.0f, 0, 0);
        }
        if (stack.getItem() instanceof PillboxItem) {
            scale *= 0.65f;
            pose.translate(1.0f, 0, 0);
        }
        if (stack.getItem() instanceof MechanismItem) {
            scale *= 0.65f;
            pose.translate(1.0f, 0, 0);
        }
        if (stack.getItem() instanceof GhostbalaclavaItem) {
            scale *= 0.8f;
            pose.translate(1.0f, 0, 0);
        }
        if (stack.getItem() instanceof BerkutItem) {
            scale *= 0.8f;
            pose.translate(1.0f, 0, 0);
        }
        if (stack.getItem() instanceof CommandoItem || stack.getItem() instanceof M43AItem) {
            scale *= 0.8f;
            pose.translate(1.0f, 0, 0);
        }
        // Enlarging factors compound with ICON_SCALE_BOOSTS: a water bottle in a 30 by 30 cell
        // goes 1.667 to 3.333, and with fitIconToCell it is pulled back to 1.6875.
        if (stack.getItem() instanceof MREItem) {
            scale *= 1.5f;
        }
        if (stack.getItem() instanceof WaterBottleItem) {
            scale *= 2.0f;
        }
        if (stack.getItem() instanceof SalewaMedkitItem) {
            scale *= 1.8f;
        }
        if (stack.getItem() instanceof BulbexCableCutterItem) {
            scale *= 2.0f;
        }
        if (stack.getItem() instanceof CarFirstAidKitItem) {
            scale *= 1.4f;
        }
        if (stack.getItem() instanceof CmsMedkitItem) {
            scale *= 1.6f;
        }
        if (stack.getItem() instanceof Surv12Item) {
            scale *= 2.2f;
        }
        scale *= iconScaleBoost(stack);
        // The cap comes after every multiplier, so it limits the boosted items as well.
        if (fitIconToCell) scale = Math.min(scale, Math.min(width, height) * 0.9f / 16.0f);
        float iconSize = 16.0f * scale;
        float iconX = x + (width - iconSize) / 2.0f;
        float iconY = y + (height - iconSize) / 2.0f;
        pose.translate(iconX, iconY, 0);
        pose.scale(scale, scale, 1.0f);
        // Only non-square cells turn a rotated icon; in a square cell the rotation flag is
        // ignored.
        if (isRotated && width != height) {
            pose.translate(8, 8, 0);
            pose.mulPose(Axis.ZP.rotationDegrees(90));
            pose.translate(-8, -8, 0);
        }
        renderItem(g, stack, 0, 0, unusableFirearm);
        pose.popPose();
    }

    /**
     * Empty stacks are never unusable. An AR15Barrel145Item always counts as unusable. A firearm
     * counts if it lacks required parts, is jammed or is broken. Anything else is usable.
     */
    private static boolean isUnusableFirearm(ItemStack stack) {
        if (stack.isEmpty()) return false;
        if (stack.getItem() instanceof AR15Barrel145Item) return true;
        if (stack.getItem() instanceof FirearmItem firearm) {
            return !firearm.hasRequiredParts(stack) || firearm.isJammed(stack) || firearm.isBroken(stack);
        }
        return false;
    }

    /**
     * The unknown-item silhouette takes precedence over the unusable tint.
     */
    private static void renderItem(GuiGraphics g, ItemStack stack, int x, int y, boolean unusableFirearm) {
        if (ItemDiscoveryScreenHandler.isUnknown(stack)) {
            UnknownItemRenderer.withSilhouette(g, () -> g.renderItem(stack, x, y));
            return;
        }
        if (!unusableFirearm) {
            g.renderItem(stack, x, y);
            return;
        }

        // Batched draws are flushed before the shader color changes so earlier items are not
        // tinted, and flushed again after the item so its own geometry is drawn with the tint. The
        // finally block restores white even if rendering throws.
        g.flush();
        RenderSystem.setShaderColor(0.45f, 0.04f, 0.04f, 1.0f);
        try {
            g.renderItem(stack, x, y);
            g.flush();
        } finally {
            RenderSystem.setShaderColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    /**
     * Returns the unscrolled Y of the pocket row. With no rig it is 140 + 20 = 160. With a rig it
     * is 80 plus the lowest slot bottom in 30-pixel rows, never less than 80, plus 20; a slot at y
     * 2 with height 2 gives 80 + 4 * 30 = 200, so 220. Callers subtract the scroll themselves.
     */
    public static int getPocketsY() {
        int rigBottom = 140;
        EquipmentSlotData rigInventory = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.TACTICAL_RIG);
        PlacedItem rigItem = rigInventory.getItem();
        if (rigItem != null && rigItem.getItem().getStack().getItem() instanceof RigItem rig) {
            rigBottom = 80;
            for (RigSlot slot : rig.getLayout()) {
                rigBottom = Math.max(rigBottom, 80 + (slot.y() + slot.height()) * POCKET_SLOT_SIZE);
            }
        }
        return rigBottom + 20;
    }
    /**
     * Draws without hover, using -1 for both mouse coordinates.
     */
    public static void drawRigBackpackSlots(GuiGraphics g, Font font, int rightPanelScroll) {
        drawRigBackpackSlots(g, font, rightPanelScroll, -1, -1);
    }
    /**
     * Draws the scrolling right panel: rig label and grid, backpack grid, the pocket row and its
     * labels, then the pouch. offsetY is the negative scroll, so adding it moves content up as the
     * panel scrolls.
     */
    public static void drawRigBackpackSlots(GuiGraphics g, Font font, int rightPanelScroll, double mouseX, double mouseY) {
        int offsetY = -rightPanelScroll;
        EquipmentSlotData rigInventory = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.TACTICAL_RIG);
        PlacedItem rigItem = rigInventory.getItem();
        drawSlotLabel(g, font, "TACTICAL RIG", POCKETS_X, 81 + offsetY, RIGHT_PANEL_LABEL_W);
        if (rigItem != null && rigItem.getItem().getStack().getItem() instanceof RigItem rig) {
            List<RigSlot> layout = rig.getLayout();
            renderRigLayout(g, layout, offsetY, rigItem.getItem().getStack(), mouseX, mouseY);
        }
        EquipmentSlotData BackpackInventory = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.BACKPACK);
        PlacedItem backpackItem = BackpackInventory.getItem();
        if (backpackItem != null && backpackItem.getItem().getStack().getItem() instanceof BackpackItem backpack) {
            List<BackpackSlot> layout = backpack.getLayout();
            // The backpack grid starts 130 pixels below the rig grid's origin of 80, plus
            // RendererY.getrigY(), which gives 210 + getrigY() before scroll; renderDropHighlight
            // uses the same origin.
            renderBackpackLayout(g, layout, offsetY + 130 + RendererY.getrigY(), backpackItem.getItem().getStack(), mouseX, mouseY);
        }
        int pocketsY = getPocketsY();
        // backpackY places only the backpack label; the grid itself is positioned from the rig
        // offset above.
        int backpackY = pocketsY + 50;
        int pouchY = backpackY + 90;
        // The labels span the first four pocket slots and the three from index 4, measured by
        // flatSlotSpan.
        drawSlotLabel(g, font, "POCKETS", pocketSlotX(0), pocketsY - 1 + offsetY, flatSlotSpan(0, 4));
        drawSlotLabel(g, font, "SPECIAL SLOTS", pocketSlotX(4), pocketsY - 1 + offsetY, flatSlotSpan(4, 3));
        int size = POCKET_SLOT_SIZE;
        for (int i = 0; i < 7; i++) {
            int x = pocketSlotX(i);
            drawSlot(g, x, pocketsY + offsetY, size, size);
            PocketInventory pocketInventory = ClientPlayerData.getCharacter().getPocketInventory();
            PlacedItem item = pocketInventory.getItem(i);
            if (item != null) {
                int itemY = pocketsY + offsetY;
                boolean pocketHovered = mouseX >= x && mouseX < x + size && mouseY >= itemY && mouseY < itemY + size;
                // fitIconToCell is on only where PocketInventory.isSpecial(i) is true, so icons in
                // those slots are capped to the cell.
                renderInventoryItem(g, item, x, itemY, size, size, "POCKET", i, pocketHovered, null, true, true, PocketInventory.isSpecial(i));
            }
        }
        drawSlotLabel(g, font, "BACKPACK", POCKETS_X, backpackY - 1 + offsetY, RIGHT_PANEL_LABEL_W);
        int pouchLabelY = RendererY.getPouchLabelY() + offsetY;
        int pouchContentY = RendererY.getPouchContentTopY() + offsetY;
        // The label sits 9 pixels below RendererY's label row.
        drawSlotLabel(g, font, "POUCH", POCKETS_X, pouchLabelY + 9, RIGHT_PANEL_LABEL_W);
        EquipmentSlotData pouchInventory = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.POUCH);
        PlacedItem pouchPlacedItem = pouchInventory.getItem();
        if (pouchPlacedItem != null && pouchPlacedItem.getItem().getStack().getItem() instanceof PouchItem pouchItem) {
            renderPouchLayout(g, pouchContentY, pouchPlacedItem.getItem().getStack(), pouchItem, mouseX, mouseY);
        }
    }
    /**
     * Rebuilds the pouch's grid from its stack on each call, using the client level's registry
     * access, so a level must be loaded. Slot frames are drawn before items so items cover them.
     * The origin X of 380 and cell size 30 match renderDropHighlight.
     */
    private static void renderPouchLayout(GuiGraphics g, int startY, ItemStack pouchStack, PouchItem pouchItem, double mouseX, double mouseY) {
        int startX = 380;
        int size = 30;
        GridInventory inventory = PouchUtils.getInventory(pouchStack, pouchItem.getGridWidth(), pouchItem.getGridHeight(), Minecraft.getInstance().level.registryAccess());
        for (PouchSlot slot : pouchItem.getLayout()) {
            drawSlot(g, startX + slot.x() * size, startY + slot.y() * size, slot.width() * size, slot.height() * size);
        }
        for (PlacedItem item : inventory.getItems()) {
            int x = startX + item.getGridX() * size;
            int y = startY + item.getGridY() * size;
            int width = item.getItem().getWidth() * size;
            int height = item.getItem().getHeight() * size;
            boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
            renderInventoryItem(g, item, x, y, width, height, "POUCH", -1, hovered);
        }
    }
    /**
     * Unusable firearms override the loot tier; an empty stack uses the same color as the COMMON
     * tier.
     */
    public static int getBackgroundColor(ItemStack stack) {
        if (stack.isEmpty()) return 0xFF202020;
        if (isUnusableFirearm(stack)) return UNUSABLE_FIREARM_BACKGROUND;
        return switch (LootValueTier.tierFor(stack)) {
            case COMMON -> 0xFF202020;
            case UNCOMMON -> 0xFF1E2738;
            case RARE -> 0xFF332036;
            case VALUABLE -> 0xFF32271A;
            case HIGH_VALUE -> 0xFF3A1F22;
        };
    }
    // Accent color for an item's loot tier
    public static int getTierAccentColor(ItemStack stack) {
        // Empty stacks and unusable firearms are settled before the tier lookup, mirroring
        // getBackgroundColor.
        if (stack.isEmpty()) return 0xFF444444;
        if (isUnusableFirearm(stack)) return UNUSABLE_FIREARM_BORDER_LIGHT;
        return switch (LootValueTier.tierFor(stack)) {
            case COMMON -> 0xFF555555;
            case UNCOMMON -> 0xFF4F8AD8;
            case RARE -> 0xFFD65BFF;
            case VALUABLE -> 0xFFD39A3A;
            case HIGH_VALUE -> 0xFFFF4A4A;
        };
    }
    /**
     * Border priority while dragging: equipment that fits the slot shows green when the slot is
     * empty and orange when occupied. A weapon mod turns a weapon slot green when it installs on
     * the gun there. Otherwise a weapon slot turns green when a magazine is dragged and the slot
     * holds a firearm that takes that magazine. The active-weapon border then overrides everything
     * except a mod-drag match.
     */
    public void drawCharacterSlots(GuiGraphics g, List<CharacterSlot> slots, PlacedItem draggedItem, int offsetY) {
        for (CharacterSlot slot : slots) {
            // Starts as the idle border, which drawSlot treats as not highlighted.
            int borderColor = 0xFF666666;
            // Set when a mod drag already colored this weapon slot, so the
            // active-weapon border does not override it
            boolean modDragAnswered = false;
            if (draggedItem != null && draggedItem.getItem().getStack().getItem() instanceof EquipmentItem equipment) {
                if (equipment.isValidForSlot(slot.type())) {
                    EquipmentSlotData inventory = ClientPlayerData.getCharacter().getSlot(slot.type());
                    // Only an EquipmentItem valid for this slot changes the border; for other
                    // slots it stays idle.
                    borderColor = inventory.isEmpty() ? 0xFF55FF55 : 0xFFFFAA00;
                }
            } else if (draggedItem != null && draggedItem.getItem().getStack().getItem() instanceof WeaponModItem
                    && slot.type().getCategory() == EquipmentSlotType.Category.WEAPON) {
                EquipmentSlotData weaponSlotData = ClientPlayerData.getCharacter().getSlot(slot.type());
                // An empty weapon slot passes an empty stack to ModInstallTarget.resolve.
                ItemStack gunStack = weaponSlotData != null && !weaponSlotData.isEmpty()
                        ? weaponSlotData.getItem().getItem().getStack()
                        : ItemStack.EMPTY;
                if (ModInstallTarget.resolve(gunStack, draggedItem.getItem().getStack()) != null) {
                    borderColor = 0xFF55FF55;
                    modDragAnswered = true;
                }
            } else if (slot.type().getCategory() == EquipmentSlotType.Category.WEAPON) {
                EquipmentSlotData weaponSlotData = ClientPlayerData.getCharacter().getSlot(slot.type());
                // Reached only when nothing is dragged or the dragged item is neither equipment
                // nor a mod; the magazine check reads the static dragged stack, not draggedItem.
                if (weaponSlotData != null && !weaponSlotData.isEmpty() && isValidMagDropTarget(weaponSlotData.getItem().getItem().getStack())) {
                    borderColor = 0xFF55FF55;
                }
            }
            if (!modDragAnswered && slot.type().getCategory() == EquipmentSlotType.Category.WEAPON
                    && slot.type() == ClientPlayerData.getCharacter().getActiveWeaponSlot()) {
                borderColor = 0xFF9ACDAF;
            }
            // These Y rules match renderCharacterItems so frames and items line up: the rig
            // scrolls, the backpack scrolls and adds RendererY.getrigY(), and the pouch takes
            // RendererY's content row less the scroll.
            int renderY = slot.y();
            if (slot.type() == EquipmentSlotType.TACTICAL_RIG) renderY -= offsetY;
            if (slot.type() == EquipmentSlotType.BACKPACK) renderY += RendererY.getrigY() - offsetY;
            if (slot.type() == EquipmentSlotType.POUCH) renderY = RendererY.getPouchContentTopY() - offsetY;
            drawSlot(g, slot.x(), renderY, slot.width(), slot.height(), borderColor);
        }
    }
    /**
     * Only the rig, backpack and pouch slots scroll with the right panel; the rest stay at their
     * fixed Y.
     */
    public static int getRenderY(CharacterSlot slot, int rightPanelScroll) {
        return switch (slot.type()) {
            case TACTICAL_RIG, BACKPACK, POUCH -> slot.y() - rightPanelScroll;
            default -> slot.y();
        };
    }
    // Width of the right-panel section labels
    private static final int RIGHT_PANEL_LABEL_W = 260;

    /**
     * Also used as the cell size for the rig and backpack grids and by the drop highlight.
     */
    public static final int POCKET_SLOT_SIZE = 30;

    // Gap between neighbouring pocket slots
    private static final int POCKET_SPACING = 2;
    private static final int POCKETS_X = 310;
    private static final int SPECIAL_X = 460;

    /**
     * Each step is 32 pixels. A regular slot i sits at 310 + 32i, so slot 2 is at 374; a special
     * slot sits at 460 + 32(i - 4), so slot 5 is at 492.
     */
    public static int pocketSlotX(int slot) {
        int step = POCKET_SLOT_SIZE + POCKET_SPACING;
        return PocketInventory.isSpecial(slot)
                ? SPECIAL_X + (slot - 4) * step
                : POCKETS_X + slot * step;
    }

    // Pixel width spanned by a run of pocket slots, from the first cell to the last
    private static int flatSlotSpan(int firstSlot, int count) {
        // flatSlotSpan(0, 4) = 406 + 30 - 310 = 126 when slot 3 is regular; flatSlotSpan(4, 3) =
        // 524 + 30 - 460 = 94 when slots 4 to 6 are special.
        return pocketSlotX(firstSlot + count - 1) + POCKET_SLOT_SIZE - pocketSlotX(firstSlot);
    }
    private static final int SLOT_LABEL_RULE = 0xFF2A3A30;
    private static final int SLOT_LABEL_TEXT = 0xFF8A948A;
    private static final float SLOT_LABEL_SCALE = 0.75f;

    // Section header: scaled label text over a one-pixel rule
    public static void drawSlotLabel(GuiGraphics g, Font font, String label, int slotX, int slotY, int slotWidth) {
        g.fill(slotX, slotY - 11, slotX + slotWidth, slotY - 10, SLOT_LABEL_RULE);
        PoseStack pose = g.pose();
        pose.pushPose();
        pose.translate(slotX + 1, slotY - 9, 0);
        pose.scale(SLOT_LABEL_SCALE, SLOT_LABEL_SCALE, 1.0f);
        g.drawString(font, label, 0, 0, SLOT_LABEL_TEXT, false);
        pose.popPose();
    }

    // Border color meaning the slot is not highlighted
    private static final int SLOT_IDLE_BORDER = 0xFF666666;

    /**
     * Any border other than SLOT_IDLE_BORDER counts as highlighted. An idle slot gets a fixed
     * frame color rather than the given border, and it returns before the brackets.
     */
    public static void drawSlot(GuiGraphics g, int x, int y, int width, int height, int borderColor) {
        boolean highlighted = borderColor != SLOT_IDLE_BORDER;
        int right = x + width;
        int bottom = y + height;

        g.fill(x + 3, y + 3, right + 3, bottom + 3, 0x33000000);
        g.fill(x, y, right, bottom, 0xC4131614);

        // Inset bevel: darker top band and top/left edges, lighter bottom band and bottom/right edges
        int band = Math.max(1, height / 4);
        g.fill(x, y, right, y + band, 0x22000000);
        g.fill(x, bottom - band, right, bottom, 0x14FFFFFF);
        g.fill(x + 1, y + 1, right - 1, y + 2, 0x40000000);
        g.fill(x + 1, y + 1, x + 2, bottom - 1, 0x40000000);
        g.fill(x + 1, bottom - 2, right - 1, bottom - 1, 0x12FFFFFF);
        g.fill(right - 2, y + 1, right - 1, bottom - 1, 0x12FFFFFF);

        int frame = highlighted ? borderColor : 0x66707A70;
        g.fill(x, y, right, y + 1, frame);
        g.fill(x, y, x + 1, bottom, frame);
        g.fill(x, bottom - 1, right, bottom, frame);
        g.fill(right - 1, y, right, bottom, frame);

        if (!highlighted) return;

        // Active slot: corner brackets in the accent, plus a soft inner wash of the same hue
        int arm = Math.max(3, Math.min(9, Math.min(width, height) / 4));
        int bracket = borderColor;
        // Bit 0 picks the right side and bit 1 the bottom, so i = 0..3 is top-left, top-right,
        // bottom-left, bottom-right; right and bottom arms start arm - 1 pixels back so they end
        // on the corner pixel.
        for (int i = 0; i < 4; i++) {
            boolean rightSide = (i & 1) != 0;
            boolean bottomSide = (i & 2) != 0;
            int cx = rightSide ? right - 1 : x;
            int cy = bottomSide ? bottom - 1 : y;
            int hx = rightSide ? cx - arm + 1 : cx;
            int vy = bottomSide ? cy - arm + 1 : cy;
            g.fill(hx, cy, hx + arm, cy + 1, bracket);
            g.fill(cx, vy, cx + 1, vy + arm, bracket);
        }
        // Keeps the border's RGB and replaces its alpha with 0x33 for a faint inner wash.
        int glow = (borderColor & 0x00FFFFFF) | 0x33000000;
        g.fill(x + 1, y + 1, right - 1, y + 2, glow);
        g.fill(x + 1, bottom - 2, right - 1, bottom - 1, glow);
        g.fill(x + 1, y + 1, x + 2, bottom - 1, glow);
        g.fill(right - 2, y + 1, right - 1, bottom - 1, glow);
    }
    /**
     * The value named rightPanelScroll is added, not subtracted; drawRigBackpackSlots passes the
     * negative scroll. Items are placed from the grid position stored in the rig's inventory,
     * drawn over the layout frames.
     */
    private static void renderRigLayout(GuiGraphics g, List<RigSlot> layout, int rightPanelScroll, ItemStack rigStack, double mouseX, double mouseY) {
        int startX = 380;
        int startY = 80;
        int size = POCKET_SLOT_SIZE;
        if (rigStack.getItem() instanceof RigItem backpackItem) {
            GridInventory inventory = RigUtils.getInventory(rigStack, backpackItem.getGridWidth(), backpackItem.getGridHeight(), Minecraft.getInstance().level.registryAccess());
            for (RigSlot slot : layout) {
                drawSlot(g, startX + slot.x() * size, startY + slot.y() * size + rightPanelScroll, slot.width() * size, slot.height() * size);
            }
            for (PlacedItem item : inventory.getItems()) {
                int x = startX + item.getGridX() * size;
                int y = startY + item.getGridY() * size + rightPanelScroll;
                int width = item.getItem().getWidth() * size;
                int height = item.getItem().getHeight() * size;
                boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
                renderInventoryItem(g, item, x, y, width, height, "RIG", -1, hovered);
            }
        }
    }
    /**
     * Same scheme as the rig layout; the caller's value already includes the backpack's extra 130
     * and RendererY.getrigY().
     */
    private static void renderBackpackLayout(GuiGraphics g, List<BackpackSlot> layout, int rightPanelScroll, ItemStack backpackStack, double mouseX, double mouseY) {
        int offsetY = rightPanelScroll;
        int startX = 380;
        int startY = 80;
        int size = POCKET_SLOT_SIZE;
        if (backpackStack.getItem() instanceof BackpackItem backpackItem) {
            GridInventory inventory = BackpackUtils.getInventory(backpackStack, backpackItem.getGridWidth(), backpackItem.getGridHeight(), Minecraft.getInstance().level.registryAccess());
            for (BackpackSlot slot : layout) {
                drawSlot(g, startX + slot.x() * size, startY + slot.y() * size + offsetY, slot.width() * size, slot.height() * size);
            }
            for (PlacedItem item : inventory.getItems()) {
                int x = startX + item.getGridX() * size;
                int y = startY + item.getGridY() * size + rightPanelScroll;
                int width = item.getItem().getWidth() * size;
                int height = item.getItem().getHeight() * size;
                boolean hovered = mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
                renderInventoryItem(g, item, x, y, width, height, "BACKPACK", -1, hovered);
            }
        }
    }
    /**
     * Targets are tested in order: rig, backpack, pockets, pouch. The first container that claims
     * the cursor draws its cell and returns. The item is centred on the cursor: take the cell
     * under the mouse, then subtract half the item size. Example: mouseX 455 with startX 380 gives
     * floor(75 / 30) = 2; a 3-wide item subtracts 3 / 2 = 1, so gridX is 1. A point left of or
     * above the grid maps to column or row -1, as in StashHoverDetector.
     */
    public static void renderDropHighlight(GuiGraphics g, PlacedItem draggedItem, double mouseX, double mouseY, int rightPanelScroll, int dragOffsetX, int dragOffsetY) {
        if (draggedItem == null) return;
        int size = POCKET_SLOT_SIZE;
        int itemW = draggedItem.getItem().getWidth();
        int itemH = draggedItem.getItem().getHeight();
        // The rig is tested first, so where its grid overlaps another target the rig wins.
        EquipmentSlotData rigData = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.TACTICAL_RIG);
        if (rigData != null && !rigData.isEmpty()) {
            ItemStack rigStack = rigData.getItem().getItem().getStack();
            if (rigStack.getItem() instanceof RigItem rig) {
                int startX = 380;
                // Subtracting the scroll here matches drawRigBackpackSlots, which adds the
                // negative scroll.
                int startY = 80 - rightPanelScroll;
                int gridX = (int) Math.floor((mouseX - startX) / size) - itemW / 2;
                int gridY = (int) Math.floor((mouseY - startY) / size) - itemH / 2;
                // Only the item's top-left cell has to land in a layout slot to claim the cursor;
                // whether the whole item fits is decided next, and a misfit shows red instead of
                // falling through.
                boolean topLeftInRig = false;
                for (RigSlot slot : rig.getLayout()) {
                    if (gridX >= slot.x() && gridX < slot.x() + slot.width()
                            && gridY >= slot.y() && gridY < slot.y() + slot.height()) {
                        topLeftInRig = true;
                        break;
                    }
                }
                if (topLeftInRig) {
                    boolean fitsLayout = RigUtils.fitsInLayout(rig.getLayout(), gridX, gridY, itemW, itemH);
                    int color;
                    if (fitsLayout) {
                        GridInventory rigInv = RigUtils.getInventory(rigStack, rig.getGridWidth(), rig.getGridHeight(), Minecraft.getInstance().level.registryAccess());
                        PlacedItem target = rigInv.getItemAt(gridX, gridY);
                        // The dragged item's source coordinates are used to find it in this rig so
                        // it does not block its own move. The match counts only if the stack there
                        // has the same item and components, so an item from another container that
                        // shares coordinates is not ignored.
                        PlacedItem ignoreInRig = rigInv.getItemAt(draggedItem.getGridX(), draggedItem.getGridY());
                        if (ignoreInRig != null && !ItemStack.isSameItemSameComponents(ignoreInRig.getItem().getStack(), draggedItem.getItem().getStack())) ignoreInRig = null;
                        color = resolveHighlightColor(draggedItem, target, rigInv.canPlaceIgnoring(draggedItem.getItem(), gridX, gridY, ignoreInRig));
                    } else {
                        color = 0x55FF0000;
                    }
                    drawHighlightCell(g, startX + gridX * size, startY + gridY * size, itemW * size, itemH * size, color);
                    return;
                }
            }
        }
        EquipmentSlotData bpData = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.BACKPACK);
        if (bpData != null && !bpData.isEmpty()) {
            ItemStack bpStack = bpData.getItem().getItem().getStack();
            if (bpStack.getItem() instanceof BackpackItem bp) {
                int startX = 380;
                // 210 is the rig origin 80 plus the 130 offset used when the backpack grid is
                // drawn.
                int startY = 210 + RendererY.getrigY() - rightPanelScroll;
                int gridX = (int) Math.floor((mouseX - startX) / size) - itemW / 2;
                int gridY = (int) Math.floor((mouseY - startY) / size) - itemH / 2;
                boolean topLeftInBp = false;
                for (BackpackSlot slot : bp.getLayout()) {
                    if (gridX >= slot.x() && gridX < slot.x() + slot.width()
                            && gridY >= slot.y() && gridY < slot.y() + slot.height()) {
                        topLeftInBp = true;
                        break;
                    }
                }
                // The backpack also requires the item to stay inside the grid's width and height;
                // if it does not, the code falls through to pockets and pouch instead of showing
                // red.
                if (topLeftInBp && gridX + itemW <= bp.getGridWidth() && gridY + itemH <= bp.getGridHeight()) {
                    GridInventory bpInv = BackpackUtils.getInventory(bpStack, bp.getGridWidth(), bp.getGridHeight(), Minecraft.getInstance().level.registryAccess());
                    PlacedItem target = bpInv.getItemAt(gridX, gridY);
                    PlacedItem ignoreInBp = bpInv.getItemAt(draggedItem.getGridX(), draggedItem.getGridY());
                    if (ignoreInBp != null && !ItemStack.isSameItemSameComponents(ignoreInBp.getItem().getStack(), draggedItem.getItem().getStack())) ignoreInBp = null;
                    boolean cp = bpInv.canPlaceIgnoring(draggedItem.getItem(), gridX, gridY, ignoreInBp);
                    int color = resolveHighlightColor(draggedItem, target, cp);
                    drawHighlightCell(g, startX + gridX * size, startY + gridY * size, itemW * size, itemH * size, color);
                    return;
                }
            }
        }
        // Pocket hit tests are inclusive on the right and bottom edge; the 2-pixel gap keeps
        // neighbouring slots from overlapping.
        int y = getPocketsY() - rightPanelScroll;
        for (int i = 0; i < 7; i++) {
            int x = pocketSlotX(i);
            if (mouseX >= x && mouseX <= x + size && mouseY >= y && mouseY <= y + size) {
                int color = 0x55FF0000;
                // Red stays unless the item's size fits this pocket. canPlace needs the slot to be
                // empty, but resolveHighlightColor can still return a merge or ammo color for an
                // occupied one.
                if (PocketInventory.fitsIn(i, itemW, itemH)) {
                    PlacedItem target = ClientPlayerData.getCharacter().getPocketInventory().getItem(i);
                    boolean canPlace = target == null && PocketInventory.canPlaceIn(i, draggedItem.getItem().getStack());
                    color = resolveHighlightColor(draggedItem, target, canPlace);
                }
                drawHighlightCell(g, x, y, size, size, color);
                return;
            }
        }
        // The pouch is tested last and only when no earlier target claimed the cursor.
        EquipmentSlotData pouchData = ClientPlayerData.getCharacter().getSlot(EquipmentSlotType.POUCH);
        if (pouchData != null && !pouchData.isEmpty()) {
            ItemStack pouchStack = pouchData.getItem().getItem().getStack();
            if (pouchStack.getItem() instanceof PouchItem pouch) {
                int startX = 380;
                int startY = RendererY.getPouchContentTopY() - rightPanelScroll;
                int gridX = (int) Math.floor((mouseX - startX) / size) - itemW / 2;
                int gridY = (int) Math.floor((mouseY - startY) / size) - itemH / 2;
                boolean topLeftInPouch = false;
                for (PouchSlot slot : pouch.getLayout()) {
                    if (gridX >= slot.x() && gridX < slot.x() + slot.width()
                            && gridY >= slot.y() && gridY < slot.y() + slot.height()) {
                        topLeftInPouch = true;
                        break;
                    }
                }
                if (topLeftInPouch) {
                    // Items blocked from pouches show red over the slot without checking the grid.
                    if (PouchItem.isBlockedFromPouch(draggedItem.getItem().getStack())) {
                        drawHighlightCell(g, startX + gridX * size, startY + gridY * size, itemW * size, itemH * size, 0x55FF0000);
                        return;
                    }
                    GridInventory pouchInv = PouchUtils.getInventory(pouchStack, pouch.getGridWidth(), pouch.getGridHeight(), Minecraft.getInstance().level.registryAccess());
                    PlacedItem target = pouchInv.getItemAt(gridX, gridY);
                    PlacedItem ignoreInPouch = pouchInv.getItemAt(draggedItem.getGridX(), draggedItem.getGridY());
                    if (ignoreInPouch != null && !ItemStack.isSameItemSameComponents(ignoreInPouch.getItem().getStack(), draggedItem.getItem().getStack())) ignoreInPouch = null;
                    boolean cp = pouchInv.canPlaceIgnoring(draggedItem.getItem(), gridX, gridY, ignoreInPouch);
                    // Uses the same self-ignore rule as the rig and backpack.
                    int color = resolveHighlightColor(draggedItem, target, cp);
                    drawHighlightCell(g, startX + gridX * size, startY + gridY * size, itemW * size, itemH * size, color);
                }
            }
        }
    }
    /**
     * Despite the name, this color marks any acceptable drop, not only mod installs.
     */
    private static final int MOD_FITS = 0x3300FF00;
    /**
     * With a target, the order is: mod onto a host it installs on, then loose ammo into a magazine
     * or internal-magazine gun with room, then a merge. With no target, or none of those, the
     * placement result decides between MOD_FITS and red.
     */
    public static int resolveHighlightColor(PlacedItem dragged, PlacedItem target, boolean canPlace) {
        if (target != null) {
            if (isModDrag(dragged) && isModHost(target) && isModToGun(dragged, target)) {
                return MOD_FITS;
            }
            if (isAmmoToMag(dragged, target) || isAmmoToInternalGun(dragged, target)) {
                return 0x66FFD700;
            }
            if (canMerge(dragged, target)) {
                return MOD_FITS;
            }
        }
        if (canPlace) return MOD_FITS;
        return 0x55FF0000;
    }
    private static boolean isModDrag(PlacedItem dragged) {
        return dragged.getItem().getStack().getItem()
                instanceof WeaponModItem;
    }
    private static boolean isModHost(PlacedItem target) {
        return ModHost.of(
                target.getItem().getStack()) != null;
    }
    /**
     * Only M9A3Mag17Item targets qualify; the ammo must suit that magazine, and a full magazine
     * returns false.
     */
    private static boolean isAmmoToMag(PlacedItem dragged, PlacedItem target) {
        ItemStack srcStack = dragged.getItem().getStack();
        ItemStack tgtStack = target.getItem().getStack();
        if (!M9A3Mag17Item.isCompatibleAmmo(srcStack)) return false;
        if (tgtStack.getItem() instanceof M9A3Mag17Item tgtMagItem) {
            if (!M9A3Mag17Item.isCompatibleAmmoForMagazine(tgtStack, srcStack)) return false;
            return M9A3Mag17Item.getAmmo(tgtStack) < tgtMagItem.getCapacity();
        }
        return false;
    }
    /**
     * True when ModInstallTarget.resolve finds an install point on the target for the dragged
     * stack.
     */
    private static boolean isModToGun(PlacedItem dragged, PlacedItem target) {
        ItemStack srcStack = dragged.getItem().getStack();
        ItemStack tgtStack = target.getItem().getStack();
        return ModInstallTarget.resolve(tgtStack, srcStack) != null;
    }
    /**
     * Any firearm qualifies if it accepts the dragged stack as a loose round and its magazine
     * count is below its maximum.
     */
    private static boolean isAmmoToInternalGun(PlacedItem dragged, PlacedItem target) {
        ItemStack srcStack = dragged.getItem().getStack();
        ItemStack tgtStack = target.getItem().getStack();
        if (tgtStack.getItem() instanceof FirearmItem gun) {
            if (!gun.acceptsLooseRound(srcStack)) return false;
            return gun.getMagazineAmmo(tgtStack) < gun.getMaxMagazine(tgtStack);
        }
        return false;
    }
    /**
     * Currency piles merge while the target is under its cap: 1,000,000 for RUB, 50,000 for USD
     * and EUR, 10,000 for BSCOIN. Only the target amount is checked, not the sum. Other items need
     * the same item type, not the same components, and a target count below its max stack size.
     */
    private static boolean canMerge(PlacedItem dragged, PlacedItem target) {
        ItemStack srcStack = dragged.getItem().getStack();
        ItemStack tgtStack = target.getItem().getStack();
        if (tgtStack.isEmpty()) return false;
        if (srcStack.is(ModItems.RUB.get()) && tgtStack.is(ModItems.RUB.get())) {
            int tgtAmt = tgtStack.getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
            return tgtAmt < 1000000;
        }
        if (srcStack.is(ModItems.USD.get()) && tgtStack.is(ModItems.USD.get())) {
            int tgtAmt = tgtStack.getOrDefault(ModDataComponents.USD_AMOUNT.get(), 0);
            return tgtAmt < 50000;
        }
        if (srcStack.is(ModItems.EUR.get()) && tgtStack.is(ModItems.EUR.get())) {
            int tgtAmt = tgtStack.getOrDefault(ModDataComponents.EUR_AMOUNT.get(), 0);
            return tgtAmt < 50000;
        }
        if (srcStack.is(ModItems.BSCOIN.get()) && tgtStack.is(ModItems.BSCOIN.get())) {
            int tgtAmt = tgtStack.getOrDefault(ModDataComponents.BS_COIN_AMOUNT.get(), 0);
            return tgtAmt < 10000;
        }
        return srcStack.is(tgtStack.getItem())
                && tgtStack.getCount() < tgtStack.getMaxStackSize();
    }
    /**
     * Fills the area with the given color, then draws a 1-pixel outline in one fixed color on all
     * four edges.
     */
    public static void drawHighlightCell(GuiGraphics g, int x, int y, int w, int h, int color) {
        g.fill(x, y, x + w, y + h, color);
        g.fill(x, y, x + w, y + 1, 0xAAFFFFFF);
        g.fill(x, y, x + 1, y + h, 0xAAFFFFFF);
        g.fill(x, y + h - 1, x + w, y + h, 0xAAFFFFFF);
        g.fill(x + w - 1, y, x + w, y + h, 0xAAFFFFFF);
    }
    /**
     * Plain decimal text with no grouping; a negative amount keeps its minus sign.
     */
    private static String formatMoney(int amount) {
        return String.valueOf(amount);
    }
}
