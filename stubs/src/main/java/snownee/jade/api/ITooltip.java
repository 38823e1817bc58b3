// Stand-in for Jade's ITooltip: keeps the lines added to a tooltip.
package snownee.jade.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.class_2561;

public class ITooltip {
    private final List<class_2561> lines = new ArrayList<>();

    public void add(class_2561 line) {
        lines.add(line);
    }

    public List<class_2561> lines() {
        return Collections.unmodifiableList(lines);
    }

    /** The lines as plain strings. */
    public List<String> strings() {
        return lines.stream().map(class_2561::getString).toList();
    }
}
