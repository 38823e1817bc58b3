// Stand-in for Minecraft's DefaultAttributeContainer (intermediary class_5132): base values of an entity's attributes.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_5132 {
    private final Map<class_6880<class_1320>, Double> values;

    private class_5132(Map<class_6880<class_1320>, Double> values) {
        this.values = Map.copyOf(values);
    }

    public boolean method_27310(class_6880<class_1320> attribute) {
        return values.containsKey(attribute);
    }

    public double method_26864(class_6880<class_1320> attribute) {
        Double value = values.get(attribute);
        if (value == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute.comp_349().translationKey());
        }
        return value;
    }

    /** DefaultAttributeContainer$Builder. */
    public static class class_5133 {
        private final Map<class_6880<class_1320>, Double> values = new HashMap<>();

        public class_5133 method_26868(class_6880<class_1320> attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        public class_5133 method_26867(class_6880<class_1320> attribute) {
            return method_26868(attribute, attribute.comp_349().defaultValue());
        }

        /**
         * The builder stays usable after this in the stub; Minecraft's builder locks once built
         * and rejects later additions.
         */
        public class_5132 method_26866() {
            return new class_5132(values);
        }
    }
}
