// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;

/** Marks the end of a compound, and the element type of an empty list. */
public final class EndTag implements Tag {
    public static final EndTag INSTANCE = new EndTag();

    private EndTag() {
    }

    @Override
    public byte getId() {
        return TAG_END;
    }

    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return "END";
    }

    @Override
    public void write(DataOutput out) {
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
