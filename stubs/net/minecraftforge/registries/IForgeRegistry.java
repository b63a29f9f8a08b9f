// Stand-in for Forge's net.minecraftforge.registries.IForgeRegistry, for building and running the addon outside the game.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

/** Names registered game objects. */
public interface IForgeRegistry<V> {
    /** The name {@code value} was registered under, or null. */
    ResourceLocation getKey(V value);

    /** The value registered under {@code key}, or null. */
    V getValue(ResourceLocation key);

    /** Host: registers {@code value} under {@code key}; each name and each value only once. */
    void register(ResourceLocation key, V value);
}
