/*
 * Takes a username, asks the mod's API client for that player, and either opens
 * PlayerProfileScreen with the result or shows a not-found message. The Search button and the
 * Enter key both call performSearch, where isSearching allows one request at a time. The reply is
 * moved to the client thread before any screen state changes. statusMessage and statusColor carry
 * progress to the render method.
 */
package com.valdanix.v1_21.ui;

import com.valdanix.v1_21.VortexTierOverlayClient;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import org.lwjgl.glfw.GLFW;

/**
 * Search menu to load player stats online by searching for them on Vortex Tiers via API.
 */
public final class PlayerSearchScreen extends class_437 {
    private final class_437 parent;
    private class_342 searchField;
    private String statusMessage = "";
    private int statusColor = 0xFFAAAAAA;
    private boolean isSearching = false;

    public PlayerSearchScreen(class_437 parent) {
        super(class_2561.method_43470("Search Player"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        int centerY = this.field_22790 / 2;

        // Search Input Field
        searchField = new class_342(this.field_22793, centerX - 100, centerY - 25, 200, 20, class_2561.method_43470("Player Name"));
        searchField.method_1880(16);
        searchField.method_47404(class_2561.method_43470("Enter player username..."));
        this.method_37063(searchField);
        this.method_48265(searchField); // Auto focus

        // Search Button
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Search"), b -> performSearch())
                .method_46434(centerX - 100, centerY + 5, 200, 20)
                .method_46431());

        // Back Button
        this.method_37063(class_4185.method_46430(class_2561.method_43470("Back"), b -> this.method_25419())
                .method_46434(centerX - 100, centerY + 30, 200, 20)
                .method_46431());
    }

    private void performSearch() {
        String name = searchField.method_1882().trim();
        // Blank input, or a request already in flight, makes this a no-op, so repeated Enter
        // presses send one request.
        if (name.isEmpty() || isSearching) return;

        isSearching = true;
        statusMessage = "Fetching player data...";
        statusColor = 0xFFFFAA00;

        // thenAccept runs on whichever thread completes the future, so screen fields are touched
        // only inside the execute call on the client thread.
        VortexTierOverlayClient.getApiClient().fetchPlayer(name).thenAccept(data -> {
            if (this.field_22787 == null) return;
            this.field_22787.execute(() -> {
                // The flag is reset before the screen check, even if the user has moved on. This
                // matters because the profile screen's Done button returns to this same instance.
                isSearching = false;
                // Nothing opens once the user has left this screen.
                if (this.field_22787.field_1755 != this) return;
                if (data != null) {
                    this.field_22787.method_1507(new PlayerProfileScreen(this, data));
                } else {
                    statusMessage = "Player not found on Vortex Tiers";
                    statusColor = 0xFFFF5555;
                }
            });
        });
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Enter triggers a search and is consumed whether or not the field has focus. Other keys
        // get the default handling.
        if (keyCode == GLFW.GLFW_KEY_ENTER) {
            performSearch();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(parent);
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        // Title
        context.method_27534(this.field_22793, class_2561.method_43470("Search Vortex Player"), this.field_22789 / 2, this.field_22790 / 2 - 50, 0xFFFFFFFF);

        // Status string
        if (!statusMessage.isEmpty()) {
            // The status is drawn at centerY + 58, below the Back button, which spans centerY + 30
            // to centerY + 50.
            context.method_27534(this.field_22793, class_2561.method_43470(statusMessage), this.field_22789 / 2, this.field_22790 / 2 + 58, statusColor);
        }
    }

    @Override
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0xD0100A18);
    }
}
