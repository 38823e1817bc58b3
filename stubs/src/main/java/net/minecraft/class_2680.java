// Stand-in for Minecraft's BlockState (intermediary class_2680).
package net.minecraft;

public record class_2680(class_2248 block) {

    public boolean method_51366() {
        return block.isSolid();
    }

}
