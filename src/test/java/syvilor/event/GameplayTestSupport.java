package syvilor.event;

import syvilor.attachments.ModAttachments;
import syvilor.blocks.ModBlocks;
import syvilor.client.screen.EarlyAccessAlphaScreen;
import syvilor.client.screen.ExitRaidConfirmScreen;
import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.inventory.grid.PlacedItem;
import syvilor.raid.RaidInstanceManager;
import syvilor.raid.RaidTestSupport;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import org.lwjgl.glfw.GLFW;
import standin.host.Host;

/** Shared steps of T5's tests (movement, health, gear): a fresh character in the hub or in a raid, and the stash's points. */
public final class GameplayTestSupport {

    /** The scav cap a raid of {@link #deploy} found, put back by {@link #cleanUp}. */
    private static String scavCap;

    /** The floor blocks laid under the player in a raid, taken away again when the player leaves it. */
    private static ServerLevel floorLevel;
    private static final List<BlockPos> floorPos = new ArrayList<>();

    private GameplayTestSupport() {}

    /** Logs a new player in and creates a USEC character on the faction screen; the hub is open. */
    public static Host hub(String name) throws Exception {
        Host host = Host.boot(false);
        host.login(name);
        host.tick(1);
        clickText(host, "USEC");
        host.tick(2);
        // The early-access note shows once a run, over the first hub.
        if (Minecraft.getInstance().screen instanceof EarlyAccessAlphaScreen) {
            clickText(host, "CONTINUE");
            host.tick(1);
        }
        if (!(Minecraft.getInstance().screen instanceof SafeZoneHubScreen)) throw new IllegalStateException(host.screenText().toString());
        return host;
    }

    /** Opens the hub's GEAR tab, which shows the equipment and the stash. */
    public static void gearTab(Host host) {
        clickText(host, "GEAR");
        host.tick(1);
    }

    /**
     * From the hub: PLAY, Customs, START RAID, then START RAID in the lobby (once an instance of Customs is free);
     * waits until the player is in the raid with no screen open. No scavs come into the raid, and Customs is the map
     * Killa is never on: they would shoot the player. {@link #cleanUp} lets them come again.
     */
    public static void deploy(Host host) {
        if (scavCap == null) scavCap = RaidTestSupport.setOption("scavPopCap", "0");
        host.tickUntil(() -> RaidInstanceManager.getAvailableInstance(host.server(), "customs") != null);
        clickText(host, "PLAY");
        host.tick(1);
        clickText(host, "ui.syvilor.play.map.customs.name");
        clickText(host, "ui.syvilor.play.start_raid");
        host.tick(2);
        clickText(host, "START RAID");
        host.tickUntil(() -> Minecraft.getInstance().screen == null && RaidGameplayEvents.isRaidDimension(host.player().level()));
    }

    /**
     * After a test: lets go of the keys and the right button the tests hold, takes the floor away, and leaves the
     * raid, if the player is in one, from its confirm screen, and waits until its instance is reset, so that no raid
     * of this test goes on in later ones; the scav cap is as it was.
     */
    public static void cleanUp(Host host) {
        if (scavCap != null) {
            RaidTestSupport.setOption("scavPopCap", scavCap);
            scavCap = null;
        }
        long window = Minecraft.getInstance().getWindow().getWindow();
        for (int key : new int[] {GLFW.GLFW_KEY_W, GLFW.GLFW_KEY_Q, GLFW.GLFW_KEY_LEFT_SHIFT, GLFW.GLFW_KEY_LEFT_ALT}) {
            if (InputConstants.isKeyDown(window, key)) host.run("key " + key + " up");
        }
        if (Minecraft.getInstance().options.keyUse.isDown()) host.run("release 427 240 right");
        for (BlockPos pos : floorPos) floorLevel.setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        floorPos.clear();
        if (host.player() == null || !RaidGameplayEvents.isRaidDimension(host.player().level())) return;
        // The confirm screen that the pause menu's LEAVE RAID opens.
        Minecraft.getInstance().setScreen(new ExitRaidConfirmScreen(null));
        clickText(host, "CONFIRM");
        host.tick(1);
        RaidTestSupport.settle(host);
    }

    /** The raid map's ground under the player's feet (the stand-in level has no terrain): a block, then a tick to stand on it. */
    public static void standOnFloor(Host host) {
        floorBelow(host, 1);
    }

    /** A floor block that many blocks under the player's feet, then a tick: further down than 1, the player is in mid-air above it. */
    public static void floorBelow(Host host, int depth) {
        ServerPlayer player = host.player();
        floorLevel = player.serverLevel();
        BlockPos pos = player.blockPosition().offset(0, -depth, 0);
        floorPos.add(pos);
        floorLevel.setBlock(pos, ModBlocks.SCENERY_FILLER.get().defaultBlockState(), 3);
        host.tick(1);
    }

    /** The first item of the server-side stash with this registry path, or null. */
    public static PlacedItem stashItem(Host host, String id) {
        for (PlacedItem placed : host.player().getData(ModAttachments.STASH.get()).getStash().getItems()) {
            if (BuiltInRegistries.ITEM.getKey(placed.getItem().getStack().getItem()).getPath().equals(id)) return placed;
        }
        return null;
    }

    /**
     * With a hub tab that shows the stash open: scrolls the stash (grid at 605,90 with 30 px cells) so the item's
     * row is the second one shown, and right-clicks the item, which opens its context menu.
     */
    public static void rightClickInStash(Host host, PlacedItem item) {
        int scroll = Math.max(0, item.getGridY() - 1);
        host.run("scroll 700 200 100");
        host.run("scroll 700 200 -" + scroll);
        host.run("click " + (605 + item.getGridX() * 30 + 15) + " " + (90 + (item.getGridY() - scroll) * 30 + 15) + " right");
        host.tick(1);
    }

    /** Right-clicks the first stash item with this registry path and picks this entry of its context menu. */
    public static void useFromStash(Host host, String id, String entry) {
        rightClickInStash(host, stashItem(host, id));
        clickText(host, entry);
        host.tick(2);
    }

    /** Clicks the first text on the open screen that reads so, at the point it is drawn. */
    public static void clickText(Host host, String text) {
        String line = host.screenText().stream().skip(1).filter(l -> l.endsWith("  " + text)).findFirst()
                .orElseThrow(() -> new IllegalStateException("No " + text + " in " + host.screenText()));
        String[] point = line.trim().split("\\s+")[0].split(",");
        host.run("click " + point[0] + " " + point[1]);
    }
}
