// Stand-in for Minecraft's TextFieldWidget: keeps its text within its maximum length and tells its
// changed listener; typed characters are added at the end and Backspace takes the last one off.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private static final int KEY_BACKSPACE = 259;

    private String text = "";
    private int maxLength = 32;
    private Consumer<String> changedListener;
    private class_2561 placeholder;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) method_1852(text);
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (changedListener != null) changedListener.accept(this.text);
    }

    public String method_1882() {
        return text;
    }

    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    public void method_47404(class_2561 placeholder) {
        this.placeholder = placeholder;
    }

    /**
     * Unlike Minecraft's, no character is filtered out, and a full field returns false, not true.
     */
    @Override
    public boolean method_25400(char chr, int modifiers) {
        if (text.length() >= maxLength) return false;
        method_1852(text + chr);
        return true;
    }

    /**
     * Minecraft's field also handles Delete, the arrows, Home, End and clipboard shortcuts; this
     * stub does not.
     */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode != KEY_BACKSPACE || text.isEmpty()) return false;
        method_1852(text.substring(0, text.length() - 1));
        return true;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        boolean empty = text.isEmpty() && placeholder != null;
        context.method_27535(class_310.method_1551().field_1772, empty ? placeholder : class_2561.method_43470(text), method_46426() + 4, method_46427() + (field_22759 - 8) / 2, empty ? 0xFF707070 : 0xFFE0E0E0);
    }

    @Override
    protected void method_47399(class_6382 builder) {
        method_37021(builder);
    }
}
