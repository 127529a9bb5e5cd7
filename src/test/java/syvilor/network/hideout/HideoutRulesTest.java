/*
 * Sends hideout packets from the client and checks the player's HIDEOUT attachment, roubles and
 * stash item counts. The first test shows that a failed upgrade, whether from a missing
 * prerequisite or too few roubles, leaves the module level and the balance unchanged. The second
 * test shows that a craft needs its module built and that a busy module refuses a second craft.
 * Recipes added for a test are removed in finally, so other tests never see them.
 */
package syvilor.network.hideout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static syvilor.client.screen.hub.HubJobSupport.count;
import static syvilor.client.screen.hub.HubJobSupport.hub;
import static syvilor.client.screen.hub.HubJobSupport.roubles;
import static syvilor.client.screen.hub.HubJobSupport.stash;

import java.util.List;

import syvilor.attachments.ModAttachments;
import syvilor.hideout.CraftingConfigManager;
import syvilor.hideout.HideoutModuleType;
import syvilor.money.StashWallet;
import syvilor.network.stash.StashSync;

import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** The rules hideout upgrades and crafts rest on: prerequisites, the cost, the module level, one craft per module. */
class HideoutRulesTest {

    @Test
    void anUpgradeNeedsItsPrerequisitesAndItsWholeCost() throws Exception {
        Host host = hub("HideoutRules");
        var hideout = host.player().getData(ModAttachments.HIDEOUT.get());
        long start = roubles(host);
        // The generator needs security at level 1 first.
        PacketDistributor.sendToServer(new UpgradeHideoutModulePacket("generator"));
        assertEquals(0, hideout.getModuleLevel(HideoutModuleType.GENERATOR));
        assertEquals(start, roubles(host));

        // The vents cost 25 000: with 10 000 nothing is taken and nothing built.
        StashWallet.withdraw(stash(host), start - 10_000);
        StashSync.sendFull(host.player(), host.player().getData(ModAttachments.STASH.get()));
        PacketDistributor.sendToServer(new UpgradeHideoutModulePacket("vents"));
        assertEquals(0, hideout.getModuleLevel(HideoutModuleType.VENTS));
        // With 10,000 against a 25,000 cost the upgrade is refused whole. Nothing is deducted, so
        // the balance is still 10,000.
        assertEquals(10_000, roubles(host));
    }

    @Test
    void aCraftNeedsItsModuleLevelAndAModuleCraftsOneThingAtATime() throws Exception {
        Host host = hub("CraftRules");
        var hideout = host.player().getData(ModAttachments.HIDEOUT.get());
        var bottle = List.of(new CraftingConfigManager.RecipeInput("syvilor:water_bottle", 1));
        // Both recipes belong to the vents and use one water bottle each.
        CraftingConfigManager.setRecipe("t7_vents_a", true, "vents", 1, 60, bottle, 1, "syvilor:sugar");
        CraftingConfigManager.setRecipe("t7_vents_b", true, "vents", 1, 60, bottle, 1, "syvilor:mre");
        try {
            // No vents yet: refused, the bottle stays.
            PacketDistributor.sendToServer(new CraftItemPacket("t7_vents_a"));
            // The player starts with 3 water bottles. The refused craft takes none and starts no
            // job.
            assertEquals(3, count(host, "water_bottle"));
            assertEquals(0, hideout.getCraftJobs().size());

            PacketDistributor.sendToServer(new UpgradeHideoutModulePacket("vents"));
            // Once the vents are built, recipe a is accepted and takes one bottle.
            PacketDistributor.sendToServer(new CraftItemPacket("t7_vents_a"));
            // The vents are busy: a second, different craft there is refused.
            PacketDistributor.sendToServer(new CraftItemPacket("t7_vents_b"));
            assertEquals(1, hideout.getCraftJobs().size());
            // Recipe b was refused because the vents were busy, so only one job exists and only
            // one bottle (3 → 2) was used.
            assertEquals(2, count(host, "water_bottle"));
        } finally {
            CraftingConfigManager.removeRecipe("t7_vents_a");
            CraftingConfigManager.removeRecipe("t7_vents_b");
        }
    }
}
