/*
 * Runs end-to-end tests of the plugin. Each test feeds text lines (joins, commands, ticks, state
 * dumps) to a StandInServer rooted in a fresh temporary folder, then checks the text the server
 * prints. The server is built on the first run call and kept for the rest of the test, so later
 * runs see the state that earlier ones left. restart and edit stop it, so the next run enables the
 * plugin again over the same files; this is how saved data and config changes are checked. The
 * update check never leaves the JVM: the companion object answers every https request from its
 * status and body fields, which tests change and then set back.
 */
package dev.belnodex.simpleVanish

import dev.belnodex.simpleVanish.utils.UpdateChecker
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.PrintStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLStreamHandler
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import standin.StandInServer

// Each job typed into the stand-in server as it loads and enables Main from target/classes.
class MainTest {

    /**
     * Companion members are static, so status and body are shared by every test and must be
     * restored after a test changes them. The factory is installed once, when MainTest is first
     * loaded, because Java lets a JVM set a URL stream handler factory only once and throws an
     * Error on a second call.
     */
    companion object {
        // What the update check is answered with, here instead of over the network; a status below 0 fails as no network does
        var status = 200
        /**
         * An empty JSON array, which getLatestModrinthRelease answers with null (see
         * updateCheckerAnswers).
         */
        var body = "[]"

        init {
            // Returning null for any other protocol makes URL fall back to its built-in handler,
            // so only https requests are faked.
            URL.setURLStreamHandlerFactory { protocol ->
                if (protocol != "https") null else object : URLStreamHandler() {
                    // The response code and body are read from status and body when they are asked
                    // for, not when the connection is opened, so a test can change them between
                    // calls.
                    override fun openConnection(url: URL) = object : HttpURLConnection(url) {
                        override fun connect() {}
                        override fun disconnect() {}
                        override fun usingProxy() = false
                        override fun getResponseCode() = if (status < 0) throw IOException("no network") else status
                        // The body is served for any status code, 404 and 500 included.
                        override fun getInputStream() = body.byteInputStream()
                    }
                }
            }
        }
    }

    /**
     * JUnit gives each test its own empty folder, so every test starts with no plugin data files.
     */
    @TempDir
    lateinit var root: File

    /**
     * The server's PrintStream writes into this buffer; run clears it first, so each result holds
     * only that call's output, including startup lines when the call creates the server.
     */
    private val output = ByteArrayOutputStream()
    private var server: StandInServer? = null

    /**
     * Calling run with no lines just makes sure the server exists; on the first call this enables
     * the plugin and returns its startup log.
     */
    private fun run(vararg lines: String): String {
        output.reset()
        // UTF-8 with auto-flush, so symbols such as ⚡, ✔ and ✘ compare exactly and every line is
        // in the buffer before it is read.
        val server = server ?: StandInServer(root, File("target/classes"), PrintStream(output, true, Charsets.UTF_8)).also { server = it }
        lines.forEach { server.line(it) }
        return output.toString(Charsets.UTF_8)
    }

    // Stops the server; the next run starts it again
    private fun restart() {
        // Starting the server first means the plugin has created its data files before they are
        // stopped on or edited.
        run()
        server?.stop()
        server = null
    }

    // Changes a file in the data folder before the next start
    private fun edit(file: String, from: String, to: String) {
        // Stopping the server before the change means the edited file is read when the next run
        // enables the plugin again.
        restart()
        val path = File(root, "plugins/SimpleVanish/$file")
        path.writeText(path.readText().replace(from, to))
    }

    /**
     * Kotlin's split keeps trailing empty parts, so a match at the very end still counts. For
     * example, "a X b X".split("X") gives ["a ", " b ", ""], and 3 - 1 = 2.
     */
    private fun String.count(text: String) = split(text).size - 1

