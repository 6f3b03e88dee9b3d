/*
 * Registers with Mod Menu so that its config button opens the screen built by
 * VortexTierOverlayClient.createConfigScreen.
 */
package com.valdanix.v1_21.modmenu;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;
import com.valdanix.v1_21.VortexTierOverlayClient;

public final class VortexModMenuIntegration implements ModMenuApi {
	@Override
	public ConfigScreenFactory<?> getModConfigScreenFactory() {
		return VortexTierOverlayClient::createConfigScreen;
	}
}
