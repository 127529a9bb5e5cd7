// Stand-in for Minecraft (com.mojang datafixer library): holds only what this mod calls.
package com.mojang.datafixers;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;

/** Groups of record fields that apply(...) turns into one record codec. */
public final class Products {
    private Products() {
    }

    public static final class P1<O, T1> {
        private final RecordCodecBuilder<O, T1> b1;

        public P1(RecordCodecBuilder<O, T1> b1) {
            this.b1 = b1;
        }

        /**
         * This stub ignores the instance argument, unlike the library, which combines the fields
         * through it. Here the fields are joined straight into one map codec, and the record's
         * getter is the identity.
         */
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, java.util.function.Function<T1, O> function) {
            return RecordCodecBuilder.of(o -> o, new MapCodec<O>() {
                @Override
                public void writeFields(O value, Map<String, Object> out) {
                    b1.writePart(value, out);
                }

                @Override
                public O readFields(Map<String, Object> in) {
                    // A field that cannot be read throws here, so reading stops at the first bad
                    // field in group order. Codec.parse turns that exception into an error result,
                    // whereas the library reports decode failures as DataResult errors without
                    // throwing.
                    return function.apply(b1.readPart(in));
                }
            });
        }
    }

    public static final class P2<O, T1, T2> {
        private final RecordCodecBuilder<O, T1> b1;
        private final RecordCodecBuilder<O, T2> b2;

        public P2(RecordCodecBuilder<O, T1> b1, RecordCodecBuilder<O, T2> b2) {
            this.b1 = b1;
            this.b2 = b2;
        }

        /**
         * As in P1, this stub ignores the instance argument.
         */
        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, java.util.function.BiFunction<T1, T2, O> function) {
            return RecordCodecBuilder.of(o -> o, new MapCodec<O>() {
                @Override
                public void writeFields(O value, Map<String, Object> out) {
                    b1.writePart(value, out);
                    b2.writePart(value, out);
                }

                @Override
                public O readFields(Map<String, Object> in) {
                    return function.apply(b1.readPart(in), b2.readPart(in));
                }
            });
        }
    }

    public static final class P3<O, T1, T2, T3> {
        private final RecordCodecBuilder<O, T1> b1;
        private final RecordCodecBuilder<O, T2> b2;
        private final RecordCodecBuilder<O, T3> b3;

        public P3(RecordCodecBuilder<O, T1> b1, RecordCodecBuilder<O, T2> b2, RecordCodecBuilder<O, T3> b3) {
            this.b1 = b1;
            this.b2 = b2;
            this.b3 = b3;
        }

        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, com.mojang.datafixers.util.Function3<T1, T2, T3, O> function) {
            return RecordCodecBuilder.of(o -> o, new MapCodec<O>() {
                @Override
                public void writeFields(O value, Map<String, Object> out) {
                    b1.writePart(value, out);
                    b2.writePart(value, out);
                    b3.writePart(value, out);
                }

                @Override
                public O readFields(Map<String, Object> in) {
                    return function.apply(b1.readPart(in), b2.readPart(in), b3.readPart(in));
                }
            });
        }
    }

    public static final class P4<O, T1, T2, T3, T4> {
        private final RecordCodecBuilder<O, T1> b1;
        private final RecordCodecBuilder<O, T2> b2;
        private final RecordCodecBuilder<O, T3> b3;
        private final RecordCodecBuilder<O, T4> b4;

        public P4(RecordCodecBuilder<O, T1> b1, RecordCodecBuilder<O, T2> b2, RecordCodecBuilder<O, T3> b3, RecordCodecBuilder<O, T4> b4) {
            this.b1 = b1;
            this.b2 = b2;
            this.b3 = b3;
            this.b4 = b4;
        }

        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, com.mojang.datafixers.util.Function4<T1, T2, T3, T4, O> function) {
            return RecordCodecBuilder.of(o -> o, new MapCodec<O>() {
                @Override
                public void writeFields(O value, Map<String, Object> out) {
                    b1.writePart(value, out);
                    b2.writePart(value, out);
                    b3.writePart(value, out);
                    b4.writePart(value, out);
                }

                @Override
                public O readFields(Map<String, Object> in) {
                    return function.apply(b1.readPart(in), b2.readPart(in), b3.readPart(in), b4.readPart(in));
                }
            });
        }
    }

    public static final class P5<O, T1, T2, T3, T4, T5> {
        private final RecordCodecBuilder<O, T1> b1;
        private final RecordCodecBuilder<O, T2> b2;
        private final RecordCodecBuilder<O, T3> b3;
        private final RecordCodecBuilder<O, T4> b4;
        private final RecordCodecBuilder<O, T5> b5;

        public P5(RecordCodecBuilder<O, T1> b1, RecordCodecBuilder<O, T2> b2, RecordCodecBuilder<O, T3> b3, RecordCodecBuilder<O, T4> b4, RecordCodecBuilder<O, T5> b5) {
            this.b1 = b1;
            this.b2 = b2;
            this.b3 = b3;
            this.b4 = b4;
            this.b5 = b5;
        }

        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, com.mojang.datafixers.util.Function5<T1, T2, T3, T4, T5, O> function) {
            return RecordCodecBuilder.of(o -> o, new MapCodec<O>() {
                @Override
                public void writeFields(O value, Map<String, Object> out) {
                    b1.writePart(value, out);
                    b2.writePart(value, out);
                    b3.writePart(value, out);
                    b4.writePart(value, out);
                    b5.writePart(value, out);
                }

                @Override
                public O readFields(Map<String, Object> in) {
                    return function.apply(b1.readPart(in), b2.readPart(in), b3.readPart(in), b4.readPart(in), b5.readPart(in));
                }
            });
        }
    }

    public static final class P6<O, T1, T2, T3, T4, T5, T6> {
        private final RecordCodecBuilder<O, T1> b1;
        private final RecordCodecBuilder<O, T2> b2;
        private final RecordCodecBuilder<O, T3> b3;
        private final RecordCodecBuilder<O, T4> b4;
        private final RecordCodecBuilder<O, T5> b5;
        private final RecordCodecBuilder<O, T6> b6;

        public P6(RecordCodecBuilder<O, T1> b1, RecordCodecBuilder<O, T2> b2, RecordCodecBuilder<O, T3> b3, RecordCodecBuilder<O, T4> b4, RecordCodecBuilder<O, T5> b5, RecordCodecBuilder<O, T6> b6) {
            this.b1 = b1;
            this.b2 = b2;
            this.b3 = b3;
            this.b4 = b4;
            this.b5 = b5;
            this.b6 = b6;
        }

        public RecordCodecBuilder<O, O> apply(RecordCodecBuilder.Instance<O> instance, com.mojang.datafixers.util.Function6<T1, T2, T3, T4, T5, T6, O> function) {
            return RecordCodecBuilder.of(o -> o, new MapCodec<O>() {
                @Override
                public void writeFields(O value, Map<String, Object> out) {
                    b1.writePart(value, out);
                    b2.writePart(value, out);
                    b3.writePart(value, out);
                    b4.writePart(value, out);
                    b5.writePart(value, out);
                    b6.writePart(value, out);
                }

                @Override
                public O readFields(Map<String, Object> in) {
                    return function.apply(b1.readPart(in), b2.readPart(in), b3.readPart(in), b4.readPart(in), b5.readPart(in), b6.readPart(in));
                }
            });
        }
    }
}