    @Test
    fun startCreatesTheFilesAndChecksForUpdates() {
        // The first array entry is taken as the latest release; "9.9" differs from the plugin's
        // own version "1.0", so a notice is logged.
        body = """[{"version_number":"9.9"},{"version_number":"1.0"}]"""
        assertTrue(run().contains("[SimpleVanish INFO] A new version is available: 9.9 (this is 1.0)"))
        // english.yml is created because it is the langFile default read from config.yml.
        assertEquals(listOf("config.yml", "data.yml", "english.yml"), File(root, "plugins/SimpleVanish").list()!!.sorted())

        // Dropping the server makes the next run build a new one that enables the plugin again, so
        // the update check runs with the new body.
        server = null
        body = """[{"version_number":"1.0"}]"""
        assertFalse(run().contains("new version"))
        status = 404
        assertFalse(run().contains("new version"))
        // Restored here because status is shared with the other tests.
        status = 200
    }

    @Test
    fun updateCheckerAnswers() {
        // Extra fields in an entry are ignored and only the first entry's version_number is
        // returned.
        body = """[{"version_number":"2.1","name":"x"},{"version_number":"2.0"}]"""
        assertEquals("2.1", UpdateChecker.getLatestModrinthRelease("simplevanish"))
        body = "[]"
        assertNull(UpdateChecker.getLatestModrinthRelease("simplevanish"))
        status = 500
        assertNull(UpdateChecker.getLatestModrinthRelease("simplevanish"))
        // A negative status makes getResponseCode throw IOException, which stands for a missing
        // network.
        status = -1
        assertNull(UpdateChecker.getLatestModrinthRelease("simplevanish"))
        status = 200
    }

    @Test
    fun vanishHidesTheSenderAndVanishingAgainUndoesIt() {
        // Carol holds simplevanish.see, so only Bob is hidden from Alice. Within the 21 ticks the
        // action bar is sent exactly twice.
        var out = run("join Alice simplevanish.use.self", "join Bob", "join Carol simplevanish.see", "Alice /vanish", "tick 21", "state Alice")
        assertTrue(out.contains("[Alice] SimpleVanish ⚡ Alice is now vanished."))
        assertEquals(2, out.count("[Alice action bar] You are vanished"))
        // 2147483647 is Int.MAX_VALUE, the duration used for the night-vision effect.
        assertTrue(out.contains("metadata [vanished]; hidden from [Bob]; effects [NIGHT_VISION 1 for 2147483647 ticks]; weather CLEAR; " +
            "allow flight true; flying false; invulnerable true; pickup false; sleeping ignored true"))

        // Forty more ticks bring only the single "visible again" bar, which shows the repeating
        // vanished bar has stopped.
        out = run("Alice /vanish", "tick 40", "state Alice")
        assertTrue(out.contains("[Alice] SimpleVanish ⚡ Alice is now visible.\n[Alice action bar] You are visible again\n"))
        assertEquals(1, out.count("action bar"))
        assertTrue(out.contains("metadata []; hidden from []; effects []; weather null; allow flight false; flying false; invulnerable false; pickup true; sleeping ignored false"))
    }

    @Test
    fun vanishOtherAndItsErrors() {
        // Dave holds only the settings permission, not a use permission.
        run("join Alice simplevanish.use.other", "join Bob simplevanish.use.self", "join Carol", "join Dave simplevanish.settings")

        // "Bo" reaches Bob by prefix match. The target is told first, then the sender.
        assertTrue(run("Alice /vanish Bo").contains("[Bob] SimpleVanish ⚡ Bob is now vanished.\n[Alice] SimpleVanish ⚡ Bob is now vanished."))
        // simplevanish.use.self lets Bob name himself, and the second call on a vanished player
        // makes him visible.
        assertTrue(run("Bob /vanish Bob").contains("[Bob] SimpleVanish ⚡ Bob is now visible."))
        assertTrue(run("Bob /vanish Alice").contains("[Bob] SimpleVanish ⚡ You do not have permission to do this."))
        assertTrue(run("Dave /vanish Dave").contains("[Dave] SimpleVanish ⚡ You do not have permission to do this."))
        assertTrue(run("Alice /vanish Zed").contains("[Alice] SimpleVanish ⚡ That player was not found."))
        // Alice holds only use.other, so vanishing herself is refused.
        assertTrue(run("Alice /vanish").contains("[Alice] SimpleVanish ⚡ You do not have permission to do this."))
        assertTrue(run("Carol /vanish Bob").contains("[Carol] SimpleVanish ⚡ You do not have permission to do this."))
        assertTrue(run("Alice /vanish a b c").contains("[Alice] SimpleVanish ⚡ Usage: /vanish"))
        assertTrue(run("console /vanish").contains("[console] SimpleVanish ⚡ Only players can use this command."))
    }

