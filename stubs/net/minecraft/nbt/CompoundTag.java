// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.CompoundTag (SRG names), for building and running the addon outside the game.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;

public class CompoundTag {
    private final Map<String, Object> values = new HashMap<>();

    public int m_128451_(String key) {
        return values.get(key) instanceof Integer i ? i : 0;
    }

    public void m_128405_(String key, int value) { values.put(key, value); }

    public String m_128461_(String key) {
        return values.get(key) instanceof String s ? s : "";
    }

    public void m_128359_(String key, String value) { values.put(key, value); }

    public boolean m_128441_(String key) { return values.containsKey(key); }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag t && t.values.equals(values);
    }

    @Override
    public int hashCode() { return values.hashCode(); }

    /**
     * Gives Java's {key=value} map text, not the game's SNBT form such as {level:3}.
     */
    @Override
    public String toString() { return values.toString(); }
}
