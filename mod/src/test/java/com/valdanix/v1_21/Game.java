package com.valdanix.v1_21;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import standin.StandInHost;
import standin.TierApiServer;

/**
 * The mod as the stand-in host starts it, in a config folder of its own, and optionally the
 * stand-in tier API server answering from a copy of the test players. Each test class runs in a
 * JVM of its own, so these are set up once per class, before the mod's classes load.
 */
public final class Game {
    public static final Path CONFIG_DIR = tempDir();
    private static Path players;

    private final StandInHost host;

    public Game() throws Exception {
        host = new StandInHost();
    }

    /** Starts the API server on a free port, with the test token, and points the mod at it. */
    public static void startApi() throws IOException {
        players = Files.createTempFile("players", ".json");
        try (InputStream in = Game.class.getResourceAsStream("/players.json")) {
            Files.copy(in, players, StandardCopyOption.REPLACE_EXISTING);
        }
        String token;
        try (InputStream in = Game.class.getResourceAsStream("/vortex_api_token.txt")) {
            token = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
        }
        HttpServer server = TierApiServer.start(0, players, token);
        String origin = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("vortex.apiOrigin", origin);
        System.setProperty("vortex.mojangOrigin", origin);
    }

    public static Path players() {
        return players;
    }

    /** Runs host commands and gives back what they printed. */
    public String run(String... commands) throws Exception {
        PrintStream original = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            for (String command : commands) host.run(command);
        } finally {
            System.setOut(original);
        }
        return printed.toString(StandardCharsets.UTF_8);
    }

    /** Lets background work finish, 50 ms at a time, until the command prints what is expected (5 s at most). */
    public String runUntil(String command, String expected) throws Exception {
        String printed = run(command);
        for (int i = 0; i < 100 && !printed.contains(expected); i++) printed = run("wait 50", command);
        return printed;
    }

    public static JsonObject savedConfig() throws IOException {
        return JsonParser.parseString(Files.readString(configFile())).getAsJsonObject();
    }

    public static Path configFile() {
        return CONFIG_DIR.resolve("vortex-tier-overlay.json");
    }

    private static Path tempDir() {
        try {
            Path dir = Files.createTempDirectory("vortex-config");
            System.setProperty("standin.configDir", dir.toString());
            return dir;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
