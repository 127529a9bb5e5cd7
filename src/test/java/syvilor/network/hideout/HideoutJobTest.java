package syvilor.network.hideout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.client.screen.hub.HubJobSupport.count;
import static syvilor.client.screen.hub.HubJobSupport.hub;
import static syvilor.client.screen.hub.HubJobSupport.pause;
import static syvilor.client.screen.hub.HubJobSupport.roubles;
import static syvilor.client.screen.hub.HubJobSupport.tab;

import java.util.List;

import syvilor.attachments.ModAttachments;
import syvilor.client.screen.HubTestSupport;
import syvilor.hideout.CraftingConfigManager;
import syvilor.hideout.HideoutModuleType;

import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 27: the hideout, through the hub's HIDEOUT tab (the embedded hideout screen). */
class HideoutJobTest {

    @Test
    void buildVentsThenCraftAndGetTheOutputInTheStash() throws Exception {
        Host host = hub("Hideout");
        // An operator's recipe at the vents: a water bottle becomes sugar in one second.
        CraftingConfigManager.setRecipe("t7_vents_sugar", true, "vents", 1, 1,
                List.of(new CraftingConfigManager.RecipeInput("syvilor:water_bottle", 1)), 1, "syvilor:sugar");
        try {
            tab(host, "HIDEOUT");
            long start = roubles(host);

            // BUILD on the Vents card opens the confirmation; its BUILD button sends the upgrade.
            HubTestSupport.clickAfter(host, "Vents", "BUILD");
            HubTestSupport.clickAfter(host, "──  BUILD REQUIREMENT  ──", "BUILD");
            host.tick(1);
            var hideout = host.player().getData(ModAttachments.HIDEOUT.get());
            assertEquals(1, hideout.getModuleLevel(HideoutModuleType.VENTS));
            assertEquals(start - 25_000, roubles(host));

            // CRAFTING: the recipe sits with the vents' recipes, down the list.
            int bottles = count(host, "water_bottle");
            HubTestSupport.click(host, "CRAFTING");
            host.run("scroll 400 300 -200");
            HubTestSupport.clickAfter(host, "item.syvilor.sugar", "CRAFT");
            host.tick(1);
            assertEquals(bottles - 1, count(host, "water_bottle"));
            assertEquals(1, hideout.getCraftJobs().size());

            // After its time the craft is delivered to the stash.
            pause(1100);
            host.tick(1);
            assertTrue(hideout.getCraftJobs().isEmpty());
            assertEquals(1, count(host, "sugar"));
        } finally {
            CraftingConfigManager.removeRecipe("t7_vents_sugar");
        }
    }
}
