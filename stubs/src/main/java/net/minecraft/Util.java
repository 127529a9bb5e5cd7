// Stand-in for Minecraft: holds only what this mod calls.
package net.minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

public class Util {
    private static final Logger LOGGER = LoggerFactory.getLogger(Util.class);

    public static OS getPlatform() {
        return OS.UNKNOWN;
    }

    /** An http or https URI, else URISyntaxException. */
    public static URI parseAndValidateUntrustedUri(String uri) throws URISyntaxException {
        URI parsed = new URI(uri);
        String scheme = parsed.getScheme();
        if (scheme == null) throw new URISyntaxException(uri, "Missing protocol in URI: " + uri);
        String s = scheme.toLowerCase(Locale.ROOT);
        if (!s.equals("http") && !s.equals("https")) throw new URISyntaxException(uri, "Unsupported protocol in URI: " + uri);
        return parsed;
    }

    /** The stand-in opens no browser: it logs the link. */
    public enum OS {
        UNKNOWN;

        public void openUri(URI uri) {
            LOGGER.info("Open link: {}", uri);
        }

        public void openUri(String uri) {
            LOGGER.info("Open link: {}", uri);
        }
    }
}
