/*
 * Registers the overlay's three keybindings through Fabric's helper under a single category and
 * stores each one in the overlay state, where the tick handler looks them up. The default keys are
 * L for toggling the overlay, P for opening settings and K for refreshing tiers. Each label is a
 * translation key.
 */
package com.valdanix.v1_21.client;

import com.valdanix.v1_21.config.VortexOverlayConfig;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_3675;
import org.lwjgl.glfw.GLFW;

public final class VortexKeybinds {
	private static final class_304.class_11900 CATEGORY = class_304.class_11900.method_74698(
		class_2960.method_60655("vortex-tier-overlay", "general")
	);

	/**
	 * The registered bindings are kept here as well as handed to the state.
	 */
	private static class_304 toggleOverlayKey;
	private static class_304 openConfigKey;
	private static class_304 refreshTiersKey;

	private VortexKeybinds() {
	}

	public static void register(VortexOverlayConfig config, VortexOverlayOverlayState state) {
		toggleOverlayKey = KeyBindingHelper.registerKeyBinding(new class_304(
			"key.vortex-tier-overlay.toggle_overlay",
			class_3675.class_307.field_1668,
			GLFW.GLFW_KEY_L,
			CATEGORY
		));
		state.setToggleKey(toggleOverlayKey);

		openConfigKey = KeyBindingHelper.registerKeyBinding(new class_304(
			"key.vortex-tier-overlay.open_settings",
			class_3675.class_307.field_1668,
			GLFW.GLFW_KEY_P,
			CATEGORY
		));
		state.setConfigKey(openConfigKey);

		refreshTiersKey = KeyBindingHelper.registerKeyBinding(new class_304(
			"key.vortex-tier-overlay.refresh_tiers",
			class_3675.class_307.field_1668,
			GLFW.GLFW_KEY_K,
			CATEGORY
		));
		state.setRefreshKey(refreshTiersKey);
	}
}
