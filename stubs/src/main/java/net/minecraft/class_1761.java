// Stand-in for Minecraft's ItemGroup (intermediary class_1761): a creative tab.
package net.minecraft;

public class class_1761 {

    /** ItemGroup$Entries: what a creative tab lists. */
    public interface class_7704 {
        void method_45421(class_1935 item);
    }
}
