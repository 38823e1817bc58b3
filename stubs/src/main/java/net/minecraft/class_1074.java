// Stand-in for Minecraft's I18n (intermediary class_1074): client translations from the lang files.
package net.minecraft;

public final class class_1074 {
    private class_1074() {
    }

    public static String method_4662(String key, Object... args) {
        return Language.translate(key, args);
    }

    public static boolean method_4663(String key) {
        return Language.has(key);
    }
}
