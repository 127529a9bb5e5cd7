// Stand-in for GeckoLib: holds only what this mod calls.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;
import org.joml.Vector3d;

/**
 * A bone of a baked model: its rotation (radians), position and scale, whether it is
 * hidden, and its child bones. Renderers and models set these; the stand-in host draws nothing.
 */
public class GeoBone {
	private final GeoBone parent;
	private final String name;
	private final List<GeoBone> children = new ArrayList<>();
	private boolean hidden;
	private boolean childrenHidden;
	private float scaleX = 1;
	private float scaleY = 1;
	private float scaleZ = 1;
	private float positionX;
	private float positionY;
	private float positionZ;
	private float rotX;
	private float rotY;
	private float rotZ;
	private boolean trackingMatrices;
	private final Matrix4f worldSpaceMatrix = new Matrix4f();

	/**
	 * The mirror, inflate, dontRender and reset arguments are ignored in this stub, while GeckoLib
	 * stores them on the bone and returns them from its getters.
	 */
	public GeoBone(GeoBone parent, String name, Boolean mirror, Double inflate, Boolean dontRender, Boolean reset) {
		this.parent = parent;
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public GeoBone getParent() {
		return parent;
	}

	public List<GeoBone> getChildBones() {
		return children;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
		setChildrenHidden(hidden);
	}

	public boolean isHidingChildren() {
		return childrenHidden;
	}

	public void setChildrenHidden(boolean hideChildren) {
		this.childrenHidden = hideChildren;
	}

	public float getRotX() {
		return rotX;
	}

	public float getRotY() {
		return rotY;
	}

	public float getRotZ() {
		return rotZ;
	}

	/**
	 * In GeckoLib, each rotation, position and scale setter also marks that value as changed on
	 * the bone; the setters in this stub only store the new value.
	 */
	public void setRotX(float value) {
		rotX = value;
	}

	public void setRotY(float value) {
		rotY = value;
	}

	public void setRotZ(float value) {
		rotZ = value;
	}

	public float getPosX() {
		return positionX;
	}

	public float getPosY() {
		return positionY;
	}

	public float getPosZ() {
		return positionZ;
	}

	public void setPosX(float value) {
		positionX = value;
	}

	public void setPosY(float value) {
		positionY = value;
	}

	public void setPosZ(float value) {
		positionZ = value;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getScaleZ() {
		return scaleZ;
	}

	public void setScaleX(float value) {
		scaleX = value;
	}

	public void setScaleY(float value) {
		scaleY = value;
	}

	public void setScaleZ(float value) {
		scaleZ = value;
	}

	public boolean isTrackingMatrices() {
		return trackingMatrices;
	}

	public void setTrackingMatrices(boolean trackingMatrices) {
		this.trackingMatrices = trackingMatrices;
	}

	public Matrix4f getWorldSpaceMatrix() {
		setTrackingMatrices(true);
		return worldSpaceMatrix;
	}

	public void setWorldSpaceMatrix(Matrix4f matrix) {
		worldSpaceMatrix.set(matrix);
	}

	/** The bone's position in the world, from its world-space matrix. */
	public Vector3d getWorldPosition() {
		org.joml.Vector4f at = getWorldSpaceMatrix().transform(new org.joml.Vector4f(0, 0, 0, 1));
		return new Vector3d(at.x(), at.y(), at.z());
	}
}
