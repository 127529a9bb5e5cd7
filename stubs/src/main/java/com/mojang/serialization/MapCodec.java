// Stand-in for Minecraft (com.mojang serialization library): holds only what this mod calls.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/** Writes a value as named fields of a map; codec() makes it a whole value. */
public abstract class MapCodec<A> {
    public abstract void writeFields(A value, Map<String, Object> out);

    public abstract A readFields(Map<String, Object> in);

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    public <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return new MapCodec<>() {
            @Override
            public void writeFields(S value, Map<String, Object> out) {
                self.writeFields(from.apply(value), out);
            }

            @Override
            public S readFields(Map<String, Object> in) {
                return to.apply(self.readFields(in));
            }
        };
    }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public Object write(A value) {
                Map<String, Object> out = new LinkedHashMap<>();
                self.writeFields(value, out);
                return out;
            }

            @Override
            @SuppressWarnings("unchecked")
            public A read(Object plain) {
                // In this stub, plain data that is not a map throws ClassCastException, which
                // Codec.parse reports as an error. The library's map codec returns an error result
                // instead.
                return self.readFields((Map<String, Object>) plain);
            }
        };
    }
}
