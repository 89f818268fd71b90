/*
 * Keeps a JSON map on disk from "server address|player name" to a key string that the server sends
 * during play, and hands that key back when the next login reply is built. `register` installs the
 * payload type and a receiver that stores each key through `put`. `current` is read by
 * `ModList.write` and builds the same id form as `id`, so a key stored in one session is found at
 * the next login. `load` and `put` are synchronized on the class, so one read-modify-write of the
 * file is not interleaved with another.
 */
package ua.alritix.client;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Зберігає ключі входу, які надсилає сервер, за адресою сервера й ніком гравця. */
final class LoginKeys {
    private static final Gson GSON = new Gson();

    static void register() {
        // The type and codec are registered before the receiver that is keyed by the same `TYPE`.
        PayloadTypeRegistry.clientboundPlay().register(KeyPayload.TYPE, KeyPayload.CODEC);
        ClientPlayNetworking.registerGlobalReceiver(KeyPayload.TYPE, (payload, ctx) -> {
            String id = id(ctx.client());
            // Keys are dropped in a local world, where `id` is null, and when longer than 128
            // characters. 128 is the limit `ModList.write` uses for the key, so any stored key
            // fits the login reply.
            if (id != null && payload.key().length() <= 128)
                put(id, payload.key());
        });
    }

    /**
     * The login handler's own `ServerData` is preferred, with the client's current server as the
     * fallback. The result is "" when there is no server or no stored key.
     */
    static String current(Object loginHandler) {
        ServerData server = serverOf(loginHandler);
        Minecraft client = Minecraft.getInstance();
        if (server == null)
            server = client.getCurrentServer();
        if (server == null)
            return "";
        // Example: ip " Host.Net:25565 " and name "Steve" give "host.net|steve", the same string
        // `id` produced when the key was stored.
        return load().getOrDefault(normalize(server.ip) + "|"
                + client.getUser().getName().toLowerCase(Locale.ROOT), "");
    }

    /** Шукає ServerData серед полів login-обробника через рефлексію. */
    private static ServerData serverOf(Object handler) {
        if (handler == null)
            return null;
        // Walks the class and then its superclasses. The first field typed `ServerData` is
        // returned even when its value is null; fields that cannot be read are skipped.
        for (Class<?> c = handler.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == ServerData.class) {
                    try {
                        f.setAccessible(true);
                        return (ServerData) f.get(handler);
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return null;
    }

    /** Ключ запису: адреса сервера й нік гравця; для локального світу — null. */
    private static String id(Minecraft client) {
        ServerData server = client.getCurrentServer();
        if (server == null || client.isLocalServer())
            return null;
        return normalize(server.ip) + "|" + client.getUser().getName().toLowerCase(Locale.ROOT);
    }

    static String normalize(String address) {
        String normalized = address.trim().toLowerCase(Locale.ROOT);
        // Example: "host.net:25565" loses its last 6 characters and becomes "host.net", while
        // "host.net:25566" is kept as is.
        return normalized.endsWith(":25565") ? normalized.substring(0, normalized.length() - 6) : normalized;
    }

    private static Path file() {
        return FabricLoader.getInstance().getGameDir().resolve("alritix").resolve("login-keys.json");
    }

    /**
     * A missing, unreadable or malformed file gives an empty map, and so does JSON that parses to
     * null. Each call returns a new map, so callers may change it.
     */
    private static synchronized Map<String, String> load() {
        try {
            Map<String, String> m = GSON.fromJson(Files.readString(file()),
                    new TypeToken<HashMap<String, String>>() {
                    }.getType());
            if (m != null)
                return m;
        } catch (Exception ignored) {
        }
        return new HashMap<>();
    }

    /**
     * The new map is written to a temp file and then moved over the old one, so the file is
     * replaced in one step. Any I/O failure, including a filesystem without atomic moves, is
     * ignored and the key is simply not saved.
     */
    private static synchronized void put(String id, String key) {
        Map<String, String> m = load();
        m.put(id, key);
        try {
            Files.createDirectories(file().getParent());
            Path tmp = file().resolveSibling("login-keys.json.tmp");
            Files.writeString(tmp, GSON.toJson(m));
            Files.move(tmp, file(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (Exception ignored) {
        }
    }

    // Пакет сервера з ключем входу.
    record KeyPayload(String key) implements CustomPacketPayload {
        static final CustomPacketPayload.Type<KeyPayload> TYPE = new CustomPacketPayload.Type<>(
                Identifier.fromNamespaceAndPath("alritix", "login_key"));
        /**
         * The payload body is a single UTF-8 string holding the key.
         */
        static final StreamCodec<RegistryFriendlyByteBuf, KeyPayload> CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, KeyPayload::key, KeyPayload::new);

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
