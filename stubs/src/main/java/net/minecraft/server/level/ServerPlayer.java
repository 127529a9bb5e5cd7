// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundGameEventPacket;
import net.minecraft.network.protocol.game.ClientboundOpenScreenPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentInternals;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * A player on the server. Messages sent to it are kept in order (getSystemMessages), with whether each
 * went to the action bar; its permission level is the server's operator level for its profile.
 */
public class ServerPlayer extends Player {
    /** NeoForge: the part of the persistent data that survives respawn. */
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";

    public final MinecraftServer server;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    public ServerGamePacketListenerImpl connection;
    private final List<SentMessage> systemMessages = new ArrayList<>();
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile gameProfile) {
        super(level, BlockPos.ZERO, 0.0F, gameProfile);
        this.server = server;
    }

    /** A message this player was sent, and whether it went to the action bar. */
    public record SentMessage(Component message, boolean overlay) {
    }

    public List<SentMessage> getSystemMessages() {
        return systemMessages;
    }

    public void sendSystemMessage(Component message) {
        sendSystemMessage(message, false);
    }

    public void sendSystemMessage(Component message, boolean overlay) {
        systemMessages.add(new SentMessage(message, overlay));
    }

    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        sendSystemMessage(message, actionBar);
    }

    /** A sound that only this player hears; nothing is heard on this host. */
    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level();
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    /** Changes the player's game mode and tells its client. */
    public boolean setGameMode(GameType gameType) {
        if (gameMode.getGameModeForPlayer() == gameType) return false;
        gameMode.setGameModeForPlayer(gameType);
        if (connection != null) {
            connection.send(new ClientboundGameEventPacket(ClientboundGameEventPacket.Type.CHANGE_GAME_MODE, gameType.getId()));
        }
        return true;
    }

    /** Opens the menu on the server and tells the client, which opens the screen registered for the menu's type. */
    public OptionalInt openMenu(MenuProvider provider) {
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        this.containerMenu = menu;
        if (connection != null) {
            connection.send(new ClientboundOpenScreenPacket(menu.containerId, menu.getType(), provider.getDisplayName()));
        }
        return OptionalInt.of(containerCounter);
    }

    public int getPermissionLevel() {
        return server.getProfilePermissions(getGameProfile());
    }

    @Override
    public boolean hasPermissions(int level) {
        return getPermissionLevel() >= level;
    }

    public boolean canInteractWithBlock(BlockPos pos, double distance) {
        double reach = 4.5 + distance;
        return getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) < reach * reach;
    }

    /** Moves the player, into another level if asked (then PlayerChangedDimensionEvent is posted). */
    public void teleportTo(ServerLevel level, double x, double y, double z, float yRot, float xRot) {
        if (level != level()) {
            serverLevel().removeEntityFromWorld(this);
            setLevel(level);
            moveTo(x, y, z, yRot, xRot);
            level.addNewPlayer(this);
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this));
        } else {
            moveTo(x, y, z, yRot, xRot);
        }
    }

    /** The player's saved data names the level it is in. */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putString("Dimension", level().dimension().location().toString());
    }

    /** Takes over what survives from the old player entity on respawn. */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        AttachmentInternals.copyEntityAttachments(old, this, !keepEverything);
        this.gameMode.setGameModeForPlayer(old.gameMode.getGameModeForPlayer());
        if (old.getPersistentData().contains(PERSISTED_NBT_TAG)) {
            getPersistentData().put(PERSISTED_NBT_TAG, old.getPersistentData().get(PERSISTED_NBT_TAG).copy());
        }
        if (keepEverything) {
            setHealth(old.getHealth());
            this.foodData = old.getFoodData();
        }
    }
}
