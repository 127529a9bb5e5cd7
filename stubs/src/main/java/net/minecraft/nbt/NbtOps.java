// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;

import java.util.List;
import java.util.Map;

/** Carries codec data to and from NBT tags. */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    private NbtOps() {
    }

    @Override
    public Tag empty() {
        return EndTag.INSTANCE;
    }

    @Override
    public Tag fromPlain(Object plain) {
        if (plain instanceof Tag t) return t;
        if (plain instanceof Boolean b) return ByteTag.valueOf(b);
        if (plain instanceof Byte b) return ByteTag.valueOf(b);
        if (plain instanceof Integer i) return IntTag.valueOf(i);
        if (plain instanceof Long l) return LongTag.valueOf(l);
        if (plain instanceof Float f) return FloatTag.valueOf(f);
        // Any other number, a Short included, becomes a DoubleTag, where Minecraft's NbtOps makes
        // a ShortTag.
        if (plain instanceof Number n) return DoubleTag.valueOf(n.doubleValue());
        if (plain instanceof String s) return StringTag.valueOf(s);
        if (plain instanceof int[] a) return new IntArrayTag(a.clone());
        if (plain instanceof List<?> list) {
            ListTag tag = new ListTag();
            // Mixed element types make ListTag.add throw here, where Minecraft's NbtOps wraps each
            // element in a compound.
            for (Object o : list) tag.add(fromPlain(o));
            return tag;
        }
        if (plain instanceof Map<?, ?> map) {
            CompoundTag tag = new CompoundTag();
            map.forEach((k, v) -> tag.put((String) k, fromPlain(v)));
            return tag;
        }
        throw new IllegalArgumentException("Not NBT data: " + plain);
    }

    @Override
    public Object toPlain(Tag tag) {
        if (tag instanceof NumericTag n) return n.getAsNumber();
        if (tag instanceof StringTag s) return s.getAsString();
        if (tag instanceof IntArrayTag a) return a.getAsIntArray().clone();
        if (tag instanceof ListTag list) {
            List<Object> out = new java.util.ArrayList<>();
            for (Tag t : list) out.add(toPlain(t));
            return out;
        }
        if (tag instanceof CompoundTag c) {
            Map<String, Object> out = new java.util.LinkedHashMap<>();
            for (String k : c.getAllKeys()) out.put(k, toPlain(c.get(k)));
            return out;
        }
        return null;
    }
}
