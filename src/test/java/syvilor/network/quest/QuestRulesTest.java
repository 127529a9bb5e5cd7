package syvilor.network.quest;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static syvilor.client.screen.hub.HubJobSupport.count;
import static syvilor.client.screen.hub.HubJobSupport.hub;
import static syvilor.client.screen.hub.HubJobSupport.level;
import static syvilor.client.screen.hub.HubJobSupport.stash;

import syvilor.attachments.ModAttachments;
import syvilor.inventory.grid.GridItem;
import syvilor.quest.Quest;
import syvilor.quest.QuestCycle;
import syvilor.quest.QuestData;
import syvilor.quest.QuestProgress;
import syvilor.quest.QuestRotation;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** The rules quests rest on: only items found in raid are handed in, and the dailies rotate with the day. */
class QuestRulesTest {

    @Test
    void itemsNotFoundInRaidAreNotHandedIn() throws Exception {
        Host host = hub("QuestFir");
        QuestProgress progress = host.player().getData(ModAttachments.QUESTS.get());
        PacketDistributor.sendToServer(new QuestActionPacket("skier_supplier", 0));
        // Bought, not found in raid.
        for (String id : new String[] {"spark_plug", "spark_plug", "spark_plug", "spark_plug", "capacitors", "capacitors", "capacitors"}) {
            stash(host).addItem(new GridItem(new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("syvilor", id))), 1, 1));
        }
        host.tick(20);
        PacketDistributor.sendToServer(new QuestActionPacket("skier_supplier", 2));
        assertEquals(QuestProgress.Status.ACTIVE, progress.get("skier_supplier").getStatus());
        assertEquals(4, count(host, "spark_plug"));
    }

    @Test
    void aNewDayReplacesYesterdaysDailies() throws Exception {
        Host host = hub("QuestDaily");
        QuestProgress progress = host.player().getData(ModAttachments.QUESTS.get());
        // Yesterday: a daily outside today's draw was taken on.
        Quest stale = QuestData.getByCycle(QuestCycle.DAILY).stream()
                .filter(q -> !QuestRotation.currentSelection(QuestCycle.DAILY).contains(q.id())).findFirst().orElseThrow();
        progress.getOrCreate(stale.id()).setStatus(QuestProgress.Status.ACTIVE);
        progress.setLastDailyDay(QuestRotation.currentDay() - 1);
        // The board looks again within 30 seconds.
        host.tick(600);
        assertNull(progress.get(stale.id()));
        // Today's draw is on the board (open, or locked by its level or loyalty gate).
        for (String id : QuestRotation.currentSelection(QuestCycle.DAILY)) assertNotNull(progress.get(id));
        assertEquals(QuestRotation.currentDay(), progress.getLastDailyDay());
    }

    @Test
    void theGrenadesGivenOnAcceptComeOnceAcrossAnAbandon() throws Exception {
        Host host = hub("QuestGrenadier");
        // Level 6 and Prapor's second loyalty level open his grenadier task, which gives 5 F1 grenades on accept.
        level(host, 6);
        host.player().getData(ModAttachments.TRADER_REPUTATION.get()).addReputation("prapor", 0.20f);
        PacketDistributor.sendToServer(new QuestActionPacket("prapor_grenadier", 0));
        PacketDistributor.sendToServer(new QuestActionPacket("prapor_grenadier", 1));
        PacketDistributor.sendToServer(new QuestActionPacket("prapor_grenadier", 0));
        assertEquals(QuestProgress.Status.ACTIVE, host.player().getData(ModAttachments.QUESTS.get()).get("prapor_grenadier").getStatus());
        assertEquals(5, count(host, "f1_grenade"));
    }
}
