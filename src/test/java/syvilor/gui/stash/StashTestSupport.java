package syvilor.gui.stash;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import syvilor.attachments.ModAttachments;
import syvilor.blocks.ModBlocks;
import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.screen.EarlyAccessAlphaScreen;
import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.component.ModDataComponents;
import syvilor.discovery.DiscoverySource;
import syvilor.discovery.ItemDiscoveryManager;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.equipment.GroundContainerUtil;
import syvilor.network.stash.StashSync;
import syvilor.stash.StashData;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import standin.host.Host;

/**
 * Shared steps of the stash, zone, container and context-menu tests: a fresh character (the starter
 * kit) in the hub's gear tab, the screen points of its grids, and readable views of what the server
 * and the client hold.
 */
public final class StashTestSupport {

    /** The hub's content band starts 40 px down; the embedded stash screen is drawn from there. */
    public static final int CONTENT_Y = 40;
    /** Screen points of the right panel's boxes and cells with a Commando rig and a Berkut worn. */
    public static final int RIG_BOX_X = 340, RIG_BOX_Y = 150;

    private StashTestSupport() {}

    /** Logs a new player in, creates a USEC character on the faction screen and opens the hub's gear tab. */
    public static Host gearTab(String name) throws Exception {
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
        assertInstanceOf(SafeZoneHubScreen.class, Minecraft.getInstance().screen);
        clickText(host, "GEAR");
        host.tick(1);
        // The right panel's scroll outlives the screen: back to its top.
        host.run("scroll 400 200 30");
        return host;
    }

    /** Leaves the hub for the game: Escape, then the pause menu's first button (back to the game). */
    public static void backToGame(Host host) {
        host.run("key ESCAPE");
        clickText(host, "menu.returnToGame");
        host.tick(1);
    }

    /** Puts a stash block that far ahead of the player's eyes, in the look ray; returns where. */
    public static BlockPos stashBlockAhead(Host host, double distance) {
        BlockPos pos = BlockPos.containing(host.player().getEyePosition().add(host.player().getLookAngle().scale(distance)));
        host.player().serverLevel().setBlockAndUpdate(pos, ModBlocks.STASH_BLOCK.get().defaultBlockState());
        host.tick(2);
        return pos;
    }

    /** Presses the left button at one point, drags to another and lets it go there. */
    public static void drag(Host host, int fromX, int fromY, int toX, int toY) {
        host.run("press " + fromX + " " + fromY);
        host.run("drag " + toX + " " + toY);
        host.run("release " + toX + " " + toY);
        host.tick(1);
    }

    /** Clicks the text the open screen draws (as print shows it), a little inside its start. */
    public static void clickText(Host host, String text) {
        int[] at = textAt(host, text);
        host.run("click " + (at[0] + 2) + " " + (at[1] + 3));
    }

    /** Where the open screen draws the last text that reads so, as print shows it: {x, y}. */
    public static int[] textAt(Host host, String text) {
        String line = host.screenText().stream().filter(l -> l.endsWith("  " + text)).reduce((a, b) -> b)
                .orElseThrow(() -> new AssertionError("No \"" + text + "\" on the screen: " + host.screenText()));
        String[] at = line.trim().split("\\s+")[0].split(",");
        return new int[] {Integer.parseInt(at[0]), Integer.parseInt(at[1])};
    }

    /** Right-clicks the item at that point and chooses the action with that label in its context menu. */
    public static void choose(Host host, int x, int y, String action) {
        host.run("click " + x + " " + y + " right");
        clickText(host, action);
        host.tick(1);
    }

    /** Screen x of the middle of stash column gx. */
    public static int stashX(int gx) {
        return 605 + gx * 30 + 15;
    }

    /** Screen y of the middle of stash row gy, with the stash not scrolled. */
    public static int stashY(int gy) {
        return CONTENT_Y + 50 + gy * 30 + 15;
    }

    public static GridInventory stash(Host host) {
        return host.player().getData(ModAttachments.STASH.get()).getStash();
    }

