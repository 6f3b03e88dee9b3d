/*
 * Builds a tabbed settings screen for a tier overlay, whose controls read and write the shared
 * VortexOverlayConfig and save after each change. method_25426 rebuilds every widget from scratch
 * for the current tab, and it is rerun by setTab and by the reset buttons, so a control's label
 * always reflects the config at build time. Dropdowns are kept in their own list because
 * method_25402 routes clicks to them before the normal widgets, and method_25394 draws their menus
 * last. The search tab starts an asynchronous player lookup whose result either opens
 * PlayerProfileScreen or sets a status line drawn under the field.
 */
package com.valdanix.v1_21.ui;

import com.valdanix.v1_21.VortexTierOverlayClient;
import com.valdanix.v1_21.config.VortexOverlayConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

public final class VortexMainScreen extends class_437 {

    /**
     * Constant order sets the left-to-right button order, and the ordinal also places the
     * highlight strip in method_25394, so reordering moves both together.
     */
    public enum Tab {
        GENERAL("General"),
        NAMEPLATES("Nameplates"),
        APPEARANCE("Appearance"),
        TIER_COLORS("Tier Colors"),
        SEARCH("Search Player");

        public final String title;
        Tab(String title) { this.title = title; }
    }

    private final class_437 parent;
    private Tab currentTab = Tab.GENERAL;

    /**
     * Holds only the dropdowns of the current tab, since method_25426 clears it on each rebuild.
     * Click routing and menu drawing both iterate this list.
     */
    private final List<DropdownWidget> dropdowns = new ArrayList<>();
    
    /**
     * Pairs a tier key with its text field, so the swatch pass in method_25394 can find each row's
     * label and saved color.
     */
    private static class ColorRow {
        final String key;
        final String label;
        class_342 field;
        ColorRow(String key, String label) {
            this.key = key;
            this.label = label;
        }
    }
    /**
     * Refilled in the same order as the tiers array on each rebuild. Its index i gives the row's y
     * position during rendering.
     */
    private final List<ColorRow> colorRows = new ArrayList<>();

    private class_342 searchField;
    /**
     * An empty string means no status line is drawn.
     */
    private String searchStatus = "";
    private int searchStatusColor = 0xFFAAAAAA;
    /**
     * Set while a lookup is in flight, so that repeated clicks or Enter presses do not start a
     * second request.
     */
    private boolean isSearching = false;

    public VortexMainScreen(class_437 parent) {
        super(class_2561.method_43470("Vortex Tier Overlay"));
        this.parent = parent;
    }

    public VortexMainScreen(class_437 parent, Tab tab) {
        super(class_2561.method_43470("Vortex Tier Overlay"));
        this.parent = parent;
        // Lets a caller reopen the screen directly on a given tab.
        this.currentTab = tab;
    }

