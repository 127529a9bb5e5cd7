/*
 * Checks the world rules on a raid map and in the safe zone. In a raid map a non-operator can't
 * break, place or pick up, while an operator can still place and dig. In the safe zone, items left
 * on the ground for over a minute are swept away, and copper-grate step sounds are swapped for the
 * mod's own step. The helpers place a stash block the way a right click does, remove the drawn
 * bayonet so a left click digs, and hold the left button for as long as a bare hand needs to break
 * a stash block.
 */
package syvilor.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.attachments.ModAttachments;
import syvilor.blocks.ModBlocks;
import syvilor.character.CharacterData;
import syvilor.client.screen.HubTestSupport;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.items.ModItems;
import syvilor.network.character.SyncCharacterPacket;
import syvilor.sounds.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.PlayLevelSoundEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 37: the world rules of the raid maps and the safe zone. */
class WorldRulesTest {

    /**
     * The raid map used by both editing tests, the customs_3 dimension in the syvilor namespace,
     * looked up on the running server.
     */
    private static final ResourceKey<Level> RAID_MAP = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("syvilor", "customs_3"));

    /** Tries to place a stash block on top of the block at pos, as a right click with it does. */
    private static boolean place(ServerPlayer player, BlockPos pos) {
        // Placement is tried with a stash block item, the same block the tests put on the floor.
        ItemStack stack = new ItemStack(ModBlocks.STASH_BLOCK.get().asItem());
        // The hit is on the UP face of pos, so a successful placement fills pos.above(), which is
        // where the tests look.
        return ((BlockItem) stack.getItem()).place(new BlockPlaceContext(player.serverLevel(), player, InteractionHand.MAIN_HAND,
                stack, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
    }

    /** Takes the bayonet out of the scabbard, as unequipping it does: with it drawn, a left click strikes instead of digging. */
    private static void bareHanded(ServerPlayer player) {
        // Emptying the scabbard on the server alone is not enough; the sync packet makes the
        // client see an empty hand too, so its left click digs.
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        character.getSlot(EquipmentSlotType.SCABBARD).clear();
        PacketDistributor.sendToPlayer(player, new SyncCharacterPacket(character.saveNBT(player.registryAccess())));
    }

    /**
     * Holds the left button, with the mouse where it is, for as long as a bare hand takes to break a stash block
     * (250 ticks: it wants a tool), and lets go: the player digs the block it looks at.
     */
    private static void dig(Host host) {
        // The mouse position is scaled from window pixels to GUI-scaled units, the units the press
        // command takes. For example, with a window 1708 pixels wide and a scaled width of 854, x
        // 854 becomes 427.
        Minecraft mc = Minecraft.getInstance();
        String here = mc.mouseHandler.xpos() * mc.getWindow().getGuiScaledWidth() / mc.getWindow().getScreenWidth() + " "
                + mc.mouseHandler.ypos() * mc.getWindow().getGuiScaledHeight() / mc.getWindow().getScreenHeight();
        host.run("press " + here);
        // 260 ticks covers the 250 a bare hand needs, plus ten to spare.
        host.tick(260);
        host.run("release " + here);
        // One more tick after letting go lets the server apply the break, or refuse it.
        host.tick(1);
    }

    @Test
    void raidMapsRefuseBreakingPlacingAndPickingUp() throws Exception {
        // This test passes 0 as the second argument and the operator test passes 2; that is the
        // only setup difference between them.
        Host host = HubTestSupport.hub("Rules37", 0);
        ServerPlayer player = host.player();
        ServerLevel raid = host.server().getLevel(RAID_MAP);
        // With the bayonet drawn, the left click would strike instead of dig, so the hands are
        // emptied first.
        bareHanded(player);
        try {
            // A pitch of 90 looks straight down, from feet at y 65 onto the block at y 64.
            player.teleportTo(raid, 10.5, 65, 10.5, 0f, 90f);
            BlockPos floor = new BlockPos(10, 64, 10);
            // Flag 3 both updates the neighbours and sends the change to clients.
            raid.setBlock(floor, ModBlocks.STASH_BLOCK.get().defaultBlockState(), 3);
            host.tick(1);

            // Looking down, the player digs at the block under its feet.
            dig(host);
            // The block is still there after a full digging time, so the break was refused.
            assertSame(ModBlocks.STASH_BLOCK.get(), raid.getBlockState(floor).getBlock());
            assertFalse(place(player, floor));
            // The space above stays air, so the placement was refused as well.
            assertTrue(raid.getBlockState(floor.above()).isAir());

            // The rifle is dropped at the player's feet, where it would be picked up if pickup
            // were allowed.
            ItemEntity dropped = new ItemEntity(raid, 10.5, 65, 10.5, new ItemStack(ModItems.AK74.get()));
            raid.addFreshEntity(dropped);
            host.tick(5);
            assertTrue(dropped.isAlive());
            // The player's inventory is empty, which allMatch confirms, and the rifle is still
            // alive on the ground.
            assertTrue(player.getInventory().items.stream().allMatch(ItemStack::isEmpty));
        } finally {
            // finally sends the player back to the overworld even when an assertion fails, so
            // later tests don't start on the raid map.
            player.teleportTo(host.server().overworld(), 0.5, 0, 0.5, 0f, 0f);
        }
    }

    @Test
    void operatorsMayStillEditARaidMap() throws Exception {
        Host host = HubTestSupport.hub("Builder37", 2);
        ServerPlayer player = host.player();
        ServerLevel raid = host.server().getLevel(RAID_MAP);
        bareHanded(player);
        try {
            player.teleportTo(raid, 20.5, 65, 20.5, 0f, 90f);
            // This uses a different spot from the refusal test's (10, 64, 10), so what either test
            // leaves behind can't affect the other.
            BlockPos floor = new BlockPos(20, 64, 20);
            raid.setBlock(floor, ModBlocks.STASH_BLOCK.get().defaultBlockState(), 3);
            // With the operator's setup, the same placement call succeeds and fills the block
            // above.
            assertTrue(place(player, floor));
            assertSame(ModBlocks.STASH_BLOCK.get(), raid.getBlockState(floor.above()).getBlock());
            host.tick(1);
            dig(host);
            // The operator's dig removes the block it just placed.
            assertTrue(raid.getBlockState(floor.above()).isAir());
        } finally {
            player.teleportTo(host.server().overworld(), 0.5, 0, 0.5, 0f, 0f);
        }
    }

    @Test
    void safeZoneSweepsItemsOlderThanAMinute() throws Exception {
        Host host = HubTestSupport.hub("Sweep37", 0);
        ServerLevel safeZone = host.server().getLevel(RaidGameplayEvents.SAFE_ZONE_KEY);
        ItemEntity litter = new ItemEntity(safeZone, 3.5, 70, 3.5, new ItemStack(ModItems.AK74.get()));
        safeZone.addFreshEntity(litter);
        // 1150 ticks is 57.5 seconds, under a minute, so the item must still be there.
        host.tick(1150);
        assertTrue(litter.isAlive());
        // The 360 more ticks (15 seconds plus 60 ticks) bring the total to 1510, about 75.5
        // seconds, so a sweep after the minute has removed it.
        host.tick(20 * 15 + 60);
        assertFalse(litter.isAlive());
    }

    @Test
    void copperStepsSoundAsTheModsOwnStep() throws Exception {
        // No player is needed here; the test posts its events straight to the event bus.
        Host.boot(false);
        // The SoundEvent is built fresh with the vanilla id, not taken from a registry, so the
        // swap has to recognise the sound by its id.
        SoundEvent copperStep = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block.copper_grate.step"));
        // As Level.playSound posts it before the sound plays.
        PlayLevelSoundEvent event = NeoForge.EVENT_BUS.post(new PlayLevelSoundEvent.AtPosition(Holder.direct(copperStep)));
        // post returns the same event object, and the handler has replaced its sound with the
        // mod's copper step.
        assertEquals(ModSounds.COPPER_STEP.get(), event.getSound().value());
        SoundEvent stoneStep = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block.stone.step"));
        // assertSame shows that a stone step passes through as the very same object, unchanged.
        assertSame(stoneStep, NeoForge.EVENT_BUS.post(new PlayLevelSoundEvent.AtPosition(Holder.direct(stoneStep))).getSound().value());
    }
}
