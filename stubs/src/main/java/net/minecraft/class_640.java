// Stand-in for Minecraft's PlayerListEntry: one name in the tab list.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;

    public class_640(GameProfile profile) {
        this.profile = profile;
    }

    public GameProfile method_2966() {
        return profile;
    }

    public class_8685 method_52810() {
        return class_310.method_1551().method_1582().method_52858(profile).get();
    }
}