    @Override protected void method_25426() {
        method_37067();
        // Both lists are cleared here because this method runs again on every tab switch and
        // reset. Otherwise stale dropdowns would still receive clicks and have their menus drawn.
        dropdowns.clear();
        colorRows.clear();

        int centerX = this.field_22789 / 2;
        int tabY = 12;

        // Tab navigation buttons
        int tabBtnWidth = 80;
        int tabBtnHeight = 18;
        Tab[] allTabs = Tab.values();
        // Each tab takes 80 pixels plus a 4-pixel gap. With 5 tabs that is 420, so on a 854-wide
        // screen centerX is 427 and startTabX is 217, and tab i begins at 217 + 84·i.
        int totalTabsWidth = allTabs.length * (tabBtnWidth + 4);
        int startTabX = centerX - totalTabsWidth / 2;

        for (int i = 0; i < allTabs.length; i++) {
            Tab t = allTabs[i];
            boolean isActive = (t == currentTab);
            // The § codes give the active tab's label a different color from the inactive ones.
            String label = (isActive ? "§e" : "§7") + t.title;
            // The loop variable is copied into t, so each lambda switches to its own tab.
            method_37063(class_4185.method_46430(class_2561.method_43470(label), b -> setTab(t))
                    .method_46434(startTabX + i * (tabBtnWidth + 4), tabY, tabBtnWidth, tabBtnHeight)
                    .method_46431());
        }

        VortexOverlayConfig config = VortexTierOverlayClient.getConfig();

        // Initialize active tab UI elements
        if (currentTab == Tab.GENERAL) {
            initGeneralTab(centerX, config);
        } else if (currentTab == Tab.NAMEPLATES) {
            initNameplatesTab(centerX, config);
        } else if (currentTab == Tab.APPEARANCE) {
            initAppearanceTab(centerX, config);
        } else if (currentTab == Tab.TIER_COLORS) {
            initTierColorsTab(centerX, config);
        } else if (currentTab == Tab.SEARCH) {
            initSearchTab(centerX);
        }

        // Bottom navigation buttons
        int bottomY = this.field_22790 - 26;
        method_37063(class_4185.method_46430(class_2561.method_43470("Done"), b -> method_25419())
                .method_46434(centerX - 100, bottomY, 95, 20)
                .method_46431());
        
        // Hands a fixed web address to class_156.method_668().method_670, which runs outside this
        // screen.
        method_37063(class_4185.method_46430(class_2561.method_43470("Open Web ↗"), b -> class_156.method_668().method_670("https://tierlist.example"))
                .method_46434(centerX + 5, bottomY, 95, 20)
                .method_46431());
    }

    private void initGeneralTab(int centerX, VortexOverlayConfig config) {
        // Starts 50 pixels above the vertical center and steps down 24 pixels per button.
        int y = this.field_22790 / 2 - 50;
        int btnWidth = 220;
        int btnHeight = 20;
        int spacing = 24;

        method_37063(class_4185.method_46430(class_2561.method_43470("Overlay: " + (config.enableOverlay ? "§aON" : "§cOFF")), b -> {
                    // The overlay flag is changed through the client state rather than written
                    // directly. The new label is then read back from config.enableOverlay.
                    VortexTierOverlayClient.getState().setOverlayEnabled(!config.enableOverlay);
                    b.method_25355(class_2561.method_43470("Overlay: " + (config.enableOverlay ? "§aON" : "§cOFF")));
                })
                .method_46434(centerX - btnWidth / 2, y, btnWidth, btnHeight).method_46431());
        y += spacing;

        method_37063(class_4185.method_46430(class_2561.method_43470("Show in Tab List: " + (config.showTiersInPlayerList ? "§aON" : "§cOFF")), b -> {
                    config.showTiersInPlayerList = !config.showTiersInPlayerList;
                    config.save();
                    b.method_25355(class_2561.method_43470("Show in Tab List: " + (config.showTiersInPlayerList ? "§aON" : "§cOFF")));
                })
                .method_46434(centerX - btnWidth / 2, y, btnWidth, btnHeight).method_46431());
        y += spacing;

        // Resets the config, pushes the restored overlay flag into the client state, and rebuilds,
        // so every label shows the default values.
        method_37063(class_4185.method_46430(class_2561.method_43470("Reset All Settings to Default"), b -> {
                    config.resetToDefaults();
                    VortexTierOverlayClient.getState().setOverlayEnabled(config.enableOverlay);
                    method_25426(); // Rebuild whole screen
                })
                .method_46434(centerX - btnWidth / 2, y, btnWidth, btnHeight).method_46431());
    }

