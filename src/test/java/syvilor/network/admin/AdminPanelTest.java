package syvilor.network.admin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static syvilor.client.screen.HubTestSupport.at;
import static syvilor.client.screen.HubTestSupport.click;
import static syvilor.client.screen.HubTestSupport.hub;
import static syvilor.client.screen.HubTestSupport.otherPlayer;
import static syvilor.client.screen.HubTestSupport.retype;
import static syvilor.client.screen.HubTestSupport.shows;

import java.nio.file.Files;
import java.nio.file.Path;

import syvilor.attachments.ModAttachments;
import syvilor.ban.BanManager;
import syvilor.character.starter.StarterKitConfigManager;
import syvilor.client.screen.AdminPanelScreen;
import syvilor.client.screen.AdminStashViewScreen;
import syvilor.component.ModDataComponents;
import syvilor.config.LootTableConfigManager;
import syvilor.config.MatchConfig;
import syvilor.config.ScavSpawnConfigManager;
import syvilor.gui.trade.TraderData;
import syvilor.hideout.CraftingConfigManager;
import syvilor.hideout.HideoutData;
import syvilor.hideout.HideoutModuleType;
import syvilor.inventory.grid.GridInventory;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.loot.LootContainerType;
import syvilor.reputation.ReputationData;
import syvilor.trade.BarterConfigManager;
import syvilor.trade.TraderOfferManager;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.network.PacketDistributor;
import org.junit.jupiter.api.Test;
import standin.host.Host;

/** Job 32: the admin panel, opened from the hub by an operator, acting on another player and on the config. */
class AdminPanelTest {

    private static int rubles(ServerPlayer player) {
        int total = 0;
        for (PlacedItem p : player.getData(ModAttachments.STASH.get()).getStash().getItems()) {
            if (p.getItem().getStack().is(ModItems.RUB.get())) total += p.getItem().getStack().getOrDefault(ModDataComponents.RUB_AMOUNT.get(), 0);
        }
        return total;
    }

    private static boolean told(ServerPlayer player, String text) {
        return player.getSystemMessages().stream().anyMatch(m -> m.message().getString().contains(text));
    }

    @Test
    void anOperatorActsOnAPlayerAndChangesTheConfigFromThePanel() throws Exception {
        Host host = hub("Admin32", 2);
        ServerPlayer target = otherPlayer(host, "Target32");
        target.moveTo(40.5, 0, -12.5, 0f, 0f);
        target.setHealth(5f);

        click(host, "ADMIN");
        host.tick(1);
        assertInstanceOf(AdminPanelScreen.class, Minecraft.getInstance().screen);
        click(host, "Target32");
        int before = rubles(target);

        click(host, "+100K");
        retype(host, "352 312", "12");                        // the level box
        click(host, "ตั้งเลเวล");
        retype(host, "352 336", "500");                       // the XP box
        click(host, "ให้ XP");
        retype(host, "352 360", "2.5");                       // the reputation box
        click(host, "ให้ Reputation");
        retype(host, at(host, "syvilor:akm"), "syvilor:ak74"); // the item id box, by its hint
        click(host, "ให้ไอเทม");
        click(host, "รักษาเต็ม");
        click(host, "เรียกมา");
        click(host, "Creative");
        host.run("click " + above(at(host, "ส่งข้อความ"), 24)); // the message box, right above its send button
        host.run("type Meet at the gate");
        click(host, "ส่งข้อความ");
        host.tick(1);

        ReputationData rep = target.getData(ModAttachments.REPUTATION.get());
        assertEquals(before + 100_000, rubles(target));
        assertEquals(12, rep.getLevel());
        assertEquals(ReputationData.getCumulativeXpForLevel(12) + 500, rep.getXp());
        assertEquals(2.5f, rep.getReputation(), 0.001f);
        assertTrue(target.getData(ModAttachments.STASH.get()).getStash().getItems().stream()
                .anyMatch(p -> p.getItem().getStack().is(ModItems.AK74.get())));
        assertEquals(target.getMaxHealth(), target.getHealth());
        assertEquals(host.player().position(), target.position());
        assertEquals(GameType.CREATIVE, target.gameMode.getGameModeForPlayer());
        assertTrue(told(target, "Meet at the gate"));

        click(host, "ฆ่า");
        assertTrue(target.isDeadOrDying());
        click(host, "Kick");
        assertNull(host.server().getPlayerList().getPlayer(target.getUUID()));

        // Ban another player; the Bans tab lifts it again.
        ServerPlayer cheat = otherPlayer(host, "Cheat32");
        click(host, "⟳ รีเฟรช");
        click(host, "Cheat32");
        retype(host, "352 474", "aimbot");                    // the ban reason box
        click(host, "BAN");
        assertNull(host.server().getPlayerList().getPlayer(cheat.getUUID()));
        assertEquals("aimbot", BanManager.getBan(cheat.getUUID()).reason());
        click(host, "แบน");
        host.run("click " + onRow(host, "Cheat32", "ปลดแบน"));
        assertFalse(BanManager.isBanned(cheat.getUUID()));

        // Config: one step up on the first row, then apply; the value is saved to match.toml.
        int teams = MatchConfig.getMaxTeamsPerInstance();
        try {
            click(host, "Config");
            click(host, "+");                                 // the first row's + and apply
            click(host, "ใช้");
            assertEquals(teams + 1, MatchConfig.getMaxTeamsPerInstance());
            assertTrue(Files.readString(Path.of("world/serverconfig/syvilor/match.toml")).contains("maxTeamsPerInstance = " + (teams + 1)));
        } finally {
            MatchConfig.applyOption("maxTeamsPerInstance", String.valueOf(teams));
            MatchConfig.saveConfig();
        }
    }

