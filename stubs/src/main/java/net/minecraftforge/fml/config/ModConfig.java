// Stand-in for Forge's ModConfig: one registered config file of a mod (type, spec, file name), which the host
// loads from a config directory as TOML, corrects against the spec, binds to the spec and saves.
package net.minecraftforge.fml.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraftforge.common.ForgeConfigSpec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfig.class);

    private final Type type;
    private final ForgeConfigSpec spec;
    private final String modId;
    private final String fileName;
    private CommentedFileConfig loaded;

    public ModConfig(Type type, ForgeConfigSpec spec, String modId, String fileName) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public synchronized void load(Path configDirectory) {
        Path file = configDirectory.resolve(fileName);
        try {
            Files.createDirectories(file.toAbsolutePath().getParent());
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot create config directory for " + file, e);
        }
        // No file watcher here; Forge reloads the file when it changes on disk.
        CommentedFileConfig config = CommentedFileConfig.builder(file, TomlFormat.instance())
                .sync()
                .preserveInsertionOrder()
                .build();
        config.load();
        spec.setConfig(config);
        config.save();
        if (loaded != null && loaded != config) {
            loaded.close();
        }
        loaded = config;
        LOGGER.info("Loaded {} config {} for {}", type, file, modId);
    }

    public enum Type {
        COMMON, CLIENT, SERVER
    }
}
