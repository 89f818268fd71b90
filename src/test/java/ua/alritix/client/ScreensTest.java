/*
 * Plays scripted action lines and checks the screens the game prints after each one, mostly the
 * reconnect panel that the mod adds to the disconnected screen. Every connect makes Main print one
 * "server reads alritix:mods" block, so counting that text counts connection attempts, manual or
 * automatic. Button texts must match the mod's labels exactly, because a click line finds its
 * button by the printed text.
 */
package ua.alritix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** The screen jobs: reconnect panel, mod-mismatch relaunch, pause-screen quit and the relaunch command. */
class ScreensTest {
    /**
     * MISMATCH is the build reason that, when it arrives right after a login query, opens the
     * mismatch screen; NOW clicks the reconnect panel's connect-now button.
     */
    private static final String MISMATCH = "disconnect Твоя збірка модів застаріла", NOW = "click Підключитися зараз";

    private static long count(String out, String text) {
        // Pattern.quote makes text literal, so brackets and dots in it are not read as regex
        // syntax.
        return Pattern.compile(Pattern.quote(text)).matcher(out).results().count();
    }

    /** The reconnect panel's status lines, in order. */
    private static List<String> statuses(String out) {
        // Matches only lines indented by two spaces that start with one of the two status phrases,
        // and keeps the rest of the line without the indent.
        return Game.lines(out, "  ((Підключимося|Автопідключення).*)");
    }

    @Test
    void reconnectPanelCountsDownAndReconnects() throws Exception {
        // wait 6 runs 120 ticks of 50 ms; the countdown starts at 5 s, and when it runs out the
        // client reconnects, which gives the second alritix:mods read.
        String out = Game.play("connect play.example", "join", "disconnect Timed out", "wait 6");
        assertTrue(out.contains("  Підключимося знову через 5 с\n  [Підключитися зараз]\n  [Скасувати]\n"), out);
        for (int s = 4; s >= 1; s--)
            assertTrue(out.contains("  Підключимося знову через " + s + " с\n"), out);
        assertEquals(2, count(out, "server reads alritix:mods"), out);
    }

    @Test
    void delayGrowsWithEachAttemptUpTo30Seconds() throws Exception {
        // Each connect-now click reconnects at once and counts as a further attempt, so the five
        // disconnects show delays of 5, 10, 15, 30 and 30 seconds, with the attempt number from
        // the second on.
        String out = Game.play("connect play.example", "join", "disconnect Timed out", NOW, "disconnect Timed out", NOW,
                "disconnect Timed out", NOW, "disconnect Timed out", NOW, "disconnect Timed out");
        assertEquals(List.of("Підключимося знову через 5 с", "Підключимося знову через 10 с  ·  спроба 2",
                "Підключимося знову через 15 с  ·  спроба 3", "Підключимося знову через 30 с  ·  спроба 4",
                "Підключимося знову через 30 с  ·  спроба 5"), statuses(out));
        // One read for the first connect plus one for each of the four clicks.
        assertEquals(5, count(out, "server reads alritix:mods"), out);
    }

    @Test
    void cancelTurnsReconnectOffUntilAJoin() throws Exception {
        // After Скасувати the next disconnect only shows the disabled text with Скасувати
        // inactive, while the join that follows turns reconnecting back on, so the last disconnect
        // counts down from 5 again.
        String out = Game.play("connect play.example", "join", "disconnect Timed out", "click Скасувати",
                "disconnect Timed out", "connect play.example", "join", "disconnect Timed out");
        assertEquals(List.of("Підключимося знову через 5 с", "Автопідключення скасовано", "Автопідключення вимкнено",
                "Підключимося знову через 5 с"), statuses(out));
        assertTrue(out.contains("  Автопідключення вимкнено\n  [Підключитися зараз]\n  [Скасувати] (inactive)\n"), out);
    }

    @Test
    void launcherAddressIsRememberedAndALocalWorldNeverReplacesIt() throws Exception {
        // The launcher's -Dalritix.server address is kept even after entering a single-player
        // world, and connect-now uses it with the default port 25565.
        String out = Game.play(List.of("-Dalritix.server=play.example"), "singleplayer", "disconnect Timed out", NOW);
        assertTrue(out.contains("== connect.connecting ==\n  play.example:25565\n"), out);
        // A fresh game with neither the property nor a joined server shows no reconnect text at
        // all on disconnect.
        assertFalse(Game.play("disconnect Timed out").contains("Підключ"));
    }

    @Test
    void modMismatchOffersOnlyTheRelaunch() throws Exception {
        // Each run gets its own temporary path, so a flag left over from an earlier run cannot
        // pass the check.
        Path flag = Files.createTempDirectory("alritix").resolve("relaunch");
        String out = Game.play(List.of("-Dalritix.relaunch=" + flag), "connect play.example", MISMATCH,
                "click Перезапустити гру з новими модами", "pause");
        // The mismatch screen keeps the back button and adds only the relaunch button, with no
        // reconnect panel.
        assertTrue(out.contains("застаріла\n  [gui.toTitle]\n  [Перезапустити гру з новими модами]\n"), out);
        assertEquals("relaunch", Files.readString(flag));
        // The relaunch stops the game, so the pause line after it is never played and no menu.game
        // screen is printed.
        assertFalse(out.contains("menu.game"), out);
    }

    @Test
    void onlyABuildReasonAfterTheLoginQueryIsAMismatch() throws Exception {
        // Only the first MISMATCH follows a login query; the disconnect whose text mentions
        // збірка, Server closed, and the last MISMATCH, which follows another disconnect, each
        // show a reconnect status, which makes the three statuses.
        String out = Game.play("connect play.example", MISMATCH, "connect play.example", "join", "connect play.example",
                "disconnect Підтверди вхід у Discord: збірка", "connect play.example", "disconnect Server closed", MISMATCH);
        // This run sets no -Dalritix.relaunch, and its mismatch screen shows this launcher hint.
        assertTrue(out.contains("[Закрий гру й натисни «Грати» в лаунчері]"), out);
        assertEquals(3, statuses(out).size(), out);
    }

    @Test
    void pauseQuitsTheGameOnAServerOnly() throws Exception {
        // The first pause is in a single-player world and keeps menu.disconnect; the second, on a
        // server, shows Вийти з гри in its place, and clicking it stops the game, so the last
        // pause prints nothing.
        String out = Game.play("singleplayer", "pause", "click menu.returnToGame", "connect play.example", "join", "pause",
                "click Вийти з гри", "pause");
        assertTrue(out.contains("== menu.game ==\n  [menu.returnToGame]\n  [menu.disconnect]\n"), out);
        assertTrue(out.contains("== menu.game ==\n  [menu.returnToGame]\n  [Вийти з гри]\n"), out);
        assertEquals(2, count(out, "== menu.game =="), out);
    }

    @Test
    void relaunchCommandsAskForARelaunchAndStop() throws Exception {
        // Each command name gets its own game process and its own flag file.
        for (String command : new String[] { "/alritix-relaunch", "/перезапустити-гру" }) {
            Path flag = Files.createTempDirectory("alritix").resolve("relaunch");
            String out = Game.play(List.of("-Dalritix.relaunch=" + flag), command, "pause");
            assertEquals("relaunch", Files.readString(flag), command);
            // The game stops after the command, so the pause line is never played.
            assertFalse(out.contains("menu.game"), out);
        }
    }
}
