/*
 * Shows the end-of-raid screen as two pages, a summary and a scrollable kill list, with every
 * figure read from the static fields of ExtractionClientData. init works out the survived time
 * once and builds the NEXT and BACK buttons. render sets button visibility and labels from
 * currentPage on each frame, then hands off to the page renderer. The CLOSE button and Esc both go
 * through closeScreen, which clears the raid flags and death details, then asks the server either
 * to exit the raid or to do a vanilla respawn. The summary's player model is drawn by temporarily
 * forcing a standing pose and zero death time through reflection, and every changed field is put
 * back in a finally block.
 */
package syvilor.client.screen;

import syvilor.client.ExtractionClientData;
import syvilor.client.GuiModelRenderState;
import syvilor.client.screen.hub.SafeZoneHubHandler;
import syvilor.network.raid.ExitRaidPayload;
import syvilor.network.raid.ResetBodyPartsPayload;
import syvilor.raid.RaidKillEntry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public class EndedRaidScreen extends Screen {
    /**
     * SUMMARY is shown first; NEXT moves to KILL_LIST, and there the same button closes the
     * screen.
     */
    private enum Page { SUMMARY, KILL_LIST }

    /**
     * The panel is a centred box used only for layout; no panel background is drawn, and every
     * position on both pages is offset from its top-left corner.
     */
    private static final int PANEL_W = 380;
    private static final int PANEL_H = 340;
    private static final int BUTTON_W = 200;
    private static final int BUTTON_H = 32;

    /**
     * init never resets this field, so a resize, which reruns init, keeps the page the player was
     * on.
     */
    private Page currentPage = Page.SUMMARY;
    private Button nextButton;
    private Button backButton;
    private String survivedText = "--:--";
    /**
     * A value of -1 means no server value has been captured yet, and init then falls back to the
     * raid timer.
     */
    private int serverSurvivedSeconds = -1;
    /**
     * This is the index of the first visible kill row, kept between 0 and list size minus
     * KILL_LIST_MAX_VISIBLE by both render and mouseScrolled.
     */
    private int killListScrollOffset = 0;
    private static final int KILL_LIST_MAX_VISIBLE = 14;
    private static final int KILL_LIST_ROW_H = 20;

    /**
     * These reflective handles are set once per class load and stay null if the lookup fails; each
     * use checks for null first.
     */
    private static final Field DEATH_TIME_FIELD;
    private static final Method SET_FORCED_POSE_METHOD;
    private static final Field FORCED_POSE_FIELD;

    static {
        Field dt = null;
        // If the lookup by this name fails, the model is still drawn, just without its death time
        // being zeroed.
        try { dt = LivingEntity.class.getDeclaredField("deathTime"); dt.setAccessible(true); } catch (Exception ignored) {}
        DEATH_TIME_FIELD = dt;
        Method m = null;
        try { m = LivingEntity.class.getDeclaredMethod("setForcedPose", Pose.class); m.setAccessible(true); } catch (Exception ignored) {}
        SET_FORCED_POSE_METHOD = m;
        Field fp = null;
        // The field is only looked up when the method is missing, so at most one of the two pose
        // handles is non-null and the pose code uses whichever exists.
        if (m == null) {
            try { fp = LivingEntity.class.getDeclaredField("forcedPose"); fp.setAccessible(true); } catch (Exception ignored) {}
        }
        FORCED_POSE_FIELD = fp;
    }

    public EndedRaidScreen() {
        // This title is not drawn; render draws its own "RAID ENDED" heading.
        super(Component.literal("KIA"));
    }

    @Override
    protected void init() {
        // Если сервер засетил raidSurvivedSeconds (>=0) — берём его.
        // Иначе считаем из remaining/total (fallback).
        int survivedSeconds;
        // The fallback path works like this: with a total of 1200 and 450 remaining, 750 seconds
        // gives "12:30". Math.max turns a remaining time above the total into 0 instead of a
        // negative time.
        if (ExtractionClientData.raidSurvivedSeconds >= 0) {
            serverSurvivedSeconds = ExtractionClientData.raidSurvivedSeconds;
            // The server value is kept on this screen and reset to -1, so a later call to init,
            // such as after a window resize, still uses it.
            ExtractionClientData.raidSurvivedSeconds = -1; // сброс после использования
        }
        if (serverSurvivedSeconds >= 0) {
            survivedSeconds = serverSurvivedSeconds;
        } else {
            survivedSeconds = Math.max(0, ExtractionClientData.raidTimeTotal - ExtractionClientData.raidTimeRemaining);
        }
        survivedText = formatTime(survivedSeconds);

        // Buttons sit 18px under the panel's bottom edge. BACK is placed a full button width plus
        // an 8px gap to the left of NEXT, so its left edge is at centerX - 308.
        int centerX = this.width / 2;
        int panelY = this.height / 2 - PANEL_H / 2;
        int buttonY = panelY + PANEL_H + 18;

        // On the summary page NEXT switches to the kill list and scrolls it back to the top. On
        // the kill list, where render relabels it CLOSE, it runs closeScreen.
        nextButton = ModButton.modBuilder(Component.literal("NEXT ▸"), btn -> {
            if (currentPage == Page.SUMMARY) {
                currentPage = Page.KILL_LIST;
                killListScrollOffset = 0;
            } else {
                closeScreen();
            }
        }).bounds(centerX - BUTTON_W / 2, buttonY, BUTTON_W, BUTTON_H).build();

        // BACK is always added but render hides it on the summary page, and a hidden vanilla
        // widget takes no clicks.
        backButton = ModButton.modBuilder(Component.literal("◂ BACK"), btn -> {
            currentPage = Page.SUMMARY;
        }).bounds(centerX - BUTTON_W / 2 - BUTTON_W - 8, buttonY, BUTTON_W, BUTTON_H).build();

        addRenderableWidget(nextButton);
        addRenderableWidget(backButton);
    }

    private void closeScreen() {
        // The flags are copied before they are cleared, because the choice of packet below depends
        // on their values at close time.
        boolean isLeft = ExtractionClientData.raidIsLeft;
        boolean isSurvived = ExtractionClientData.raidIsSurvived;
        ExtractionClientData.raidIsLeft = false;
        ExtractionClientData.raidIsSurvived = false;
        // An extraction sets no MIA flag or death details, so this summary's go too, as leaving
        // clears them in ExitRaidConfirmScreen; else a later extraction's summary would show them.
        ExtractionClientData.clearDeathInfo();

        // With no player, no packet is sent, but the hub request and the screen change still
        // happen.
        if (minecraft != null && minecraft.player != null) {
            // A raid left early or extracted from sends ExitRaidPayload and then
            // ResetBodyPartsPayload. Any other ending, such as a death or MIA, asks for a vanilla
            // respawn instead.
            if (isLeft || isSurvived) {
                PacketDistributor.sendToServer(new ExitRaidPayload());
                PacketDistributor.sendToServer(new ResetBodyPartsPayload());
            } else {
                // Смерть — классический vanilla respawn
                minecraft.player.connection.send(
                        new ServerboundClientCommandPacket(ServerboundClientCommandPacket.Action.PERFORM_RESPAWN));
            }
        }
        SafeZoneHubHandler.requestOpen();
        this.minecraft.setScreen(null);
    }

    @Override
    public void onClose() {
        // Esc reaches this method because shouldCloseOnEsc returns true, so it does the same
        // cleanup as the CLOSE button.
        closeScreen();
        super.onClose();
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Because visibility and label are derived from currentPage on every frame, the button
        // click handlers only have to change currentPage.
        nextButton.visible = true;
        backButton.visible = (currentPage == Page.KILL_LIST);
        nextButton.setMessage(currentPage == Page.KILL_LIST
                ? Component.literal("CLOSE")
                : Component.literal("NEXT ▸"));

        // The background is drawn first and the widgets next; the page content is drawn last, so
        // it sits on top of both.
        this.renderBackground(g, mouseX, mouseY, partialTick);
        super.render(g, mouseX, mouseY, partialTick);

        int panelX = this.width / 2 - PANEL_W / 2;
        int panelY = this.height / 2 - PANEL_H / 2;

        // RAID ENDED заголовок
        g.pose().pushPose();
        // The heading is translated to 80px above the panel top and then scaled about that point;
        // drawing at 0,0 keeps the text centred on the screen at 1.8x.
        float raidEndedScale = 1.8f;
        g.pose().translate(this.width / 2.0F, panelY - 80, 0);
        g.pose().scale(raidEndedScale, raidEndedScale, raidEndedScale);
        drawOutlinedCenteredString(g, Component.literal("RAID ENDED"), 0, 0, 0xFFB64437, 0xFF4A0000);
        g.pose().popPose();

        if (currentPage == Page.SUMMARY) {
            renderSummaryPage(g, mouseX, mouseY, panelX, panelY);
        } else {
            renderKillListPage(g, mouseX, mouseY, panelX, panelY);
        }
    }

    private void renderSummaryPage(GuiGraphics g, int mouseX, int mouseY, int panelX, int panelY) {
        // "EARLY EXTRACTION" заголовок, only for a raid left or extracted from: a death or MIA has its own status
        if (ExtractionClientData.raidIsLeft || ExtractionClientData.raidIsSurvived) {
            g.drawCenteredString(this.font, Component.literal("EARLY EXTRACTION"), this.width / 2, panelY - 50, 0xFF9ACDAF);
        }

        boolean isSurvived = ExtractionClientData.raidIsSurvived;
        boolean isMia = ExtractionClientData.raidIsMia;

        // === Ряд данных УБИЙЦЫ / FATAL HIT / WEAPON / DISTANCE ===
        int deathInfoYStart = panelY + 180;
        int rowSpacing = 12;
        int col1X = panelX + 40;
        int col2X = panelX + 110;

        // MIA shows four fixed rows; otherwise the killer, hit location, weapon and distance come
        // from the death fields in ExtractionClientData.
        if (isMia) {
            g.drawString(this.font, Component.literal("TIME RAN OUT"), col1X, deathInfoYStart, 0xFF6F766B, false);
            g.drawString(this.font, Component.literal("Failed to extract"), col2X, deathInfoYStart, 0xFFC9C9C0, false);

            g.drawString(this.font, Component.literal("REMAINING GEAR"), col1X, deathInfoYStart + rowSpacing, 0xFF6F766B, false);
            g.drawString(this.font, Component.literal("All lost"), col2X, deathInfoYStart + rowSpacing, 0xFFC9C9C0, false);

            g.drawString(this.font, Component.literal("REWARD"), col1X, deathInfoYStart + rowSpacing * 2, 0xFF6F766B, false);
            g.drawString(this.font, Component.literal("None"), col2X, deathInfoYStart + rowSpacing * 2, 0xFFC9C9C0, false);

            g.drawString(this.font, Component.literal("STATUS"), col1X, deathInfoYStart + rowSpacing * 3, 0xFF6F766B, false);
            g.drawString(this.font, Component.literal("Missing In Action"), col2X, deathInfoYStart + rowSpacing * 3, 0xFFB64437, false);
        } else {
            drawKillerRow(g, col1X, col2X, deathInfoYStart);
            drawDeathInfoRow(g, "FATAL HIT", ExtractionClientData.deathLocation, col1X, col2X, deathInfoYStart + rowSpacing);
            drawDeathInfoRow(g, "WEAPON", ExtractionClientData.deathWeaponName, col1X, col2X, deathInfoYStart + rowSpacing * 2);
            // One decimal place turns 12.345 into "12.3m"; String.format uses the default locale,
            // so the decimal mark can be a comma.
            drawDeathInfoRow(g, "DISTANCE", String.format("%.1fm", ExtractionClientData.deathDistance), col1X, col2X, deathInfoYStart + rowSpacing * 3);
        }

        // === Статусный бокс (SURVIVED / MIA / KILLED IN ACTION) ===
        int sepY = deathInfoYStart + rowSpacing * 3 + 14;
        g.fill(panelX + 28, sepY, panelX + PANEL_W - 28, sepY + 1, 0xFF2C312A);

        Component statusComponent;
        int boxColor, boxOutlineColor;
        // SURVIVED is tested before MIA, so if both flags are set the box reads SURVIVED.
        if (isSurvived) {
            statusComponent = Component.literal("SURVIVED");
            boxColor = 0x752E7D32;
            boxOutlineColor = 0xFF4CAF50;
        } else if (isMia) {
            statusComponent = Component.literal("MIA");
            boxColor = 0x754A4A4A;
            boxOutlineColor = 0xFF6F6F6F;
        } else {
            statusComponent = Component.literal("KILLED IN ACTION");
            boxColor = 0x75B64437;
            boxOutlineColor = 0xFFB64437;
        }

        // The box is sized from the text width halved with integer division. For a 50px text, the
        // fill and outline both run from statusX - 33 to statusX + 33, 66px wide and 17px tall
        // (statusY - 7 to statusY + 10).
        int statusTextWidth = this.font.width(statusComponent);
        int statusX = this.width / 2;
        int statusY = sepY + 14;
        int boxPadding = 8;
        g.fill(statusX - statusTextWidth / 2 - boxPadding, statusY - 7,
                statusX + statusTextWidth / 2 + boxPadding, statusY + 10, boxColor);
        g.renderOutline(statusX - statusTextWidth / 2 - boxPadding, statusY - 7,
                statusTextWidth / 2 * 2 + boxPadding * 2, 17, boxOutlineColor);
        g.drawCenteredString(this.font, statusComponent, statusX, statusY, 0xFFFFFFFF);

        // === XP строка — только при положительной выплате ===
        //   Green XP если сумма >= 1000, иначе серый.
        //   Amber Reputation строкой ниже, только если > 0.
        //   При 0 XP — строка пропускается (не рисуем плейсхолдер).
        int earnedXp = ExtractionClientData.raidEarnedXp;
        // Reputation is a float and is shown to two decimals, so 1.5 appears as "+ 1.50 Rep".
        float earnedRep = ExtractionClientData.raidEarnedRep;
        int xpSectionY = statusY + 40;

        // When XP is 0 or less, the reputation line is skipped too, even if reputation is
        // positive.
        if (earnedXp > 0) {
            Component xpText = Component.literal("+ " + earnedXp + " XP");
            Component repText = earnedRep > 0.0F
                    ? Component.literal("+ " + String.format("%.2f", earnedRep) + " Rep")
                    : null;
            // 1000 XP или больше — зелёный. Меньше — нейтральный серый.
            int xpColor = earnedXp >= 1000 ? 0xFF4CAF50 : 0xFF9E9E9E;
            g.drawCenteredString(this.font, xpText, this.width / 2, xpSectionY, xpColor);
            int currentY = xpSectionY + 12;
            if (repText != null) {
                g.drawCenteredString(this.font, repText, this.width / 2, currentY, 0xFFFFC107);
                currentY += 12;
            }
            // Each drawn line pushes the survived-time row down. With both XP and reputation, it
            // lands at statusY + 40 + 12 + 12 + 4 = statusY + 68; with no XP, it stays at statusY
            // + 40.
            xpSectionY = currentY + 4;
        }

        // === SURVIVED time — ПОСЛЕ всего контента выше. ===
        //   Позиция зависит от наличия XP/rep строк выше.
        Component survivedLabel = Component.literal("SURVIVED");
        int survivedLabelWidth = this.font.width(survivedLabel);
        Component survivedTimeComp = Component.literal(survivedText);
        int survivedValueWidth = this.font.width(survivedTimeComp);
        int survivedTimeY = xpSectionY;
        // The label, an 8px gap and the time are laid out as one block and centred together.
        int totalSurvivedWidth = survivedLabelWidth + 8 + survivedValueWidth;
        int survivedBlockX = this.width / 2;
        g.drawString(this.font, survivedLabel, survivedBlockX - totalSurvivedWidth / 2, survivedTimeY, 0xFF9A9A9A, false);
        g.drawString(this.font, survivedTimeComp, survivedBlockX - totalSurvivedWidth / 2 + survivedLabelWidth + 8, survivedTimeY, 0xFFFFFFFF, false);

        // === Модель игрока стоя прямо, в рост ===
        if (minecraft != null && minecraft.player != null) {
            // The model faces 180 degrees and its feet are placed 160px below the panel top,
            // between the heading and the detail rows.
            renderPlayerModel(g, this.width / 2, panelY + 160, 180, minecraft.player);
        }

        // === LEVEL виджет слева ===
        int playerLevel = ExtractionClientData.playerLevel;
        int levelLeftX = panelX + 18;
        // The level widget sits at the panel's top edge: the label is 10px above it, and the value
        // is drawn at twice the size 4px below it.
        int levelVerticalCenter = panelY;
        g.drawString(this.font, Component.literal("LEVEL"), levelLeftX, levelVerticalCenter - 10, 0xFF6F766B, false);
        Component levelValue = Component.literal(String.valueOf(playerLevel));
        float levelScale = 2.0f;
        g.pose().pushPose();
        g.pose().translate(levelLeftX, levelVerticalCenter + 4, 0);
        g.pose().scale(levelScale, levelScale, 1);
        g.drawString(this.font, levelValue, 0, 0, 0xFF64B5F6, false);
        g.pose().popPose();
    }

    private void renderKillListPage(GuiGraphics g, int mouseX, int mouseY, int panelX, int panelY) {
        // Заголовок "YOUR KILL LIST"
        g.drawCenteredString(this.font, Component.literal("YOUR KILL LIST"), this.width / 2, panelY - 50, 0xFF9ACDAF);

        List<RaidKillEntry> killList = ExtractionClientData.raidKillList;
        // An empty list resets the scroll, shows a message and returns before the table header is
        // drawn.
        if (killList.isEmpty()) {
            killListScrollOffset = 0;
            int emptyY = panelY + 120;
            g.drawCenteredString(this.font, Component.literal("No kills this raid."), this.width / 2, emptyY, 0xFF667777);
            return;
        }

        // Ограничиваем скролл
        int maxOffset = Math.max(0, killList.size() - KILL_LIST_MAX_VISIBLE);
        if (killListScrollOffset > maxOffset) killListScrollOffset = maxOffset;
        if (killListScrollOffset < 0) killListScrollOffset = 0;

        // Заголовок таблицы
        int headerY = panelY + 10;
        int col1X = panelX + 10;
        int col2X = panelX + 35;
        int col3X = panelX + 80;
        int col4X = panelX + 165;
        int col5X = panelX + 200;
        int col6X = panelX + 245;
        int col7X = panelX + 350;

        String[] headers = {"#", "TIME", "TARGET", "LVL", "FACTION", "WEAPON", "DIST"};
        int[] colX = {col1X, col2X, col3X, col4X, col5X, col6X, col7X};

        for (int i = 0; i < headers.length; i++) {
            g.drawString(this.font, Component.literal(headers[i]), colX[i], headerY, 0xFF6F766B, false);
        }

        // Разделитель
        int sepY = headerY + 12;
        g.fill(panelX + 10, sepY, panelX + PANEL_W - 10, sepY + 1, 0xFF2C312A);

        // Рендер списка с scissor
        int listTop = sepY + 4;
        int listBottom = panelY + PANEL_H - 4;
        // The scissor clips rows to the area between the header separator and 4px above the panel
        // bottom, so scrolled-out rows are drawn but not seen.
        g.enableScissor(panelX + 8, listTop, panelX + PANEL_W - 8, listBottom);

        // Every row is drawn, starting offset × 20 px above the list top. At offset 3, row 0 sits
        // at listTop + 2 - 60, inside the clipped-off area.
        int entryY = listTop + 2 - killListScrollOffset * KILL_LIST_ROW_H;
        for (int i = 0; i < killList.size(); i++) {
            RaidKillEntry entry = killList.get(i);
            // Minutes are not capped at 59, so 3725 seconds shows as "62:05".
            int minutes = entry.timeSeconds() / 60;
            int secs = entry.timeSeconds() % 60;
            String timeStr = String.format("%02d:%02d", minutes, secs);

            // Чередующийся фон строки
            if (i % 2 == 1) {
                g.fill(panelX + 10, entryY - 1, panelX + PANEL_W - 10, entryY + KILL_LIST_ROW_H - 2, 0x15FFFFFF);
            }

            g.drawString(this.font, Component.literal("#" + entry.orderNumber()), colX[0], entryY, 0xFF9A9A9A, false);
            g.drawString(this.font, Component.literal(timeStr), colX[1], entryY, 0xFFC9C9C0, false);
            g.drawString(this.font, Component.literal(entry.targetName()), colX[2], entryY, 0xFFFFFFFF, false);
            g.drawString(this.font, Component.literal("Lv" + entry.targetLevel()), colX[3], entryY, 0xFF9E9E9E, false);
            g.drawString(this.font, Component.literal("[" + entry.targetFaction() + "]"), colX[4], entryY, 0xFF9ACDAF, false);
            g.drawString(this.font, Component.literal(entry.weaponName()), colX[5], entryY, 0xFFC9C9C0, false);
            // "%.0f" rounds the distance to whole metres, so 12.6 shows as "13m".
            g.drawString(this.font, Component.literal(String.format("%.0fm", entry.distance())), colX[6], entryY, 0xFFC9C9C0, false);

            entryY += KILL_LIST_ROW_H;
        }

        g.disableScissor();

        // Скроллбар (минимальный)
        if (maxOffset > 0) {
            int barX = panelX + PANEL_W - 12;
            int barTop = listTop;
            int barHeight = listBottom - listTop - 8;
            int trackHeight = barHeight;
            float thumbRatio = (float) KILL_LIST_MAX_VISIBLE / killList.size();
            int thumbHeight = Math.max(12, Math.round(trackHeight * thumbRatio));
            float scrollFraction = (float) killListScrollOffset / (float) maxOffset;
            int thumbY = barTop + Math.round((trackHeight - thumbHeight) * scrollFraction);
            g.fill(barX, barTop, barX + 4, barTop + barHeight, 0x332C312A);
            g.fill(barX, thumbY, barX + 4, thumbY + thumbHeight, 0xFF6F766B);
        }

        // Итоговый счётчик снизу
        int totalY = panelY + PANEL_H - 12;
        g.drawString(this.font, Component.literal("Total: " + killList.size() + " kills"), panelX + 10, totalY, 0xFF667777, false);
    }

    private void drawRow(GuiGraphics g, String label, String value, int x, int y) {
        g.drawString(this.font, Component.literal(label), x, y, 0xFFFFFFFF, false);
        g.drawString(this.font, Component.literal(value), x + 82, y, 0xFFFFFFFF, false);
    }

    // Частный случай: KILLER label (col1) + BOSS badge (если босс) и имя (col2).
    private void drawKillerRow(GuiGraphics g, int col1X, int col2X, int y) {
        g.drawString(this.font, Component.literal("KILLER"), col1X, y, 0xFF6F766B, false);
        String name = ExtractionClientData.deathKillerName;
        int nameX = col2X;
        if (ExtractionClientData.deathKillerIsBoss) {
            Component tag = Component.literal("BOSS");
            int tagW = this.font.width(tag);
            g.fill(nameX - 1, y - 2, nameX + tagW + 3, y + 9, 0x75B64437);
            g.renderOutline(nameX - 1, y - 2, tagW + 4, 11, 0xFFB64437);
            g.drawString(this.font, tag, nameX + 1, y, 0xFFE6C08A, false);
            nameX += tagW + 8;
        }
        g.drawString(this.font, Component.literal(name.isEmpty() ? "-" : name), nameX, y,
                ExtractionClientData.deathKillerIsBoss ? 0xFFE6C08A : 0xFFC9C9C0, false);
    }

    private void drawDeathInfoRow(GuiGraphics g, String label, String value, int col1X, int col2X, int y) {
        g.drawString(this.font, Component.literal(label), col1X, y, 0xFF6F766B, false);
        g.drawString(this.font, Component.literal(value.isEmpty() ? "-" : value), col2X, y, 0xFFC9C9C0, false);
    }

    /**
     * The outline comes from drawing the text in outlineColor at all eight one-pixel neighbours,
     * using the same left edge that drawCenteredString computes, and then drawing the real text on
     * top.
     */
    private void drawOutlinedCenteredString(GuiGraphics g, Component text, int x, int y, int textColor, int outlineColor) {
        int textWidth = this.font.width(text);
        int startX = x - textWidth / 2;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                if (dx != 0 || dy != 0) {
                    g.drawString(this.font, text, startX + dx, y + dy, outlineColor, false);
                }
            }
        }
        g.drawCenteredString(this.font, text, x, y, textColor);
    }

    /**
     * The value is split into mm:ss with unbounded minutes, so 750 gives "12:30".
     */
    private static String formatTime(int totalSeconds) {
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * The player's rotations and death time are saved first, then overwritten so a dead player
     * shows upright and facing rotationDeg. After the entity is drawn, the finally block puts
     * every changed value back, even if drawing failed.
     */
    private void renderPlayerModel(GuiGraphics g, int x, int y, float rotationDeg, LivingEntity player) {
        int oldDeathTime = 0;
        float oldYaw = player.getYRot();
        float oldPitch = player.getXRot();
        float oldBodyYaw = player.yBodyRot;
        float oldBodyYawO = player.yBodyRotO;
        float oldHeadYaw = player.yHeadRot;
        float oldHeadYawO = player.yHeadRotO;

        // If the field is missing or the read fails, the saved death time stays 0, and 0 is what
        // gets written back.
        if (DEATH_TIME_FIELD != null) {
            try { oldDeathTime = DEATH_TIME_FIELD.getInt(player); } catch (Exception ignored) {}
        }

        try {
            if (SET_FORCED_POSE_METHOD != null) {
                SET_FORCED_POSE_METHOD.invoke(player, Pose.STANDING);
            } else if (FORCED_POSE_FIELD != null) {
                FORCED_POSE_FIELD.set(player, Pose.STANDING);
            }
            // With a death time of zero, the vanilla living-entity renderer does not apply its
            // dying tilt to the model.
            if (DEATH_TIME_FIELD != null) DEATH_TIME_FIELD.set(player, 0);

            player.setXRot(0);
            player.setYRot(rotationDeg);
            player.yBodyRot = rotationDeg;
            player.yBodyRotO = rotationDeg;
            player.yHeadRot = rotationDeg;
            player.yHeadRotO = rotationDeg;

            // A half turn about Z flips the model, because GUI Y points down; the body rotation is
            // left as identity.
            Quaternionf modelRotation = new Quaternionf().rotateZ((float) Math.PI);
            Quaternionf bodyRotation = new Quaternionf();
            // end() is in its own finally block, so the render state is closed even when
            // renderEntityInInventory throws.
            GuiModelRenderState.begin();
            try {
                InventoryScreen.renderEntityInInventory(
                        g, x, y, 100.0f, new Vector3f(), modelRotation, bodyRotation, player);
            } finally {
                GuiModelRenderState.end();
            }
        } catch (Exception ignored) {
        } finally {
            // The forced pose is cleared by passing null; no earlier forced pose is saved or
            // restored.
            if (SET_FORCED_POSE_METHOD != null) {
                try { SET_FORCED_POSE_METHOD.invoke(player, (Pose) null); } catch (Exception ignored) {}
            } else if (FORCED_POSE_FIELD != null) {
                try { FORCED_POSE_FIELD.set(player, null); } catch (Exception ignored) {}
            }
            if (DEATH_TIME_FIELD != null) {
                try { DEATH_TIME_FIELD.set(player, oldDeathTime); } catch (Exception ignored) {}
            }
            player.setYRot(oldYaw);
            player.setXRot(oldPitch);
            player.yBodyRot = oldBodyYaw;
            player.yBodyRotO = oldBodyYawO;
            player.yHeadRot = oldHeadYaw;
            player.yHeadRotO = oldHeadYawO;
        }
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // A nearly opaque black fill covers the screen, with 1px lines along the top and bottom
        // edges.
        g.fill(0, 0, this.width, this.height, 0xF0000000);
        g.fill(0, 0, this.width, 1, 0xFF2C302A);
        g.fill(0, this.height - 1, this.width, this.height, 0xFF2C302A);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (currentPage == Page.KILL_LIST) {
            List<RaidKillEntry> killList = ExtractionClientData.raidKillList;
            int maxOffset = Math.max(0, killList.size() - KILL_LIST_MAX_VISIBLE);
            // Each wheel event moves exactly one row whatever its size: a positive scrollY (wheel
            // up) gives -1. The result is clamped to 0..maxOffset, and returning true stops the
            // event from reaching widgets.
            int delta = (int) -Math.signum(scrollY);
            killListScrollOffset = Math.max(0, Math.min(maxOffset, killListScrollOffset + delta));
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        // This is not a pause screen, so a single-player world keeps running while it is open.
        return false;
    }
}