    private void initNameplatesTab(int centerX, VortexOverlayConfig config) {
        // Uses a fixed top of 40 and a 21-pixel step, fitting three dropdowns and five toggles in
        // one column.
        int y = 40;
        int btnWidth = 220;
        int btnHeight = 18;
        int spacing = 21;

        // Gamemode Dropdown; the saved mode is shown as the option it matches, e.g. "smp" as "SMP".
        List<String> gamemodes = List.of("Vanilla", "UHC", "Pot", "Netherite OP", "SMP", "Sword", "Axe", "Mace", "Overall");
        DropdownWidget gmDropdown = new DropdownWidget(centerX - btnWidth / 2, y, btnWidth, btnHeight,
                "Gamemode", gamemodes,
                gamemodes.stream().filter(m -> m.equalsIgnoreCase(config.gamemode)).findFirst().orElse(capitalize(config.gamemode)), selected -> {
                    // Stored lowercased, so "Netherite OP" is saved as "netherite op". The
                    // case-insensitive match above maps it back to the same option on the next
                    // build.
                    config.gamemode = selected.toLowerCase();
                    config.save();
                });
        addDropdown(gmDropdown);
        y += spacing;

        // Tag Placement Dropdown
        DropdownWidget placeDropdown = new DropdownWidget(centerX - btnWidth / 2, y, btnWidth, btnHeight,
                "Placement", List.of("Right", "Left", "Brackets"),
                capitalize(config.tagPlacement), selected -> {
                    config.tagPlacement = selected.toLowerCase();
                    config.save();
                });
        addDropdown(placeDropdown);
        y += spacing;

        // Separator Style Dropdown
        DropdownWidget sepDropdown = new DropdownWidget(centerX - btnWidth / 2, y, btnWidth, btnHeight,
                "Separator", List.of("Pipe", "Dash", "Dot", "Slash", "Space"),
                capitalize(config.separatorStyle), selected -> {
                    config.separatorStyle = selected.toLowerCase();
                    config.save();
                });
        addDropdown(sepDropdown);
        y += spacing;

        // Toggle Options
        method_37063(class_4185.method_46430(class_2561.method_43470("Show Tier: " + (config.showTier ? "§aON" : "§cOFF")), b -> {
                    config.showTier = !config.showTier;
                    config.save();
                    b.method_25355(class_2561.method_43470("Show Tier: " + (config.showTier ? "§aON" : "§cOFF")));
                })
                .method_46434(centerX - btnWidth / 2, y, btnWidth, btnHeight).method_46431());
        y += spacing;

        method_37063(class_4185.method_46430(class_2561.method_43470("Show Overall Rank: " + (config.showOverallRank ? "§aON" : "§cOFF")), b -> {
                    config.showOverallRank = !config.showOverallRank;
                    config.save();
                    b.method_25355(class_2561.method_43470("Show Overall Rank: " + (config.showOverallRank ? "§aON" : "§cOFF")));
                })
                .method_46434(centerX - btnWidth / 2, y, btnWidth, btnHeight).method_46431());
        y += spacing;

        method_37063(class_4185.method_46430(class_2561.method_43470("Show Region: " + (config.showRegion ? "§aON" : "§cOFF")), b -> {
                    config.showRegion = !config.showRegion;
                    config.save();
                    b.method_25355(class_2561.method_43470("Show Region: " + (config.showRegion ? "§aON" : "§cOFF")));
                })
                .method_46434(centerX - btnWidth / 2, y, btnWidth, btnHeight).method_46431());
        y += spacing;

        method_37063(class_4185.method_46430(class_2561.method_43470("Show Points: " + (config.showPoints ? "§aON" : "§cOFF")), b -> {
                    config.showPoints = !config.showPoints;
                    config.save();
                    b.method_25355(class_2561.method_43470("Show Points: " + (config.showPoints ? "§aON" : "§cOFF")));
                })
                .method_46434(centerX - btnWidth / 2, y, btnWidth, btnHeight).method_46431());
        y += spacing;

        method_37063(class_4185.method_46430(class_2561.method_43470("Show Custom Title: " + (config.showTitle ? "§aON" : "§cOFF")), b -> {
                    config.showTitle = !config.showTitle;
                    config.save();
                    b.method_25355(class_2561.method_43470("Show Custom Title: " + (config.showTitle ? "§aON" : "§cOFF")));
                })
                .method_46434(centerX - btnWidth / 2, y, btnWidth, btnHeight).method_46431());
    }

