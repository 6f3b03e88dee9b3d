// Stand-in for Minecraft's KeyBinding: counts the presses of its key until they are taken.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_304 {
    private static final List<class_304> ALL = new CopyOnWriteArrayList<>();

    private final int code;
    private int timesPressed;

    public class_304(String translationKey, class_3675.class_307 type, int code, String category) {
        this.code = code;
        ALL.add(this);
    }

    /** Takes one counted press. */
    public boolean method_1436() {
        if (timesPressed == 0) return false;
        timesPressed--;
        return true;
    }

    /** A key press reaching the game: each binding on that key counts it. Returns whether any did. */
    public static boolean method_1420(int code) {
        boolean bound = false;
        for (class_304 binding : ALL) {
            if (binding.code == code) {
                binding.timesPressed++;
                bound = true;
            }
        }
        return bound;
    }
}
