/*
 * Queues short-lived notification cards and draws them as a stack at the top right, over the
 * in-game HUD and over open screens. The cards cover friend requests, friend status changes,
 * weapon faults, skill level-ups, flea-market events, and stash-full and redeem results. Each
 * public show method builds a ToastEntry that expires four seconds later, appends it to one shared
 * static list, then trims that list to five entries. Every render pass prunes expired entries and
 * draws the rest oldest first. Each card's icon, accent colour, header and sub-text are chosen
 * from its type, and for status changes also from its FriendStatus.
 */
package syvilor.client.overlay;

import syvilor.network.friends.FriendStatus;
import syvilor.skill.Skill;

import java.util.LinkedList;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiLayerEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class FriendToastOverlay {

    /**
     * A toast lives 4000 ms from the moment it is queued, and its last 800 ms are the fade, so it
     * stays fully opaque for 3200 ms.
     */
    private static final long DISPLAY_DURATION_MS = 4000;
    private static final long FADE_OUT_MS = 800;
    /**
     * Card size and spacing are in GUI-scaled pixels. PADDING is both the right-edge margin and
     * the inner text inset, and each card sits TOAST_H + STACK_GAP = 58 pixels below the previous
     * one.
     */
    private static final int TOAST_W = 240;
    private static final int TOAST_H = 52;
    private static final int PADDING = 8;
    private static final int STACK_GAP = 6;

    private enum ToastType {
        FRIEND_REQUEST,
        STATUS_CHANGE,
        WEAPON_JAM,
        WEAPON_BROKEN,
        WRONG_AMMO,
        SKILL_UP,
        FLEA_SOLD,
        FLEA_UNLOCKED,
        STASH_FULL,
        REDEEM_OK,
        REDEEM_FAIL
    }

    /**
     * One queued card. senderName is whatever goes on the gold middle line: a player, weapon,
     * skill or item name, a translated label, or a redeem message. status is read only for
     * STATUS_CHANGE, level for SKILL_UP and FLEA_UNLOCKED, and amount and quantity for FLEA_SOLD;
     * the other fields are left null or zero.
     */
    private record ToastEntry(UUID senderUuid, String senderName, long expireAtMs,
                              ToastType type, FriendStatus status,
                              Skill skill, int level, long amount, int quantity) {}

    /**
     * The oldest entry is at the head: new toasts go to the tail, capQueue drops from the head,
     * and rendering walks from head to tail, so the oldest card is topmost.
     */
    private static final LinkedList<ToastEntry> toasts = new LinkedList<>();

    /**
     * Friend request toast; this is the only entry point that records a sender UUID.
     */
    public static void show(UUID senderUuid, String senderName) {
        toasts.addLast(new ToastEntry(senderUuid, senderName,
                System.currentTimeMillis() + DISPLAY_DURATION_MS,
                ToastType.FRIEND_REQUEST, null, null, 0, 0, 0));
        capQueue();
    }

    /**
     * status must be non-null, because iconFor, headerFor and subTextFor switch on it and a null
     * would throw when the toast is drawn.
     */
    public static void showStatus(String friendName, FriendStatus status) {
        toasts.addLast(new ToastEntry(null, friendName,
                System.currentTimeMillis() + DISPLAY_DURATION_MS,
                ToastType.STATUS_CHANGE, status, null, 0, 0, 0));
        capQueue();
    }

    public static void showWeaponJam(String weaponName) {
        toasts.addLast(new ToastEntry(null, weaponName,
                System.currentTimeMillis() + DISPLAY_DURATION_MS,
                ToastType.WEAPON_JAM, null, null, 0, 0, 0));
        capQueue();
    }

    public static void showWeaponBroken(String weaponName) {
        toasts.addLast(new ToastEntry(null, weaponName,
                System.currentTimeMillis() + DISPLAY_DURATION_MS,
                ToastType.WEAPON_BROKEN, null, null, 0, 0, 0));
        capQueue();
    }

    public static void showWrongAmmo(String weaponName) {
        toasts.addLast(new ToastEntry(null, weaponName,
                System.currentTimeMillis() + DISPLAY_DURATION_MS,
                ToastType.WRONG_AMMO, null, null, 0, 0, 0));
        capQueue();
    }

    /**
     * The skill's display name is resolved once here, so the name line keeps the language active
     * at enqueue time. level becomes the sub-text's format argument.
     */
    public static void showSkillLevelUp(Skill skill, int level) {
        toasts.addLast(new ToastEntry(null, skillName(skill),
                System.currentTimeMillis() + DISPLAY_DURATION_MS,
                ToastType.SKILL_UP, null, skill, level, 0, 0));
        capQueue();
    }

    /**
     * total is stored in the amount field and shown digit-grouped by formatMoney, next to
     * quantity, in the sub-text.
     */
    public static void showFleaSold(String itemName, int quantity, long total) {
        toasts.addLast(new ToastEntry(null, itemName,
                System.currentTimeMillis() + DISPLAY_DURATION_MS,
                ToastType.FLEA_SOLD, null, null, 0, total, quantity));
        capQueue();
    }

    /**
     * The name line is translated when the toast is queued; level is passed as the description's
     * format argument.
     */
    public static void showFleaUnlocked(int level) {
        toasts.addLast(new ToastEntry(null, Component.translatable("toast.syvilor.flea_unlocked.name").getString(),
                System.currentTimeMillis() + DISPLAY_DURATION_MS,
                ToastType.FLEA_UNLOCKED, null, null, level, 0, 0));
        capQueue();
    }

    /** Storage rejected an item. `context` is the i18n suffix of the name line. */
    public static void showStashFull(String context) {
        // The translation key is built from context and resolved immediately; for example, a
        // context of "x" reads toast.syvilor.stash_full.x.
        toasts.addLast(new ToastEntry(null,
                Component.translatable("toast.syvilor.stash_full." + context).getString(),
                System.currentTimeMillis() + DISPLAY_DURATION_MS,
                ToastType.STASH_FULL, null, null, 0, 0, 0));
        capQueue();
    }

    /** Redeem result. `message` is shown as-is. */
    public static void showRedeem(boolean success, String message) {
        // message fills senderName, so it appears on the name line and again as the sub-text.
        // success only chooses between the two types, which differ in icon, accent colour and
        // header.
        toasts.addLast(new ToastEntry(null, message,
                System.currentTimeMillis() + DISPLAY_DURATION_MS,
                success ? ToastType.REDEEM_OK : ToastType.REDEEM_FAIL, null, null, 0, 0, 0));
        capQueue();
    }

    /**
     * Caps the queue at five by discarding from the head. For example, a sixth call removes the
     * oldest entry even if it has not expired yet.
     */
    private static void capQueue() {
        while (toasts.size() > 5) toasts.removeFirst();
    }

    /**
     * This event fires for every HUD layer, so filtering on the selected-item-name layer makes the
     * stack draw once per frame, after that layer.
     */
    @SubscribeEvent
    public static void onRenderGui(RenderGuiLayerEvent.Post event) {
        if (!event.getName().equals(VanillaGuiLayers.SELECTED_ITEM_NAME)) return;
        renderToasts(event.getGuiGraphics());
    }

    /**
     * Draws after an open screen has rendered, so toasts also appear above menus.
     */
    @SubscribeEvent
    public static void onScreenRender(ScreenEvent.Render.Post event) {
        renderToasts(event.getGuiGraphics());
    }

    private static void renderToasts(GuiGraphics gg) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn or pruned while there is no player or the GUI is hidden; entries that
        // expired meanwhile are dropped on the next visible frame.
        if (mc.player == null || mc.options.hideGui) return;

        long now = System.currentTimeMillis();
        // Expiry happens only here, during rendering, against one wall-clock reading taken for the
        // whole pass.
        toasts.removeIf(t -> now >= t.expireAtMs);
        if (toasts.isEmpty()) return;

        int screenW = mc.getWindow().getGuiScaledWidth();
        int screenH = mc.getWindow().getGuiScaledHeight();

        // Cards are right-aligned with a PADDING margin; the first starts at y = 38 and each later
        // card moves down.
        int startX = screenW - TOAST_W - PADDING;
        int startY = 38;

        for (ToastEntry toast : toasts) {
            long remaining = toast.expireAtMs - now;
            if (remaining <= 0) continue;

            float alpha = 1.0f;
            // Linear fade over the last FADE_OUT_MS. For example, 400 ms left gives alpha 0.5 and
            // alphaByte 127.
            if (remaining < FADE_OUT_MS) {
                alpha = (float) remaining / FADE_OUT_MS;
            }
            int alphaByte = (int) (alpha * 255);
            // The font draws text with an alpha below 4 fully opaque, so the fade stops at 4.
            alphaByte = Math.min(255, Math.max(4, alphaByte));

            // Background alpha scales from 0xCC rather than 0xFF, so even a fully opaque card is
            // slightly see-through; at alpha 0.5 the background alpha is 0x66.
            int bgColor = ((int)(alpha * 0xCC) << 24) | 0x10140F;
            gg.fill(startX, startY, startX + TOAST_W, startY + TOAST_H, bgColor);
            gg.renderOutline(startX, startY, TOAST_W, TOAST_H, (alphaByte << 24) | 0x3A3F3A);

            // The accent colours carry a fixed 0xFF alpha. Masking it off lets the fading
            // alphaByte be ORed in, for both the top stripe and the icon.
            int accentColor = accentFor(toast) & 0xFFFFFF;
            gg.fill(startX, startY, startX + TOAST_W, startY + 2, (alphaByte << 24) | accentColor);

            // The icon sits in the left gutter. Header, name and sub-text are three rows 14 pixels
            // apart, indented 16 pixels past the icon.
            gg.drawString(mc.font, Component.literal(iconFor(toast)), startX + PADDING, startY + 8, (alphaByte << 24) | accentColor);
            gg.drawString(mc.font, headerFor(toast), startX + PADDING + 16, startY + 6, (alphaByte << 24) | 0x6F766B);
            gg.drawString(mc.font, Component.literal(toast.senderName), startX + PADDING + 16, startY + 20, (alphaByte << 24) | 0xFFD700);
            gg.drawString(mc.font, subTextFor(toast), startX + PADDING + 16, startY + 34, (alphaByte << 24) | 0xAAAAAA);

            // Counts the toasts queued after this one. With three toasts, the first shows "+2
            // more", the second "+1 more" and the last nothing.
            int idx = toasts.indexOf(toast);
            int remainingAfter = toasts.size() - idx - 1;
            if (remainingAfter > 0) {
                String pendingText = "+" + remainingAfter + " more";
                gg.drawString(mc.font, Component.literal(pendingText), startX + TOAST_W - mc.font.width(pendingText) - PADDING, startY + 8, (alphaByte << 24) | 0x6F766B);
            }

            startY += TOAST_H + STACK_GAP;
        }
    }

    /**
     * STATUS_CHANGE is the only type without its own branch here, so it falls to the status check:
     * OFFLINE is red, and every other status shares the friend-request green. Because this is an
     * if-chain, any ToastType added later would also land on that default instead of failing to
     * compile.
     */
    private static int accentFor(ToastEntry t) {
        if (t.type == ToastType.FRIEND_REQUEST) return 0xFF9ACDAF;
        if (t.type == ToastType.WEAPON_JAM) return 0xFFFFA726;
        if (t.type == ToastType.WEAPON_BROKEN) return 0xFFFF5555;
        if (t.type == ToastType.WRONG_AMMO) return 0xFFFFA726;
        if (t.type == ToastType.SKILL_UP) return 0xFF7ED957;
        if (t.type == ToastType.FLEA_SOLD) return 0xFFE0A04A;
        if (t.type == ToastType.FLEA_UNLOCKED) return 0xFFE0A04A;
        if (t.type == ToastType.STASH_FULL) return 0xFFE14A4A;
        if (t.type == ToastType.REDEEM_OK) return 0xFF7ED957;
        if (t.type == ToastType.REDEEM_FAIL) return 0xFFE14A4A;
        if (t.status == FriendStatus.OFFLINE) return 0xFFFF5555;
        return 0xFF9ACDAF;
    }

    private static String iconFor(ToastEntry t) {
        // These switch expressions, including the nested FriendStatus switch, must be exhaustive.
        // Adding a constant to either enum stops compilation until iconFor, headerFor and
        // subTextFor all handle it.
        return switch (t.type) {
            case FRIEND_REQUEST -> "✦";
            case WEAPON_JAM, WEAPON_BROKEN, WRONG_AMMO -> "!";
            case SKILL_UP -> "+";
            case FLEA_SOLD -> "₽";
            case FLEA_UNLOCKED -> "✦";
            case STASH_FULL -> "!";
            case REDEEM_OK -> "✦";
            case REDEEM_FAIL -> "!";
            case STATUS_CHANGE -> switch (t.status()) {
                case ONLINE -> "●";
                case OFFLINE -> "○";
                case IN_LOBBY -> "◆";
                case IN_RAID -> "▲";
            };
        };
    }

    private static Component headerFor(ToastEntry t) {
        return switch (t.type) {
            case FRIEND_REQUEST -> Component.translatable("toast.syvilor.friend_request.title");
            case WEAPON_JAM -> Component.translatable("toast.syvilor.weapon_jam.title");
            case WEAPON_BROKEN -> Component.translatable("toast.syvilor.weapon_broken.title");
            case WRONG_AMMO -> Component.translatable("toast.syvilor.wrong_ammo.title");
            case SKILL_UP -> Component.translatable("toast.syvilor.skill_up.title");
            case FLEA_SOLD -> Component.translatable("toast.syvilor.flea_sold.title");
            case FLEA_UNLOCKED -> Component.translatable("toast.syvilor.flea_unlocked.title");
            case STASH_FULL -> Component.translatable("toast.syvilor.stash_full.title");
            case REDEEM_OK -> Component.translatable("toast.syvilor.redeem_ok.title");
            case REDEEM_FAIL -> Component.translatable("toast.syvilor.redeem_fail.title");
            case STATUS_CHANGE -> switch (t.status()) {
                case ONLINE -> Component.translatable("toast.syvilor.friend_online.title");
                case OFFLINE -> Component.translatable("toast.syvilor.friend_offline.title");
                case IN_LOBBY -> Component.translatable("toast.syvilor.friend_in_lobby.title");
                case IN_RAID -> Component.translatable("toast.syvilor.friend_in_raid.title");
            };
        };
    }

    /**
     * Only SKILL_UP, FLEA_SOLD and FLEA_UNLOCKED pass format arguments. These translations are
     * resolved on every frame, unlike the name line, which is fixed when the toast is queued.
     */
    private static Component subTextFor(ToastEntry t) {
        return switch (t.type) {
            case FRIEND_REQUEST -> Component.translatable("toast.syvilor.friend_request.desc");
            case WEAPON_JAM -> Component.translatable("toast.syvilor.weapon_jam.desc");
            case WEAPON_BROKEN -> Component.translatable("toast.syvilor.weapon_broken.desc");
            case WRONG_AMMO -> Component.translatable("toast.syvilor.wrong_ammo.desc");
            case SKILL_UP -> Component.translatable("toast.syvilor.skill_up.desc", t.level);
            case FLEA_SOLD -> Component.translatable("toast.syvilor.flea_sold.desc", t.quantity, formatMoney(t.amount));
            case FLEA_UNLOCKED -> Component.translatable("toast.syvilor.flea_unlocked.desc", t.level);
            case STASH_FULL -> Component.translatable("toast.syvilor.stash_full.desc");
            // Echoes the redeem message and falls back to an empty line when it is null.
            case REDEEM_OK, REDEEM_FAIL -> Component.literal(t.senderName == null ? "" : t.senderName);
            case STATUS_CHANGE -> switch (t.status()) {
                case ONLINE -> Component.translatable("toast.syvilor.friend_online.desc");
                case OFFLINE -> Component.translatable("toast.syvilor.friend_offline.desc");
                case IN_LOBBY -> Component.translatable("toast.syvilor.friend_in_lobby.desc");
                case IN_RAID -> Component.translatable("toast.syvilor.friend_in_raid.desc");
            };
        };
    }

    /**
     * Uses the default locale's grouping separator; for example, 1234567 becomes 1,234,567 in an
     * English locale.
     */
    private static String formatMoney(long amount) {
        return String.format("%,d", amount);
    }

    private static String skillName(Skill skill) {
        // Locale.ROOT keeps the lowercased key the same whatever the user's locale. When the key
        // has no translation, the skill's own displayName is used instead.
        String key = "skill.syvilor." + skill.name().toLowerCase(java.util.Locale.ROOT);
        return I18n.exists(key) ? I18n.get(key) : skill.displayName;
    }
}
