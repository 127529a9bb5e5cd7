package syvilor.client.screen;

import syvilor.client.ExtractionClientData;
import syvilor.event.RaidGameplayEvents;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Replaces the vanilla title screen. Removes its widgets and renders a custom
 * backdrop, logo, tagline and player card.
 *
 * Layout: vertical button stack on the left under the logo and tagline, player
 * card at the top right and a social link bar at the bottom right.
 */
@EventBusSubscriber(modid = "syvilor", value = Dist.CLIENT)
public class MainMenuEvents {

    // Backdrop image, native 1672x941; scaled to cover the window and centred.
    private static final ResourceLocation BACKGROUND =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/bg.png");
    /**
     * Also passed as the texture size in the blit, so these must equal the image's real pixel
     * size.
     */
    private static final int BACKGROUND_SRC_W = 1672;
    private static final int BACKGROUND_SRC_H = 941;

    // Game logo (drawn in the left column above the tagline). Sub-rect of the
    // 1536x1024 logo.png, cropped to the artwork and stretched to gui size.
    private static final ResourceLocation LOGO =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/logo.png");
    /**
     * Crop rectangle inside the logo texture. LOGO_TEX_W/H give the full texture size so UVs map
     * correctly.
     */
    private static final int LOGO_U = 42;
    private static final int LOGO_V = 299;
    private static final int LOGO_SRC_W = 1462;
    private static final int LOGO_SRC_H = 328;
    private static final int LOGO_TEX_W = 1536;
    private static final int LOGO_TEX_H = 1024;

    // Secondary "logod" artwork drawn at the bottom right above the social bar.
    // Sub-rect of the 582x618 logod.png, cropped to the graphic.
    private static final ResourceLocation LOGOD =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/logod.png");
    private static final int LOGOD_U = 99;
    private static final int LOGOD_V = 87;
    private static final int LOGOD_SRC_W = 395;
    private static final int LOGOD_SRC_H = 470;
    private static final int LOGOD_TEX_W = 582;
    private static final int LOGOD_TEX_H = 618;

    // Discord icon button artwork on the social bar (cropped to its artwork).
    private static final ResourceLocation DISCORD_ICON =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/icon/logodiscord.png");
    private static final int DISCORD_ICON_U = 34;
    private static final int DISCORD_ICON_V = 24;
    private static final int DISCORD_ICON_SRC_W = 513;
    private static final int DISCORD_ICON_SRC_H = 393;
    private static final int DISCORD_ICON_TEX_W = 582;
    private static final int DISCORD_ICON_TEX_H = 436;

    // USEC emblem shown on the right of the player card. Native 773x1024.
    private static final ResourceLocation USEC_EMBLEM =
            ResourceLocation.fromNamespaceAndPath("syvilor", "textures/gui/faction/useclogo.png");
    private static final int USEC_EMBLEM_SRC_W = 773;
    private static final int USEC_EMBLEM_SRC_H = 1024;

    private static final int MARGIN = 48;
    private static final int MENU_W = 290;   // main-menu button width
    private static final int MENU_BTN_H = 40;
    private static final int MENU_GAP = 6;

    // Logo size in gui pixels.
    private static final int LOGO_DST_W = 340;
    private static final int LOGO_DST_H = 76;
    // Vertical gaps inside the logo / tagline / menu block, which is centred as a whole.
    private static final int GAP_LOGO_TO_TAGLINE = 4;   // tagline directly under the logo
    private static final int TAGLINE_H = 18;
    private static final int GAP_TAGLINE_TO_MENU = 26;  // gap between tagline and the buttons

    // Player profile card (top-right cluster).
    private static final int CARD_W = 250;
    private static final int CARD_H = 62;
    private static final int CARD_MARGIN = 16;
    private static final int FACE_SIZE = 40;

    // Social bar (bottom-right).
    private static final int SOCIAL_SIZE = 26;
    private static final int SOCIAL_GAP = 10;

    // Accent used for borders / highlights.
    private static final int ACCENT = 0xFF7FBF4A;
    private static final int PANEL_BG = 0xCC0B0F0D;
    private static final int PANEL_BORDER = 0xFF2C3229;

    // Social and server links.
    private static final String DISCORD_LINK = "https://discord.gg/example";
    private static final String WEBSITE_LINK = "https://website.example/";
    private static final String YOUTUBE_LINK = "https://www.youtube.com/@examplechannel";
    private static final String X_LINK = "https://x.com/";
    private static final String SERVER_ADDRESS = "203.0.113.10:25591";
    private static final String SERVER_NAME = "Black Sector Strike";
    private static final String VERSION_LABEL = "EARLY ACCESS ALPHA v0.0.35";
    private static final String TAGLINE = "TACTICAL  \u2022  SURVIVAL  \u2022  EXTRACTION";

