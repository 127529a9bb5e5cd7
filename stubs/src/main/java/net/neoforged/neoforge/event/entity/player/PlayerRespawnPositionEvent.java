// Stand-in for NeoForge: holds only what this mod calls.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/** Posted before a player respawns; listeners may pick the level the player respawns in. */
public class PlayerRespawnPositionEvent extends PlayerEvent {
    private ResourceKey<Level> respawnLevel;

    public PlayerRespawnPositionEvent(Player player, ResourceKey<Level> respawnLevel) {
        super(player);
        this.respawnLevel = respawnLevel;
    }

    public ResourceKey<Level> getRespawnLevel() {
        return respawnLevel;
    }

    public void setRespawnLevel(ResourceKey<Level> respawnLevel) {
        this.respawnLevel = respawnLevel;
    }
}
