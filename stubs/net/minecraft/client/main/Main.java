// Stand-in for Minecraft's main class: loads the mods as Fabric does, then plays typed lines of the player's and the server's actions.
package net.minecraft.client.main;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URL;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class Main {
    private static final Identifier MODS = Identifier.fromNamespaceAndPath("alritix", "mods");
    private static final Identifier LOGIN_KEY = Identifier.fromNamespaceAndPath("alritix", "login_key");
    private static final CommandDispatcher<FabricClientCommandSource> COMMANDS = new CommandDispatcher<>();
    private static Screen shownScreen;
    private static String shown;

    public static void main(String[] args) throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true, UTF_8));
        List<String> options = List.of(args);
        FabricLoader.load(Path.of(option(options, "--gameDir", ".")));
        Minecraft client = new Minecraft(new User(option(options, "--username", "Player")));
        // Fabric's part: every fabric.mod.json on the class path names the client entrypoints to start.
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (Reader reader = new InputStreamReader(url.openStream(), UTF_8)) {
                JsonObject entrypoints = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonObject("entrypoints");
                if (entrypoints != null && entrypoints.has("client"))
                    for (JsonElement name : entrypoints.getAsJsonArray("client"))
                        ((ClientModInitializer) Class.forName(name.getAsString()).getConstructor().newInstance())
                                .onInitializeClient();
            }
        }
        for (ClientCommandRegistrationCallback callback : ClientCommandRegistrationCallback.EVENT.listeners)
            callback.register(COMMANDS, null);
        client.setScreen(new TitleScreen());
        show(client);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, UTF_8));
        // Minecraft ticks on its own 20 times a second; here one tick and one print follow each
        // typed line, and the loop ends at end of input or after stop().
        for (String line; client.isRunning() && (line = in.readLine()) != null;) {
            try {
                play(client, line.strip());
            } catch (RuntimeException e) {
                System.out.println("! " + e);
            }
            client.tick();
            show(client);
        }
    }

    private static String option(List<String> args, String name, String fallback) {
        int i = args.indexOf(name);
        return i >= 0 && i + 1 < args.size() ? args.get(i + 1) : fallback;
    }

    private static void play(Minecraft client, String line) throws InterruptedException {
        String[] words = line.split(" ", 2);
        String arg = words.length > 1 ? words[1].strip() : "";
        switch (words[0]) {
            case "connect" -> ConnectScreen.startConnecting(new TitleScreen(), client, ServerAddress.parseString(arg),
                    new ServerData(arg, arg, ServerData.Type.OTHER), false, null);
            case "join" -> {
                if (client.getCurrentServer() == null)
                    throw new IllegalStateException("not connected to a server");
                join(client, false);
            }
            case "singleplayer" -> {
                client.disconnect();
                join(client, true);
            }
            case "key" -> {
                // The server writes the payload; the codec that the mod registered reads it.
                RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
                buf.writeUtf(arg, 32767);
                receive(PayloadTypeRegistry.clientboundPlay().codecs.get(LOGIN_KEY).decode(buf), client);
            }
            case "disconnect" -> {
                client.disconnect();
                client.setScreen(new DisconnectedScreen(new TitleScreen(), Component.translatable("disconnect.lost"),
                        new DisconnectionDetails(Component.literal(arg))));
            }
            case "pause" -> client.setScreen(new PauseScreen());
            case "click" -> {
                Button button = (Button) client.screen.widgets.stream()
                        .filter(w -> w instanceof Button && w.getMessage().getString().equals(arg)).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("no button " + arg));
                if (!button.active)
                    throw new IllegalStateException(arg + " is inactive");
                button.onPress();
            }
            case "wait" -> {
                // wait N runs N×20 ticks of 50 ms, the game's 20 ticks a second; wait 6 gives 120
                // ticks.
                for (int ticks = Integer.parseInt(arg) * 20; ticks > 0 && client.isRunning(); ticks--) {
                    Thread.sleep(50);
                    client.tick();
                    show(client);
                }
            }
            case "" -> {
            }
            default -> {
                if (!line.startsWith("/"))
                    throw new IllegalArgumentException("unknown action: " + line);
                COMMANDS.execute(line.substring(1), null);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void receive(T payload, Minecraft client) {
        ((ClientPlayNetworking.PlayPayloadHandler<T>) ClientPlayNetworking.RECEIVERS.get(payload.type().id()))
                .receive(payload, () -> client);
    }

    /** The server lets the player in, or a local world opens: the screen closes and JOIN fires. */
    private static void join(Minecraft client, boolean local) {
        client.localServer = local;
        client.setScreen(null);
        for (ClientPlayConnectionEvents.Join listener : ClientPlayConnectionEvents.JOIN.listeners)
            listener.onPlayReady(null, null, client);
    }

    /** The Alritix server's side of the login: it sends its alritix:mods query and reads the answer field by field. */
    public static void login(Minecraft client, ClientHandshakePacketListenerImpl handler) {
        ClientLoginNetworking.LoginQueryRequestHandler receiver = ClientLoginNetworking.RECEIVERS.get(MODS);
        if (receiver == null)
            return;
        // Minecraft receives this query over the connection during login; here it is answered at
        // once with an empty request buffer, and join blocks until the answer future completes.
        FriendlyByteBuf in = receiver.receive(client, handler, new FriendlyByteBuf(Unpooled.buffer()), null).join();
        System.out.println("server reads " + MODS + ": protocol " + in.readVarInt());
        for (int n = in.readVarInt(); n > 0; n--)
            System.out.println("  mod: id=" + in.readUtf() + " version=" + in.readUtf() + " file=" + in.readUtf()
                    + " sha1=" + in.readUtf());
        System.out.println("  build: " + in.readUtf());
        System.out.println("  key: " + in.readUtf());
        System.out.println("  flag: " + in.readBoolean());
    }

    /** Prints the open screen when it has changed: its text lines, and its buttons in brackets. */
    private static void show(Minecraft client) {
        Screen screen = client.screen;
        StringBuilder text = new StringBuilder(screen == null ? "(in world)" : "== " + screen.getTitle().getString() + " ==");
        if (screen != null)
            for (AbstractWidget w : screen.widgets) {
                String message = w.getMessage().getString();
                text.append("\n  ").append(w instanceof Button ? "[" + message + "]" + (w.active ? "" : " (inactive)") : message);
            }
        if (screen != shownScreen || !text.toString().equals(shown))
            System.out.println(shown = text.toString());
        shownScreen = screen;
    }
}
