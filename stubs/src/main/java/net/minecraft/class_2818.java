// Stand-in for Minecraft's WorldChunk (intermediary class_2818): a 16x16 column of the flat world.
package net.minecraft;

public class class_2818 {
    private boolean needsSaving;

    public void method_12008(boolean needsSaving) {
        this.needsSaving = needsSaving;
    }

}
