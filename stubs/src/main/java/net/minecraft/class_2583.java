// Stand-in for Minecraft's Style: a text part's colour and font, unset ones inherited from its parent.
package net.minecraft;

public final class class_2583 {
    public static final class_2960 field_24359 = class_2960.method_60655("minecraft", "default");
    public static final class_2583 field_24360 = new class_2583(null, null);

    private final Integer color;
    private final class_2960 font;

    private class_2583(Integer color, class_2960 font) {
        this.color = color;
        this.font = font;
    }

    public class_2583 method_27704(class_2960 font) {
        return new class_2583(color, font);
    }

    /** Text colours are RGB: an alpha byte is dropped. */
    public class_2583 method_36139(int color) {
        return new class_2583(color & 0xFFFFFF, font);
    }

    class_2583 inherit(class_2583 parent) {
        return new class_2583(color != null ? color : parent.color, font != null ? font : parent.font);
    }

    /** A part as "text"#RRGGBB@font; private-use glyphs are written as \\uXXXX, the default font is left out. */
    String describe(String content) {
        StringBuilder out = new StringBuilder("\"");
        content.chars().forEach(c -> out.append(c >= 0xE000 && c <= 0xF8FF ? String.format("\\u%04X", c) : String.valueOf((char) c)));
        out.append('"');
        if (color != null) out.append(String.format("#%06X", color));
        if (font != null && font != field_24359) out.append('@').append(font);
        return out.toString();
    }
}
