// Stand-in for Forge's net.minecraftforge.fml.ModLoadingContext, for building and running the addon outside the game.
package net.minecraftforge.fml;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

/** Per-mod loading state: its configs and extension points. {@link #get()} is the mod being loaded. */
public class ModLoadingContext {
    private static volatile ModLoadingContext active;

    private final String modId;
    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, Supplier<?>> extensionPoints = new ConcurrentHashMap<>();

    protected ModLoadingContext(String modId) {
        this.modId = modId;
    }

    /** The context of the mod being loaded; fails outside mod loading. */
    public static ModLoadingContext get() {
        ModLoadingContext ctx = active;
        if (ctx == null) throw new IllegalStateException("No mod is being loaded");
        return ctx;
    }

    /** Host: make {@code ctx} the current context (null: none); returns the one it replaces. */
    public static synchronized ModLoadingContext setActive(ModLoadingContext ctx) {
        ModLoadingContext previous = active;
        active = ctx;
        return previous;
    }

    public String getActiveNamespace() {
        return modId;
    }

    /** Creates the mod's config and loads its file (created with defaults and comments if missing). */
    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        ModConfig config = new ModConfig(type, spec, modId, fileName);
        configs.add(config);
        config.load();
    }

    public <T> void registerExtensionPoint(Class<T> point, Supplier<T> extension) {
        extensionPoints.put(point, extension);
    }

    /** Host: the extension registered for {@code point}, made by its supplier. */
    public <T> Optional<T> getExtensionPoint(Class<T> point) {
        Supplier<?> supplier = extensionPoints.get(point);
        return supplier == null ? Optional.empty() : Optional.ofNullable(point.cast(supplier.get()));
    }

    /** Host: the configs registered so far. */
    public List<ModConfig> getConfigs() {
        return List.copyOf(configs);
    }
}
