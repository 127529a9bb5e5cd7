/*
 * Drives the register screen through a booted host to check two refusals. In the first, the
 * confirmation does not match the password, and the screen catches it with a message. In the
 * second, an account is created for the same player through the web service's internal register
 * endpoint after the form is filled in. The form is then sent, the reply's text is shown, and
 * REGISTER can be clicked again.
 */
package syvilor.network.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.raid.RaidTestSupport.click;
import static syvilor.raid.RaidTestSupport.clickBelow;
import static syvilor.raid.RaidTestSupport.shows;

import syvilor.client.screen.RegisterScreen;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import net.minecraft.client.Minecraft;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** The register screen's refusals: passwords that differ, and an account that exists by the time it is sent. */
class AccountsRulesTest {

    @Test
    void registrationIsRefusedWhenThePasswordsDifferOrTheAccountAlreadyExists() throws Exception {
        Host host = Host.boot(true);
        host.login("Twice");
        // Waits for the register screen to open, not for a fixed number of ticks.
        host.tickUntil(() -> Minecraft.getInstance().screen instanceof RegisterScreen);
        clickBelow(host, "Password", 20);
        host.run("type first");
        clickBelow(host, "Confirm password", 20);
        // The confirmation has two letters swapped ("frist" against "first"), so the fields
        // differ.
        host.run("type frist");
        click(host, "REGISTER");
        host.tick(5);
        assertTrue(shows(host, "Passwords do not match"));

        // Meanwhile the account is made on the web site: the server's answer says so, and REGISTER works again.
        HttpRequest request = HttpRequest.newBuilder(URI.create(host.web().baseUrl() + "/internal/auth/register"))
                .header("X-Mod-Api-Key", System.getProperty("syvilor.api.key"))
                .POST(HttpRequest.BodyPublishers.ofString("{\"uuid\": \"" + host.player().getUUID() + "\", \"password\": \"web\"}"))
                .build();
        // The key comes from a system property, and a 201 status means the account exists before
        // the form is sent again.
        assertEquals(201, HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString()).statusCode());
        clickBelow(host, "Confirm password", 20);
        // Ctrl+A selects the whole confirmation field, so typing "first" replaces "frist" instead
        // of adding to it.
        host.run("key LEFT_CONTROL down");
        host.run("key A");
        host.run("key LEFT_CONTROL up");
        host.run("type first");
        click(host, "REGISTER");
        // The expected text is matched exactly as it stands.
        host.tickUntil(() -> shows(host, "บัญชีนี้มีอยู่แล้ว กรุณาเข้าสู่ระบบ"));
        // A second click that shows "Registering..." proves the button works again after the
        // refusal, and the screen must still be the register screen.
        click(host, "REGISTER");
        host.tickUntil(() -> shows(host, "Registering..."));
        assertInstanceOf(RegisterScreen.class, Minecraft.getInstance().screen);
    }
}
