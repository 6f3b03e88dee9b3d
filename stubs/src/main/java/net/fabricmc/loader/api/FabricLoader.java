// Stand-in for Fabric Loader: the config folder, which the system property standin.configDir sets
// (default: config in the working folder).
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return Path.of(System.getProperty("standin.configDir", "config"));
    }
}
