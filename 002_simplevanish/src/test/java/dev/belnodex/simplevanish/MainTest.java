/*
 * Runs end-to-end tests of a second vanish plugin, driving a StandInServer built over a fresh
 * temporary folder and checking what it prints. run builds the server lazily and keeps it for the
 * rest of the test, so state carries across calls. edit stops the server after a change to a data
 * file, so the next run enables the plugin with the new value. Unlike the Kotlin tests, this
 * plugin uses messages.yml, a configurable prefix, a /simplevanish command with about and reload,
 * a custom tab-list marker and timed auto-vanish.
 */
package dev.belnodex.simplevanish;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

// Each job typed into the stand-in server as it loads and enables Main from target/classes.
class MainTest {

    /**
     * JUnit gives each test an empty folder, so the plugin copies its files afresh.
     */
    @TempDir
    File root;

    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer server;

    private String run(String... lines) throws Exception {
        // Cleared before each call, so the returned text is only this call's output, including
        // startup lines when the server is created here.
        output.reset();
        if (server == null) {
            // UTF-8 with auto-flush, so every printed line is in the buffer, correctly encoded,
            // before toString reads it.
            server = new StandInServer(root, new File("target/classes"), new PrintStream(output, true, UTF_8));
        }
        for (String line : lines) {
            server.line(line);
        }
        return output.toString(UTF_8);
    }

    // Changes a file in the data folder and starts the server again.
    private void edit(String file, String from, String to) throws Exception {
        // Makes sure the server exists and has written its files before it is stopped and the file
        // is edited.
        run();
        server.stop();
        server = null;
        Path path = root.toPath().resolve("plugins/SimpleVanish/" + file);
        // The change is read when the next run enables the plugin again.
        Files.writeString(path, Files.readString(path).replace(from, to));
    }

    @Test
    void startCopiesTheFilesAndReadsThePrefixFromConfig() throws Exception {
        assertTrue(run().contains("Registered listeners!"));
        assertTrue(new File(root, "plugins/SimpleVanish/messages.yml").exists());
        edit("config.yml", "&eSimpleVanish", "&eHidden");

        assertTrue(run("join Alice simplevanish.use.self", "Alice /vanish").contains("[Alice] [Hidden] You are now vanished."));
    }

    @Test
    void vanishHidesTheSenderAndVanishingAgainUndoesIt() throws Exception {
        // Dave joins after the vanish and is hidden from Alice at once.
        String out = run("join Alice simplevanish.use.self", "join Bob", "join Carol simplevanish.see", "Alice /vanish", "tick 21", "join Dave", "state Alice");
        assertTrue(out.contains("[Alice] [SimpleVanish] You are now vanished."));
        // No usage line appears, so the executor reported success.
        assertFalse(out.contains("/vanish [player]"));
        // The -1 limit keeps trailing empty parts, which Java's split drops otherwise, so a match
        // at the end of the text is still counted.
        assertEquals(2, out.split("\\[Alice action bar] You are vanished", -1).length - 1);
        // This plugin uses the metadata key "vanish" and gives night vision at amplifier 2 for
        // 999999 ticks.
        assertTrue(out.contains("metadata [vanish]; hidden from [Bob, Dave]; effects [NIGHT_VISION 2 for 999999 ticks]; weather CLEAR; allow flight true; flying false; invulnerable true"));

        out = run("Alice /vanish", "tick 40", "state Alice");
        assertTrue(out.contains("[Alice] [SimpleVanish] You are now visible.\n[Alice action bar] You are visible again"));
        assertFalse(out.contains("You are vanished"));
        assertTrue(out.contains("metadata []; hidden from []; effects []; weather null; allow flight false; flying false; invulnerable false"));
    }

    @Test
    void vanishOtherAndItsErrors() throws Exception {
        // Bob holds no permissions; Carol holds only use.self.
        run("join Alice simplevanish.use.other", "join Bob", "join Carol simplevanish.use.self");

        // "Bo" reaches Bob by prefix. Bob gets the first-person message, and Alice gets one naming
        // him.
        assertTrue(run("Alice /vanish Bo").contains("[Bob] [SimpleVanish] You are now vanished.\n[Alice] [SimpleVanish] Bob is now vanished."));
        assertTrue(run("Alice /vanish Zed").contains("[Alice] [SimpleVanish] Player Zed was not found."));
        // Two names are one argument too many.
        assertTrue(run("Alice /vanish Bob Carol").contains("[Alice] [SimpleVanish] Usage: /vanish [player]"));
        // use.other alone does not let Alice vanish herself.
        assertTrue(run("Alice /vanish").contains("[Alice] [SimpleVanish] You do not have permission to do this."));
        assertTrue(run("Carol /vanish Bob").contains("[Carol] [SimpleVanish] You do not have permission to do this."));
        assertTrue(run("console /vanish").contains("[console] [SimpleVanish] Only players can use this command."));
        assertTrue(run("Alice /vanish Bob").contains("[Alice] [SimpleVanish] Bob is now visible."));
    }

