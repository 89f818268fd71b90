/*
 * Builds the reply to the server's alritix:mods login query from the `.jar` files in the game's
 * mods folder. Each jar is sent with its file name and SHA-1 hash, and also with its id and
 * version when Fabric loaded it directly from that path. The scan runs once and is cached for the
 * life of the process, so jars added or changed later are not reflected. After the list come a
 * build id from a system property, the stored login key from `LoginKeys.current`, and a false
 * flag.
 */
package ua.alritix.client;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.metadata.ModOrigin;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

/** Формує відповідь на login-запит alritix:mods зі сканування /mods із SHA-1. */
final class ModList {
    static final Identifier CHANNEL = Identifier.fromNamespaceAndPath("alritix", "mods");
    /**
     * Версія формату відповіді.
     */
    static final int PROTOCOL = 1;

    private record Entry(String id, String version, String filename, String sha1) {
    }

    private static List<Entry> cached;

    /**
     * The write order must match the server's reader: protocol, count, entries, build id, key,
     * flag.
     */
    static void write(FriendlyByteBuf out, Object loginHandler) {
        List<Entry> mods = list();
        out.writeVarInt(PROTOCOL);
        out.writeVarInt(mods.size());
        for (Entry e : mods) {
            // Обрізаємо поля до меж, які приймає writeUtf.
            out.writeUtf(cut(e.id(), 128), 128);
            out.writeUtf(cut(e.version(), 128), 128);
            out.writeUtf(cut(e.filename(), 256), 256);
            // A SHA-1 hex digest is always 40 characters, within the 64 limit.
            out.writeUtf(e.sha1(), 64);
        }
        // Ідентифікатор збірки від лаунчера.
        out.writeUtf(System.getProperty("alritix.build", ""), 64);
        // Збережений ключ входу для цього сервера або порожній рядок.
        out.writeUtf(LoginKeys.current(loginHandler), 128);
        // Завжди false.
        out.writeBoolean(false);
    }

    private static synchronized List<Entry> list() {
        // Because the method is synchronized, two first calls at once still scan only once.
        if (cached != null)
            return cached;

        // Зіставляємо шляхи файлів із модами.
        Map<Path, ModContainer> byPath = new HashMap<>();
        for (ModContainer c : FabricLoader.getInstance().getAllMods()) {
            // Only top-level containers loaded from files count. Their paths are made absolute and
            // normalized, so the lookup below matches files listed from the folder.
            if (c.getContainingMod().isPresent())
                continue; // Вкладені (JiJ) моди не мають окремих файлів у mods.
            if (c.getOrigin().getKind() != ModOrigin.Kind.PATH)
                continue;
            for (Path p : c.getOrigin().getPaths())
                byPath.put(p.toAbsolutePath().normalize(), c);
        }

        List<Entry> out = new ArrayList<>();
        Path dir = FabricLoader.getInstance().getGameDir().resolve("mods");
        try (Stream<Path> files = Files.list(dir)) {
            // Sorting by path gives a stable order; files not ending in ".jar" and anything that
            // is not a regular file are skipped.
            for (Path f : files.filter(p -> p.getFileName().toString().endsWith(".jar") && Files.isRegularFile(p))
                    .sorted().toList()) {
                ModContainer c = byPath.get(f.toAbsolutePath().normalize());
                // A jar not matched to a loaded mod is still sent, with an empty id and version.
                String id = c != null ? c.getMetadata().getId() : "";
                String ver = c != null ? c.getMetadata().getVersion().getFriendlyString() : "";
                out.add(new Entry(id, ver, f.getFileName().toString(), sha1(f)));
            }
        } catch (Exception ignored) {
            // Помилка читання лишає у списку лише вже зібрані файли.
        }
        // An immutable copy is cached, so every caller shares the same list.
        cached = List.copyOf(out);
        return cached;
    }

    private static String sha1(Path f) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-1");
        try (InputStream in = Files.newInputStream(f)) {
            // The file is read in 65536-byte chunks (1 << 16).
            byte[] buf = new byte[1 << 16];
            for (int n; (n = in.read(buf)) > 0;)
                md.update(buf, 0, n);
        }
        return HexFormat.of().formatHex(md.digest());
    }

    private static String cut(String s, int max) {
        // Truncates by characters; for example, a 300-character file name keeps its first 256.
        return s.length() <= max ? s : s.substring(0, max);
    }
}
