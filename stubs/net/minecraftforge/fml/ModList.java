// Stand-in for Forge's net.minecraftforge.fml.ModList, for building and running the addon outside the game.
package net.minecraftforge.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** The ids of the loaded mods; the host adds them (a mod built by the loading context is added itself). */
public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = ConcurrentHashMap.newKeySet();

    private ModList() {}

    public static ModList get() {
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }

    /** Host: mark a mod id as loaded. */
    public void addLoadedMod(String modId) {
        loaded.add(modId);
    }

    /** Host: forget a mod id. */
    public void removeLoadedMod(String modId) {
        loaded.remove(modId);
    }
}
