package com.valdanix.v1_21;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Loads the bundled Vortex API token from a classpath resource. Returns an
 * empty string when the resource is missing, empty or unreadable.
 */
public final class VortexApiTokenLoader {
    private static final String TOKEN_RESOURCE_PATH = "vortex_api_token.txt";

    private VortexApiTokenLoader() {
    }

    /**
     * Only the first line is used, trimmed of surrounding whitespace. A missing resource, an empty
     * file or a read error all give "", so callers check for emptiness, not null.
     */
    public static String loadTokenOrEmpty() {
        // The lookup goes through this class's loader, not the thread context loader.
        InputStream tokenStream = VortexTierOverlayClient.class.getClassLoader().getResourceAsStream(TOKEN_RESOURCE_PATH);
        if (tokenStream == null) {
            return "";
        }

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(tokenStream, StandardCharsets.UTF_8))) {
            String firstLine = reader.readLine();
            if (firstLine == null) {
                return "";
            }

            return firstLine.trim();
        } catch (IOException ignored) {
            return "";
        }
    }
}
