// Stand-in for Minecraft: holds only what this mod calls.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/** Key codes (the GLFW codes) and which keys are held; the host's key presses set the latter. */
public class InputConstants {
	public static final int KEY_A = 65;
	public static final int KEY_C = 67;
	public static final int KEY_F = 70;
	public static final int KEY_O = 79;
	public static final int KEY_V = 86;
	public static final int KEY_X = 88;
	public static final int KEY_ESCAPE = 256;
	public static final int KEY_TAB = 258;
	public static final int KEY_LSHIFT = 340;
	public static final int KEY_LCONTROL = 341;
	public static final int KEY_LALT = 342;
	public static final int KEY_RSHIFT = 344;
	public static final int KEY_RCONTROL = 345;
	public static final int KEY_RALT = 346;

	private static final Set<Integer> DOWN = new HashSet<>();

	public static boolean isKeyDown(long window, int key) {
		return DOWN.contains(key);
	}

	/** Records a key going down or up (called for each key event the host sends). */
	public static void setKeyDown(int key, boolean down) {
		if (down) DOWN.add(key);
		else DOWN.remove(key);
	}

	public static Key getKey(int keyCode, int scanCode) {
		return Type.KEYSYM.getOrCreate(keyCode);
	}

	public enum Type {
		KEYSYM,
		SCANCODE,
		MOUSE;

		private final Map<Integer, Key> keys = new HashMap<>();

		public Key getOrCreate(int keyCode) {
			return keys.computeIfAbsent(keyCode, code -> new Key(this, code));
		}
	}

	public static final class Key {
		private final Type type;
		private final int value;

		private Key(Type type, int value) {
			this.type = type;
			this.value = value;
		}

		public Type getType() {
			return type;
		}

		public int getValue() {
			return value;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof Key k && k.type == type && k.value == value;
		}

		@Override
		public int hashCode() {
			return Objects.hash(type, value);
		}
	}
}
