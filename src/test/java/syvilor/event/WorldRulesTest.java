package syvilor.event;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.blocks.ModBlocks;
import syvilor.client.screen.HubTestSupport;
import syvilor.items.ModItems;
import syvilor.sounds.ModSounds;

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
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 37: the world rules of the raid maps and the safe zone. */
class WorldRulesTest {

    private static final ResourceKey<Level> RAID_MAP = ResourceKey.create(Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("syvilor", "customs_3"));

    /** Tries to place a stash block on top of the block at pos, as a right click with it does. */
    private static boolean place(ServerPlayer player, BlockPos pos) {
        ItemStack stack = new ItemStack(ModBlocks.STASH_BLOCK.get().asItem());
        return ((BlockItem) stack.getItem()).place(new BlockPlaceContext(player.serverLevel(), player, InteractionHand.MAIN_HAND,
                stack, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false)));
    }

    @Test
    void raidMapsRefuseBreakingPlacingAndPickingUp() throws Exception {
        Host host = HubTestSupport.hub("Rules37", 0);
        ServerPlayer player = host.player();
        ServerLevel raid = host.server().getLevel(RAID_MAP);
        try {
            player.teleportTo(raid, 10.5, 65, 10.5, 0f, 0f);
            BlockPos floor = new BlockPos(10, 64, 10);
            raid.setBlock(floor, ModBlocks.STASH_BLOCK.get().defaultBlockState(), 3);

            assertFalse(player.gameMode.destroyBlock(floor));
            assertSame(ModBlocks.STASH_BLOCK.get(), raid.getBlockState(floor).getBlock());
            assertFalse(place(player, floor));
            assertTrue(raid.getBlockState(floor.above()).isAir());

            ItemEntity dropped = new ItemEntity(raid, 10.5, 65, 10.5, new ItemStack(ModItems.AK74.get()));
            raid.addFreshEntity(dropped);
            host.tick(5);
            assertTrue(dropped.isAlive());
            assertTrue(player.getInventory().items.stream().allMatch(ItemStack::isEmpty));
        } finally {
            player.teleportTo(host.server().overworld(), 0.5, 0, 0.5, 0f, 0f);
        }
    }

    @Test
    void operatorsMayStillEditARaidMap() throws Exception {
        Host host = HubTestSupport.hub("Builder37", 2);
        ServerPlayer player = host.player();
        ServerLevel raid = host.server().getLevel(RAID_MAP);
        try {
            player.teleportTo(raid, 20.5, 65, 20.5, 0f, 0f);
            BlockPos floor = new BlockPos(20, 64, 20);
            raid.setBlock(floor, ModBlocks.STASH_BLOCK.get().defaultBlockState(), 3);
            assertTrue(place(player, floor));
            assertSame(ModBlocks.STASH_BLOCK.get(), raid.getBlockState(floor.above()).getBlock());
            assertTrue(player.gameMode.destroyBlock(floor.above()));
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
        host.tick(1150);
        assertTrue(litter.isAlive());
        host.tick(20 * 15 + 60);
        assertFalse(litter.isAlive());
    }

    @Test
    void copperStepsSoundAsTheModsOwnStep() throws Exception {
        Host.boot(false);
        SoundEvent copperStep = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block.copper_grate.step"));
        // As Level.playSound posts it before the sound plays.
        PlayLevelSoundEvent event = NeoForge.EVENT_BUS.post(new PlayLevelSoundEvent.AtPosition(Holder.direct(copperStep)));
        assertEquals(ModSounds.COPPER_STEP.get(), event.getSound().value());
        SoundEvent stoneStep = SoundEvent.createVariableRangeEvent(ResourceLocation.withDefaultNamespace("block.stone.step"));
        assertSame(stoneStep, NeoForge.EVENT_BUS.post(new PlayLevelSoundEvent.AtPosition(Holder.direct(stoneStep))).getSound().value());
    }
}