    /**
     * Shared between onInit and onRender, because the canceled render event skips the screen's own
     * widget drawing.
     */
    private static final List<AbstractWidget> menuWidgets = new ArrayList<>();

    /** In a raid, the pause menu also offers to leave it, through ExitRaidConfirmScreen. */
    @SubscribeEvent
    public static void onPauseInit(ScreenEvent.Init.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (!(event.getScreen() instanceof PauseScreen pause) || mc.level == null
                || !RaidGameplayEvents.isRaidDimension(mc.level)) return;
        event.addListener(ModButton.modBuilder(Component.literal("LEAVE RAID"),
                b -> mc.setScreen(new ExitRaidConfirmScreen(pause)))
                .bounds(pause.width / 2 - 102, pause.height / 4 + 144, 204, 20).build());
    }

    @SubscribeEvent
    public static void onInit(ScreenEvent.Init.Post event) {
        // Only the vanilla title screen is replaced; every other screen passes through untouched.
        if (!(event.getScreen() instanceof TitleScreen title)) return;

        // Iterates a copy because removeListener changes the list being walked.
        for (var w : java.util.List.copyOf(event.getListenersList())) event.removeListener(w);
        // Init fires again on resize and on returning to the title screen, so stale buttons are
        // dropped first.
        menuWidgets.clear();

        Minecraft mc = Minecraft.getInstance();
        int menuY = menuTop(title.height);

        record Entry(String label, MainMenuButton.Icon icon, boolean primary, Button.OnPress action) {}
        List<Entry> entries = List.of(
                new Entry("PLAY", MainMenuButton.Icon.PLAY, true,
                        b -> connectToServer(title, mc)),
                new Entry("SINGLEPLAYER", MainMenuButton.Icon.WORLD, false,
                        b -> mc.setScreen(new SelectWorldScreen(title))),
                new Entry("MODS", MainMenuButton.Icon.MODS, false,
                        b -> openModList(title, mc)),
                new Entry("OPTIONS", MainMenuButton.Icon.OPTIONS, false,
                        b -> mc.setScreen(new OptionsScreen(title, mc.options))),
                new Entry("DISCORD", MainMenuButton.Icon.DISCORD, false,
                        b -> Util.getPlatform().openUri(DISCORD_LINK)),
                new Entry("CREDITS", MainMenuButton.Icon.CREDITS, false,
                        b -> mc.setScreen(new DeveloperCreditsScreen(title))),
                new Entry("QUIT GAME", MainMenuButton.Icon.QUIT, false,
                        b -> mc.stop())
        );

        // Button i has its top at menuY + i * 46. The last of the seven ends 316px below menuY.
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            Button btn = MainMenuButton.build(Component.literal(e.label()), e.icon(), e.primary(),
                    MARGIN, menuY + i * (MENU_BTN_H + MENU_GAP), MENU_W, MENU_BTN_H, e.action());
            // Registering as a listener makes the button clickable. The menuWidgets entry is what
            // draws it.
            event.addListener(btn);
            menuWidgets.add(btn);
        }

