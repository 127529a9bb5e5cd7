package syvilor.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.ExtractionClientData;
import syvilor.client.screen.EndedRaidScreen;
import syvilor.component.ModDataComponents;
import syvilor.entity.CorpseEntity;
import syvilor.entity.ModEntities;
import syvilor.entity.ScavEntity;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
import syvilor.loot.LootWorld;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.raid.ShowEndedRaidPayload;
import syvilor.raid.RaidTestSupport;
import syvilor.reputation.ReputationData;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 24: dying leaves a corpse with the gear and a dogtag, the player goes back to the safe zone; kills pay. */
class DeathJobTest {

    private static ScavEntity scav(Host host, double x, double z) {
        ScavEntity scav = ModEntities.SCAV.get().create(LootWorld.raid(host));
        scav.moveTo(x, 0, z, 0, 0);
        LootWorld.raid(host).addFreshEntity(scav);
        return scav;
    }

    private static CorpseEntity corpseOf(Host host, ServerPlayer player) {
        for (net.minecraft.world.entity.Entity entity : LootWorld.raid(host).getAllEntities()) {
            if (entity instanceof CorpseEntity corpse && player.getUUID().equals(corpse.getOwnerUUID())) return corpse;
        }
        return null;
    }

    @Test
    void killedInARaidTheGearStaysOnACorpseWithADogtagAndThePlayerIsBackInTheSafeZone() throws Exception {
        Host host = Host.boot(false);
        ServerPlayer player = LootWorld.newRaider(host, "Unlucky");
        // Summaries that earlier tests left open keep their flags; a closed one, as the player's, leaves none.
        ExtractionClientData.raidIsLeft = false;
        ExtractionClientData.raidIsSurvived = false;
        CharacterData character = LootWorld.character(player);
        character.getSlot(EquipmentSlotType.HEADWEAR).setItem(LootWorld.placed(new ItemStack(ModItems.BEAR_CAP_BLK.get())));
        character.getPocketInventory().setItem(0, LootWorld.placed(new ItemStack(ModItems.AI2.get())));
        CharacterSyncUtil.syncSlot(player, character, EquipmentSlotType.HEADWEAR);
        CharacterSyncUtil.syncPockets(player, character);
        LootWorld.enterRaid(host, 1100.5, 0, 1100.5, 0, 0);

        ScavEntity scav = scav(host, 1102.5, 1100.5);
        player.hurt(player.damageSources().mobAttack(scav), 1000);
        host.tick(2);

        // The corpse holds what was carried, and the dogtag names the dead and the killer.
        CorpseEntity corpse = corpseOf(host, player);
        assertNotNull(corpse);
        assertEquals("Unlucky", corpse.getCorpseLabel());
        assertTrue(corpse.getSnapshot().getEquippedItem(EquipmentSlotType.HEADWEAR).getItem().getStack().is(ModItems.BEAR_CAP_BLK.get()));
        assertTrue(corpse.getSnapshot().getPocketInventory().getItem(0).getItem().getStack().is(ModItems.AI2.get()));
        ItemStack dogtag = corpse.getSnapshot().getEquippedItem(EquipmentSlotType.DOGTAG).getItem().getStack();
        assertTrue(dogtag.is(ModItems.USEC_DOGTAG.get()));
        assertEquals("Unlucky", dogtag.get(ModDataComponents.DOGTAG_NAME.get()));
        assertEquals(scav.getName().getString(), dogtag.get(ModDataComponents.DOGTAG_KILLER.get()));
        assertNull(corpse.getSnapshot().getEquippedItem(EquipmentSlotType.POUCH));

        // The player lives on in the safe zone, healed, without the gear but for pouch, scabbard and dogtag; the client too.
        ServerPlayer survivor = host.player();
        assertEquals(RaidGameplayEvents.SAFE_ZONE_KEY, survivor.level().dimension());
        assertEquals(survivor.getMaxHealth(), survivor.getHealth());
        assertNull(LootWorld.character(survivor).getEquippedItem(EquipmentSlotType.HEADWEAR));
        assertNull(LootWorld.character(survivor).getPocketInventory().getItem(0));
        assertNotNull(LootWorld.character(survivor).getEquippedItem(EquipmentSlotType.POUCH));
        assertNotNull(LootWorld.character(survivor).getEquippedItem(EquipmentSlotType.DOGTAG));
        assertEquals(RaidGameplayEvents.SAFE_ZONE_KEY, Minecraft.getInstance().level.dimension());
        assertNull(ClientPlayerData.getCharacter().getEquippedItem(EquipmentSlotType.HEADWEAR));
        // Home, the killed summary names the killer.
        host.tick(1);
        assertInstanceOf(EndedRaidScreen.class, Minecraft.getInstance().screen);
        assertTrue(RaidTestSupport.shows(host, scav.getName().getString()));
        assertFalse(RaidTestSupport.shows(host, "EARLY EXTRACTION"));
        // Closed, it leaves nothing behind: a later extraction's summary names no killer.
        host.run("key ESCAPE");
        PacketDistributor.sendToPlayer(survivor, ShowEndedRaidPayload.INSTANCE);
        host.tick(1);
        assertFalse(RaidTestSupport.shows(host, scav.getName().getString()));
        host.run("key ESCAPE");

        // The raid counts as lost.
        ReputationData rep = survivor.getData(ModAttachments.REPUTATION.get());
        assertEquals(1, rep.getRaidCount());
        assertEquals(List.of(3), rep.getRaidHistory());
        // The scav goes, or it would go for the players of later tests in this level.
        scav.discard();
    }
}
