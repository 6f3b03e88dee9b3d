// Stand-in for Minecraft's EntityModelLoader: nothing of it is drawn or played here.
package net.minecraft;

public final class class_5599 {
}
