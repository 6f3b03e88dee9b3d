/*
 * Holds the runtime overlay switch and the three keybindings shared by the tick handler and
 * nametag decoration. The switch starts from the config, and every change to it is written back to
 * the config and saved. It is volatile so a reader on another thread sees the latest value. The
 * key fields are plain and are set once by keybind registration.
 */
package com.valdanix.v1_21.client;

import com.valdanix.v1_21.config.VortexOverlayConfig;

import net.minecraft.class_304;

public final class VortexOverlayOverlayState {
	private final VortexOverlayConfig config;
	private volatile boolean overlayEnabled;
	private class_304 toggleKey;
	private class_304 configKey;
	private class_304 refreshKey;

	public VortexOverlayOverlayState(VortexOverlayConfig config) {
		this.config = config;
		this.overlayEnabled = config.enableOverlay;
	}

	public VortexOverlayConfig getConfig() {
		return this.config;
	}

	public boolean isOverlayEnabled() {
		return this.overlayEnabled;
	}

	public void setOverlayEnabled(boolean overlayEnabled) {
		// Writes through to the config and saves on every call, so a toggle persists across
		// restarts.
		this.overlayEnabled = overlayEnabled;
		this.config.enableOverlay = overlayEnabled;
		this.config.save();
	}

	public void toggleOverlay() {
		setOverlayEnabled(!overlayEnabled);
	}

	public void setToggleKey(class_304 key) {
		this.toggleKey = key;
	}

	public class_304 getToggleKey() {
		return this.toggleKey;
	}

	public void setConfigKey(class_304 key) {
		this.configKey = key;
	}

	public class_304 getConfigKey() {
		return this.configKey;
	}

	public void setRefreshKey(class_304 key) {
		this.refreshKey = key;
	}

	public class_304 getRefreshKey() {
		return this.refreshKey;
	}
}
