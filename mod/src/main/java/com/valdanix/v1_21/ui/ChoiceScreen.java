/*
 * Shows a full-screen list of string choices as buttons. Pressing one passes that exact string to
 * the select callback and then returns to parent through method_25419. The extra Back button
 * returns to parent too, but never calls the callback. method_25426 computes the layout from the
 * array length and the current field_22789/field_22790, and method_25394 paints the backdrop and
 * headings before the buttons.
 */
package com.valdanix.v1_21.ui;

import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

public final class ChoiceScreen extends class_437 {
    private final class_437 parent;
    private final String[] choices;
    private final Consumer<String> select;

    public ChoiceScreen(class_437 parent, String title, String[] choices, Consumer<String> select) {
        super(class_2561.method_43470(title));
        this.parent = parent;
        this.choices = choices;
        this.select = select;
    }

    @Override
    protected void method_25426() {
        // Long lists are laid out in two narrower columns
        int columns = choices.length > 6 ? 2 : 1;
        int width = columns == 2 ? 105 : 220;
        // Rows round up so an odd count still gets its last row, e.g. 9 choices in 2 columns gives
        // 5 rows.
        int rows = (int) Math.ceil(choices.length / (double) columns);
        int left = this.field_22789 / 2 - 110;
        // The grid is rows*24 tall, so subtracting rows*12 centres it and the extra 28 lifts it
        // above centre; with 9 choices top is half the height minus 88, and with no choices only
        // Back is placed, at top+6.
        int top = this.field_22790 / 2 - (rows * 12 + 28);
        for (int i = 0; i < choices.length; i++) {
            // Choices fill left to right, e.g. index 3 lands in column 1, row 1, at left+115 and
            // top+24. Two 105-wide columns plus the 10 gap span the same 220 as one column.
            int col = i % columns;
            int row = i / columns;
            // Copied into a per-iteration local so each button's lambda keeps its own choice.
            String value = choices[i];
            method_37063(class_4185.method_46430(class_2561.method_43470(value), button -> {
                select.accept(value);
                method_25419();
            }).method_46434(left + col * (width + 10), top + row * 24, width, 20).method_46431());
        }
        method_37063(class_4185.method_46430(class_2561.method_43470("Back"), button -> method_25419())
                .method_46434(this.field_22789 / 2 - 110, top + rows * 24 + 6, 220, 20).method_46431());
    }

    @Override
    public void method_25419() {
        field_22787.method_1507(parent);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0xC0100A18);
        context.method_27534(field_22793, field_22785, field_22789 / 2, field_22790 / 2 - 112, 0xFFFFFFFF);
        context.method_27534(field_22793, class_2561.method_43470("Choose a value"), field_22789 / 2, field_22790 / 2 - 96, 0xFFBFB4CF);
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
