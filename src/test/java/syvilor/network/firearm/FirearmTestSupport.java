package syvilor.network.firearm;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import syvilor.attachments.ModAttachments;
import syvilor.blocks.ModBlocks;
import syvilor.character.CharacterData;
import syvilor.character.data.ClientPlayerData;
import syvilor.client.preview.screen.ItemPreviewScreen;
import syvilor.client.screen.EarlyAccessAlphaScreen;
import syvilor.client.screen.SafeZoneHubScreen;
import syvilor.discovery.DiscoverySource;
import syvilor.discovery.ItemDiscoveryManager;
import syvilor.entity.ModEntities;
import syvilor.entity.ScavEntity;
import syvilor.event.RaidGameplayEvents;
import syvilor.gui.stash.StashScreen;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.firearm.FirearmItem;
import syvilor.medical.BodyPart;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.raid.ExitRaidPayload;
import syvilor.network.stash.SyncStashPacket;
import syvilor.raid.RaidTestSupport;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.host.Host;

/**
 * Shared steps of T4's weapon tests. A new USEC character's stash holds, at its bottom rows, the
 * starter M9A3s at 6,16, 8,16 and 0,17, empty M9A3 magazines at 10,16, 2,17 and 3,17, and three
 * stacks of 99 9x19 rounds at 4..6,17; the bayonet sits in the scabbard, the active weapon slot.
 */
public final class FirearmTestSupport {

    /** Rows the hub's stash is scrolled by (its bottom), so that the kit's last rows show. */
    public static final int SCROLL = 10;
    /** Equipment boxes and pocket 1 in the hub's gear tab. */
    public static final int HOLSTER_X = 230, HOLSTER_Y = 310, SLING_X = 110, SLING_Y = 310;
    public static final int POCKET1_X = 357, POCKET_Y = 215;

    private FirearmTestSupport() {}

    /** Logs a new player in and creates a USEC character on the faction screen; the hub opens. */
    public static Host newUsec(String name) throws Exception {
        Host host = Host.boot(false);
        host.login(name);
        host.tick(1);
        clickText(host, "USEC");
        host.tick(1);
        // The early-access note shows once a run, over the first hub.
        if (Minecraft.getInstance().screen instanceof EarlyAccessAlphaScreen) clickText(host, "CONTINUE");
        assertInstanceOf(SafeZoneHubScreen.class, Minecraft.getInstance().screen);
        return host;
    }

    /** Opens the hub's gear tab and scrolls its stash to the bottom rows. */
    public static void gearTab(Host host) {
        clickText(host, "GEAR");
        host.run("scroll " + cellX(0) + " 200 -" + SCROLL);
        host.tick(1);
    }

    /** Screen x of the middle of stash column gx. */
    public static int cellX(int gx) {
        return 605 + gx * 30 + 15;
    }

    /** Screen y of the middle of stash row gy in the hub, scrolled by SCROLL. */
    public static int cellY(int gy) {
        return 90 + (gy - SCROLL) * 30 + 15;
    }

    public static void drag(Host host, int fromX, int fromY, int toX, int toY) {
        host.run("press " + fromX + " " + fromY);
        host.run("drag " + (fromX + toX) / 2 + " " + (fromY + toY) / 2);
        host.run("drag " + toX + " " + toY);
        host.run("release " + toX + " " + toY);
        host.tick(2);
    }

    /**
     * Escape opens the pause menu over the hub; its Back to Game button leaves every screen. The
     * player is then put on a spot of its own, facing south, clear of what other tests left at
     * the spawn.
     */
    public static void toGame(Host host) {
        host.run("key ESCAPE");
        clickText(host, "menu.returnToGame");
        assertTrue(Minecraft.getInstance().screen == null, () -> host.screenText().toString());
        ServerPlayer player = host.player();
        player.teleportTo(player.serverLevel(), 2000.5 + 64 * spot++, 0, 2000.5, 0, 0);
        host.tick(1);
    }

    private static int spot;

    /** Holds the modifiers and the key for a tick, as the game polls them, and lets go. */
    public static void hold(Host host, String key, String... modifiers) {
        for (String m : modifiers) host.run("key " + m + " down");
        host.run("key " + key + " down");
        host.tick(1);
        host.run("key " + key + " up");
        for (String m : modifiers) host.run("key " + m + " up");
        host.tick(1);
    }

