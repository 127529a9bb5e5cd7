package syvilor.loot;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import syvilor.attachments.ModAttachments;
import syvilor.blocks.ModBlocks;
import syvilor.character.CharacterData;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import standin.host.Host;

/** The world of the loot, corpse, identify and death tests: a fresh character, and a raid level to put it in. */
public final class LootWorld {
    private LootWorld() {
    }

    /**
     * Logs a new player in and creates its character as a player does: USEC on the faction screen, then CONTINUE on
     * the notice that shows once a session.
     */
    public static ServerPlayer newRaider(Host host, String name) {
        host.login(name);
        host.tick(20);
        clickText(host, "USEC");
        host.tick(20);
        if (host.screenText().stream().anyMatch(l -> l.endsWith("  CONTINUE"))) clickText(host, "CONTINUE");
        host.tick(1);
        return host.player();
    }

    /** Clicks the first text the open screen shows that equals this one. */
    public static void clickText(Host host, String text) {
        String line = host.screenText().stream().filter(l -> l.matches("  -?\\d+,-?\\d+  " + java.util.regex.Pattern.quote(text)))
                .findFirst().orElseThrow(() -> new AssertionError("No \"" + text + "\" on " + host.screenText()));
        String[] point = line.trim().split("\\s+")[0].split(",");
        host.run("click " + point[0] + " " + point[1]);
    }

    /**
     * A raid map's level (the setting of the tests, not their job): the instance the raids of the tests never get (the
     * pool hands out customs_1 first), since one that a raid has left purges the loot and corpses of each chunk that
     * loads until its next raid.
     */
    public static ServerLevel raid(Host host) {
        ServerLevel level = host.server().getLevel(ResourceKey.create(Registries.DIMENSION,
                ResourceLocation.fromNamespaceAndPath("syvilor", "customs_3")));
        assertNotNull(level);
        return level;
    }

    /**
     * Puts the player at this point of the raid level, looking so (the client follows, and its hub closes), on
     * ground that reaches 3 blocks around.
     */
    public static void enterRaid(Host host, double x, double y, double z, float yRot, float xRot) {
        BlockPos feet = BlockPos.containing(x, y, z);
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                raid(host).setBlockAndUpdate(feet.offset(dx, -1, dz), ModBlocks.SCENERY_FILLER.get().defaultBlockState());
            }
        }
        host.player().teleportTo(raid(host), x, y, z, yRot, xRot);
        host.tick(2);
    }

    /** Puts the stack into the grid at this cell, at its registered size. */
    public static PlacedItem place(GridInventory grid, ItemStack stack, int x, int y) {
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack);
        PlacedItem placed = new PlacedItem(new GridItem(stack, size.width(), size.height()), x, y);
        if (!grid.placeItem(placed)) throw new AssertionError("No room for " + stack + " at " + x + "," + y);
        return placed;
    }

    /** A placed stack of its registered size, for a slot or a pocket. */
    public static PlacedItem placed(ItemStack stack) {
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack);
        return new PlacedItem(new GridItem(stack, size.width(), size.height()), 0, 0);
    }

    public static CharacterData character(ServerPlayer player) {
        return player.getData(ModAttachments.CHARACTER.get());
    }

    /** Drags with the left button from one point of the open screen to another. */
    public static void drag(Host host, int fromX, int fromY, int toX, int toY) {
        host.run("press " + fromX + " " + fromY);
        host.run("drag " + toX + " " + toY);
        host.run("release " + toX + " " + toY);
    }

    /** Ticks until the condition holds, at most the given ticks. */
    public static void tickUntil(Host host, int maxTicks, java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < maxTicks && !condition.getAsBoolean(); i++) host.tick(1);
    }
}
