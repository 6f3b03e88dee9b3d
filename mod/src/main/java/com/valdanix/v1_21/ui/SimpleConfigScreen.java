/*
 * Top-level settings menu. Each of four buttons opens a SettingsSectionScreen for one Section with
 * this screen as parent, so backing out of a section lands here again. The state, coordinator and
 * API client it was built with are passed on unchanged to every section. Done saves the config and
 * restores parent. method_25394 draws the same panel as the section screens, plus a tagline and a
 * key hint.
 */
package com.valdanix.v1_21.ui;

import com.valdanix.v1_21.client.VortexOverlayOverlayState;
import com.valdanix.v1_21.logic.RequestCoordinator;
import com.valdanix.v1_21.network.VortexApiClient;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class SimpleConfigScreen extends class_437 {
    private final class_437 parent;
    private final VortexOverlayOverlayState state;
    private final RequestCoordinator coordinator;
    private final VortexApiClient api;

    public SimpleConfigScreen(class_437 parent, VortexOverlayOverlayState state,
                              RequestCoordinator coordinator, VortexApiClient api) {
        super(class_2561.method_43470("Vortex Tier Overlay"));
        this.parent = parent;
        this.state = state;
        this.coordinator = coordinator;
        this.api = api;
    }

    @Override
    protected void method_25426() {
        int x = this.field_22789 / 2 - 110;
        // Section rows are 25 apart, and a 30 gap sets the link button off from them. Done sits at
        // y+130, ending 190 pixels below the panel top.
        int y = this.field_22790 / 2 - 65;
        method_37063(button(x, y, "Overlay & API", () -> open(SettingsSectionScreen.Section.GENERAL)));
        method_37063(button(x, y + 25, "Nameplate layout", () -> open(SettingsSectionScreen.Section.LAYOUT)));
        method_37063(button(x, y + 50, "Appearance", () -> open(SettingsSectionScreen.Section.APPEARANCE)));
        method_37063(button(x, y + 75, "Diagnostics", () -> open(SettingsSectionScreen.Section.DIAGNOSTICS)));
        method_37063(button(x, y + 105, "Open Vortex Tiers", () -> class_156.method_668().method_670("https://tiers.example")));
        method_37063(button(x, y + 130, "Done", this::method_25419));
    }

    /**
     * Adapts a plain Runnable to the button's press callback, ignoring the pressed button
     * argument.
     */
    private class_4185 button(int x, int y, String label, Runnable action) {
        return class_4185.method_46430(class_2561.method_43470(label), button -> action.run())
                .method_46434(x, y, 220, 20).method_46431();
    }

    private void open(SettingsSectionScreen.Section section) {
        field_22787.method_1507(new SettingsSectionScreen(this, state, coordinator, api, section));
    }

    @Override
    public void method_25419() {
        // Saves before handing control back to parent, matching the section screens' own save on
        // close.
        state.getConfig().save();
        field_22787.method_1507(parent);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0xC0100A18);
        int x = field_22789 / 2 - 125;
        int y = field_22790 / 2 - 105;
        context.method_25294(x, y, x + 250, y + 250, 0xE018121F);
        context.method_25294(x, y, x + 250, y + 3, 0xFFEA565C);
        context.method_27534(field_22793, field_22785, field_22789 / 2, y + 18, 0xFFFFFFFF);
        context.method_27534(field_22793, class_2561.method_43470("Client-side Vortex PvP nameplates"), field_22789 / 2, y + 34, 0xFFBFB4CF);
        // The hint is drawn at y+218, below the Done button, which ends at panel y+190.
        context.method_27534(field_22793, class_2561.method_43470("Y: toggle  \u2022  O: settings"), field_22789 / 2, y + 218, 0xFF998FAA);
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
