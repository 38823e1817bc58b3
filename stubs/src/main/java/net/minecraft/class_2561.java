// Stand-in for Minecraft's Text (intermediary class_2561): only the members this mod calls.
package net.minecraft;

public interface class_2561 extends class_5348 {

    /** The text as plain words: translation keys resolved from the lang files, siblings appended. */
    String getString();

    class_5250 method_27661();

    static class_5250 method_43470(String literal) {
        return new class_5250(literal, null, new Object[0]);
    }

    static class_5250 method_43471(String key) {
        return new class_5250(null, key, new Object[0]);
    }

    static class_5250 method_43469(String key, Object... args) {
        return new class_5250(null, key, args);
    }

    static class_5250 method_43473() {
        return method_43470("");
    }
}
