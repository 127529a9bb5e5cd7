// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * A named key binding. Presses of its key (from the host through {@link KeyboardHandler} or
 * {@link MouseHandler}) set it down and count clicks that {@link #consumeClick()} takes one by one.
 */
public class KeyMapping implements Comparable<KeyMapping> {
	private static final Map<String, KeyMapping> ALL = new HashMap<>();
	private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new HashMap<>();

	private final String name;
	private final String category;
	private final InputConstants.Key key;
	private boolean isDown;
	private int clickCount;

	public KeyMapping(String name, int keyCode, String category) {
		this(name, InputConstants.Type.KEYSYM, keyCode, category);
	}

	public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
		this.name = name;
		this.category = category;
		this.key = type.getOrCreate(keyCode);
		ALL.put(name, this);
		MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
	}

	public static void click(InputConstants.Key key) {
		for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) mapping.clickCount++;
	}

	public static void set(InputConstants.Key key, boolean held) {
		for (KeyMapping mapping : MAP.getOrDefault(key, List.of())) mapping.setDown(held);
	}

	public static void releaseAll() {
		for (KeyMapping mapping : ALL.values()) mapping.release();
	}

	public boolean isDown() {
		return isDown;
	}

	public void setDown(boolean value) {
		isDown = value;
	}

	public boolean consumeClick() {
		if (clickCount == 0) return false;
		clickCount--;
		return true;
	}

	private void release() {
		clickCount = 0;
		setDown(false);
	}

	/**
	 * The scancode argument is ignored, so a mapping bound by scancode never matches. Minecraft
	 * compares the scancode when the key symbol is unknown.
	 */
	public boolean matches(int keysym, int scancode) {
		return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keysym;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	public InputConstants.Key getKey() {
		return key;
	}

	@Override
	public int compareTo(KeyMapping other) {
		// Categories and raw names are sorted alphabetically in this stub, unlike Minecraft, which
		// uses its category order and translated names.
		return category.equals(other.category) ? name.compareTo(other.name) : category.compareTo(other.category);
	}
}