    private void initAppearanceTab(int centerX, VortexOverlayConfig config) {
        // Starts 75 pixels above center and steps 22 pixels for each of the five controls.
        int y = this.field_22790 / 2 - 75;
        int btnWidth = 220;
        int btnHeight = 18;
        int spacing = 22;

        // Scale Dropdown
        String scaleStr = String.format(Locale.ROOT, "%.2fx", config.scale);
        DropdownWidget scaleDropdown = new DropdownWidget(centerX - btnWidth / 2, y, btnWidth, btnHeight,
                "Text Scale", List.of("0.50x", "0.75x", "1.00x", "1.25x", "1.50x", "1.75x", "2.00x"),
                scaleStr, selected -> {
                    try {
                        // Strips the trailing "x" before parsing, so "1.25x" becomes 1.25f. A
                        // parse failure is swallowed, leaving the previous scale.
                        config.scale = Float.parseFloat(selected.replace("x", ""));
                        config.save();
                    } catch (Exception e) {}
                });
        addDropdown(scaleDropdown);
        y += spacing;

        // Opacity Dropdown
        String opacStr = (int)(config.opacity * 100) + "%";
        DropdownWidget opacDropdown = new DropdownWidget(centerX - btnWidth / 2, y, btnWidth, btnHeight,
                "Opacity", List.of("40%", "50%", "60%", "70%", "80%", "90%", "100%"),
                opacStr, selected -> {
                    try {
                        // Parses "60%" as 60 and divides by 100.0f, storing 0.6.
                        config.opacity = Integer.parseInt(selected.replace("%", "")) / 100.0f;
                        config.save();
                    } catch (Exception e) {}
                });
        addDropdown(opacDropdown);
        y += spacing;

        // Gamemode Icons ON/OFF
        method_37063(class_4185.method_46430(class_2561.method_43470("Gamemode Icons: " + (config.showGamemodeIcons ? "§aON" : "§cOFF")), b -> {
                    config.showGamemodeIcons = !config.showGamemodeIcons;
                    config.save();
                    b.method_25355(class_2561.method_43470("Gamemode Icons: " + (config.showGamemodeIcons ? "§aON" : "§cOFF")));
                })
                .method_46434(centerX - btnWidth / 2, y, btnWidth, btnHeight).method_46431());
        y += spacing;

        // Icon Size Dropdown
        DropdownWidget iconSizeDropdown = new DropdownWidget(centerX - btnWidth / 2, y, btnWidth, btnHeight,
                "Icon Size", List.of("Small", "Normal", "Large"),
                capitalize(config.iconSize), selected -> {
                    config.iconSize = selected.toLowerCase();
                    config.save();
                });
        addDropdown(iconSizeDropdown);
        y += spacing;

        // Show Retired Toggle
        method_37063(class_4185.method_46430(class_2561.method_43470("Show Retired: " + (config.showRetired ? "§aON" : "§cOFF")), b -> {
                    config.showRetired = !config.showRetired;
                    config.save();
                    b.method_25355(class_2561.method_43470("Show Retired: " + (config.showRetired ? "§aON" : "§cOFF")));
                })
                .method_46434(centerX - btnWidth / 2, y, btnWidth, btnHeight).method_46431());
    }

