// Stand-in for Minecraft (com.mojang serialization library): holds only what this mod calls.
package com.mojang.serialization;

/**
 * A data format that codecs write to and read from. Codecs here work on plain Java values (Boolean, Number,
 * String, List of values, Map of String to value); a format converts between those and its own values.
 */
public interface DynamicOps<T> {
    T empty();

    /** Plain value to this format. */
    T fromPlain(Object plain);

    /** This format's value to a plain value. */
    Object toPlain(T value);
}