        // Icon social bar (bottom-right): [discord] [web] [youtube] [x].
        int socialY = title.height - CARD_MARGIN - SOCIAL_SIZE;
        // The bar is 4 * 36 - 10 = 134px wide, so its right edge sits CARD_MARGIN in from the
        // screen edge.
        int socialX = title.width - CARD_MARGIN - ((SOCIAL_SIZE + SOCIAL_GAP) * 4 - SOCIAL_GAP);
        Button discordBtn = IconLinkButton.build(DISCORD_ICON, DISCORD_ICON_U, DISCORD_ICON_V, DISCORD_ICON_SRC_W, DISCORD_ICON_SRC_H, DISCORD_ICON_TEX_W, DISCORD_ICON_TEX_H,
                socialX, socialY, SOCIAL_SIZE, Component.literal("Join our Discord"),
                b -> Util.getPlatform().openUri(DISCORD_LINK));
        Button webBtn = GlyphLinkButton.build(GlyphLinkButton.Glyph.WEB,
                socialX + (SOCIAL_SIZE + SOCIAL_GAP), socialY, SOCIAL_SIZE,
                Component.literal("Website"), b -> Util.getPlatform().openUri(WEBSITE_LINK));
        Button ytBtn = GlyphLinkButton.build(GlyphLinkButton.Glyph.YOUTUBE,
                socialX + (SOCIAL_SIZE + SOCIAL_GAP) * 2, socialY, SOCIAL_SIZE,
                Component.literal("YouTube"), b -> Util.getPlatform().openUri(YOUTUBE_LINK));
        Button xBtn = GlyphLinkButton.build(GlyphLinkButton.Glyph.X,
                socialX + (SOCIAL_SIZE + SOCIAL_GAP) * 3, socialY, SOCIAL_SIZE,
                Component.literal("X"), b -> Util.getPlatform().openUri(X_LINK));
        for (Button b : List.of(discordBtn, webBtn, ytBtn, xBtn)) {
            event.addListener(b);
            menuWidgets.add(b);
        }
    }

    private static int menuTop(int screenHeight) {
        // Hard-coded for seven buttons: 7 * 40 + 6 * 6 = 316. Keep in step with the entries list.
        int menuH = 7 * MENU_BTN_H + 6 * MENU_GAP;
        // Vertically centre the whole block (logo + tagline + menu), keeping at
        // least 24px from the top.
        int blockH = LOGO_DST_H + GAP_LOGO_TO_TAGLINE + TAGLINE_H + GAP_TAGLINE_TO_MENU + menuH;
        // blockH is 76 + 4 + 18 + 26 + 316 = 440. At height 480 centring gives 20, which is raised
        // to 24, and the buttons then start at 148.
        int blockTop = Math.max(24, (screenHeight - blockH) / 2);
        // Start the button stack just below the tagline band.
        return blockTop + LOGO_DST_H + GAP_LOGO_TO_TAGLINE + TAGLINE_H + GAP_TAGLINE_TO_MENU;
    }

    private static void connectToServer(TitleScreen title, Minecraft mc) {
        // The syvilor.serverAddress setting points PLAY at another server, e.g. this machine for runs.
        String serverAddress = System.getProperty("syvilor.serverAddress", SERVER_ADDRESS);
        ServerAddress address = ServerAddress.parseString(serverAddress);
        ServerData data = new ServerData(SERVER_NAME, serverAddress, ServerData.Type.OTHER);
        ConnectScreen.startConnecting(title, mc, address, data, true, null);
    }

    private static void openModList(TitleScreen title, Minecraft mc) {
        try {
            // Looked up by name, so a missing class or constructor lands in the catch and the
            // button does nothing.
            Class<?> modListClass = Class.forName("net.neoforged.neoforge.client.gui.ModListScreen");
            Object screen = modListClass.getConstructor(Screen.class).newInstance(title);
            mc.setScreen((Screen) screen);
        } catch (Exception ignored) {
            // Mod list screen not available in this environment.
        }
    }

    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Pre event) {
        if (!(event.getScreen() instanceof TitleScreen title)) return;
        // Canceling skips the title screen's own rendering entirely. Everything visible, widgets
        // included, is drawn below.
        event.setCanceled(true);

        Minecraft mc = Minecraft.getInstance();
        GuiGraphics g = event.getGuiGraphics();
        int width = title.width;
        int height = title.height;

        renderBackdrop(g, width, height);

        // Logo, then the tagline band, stacked above the first button.
        int menuY = menuTop(height);
        // Worked upward from menuTop so the logo and tagline line up with the buttons placed in
        // onInit.
        int taglineY = menuY - GAP_TAGLINE_TO_MENU - TAGLINE_H;
        int logoY = taglineY - GAP_LOGO_TO_TAGLINE - LOGO_DST_H;
        g.blit(LOGO, MARGIN, logoY, LOGO_DST_W, LOGO_DST_H,
                LOGO_U, LOGO_V, LOGO_SRC_W, LOGO_SRC_H, LOGO_TEX_W, LOGO_TEX_H);

        renderTagline(g, mc, taglineY);

        renderPlayerCard(g, mc, width);

        // Version label (bottom-left).
        g.drawString(mc.font, VERSION_LABEL, MARGIN, height - CARD_MARGIN - mc.font.lineHeight,
                0xFF8A8F86, false);

        // Secondary logod graphic, bottom-right above the social bar.
        int logodDrawH = 34;
        // Keeps the crop's aspect ratio: 34 * 395 / 470 = 28 after integer division.
        int logodDrawW = logodDrawH * LOGOD_SRC_W / LOGOD_SRC_H;
        // Leaves a 12px gap above the social bar.
        int logodDrawY = height - CARD_MARGIN - SOCIAL_SIZE - 12 - logodDrawH;
        g.blit(LOGOD, width - CARD_MARGIN - logodDrawW, logodDrawY, logodDrawW, logodDrawH,
                LOGOD_U, LOGOD_V, LOGOD_SRC_W, LOGOD_SRC_H, LOGOD_TEX_W, LOGOD_TEX_H);

        // Drawn by hand because the canceled event skips the screen's normal widget pass.
        for (AbstractWidget w : menuWidgets) {
            w.render(g, event.getMouseX(), event.getMouseY(), event.getPartialTick());
        }
    }

    /** Full-bleed backdrop lightly dimmed for legibility, with a soft vignette. */
    private static void renderBackdrop(GuiGraphics g, int width, int height) {
        // Dark fill, then the image scaled up to cover the window and centred.
        g.fill(0, 0, width, height, 0xFF0A0E0C);
        // The larger ratio makes the image cover both dimensions. The excess overflows equally off
        // the edges, for example 854x480 gives scale ≈ 0.5108 and a 854x481 image at y 0.
        float scale = Math.max(width / (float) BACKGROUND_SRC_W, height / (float) BACKGROUND_SRC_H);
        int drawW = Math.round(BACKGROUND_SRC_W * scale);
        int drawH = Math.round(BACKGROUND_SRC_H * scale);
        int drawX = (width - drawW) / 2;
        int drawY = (height - drawH) / 2;
        g.blit(BACKGROUND, drawX, drawY, drawW, drawH, 0, 0,
                BACKGROUND_SRC_W, BACKGROUND_SRC_H, BACKGROUND_SRC_W, BACKGROUND_SRC_H);
        // Whole-screen dim for button/logo legibility.
        g.fill(0, 0, width, height, 0x550A0E0C);
        // Left vignette so the button column and logo read clearly against the art.
        g.fillGradient(0, 0, Math.min(width, MARGIN + MENU_W + 120), height, 0xCC060907, 0x00060907);
        // Subtle top + bottom edge fades.
        g.fillGradient(0, 0, width, 90, 0xAA000000, 0x00000000);
        g.fillGradient(0, height - 90, width, height, 0x00000000, 0xAA000000);
    }

    /** Tagline band under the logo, with an accent bar on its left edge. */
    private static void renderTagline(GuiGraphics g, Minecraft mc, int y) {
        int textW = mc.font.width(TAGLINE);
        // 24px wider than the text, with the text drawn at +12, so the padding is equal on both
        // sides.
        int boxW = textW + 24;
        g.fill(MARGIN, y, MARGIN + boxW, y + TAGLINE_H, 0x99101613);
        g.fill(MARGIN, y, MARGIN + 2, y + TAGLINE_H, ACCENT);
        // Text is vertically centred in the 18px band, nudged down 1px.
        g.drawString(mc.font, TAGLINE, MARGIN + 12, y + (TAGLINE_H - mc.font.lineHeight) / 2 + 1,
                0xFFD8C08A, false);
    }

    /** Player profile card: frame, skin face, username, level and emblem. */
    private static void renderPlayerCard(GuiGraphics g, Minecraft mc, int width) {
        int x = width - CARD_MARGIN - CARD_W;
        int y = CARD_MARGIN;
        g.fill(x, y, x + CARD_W, y + CARD_H, PANEL_BG);
        g.renderOutline(x, y, CARD_W, CARD_H, PANEL_BORDER);
        // Accent bar along the left edge.
        g.fill(x, y, x + 2, y + CARD_H, ACCENT);

        // Avatar: the player's login skin head (outlined square frame).
        int faceX = x + 11;
        int faceY = y + 11;
        // Frame drawn 1px outside the face so it does not cover the skin pixels.
        g.renderOutline(faceX - 1, faceY - 1, FACE_SIZE + 2, FACE_SIZE + 2, PANEL_BORDER);
        PlayerFaceRenderer.draw(g, mc.getSkinManager().getInsecureSkin(mc.getGameProfile()),
                faceX, faceY, FACE_SIZE);

        // Username + level (fall back to a pre-alpha label).
        String name = mc.getGameProfile().getName();
        int textX = faceX + FACE_SIZE + 12;
        g.drawString(mc.font, name, textX, y + 14, 0xFFE7EDE2, false);
        int level = ExtractionClientData.playerLevel;
        // Any level of 0 or below shows the placeholder label instead of a number.
        String rank = level > 0 ? "LVL " + level : "PRE-ALPHA";
        g.drawString(mc.font, rank, textX, y + 30, 0xFF9AA396, false);

        // Emblem on the right of the card. The emblem is taller than wide,
        // so size it by height and derive width from the aspect ratio.
        int emblemDrawH = CARD_H - 22;
        // Height 40 gives 40 * 773 / 1024 = 30px wide. The emblem is then placed 12px in from the
        // card's right edge and 11px from the top and bottom.
        int emblemDrawW = emblemDrawH * USEC_EMBLEM_SRC_W / USEC_EMBLEM_SRC_H;
        g.blit(USEC_EMBLEM, x + CARD_W - emblemDrawW - 12, y + (CARD_H - emblemDrawH) / 2,
                emblemDrawW, emblemDrawH, 0, 0, USEC_EMBLEM_SRC_W, USEC_EMBLEM_SRC_H,
                USEC_EMBLEM_SRC_W, USEC_EMBLEM_SRC_H);
    }
}
