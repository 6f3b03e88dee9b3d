// Stand-in for Minecraft's PlayerSkinProvider: reads the skin address from a profile's textures
// property (base64 JSON), else gives the default skin for the profile's UUID. Nothing is downloaded.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

public class class_1071 {
    public Supplier<class_8685> method_52858(GameProfile profile) {
        class_8685 textures = method_52863(profile).join().orElseGet(() -> class_1068.method_4648(profile.getId()));
        return () -> textures;
    }

    public CompletableFuture<Optional<class_8685>> method_52863(GameProfile profile) {
        for (Property property : profile.getProperties().get("textures")) {
            JsonObject value = JsonParser.parseString(new String(Base64.getDecoder().decode(property.value()), StandardCharsets.UTF_8)).getAsJsonObject();
            String url = value.getAsJsonObject("textures").getAsJsonObject("SKIN").get("url").getAsString();
            return CompletableFuture.completedFuture(Optional.of(new class_8685(url)));
        }
        return CompletableFuture.completedFuture(Optional.empty());
    }
}
