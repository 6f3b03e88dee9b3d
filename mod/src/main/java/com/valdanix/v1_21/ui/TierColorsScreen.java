/*
 * Builds one hex text field per tier, HT1 through LT5 plus Retired. Each field edits the matching
 * key of the shared config's tierColors map and saves on every change. The render method draws
 * labels and swatches on the same row grid, reading the map rather than the fields, so a swatch
 * follows each keystroke. Reset Defaults resets the config and re-runs method_25426, rebuilding
 * the fields from the reset values.
 */
package com.valdanix.v1_21.ui;

import com.valdanix.v1_21.VortexTierOverlayClient;
import com.valdanix.v1_21.config.VortexOverlayConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * Lets the user set the hex color of each tier.
 */
public final class TierColorsScreen extends class_437 {
    private final class_437 parent;
    private final List<ColorRow> colorRows = new ArrayList<>();

    /**
     * The render method relies on colorRows having the same order as the tiers array to put each
     * label beside its field.
     */
    private static class ColorRow {
        final String key;
        final String label;
        class_342 field;

        ColorRow(String key, String label) {
            this.key = key; this.label = label;
        }
    }

    public TierColorsScreen(class_437 parent) {
        super(class_2561.method_43470("Tier Colors"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        this.method_37067();
        // Clearing the list lets a rebuild through Reset Defaults replace the rows instead of
        // appending a second set drawn below the first.
        colorRows.clear();

        int centerX = this.field_22789 / 2;
        VortexOverlayConfig config = VortexTierOverlayClient.getConfig();

        String[][] tiers = {
                {"HT1", "HT1"}, {"LT1", "LT1"},
                {"HT2", "HT2"}, {"LT2", "LT2"},
                {"HT3", "HT3"}, {"LT3", "LT3"},
                {"HT4", "HT4"}, {"LT4", "LT4"},
                {"HT5", "HT5"}, {"LT5", "LT5"},
                {"Retired", "Retired"}
        };

        // Eleven rows 18 pixels apart put the last row at startY + 180, which is height / 2 + 70.
        // The render method repeats startY and rowSpacing, so change both places together.
        int startY = this.field_22790 / 2 - 110;
        int rowSpacing = 18;

        for (int i = 0; i < tiers.length; i++) {
            String key = tiers[i][0];
            String label = tiers[i][1];
            int rowY = startY + i * rowSpacing;

            ColorRow row = new ColorRow(key, label);
            // A tier missing from the map shows "#FFFFFF" in its field, but nothing is stored
            // until the text is edited.
            String currentHex = config.tierColors.getOrDefault(key, "#FFFFFF");

            // Hex input field; every edit is saved to the config
            class_342 field = new class_342(this.field_22793, centerX - 95, rowY, 80, 16, class_2561.method_43470(key));
            field.method_1880(8);
            // The text is set before the responder is attached, so filling in the current value
            // cannot trigger the saving lambda.
            field.method_1852(currentHex);
            field.method_1863(newVal -> {
                // Stores the trimmed text as typed, valid or not; the swatch shows whatever
                // parseHex makes of it.
                config.tierColors.put(key, newVal.trim());
                config.save();
            });
            row.field = field;
            colorRows.add(row);

            this.method_37063(field);
        }

        int bottomY = this.field_22790 - 28;
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> this.method_25419())
                .method_46434(centerX - 105, bottomY, 100, 20)
                .method_46431());

        this.method_37063(class_4185.method_46430(class_2561.method_43470("Reset Defaults"), b -> {
            config.resetToDefaults();
            this.method_25426(); // refresh fields
        }).method_46434(centerX + 5, bottomY, 100, 20)
                .method_46431());
    }

    @Override
    public void method_25419() {
        // Saves once more on close, even though every field edit has already saved.
        VortexTierOverlayClient.getConfig().save();
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        context.method_27534(this.field_22793, class_2561.method_43470("Tier Color Palette"), this.field_22789 / 2, 16, 0xFFFFFFFF);

        int centerX = this.field_22789 / 2;
        int startY = this.field_22790 / 2 - 110;
        int rowSpacing = 18;

        VortexOverlayConfig config = VortexTierOverlayClient.getConfig();
        for (int i = 0; i < colorRows.size(); i++) {
            ColorRow row = colorRows.get(i);
            int rowY = startY + i * rowSpacing;

            context.method_27535(this.field_22793, class_2561.method_43470(row.label), centerX + 5, rowY + 4, 0xFFE0E0E0);

            // Live preview colored swatch indicator
            String hex = config.tierColors.get(row.key);
            Integer color = VortexOverlayConfig.parseHex(hex);
            // OR-ing in 0xFF000000 sets the alpha byte to full, whatever parseHex returns. A null
            // from parseHex draws the fallback color.
            int swatchColor = (color != null ? 0xFF000000 | color : 0xFF555555);

            int swatchX = centerX + 60;
            context.method_25294(swatchX, rowY, swatchX + 22, rowY + 16, swatchColor);
            context.method_49601(swatchX - 1, rowY - 1, 24, 18, 0x80FFFFFF);
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xD0100A18);
    }
}
