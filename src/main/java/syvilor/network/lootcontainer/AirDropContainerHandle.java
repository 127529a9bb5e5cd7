package syvilor.network.lootcontainer;

import syvilor.entity.AirDropEntity;
import syvilor.inventory.grid.GridInventory;
import syvilor.loot.LootContainerType;

import net.minecraft.server.level.ServerPlayer;

/**
 * ContainerHandle for an {@link AirDropEntity}, wrapping its {@link GridInventory}
 * directly. Resolves from the client-supplied entity id; only a LANDED drop
 * is openable. setChanged() is a no-op: the entity keeps the live reference.
 */
public class AirDropContainerHandle implements ContainerHandle {

    private final AirDropEntity crate;

    private AirDropContainerHandle(AirDropEntity crate) {
        this.crate = crate;
    }

    /**
     * Returns null for an unknown id, an entity that isn't an air drop, or a drop still falling.
     * It does no reach check; callers do that.
     */
    public static AirDropContainerHandle resolve(ServerPlayer player, int entityId) {
        if (!(player.level().getEntity(entityId) instanceof AirDropEntity ad)) return null;
        if (!ad.hasLanded()) return null;
        return new AirDropContainerHandle(ad);
    }

    @Override
    public GridInventory getInventory() {
        return crate.getInventory();
    }

    @Override
    public void setChanged() {
        // No-op - the loot entity retains the live reference.
    }

    @Override
    public String typeName() {
        // The title follows the drop's variant, but the grid size below is the fixed AIR_DROP size
        // for every variant.
        return crate.getVariant().containerType().getTitle();
    }

    @Override
    public int gridWidth() {
        return LootContainerType.AIR_DROP.getGridWidth();
    }

    @Override
    public int gridHeight() {
        return LootContainerType.AIR_DROP.getGridHeight();
    }
}
