/*
 * Checks the mod's answer to the alritix:mods login query, which Main prints field by field. It
 * also checks how login keys sent by the server are stored in alritix/login-keys.json under host
 * and player and sent back on a later connect. Each test starts a fresh game process, but the keys
 * file persists between tests in one run.
 */
package ua.alritix.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The login jobs: the mod list answer and the stored login key. */
class LoginTest {
    private static final Path KEYS = Game.DIR.resolve("alritix/login-keys.json");

    /**
     * Lower-case hex SHA-1 of the whole jar, the form in which the answer prints it.
     */
    private static String sha1(Path file) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file)));
    }

    /** The login keys that the server read, in order. */
    private static List<String> keysAnswered(String out) {
        return Game.lines(out, "  key: (.*)");
    }

    @Test
    void answersTheLoginQueryWithTheModsInMods() throws Exception {
        // The -Dalritix.build value comes back as the build field, and no key is stored for
        // play.example, so the key field is empty.
        String out = Game.play(List.of("-Dalritix.build=b7"), "connect play.example");
        assertTrue(out.contains("server reads alritix:mods: protocol 1\n"
                + "  mod: id=examplemod version=2.3.0 file=examplemod-2.3.0.jar sha1=" + sha1(Game.MOD_JAR) + "\n"
                + "  mod: id= version= file=plain.jar sha1=" + sha1(Game.PLAIN_JAR) + "\n"
                + "  build: b7\n  key: \n  flag: false\n"), out);
    }

    @Test
    void storesTheKeyPerServerAndAnswersWithIt() throws Exception {
        // Answers are "" (no key yet), then K1, because the host matches case-insensitively and
        // 25565 is the default port, then "" again, because port 25566 counts as another server.
        String out = Game.play("connect keys.example", "join", "key K1", "connect Keys.Example:25565",
                "connect keys.example:25566");
        assertTrue(Files.readString(KEYS).contains("\"keys.example|alice\":\"K1\""));
        assertEquals(List.of("", "K1", ""), keysAnswered(out));
    }

    @Test
    void dropsLongKeysAndKeysInALocalWorld() throws Exception {
        // 129 characters is too long to keep, and a key received while in a single-player world is
        // not stored, so both connects answer with an empty key.
        String out = Game.play("connect long.example", "join", "key " + "x".repeat(129), "singleplayer", "key LOCAL",
                "connect long.example");
        assertEquals(List.of("", ""), keysAnswered(out));
        // The file may not exist yet if this test runs first.
        String stored = Files.exists(KEYS) ? Files.readString(KEYS) : "";
        assertFalse(stored.contains("long.example") || stored.contains("LOCAL"), stored);
    }
}
