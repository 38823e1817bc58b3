// Stand-in for Minecraft's GoalSelector (intermediary class_1355): starts, ticks and stops goals by priority.
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class class_1355 {
    private final List<Entry> goals = new ArrayList<>();

    public void method_6277(int priority, class_1352 goal) {
        goals.add(new Entry(priority, goal));
        goals.sort(Comparator.comparingInt(e -> e.priority));
    }

    /** Stops goals that may not continue, starts goals whose controls are free, then ticks the running ones. */
    public void method_6275() {
        for (Entry entry : goals) {
            if (entry.running && !entry.goal.method_6266()) {
                entry.running = false;
                entry.goal.method_6270();
            }
        }
        for (Entry entry : goals) {
            if (!entry.running && controlsFree(entry) && entry.goal.method_6264()) {
                entry.running = true;
                entry.goal.method_6269();
            }
        }
        for (Entry entry : goals) {
            if (entry.running) {
                entry.goal.method_6268();
            }
        }
    }

    /**
     * A running goal that shares a control always blocks the candidate here, whatever its
     * priority; Minecraft lets a more urgent goal take the control from one that can be
     * interrupted.
     */
    private boolean controlsFree(Entry candidate) {
        for (Entry other : goals) {
            if (other.running && other.goal.method_6271().stream().anyMatch(candidate.goal.method_6271()::contains)) {
                return false;
            }
        }
        return true;
    }

    private static final class Entry {
        private final int priority;
        private final class_1352 goal;
        private boolean running;

        private Entry(int priority, class_1352 goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }
}
