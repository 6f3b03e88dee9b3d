// Stand-in for authlib's Property: a named, optionally signed value of a profile.
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {
}
