// Stand-in for the Minecraft server API (Bukkit/Spigot/Paper): only what this project calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.plugin.PluginDescriptionFile;

/** A plug-in as the server loads it from its jar: data folder, resources, commands, logger. */
public abstract class JavaPlugin {

    private final Map<String, Command> commands = new HashMap<>();
    private Server server;
    private File dataFolder;
    private PluginDescriptionFile description;
    private URLClassLoader loader;
    private Logger logger;

    /** Called by the server before onEnable. */
    public final void init(Server server, File dataFolder, PluginDescriptionFile description, URLClassLoader loader) {
        this.server = server;
        this.dataFolder = dataFolder;
        this.description = description;
        this.loader = loader;
        description.getCommands().forEach((name, values) -> commands.put(name, new Command(name, (String) values.get("usage"))));
        logger = Logger.getAnonymousLogger();
        logger.setUseParentHandlers(false);
        logger.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                server.print(description.getName() + " " + record.getLevel(), record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    public Server getServer() {
        return server;
    }

    public File getDataFolder() {
        return dataFolder;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }

    public Logger getLogger() {
        return logger;
    }

    public Command getCommand(String name) {
        // Matched case-sensitively; Bukkit lowercases the name before the lookup.
        return commands.get(name);
    }

    /** A file from the plug-in's own jar, or null. */
    public InputStream getResource(String path) {
        try {
            URL url = loader.findResource(path);
            return url == null ? null : url.openStream();
        } catch (IOException e) {
            return null;
        }
    }

    public void saveResource(String path, boolean replace) {
        File file = new File(dataFolder, path);
        // Returns silently; Bukkit logs a warning that the file already exists.
        if (file.exists() && !replace) return;
        try (InputStream in = getResource(path)) {
            if (in == null) throw new IllegalArgumentException("The embedded resource '" + path + "' cannot be found");
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            // Bukkit logs a failed write instead of throwing.
            throw new UncheckedIOException(e);
        }
    }
}
