/*
 * Edits one group of VortexOverlayConfig fields, chosen by the Section passed in, on a centred
 * panel. method_25426 builds buttons for that section only. On/off buttons flip a field, relabel
 * themselves and save at once. List-valued buttons open a ChoiceScreen whose callback sets the
 * field and saves, and the picker then returns to this screen so its buttons are rebuilt with the
 * new value. Diagnostics also clears the RequestCoordinator cache on request and shows
 * VortexApiClient status while drawing.
 */
package com.valdanix.v1_21.ui;

import com.valdanix.v1_21.client.VortexOverlayOverlayState;
import com.valdanix.v1_21.config.VortexOverlayConfig;
import com.valdanix.v1_21.logic.RequestCoordinator;
import com.valdanix.v1_21.network.VortexApiClient;

import java.util.function.Consumer;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class SettingsSectionScreen extends class_437 {
    /**
     * Each value picks which button set method_25426 builds and, through sectionName, the screen
     * title.
     */
    public enum Section { GENERAL, LAYOUT, APPEARANCE, DIAGNOSTICS }

    private final class_437 parent;
    private final VortexOverlayOverlayState state;
    private final RequestCoordinator coordinator;
    private final VortexApiClient api;
    private final Section section;

    public SettingsSectionScreen(class_437 parent, VortexOverlayOverlayState state,
                                 RequestCoordinator coordinator, VortexApiClient api, Section section) {
        super(class_2561.method_43470(sectionName(section)));
        this.parent = parent;
        this.state = state;
        this.coordinator = coordinator;
        this.api = api;
        this.section = section;
    }

    @Override
    protected void method_25426() {
        int x = this.field_22789 / 2 - 110;
        // Buttons stack 25 apart from here. Back sits at y+145, below the longest column
        // (Appearance), whose last row is at y+125.
        int y = this.field_22790 / 2 - 74;
        VortexOverlayConfig c = state.getConfig();
        switch (section) {
            case GENERAL -> {
                // This toggle goes through the overlay state rather than a config field and reads
                // the label back from state after flipping. It does not call save here, though
                // method_25419 saves the config on leaving.
                add(button(x, y, bool("Overlay", state.isOverlayEnabled()), b -> {
                    state.toggleOverlay();
                    b.method_25355(class_2561.method_43470(bool("Overlay", state.isOverlayEnabled())));
                }));
                // A range of 0 stands for unlimited: picking "Infinite" stores 0, and any other
                // entry is parsed as a number. For example, "200" stores 200 and the label reads
                // "200 blocks".
                add(button(x, y + 25, "Scan range: " + (c.detectionRange == 0 ? "INFINITE" : c.detectionRange + " blocks"), b -> choose(
                        "Scan distance", new String[]{"Infinite", "10", "20", "50", "100", "200", "300", "500", "1000"},
                        v -> c.detectionRange = "Infinite".equals(v) ? 0 : Integer.parseInt(v))));
                // Entries carry a unit, so only the text before the first space is parsed, e.g.
                // "80 min" stores 80. "Never" stores 0, which the label shows as NEVER.
                add(button(x, y + 50, "Auto refresh: " + (c.autoRefreshMinutes == 0 ? "NEVER" : c.autoRefreshMinutes + " min"), b -> choose(
                        "Automatic refresh", new String[]{"30 min", "40 min", "50 min", "60 min", "80 min", "120 min", "Never"},
                        v -> c.autoRefreshMinutes = "Never".equals(v) ? 0 : Integer.parseInt(v.split(" ")[0]))));
            }
            case LAYOUT -> {
                // The picked lowercase word is stored as-is; only the label upper-cases it.
                add(button(x, y, "Gamemode: " + c.gamemode.toUpperCase(), b -> choose(
                        "Gamemode", new String[]{"overall", "vanilla", "uhc", "pot", "nethop", "smp", "sword", "axe", "mace"},
                        v -> c.gamemode = v)));
                add(button(x, y + 25, "Tier: " + boolValue(c.showTier), b -> { c.showTier = !c.showTier; save(b, "Tier: " + boolValue(c.showTier)); }));
                add(button(x, y + 50, "Overall rank: " + boolValue(c.showOverallRank), b -> { c.showOverallRank = !c.showOverallRank; save(b, "Overall rank: " + boolValue(c.showOverallRank)); }));
                add(button(x, y + 75, "Placement: " + c.tagPlacement.toUpperCase(), b -> choose(
                        "Nameplate placement", new String[]{"right", "left"}, v -> c.tagPlacement = v)));
            }
            case APPEARANCE -> {
                // The picked text is parsed directly, e.g. "1.25" stores 1.25f and the label then
                // shows "1.25x".
                add(button(x, y, "Scale: " + String.format("%.2fx", c.scale), b -> choose(
                        "Nameplate scale", new String[]{"0.50", "0.75", "1.00", "1.25", "1.50", "1.75", "2.00"},
                        v -> c.scale = Float.parseFloat(v))));
                // Opacity is stored as a fraction: "70" stores 0.7f, and the label multiplies back
                // and rounds to show "70%".
                add(button(x, y + 25, "Opacity: " + Math.round(c.opacity * 100) + "%", b -> choose(
                        "Nameplate opacity", new String[]{"40", "50", "60", "70", "80", "90", "100"},
                        v -> c.opacity = Integer.parseInt(v) / 100.0f)));
                add(button(x, y + 50, bool("Background", c.background), b -> { c.background = !c.background; save(b, bool("Background", c.background)); }));
                add(button(x, y + 75, bool("Shadow", c.shadow), b -> { c.shadow = !c.shadow; save(b, bool("Shadow", c.shadow)); }));
                add(button(x, y + 100, bool("Retired star", c.showRetiredStar), b -> { c.showRetiredStar = !c.showRetiredStar; save(b, bool("Retired star", c.showRetiredStar)); }));
                add(button(x, y + 125, "Icon size: " + c.iconSize.toUpperCase(), b -> choose(
                        "Gamemode icon size", new String[]{"small", "normal", "large"}, v -> c.iconSize = v)));
            }
            case DIAGNOSTICS -> {
                // Empties the coordinator's cache, so the active count drawn by method_25394 drops
                // to 0 on the next frame.
                add(button(x, y, "Forget active players", b -> coordinator.getCache().clear()));
                add(button(x, y + 25, bool("Debug details", c.showDebug), b -> { c.showDebug = !c.showDebug; save(b, bool("Debug details", c.showDebug)); }));
                add(button(x, y + 50, "Open Vortex Tiers", b -> class_156.method_668().method_670("https://tiers.example")));
            }
        }
        method_37063(class_4185.method_46430(class_2561.method_43470("Back"), b -> method_25419()).method_46434(x, y + 145, 220, 20).method_46431());
    }

    private void add(class_4185 button) { method_37063(button); }

    /**
     * Every section button shares the 220x20 size and the x column, so only y, label and action
     * differ.
     */
    private class_4185 button(int x, int y, String label, class_4185.class_4241 action) {
        return class_4185.method_46430(class_2561.method_43470(label), action).method_46434(x, y, 220, 20).method_46431();
    }

    /**
     * The caller must pass a label built from the already-flipped value; the whole config is then
     * written.
     */
    private void save(class_4185 button, String message) {
        button.method_25355(class_2561.method_43470(message));
        state.getConfig().save();
    }

    // Opens a picker and persists the config once a value is chosen
    private void choose(String title, String[] values, Consumer<String> setter) {
        // This screen is the picker's parent, so both picking and Back come back here. The setter
        // runs before save, so the written config holds the new value.
        field_22787.method_1507(new ChoiceScreen(this, title, values, value -> {
            setter.accept(value);
            state.getConfig().save();
        }));
    }

    private static String bool(String name, boolean value) { return name + ": " + boolValue(value); }
    private static String boolValue(boolean value) { return value ? "ON" : "OFF"; }
    /**
     * These titles match the labels of the menu buttons in SimpleConfigScreen that open each
     * section.
     */
    private static String sectionName(Section value) {
        return switch (value) {
            case GENERAL -> "Overlay & API";
            case LAYOUT -> "Nameplate layout";
            case APPEARANCE -> "Appearance";
            case DIAGNOSTICS -> "Diagnostics";
        };
    }

    @Override
    public void method_25419() {
        // Saves before handing control back, so changes made in this section persist even if
        // parent writes nothing.
        state.getConfig().save();
        field_22787.method_1507(parent);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0xC0100A18);
        int x = field_22789 / 2 - 125;
        int y = field_22790 / 2 - 105;
        // A 250x250 panel, 15 pixels wider on each side than the 220-wide buttons, with a 3-pixel
        // strip across its top.
        context.method_25294(x, y, x + 250, y + 250, 0xE018121F);
        context.method_25294(x, y, x + 250, y + 3, 0xFFEA565C);
        context.method_27534(field_22793, field_22785, field_22789 / 2, y + 18, 0xFFFFFFFF);
        // Status line for Diagnostics only, combining the API client's last error with the current
        // cache size. It is rebuilt every frame, so it follows cache changes live.
        if (section == Section.DIAGNOSTICS) context.method_27534(field_22793, class_2561.method_43470("API: " + api.getLastError() + " \u2022 active: " + coordinator.getCache().size()), field_22789 / 2, y + 205, 0xFFBFB4CF);
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
