/*
 * Two deaths are staged on a freshly booted Host, and the server and client state is checked one
 * tick later. In the first, a scav spawned next to the player in a raid is killed by a player
 * attack, and the kill is checked on the reputation attachment and on the client's XP copy. In the
 * second, a scav in the overworld kills the player, the corpse is found by its owner's UUID, and a
 * client respawn packet produces a new ServerPlayer whose character and discoveries are compared
 * with the dead one's.
 */
package syvilor.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.attachments.ModAttachments;
import syvilor.client.ExtractionClientData;
import syvilor.discovery.ItemDiscoveryManager;
import syvilor.entity.CorpseEntity;
import syvilor.entity.ModEntities;
import syvilor.entity.ScavEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
import syvilor.loot.LootWorld;
import syvilor.reputation.ReputationData;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.game.ServerboundClientCommandPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** The rules around a death: what a kill pays, and a death outside a raid. */
class PlayerEventsDeathTest {

    @Test
    void killingAScavPaysXpAndCountsTheKill() throws Exception {
        Host host = Host.boot(false);
        ServerPlayer player = LootWorld.newRaider(host, "Hunter");
        // The player stands at 1200.5, 0, 1200.5 and the scav is placed 3 blocks east of it,
        // inside the same raid level.
        LootWorld.enterRaid(host, 1200.5, 0, 1200.5, 0, 0);
        ScavEntity scav = ModEntities.SCAV.get().create(LootWorld.raid(host));
        scav.moveTo(1203.5, 0, 1200.5, 0, 0);
        LootWorld.raid(host).addFreshEntity(scav);

        // The player-attack source credits the kill to the player, which the reputation counts
        // below depend on, and 1000 damage kills the scav in a single hit.
        scav.hurt(player.damageSources().playerAttack(player), 1000);
        host.tick(1);
        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        assertEquals(1, rep.getKillsCount());
        assertEquals(1, rep.stat("kills_scav"));
        // Only a lower bound is fixed for the XP, so any bonus on top of the kill reward still
        // passes.
        assertTrue(rep.getXp() >= 55);
        // One tick after the kill, the client's total already matches the server's.
        assertEquals(rep.getXp(), ExtractionClientData.totalXp);
    }

    @Test
    void outsideARaidTheCorpseHasNoDogtagAndThePlayerRespawnsWhenTheClientAsks() throws Exception {
        Host host = Host.boot(false);
        ServerPlayer player = LootWorld.newRaider(host, "Clumsy");
        // Pocket slot 0 holds an AI2, so the test can show that the corpse carries it and the
        // respawned character does not.
        LootWorld.character(player).getPocketInventory().setItem(0, LootWorld.placed(new ItemStack(ModItems.AI2.get())));
        ServerLevel overworld = host.server().overworld();
        ScavEntity scav = ModEntities.SCAV.get().create(overworld);
        scav.moveTo(2.5, 0, 0.5, 0, 0);
        overworld.addFreshEntity(scav);

        // 1000 damage from the scav's mob attack kills the player at once, here in the overworld
        // and not in a raid dimension.
        player.hurt(player.damageSources().mobAttack(scav), 1000);
        host.tick(1);
        CorpseEntity corpse = null;
        // Every overworld entity is scanned, and a corpse counts only if its owner UUID is the
        // player's; if several match, the last one wins.
        for (Entity entity : overworld.getAllEntities()) {
            if (entity instanceof CorpseEntity c && player.getUUID().equals(c.getOwnerUUID())) corpse = c;
        }
        assertNotNull(corpse);
        assertTrue(corpse.getSnapshot().getPocketInventory().getItem(0).getItem().getStack().is(ModItems.AI2.get()));
        assertNull(corpse.getSnapshot().getEquippedItem(EquipmentSlotType.DOGTAG));
        assertTrue(player.isDeadOrDying());

        // The client's respawn request, as its KIA screen sends it.
        Minecraft.getInstance().player.connection.send(
                new ServerboundClientCommandPacket(ServerboundClientCommandPacket.Action.PERFORM_RESPAWN));
        host.tick(1);
        // Respawning replaces the ServerPlayer, so the host is asked again, and the old reference
        // still points at the dead player.
        ServerPlayer respawned = host.player();
        assertNotSame(player, respawned);
        assertFalse(respawned.isDeadOrDying());
        assertEquals(Level.OVERWORLD, respawned.level().dimension());
        assertTrue(LootWorld.character(respawned).isCreated());
        // The character survives, but its pocket is empty because the item went with the corpse,
        // while the discovered items carry over unchanged.
        assertNull(LootWorld.character(respawned).getPocketInventory().getItem(0));
        assertEquals(ItemDiscoveryManager.discoveredOf(player), ItemDiscoveryManager.discoveredOf(respawned));
        // The scav by the spawn goes, or it would go for the players of later tests.
        scav.discard();
    }
}