    @Test
    fun settingsListEachSettingWithItsToggle() {
        val out = run("join Alice simplevanish.settings", "Alice /vanish settings")

        assertTrue(out.contains("[Alice] SimpleVanish ⚡ Your vanish settings:\n[Alice] ✘ Auto vanish (click: /vanish toggle auto-vanish)\n" +
            "[Alice] ✔ Invulnerable (click: /vanish toggle invulnerable)\n"))
        assertTrue(out.contains("[Alice] ✔ Inventory inspector (click: /vanish toggle player-inv-inspector)\n[Alice] SimpleVanish ⚡ Click a setting to toggle it."))
        assertEquals(8, out.count("(click: /vanish toggle "))
    }

    @Test
    fun toggleFlipsSavesAndReappliesASetting() {
        // item-pickup and foo are granted as setting permissions, but invulnerable is not, and foo
        // is not a real setting.
        run("join Alice simplevanish.use.self simplevanish.settings simplevanish.setting.item-pickup simplevanish.setting.foo", "Alice /vanish")

        // Toggling while vanished applies the new value at once: pickup becomes true.
        var out = run("Alice /vanish toggle item-pickup", "state Alice")
        assertTrue(out.contains("[Alice] ✔ Item pickup (click: /vanish toggle item-pickup)"))
        assertTrue(out.contains("pickup true"))
        assertTrue(run("Alice /vanish toggle invulnerable").contains("[Alice] SimpleVanish ⚡ You may not change invulnerable."))
        // An unknown key is only logged by the plugin; the player gets no message.
        assertTrue(run("Alice /vanish toggle foo").contains("[SimpleVanish INFO] Invalid setting key: foo"))
        assertTrue(run("Alice /vanish toggle").contains("[Alice] SimpleVanish ⚡ Usage: /vanish"))

        restart()
        // After a restart, Alice's stored toggle still applies, even without the setting
        // permission.
        out = run("join Alice simplevanish.use.self", "Alice /vanish", "state Alice")
        assertTrue(out.contains("pickup true"))

        // With personalSettings off, the stored personal value is ignored and pickup falls back to
        // false.
        edit("config.yml", "personalSettings: true", "personalSettings: false")
        out = run("join Alice simplevanish.use.self", "Alice /vanish", "state Alice")
        assertTrue(out.contains("pickup false"))
    }

    @Test
    fun tabCompletion() {
        run("join Alice", "join Bob")

        // An empty argument offers the two subcommands, then every online name.
        assertTrue(run("tab Alice /vanish ").contains("[Alice tab] settings, toggle, Alice, Bob\n"))
        assertTrue(run("tab Alice /vanish t").contains("[Alice tab] toggle\n"))
        assertTrue(run("tab Alice /vanish toggle i").contains("[Alice tab] invulnerable, item-pickup\n"))
    }

    @Test
    fun joinAndQuit() {
        run("join Alice simplevanish.use.self", "Alice /vanish")
        // Bob joined after the vanish and is still hidden from Alice; Carol's see permission keeps
        // her out.
        assertTrue(run("join Bob", "join Carol simplevanish.see", "state Alice").contains("hidden from [Bob]"))

        run("join Dave simplevanish.use.self simplevanish.settings simplevanish.setting.auto-vanish", "Dave /vanish toggle auto-vanish", "quit Dave")
        var out = run("join Dave simplevanish.use.self", "state Dave")
        // The stored auto-vanish setting vanishes Dave as he joins, and the join message is
        // removed.
        assertTrue(out.contains("[Dave] SimpleVanish ⚡ Dave is now vanished.\n[join message] none\n"))
        assertTrue(out.contains("hidden from [Alice, Bob]"))

        // Rejoining without a use permission leaves Dave visible, and no action bar runs during
        // the ticks.
        out = run("quit Dave", "tick 40", "join Dave", "state Dave")
        assertTrue(out.contains("[quit message] none"))
        assertFalse(out.contains("Dave action bar"))
        assertTrue(out.contains("[Dave state] metadata []; hidden from []"))
    }