    @Test
    void theServerRefusesPanelActionsFromPlayersBelowOperatorLevelTwo() throws Exception {
        Host host = hub("Cheater32", 0);
        ServerPlayer player = host.player();
        int before = rubles(player);
        // What the panel's +1M sends, from a client whose player is no operator.
        PacketDistributor.sendToServer(new AdminActionPacket(AdminActionPacket.AdminActionType.GIVE_MONEY,
                player.getUUID(), "RUB", "", 1_000_000));
        assertEquals(before, rubles(player));
        assertTrue(told(player, "คุณไม่มีสิทธิ์ใช้งาน Admin Panel"));
    }

    @Test
    void theStashViewRemovesAPlayersItemAndTheCharacterViewShowsTheirGear() throws Exception {
        Host host = hub("Keeper32", 2);
        ServerPlayer target = otherPlayer(host, "Hoarder32");
        GridInventory stash = target.getData(ModAttachments.STASH.get()).getStash();
        stash.placeItem(new PlacedItem(new GridItem(new ItemStack(ModItems.AK74.get()), 5, 2), 0, 0));
        click(host, "ADMIN");
        click(host, "Hoarder32");
        click(host, "ดู Stash");
        assertInstanceOf(AdminStashViewScreen.class, Minecraft.getInstance().screen);
        // The stash grid's first cell (11 columns of 30 px, centred, from y 40).
        host.run("click " + ((Minecraft.getInstance().screen.width - 11 * 30) / 2 + 15) + " 55 right");
        assertNull(stash.getItemAt(0, 0));

        // The character view lists the side and what each slot holds.
        click(host, "BACK");
        click(host, "Keeper32");
        click(host, "ดูตัวละคร");
        assertTrue(shows(host, "Side: USEC"));
        assertTrue(shows(host, "item.syvilor.usec_dogtag"));
    }

    @Test
    void theHideoutViewRaisesTheStashButKeepsRowsThatHoldItems() throws Exception {
        Host host = hub("Builder32", 2);
        ServerPlayer target = otherPlayer(host, "Owner32");
        click(host, "ADMIN");
        click(host, "Owner32");
        click(host, "ดู Hideout");
        HideoutData hideout = target.getData(ModAttachments.HIDEOUT.get());
        GridInventory stash = target.getData(ModAttachments.STASH.get()).getStash();
        int level = hideout.getModuleLevel(HideoutModuleType.STASH);

        host.run("click " + onRow(host, "Stash", "+"));
        assertEquals(level + 1, hideout.getModuleLevel(HideoutModuleType.STASH));
        assertEquals(44, stash.getHeight());

        // An item in a row only the bigger stash has: the stash cannot go back down.
        stash.placeItem(new PlacedItem(new GridItem(new ItemStack(ModItems.AK74.get()), 5, 2), 0, 40));
        host.run("click " + onRow(host, "Stash", "-"));
        assertEquals(level + 1, hideout.getModuleLevel(HideoutModuleType.STASH));
        assertEquals(44, stash.getHeight());
    }

    @Test
    void aStarterKitsMoneyIsWhatNewCharactersOfThatSideGet() throws Exception {
        Host host = hub("Quartermaster32", 2);
        try {
            click(host, "ADMIN");
            click(host, "Kit");
            click(host, "USEC");
            retype(host, "382 72", "2345678");                // the kit's money box
            click(host, "ตั้งเงิน ₽");
            assertEquals(2_345_678, StarterKitConfigManager.get("USEC").money());
            // Ten digits, as the box takes them, but past what an int holds: refused, the kit keeps its money.
            retype(host, "382 72", "9999999999");
            click(host, "ตั้งเงิน ₽");
            assertEquals(2_345_678, StarterKitConfigManager.get("USEC").money());

            hub("Recruit32", 0);
            assertEquals(2_345_678, rubles(host.player()));
        } finally {
            StarterKitConfigManager.resetFaction("USEC");
        }
    }

