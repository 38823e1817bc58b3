// Stand-in for the RCT API's Text: a text value turned into a Minecraft text when shown.
package com.gitlab.srcmc.rctapi.api.util;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public final class Text {
    private final String literal;

    private Text(String literal) {
        this.literal = literal;
    }

    public static Text literal(String literal) {
        return new Text(literal);
    }

    public class_5250 getComponent() {
        return class_2561.method_43470(literal);
    }
}
