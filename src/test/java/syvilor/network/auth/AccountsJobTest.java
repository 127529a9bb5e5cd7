package syvilor.network.auth;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.raid.RaidTestSupport.chat;
import static syvilor.raid.RaidTestSupport.click;
import static syvilor.raid.RaidTestSupport.clickBelow;
import static syvilor.raid.RaidTestSupport.shows;

import syvilor.attachments.ModAttachments;
import syvilor.client.screen.FactionScreen;
import syvilor.client.screen.LoginScreen;
import syvilor.client.screen.RegisterScreen;
import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.event.RaidGameplayEvents;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 3: accounts on a dedicated server (register, launcher hand-off, password login). */
class AccountsJobTest {

    @Test
    void registerOnceThenComeBackThroughTheLauncherAndWithThePassword() throws Exception {
        Host host = Host.boot(true);
        host.login("Member");
        host.tickUntil(() -> Minecraft.getInstance().screen instanceof RegisterScreen);
        clickBelow(host, "Password", 20);
        host.run("type hunter2");
        clickBelow(host, "Confirm password", 20);
        host.run("type hunter2");
        click(host, "REGISTER");
        host.tickUntil(() -> Minecraft.getInstance().screen instanceof FactionScreen);
        click(host, "USEC");
        host.tick(1);
        assertTrue(host.player().getData(ModAttachments.CHARACTER.get()).isCreated());
        // On a dedicated server the new character starts in the safe zone.
        assertEquals(RaidGameplayEvents.SAFE_ZONE_KEY, host.player().level().dimension());

        // The launcher hands the game a one-time token: back in without a password.
        Path tokens = Files.createTempFile("tokens", ".json");
        Files.writeString(tokens, "{\"gameTokens\": {\"member-token\": \"" + host.player().getUUID() + "\"}}");
        host.web().load(tokens);
        Files.delete(tokens);
        System.setProperty("syvilor.launcher.gameToken", "member-token");
        try {
            host.rejoin();
            host.tickUntil(() -> Minecraft.getInstance().screen instanceof SafeZoneHubScreen);
        } finally {
            System.clearProperty("syvilor.launcher.gameToken");
        }

        // Next time the password: a wrong one is refused on the screen, the right one opens the hub.
        host.rejoin();
        host.tickUntil(() -> Minecraft.getInstance().screen instanceof LoginScreen);
        // A launcher token the web backend doesn't know: the login screen says why.
        PacketDistributor.sendToServer(new LauncherLoginPacket("stale-token"));
        host.tickUntil(() -> shows(host, "Launcher login failed"));
        clickBelow(host, "Password", 20);
        host.run("type hunter3");
        click(host, "LOGIN");
        host.tickUntil(() -> shows(host, "รหัสผ่านไม่ถูกต้อง"));
        clickBelow(host, "Password", 20);
        host.run("key LEFT_CONTROL down");
        host.run("key A");
        host.run("key LEFT_CONTROL up");
        host.run("type hunter2");
        host.run("key ENTER");
        host.tickUntil(() -> Minecraft.getInstance().screen instanceof SafeZoneHubScreen);
        assertInstanceOf(SafeZoneHubScreen.class, Minecraft.getInstance().screen);
        assertTrue(chat(host.player()).contains("§aเข้าสู่ระบบสำเร็จ! BS Coin: 0"));
    }
}
