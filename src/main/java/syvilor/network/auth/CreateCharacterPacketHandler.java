/*
 * Creates a new character on the server when the client asks for one, or re-syncs an existing one,
 * and then moves the client to the next screen. The queued task reads the character and stash
 * attachments and sets the created flag and side. It applies the starter kit to both attachments,
 * equips a dogtag that matches the chosen side, and records the starting discoveries. It then
 * sends the stash, sends the character to the owner and to players tracking them, and may move the
 * player to another dimension before opening the hub. The helpers below share only the player and
 * character objects passed in.
 */
package syvilor.network.auth;

import syvilor.attachments.ModAttachments;
import syvilor.character.CharacterData;
import syvilor.character.CharacterSide;
import syvilor.character.starter.StarterKitManager;
import syvilor.discovery.StarterDiscovery;
import syvilor.inventory.equipment.EquipmentSlotData;
import syvilor.inventory.equipment.EquipmentSlotType;
import syvilor.inventory.grid.GridItem;
import syvilor.inventory.grid.PlacedItem;
import syvilor.items.ModItems;
import syvilor.items.tool.DogtagItem;
import syvilor.network.character.CharacterSyncUtil;
import syvilor.network.character.CreateCharacterPacket;
import syvilor.network.character.SyncCharacterPacket;
import syvilor.network.stash.SyncStashPacket;
import syvilor.reputation.ReputationData;
import syvilor.stash.StashData;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a new character server-side, syncs it, teleports the player into the safe zone
 * on dedicated servers, and opens the hub screen. Any exception is logged and the
 * faction screen is reopened on the client.
 */
public class CreateCharacterPacketHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger(CreateCharacterPacketHandler.class);
    /**
     * Resolved through server.getLevel on each creation; when that dimension is not loaded the
     * lookup yields null and the teleport is skipped.
     */
    private static final ResourceKey<Level> SAFE_ZONE_KEY = ResourceKey.create(
            Registries.DIMENSION,
            ResourceLocation.fromNamespaceAndPath("syvilor", "safe_zone"));

    /**
     * The player is read from the context before queuing, but all reads and changes happen inside
     * enqueueWork on the server thread.
     */
    public static void handle(CreateCharacterPacket packet, IPayloadContext context) {
        ServerPlayer player = (ServerPlayer) context.player();
        context.enqueueWork(() -> {
            try {
                CharacterData character = player.getData(ModAttachments.CHARACTER.get());
                StashData stash = player.getData(ModAttachments.STASH.get());

                // A repeated create request for an existing character only re-syncs and opens the
                // hub, so the packet's side is ignored and the starter kit is never applied twice.
                if (character.isCreated()) {
                    syncCharacterAndOpenHub(player, character);
                    return;
                }

                // The flag is set before the kit steps run, so if a later step throws, the catch
                // reopens the faction screen while the character already counts as created.
                character.setCreated(true);
                // The side has to be set before equipStarterDogtag, which picks the BEAR or USEC
                // dogtag item from it.
                character.setSide(packet.side());

                StarterKitManager.apply(character, stash);
                equipStarterDogtag(player, character);
                StarterDiscovery.discoverStartingKit(player);

                // The starter kit writes into the stash, so the whole stash grid is serialised and
                // pushed to the client before the character sync.
                CompoundTag stashTag = stash.getStash().saveNBT(player.registryAccess());
                PacketDistributor.sendToPlayer(player, new SyncStashPacket(stashTag));

                syncCharacter(player, character);

                // Only dedicated servers move the player; on an integrated server the player stays
                // where they are.
                ServerLevel safeZone = player.server.getLevel(SAFE_ZONE_KEY);
                if (!isSingleplayerServer(player) && safeZone != null) {
                    player.teleportTo(safeZone, -328.0, 71.0, -203.0, 0f, 0f);
                }
                PacketDistributor.sendToPlayer(player, new OpenHubScreenPacket());
            } catch (Exception e) {
                LOGGER.error("Failed to create character for {}", player.getGameProfile().getName(), e);
                PacketDistributor.sendToPlayer(player, new OpenFactionScreenPacket());
            }
        });
    }

    private static void syncCharacterAndOpenHub(ServerPlayer player, CharacterData character) {
        syncCharacter(player, character);
        PacketDistributor.sendToPlayer(player, new OpenHubScreenPacket());
    }

    /**
     * The character is saved into a fresh tag for the owner's own view, and broadcastToTrackers
     * separately updates other players who can see this one.
     */
    private static void syncCharacter(ServerPlayer player, CharacterData character) {
        CompoundTag characterTag = new CompoundTag();
        character.save(characterTag, player.registryAccess());
        PacketDistributor.sendToPlayer(player, new SyncCharacterPacket(characterTag));
        CharacterSyncUtil.broadcastToTrackers(player, character);
    }

    /**
     * True on an integrated server, such as a singleplayer world, because isDedicatedServer is
     * false there.
     */
    private static boolean isSingleplayerServer(ServerPlayer player) {
        return !player.server.isDedicatedServer();
    }

    /**
     * Returns early when the character has no dogtag slot or the slot already holds an item, so an
     * existing dogtag is never replaced.
     */
    private static void equipStarterDogtag(ServerPlayer player, CharacterData character) {
        EquipmentSlotData dogtagSlot = character.getSlot(EquipmentSlotType.DOGTAG);
        if (dogtagSlot == null || !dogtagSlot.isEmpty()) return;

        Item dogtagItem = character.getSide() == CharacterSide.BEAR
                ? ModItems.BEAR_DOGTAG.get() : ModItems.USEC_DOGTAG.get();
        ReputationData rep = player.getData(ModAttachments.REPUTATION.get());
        // Falls back to level 1 when the player has no reputation data.
        int level = rep != null ? rep.getLevel() : 1;
        // The timestamp uses the server's local clock, formatted as "yyyy-MM-dd HH:mm" (for
        // example 2024-03-05 14:07).
        ItemStack dogtag = DogtagItem.create(dogtagItem,
                player.getGameProfile().getName(),
                level,
                character.getSide().name(),
                "", "",
                LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")),
                0);
        // The dogtag occupies a single 1x1 cell in the slot.
        dogtagSlot.setItem(new PlacedItem(new GridItem(dogtag, 1, 1)));
    }
}
