// Stand-in for Minecraft's ClickableWidget: a box with a message that takes clicks inside it.
package net.minecraft;

public abstract class class_339 {
    private int x;
    private int y;
    protected int field_22758;
    protected int field_22759;
    private class_2561 message;
    private boolean hovered;

    protected class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.field_22758 = width;
        this.field_22759 = height;
        this.message = message;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public void method_48229(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public class_2561 method_25369() {
        return message;
    }

    public void method_25355(class_2561 message) {
        this.message = message;
    }

    public boolean method_49606() {
        return hovered;
    }

    public boolean method_25405(double mouseX, double mouseY) {
        return mouseX >= x && mouseY >= y && mouseX < x + field_22758 && mouseY < y + field_22759;
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        hovered = method_25405(mouseX, mouseY);
        method_48579(context, mouseX, mouseY, delta);
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    /**
     * Unlike Minecraft's widget, which also ignores clicks while it is inactive or hidden, this
     * stub has no active or visible state to check.
     */
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button != 0 || !method_25405(mouseX, mouseY)) return false;
        method_25354(class_310.method_1551().method_1483());
        method_25348(mouseX, mouseY);
        return true;
    }

    public void method_25348(double mouseX, double mouseY) {
    }

    /** The click sound: nothing is played here. */
    public void method_25354(class_1144 soundManager) {
    }

    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        return false;
    }

    public boolean method_25400(char chr, int modifiers) {
        return false;
    }

    protected abstract void method_47399(class_6382 builder);

    /**
     * Empty here; Minecraft's adds the message and usage narrations.
     */
    protected void method_37021(class_6382 builder) {
    }
}
