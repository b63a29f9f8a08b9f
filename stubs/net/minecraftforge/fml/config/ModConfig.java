// Stand-in for Forge's net.minecraftforge.fml.config.ModConfig, for building and running the addon outside the game.
package net.minecraftforge.fml.config;

import java.nio.file.Path;

import net.minecraftforge.common.ForgeConfigSpec;

/** A mod's registered config: its spec and the TOML file under the config directory. */
public class ModConfig {
    public enum Type { COMMON, CLIENT, SERVER }

    private static volatile Path configDir = Path.of("run", "config");

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;
    private final String fileName;
    private final Path fullPath;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
        this.fullPath = configDir.resolve(fileName);
    }

    public Type getType() {
        return type;
    }

    public ForgeConfigSpec getSpec() {
        return spec;
    }

    public String getModId() {
        return modId;
    }

    public String getFileName() {
        return fileName;
    }

    public Path getFullPath() {
        return fullPath;
    }

    /** Loads (or creates) the file into the spec's values. */
    public void load() {
        spec.load(fullPath);
    }

    public void save() {
        spec.save();
    }

    /** Host: the directory config files are created in (default {@code run/config}); read when a config is created. */
    public static Path getConfigDir() {
        return configDir;
    }

    public static void setConfigDir(Path dir) {
        configDir = dir;
    }
}
