package syvilor.raid;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.character.CharacterSide;
import syvilor.config.MatchConfig;
import syvilor.config.ScavAiConfigManager;
import syvilor.entity.CorpseEntity;
import syvilor.event.RaidGameplayEvents;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.network.character.CreateCharacterPacket;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import standin.host.Host;

/** Shared steps of T6's raid, lobby and scav tests, each done as the player does it. */
public final class RaidTestSupport {

    private RaidTestSupport() {}

    /** Logs a new player in and creates the character: USEC on the faction screen, then CONTINUE (first time) to the hub. */
    public static Host newCharacter(String name) throws Exception {
        Host host = Host.boot(false);
        host.login(name);
        host.tick(1);
        click(host, "USEC");
        host.tick(1);
        if (shows(host, "CONTINUE")) {
            click(host, "CONTINUE");
            host.tick(1);
        }
        return host;
    }

    /** Clicks the last text on the open screen that reads so. */
    public static void click(Host host, String text) {
        clickBelow(host, text, 0);
    }

    /** Clicks that many pixels below the last text on the open screen that reads so (e.g. the box under its label). */
    public static void clickBelow(Host host, String text, int by) {
        String point = null;
        for (String line : host.screenText()) {
            String[] parts = line.trim().split("\\s+", 2);
            if (parts.length == 2 && parts[0].matches("-?\\d+,-?\\d+") && parts[1].equals(text)) point = parts[0];
        }
        if (point == null) throw new AssertionError("No \"" + text + "\" on " + host.screenText());
        String[] xy = point.split(",");
        host.run("click " + (Integer.parseInt(xy[0]) + 1) + " " + (Integer.parseInt(xy[1]) + 1 + by));
    }

    /** Whether the open screen shows this text. */
    public static boolean shows(Host host, String text) {
        return host.screenText().stream().anyMatch(line -> line.endsWith("  " + text));
    }

    /** From the hub's play tab: the map's row, START RAID, then START RAID in the lobby; ticks until in the raid. */
    public static void deploy(Host host, String map) {
        awaitInstance(host, map);
        click(host, "ui.syvilor.play.map." + map + ".name");
        click(host, "ui.syvilor.play.start_raid");
        host.tick(1);
        click(host, "START RAID");
        host.tickUntil(() -> RaidGameplayEvents.isRaidDimension(host.player().level()));
    }

    /** Another player joins, as a connected client would, and creates a USEC character; the host has no client for it. */
    public static ServerPlayer secondPlayer(Host host, String name) {
        MinecraftServer server = host.server();
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), name));
        server.getPlayerList().placeNewPlayer(new Connection(true), player);
        send(player, new CreateCharacterPacket(CharacterSide.USEC));
        return player;
    }

    /** What the player's client sends: the server's handler of the payload takes it from that player. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> void send(ServerPlayer player, T payload) {
        NetworkRegistry.Entry<T> entry = (NetworkRegistry.Entry<T>) NetworkRegistry.get(PacketFlow.SERVERBOUND, payload.type().id());
        entry.handler().handle(payload, new IPayloadContext() {
            @Override
            public Player player() {
                return player;
            }

            @Override
            public PacketFlow flow() {
                return PacketFlow.SERVERBOUND;
            }

            @Override
            public CompletableFuture<Void> enqueueWork(Runnable task) {
                task.run();
                return CompletableFuture.completedFuture(null);
            }
        });
        // What the server sent the host's client meanwhile reaches it now.
        Minecraft.getInstance().runAllTasks();
    }

    /** Ticks until the map has a free instance: one an earlier raid left may still be resetting. */
    public static void awaitInstance(Host host, String map) {
        host.tickUntil(() -> RaidInstanceManager.getAvailableInstance(host.server(), map) != null);
    }

    /**
     * Ticks until the instances this test's raids left are reset (40 ticks, then the template restore up to 600
     * more), so that later tests find the pool as this one found it.
     */
    public static void settle(Host host) {
        host.tick(641);
    }

    /** Walks the player to the point, as its movement would. */
    public static void walkTo(ServerPlayer player, net.minecraft.core.BlockPos pos) {
        player.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
    }

    /** The first extraction point of the player's zone with this requirement. */
    public static ExtractionPoint extraction(ServerPlayer player, ExtractionRequirement requirement) {
        for (ExtractionPoint point : player.getData(ModAttachments.PLAYER_ZONE.get()).getExtractions()) {
            if (point.getRequirement() == requirement) return point;
        }
        throw new AssertionError("No " + requirement + " extraction in " + player.getData(ModAttachments.PLAYER_ZONE.get()));
    }

    /** Puts the item into the player's pocket, as if picked up in the raid. */
    public static void putInPocket(ServerPlayer player, int pocket, ItemStack stack) {
        character(player).getPocketInventory().setItem(pocket, new PlacedItem(new GridItem(stack, 1, 1)));
    }

    /** Sets a match setting as the admin's config tab does; returns the value it had. */
    public static String setOption(String key, String value) {
        for (MatchConfig.ConfigOption option : MatchConfig.getOptions()) {
            if (!option.key().equals(key)) continue;
            String old = option.getter().get();
            option.setter().accept(value);
            return old;
        }
        throw new AssertionError("No option " + key);
    }

    /** Sets a scav AI tuning value as the admin's config tab does; returns the value it had. */
    public static String setScavAiOption(String key, String value) {
        for (MatchConfig.ConfigOption option : ScavAiConfigManager.getOptions()) {
            if (!option.key().equals(key)) continue;
            String old = option.getter().get();
            option.setter().accept(value);
            return old;
        }
        throw new AssertionError("No option " + key);
    }

    /** The corpse of the named player in the level. */
    public static CorpseEntity corpseOf(ServerLevel level, String name) {
        for (Entity entity : level.getAllEntities()) {
            if (entity instanceof CorpseEntity corpse && corpse.getCorpseLabel().equals(name)) return corpse;
        }
        throw new AssertionError("No corpse of " + name + " in " + level.dimension());
    }

    public static CharacterData character(ServerPlayer player) {
        return player.getData(ModAttachments.CHARACTER.get());
    }

    /** The chat lines the player got. */
    public static List<String> chat(ServerPlayer player) {
        return player.getSystemMessages().stream().map(m -> m.message().getString()).toList();
    }
}
