package syvilor.client.screen;

import java.util.UUID;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.GridItemSizeRegistry;
import syvilor.inventory.grid.PlacedItem;
import syvilor.network.character.SyncCharacterPacket;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;
import standin.host.Host;

/** Shared steps of T8's tests: a fresh character in the hub, other players online, points of drawn texts. */
public final class HubTestSupport {

    private HubTestSupport() {}

    /** Logs a new player in with this operator level, chooses USEC on the faction screen and gets to the hub. */
    public static Host hub(String name, int opLevel) throws Exception {
        Host host = Host.boot(false);
        host.login(name, opLevel);
        toHub(host);
        return host;
    }

    /**
     * Another player logs in from the host's client (join NAME), chooses USEC and gets to the hub; the player the
     * client played stays online, and the client plays this one now.
     */
    public static ServerPlayer joined(Host host, String name) {
        host.run("join " + name);
        toHub(host);
        return host.player();
    }

    private static void toHub(Host host) {
        host.tick(1);
        click(host, "USEC");
        host.tick(2);
        // The early-access note shows once per run, over the hub.
        if (Minecraft.getInstance().screen instanceof EarlyAccessAlphaScreen) {
            click(host, "CONTINUE");
            host.tick(1);
        }
        if (!(Minecraft.getInstance().screen instanceof SafeZoneHubScreen)) {
            throw new IllegalStateException(String.join("\n", host.screenText()));
        }
    }

    /** Another player joins the server, one with no client in this process (a remote player). */
    public static ServerPlayer otherPlayer(Host host, String name) {
        ServerPlayer other = new ServerPlayer(host.server(), host.server().overworld(), new GameProfile(UUID.randomUUID(), name));
        host.server().getPlayerList().placeNewPlayer(new Connection(false), other);
        return other;
    }

    /**
     * Puts the gun on the player's sling and makes it the weapon in hand, then sends the character to the
     * client, as the server's equip handlers do.
     */
    public static void holdWeapon(Host host, ItemStack gun) {
        ServerPlayer player = host.player();
        CharacterData character = player.getData(ModAttachments.CHARACTER.get());
        GridItemSizeRegistry.ItemSize size = GridItemSizeRegistry.getSize(gun);
        character.getSlot(EquipmentSlotType.ON_SLING).setItem(new PlacedItem(new GridItem(gun, size.width(), size.height())));
        character.setActiveWeaponSlot(EquipmentSlotType.ON_SLING);
        PacketDistributor.sendToPlayer(player, new SyncCharacterPacket(character.saveNBT(player.registryAccess())));
    }

    /** Clicks the first text the open screen (or HUD) draws that equals this one, at its point. */
    public static void click(Host host, String text) {
        host.run("click " + at(host, text));
    }

    /** The middle "X Y" of the first text equal to this one, from the point print shows it at. */
    public static String at(Host host, String text) {
        for (String line : host.screenText()) {
            String[] parts = line.trim().split("  ", 2);
            if (parts.length == 2 && parts[1].equals(text)) {
                String[] xy = parts[0].split(",");
                int halfWidth = Minecraft.getInstance().font.width(text) / 2;
                return (Integer.parseInt(xy[0]) + halfWidth) + " " + (Integer.parseInt(xy[1]) + 4);
            }
        }
        throw new IllegalStateException("\"" + text + "\" is not drawn:\n" + String.join("\n", host.screenText()));
    }

    /** Clicks the first text equal to this one that is drawn after the text equal to that one (a card's or a row's button). */
    public static void clickAfter(Host host, String after, String text) {
        boolean seen = false;
        for (String line : host.screenText()) {
            String[] parts = line.trim().split("  ", 2);
            if (parts.length != 2) continue;
            if (parts[1].equals(after)) {
                seen = true;
            } else if (seen && parts[1].equals(text)) {
                String[] xy = parts[0].split(",");
                int halfWidth = Minecraft.getInstance().font.width(text) / 2;
                host.run("click " + (Integer.parseInt(xy[0]) + halfWidth) + " " + (Integer.parseInt(xy[1]) + 4));
                return;
            }
        }
        throw new IllegalStateException("No \"" + text + "\" after \"" + after + "\":\n" + String.join("\n", host.screenText()));
    }

    /** Clicks into the text box at this point, selects all it holds (Ctrl+A) and types the text in its place. */
    public static void retype(Host host, String point, String text) {
        host.run("click " + point);
        host.run("key LEFT_CONTROL down");
        host.run("key A");
        host.run("key LEFT_CONTROL up");
        host.run("type " + text);
    }

    /** Whether any drawn text contains this one. */
    public static boolean shows(Host host, String text) {
        return host.screenText().stream().anyMatch(l -> l.contains(text));
    }
}
