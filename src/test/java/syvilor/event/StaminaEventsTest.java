/*
 * Checks the stamina rules by pressing keys on a hub character and reading the player's data
 * attachments: sprint drain and the low-stamina gate, arm stamina while a breath is held, and how
 * backpack weight changes regeneration and walking speed. The load helper writes batteries into
 * the worn backpack's stored grid, and regenOver20Ticks measures regeneration from a fixed 50.
 * cleanUp runs after every test.
 */
package syvilor.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.event.GameplayTestSupport.cleanUp;
import static syvilor.event.GameplayTestSupport.clickText;
import static syvilor.event.GameplayTestSupport.deploy;
import static syvilor.event.GameplayTestSupport.gearTab;
import static syvilor.event.GameplayTestSupport.hub;
import static syvilor.event.GameplayTestSupport.rightClickInStash;
import static syvilor.event.GameplayTestSupport.stashItem;

import syvilor.attachments.ModAttachments;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.items.ModItems;
import syvilor.items.equipment.backpack.BackpackItem;
import syvilor.items.equipment.backpack.BackpackUtils;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** StaminaEvents: sprinting, arm stamina under a held breath, and what the carried weight does to stamina and speed. */
class StaminaEventsTest {

    @AfterEach
    void cleanUpAfterTheTest() throws Exception {
        // This runs even when the test fails, so a failed test doesn't leave its player behind for
        // the next one.
        cleanUp(Host.boot(false));
    }

    @Test
    void sprintingDrainsStaminaAndStopsAtTheLowStaminaGate() throws Exception {
        Host host = hub("Sprinter");
        deploy(host);
        ServerPlayer player = host.player();

        // Shift with W held sprints.
        host.run("key W down");
        host.run("key LEFT_SHIFT down");
        // After 22 ticks with W and left Shift held, the player should be sprinting.
        host.tick(22);
        assertTrue(player.isSprinting());
        // Expected 100 - 20 × 0.22 = 95.6: twenty draining ticks out of 22, and the 0.5 tolerance
        // absorbs when the sprint actually began.
        assertEquals(100f - 20 * 0.22f, player.getData(ModAttachments.STAMINA), 0.5f);
        // 0.22 a tick, until 20% of the maximum is left: then the server refuses the sprint.
        for (int i = 0; i < 400 && player.isSprinting(); i++) host.tick(1);
        // The loop above stops after at most 400 ticks; going from about 95.6 down to 20 at 0.22 a
        // tick takes about 344 ticks, so the gate, not the bound, ends it.
        assertFalse(player.isSprinting());
        // 20% of a 100 maximum is 20; the 0.3 tolerance allows for the last tick's drain going
        // slightly past it.
        assertEquals(20f, player.getData(ModAttachments.STAMINA), 0.3f);
        // Both keys are released so no held key carries over into later input.
        host.run("key LEFT_SHIFT up");
        host.run("key W up");
    }

    @Test
    void aHeldBreathEndsWhenArmStaminaRunsOut() throws Exception {
        Host host = hub("Breathless");
        gearTab(host);
        // The m9a3 is equipped from the stash, giving the character a weapon to aim while the
        // breath is held.
        rightClickInStash(host, stashItem(host, "m9a3"));
        clickText(host, "EQUIP");
        host.tick(2);
        deploy(host);
        ServerPlayer player = host.player();

        // The right button stays held to aim, and left Alt to hold the breath, for the whole
        // drain.
        host.run("press 427 240 right");
        host.run("key LEFT_ALT down");
        host.tick(3);
        assertTrue(player.getData(ModAttachments.IS_HOLD_BREATH));
        // 100 arm stamina at 0.4 a tick.
        host.tick(260);
        // 100 at 0.4 a tick runs out in 250 ticks, within the 3 + 260 ticks waited; with no arm
        // stamina left, the breath ends even though Alt is still down.
        assertEquals(0f, player.getData(ModAttachments.ARM_STAMINA));
        assertFalse(player.getData(ModAttachments.IS_HOLD_BREATH));
        host.run("key LEFT_ALT up");
        host.run("release 427 240 right");
    }

    @Test
    void weightSlowsTheRegenerationAndTheWalkAndCriticalWeightStopsRegeneration() throws Exception {
        Host host = hub("Packmule");
        gearTab(host);
        rightClickInStash(host, stashItem(host, "berkut"));
        clickText(host, "EQUIP");
        host.tick(2);
        ServerPlayer player = host.player();
        // This is the stack in the character's backpack slot, and load writes its grid straight
        // back into it.
        ItemStack backpack = player.getData(ModAttachments.CHARACTER.get()).getSlot(EquipmentSlotType.BACKPACK).getItem().getItem().getStack();
        // The walking speed is read before any weight is added, as the baseline for both speed
        // checks.
        double baseSpeed = player.getAttributeValue(Attributes.MOVEMENT_SPEED);

        // The regeneration with the backpack empty is the baseline the loaded runs are compared
        // with.
        float light = regenOver20Ticks(host);
        // A 43 kg battery in the backpack: overweight, so the regeneration is slower and the walk slower.
        load(host, backpack, 1);
        float heavy = regenOver20Ticks(host);
        // Overweight still regenerates, only more slowly; the message prints both values if the
        // check fails.
        assertTrue(heavy > 0f && heavy < light, heavy + " vs " + light);
        assertTrue(player.getAttributeValue(Attributes.MOVEMENT_SPEED) < baseSpeed);
        // Two of them, over 60 kg: no regeneration at all, and the walk 40% slower.
        load(host, backpack, 2);
        assertEquals(0f, regenOver20Ticks(host));
        // 0.6 of the base speed is the 40% slowdown at critical weight.
        assertEquals(baseSpeed * 0.6, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
    }

    /** Puts this many military batteries in the backpack (loot the player carries). */
    private static void load(Host host, ItemStack backpack, int batteries) {
        // The cast holds because the berkut is the item equipped in the backpack slot.
        BackpackItem item = (BackpackItem) backpack.getItem();
        // The grid is read from the stack's stored data, using the backpack item's own width and
        // height.
        GridInventory inventory = BackpackUtils.getInventory(backpack, item.getGridWidth(), item.getGridHeight(), host.player().registryAccess());
        // Clearing first makes the count exact: load(…, 2) after load(…, 1) leaves two batteries,
        // not three.
        inventory.clear();
        for (int i = 0; i < batteries; i++) {
            // Each battery takes a 4×2 footprint, and the assertion fails if the grid has no free
            // room for it.
            assertTrue(inventory.addItem(new GridItem(new ItemStack(ModItems.MILITARY_BATTERY.get()), 4, 2)));
        }
        // The edited grid is saved back into the backpack stack, so the batteries become part of
        // what the player carries.
        BackpackUtils.saveInventory(backpack, inventory, host.player().registryAccess());
    }

    /** Stamina regained in 20 ticks from half full. */
    private static float regenOver20Ticks(Host host) {
        // Starting at 50, half of the 100 the sprint test starts from, leaves room for 20 ticks of
        // gain.
        host.player().setData(ModAttachments.STAMINA, 50f);
        host.tick(20);
        // The gain over the 20 ticks; it is 0 when the weight stops regeneration.
        return host.player().getData(ModAttachments.STAMINA) - 50f;
    }
}
