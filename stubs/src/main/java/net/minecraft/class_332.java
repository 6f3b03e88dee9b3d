// Stand-in for Minecraft's DrawContext: writes down each text, fill and border drawn, with its
// position and colour, instead of drawing it.
package net.minecraft;

import java.util.List;

public class class_332 {
    private final List<String> drawn;

    public class_332(List<String> drawn) {
        this.drawn = drawn;
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        drawn.add(String.format("fill %d,%d to %d,%d #%08X", x1, y1, x2, y2, color));
    }

    public void method_49601(int x, int y, int width, int height, int color) {
        drawn.add(String.format("border %d,%d size %dx%d #%08X", x, y, width, height, color));
    }

    public int method_27535(class_327 textRenderer, class_2561 text, int x, int y, int color) {
        drawn.add(String.format("text %d,%d #%08X %s", x, y, color, text));
        return x;
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        drawn.add(String.format("text centred on %d,%d #%08X %s", centerX, y, color, text));
    }
}