    /** A mouse button held for a tick with no screen open. */
    public static void click(Host host, String button) {
        host.run("press 427 240 " + button);
        host.tick(1);
        host.run("release 427 240 " + button);
        host.tick(1);
    }

    /**
     * Puts a known item (its default mods fitted) into the stash at that cell, as a grant would,
     * and sends the stash.
     */
    public static void give(Host host, Item item, int count, int x, int y) {
        give(host, FirearmItem.withDefaultMods(new ItemStack(item, count)), x, y);
    }

    /** Puts this stack, its item known, into the stash at that cell and sends the stash. */
    public static void give(Host host, ItemStack stack, int x, int y) {
        ServerPlayer player = host.player();
        GridInventory stash = player.getData(ModAttachments.STASH.get()).getStash();
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(stack.getItem());
        assertTrue(stash.placeItem(new PlacedItem(new GridItem(stack, size.width(), size.height()), x, y)));
        ItemDiscoveryManager.discoverItem(player, stack.getItem(), DiscoverySource.GRANT);
        PacketDistributor.sendToPlayer(player, new SyncStashPacket(stash.saveNBT(player.registryAccess())));
        host.tick(1);
    }

    /** Where the open screen draws the first text with this content: {x, y}. */
    public static int[] textAt(Host host, String text) {
        String line = host.screenText().stream().filter(l -> l.endsWith("  " + text)).findFirst()
                .orElseThrow(() -> new AssertionError(text + " not shown: " + host.screenText()));
        String[] point = line.trim().split("\\s+")[0].split(",");
        return new int[] {Integer.parseInt(point[0]), Integer.parseInt(point[1])};
    }

    /** Clicks a little inside the start of the first text the open screen draws with this content. */
    public static void clickText(Host host, String text) {
        int[] at = textAt(host, text);
        host.run("click " + (at[0] + 10) + " " + (at[1] + 4));
        host.tick(1);
    }

    /** Screen y of the middle of stash row gy on the standalone stash screen, scrolled by SCROLL. */
    public static int rowY(int gy) {
        return 50 + (gy - SCROLL) * 30 + 15;
    }

    /**
     * From the hub: back in the game, F on a stash block two blocks ahead opens the stash screen,
     * scrolled to the bottom rows; the item menu of the item at that cell inspects it.
     */
    public static void inspectAtStashBlock(Host host, int gx, int gy) {
        toGame(host);
        ServerPlayer player = host.player();
        BlockPos pos = BlockPos.containing(player.getEyePosition().add(player.getLookAngle().scale(2)));
        player.serverLevel().setBlockAndUpdate(pos, ModBlocks.STASH_BLOCK.get().defaultBlockState());
        host.tick(2);
        host.run("key F");
        host.tick(2);
        assertInstanceOf(StashScreen.class, Minecraft.getInstance().screen);
        host.run("scroll " + cellX(0) + " 200 -" + SCROLL);
        host.run("click " + cellX(gx) + " " + rowY(gy) + " right");
        host.tick(1);
        clickText(host, "INSPECT");
        assertInstanceOf(ItemPreviewScreen.class, Minecraft.getInstance().screen);
    }

    /** The middle of the inspect screen's mod slot under this label (as the screen draws it). */
    public static int[] modSlot(Host host, String label) {
        int[] at = textAt(host, label);
        return new int[] {at[0] + 16, at[1] + 18};
    }

    /** From the hub's play tab: the Customs map, its lobby's START RAID; waits until the player is in the raid. */
    public static void deployToCustoms(Host host) {
        clickText(host, "ui.syvilor.play.map.customs.name");
        clickText(host, "ui.syvilor.play.start_raid");
        host.tick(1);
        clickText(host, "START RAID");
        host.tickUntil(() -> RaidGameplayEvents.isRaidDimension(host.player().level())
                && Minecraft.getInstance().player.level().dimension().equals(host.player().level().dimension()));
        host.tick(1);
    }

    /**
     * Leaves the raid (the pause menu's LEAVE RAID) and waits until its instance is reset, so that no
     * raid of this test goes on in later ones.
     */
    public static void leaveRaid(Host host) {
        PacketDistributor.sendToServer(new ExitRaidPayload());
        RaidTestSupport.settle(host);
    }

    /** Puts a known item into a pocket, as a grant would, and sends the pockets. */
    public static void givePocket(Host host, Item item, int slot) {
        ServerPlayer player = host.player();
        CharacterData character = character(host);
        character.getPocketInventory().setItem(slot, new PlacedItem(new GridItem(new ItemStack(item), 1, 1), 0, 0));
        ItemDiscoveryManager.discoverItem(player, item, DiscoverySource.GRANT);
        CharacterSyncUtil.syncPockets(player, character);
        host.tick(1);
    }

