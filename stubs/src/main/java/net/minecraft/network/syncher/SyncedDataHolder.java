// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.network.syncher;

/** Owner of a SynchedEntityData; told when a value changes. */
public interface SyncedDataHolder {
    default void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
    }
}