    private void initTierColorsTab(int centerX, VortexOverlayConfig config) {
        // Each entry holds a config key and its display label. Its position sets the row's y
        // coordinate, both here and in method_25394.
        String[][] tiers = {
                {"HT1", "HT1"}, {"LT1", "LT1"}, {"HT2", "HT2"}, {"LT2", "LT2"},
                {"HT3", "HT3"}, {"LT3", "LT3"}, {"HT4", "HT4"}, {"LT4", "LT4"},
                {"HT5", "HT5"}, {"LT5", "LT5"}, {"Retired", "Retired"}
        };

        // These two values must stay equal to the ones in method_25394, or the swatches would be
        // drawn beside the wrong fields.
        int startY = 38;
        int rowSpacing = 17;

        for (int i = 0; i < tiers.length; i++) {
            String key = tiers[i][0];
            String label = tiers[i][1];
            int rowY = startY + i * rowSpacing;

            ColorRow row = new ColorRow(key, label);
            // A tier missing from the map starts with "#FFFFFF" in the field.
            String currentHex = config.tierColors.getOrDefault(key, "#FFFFFF");
            
            class_342 field = new class_342(this.field_22793, centerX - 95, rowY, 80, 15, class_2561.method_43470(key));
            field.method_1880(8);
            field.method_1852(currentHex);
            // Every edit stores the trimmed text under the row's key and saves at once, so the
            // swatch drawn in method_25394 follows the typing.
            field.method_1863(newVal -> {
                config.tierColors.put(key, newVal.trim());
                config.save();
            });
            
            row.field = field;
            colorRows.add(row);
            method_37063(field);
        }

        // Placed 4 pixels below the last row: 38 + 11·17 + 4 gives y 229. It clears the map, then
        // resets and rebuilds, so the fields show the restored colors.
        method_37063(class_4185.method_46430(class_2561.method_43470("Reset Defaults"), b -> {
                    config.tierColors.clear();
                    config.resetToDefaults();
                    VortexTierOverlayClient.getState().setOverlayEnabled(config.enableOverlay);
                    method_25426();
                })
                .method_46434(centerX - 60, startY + tiers.length * rowSpacing + 4, 120, 18)
                .method_46431());
    }

    private void initSearchTab(int centerX) {
        int centerY = this.field_22790 / 2;
        
        searchField = new class_342(this.field_22793, centerX - 100, centerY - 30, 200, 20, class_2561.method_43470("Username"));
        searchField.method_1880(16);
        searchField.method_47404(class_2561.method_43470("Enter player username..."));
        method_37063(searchField);
        // The username field is passed to method_48265 as soon as the tab is built, so typing goes
        // straight into it.
        method_48265(searchField);
        
        method_37063(class_4185.method_46430(class_2561.method_43470("Lookup Player Profile"), b -> performSearch())
                .method_46434(centerX - 100, centerY, 200, 20)
                .method_46431());
    }

    private void performSearch() {
        // The field is null until the search tab has been built once.
        if (searchField == null) return;
        String name = searchField.method_1882().trim();
        // An empty or whitespace-only name, or a lookup already running, does nothing.
        if (name.isEmpty() || isSearching) return;

        isSearching = true;
        searchStatus = "Fetching player data & skin...";
        searchStatusColor = 0xFFFFAA00;

        // The callback reschedules its work through field_22787.execute instead of touching screen
        // state directly in the future's callback.
        VortexTierOverlayClient.getApiClient().fetchPlayer(name).thenAccept(data -> {
            if (this.field_22787 == null) return;
            this.field_22787.execute(() -> {
                // Cleared before the screen check, so the flag is reset even when the result is
                // discarded.
                isSearching = false;
                // Nothing opens once the user has left this screen.
                if (this.field_22787.field_1755 != this) return;
                if (data != null) {
                    this.field_22787.method_1507(new PlayerProfileScreen(this, data));
                } else {
                    searchStatus = "Player not found on Vortex Tiers";
                    searchStatusColor = 0xFFFF5555;
                }
            });
        });
    }

    /**
     * Registers the dropdown both as a normal child and in the list used for the click and draw
     * passes.
     */
    private void addDropdown(DropdownWidget dd) {
        dropdowns.add(dd);
        method_37063(dd);
    }

    private void setTab(Tab tab) {
        this.currentTab = tab;
        this.method_25426(); // Rebuild screen
    }

