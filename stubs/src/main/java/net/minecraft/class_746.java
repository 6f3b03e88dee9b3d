// Stand-in for Minecraft's ClientPlayerEntity: your own player, whose chat messages are printed.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_746 extends class_742 {
    public class_746(GameProfile profile) {
        super(profile);
    }

    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println("[chat] " + message.getString());
    }
}
