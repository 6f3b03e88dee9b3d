/*
 * Draws tier labels above other nearby players in the world each frame. render returns early
 * unless the overlay is enabled, a player and world exist, and the current server is not ignored.
 * It then collects up to 100 nearby players and passes their names to the coordinator's refresh.
 * Only players whose cached data is still fresh get a label, placed above their head and colored
 * by tier. All labels go into one shared buffered consumer, which is flushed once at the end.
 */
package com.valdanix.v1_21.client.render;

import com.valdanix.v1_21.client.VortexOverlayOverlayState;
import com.valdanix.v1_21.config.VortexOverlayConfig;
import com.valdanix.v1_21.logic.RequestCoordinator;
import com.valdanix.v1_21.logic.TierCache;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.minecraft.class_1657;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_9799;

public final class VortexOverlayRenderer {
    private final VortexOverlayOverlayState state;
    private final VortexOverlayConfig config;
    private final RequestCoordinator coordinator;
    /**
     * Shared by every label drawn in a frame, so the text is batched and only sent when render
     * flushes it after the loop.
     */
    private final class_4597.class_4598 textConsumers = class_4597.method_22991(new class_9799(1536));

    /**
     * Creates the world-space label renderer.
     *
     * @param state shared runtime state
     * @param config active config
     * @param coordinator request/cache coordinator
     */
    public VortexOverlayRenderer(VortexOverlayOverlayState state, VortexOverlayConfig config, RequestCoordinator coordinator) {
        this.state = state;
        this.config = config;
        this.coordinator = coordinator;
    }

    /**
     * Draws billboard labels above nearby player entities.
     *
     * @param context Fabric world render context
     */
    public void render(WorldRenderContext context) {
        if (!state.isOverlayEnabled()) {
            return;
        }
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || client.field_1687 == null || isBlockedServer(client)) {
            return;
        }
        class_1657 self = client.field_1724;
        List<class_742> nearby = getNearbyPlayers(client, self, config.detectionRange);
        if (nearby.isEmpty()) {
            return;
        }

        List<String> names = new ArrayList<>(nearby.size());
        for (class_742 player : nearby) {
            names.add(player.method_7334().getName());
        }
        // Refresh runs before the cache is read, but the loop below only uses entries that
        // getIfFresh returns, so a player with no fresh data is simply skipped this frame.
        coordinator.refresh(names);

        class_4184 camera = context.camera();
        class_243 cameraPos = camera.method_19326();
        class_327 text = client.field_1772;
        class_4587 matrices = context.matrixStack();
        long now = System.currentTimeMillis();
        boolean drewLabel = false;
        for (class_742 player : nearby) {
            TierCache.CachedPlayerData data = coordinator.getCache().getIfFresh(player.method_7334().getName(), now);
            if (data == null) {
                continue;
            }
            String label = buildLabel(data);
            if (label.isBlank()) {
                continue;
            }
            drawLabel(matrices, text, camera, cameraPos, player, label, tierColor(data.tierFor(config.gamemode)));
            drewLabel = true;
        }
        // Flushing only when at least one label was drawn avoids drawing an empty batch.
        if (drewLabel) {
            textConsumers.method_22993();
        }
    }

    /**
     * The push/pop pair keeps each label's translate, rotate and scale from carrying over to the
     * next label or to the caller's stack.
     */
    private void drawLabel(class_4587 matrices, class_327 text, class_4184 camera, class_243 cameraPos, class_742 player, String label, int rgb) {
        matrices.method_22903();
        // The position is the player's base plus their height plus the configured offset, taken
        // relative to the camera position so the label sits above the head.
        matrices.method_22904(
                player.method_23317() - cameraPos.field_1352,
                player.method_23318() + player.method_17682() + config.heightOffset - cameraPos.field_1351,
                player.method_23321() - cameraPos.field_1350
        );
        // Applying the camera rotation turns the text to face the viewer from any angle.
        matrices.method_22907(camera.method_23767());
        float baseScale = 0.025F * config.scale;
        // The negative y scale flips the text so it reads upright in world space.
        matrices.method_22905(baseScale, -baseScale, baseScale);
        // Opacity is mapped to an 8-bit alpha and clamped to at least 26 so labels never vanish.
        // For example, 0.5 gives 127, and 0 gives 26.
        int alpha = Math.clamp((int) (config.opacity * 255.0F), 26, 255);
        int color = alpha << 24 | rgb;
        // The background is black with 35% of the text alpha. At alpha 255 that is 89; with the
        // background disabled it is fully transparent.
        int background = config.background ? (int) (alpha * 0.35F) << 24 : 0;
        // An x of minus half the text width centers the label over the player.
        text.method_27521(label, -text.method_1727(label) / 2.0F, 0.0F, color, config.shadow, matrices.method_23760().method_23761(), this.textConsumers, class_327.class_6415.field_33994, background, 15728880);
        matrices.method_22909();
    }

    private List<class_742> getNearbyPlayers(class_310 client, class_1657 self, int range) {
        // Widening to double before multiplying avoids int overflow once range exceeds 46340.
        // Comparing squared distances also avoids a square root. A range of 0 means infinite.
        double squaredRange = range == 0 ? Double.POSITIVE_INFINITY : (double) range * range;
        List<class_742> result = new ArrayList<>();
        for (class_1657 entity : client.field_1687.method_18456()) {
            // Skips the local player, entities that are not class_742, entities for which
            // method_5767 is true, and names on the ignore list.
            if (entity == self || !(entity instanceof class_742 player) || player.method_5767() || config.isPlayerIgnored(player.method_7334().getName())) {
                continue;
            }
            if (self.method_5858(entity) <= squaredRange) {
                result.add(player);
            }
            // The check comes after the add, so the list never holds more than 100 players.
            if (result.size() == 100) {
                break;
            }
        }
        return result;
    }

    private boolean isBlockedServer(class_310 client) {
        // Without server info, nothing is treated as ignored.
        return client.method_1558() != null && config.isServerIgnored(client.method_1558().field_3761);
    }

    private String buildLabel(TierCache.CachedPlayerData data) {
        StringBuilder output = new StringBuilder();
        // The label is built from parts. For example, tier HT2 with region EU and the retired flag
        // set gives "HT2 · EU ★". In overall mode with rank 3, it starts with "#3" instead.
        if ("overall".equalsIgnoreCase(config.gamemode) && data.overallRank != null) {
            output.append('#').append(data.overallRank);
        } else {
            output.append(data.tierFor(config.gamemode));
        }
        if (config.showRegion && !data.region.isBlank()) {
            output.append(" · ").append(data.region);
        }
        if (config.showRetiredStar && data.retiredFor(config.gamemode)) {
            output.append(" ★");
        }
        if (config.showDebug) {
            output.append(" [C]");
        }
        return output.toString();
    }

    /**
     * The color is chosen by the tier's last character: 1 through 4 each get their own color,
     * while null or any other ending gives white.
     */
    private static int tierColor(String tier) {
        if (tier == null) {
            return 0xFFFFFF;
        }
        String value = tier.toUpperCase();
        if (value.endsWith("1")) {
            return 0xFFD65A;
        }
        if (value.endsWith("2")) {
            return 0x55E6FF;
        }
        if (value.endsWith("3")) {
            return 0x76E58B;
        }
        if (value.endsWith("4")) {
            return 0xE59BFF;
        }
        return 0xFFFFFF;
    }
}
