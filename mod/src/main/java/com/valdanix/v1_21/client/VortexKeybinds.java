/*
 * Registers two key bindings in one category through Fabric: an overlay toggle on L and a settings
 * key on P. Each binding is kept in a static field and handed to the overlay state, where the
 * client tick handler polls it.
 */
package com.valdanix.v1_21.client;

import com.valdanix.v1_21.config.VortexOverlayConfig;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

public final class VortexKeybinds {
    private static final String CATEGORY = "category.vortex-tier-overlay";

    private static class_304 toggleOverlayKey;
    private static class_304 openConfigKey;

    private VortexKeybinds() {}

    /**
     * This must run before the tick handler can act on these keys; until then the state's keys are
     * null and the handler skips them.
     */
    public static void register(VortexOverlayConfig config, VortexOverlayOverlayState state) {
        toggleOverlayKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.vortex-tier-overlay.toggle_overlay",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_L,
                CATEGORY));
        state.setToggleKey(toggleOverlayKey);

        openConfigKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.vortex-tier-overlay.open_settings",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_P,
                CATEGORY));
        state.setConfigKey(openConfigKey);
    }
}
