// Stand-in for Minecraft's RegistryWrapper (intermediary class_7225): access to the registries while reading and writing data.
package net.minecraft;

public interface class_7225 {

    /** RegistryWrapper$WrapperLookup. */
    interface class_7874 {
    }
}
