// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.network.syncher;

/** The id and serializer of one synced entity value. */
public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
