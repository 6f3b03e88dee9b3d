// Stand-in for Minecraft's SoundManager: nothing of it is drawn or played here.
package net.minecraft;

public final class class_1144 {
}
