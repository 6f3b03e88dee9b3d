// Stand-in for Minecraft's TextRenderer: nothing of it is drawn or played here.
package net.minecraft;

public final class class_327 {
}
