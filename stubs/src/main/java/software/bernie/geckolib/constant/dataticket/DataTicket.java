// Stand-in for GeckoLib: holds only what this mod calls.
package software.bernie.geckolib.constant.dataticket;

/** A typed key for data handed to animation and render passes. */
public class DataTicket<D> {
	private final String id;
	private final Class<? extends D> objectType;

	public DataTicket(String id, Class<? extends D> objectType) {
		this.id = id;
		this.objectType = objectType;
	}

	public String id() {
		return id;
	}

	public Class<? extends D> objectType() {
		return objectType;
	}

	@Override
	public String toString() {
		return "DataTicket{" + id + "}";
	}
}
