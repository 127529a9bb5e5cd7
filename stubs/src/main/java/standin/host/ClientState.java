// Stand-in for Minecraft: the memory of one copy of the game, for the host's players that share the one client.
package standin.host;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The mod's client state: the static fields of its client classes (those in a package named client or gui, and those
 * named Client...), which each player's copy of the game keeps for itself. Here the copies share the classes, so the
 * host keeps each copy's state while the client plays another player. A snapshot holds each field's value and, where
 * that is a collection, a map or an array, its contents, and where it is an object of the mod's, the state of its
 * fields in the same way; {@link #restore()} puts all back.
 */
final class ClientState {
    /** A value, and what of it a copy keeps: a collection's or an array's contents, a map's entries, an object's fields. */
    private record Saved(Object value, Object contents) {
    }

    private final String modPackage;
    private final Map<Field, Saved> saved = new HashMap<>();

    private ClientState(String modPackage) {
        this.modPackage = modPackage;
    }

    /** The static fields but constants of the mod's client classes, their classes initialised (those that fail to are left out). */
    static List<Field> fields(List<Class<?>> classes, String modPackage) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c : classes) {
            if (!c.getName().startsWith(modPackage + ".")
                    || !(c.getPackageName().matches(".*\\.(client|gui)(\\..*)?") || c.getSimpleName().startsWith("Client"))) continue;
            try {
                Class.forName(c.getName(), true, c.getClassLoader());
            } catch (LinkageError | ClassNotFoundException e) {
                continue;
            }
            for (Field field : c.getDeclaredFields()) {
                int mods = field.getModifiers();
                if (!Modifier.isStatic(mods) || field.isSynthetic() || field.isEnumConstant()) continue;
                if (Modifier.isFinal(mods) && (field.getType().isPrimitive() || field.getType() == String.class)) continue;
                try {
                    field.setAccessible(true);
                } catch (RuntimeException e) {
                    continue;
                }
                fields.add(field);
            }
        }
        return fields;
    }

    /** The fields' state now. */
    static ClientState save(List<Field> fields, String modPackage) {
        ClientState state = new ClientState(modPackage);
        Map<Object, Boolean> seen = new IdentityHashMap<>();
        for (Field field : fields) state.saved.put(field, state.save(get(field, null), seen));
        return state;
    }

    private Saved save(Object value, Map<Object, Boolean> seen) {
        Object contents = null;
        if (value == null || value instanceof Enum<?> || seen.put(value, true) != null) return new Saved(value, null);
        if (value instanceof Collection<?> c) {
            contents = new ArrayList<>(c);
        } else if (value instanceof Map<?, ?> m) {
            contents = new LinkedHashMap<>(m);
        } else if (value.getClass().isArray()) {
            contents = Array.newInstance(value.getClass().getComponentType(), Array.getLength(value));
            System.arraycopy(value, 0, contents, 0, Array.getLength(value));
        } else if (value.getClass().getName().startsWith(modPackage + ".") && !value.getClass().isRecord()) {
            Map<Field, Saved> fields = new HashMap<>();
            for (Class<?> c = value.getClass(); c != null && c.getName().startsWith(modPackage + "."); c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) || !field.trySetAccessible()) continue;
                    fields.put(field, save(get(field, value), seen));
                }
            }
            contents = fields;
        }
        return new Saved(value, contents);
    }

    /** Puts the saved state back. */
    void restore() {
        saved.forEach((field, s) -> restore(field, null, s));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void restore(Field field, Object owner, Saved s) {
        try {
            if (!Modifier.isFinal(field.getModifiers())) field.set(owner, s.value());
            if (s.contents() == null) return;
            if (s.value() instanceof Collection c) {
                if (new ArrayList<>(c).equals(s.contents())) return;
                c.clear();
                c.addAll((Collection) s.contents());
            } else if (s.value() instanceof Map m) {
                if (m.equals(s.contents())) return;
                m.clear();
                m.putAll((Map) s.contents());
            } else if (s.value().getClass().isArray()) {
                System.arraycopy(s.contents(), 0, s.value(), 0, Array.getLength(s.value()));
            } else {
                ((Map<Field, Saved>) s.contents()).forEach((f, inner) -> restore(f, s.value(), inner));
            }
        } catch (IllegalAccessException | UnsupportedOperationException e) {
            // an unmodifiable constant: nothing of a copy's own
        }
    }

    private static Object get(Field field, Object owner) {
        try {
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
