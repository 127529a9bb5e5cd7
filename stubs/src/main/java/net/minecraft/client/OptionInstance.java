// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client;

/** One setting's value. */
public class OptionInstance<T> {
	private T value;

	public OptionInstance(T initialValue) {
		this.value = initialValue;
	}

	public T get() {
		return value;
	}

	public void set(T value) {
		this.value = value;
	}
}
