// Stand-in host: does the game's and the loader's part for the mod and no more. It finds
// fabric.mod.json on the class path, applies the mixins its configs list, creates the client
// entrypoint and calls onInitializeClient, keeps the modmenu entrypoint, then takes one command a
// line from standard input and prints what the game would show.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.class_1297;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_355;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_640;
import net.minecraft.class_642;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_897;

public final class StandInHost {
    private static final Map<String, Integer> NAMED_KEYS = Map.of("ENTER", 257, "ESCAPE", 256, "BACKSPACE", 259);
    private static final PacketSender SENDER = new PacketSender() {
    };

    private final class_310 client = new class_310();
    private final class_897<class_1297> entityRenderer = new class_897<>();
    private final class_355 playerListHud = new class_355();
    private final String username = System.getProperty("standin.username", "Player");
    private ModMenuApi modMenu;

    public StandInHost() throws Exception {
        ClassLoader loader = StandInHost.class.getClassLoader();
        JsonObject mod = Mixins.readJson(loader, "fabric.mod.json");
        // Each mixins entry is read only as a plain config name, and a fabric.mod.json without a
        // mixins key makes getAsJsonArray give null so this loop throws; Fabric Loader also
        // accepts objects with config and environment fields and treats a missing mixins key as
        // none.
        for (JsonElement config : mod.getAsJsonArray("mixins")) Mixins.apply(config.getAsString(), loader);
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        if (entrypoints.has("modmenu")) modMenu = (ModMenuApi) create(entrypoints, "modmenu", loader).get(0);
        // Only the client and modmenu entrypoint keys are read here; main entrypoints, which
        // Fabric Loader runs before the client ones, are never created or called.
        for (Object entrypoint : create(entrypoints, "client", loader)) ((ClientModInitializer) entrypoint).onInitializeClient();
        System.out.println("Loaded " + mod.get("id").getAsString() + " " + mod.get("version").getAsString());
    }

    public static void main(String[] args) throws Exception {
        StandInHost host = new StandInHost();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank()) continue;
            if (line.trim().equals("quit")) break;
            try {
                host.run(line.trim());
            } catch (Exception e) {
                System.out.println("Failed: " + (e.getMessage() != null ? e.getMessage() : e));
            }
        }
        System.exit(0);
    }

    /** Runs one command line. */
    public void run(String line) throws Exception {
        String[] words = line.split(" ", 2);
        String rest = words.length > 1 ? words[1].trim() : "";
        class_437 before = client.field_1755;
        switch (words[0]) {
            case "player" -> addPlayer(rest);
            case "join" -> join(rest.isEmpty() ? null : new class_642(rest));
            case "leave" -> leave();
            case "tick" -> tick(rest.isEmpty() ? 1 : Integer.parseInt(rest));
            case "wait" -> waitFor(Long.parseLong(rest));
            case "key" -> key(rest);
            case "click" -> click(rest);
            case "type" -> rest.chars().forEach(c -> screen().method_25400((char) c, 0));
            case "screen" -> draw();
            case "nametag" -> nametag(rest);
            case "tab" -> connection().method_2880().forEach(entry -> System.out.println(playerListHud.method_27538(entry)));
            case "modmenu" -> client.method_1507(modMenu.getModConfigScreenFactory().create(client.field_1755));
            default -> System.out.println("Unknown command: " + words[0]);
        }
        if (client.field_1755 != before) {
            System.out.println(client.field_1755 == null ? "[screen] closed" : "[screen] " + client.field_1755.method_25440().getString());
        }
    }

    private void join(class_642 server) {
        if (client.method_1562() != null) leave();
        class_634 handler = new class_634();
        GameProfile profile = profile(username);
        client.connect(server, handler, new class_638(), new class_746(profile));
        handler.method_2880().add(new class_640(profile));
        System.out.println("Joined " + (server == null ? "a world" : server.field_3761) + " as " + username);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, SENDER, client);
    }

    private void leave() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection(), client);
        client.connect(null, null, null, null);
        System.out.println("Disconnected");
    }

    private void addPlayer(String name) {
        GameProfile profile = profile(name);
        connection().method_2880().add(new class_640(profile));
        client.field_1687.method_18456().add(new class_742(profile));
        System.out.println(name + " joined the game");
    }

    private void tick(int count) {
        for (int i = 0; i < count; i++) {
            client.runTasks();
            if (client.field_1724 != null) client.field_1724.field_6012++;
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
        }
    }

    private void waitFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            client.runTasks();
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        client.runTasks();
    }

    /** Letters and digits are their GLFW key codes; ENTER, ESCAPE and BACKSPACE are named. */
    private void key(String name) {
        int code = NAMED_KEYS.getOrDefault(name.toUpperCase(), (int) Character.toUpperCase(name.charAt(0)));
        // Screens always get scancode 0 and no modifiers, unlike GLFW input in the game, which
        // passes the key's real scancode and the bits of any held modifier keys.
        if (client.field_1755 != null) client.field_1755.method_25404(code, 0, 0);
        else if (!class_304.method_1420(code)) System.out.println("Nothing is bound to " + name);
    }

    /** Clicks a widget by its label, the formatting codes left out (the whole label or its start), or a point. */
    private void click(String target) {
        String[] point = target.split(" ");
        if (point.length == 2 && point[0].matches("\\d+") && point[1].matches("\\d+")) {
            screen().method_25402(Integer.parseInt(point[0]), Integer.parseInt(point[1]), 0);
            return;
        }
        for (class_339 widget : screen().method_25396()) {
            String label = widget.method_25369().getString().replaceAll("§.", "");
            if (label.equals(target) || label.startsWith(target)) {
                screen().method_25402(widget.method_46426() + 1, widget.method_46427() + 1, 0);
                return;
            }
        }
        System.out.println("No widget labelled " + target);
    }

    private void draw() {
        List<String> drawn = new ArrayList<>();
        screen().method_25394(new class_332(drawn), -1, -1, 0f);
        System.out.println("[screen] " + screen().method_25440().getString());
        drawn.forEach(op -> System.out.println("  " + op));
    }

    private void nametag(String name) {
        connection();
        for (class_742 player : client.field_1687.method_18456()) {
            if (player.method_7334().getName().equalsIgnoreCase(name)) {
                entityRenderer.method_3926(player, class_2561.method_43470(player.method_7334().getName()));
                System.out.println(entityRenderer.drawnLabel);
                return;
            }
        }
        System.out.println("No player " + name + " around you");
    }

    private class_634 connection() {
        if (client.method_1562() == null) throw new IllegalStateException("not connected: join first");
        return client.method_1562();
    }

    private class_437 screen() {
        if (client.field_1755 == null) throw new IllegalStateException("no screen is open");
        return client.field_1755;
    }

    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    private static List<Object> create(JsonObject entrypoints, String key, ClassLoader loader) throws Exception {
        List<Object> created = new ArrayList<>();
        // Entries are taken only as class names and built through a public no-argument
        // constructor; Fabric Loader also takes objects with adapter and value fields, and names
        // that point at a static field or method.
        for (JsonElement name : entrypoints.getAsJsonArray(key)) created.add(Class.forName(name.getAsString(), true, loader).getDeclaredConstructor().newInstance());
        return created;
    }
}
