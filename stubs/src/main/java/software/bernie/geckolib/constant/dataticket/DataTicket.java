// Stand-in for GeckoLib: holds only what this mod calls.
package software.bernie.geckolib.constant.dataticket;

/** A typed key for data handed to animation and render passes. */
public class DataTicket<D> {
	private final String id;

	public DataTicket(String id, Class<? extends D> objectType) {
		this.id = id;
	}

	@Override
	public String toString() {
		return "DataTicket{" + id + "}";
	}
}
