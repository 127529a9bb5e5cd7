package syvilor.character.data;

import syvilor.character.CharacterData;
import syvilor.stash.StashData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;

/**
 * The client's copy of the local player's character and stash, filled by the sync packets and
 * read by screens, layers and HUDs. The character stays null until the first character sync, so
 * readers check it; the stash starts empty and is replaced in place by each stash sync.
 */
public final class ClientPlayerData {

    private static CharacterData character;
    private static final StashData stash = new StashData();

    private ClientPlayerData() {}

    public static CharacterData getCharacter() {
        return character;
    }

    public static void setCharacter(CharacterData data) {
        character = data;
    }

    public static StashData getStash() {
        return stash;
    }

    /**
     * The local player's own character, or the last synced equipment of another player. Null for
     * a null player and for a remote player nothing was synced for yet.
     */
    public static CharacterData resolveFor(AbstractClientPlayer player) {
        if (player == null) return null;
        if (player == Minecraft.getInstance().player) return character;
        return RemoteCharacterCache.get(player.getId());
    }
}
