// Stand-in for Minecraft's SkinTextures: which skin texture a player shows.
package net.minecraft;

public record class_8685(String texture) {
}
