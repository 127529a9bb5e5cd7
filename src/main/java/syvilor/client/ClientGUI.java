/*
 * Replaces whatever client screen is open with a newly built login, register, faction or admin
 * screen; each call makes a new instance, so no screen state survives between openings.
 */
package syvilor.client;

import syvilor.client.screen.AdminPanelScreen;
import syvilor.client.screen.FactionScreen;
import syvilor.client.screen.LoginScreen;
import syvilor.client.screen.RegisterScreen;

import net.minecraft.client.Minecraft;

/**
 * Opens the screens the server asks for.
 */
public final class ClientGUI {

    private ClientGUI() {}

    /**
     * The flag goes to the LoginScreen constructor unchanged.
     */
    public static void openLoginScreen(boolean showRegisterButton) {
        Minecraft.getInstance().setScreen(new LoginScreen(showRegisterButton));
    }

    public static void openRegisterScreen() {
        Minecraft.getInstance().setScreen(new RegisterScreen());
    }

    public static void openFactionScreen() {
        Minecraft.getInstance().setScreen(new FactionScreen());
    }

    public static void openAdminPanel() {
        Minecraft.getInstance().setScreen(new AdminPanelScreen());
    }
}
