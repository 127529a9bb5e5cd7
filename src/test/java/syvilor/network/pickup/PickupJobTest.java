package syvilor.network.pickup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static syvilor.gui.stash.StashTestSupport.assertClientSynced;
import static syvilor.gui.stash.StashTestSupport.backToGame;
import static syvilor.gui.stash.StashTestSupport.character;
import static syvilor.gui.stash.StashTestSupport.gearTab;
import static syvilor.gui.stash.StashTestSupport.id;

import syvilor.entity.GroundLootEntity;
import syvilor.items.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/**
 * Job 9: picking up an item lying on the ground with F. The player looks down at loot lying
 * ahead, as a raid's ground loot lies; the server puts it into the first place that takes it.
 */
class PickupJobTest {

    /** Loot lying on the ground the given distance ahead of the player, who looks down at it. */
    static GroundLootEntity lootAhead(Host host, Item item, double distance) {
        ServerPlayer player = host.player();
        player.setXRot((float) Math.toDegrees(Math.atan2(player.getEyePosition().y - player.getY() - 0.1, distance)));
        GroundLootEntity loot = new GroundLootEntity(player.level(), player.getX(), player.getY(),
                player.getZ() + distance, new ItemStack(item));
        player.level().addFreshEntity(loot);
        host.tick(2);
        return loot;
    }

    @Test
    void fPicksUpTheItemInFrontIntoTheGear() throws Exception {
        Host host = gearTab("Picker");
        backToGame(host);
        GroundLootEntity loot = lootAhead(host, ModItems.ANALGIN.get(), 0.8);
        try {
            host.run("key F");
            host.tick(2);
            assertEquals("analgin", id(character(host).getPocketInventory().getItem(0)));
            assertFalse(loot.isAlive());
            assertNull(Minecraft.getInstance().level.getEntity(loot.getId()));
            assertClientSynced(host);
        } finally {
            loot.discard();
        }
    }
}
