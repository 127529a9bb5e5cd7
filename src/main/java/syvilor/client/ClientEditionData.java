package syvilor.client;

/**
 * Client-side store of this player's own edition tier.
 */
public final class ClientEditionData {

	private ClientEditionData() {
	}

	/**
	 * Stays 0 until a tier is written here.
	 */
	public static int ownedTier = 0;
}