    /**
     * Expanded menus are checked first, because an open list can overlap widgets below it and must
     * take the click. A match closes every other dropdown and consumes the event.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Check dropdowns expanded menus first
        for (DropdownWidget dd : dropdowns) {
            if (dd.isOpen() && dd.handleDropdownClick(mouseX, mouseY, button)) {
                // Close all other dropdowns
                for (DropdownWidget other : dropdowns) {
                    if (other != dd) other.setOpen(false);
                }
                return true;
            }
        }
        
        // Then check toggles of closed dropdowns
        for (DropdownWidget dd : dropdowns) {
            if (dd.method_25405(mouseX, mouseY)) {
                // Toggle and close others
                for (DropdownWidget other : dropdowns) {
                    if (other != dd) other.setOpen(false);
                }
                dd.setOpen(!dd.isOpen());
                return true;
            }
        }

        // Only clicks that no dropdown handled reach the regular widgets.
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Enter key triggers search
        if (currentTab == Tab.SEARCH && keyCode == GLFW.GLFW_KEY_ENTER) {
            performSearch();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    /**
     * Saves the config before returning, then shows parent. When field_22787 is null, the save
     * still happens but no screen is switched.
     */
    @Override
    public void method_25419() {
        VortexTierOverlayClient.getConfig().save();
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Drawn after the widgets, so the highlight strip, swatches and dropdown menus appear on
        // top.
        super.method_25394(context, mouseX, mouseY, delta);

        int centerX = this.field_22789 / 2;
        
        // Highlight active tab visually
        int tabBtnWidth = 80;
        int totalTabsWidth = Tab.values().length * (tabBtnWidth + 4);
        int startTabX = centerX - totalTabsWidth / 2;
        // Repeats the layout math from method_25426. The strip at y 31–33 sits just below the
        // 18-pixel buttons that start at y 12.
        int activeTabX = startTabX + currentTab.ordinal() * (tabBtnWidth + 4);
        context.method_25294(activeTabX + 2, 31, activeTabX + tabBtnWidth - 2, 33, 0xFFEA565C);

        // Render TIER COLORS color swatches
        if (currentTab == Tab.TIER_COLORS) {
            VortexOverlayConfig config = VortexTierOverlayClient.getConfig();
            int startY = 38;
            int rowSpacing = 17;

            for (int i = 0; i < colorRows.size(); i++) {
                ColorRow row = colorRows.get(i);
                int rowY = startY + i * rowSpacing;

                context.method_27535(this.field_22793, class_2561.method_43470(row.label), centerX + 5, rowY + 3, 0xFFE0E0E0);

                String hex = config.tierColors.get(row.key);
                // A hex string for which parseHex yields null gets a gray swatch. Otherwise the
                // alpha byte is forced to 0xFF, so the swatch is always opaque.
                Integer color = VortexOverlayConfig.parseHex(hex);
                int swatchColor = (color != null) ? (0xFF000000 | color) : 0xFF555555;

                int swatchX = centerX + 60;
                context.method_25294(swatchX, rowY, swatchX + 22, rowY + 15, swatchColor);
                // Outlines the swatch one pixel wider on each side than the filled area.
                context.method_49601(swatchX - 1, rowY - 1, 24, 17, 0x80FFFFFF);
            }
        } else if (currentTab == Tab.SEARCH) {
            int centerY = this.field_22790 / 2;
            context.method_27534(this.field_22793, class_2561.method_43470("Search Vortex Player Profile"), centerX, centerY - 50, 0xFFFFFFFF);
            
            if (!searchStatus.isEmpty()) {
                context.method_27534(this.field_22793, class_2561.method_43470(searchStatus), centerX, centerY + 30, searchStatusColor);
            }
        }

        // Draw Dropdowns
        for (DropdownWidget dd : dropdowns) {
            dd.renderDropdownMenu(context, mouseX, mouseY);
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        // Replaces the default background with a single translucent fill over the whole screen.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xD0100A18); // Translucent overlay background
    }

    /**
     * Returns "" for null or empty input. Otherwise the first character is uppercased and the rest
     * lowercased, so "sMALL" becomes "Small".
     */
    private static String capitalize(String str) {
        if (str == null || str.isEmpty()) return "";
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }
}
