/*
 * Runs the game's main class in a child JVM with this test run's class path, types the given
 * action lines into its standard input and returns everything it printed. A static block builds
 * the game folder once per run: a mods folder holding one Fabric mod jar and one plain jar, and no
 * login-keys file. play builds the command line, writes all lines at once and closes input so the
 * child's read loop ends. lines then pulls one captured group per matching output line.
 */
package ua.alritix.client;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Starts the stand-in game as the README does, in one game folder, types the lines and returns what it printed. */
final class Game {
    static final Path DIR = Path.of("target", "test-game").toAbsolutePath();
    static final Path MOD_JAR = DIR.resolve("mods/examplemod-2.3.0.jar"), PLAIN_JAR = DIR.resolve("mods/plain.jar");

    static {
        try {
            Files.createDirectories(DIR.resolve("mods"));
            // The delete runs only when the class loads, so keys stored by one test stay visible
            // to later tests in the same run.
            Files.deleteIfExists(DIR.resolve("alritix/login-keys.json"));
            // examplemod-2.3.0.jar becomes a mod with id examplemod and version 2.3.0; plain.jar
            // has no fabric.mod.json, and LoginTest still expects it in the answer, with empty id
            // and version.
            jar(MOD_JAR, "fabric.mod.json", "{\"schemaVersion\": 1, \"id\": \"examplemod\", \"version\": \"2.3.0\"}");
            jar(PLAIN_JAR, "readme.txt", "no mod here");
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    private static void jar(Path path, String entry, String text) throws Exception {
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(path))) {
            zip.putNextEntry(new ZipEntry(entry));
            zip.write(text.getBytes(UTF_8));
        }
    }

    /** properties: the launcher's -D options. */
    static String play(List<String> properties, String... lines) throws Exception {
        // The child gets the same class path, which is where Main looks up each fabric.mod.json to
        // start the client entrypoints.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path")));
        // The properties go before the main class, so they become JVM system properties and not
        // program arguments.
        command.addAll(properties);
        command.addAll(List.of("net.minecraft.client.main.Main", "--gameDir", DIR.toString(), "--username", "Alice"));
        // Errors are merged into the output, so a stack trace from the child ends up in the
        // assertion message.
        Process game = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Closing standard input after the last line lets Main's loop reach end of input, so
        // readAllBytes returns once the child exits.
        try (OutputStream in = game.getOutputStream()) {
            in.write((String.join("\n", lines) + "\n").getBytes(UTF_8));
        }
        return new String(game.getInputStream().readAllBytes(), UTF_8);
    }

    static String play(String... lines) throws Exception {
        return play(List.of(), lines);
    }

    /** The first group of each line of the output that matches regex, in order. */
    static List<String> lines(String out, String regex) {
        // (?m) lets ^ and $ match at every line, so regex must match a whole line; for example "
        // key: (.*)" on the line "  key: K1" gives K1.
        return Pattern.compile("(?m)^" + regex + "$").matcher(out).results().map(r -> r.group(1)).toList();
    }
}
