// Stand-in server for the tier-list API and Mojang's profile services, on loopback. It answers
// from a JSON file of player profiles (an array, read again on every request), in the shapes that
// the mod's API client reads: at top level or nested under "data".
//
//   GET  /functions/v1/api/v1/player/NAME          the profile, the name matched ignoring case, or 404
//   POST /functions/v1/api/internal/players/bulk   {"usernames": [...]} with the bearer token -> {"players": [...]}, else 401
//   GET  /users/profiles/minecraft/NAME            {"id", "name"}, or 404
//   GET  /session/minecraft/profile/ID             {"id", "name", "properties": [textures]}, or 404
//
// Usage: TierApiServer PORT PLAYERS_FILE TOKEN
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.UUID;

public final class TierApiServer {
    private static final String PLAYER = "/functions/v1/api/v1/player/";
    private static final String BULK = "/functions/v1/api/internal/players/bulk";
    private static final String MOJANG_NAME = "/users/profiles/minecraft/";
    private static final String MOJANG_PROFILE = "/session/minecraft/profile/";

    private final Path playersFile;
    private final String token;
    private final HttpServer server;

    private TierApiServer(int port, Path playersFile, String token) throws IOException {
        this.playersFile = playersFile;
        this.token = token;
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    /** Starts the server on the port (0 picks a free one) and gives it back, running. */
    public static HttpServer start(int port, Path playersFile, String token) throws IOException {
        TierApiServer api = new TierApiServer(port, playersFile, token);
        api.server.start();
        return api.server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]), args[2]);
        System.out.println("Stand-in tier API on http://127.0.0.1:" + server.getAddress().getPort() + " with " + args[1]);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        JsonElement answer = null;
        int status = 200;
        if (path.startsWith(PLAYER) && exchange.getRequestMethod().equals("GET")) {
            answer = find(path.substring(PLAYER.length()));
        } else if (path.equals(BULK) && exchange.getRequestMethod().equals("POST")) {
            if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                status = 401;
                answer = error("Unauthorized");
            } else {
                JsonArray players = new JsonArray();
                JsonObject request = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement name : request.getAsJsonArray("usernames")) {
                    JsonObject profile = find(name.getAsString());
                    if (profile != null) players.add(profile);
                }
                answer = new JsonObject();
                answer.getAsJsonObject().add("players", players);
            }
        } else if (path.startsWith(MOJANG_NAME)) {
            JsonObject profile = find(path.substring(MOJANG_NAME.length()));
            if (profile != null) answer = mojangProfile(profile, false);
        } else if (path.startsWith(MOJANG_PROFILE)) {
            String id = path.substring(MOJANG_PROFILE.length());
            for (JsonElement profile : players()) {
                if (id(profile.getAsJsonObject()).equalsIgnoreCase(id)) answer = mojangProfile(profile.getAsJsonObject(), true);
            }
        }
        if (answer == null) {
            status = status == 200 ? 404 : status;
            answer = error("Not found");
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private JsonArray players() throws IOException {
        return JsonParser.parseString(Files.readString(playersFile, StandardCharsets.UTF_8)).getAsJsonArray();
    }

    /** The profile as the file holds it, for the name ignoring case, or null. */
    private JsonObject find(String name) throws IOException {
        String wanted = URLDecoder.decode(name, StandardCharsets.UTF_8).trim();
        for (JsonElement profile : players()) {
            if (name(profile.getAsJsonObject()).equalsIgnoreCase(wanted)) return profile.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject fields(JsonObject profile) {
        return profile.has("data") && profile.get("data").isJsonObject() ? profile.getAsJsonObject("data") : profile;
    }

    private static String name(JsonObject profile) {
        JsonObject fields = fields(profile);
        for (String key : new String[]{"username", "name", "ign"}) if (fields.has(key)) return fields.get(key).getAsString();
        return "";
    }

    /** The dashless UUID: the profile's own, else the one an offline player of that name has. */
    private static String id(JsonObject profile) {
        JsonObject fields = fields(profile);
        for (String key : new String[]{"uuid", "id"}) if (fields.has(key)) return fields.get(key).getAsString().replace("-", "");
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name(profile)).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }

    private JsonObject mojangProfile(JsonObject profile, boolean withTextures) {
        JsonObject answer = new JsonObject();
        answer.addProperty("id", id(profile));
        answer.addProperty("name", name(profile));
        if (withTextures) {
            JsonObject skin = new JsonObject();
            // Mojang points the skin URL at its texture host, which serves the PNG; here it leads
            // back to this server, whose handler has no /skins/ branch and answers Not found.
            skin.addProperty("url", "http://127.0.0.1:" + server.getAddress().getPort() + "/skins/" + name(profile) + ".png");
            JsonObject textures = new JsonObject();
            textures.add("SKIN", skin);
            // The encoded value holds only profileName and textures; Mojang's session server also
            // puts timestamp, profileId and profileName in it, and adds a signature to the
            // property when one is requested.
            JsonObject value = new JsonObject();
            value.addProperty("profileName", name(profile));
            value.add("textures", textures);
            JsonObject property = new JsonObject();
            property.addProperty("name", "textures");
            property.addProperty("value", Base64.getEncoder().encodeToString(value.toString().getBytes(StandardCharsets.UTF_8)));
            JsonArray properties = new JsonArray();
            properties.add(property);
            answer.add("properties", properties);
        }
        return answer;
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }
}
