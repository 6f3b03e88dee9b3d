// Stand-in for Minecraft's Identifier: a namespace and a path.
package net.minecraft;

/**
 * Unlike Minecraft's: no character check, no value-based equals.
 */
public final class class_2960 {
    private final String namespace;
    private final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static class_2960 method_60655(String namespace, String path) {
        return new class_2960(namespace, path);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
