// Stand-in for Fabric Loader: the game folder and the mods found in its mods folder.
package net.fabricmc.loader.api;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.fabricmc.loader.api.metadata.ModMetadata;
import net.fabricmc.loader.api.metadata.ModOrigin;

public final class FabricLoader {
    private static FabricLoader instance;
    private final Path gameDir;
    private final List<ModContainer> mods = new ArrayList<>();

    private FabricLoader(Path gameDir) {
        this.gameDir = gameDir;
    }

    /** Loads the game folder: each jar in its mods folder that holds a fabric.mod.json is a mod. */
    public static void load(Path gameDir) throws IOException {
        // Until load runs, getInstance returns null here, unlike Fabric Loader, whose instance is
        // always set.
        instance = new FabricLoader(gameDir.toAbsolutePath().normalize());
        Path dir = instance.gameDir.resolve("mods");
        if (!Files.isDirectory(dir))
            return;
        try (Stream<Path> files = Files.list(dir)) {
            // Only jars directly in mods count here, with no nested jars, so getContainingMod is
            // always empty; Fabric's list also includes built-in mods such as minecraft and java.
            for (Path jar : files.filter(p -> p.toString().endsWith(".jar")).toList()) {
                try (ZipFile zip = new ZipFile(jar.toFile())) {
                    ZipEntry entry = zip.getEntry("fabric.mod.json");
                    if (entry == null)
                        continue;
                    JsonObject json = JsonParser.parseReader(new InputStreamReader(zip.getInputStream(entry), UTF_8))
                            .getAsJsonObject();
                    instance.mods.add(new Mod(json.get("id").getAsString(), json.get("version").getAsString(),
                            List.of(jar)));
                }
            }
        }
    }

    public static FabricLoader getInstance() {
        return instance;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Collection<ModContainer> getAllMods() {
        return mods;
    }

    /** Its components answer ModMetadata.getId, Version.getFriendlyString and ModOrigin.getPaths. */
    private record Mod(String getId, String getFriendlyString, List<Path> getPaths)
            implements ModContainer, ModMetadata, ModOrigin, Version {
        public ModMetadata getMetadata() {
            return this;
        }

        public ModOrigin getOrigin() {
            return this;
        }

        public Optional<ModContainer> getContainingMod() {
            return Optional.empty();
        }

        public Version getVersion() {
            return this;
        }

        public Kind getKind() {
            return Kind.PATH;
        }
    }
}
