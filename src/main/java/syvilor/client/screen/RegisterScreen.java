/*
 * Collects a password twice and sends it in a RegisterPacket once it is not blank and both boxes
 * match. Outside calls to setSuccess, setError and enableRegisterButton set the status line and
 * the REGISTER button's state. submit disables the button until enableRegisterButton turns it on
 * again. init carries both typed values and the button state over when the screen is rebuilt.
 */
package syvilor.client.screen;

import syvilor.network.auth.RegisterPacket;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Creates the account for this player: a password typed twice. REGISTER sends it to the server,
 * which registers it with the web backend and answers with a register result; a successful
 * registration logs the player in. The screen cannot be closed.
 */
public class RegisterScreen extends Screen {

    private static final int PANEL_W = 260;
    /**
     * The panel is taller than the login panel to fit the second field, so REGISTER lands at
     * panelY + 124 and the status line at panelY + 158.
     */
    private static final int PANEL_H = 180;
    private static final int FIELD_W = 200;
    private static final int BTN_W = 120;
    private static final int BTN_H = 20;

    private EditBox passwordBox;
    private EditBox confirmBox;
    private Button registerButton;
    private String status = "";
    private int statusColor = 0xFFC9C9C0;

    public RegisterScreen() {
        super(Component.literal("Register"));
    }

    @Override
    protected void init() {
        int panelY = (height - PANEL_H) / 2;
        // On a resize, init runs again on cleared widgets. The old boxes still hold what was
        // typed; they are null on the first run.
        String typed = passwordBox != null ? passwordBox.getValue() : "";
        String typedConfirm = confirmBox != null ? confirmBox.getValue() : "";
        // Enabled on the first init; after that, a pending request keeps the button disabled
        // through rebuilds.
        boolean registerActive = registerButton == null || registerButton.active;
        passwordBox = new EditBox(font, (width - FIELD_W) / 2, panelY + 46, FIELD_W, 20, Component.literal("Password"));
        passwordBox.setMaxLength(64);
        passwordBox.setValue(typed);
        addRenderableWidget(passwordBox);
        confirmBox = new EditBox(font, (width - FIELD_W) / 2, panelY + 88, FIELD_W, 20, Component.literal("Confirm password"));
        confirmBox.setMaxLength(64);
        confirmBox.setValue(typedConfirm);
        addRenderableWidget(confirmBox);
        setInitialFocus(passwordBox);

        registerButton = addRenderableWidget(ModButton.modBuilder(Component.literal("REGISTER"), b -> submit())
                .bounds((width - BTN_W) / 2, panelY + PANEL_H - BTN_H - 36, BTN_W, BTN_H).build());
        registerButton.active = registerActive;
    }

    private void submit() {
        String password = passwordBox.getValue();
        // This check runs before the match, so two blank boxes report a missing password rather
        // than passing as a match.
        if (password.isBlank()) {
            setError("Enter a password");
            return;
        }
        // The comparison is exact, so a trailing space in one box fails the match; nothing is sent
        // while either check fails.
        if (!password.equals(confirmBox.getValue())) {
            setError("Passwords do not match");
            return;
        }
        // The button stays disabled until enableRegisterButton, so repeated presses send no more
        // packets in the meantime.
        registerButton.active = false;
        status = "Registering...";
        statusColor = 0xFFC9C9C0;
        PacketDistributor.sendToServer(new RegisterPacket(password));
    }

    /**
     * Changes only the status text and its colour.
     */
    public void setSuccess(String message) {
        status = message;
        statusColor = 0xFF8CE15D;
    }

    public void setError(String message) {
        status = message;
        statusColor = 0xFFE14A4A;
    }

    public void enableRegisterButton() {
        if (registerButton != null) registerButton.active = true;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xF00A0E0C);
        int panelX = (width - PANEL_W) / 2;
        int panelY = (height - PANEL_H) / 2;
        g.fill(panelX, panelY, panelX + PANEL_W, panelY + PANEL_H, 0xCC10140F);
        g.renderOutline(panelX, panelY, PANEL_W, PANEL_H, 0xFFE0A04A);
        g.drawCenteredString(font, "REGISTER", width / 2, panelY + 12, 0xFFE0A04A);
        g.drawCenteredString(font, "Password", width / 2, panelY + 34, 0xFFC9C9C0);
        g.drawCenteredString(font, "Confirm password", width / 2, panelY + 76, 0xFFC9C9C0);
        g.drawCenteredString(font, status, width / 2, panelY + PANEL_H - 22, statusColor);
        super.render(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Escape does nothing, so the player cannot leave unless another screen replaces this one.
        return false;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
