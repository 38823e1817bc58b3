// Stand-in for Minecraft's PacketDecoder (intermediary class_9141).
package net.minecraft;

@FunctionalInterface
public interface class_9141<I, T> {
    T decode(I buf);
}
