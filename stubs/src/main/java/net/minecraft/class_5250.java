// Stand-in for Minecraft's MutableText: literal content with a style, followed by appended parts.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Minecraft's MutableText, which compares content, style and parts, equals here is
 * identity.
 */
public final class class_5250 implements class_2561 {
    private final String content;
    private class_2583 style = class_2583.field_24360;
    private final List<class_2561> siblings = new ArrayList<>();

    class_5250(String content) {
        this.content = content;
    }

    public class_5250 method_10852(class_2561 text) {
        siblings.add(text);
        return this;
    }

    public class_5250 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    @Override
    public class_5250 method_27661() {
        class_5250 copy = new class_5250(content).method_10862(style);
        copy.siblings.addAll(siblings);
        return copy;
    }

    @Override
    public List<class_2561> method_10855() {
        return siblings;
    }

    @Override
    public class_2583 method_10866() {
        return style;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(content);
        for (class_2561 sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    /** Each non-empty part with the style it shows in, as the screen and nametag printouts give it. */
    @Override
    public String toString() {
        List<String> parts = new ArrayList<>();
        collect(class_2583.field_24360, parts);
        return String.join(" ", parts);
    }

    private void collect(class_2583 parent, List<String> parts) {
        class_2583 shown = style.inherit(parent);
        if (!content.isEmpty()) parts.add(shown.describe(content));
        for (class_2561 sibling : siblings) ((class_5250) sibling).collect(shown, parts);
    }
}