    public static CharacterData character(Host host) {
        return host.player().getData(ModAttachments.CHARACTER.get());
    }

    /** The server's stack in that equipment slot, or EMPTY. */
    public static ItemStack equipped(Host host, EquipmentSlotType type) {
        EquipmentSlotData slot = character(host).getSlot(type);
        return slot == null || slot.isEmpty() ? ItemStack.EMPTY : slot.getItem().getItem().getStack();
    }

    /** The client's copy of the stack in that equipment slot, or EMPTY. */
    public static ItemStack clientEquipped(EquipmentSlotType type) {
        EquipmentSlotData slot = ClientPlayerData.getCharacter().getSlot(type);
        return slot == null || slot.isEmpty() ? ItemStack.EMPTY : slot.getItem().getItem().getStack();
    }

    public static FirearmItem gun(ItemStack stack) {
        return (FirearmItem) stack.getItem();
    }

    /** Ticks until the client's copy of the weapon in that slot has finished its reload. */
    public static void awaitReloaded(Host host, EquipmentSlotType type) {
        host.tickUntil(() -> {
            ItemStack stack = clientEquipped(type);
            return !stack.isEmpty() && !gun(stack).isReloading(stack);
        });
    }

    /**
     * A new USEC whose starter M9A3 is drawn from the holster, fed through the gear tab as a player
     * feeds it: 17 rounds loaded into the magazine at 2,17, the gun equipped from 0,17, the magazine
     * dropped on the holstered gun (16 in it, 1 chambered); then back in the game with key 1.
     */
    public static Host armedM9A3(String name) throws Exception {
        Host host = newUsec(name);
        gearTab(host);
        drag(host, cellX(4), cellY(17), cellX(2), cellY(17));
        drag(host, cellX(0), cellY(17), HOLSTER_X, HOLSTER_Y);
        drag(host, cellX(2), cellY(17), HOLSTER_X, HOLSTER_Y);
        awaitReloaded(host, EquipmentSlotType.HOLSTER);
        toGame(host);
        hold(host, "1");
        // The hand's draw (after the holster of a bayonet the server's once-a-second check may have drawn
        // meanwhile) holds the trigger for up to 36 ticks.
        host.tick(40);
        assertTrue(character(host).getActiveWeaponSlot() == EquipmentSlotType.HOLSTER);
        return host;
    }

    /**
     * A new USEC with this MP5 (its 4x2 given at 7,17) on the sling, drawn with key 2, fed with a
     * 30-round magazine (given at 0,18) loaded from the starter rounds: 29 in it, 1 chambered.
     */
    public static Host armedMp5(String name, ItemStack mp5) throws Exception {
        Host host = newUsec(name);
        give(host, mp5, 7, 17);
        give(host, ModItems.MP5_MAG_30.get(), 1, 0, 18);
        gearTab(host);
        drag(host, cellX(4), cellY(17), cellX(0), cellY(18));
        drag(host, cellX(7), cellY(17), SLING_X, SLING_Y);
        drag(host, cellX(0), cellY(18), SLING_X, SLING_Y);
        awaitReloaded(host, EquipmentSlotType.ON_SLING);
        toGame(host);
        hold(host, "2");
        // The hand's draw (after the holster of a bayonet the server's once-a-second check may have drawn
        // meanwhile) holds the trigger for up to 36 ticks.
        host.tick(40);
        assertTrue(character(host).getActiveWeaponSlot() == EquipmentSlotType.ON_SLING);
        return host;
    }

    /** A scav standing that far straight ahead of the player, facing it. */
    public static ScavEntity scavAhead(Host host, double distance) {
        ServerPlayer player = host.player();
        ScavEntity scav = new ScavEntity(ModEntities.SCAV.get(), player.level());
        Vec3 at = player.position().add(player.getLookAngle().multiply(1, 0, 1).normalize().scale(distance));
        scav.moveTo(at.x, at.y, at.z, player.getYRot() + 180, 0);
        player.level().addFreshEntity(scav);
        return scav;
    }

    /** What is left of the scav's body-part HP, all parts together. */
    public static float hp(ScavEntity scav) {
        float sum = 0;
        for (BodyPart part : BodyPart.values()) sum += scav.getBodyParts().get(part);
        return sum;
    }
}
