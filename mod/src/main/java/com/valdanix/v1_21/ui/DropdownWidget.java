/*
 * Draws a select control: a header showing "prefix: value" with an arrow, and an option list below
 * it. method_48579 paints only the header, so the owner must call renderDropdownMenu separately to
 * draw the list. The open flag is the shared state: handleDropdownClick sets it when method_25405
 * accepts the point, and on the next click either picks an option or clears it; method_25348
 * simply flips it. Both drawing methods read the flag. A pick goes through setSelectedValue, so
 * the stored value and the widget message change together, and then onSelect receives the choice.
 */
package com.valdanix.v1_21.ui;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;

/**
 * A dropdown/select widget: a header showing the current value and a clickable list of options.
 */
public final class DropdownWidget extends class_339 {
    private final String labelPrefix;
    private final List<String> options;
    private String selectedValue;
    private final Consumer<String> onSelect;
    private boolean open = false;

    /**
     * Row pitch in pixels, shared by drawing and hit testing. For example, three options give a
     * menu height of 3 * 19 + 4 = 61.
     */
    private static final int ITEM_HEIGHT = 19;

    public DropdownWidget(int x, int y, int width, int height, String labelPrefix, List<String> options, String initialValue, Consumer<String> onSelect) {
        super(x, y, width, height, class_2561.method_43470(labelPrefix + ": " + initialValue));
        this.labelPrefix = labelPrefix;
        this.options = options;
        this.selectedValue = initialValue;
        this.onSelect = onSelect;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    /**
     * Keeps the field and the widget message in the same "prefix: value" form the constructor
     * builds. onSelect is not called here, so setting a value from code fires no callback.
     */
    public void setSelectedValue(String val) {
        this.selectedValue = val;
        this.method_25355(class_2561.method_43470(labelPrefix + ": " + val));
    }

    public String getSelectedValue() {
        return selectedValue;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        class_327 tr = class_310.method_1551().field_1772;

        // Background color for widget drop-down header
        int bgColor = this.method_49606() ? 0xFF281E32 : 0xFF181220;
        int borderColor = this.method_49606() || open ? 0xFFEA565C : 0xFF4A3B58;

        // Fill the header
        context.method_25294(this.method_46426(), this.method_46427(), this.method_46426() + this.field_22758, this.method_46427() + this.field_22759, bgColor);
        context.method_49601(this.method_46426(), this.method_46427(), this.field_22758, this.field_22759, borderColor);

        // Build header string
        String display = labelPrefix + ": " + selectedValue;
        // The offset (height - 8) / 2 is 6 for a 20-pixel header.
        context.method_27535(tr, class_2561.method_43470(display), this.method_46426() + 8, this.method_46427() + (this.field_22759 - 8) / 2, 0xFFFFFFFF);

        // Draw arrow indicators
        String arrow = open ? "▲" : "▼";
        context.method_27535(tr, class_2561.method_43470(arrow), this.method_46426() + this.field_22758 - 14, this.method_46427() + (this.field_22759 - 8) / 2, 0xFFFFAA00);
    }

    /**
     * Draws the option list below the header while the dropdown is open.
     */
    public void renderDropdownMenu(class_332 context, int mouseX, int mouseY) {
        // Draws nothing when closed or when there are no options, so callers can call this every
        // frame.
        if (!open || options.isEmpty()) return;

        class_327 tr = class_310.method_1551().field_1772;

        int menuX = method_46426();
        // The list starts 2 pixels below the header, and menuHeight includes 2 pixels of padding
        // above and below the rows. handleDropdownClick repeats these formulas, so the two must
        // change together.
        int menuY = method_46427() + field_22759 + 2;
        int menuWidth = field_22758;
        int menuHeight = options.size() * ITEM_HEIGHT + 4;

        // Render backdrop border/background
        context.method_25294(menuX - 2, menuY - 2, menuX + menuWidth + 2, menuY + menuHeight + 2, 0xFF000000);
        context.method_25294(menuX, menuY, menuX + menuWidth, menuY + menuHeight, 0xFF140E1B);
        context.method_49601(menuX - 1, menuY - 1, menuWidth + 2, menuHeight + 2, 0xFFEA565C);

        // Render options
        for (int i = 0; i < options.size(); i++) {
            String opt = options.get(i);
            int itemY = menuY + 2 + i * ITEM_HEIGHT;
            // The row's bottom bound is exclusive, so a pixel where two rows meet highlights only
            // the lower row.
            boolean itemHovered = mouseX >= menuX && mouseX <= menuX + menuWidth && mouseY >= itemY && mouseY < itemY + ITEM_HEIGHT;
            // The check mark ignores case, unlike the header text, which shows selectedValue
            // exactly as stored.
            boolean isSelected = opt.equalsIgnoreCase(selectedValue);

            if (itemHovered) {
                context.method_25294(menuX + 1, itemY, menuX + menuWidth - 1, itemY + ITEM_HEIGHT, 0xFF382348);
            }

            int textColor = isSelected ? 0xFFE8BA3A : (itemHovered ? 0xFFFFFFFF : 0xFFD5D0DC);
            String prefix = isSelected ? "✔ " : "   ";
            context.method_27535(tr, class_2561.method_43470(prefix + opt), menuX + 6, itemY + 5, textColor);
        }
    }

    /**
     * Handles click selection for this widget.
     * Returns true if the click was consumed (either toggling dropdown or choosing option).
     */
    public boolean handleDropdownClick(double mouseX, double mouseY, int button) {
        // While closed, any click that method_25405 rejects returns false, so the caller can pass
        // it on.
        if (!open) {
            if (this.method_25405(mouseX, mouseY)) {
                open = true;
                this.method_25354(class_310.method_1551().method_1483());
                return true;
            }
            return false;
        }

        int menuX = method_46426();
        int menuY = method_46427() + field_22759 + 2;
        int menuWidth = field_22758;
        int menuHeight = options.size() * ITEM_HEIGHT + 4;

        // Check if click landed within dropdown list boundaries
        if (mouseX >= menuX && mouseX <= menuX + menuWidth && mouseY >= menuY && mouseY <= menuY + menuHeight) {
            // With menuY at 40, a click at y 66 gives relativeY 24 and index 1, the second option.
            // A click in the bottom padding gives index options.size() and falls through to the
            // checks below.
            int relativeY = (int) mouseY - menuY - 2;
            // Floored, so a click in the padding above the first row gives -1, not 0.
            int index = Math.floorDiv(relativeY, ITEM_HEIGHT);
            if (index >= 0 && index < options.size()) {
                String chosen = options.get(index);
                setSelectedValue(chosen);
                if (onSelect != null) onSelect.accept(chosen);
                open = false;
                this.method_25354(class_310.method_1551().method_1483());
                return true;
            }
        }

        // Clicking the header closes the menu with a sound; any other click just closes it
        if (this.method_25405(mouseX, mouseY)) {
            open = false;
            this.method_25354(class_310.method_1551().method_1483());
            return true;
        }

        // While open, the widget consumes every click, even one that lands outside it.
        open = false;
        return true;
    }

    @Override
    public void method_25348(double mouseX, double mouseY) {
        // Normal click toggles it
        open = !open;
    }

    @Override
    protected void method_47399(class_6382 builder) {
        this.method_37021(builder);
    }
}