    @Test
    fun vanishedPlayersAreLeftOutOfListsAndMessages() {
        run("join Alice simplevanish.use.self", "join Bob", "join Carol simplevanish.see", "Alice /vanish")

        // Vanished Alice is left out of both the online count and the listed names.
        assertTrue(run("ping").contains("[ping] max 20, online 2, listed [Bob, Carol]"))
        assertTrue(run("die Alice", "advance Alice").contains("[death message] none\n[advancement message] none"))
        assertTrue(run("die Bob", "advance Bob").contains("[death message] Bob died\n[advancement message] Bob has made the advancement [Stone Age]"))
        // Tab completion hides vanished Alice from Bob but not from Carol, who holds see.
        assertTrue(run("tab Bob /vanish ").contains("[Bob tab] settings, toggle, Bob, Carol\n"))
        assertTrue(run("tab Carol /vanish ").contains("[Carol tab] settings, toggle, Alice, Bob, Carol\n"))
        assertTrue(run("quit Alice").contains("[quit message] none"))
        // Alice rejoins without a use permission, so she is visible and her join and quit messages
        // return.
        assertTrue(run("join Alice", "quit Alice").contains("[join message] Alice joined the game\n[quit message] Alice left the game"))
    }

    @Test
    fun silentContainersOpenACopy() {
        run("join Alice simplevanish.use.self", "Alice /vanish")

        // While vanished, opening a chest shows a copy titled "Silent CHEST" with the same
        // contents, and the block itself is not opened.
        assertEquals("[Alice view] Silent CHEST (27 slots): 0=DIAMOND, 1=STONE\n", run("open Alice CHEST DIAMOND STONE"))
        assertTrue(run("click Alice 0").contains("click cancelled"))
        // Clicks are cancelled only while the copy is open.
        assertTrue(run("close Alice", "click Alice 0").contains("click allowed"))
        assertTrue(run("open Alice FURNACE DIAMOND").contains("[Alice view] Silent FURNACE (3 slots): 0=DIAMOND\n"))
        assertTrue(run("close Alice", "open Alice HOPPER STONE").contains("[Alice view] Silent HOPPER (5 slots): 0=STONE\n"))

        // Once visible again, the real chest block opens and clicks go through.
        val out = run("close Alice", "Alice /vanish", "open Alice CHEST DIAMOND", "click Alice 0")
        assertTrue(out.contains("[Alice] the CHEST block itself opened\n[Alice view] CHEST (27 slots): 0=DIAMOND\n[Alice] click allowed"))
    }

    @Test
    fun inventoryInspectorOpensAReadOnlyCopy() {
        run("join Alice simplevanish.use.self", "join Bob", "give Bob 0 STONE", "give Bob 39 DIAMOND_HELMET", "give Bob 40 DIAMOND", "give Bob cursor STONE",
            "Alice /vanish")

        var out = run("interact Alice Bob")
        // The inspector view has 54 slots: the main inventory keeps its indexes, and the rest is
        // filled with black panes around the copied items.
        assertTrue(out.contains("[Alice view] Bob's inventory (54 slots): 0=STONE, 36=BLACK_STAINED_GLASS_PANE"))
        // Slot 39 (helmet) shows at 46, the off hand (40) at 51, and the cursor item at 52.
        assertTrue(out.contains("45=BLACK_STAINED_GLASS_PANE, 46=DIAMOND_HELMET, 50=BLACK_STAINED_GLASS_PANE, 51=DIAMOND, 52=STONE, 53=BLACK_STAINED_GLASS_PANE\n"))
        assertTrue(run("click Alice 3").contains("click cancelled"))
        // While the view is already open, another interaction with Bob is not caught.
        assertTrue(run("interact Alice Bob").contains("[Alice] interaction with Bob passed through"))
        assertTrue(run("close Alice", "click Alice 3").contains("click allowed"))

        Thread.sleep(500)
        // After Alice becomes visible, interacting with Bob passes through and no view opens.
        out = run("Alice /vanish", "interact Alice Bob")
        assertTrue(out.contains("[Alice] interaction with Bob passed through"))
        assertFalse(out.contains("view"))
    }
}
