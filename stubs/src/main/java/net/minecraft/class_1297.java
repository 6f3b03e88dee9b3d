// Stand-in for Minecraft's Entity: only its age in ticks.
package net.minecraft;

public abstract class class_1297 {
    public int field_6012;
}
