// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** An entity's synced values, by accessor id. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> LAST_ID = new HashMap<>();

    private final SyncedDataHolder entity;
    private final Object[] values;
    private final EntityDataAccessor<?>[] accessors;
    /** The values set since the last packDirty. */
    private final boolean[] dirty;

    private SynchedEntityData(SyncedDataHolder entity, Object[] values, EntityDataAccessor<?>[] accessors) {
        this.entity = entity;
        this.values = values;
        this.accessors = accessors;
        this.dirty = new boolean[values.length];
    }

    /** Ids follow on from those of the superclasses. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> clazz, EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            Integer last = LAST_ID.get(c);
            if (last != null) {
                id = last + 1;
                break;
            }
        }
        LAST_ID.put(clazz, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) {
        return (T) values[accessor.id()];
    }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        if (!java.util.Objects.equals(values[accessor.id()], value)) {
            values[accessor.id()] = value;
            dirty[accessor.id()] = true;
            entity.onSyncedDataUpdated(accessor);
        }
    }

    /** The values that an entity's spawn on the client carries (here all of them). */
    public List<DataValue<?>> getNonDefaultValues() {
        List<DataValue<?>> list = new ArrayList<>();
        for (int i = 0; i < values.length; i++) {
            if (accessors[i] != null) list.add(value(i));
        }
        return list;
    }

    /** The values set since the last call, as the game's entity data packet carries them; null if none. */
    public List<DataValue<?>> packDirty() {
        List<DataValue<?>> list = null;
        for (int i = 0; i < values.length; i++) {
            if (!dirty[i]) continue;
            dirty[i] = false;
            if (list == null) list = new ArrayList<>();
            list.add(value(i));
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    private <T> DataValue<T> value(int id) {
        EntityDataAccessor<T> accessor = (EntityDataAccessor<T>) accessors[id];
        return new DataValue<>(id, accessor.serializer(), (T) values[id]);
    }

    /** Sets the values that a packet carried, as the client does; the holder is told of each change. */
    @SuppressWarnings("unchecked")
    public void assignValues(List<DataValue<?>> list) {
        for (DataValue<?> value : list) set((EntityDataAccessor<Object>) accessors[value.id()], value.value());
    }

    /** One value of an entity data packet. */
    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {
    }

    public static class Builder {
        private final SyncedDataHolder entity;
        private final Map<Integer, Object> values = new HashMap<>();
        private final Map<Integer, EntityDataAccessor<?>> accessors = new HashMap<>();

        public Builder(SyncedDataHolder entity) {
            this.entity = entity;
        }

        public <T> Builder define(EntityDataAccessor<T> accessor, T value) {
            if (values.containsKey(accessor.id())) throw new IllegalArgumentException("Duplicate id value for " + accessor.id() + "!");
            values.put(accessor.id(), value);
            accessors.put(accessor.id(), accessor);
            return this;
        }

        public SynchedEntityData build() {
            int size = values.keySet().stream().mapToInt(i -> i + 1).max().orElse(0);
            Object[] array = new Object[size];
            EntityDataAccessor<?>[] accessorArray = new EntityDataAccessor<?>[size];
            values.forEach((id, v) -> array[id] = v);
            accessors.forEach((id, a) -> accessorArray[id] = a);
            return new SynchedEntityData(entity, array, accessorArray);
        }
    }
}
