// Stand-in for Forge's net.minecraftforge.registries.ForgeRegistry, for building and running the addon outside the game.
package net.minecraftforge.registries;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Map<ResourceLocation, V> byKey = new LinkedHashMap<>();
    private final Map<V, ResourceLocation> keyOf = new IdentityHashMap<>();

    @Override
    public synchronized ResourceLocation getKey(V value) {
        return keyOf.get(value);
    }

    @Override
    public synchronized V getValue(ResourceLocation key) {
        return byKey.get(key);
    }

    /**
     * This stub accepts registrations at any time, unlike Forge, whose registry rejects new
     * entries once it is locked after loading.
     */
    @Override
    public synchronized void register(ResourceLocation key, V value) {
        if (byKey.containsKey(key)) throw new IllegalStateException("Name already registered: " + key);
        if (keyOf.containsKey(value)) throw new IllegalStateException("Value already registered as " + keyOf.get(value));
        byKey.put(key, value);
        keyOf.put(value, key);
    }
}
