package syvilor.client;

/**
 * Entity id of the air-drop box the client player is currently looking at.
 * {@code -1} means nothing is being looked at.
 */
public final class AirDropHoverClientData {
	/**
	 * Holds static state only, so it cannot be instantiated.
	 */
	private AirDropHoverClientData() {}

	/**
	 * Starts at -1, meaning no box is hovered.
	 */
	public static int hoveredEntityId = -1;
}
