/*
 * Collects a password and sends it in a LoginPacket, then waits for outside calls to setSuccess,
 * setError and enableLoginButton to change the status line and the LOGIN button. submit disables
 * the button while a request is pending, and Enter submits only while the button is enabled. So no
 * second packet goes out until enableLoginButton is called. init keeps the typed password and the
 * button state when the screen is rebuilt.
 */
package syvilor.client.screen;

import syvilor.client.ClientGUI;
import syvilor.network.auth.LoginPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Asks for the account password when the server requires a login. LOGIN sends it to the server,
 * which checks it against the web backend and answers with a login result; REGISTER, offered
 * only when the server allows it, switches to the register screen. The screen cannot be closed:
 * the server replaces it once the login succeeds.
 */
public class LoginScreen extends Screen {

    /**
     * A panel height of 150 puts the buttons at panelY + 94 and the status line at panelY + 128.
     */
    private static final int PANEL_W = 260;
    private static final int PANEL_H = 150;
    private static final int FIELD_W = 200;
    private static final int BTN_W = 96;
    private static final int BTN_H = 20;

    private final boolean showRegisterButton;
    private EditBox passwordBox;
    private Button loginButton;
    private String status = "";
    private int statusColor = 0xFFC9C9C0;

    public LoginScreen(boolean showRegisterButton) {
        super(Component.literal("Login"));
        this.showRegisterButton = showRegisterButton;
    }

    @Override
    protected void init() {
        int panelX = (width - PANEL_W) / 2;
        int panelY = (height - PANEL_H) / 2;
        // init runs again on a resize after the widgets are cleared. The old box's text and the
        // button's state are therefore carried into the new widgets; on the first run both are
        // null.
        String typed = passwordBox != null ? passwordBox.getValue() : "";
        boolean loginActive = loginButton == null || loginButton.active;
        passwordBox = new EditBox(font, (width - FIELD_W) / 2, panelY + 48, FIELD_W, 20, Component.literal("Password"));
        passwordBox.setMaxLength(64);
        passwordBox.setValue(typed);
        addRenderableWidget(passwordBox);
        setInitialFocus(passwordBox);

        int btnY = panelY + PANEL_H - BTN_H - 36;
        // With the register button, the two buttons sit 4 pixels either side of centre; without
        // it, LOGIN is centred alone.
        int loginX = showRegisterButton ? width / 2 - BTN_W - 4 : (width - BTN_W) / 2;
        loginButton = addRenderableWidget(ModButton.modBuilder(Component.literal("LOGIN"), b -> submit())
                .bounds(loginX, btnY, BTN_W, BTN_H).build());
        loginButton.active = loginActive;
        if (showRegisterButton) {
            addRenderableWidget(ModButton.modBuilder(Component.literal("REGISTER"), b -> ClientGUI.openRegisterScreen())
                    .bounds(width / 2 + 4, btnY, BTN_W, BTN_H).build());
        }
    }

    private void submit() {
        String password = passwordBox.getValue();
        // A blank password shows an error and sends nothing, and the button stays enabled.
        if (password.isBlank()) {
            setError("Enter your password");
            return;
        }
        // The button stays disabled until enableLoginButton, so repeated presses send no more
        // packets in the meantime.
        loginButton.active = false;
        status = "Logging in...";
        statusColor = 0xFFC9C9C0;
        PacketDistributor.sendToServer(new LoginPacket(password));
    }

    /**
     * Only the text and colour change; the button's state is left as it is.
     */
    public void setSuccess(String message) {
        status = message;
        statusColor = 0xFF8CE15D;
    }

    public void setError(String message) {
        status = message;
        statusColor = 0xFFE14A4A;
    }

    public void enableLoginButton() {
        // loginButton is null only before the first init.
        if (loginButton != null) loginButton.active = true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter submits, as the LOGIN button does while it is enabled.
        if (keyCode == 257 && loginButton.active) {
            submit();
            // The key is consumed, so it does not also reach the focused box or the default
            // handling.
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xF00A0E0C);
        int panelX = (width - PANEL_W) / 2;
        int panelY = (height - PANEL_H) / 2;
        g.fill(panelX, panelY, panelX + PANEL_W, panelY + PANEL_H, 0xCC10140F);
        g.renderOutline(panelX, panelY, PANEL_W, PANEL_H, 0xFFE0A04A);
        g.drawCenteredString(font, "LOGIN", width / 2, panelY + 12, 0xFFE0A04A);
        g.drawCenteredString(font, "Password", width / 2, panelY + 36, 0xFFC9C9C0);
        g.drawCenteredString(font, status, width / 2, panelY + PANEL_H - 22, statusColor);
        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Escape does nothing, so only another screen can replace this one.
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
