// Stand-in for authlib's Property: a named, optionally signed profile property (e.g. "textures").
package com.mojang.authlib.properties;

public record Property(String name, String value, String signature) {
    public Property(String name, String value) {
        this(name, value, null);
    }
}