    @Test
    void customTabMarksTheVanishedPlayersListName() throws Exception {
        // Turning the custom tab on adds a "[V] " prefix to the list name.
        edit("config.yml", "enabled: false", "enabled: true");
        assertTrue(run("join Alice simplevanish.use.self", "Alice /vanish", "state Alice").contains("list name [V] Alice"));

        // The edit made above is still in the file, so only the position changes: SUFFIX moves the
        // marker to the end.
        edit("config.yml", "type: PREFIX", "type: SUFFIX");
        assertTrue(run("join Alice simplevanish.use.self", "Alice /vanish", "state Alice").contains("list name Alice [V]"));
    }

    @Test
    void autoVanishAfterTheDelayWithOneActionBar() throws Exception {
        // Only Alice holds the auto-vanish permission.
        run("join Alice simplevanish.auto", "join Bob");

        // After 19 ticks the delay has not yet passed.
        assertFalse(run("tick 19", "state Alice").contains("metadata [vanish]"));
        String out = run("tick 41", "state Alice", "state Bob");
        // The automatic vanish sends one message and one action bar, then hides Alice from Bob.
        assertTrue(out.contains("[Alice] [SimpleVanish] You were vanished automatically.\n[Alice action bar] You are vanished\n[Alice state] metadata [vanish]; hidden from [Bob]"));
        assertTrue(out.contains("[Bob state] metadata [];"));
    }

    @Test
    void quitEndsTheVanish() throws Exception {
        run("join Alice simplevanish.use.self", "join Bob", "Alice /vanish", "tick 1");

        // Quitting while vanished stops the action-bar task.
        assertFalse(run("quit Alice", "tick 40").contains("action bar"));
        // On rejoining, Alice is hidden from nobody.
        assertTrue(run("join Alice", "state Alice").contains("hidden from []"));
    }

    @Test
    void itemPickupWorldAndGameModeChanges() throws Exception {
        run("join Alice simplevanish.use.self", "Alice /vanish");
        // With item-pickup false by default, a vanished player's pickup is cancelled.
        assertTrue(run("pickup Alice").contains("[Alice] pickup cancelled"));
        assertTrue(run("world Alice", "state Alice").contains("allow flight true"));
        // Switching to survival clears flight; four ticks later it is still off, and it is back on
        // after the fifth tick.
        assertTrue(run("gamemode Alice SURVIVAL", "tick 4", "state Alice").contains("allow flight false"));
        assertTrue(run("tick 1", "state Alice").contains("allow flight true"));

        edit("config.yml", "item-pickup: false", "item-pickup: true");
        assertTrue(run("join Alice simplevanish.use.self", "Alice /vanish", "pickup Alice").contains("[Alice] picked up the item"));
    }

    @Test
    void simplevanishAboutAndReload() throws Exception {
        run("join Alice simplevanish.use.self simplevanish.reload", "join Bob", "Alice /vanish", "tick 1");

        // Anyone may use about: it shows the authors, the version and the Minecraft version.
        assertTrue(run("Bob /simplevanish about").contains("[Bob] [SimpleVanish] Authors: [belnodex]\n[Bob] [SimpleVanish] Version: 1.0\n[Bob] [SimpleVanish] MC-Version: 1.21"));
        assertTrue(run("Bob /simplevanish reload").contains("[Bob] [SimpleVanish] You do not have permission to do this."));
        // No argument and an unknown one both give the usage line.
        assertTrue(run("Bob /simplevanish").contains("[Bob] [SimpleVanish] Usage: /simplevanish <about|reload>"));
        assertTrue(run("Bob /simplevanish help").contains("[Bob] [SimpleVanish] Usage: /simplevanish <about|reload>"));

        // The files are changed while the server runs, so only reload can bring the changes in.
        Path messages = root.toPath().resolve("plugins/SimpleVanish/messages.yml");
        Files.writeString(messages, Files.readString(messages).replace("You are now &cvisible", "Back"));
        Path config = root.toPath().resolve("plugins/SimpleVanish/config.yml");
        Files.writeString(config, Files.readString(config).replace("item-pickup: false", "item-pickup: true"));
        assertTrue(run("Alice /simplevanish reload").contains("[Alice] [SimpleVanish] Reloaded config.yml and messages.yml."));
        // The reloaded config applies to the already-vanished Alice at once.
        assertTrue(run("pickup Alice").contains("[Alice] picked up the item"));
        String out = run("Alice /vanish", "tick 40");
        // The reloaded message is used, and the vanished action bar has stopped.
        assertTrue(out.contains("[Alice] [SimpleVanish] Back."));
        assertFalse(out.contains("You are vanished"));

        // Broken YAML makes reload answer with the error message.
        Files.writeString(messages, "reload: [");
        assertTrue(run("Alice /simplevanish reload").contains("[Alice] [SimpleVanish] An error occurred while reloading; see the console."));
    }

    @Test
    void tabCompletion() throws Exception {
        run("join Alice simplevanish.use.other simplevanish.reload", "join Bob");

        assertTrue(run("tab Alice /vanish B").contains("[Alice tab] Bob\n"));
        // Without use.other, Bob is offered no names.
        assertTrue(run("tab Bob /vanish ").contains("[Bob tab] \n"));
        assertTrue(run("tab Alice /simplevanish ").contains("[Alice tab] about, reload\n"));
        // reload is offered only to holders of simplevanish.reload.
        assertTrue(run("tab Bob /simplevanish ").contains("[Bob tab] about\n"));
    }
}
