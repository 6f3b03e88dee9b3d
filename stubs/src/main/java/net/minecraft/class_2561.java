// Stand-in for Minecraft's Text.
package net.minecraft;

public interface class_2561 {
    static class_5250 method_43470(String literal) {
        return new class_5250(literal);
    }

    static class_5250 method_43473() {
        return new class_5250("");
    }

    String getString();

    class_5250 method_27661();

    /** The appended parts. */
    java.util.List<class_2561> method_10855();

    class_2583 method_10866();
}
