// Stand-in for Minecraft (com.mojang serialization library): holds only what this mod calls.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/**
 * Turns a value into plain data (Boolean, Number, String, List, Map of String) and back; a DynamicOps carries
 * that to a format such as NBT.
 */
public interface Codec<A> {
    /** The value as plain data. */
    Object write(A value);

    /** The value from plain data; throws when the data doesn't fit. */
    A read(Object plain);

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) {
        // Write failures come as exceptions in this stub and are caught into an error result here.
        // The library's codecs report failures as DataResult errors without throwing.
        try {
            return DataResult.success(ops.fromPlain(write(value)));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Failed to encode " + value + ": " + e.getMessage());
        }
    }

    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        // Bad input, such as a missing field or data of the wrong kind, throws from read and is
        // caught into an error result. The library returns an error DataResult instead.
        try {
            return DataResult.success(read(ops.toPlain(input)));
        } catch (RuntimeException e) {
            return DataResult.error(() -> "Failed to decode " + input + ": " + e.getMessage());
        }
    }

    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return of(list -> {
            List<Object> out = new ArrayList<>();
            for (A a : list) out.add(self.write(a));
            return out;
        }, plain -> {
            List<A> out = new ArrayList<>();
            for (Object o : (List<?>) plain) out.add(self.read(o));
            return out;
        });
    }

    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return of(s -> self.write(from.apply(s)), plain -> to.apply(self.read(plain)));
    }

    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public void writeFields(A value, Map<String, Object> out) {
                out.put(name, self.write(value));
            }

            @Override
            public A readFields(Map<String, Object> in) {
                if (!in.containsKey(name)) throw new IllegalArgumentException("No key " + name);
                return self.read(in.get(name));
            }
        };
    }

    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            @Override
            public void writeFields(Optional<A> value, Map<String, Object> out) {
                value.ifPresent(v -> out.put(name, self.write(v)));
            }

            @Override
            public Optional<A> readFields(Map<String, Object> in) {
                return in.containsKey(name) ? Optional.of(self.read(in.get(name))) : Optional.empty();
            }
        };
    }

    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return optionalFieldOf(name).xmap(o -> o.orElse(defaultValue), a -> java.util.Objects.equals(a, defaultValue) ? Optional.empty() : Optional.of(a));
    }

    Codec<Boolean> BOOL = of(b -> b, plain -> plain instanceof Boolean b ? b : ((Number) plain).byteValue() != 0);
    Codec<Integer> INT = of(i -> i, plain -> ((Number) plain).intValue());
    Codec<Long> LONG = of(l -> l, plain -> ((Number) plain).longValue());
    Codec<Float> FLOAT = of(f -> f, plain -> ((Number) plain).floatValue());
    Codec<String> STRING = of(s -> s, plain -> (String) plain);

    static <E> Codec<E> stringResolver(Function<E, String> toString, Function<String, E> fromString) {
        return STRING.xmap(s -> {
            E e = fromString.apply(s);
            if (e == null) throw new IllegalArgumentException("Unknown element name: " + s);
            return e;
        }, toString);
    }

    private static <A> Codec<A> of(Function<A, Object> writer, Function<Object, A> reader) {
        return new Codec<>() {
            @Override
            public Object write(A value) {
                return writer.apply(value);
            }

            @Override
            public A read(Object plain) {
                return reader.apply(plain);
            }
        };
    }
}
