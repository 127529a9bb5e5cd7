// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/** The client's settings: key mappings, GUI scale, camera type, language. */
public class Options {
	public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.KEY_LSHIFT, "key.categories.movement");
	public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, "key.categories.inventory");
	public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
	public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
	public boolean hideGui;
	public String languageCode = "en_us";
	private final OptionInstance<Integer> guiScale = new OptionInstance<>(0);
	private CameraType cameraType = CameraType.FIRST_PERSON;

	public OptionInstance<Integer> guiScale() {
		return guiScale;
	}

	public CameraType getCameraType() {
		return cameraType;
	}

	public void setCameraType(CameraType cameraType) {
		this.cameraType = cameraType;
	}
}
