package syvilor.network.reputation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.client.screen.hub.HubJobSupport.hub;
import static syvilor.client.screen.hub.HubJobSupport.level;
import static syvilor.client.screen.hub.HubJobSupport.tab;

import java.util.UUID;

import syvilor.attachments.ModAttachments;
import syvilor.client.leaderboard.ClientProfileData;
import syvilor.client.screen.HubTestSupport;
import syvilor.skill.Skill;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 29: progress (XP and level, skills, stats and achievements, leaderboard and profiles) in the hub's tabs. */
class ProgressJobTest {

    /** The y of a ranking row, by the player name drawn in its player column. */
    static int rowY(Host host, String name) {
        for (String line : host.screenText()) {
            if (line.matches("  316,\\d+  " + name)) return Integer.parseInt(line.trim().split("[, ]")[1]);
        }
        throw new IllegalStateException(name + " is not ranked:\n" + String.join("\n", host.screenText()));
    }

    @Test
    void earnedProgressShowsAndTheLeaderboardOpensProfiles() throws Exception {
        Host host = hub("Progress");
        // Another player, level 40 from his raids, joins; the same one each run, as the test world (and the
        // leaderboard it keeps) outlives a run.
        ServerPlayer champion = new ServerPlayer(host.server(), host.server().overworld(),
                new GameProfile(UUID.nameUUIDFromBytes("Champion".getBytes()), "Champion"));
        level(champion, 40);
        host.server().getPlayerList().placeNewPlayer(new Connection(false), champion);
        try {
            // XP: a purchase from Prapor (50 XP) shows on the overall tab.
            tab(host, "TRADE");
            host.run("click 45 190");
            host.run("click 440 186");
            host.tick(1);
            tab(host, "OVERALL");
            assertTrue(HubTestSupport.shows(host, "50 / 1 000"));

            // Skills: building the vents trains Hideout Management, as the skills tab shows.
            tab(host, "HIDEOUT");
            HubTestSupport.clickAfter(host, "Vents", "BUILD");
            HubTestSupport.clickAfter(host, "──  BUILD REQUIREMENT  ──", "BUILD");
            host.tick(1);
            int xp = host.player().getData(ModAttachments.SKILLS.get()).getXp(Skill.HIDEOUT_MANAGEMENT);
            assertTrue(xp > 0);
            tab(host, "SKILLS");
            // Down to the skill's row: its name, and 34 px below it, at the row's right, its XP.
            int nameY = 1000;
            for (int i = 0; i < 30 && nameY > 380; i++) {
                host.run("scroll 600 300 -1");
                if (HubTestSupport.shows(host, "Hideout Management")) {
                    nameY = Integer.parseInt(HubTestSupport.at(host, "Hideout Management").split(" ")[1]) - 4;
                }
            }
            String xpLine = "," + (nameY + 34) + "  " + xp + "/400";
            assertTrue(host.screenText().stream().anyMatch(l -> l.endsWith(xpLine)), String.join("\n", host.screenText()));

            // Stats and achievements: a painkiller used from the gear tab counts toward "Painkiller".
            tab(host, "GEAR");
            host.run("click 710 345 right");
            HubTestSupport.click(host, "USE");
            host.tick(100);
            assertEquals(1L, host.player().getData(ModAttachments.REPUTATION.get()).stat("painkillers_used"));
            tab(host, "ACHIEVEMENTS");
            HubTestSupport.click(host, "SPECIAL");
            assertTrue(HubTestSupport.shows(host, "1/10"));

            // Leaderboard: the overall tab's ranking, by level, has the champion near the top; his row opens his profile.
            tab(host, "OVERALL");
            HubTestSupport.click(host, "ui.syvilor.overall.ranking");
            // The LEVEL metric, asked for afresh.
            HubTestSupport.click(host, "ui.syvilor.overall.rank_level");
            host.tick(1);
            int championY = rowY(host, "Champion");
            host.run("click 438 " + (championY + 4));
            host.tick(1);
            assertEquals("Champion", ClientProfileData.name);
            assertEquals(champion.getData(ModAttachments.REPUTATION.get()).getXp(), ClientProfileData.progression.getXp());
            assertTrue(HubTestSupport.shows(host, "ui.syvilor.overall.rank_close"));
        } finally {
            host.server().getPlayerList().remove(champion);
        }
    }
}