    @Test
    void theTableTabsChangeTradersBartersRecipesSpawnsAndLootAndUndoThem() throws Exception {
        Host host = hub("Designer32", 2);
        click(host, "ADMIN");

        // Trader offers: the first offer the panel lists gets a new price.
        click(host, "Trade");
        TraderData.Offer offer = TraderData.getAll().get(0).sells().get(0);
        String itemId = BuiltInRegistries.ITEM.getKey(offer.item().get()).toString();
        try {
            host.run("click 60 124");                         // its row
            retype(host, "290 88", "777");                    // the new price box
            click(host, "ตั้งราคา");
            assertEquals(777, price(itemId));
        } finally {
            TraderOfferManager.setPrice("prapor", "SELL", itemId, offer.priceRubles());
            TraderData.refresh();
        }

        // Barters: an item given for a chosen output, then the offer's remove button.
        click(host, "แลกของ");
        int barters = BarterConfigManager.getForTrader("prapor").size();
        // The first item to give and the first output: the top rows (from y 106) of the lists under their headings.
        host.run("click " + at(host, "ของที่ต้องให้ (คลิกเพิ่ม)").split(" ")[0] + " 111");
        host.run("click " + at(host, "จะได้ (คลิกเลือก)").split(" ")[0] + " 111");
        click(host, "เพิ่ม Recipe");
        assertEquals(barters + 1, BarterConfigManager.getForTrader("prapor").size());
        host.run("click 245 " + (106 + barters * 40 + 10));   // the new row's remove end
        assertEquals(barters, BarterConfigManager.getForTrader("prapor").size());

        // Crafting: the first recipe takes 2 minutes instead of 1, until reset.
        click(host, "Craft");
        host.run("click 60 114");                             // the first recipe
        retype(host, "430 122", "2");                         // its duration box, in minutes
        click(host, "บันทึก Recipe");
        assertEquals(120, CraftingConfigManager.resolve("wb_ak74_mag").durationSeconds());
        click(host, "รีเซ็ตค่าเริ่มต้น");
        assertEquals(60, CraftingConfigManager.resolve("wb_ak74_mag").durationSeconds());

        // Scav spawns: one where the admin stands, then the nearest removed.
        click(host, "Scav");
        host.player().teleportTo(37.5, 64, -211.5);
        int spawns = ScavSpawnConfigManager.getPoints("skadowsky").size();
        click(host, "+ เพิ่ม");
        assertEquals(spawns + 1, ScavSpawnConfigManager.getPoints("skadowsky").size());
        assertTrue(ScavSpawnConfigManager.getPoints("skadowsky").contains(new BlockPos(37, 64, -212)));
        click(host, "- ลบใกล้สุด");
        assertFalse(ScavSpawnConfigManager.getPoints("skadowsky").contains(new BlockPos(37, 64, -212)));
        assertEquals(spawns, ScavSpawnConfigManager.getPoints("skadowsky").size());

        // Loot tables: the weapon crate's first entry removed and saved, then the default back.
        click(host, "Tbl");
        int entries = LootTableConfigManager.getTable(LootContainerType.WEAPON_CRATE).size();
        click(host, "ลบ");                                    // the first entry's remove button
        click(host, "บันทึก");
        assertEquals(entries - 1, LootTableConfigManager.getTable(LootContainerType.WEAPON_CRATE).size());
        click(host, "รีเซ็ต");
        assertEquals(entries, LootTableConfigManager.getTable(LootContainerType.WEAPON_CRATE).size());
    }

    private static int price(String itemId) {
        for (TraderData.Offer o : TraderData.getAll().get(0).sells()) {
            if (BuiltInRegistries.ITEM.getKey(o.item().get()).toString().equals(itemId)) return o.priceRubles();
        }
        throw new AssertionError(itemId + " is not sold");
    }

    /** The middle of the button with this label drawn on the line of the row with this name. */
    private static String onRow(Host host, String row, String button) {
        String y = null;
        for (String line : host.screenText()) {
            String[] parts = line.trim().split("  ", 2);
            if (parts.length < 2) continue;
            String[] xy = parts[0].split(",");
            if (parts[1].equals(row)) y = xy[1];
            else if (parts[1].equals(button) && xy[1].equals(y)) {
                return (Integer.parseInt(xy[0]) + Minecraft.getInstance().font.width(button) / 2) + " " + (Integer.parseInt(y) + 4);
            }
        }
        throw new IllegalStateException("No " + button + " on the row of " + row + ": " + host.screenText());
    }

    /** The point that far above the "X Y" point. */
    private static String above(String point, int by) {
        String[] xy = point.split(" ");
        return xy[0] + " " + (Integer.parseInt(xy[1]) - by);
    }
}
