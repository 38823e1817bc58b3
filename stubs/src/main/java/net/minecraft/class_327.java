// Stand-in for Minecraft's TextRenderer (intermediary class_327): widths estimated per character, and word wrapping.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    /** Every character is taken as this many pixels wide. */
    public static final int CHAR_WIDTH = 6;

    public int method_1727(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    public int method_27525(class_5348 text) {
        return method_1727(text.getString());
    }

    public int method_30880(class_5481 text) {
        return method_1727(text.getString());
    }

    /** Splits at spaces (and inside words longer than a line) so each line fits the width. */
    public List<class_5481> method_1728(class_5348 text, int width) {
        // The real wrapping measures each glyph; here a line holds width / 6 characters, so 100
        // pixels gives 16.
        int perLine = Math.max(1, width / CHAR_WIDTH);
        List<class_5481> lines = new ArrayList<>();
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    String done = line.toString();
                    lines.add(() -> done);
                    line.setLength(0);
                } else if (line.length() > 0) {
                    line.append(' ');
                }
                while (word.length() > perLine) {
                    String part = word.substring(0, perLine);
                    lines.add(() -> part);
                    word = word.substring(perLine);
                }
                line.append(word);
            }
            String last = line.toString();
            lines.add(() -> last);
        }
        return lines;
    }
}
