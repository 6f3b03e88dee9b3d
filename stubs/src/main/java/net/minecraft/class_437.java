// Stand-in for Minecraft's Screen: keeps its widgets, draws them, and hands them clicks, keys and
// typed characters; Escape closes it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public abstract class class_437 {
    private static final int KEY_ESCAPE = 256;

    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected class_327 field_22793;
    public int field_22789;
    public int field_22790;
    private final List<class_339> children = new ArrayList<>();
    private class_339 focused;

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    public class_2561 method_25440() {
        return field_22785;
    }

    /**
     * Returns a copy, where Minecraft's gives the screen's own list.
     */
    public List<class_339> method_25396() {
        return List.copyOf(children);
    }

    /** Called when the screen opens: takes the window's size and builds the widgets. */
    public final void method_25423(class_310 client, int width, int height) {
        this.field_22787 = client;
        this.field_22793 = client.field_1772;
        this.field_22789 = width;
        this.field_22790 = height;
        method_37067();
        method_25426();
    }

    protected void method_25426() {
    }

    protected void method_37067() {
        children.clear();
        focused = null;
    }

    protected <T extends class_339> T method_37063(T widget) {
        children.add(widget);
        return widget;
    }

    protected void method_48265(class_339 widget) {
        focused = widget;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_25420(context, mouseX, mouseY, delta);
        for (class_339 child : method_25396()) child.method_25394(context, mouseX, mouseY, delta);
    }

    /**
     * Empty here; Minecraft's draws the screen background.
     */
    public void method_25420(class_332 context, int mouseX, int mouseY, float delta) {
    }

    /** The first widget that takes the click gets the focus. */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        for (class_339 child : method_25396()) {
            if (child.method_25402(mouseX, mouseY, button)) {
                focused = child;
                return true;
            }
        }
        return false;
    }

    /**
     * Minecraft's closes on Escape only when shouldCloseOnEsc allows it and also moves focus with
     * Tab and the arrows; this stub does neither.
     */
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == KEY_ESCAPE) {
            method_25419();
            return true;
        }
        return focused != null && focused.method_25404(keyCode, scanCode, modifiers);
    }

    public boolean method_25400(char chr, int modifiers) {
        return focused != null && focused.method_25400(chr, modifiers);
    }
}
