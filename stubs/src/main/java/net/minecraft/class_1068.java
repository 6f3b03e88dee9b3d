// Stand-in for Minecraft's DefaultSkinHelper: the built-in skin that a UUID picks.
package net.minecraft;

import java.util.UUID;

public final class class_1068 {
    private static final String[] SKINS = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};

    private class_1068() {
    }

    public static class_8685 method_4648(UUID uuid) {
        return new class_8685("minecraft:textures/entity/player/wide/" + SKINS[Math.floorMod(uuid.hashCode(), SKINS.length)] + ".png");
    }
}
