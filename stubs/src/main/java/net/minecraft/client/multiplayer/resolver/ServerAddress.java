// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft.client.multiplayer.resolver;

/** A host and port, as typed (port 25565 when none is given). */
public final class ServerAddress {
	private final String host;
	private final int port;

	public ServerAddress(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public static ServerAddress parseString(String value) {
		String text = value.trim();
		int colon = text.lastIndexOf(':');
		if (colon > 0 && text.indexOf(':') == colon) {
			try {
				return new ServerAddress(text.substring(0, colon), Integer.parseInt(text.substring(colon + 1)));
			} catch (NumberFormatException ignored) {
				return new ServerAddress(text, 25565);
			}
		}
		return new ServerAddress(text, 25565);
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	@Override
	public String toString() {
		return host + ":" + port;
	}
}