    public static CharacterData character(Host host) {
        return host.player().getData(ModAttachments.CHARACTER.get());
    }

    /** The server's grid of the container worn in that slot. */
    public static GridInventory worn(Host host, EquipmentSlotType type) {
        return GroundContainerUtil.getInventory(character(host).getSlot(type).getItem().getItem().getStack(),
                host.player().registryAccess());
    }

    /** The grid stored in a container item. */
    public static GridInventory inside(Host host, PlacedItem container) {
        return GroundContainerUtil.getInventory(container.getItem().getStack(), host.player().registryAccess());
    }

    /** Puts an item into the player's stash at that cell, known to the player as a grant is, and sends the stash. */
    public static void give(Host host, Item item, int x, int y) {
        give(host, new ItemStack(item), x, y);
    }

    /** As {@link #give(Host, Item, int, int)}, for a whole stack. */
    public static void give(Host host, ItemStack stack, int x, int y) {
        ItemDiscoveryManager.discoverItem(host.player(), stack.getItem(), DiscoverySource.GRANT);
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack);
        StashData data = host.player().getData(ModAttachments.STASH.get());
        assertTrue(data.getStash().placeItem(new PlacedItem(new GridItem(stack, size.width(), size.height()), x, y)));
        StashSync.sendFull(host.player(), data);
        host.tick(1);
    }

    /** The item id at that cell, or null. */
    public static String at(GridInventory grid, int x, int y) {
        PlacedItem item = grid.getItemAt(x, y);
        return item == null ? null : id(item);
    }

    /** The item id in that equipment slot, or null. */
    public static String equipped(CharacterData character, EquipmentSlotType type) {
        EquipmentSlotData slot = character.getSlot(type);
        return slot == null || slot.isEmpty() ? null : id(slot.getItem());
    }

    public static String id(PlacedItem item) {
        return BuiltInRegistries.ITEM.getKey(item.getItem().getStack().getItem()).getPath();
    }

    public static int roubles(PlacedItem item) {
        return item.getItem().getStack().getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
    }

    /** Lines naming each item of the grid: id@x,y WxH[R] xCount[=roubles]. */
    public static List<String> dump(GridInventory grid) {
        List<String> lines = new ArrayList<>();
        for (PlacedItem p : grid.getItems()) {
            ItemStack stack = p.getItem().getStack();
            lines.add(id(p) + "@" + p.getGridX() + "," + p.getGridY() + " " + p.getItem().getWidth() + "x"
                    + p.getItem().getHeight() + (p.getItem().isRotated() ? "R" : "") + " x" + stack.getCount()
                    + (stack.has(ModDataComponents.RUB_AMOUNT.get()) ? "=" + roubles(p) : ""));
        }
        lines.sort(null);
        return lines;
    }

    /** Lines naming what the character wears and carries, worn grids included. */
    public static List<String> dump(CharacterData c, Host host) {
        List<String> lines = new ArrayList<>();
        for (EquipmentSlotType t : EquipmentSlotType.values()) {
            EquipmentSlotData s = c.getSlot(t);
            if (s == null || s.isEmpty()) continue;
            lines.add(t + "=" + id(s.getItem()));
            if (GroundContainerUtil.isContainer(s.getItem().getItem().getStack())) {
                lines.add(t + " holds " + dump(GroundContainerUtil.getInventory(s.getItem().getItem().getStack(),
                        host.player().registryAccess())));
            }
        }
        for (int i = 0; i < c.getPocketInventory().size(); i++) {
            PlacedItem p = c.getPocketInventory().getItem(i);
            if (p != null) lines.add("pocket" + i + "=" + id(p) + " x" + p.getItem().getStack().getCount());
        }
        return lines;
    }

    /** The client's copies of the stash and the character show what the server holds. */
    public static void assertClientSynced(Host host) {
        StashData server = host.player().getData(ModAttachments.STASH.get());
        assertEquals(dump(server.getStash()), dump(ClientPlayerData.getStash().getStash()), "client stash");
        assertEquals(dump(character(host), host), dump(ClientPlayerData.getCharacter(), host), "client character");
    }
}
