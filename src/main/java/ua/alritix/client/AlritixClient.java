package ua.alritix.client;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.networking.v1.ClientLoginNetworking;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.contents.TranslatableContents;

/**
 * Клієнтський бік Alritix.
 *
 * <p>1) ModList — на login-запит сервера вкладає перелік модів із перевіркою
 * SHA-1. 2) Після вильоту з сервера екран від'єднання отримує дві кнопки:
 * негайне перепідключення та скасування, а також відлік на 5/10/15/30 с.
 * Відлік живий: щотіку оновлюється напис і за досягнення нуля спрацьовує
 * перепідключення — через afterTick. 3) На паузі кнопка від'єднання стає
 * «Вийти з гри» й закриває гру. 4) Команда /alritix-relaunch
 * (і /перезапустити-гру) просить лаунчер перезапустити гру.
 */
public final class AlritixClient implements ClientModInitializer {

    /** Затримки перед перепідключенням, с. */
    private static final int[] DELAYS = { 5, 10, 15, 30 };

    /**
     * Shared by every screen and callback. lastServer survives disconnects; attempt and cancelled
     * return to their initial values only on a successful join.
     */
    private static ServerData lastServer;
    private static int attempt = 0;
    private static boolean cancelled = false;
    private static boolean modCheckPending = false;
    private static boolean connecting = false;

    @Override
    public void onInitializeClient() {
        // Лаунчер може передати адресу сервера через системну властивість.
        String fromLauncher = System.getProperty("alritix.server", "").trim();
        if (!fromLauncher.isEmpty()) {
            // Seeding the target from the launcher lets the reconnect panel appear even if the
            // first connection fails before any join.
            lastServer = new ServerData("Alritix", fromLauncher, ServerData.Type.OTHER);
        }

        // Запам'ятовує ключ входу для кожного сервера й ніка.
        LoginKeys.register();

        // Відповідаємо на login-запит сервера переліком модів.
        ClientLoginNetworking.registerGlobalReceiver(ModList.CHANNEL, (client, handler, buf, listenerAdder) -> {
            // Set only when the server sends the login query and cleared on join. If it is still
            // set at disconnect, the server asked for the mod list and then refused the login.
            modCheckPending = true;
            FriendlyByteBuf out = new FriendlyByteBuf(Unpooled.buffer());
            ModList.write(out, handler);
            return CompletableFuture.completedFuture(out);
        });

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, ctx) -> {
            // Та сама команда українською й англійською.
            for (String name : new String[] { "перезапустити-гру", "alritix-relaunch" }) {
                dispatcher.register(ClientCommands.literal(name).executes(c -> {
                    relaunch(Minecraft.getInstance());
                    return 1;
                }));
            }
        });

        // Запам'ятовуємо останній справді віддалений сервер.
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Clears the guard so that connect() works again after the next disconnect.
            connecting = false;
            ServerData current = client.getCurrentServer();
            // Local worlds never replace the remembered server, so the reconnect panel keeps
            // pointing at the last remote one.
            if (current != null && !client.isLocalServer())
                lastServer = current;
            attempt = 0;
            cancelled = false;
            modCheckPending = false;
        });

        // Екран від'єднання отримує панель перепідключення, пауза — кнопку виходу з гри.
        ScreenEvents.AFTER_INIT.register((client, screen, width, height) -> {
            if (screen instanceof DisconnectedScreen) {
                onDisconnected(client, screen, width, height);
            } else if (screen instanceof PauseScreen && !client.isLocalServer() && client.getCurrentServer() != null) {
                replaceDisconnectButton(client, screen);
            }
        });
    }

    /**
     * Будує панель перепідключення на екрані від'єднання й запускає відлік.
     */
    private static void onDisconnected(Minecraft client, Screen screen, int width, int height) {
        // Any connection attempt that led here has ended, so connect() may run again.
        connecting = false;
        // Відмова через Discord — не невідповідність модів.
        if (modCheckPending && reasonText(screen).contains("Discord"))
            modCheckPending = false;
        // Невідповідність модів сервер пояснює словом «збірка».
        if (modCheckPending && !reasonText(screen).toLowerCase(Locale.ROOT).contains("збірк"))
            modCheckPending = false;

        // Моди не збігаються з серверними: перепідключення не допоможе,
        // тому пропонуємо перезапуск гри.
        if (modCheckPending) {
            // Cleared before returning so that a later, unrelated disconnect gets the normal
            // reconnect panel.
            modCheckPending = false;
            // Without the relaunch flag, the button still calls relaunch, which then only closes
            // the game.
            Button hint = Button.builder(Component.literal(canRelaunch()
                    ? "Перезапустити гру з новими модами"
                    : "Закрий гру й натисни «Грати» в лаунчері"),
                    b -> relaunch(client)).bounds(width / 2 - 100, height - 52, 200, 20).build();
            // Returning here means a mod mismatch never shows the countdown.
            Screens.getWidgets(screen).add(hint);
            return;
        }

        // With no remote server known, the screen keeps only its standard buttons.
        if (lastServer == null)
            return;

        List<AbstractWidget> widgets = Screens.getWidgets(screen);
        // The status line sits at height-56 and the buttons at height-40, so the panel ends 20 px
        // above the bottom.
        int y = height - 56;

        StringWidget status = new StringWidget(width / 2 - 150, y, 300, 12, Component.empty(), client.font);
        widgets.add(status);

        // Disabling the button stops repeat clicks; connect() also refuses to run while a
        // connection is in progress.
        Button now = Button.builder(Component.literal("Підключитися зараз"), b -> {
            b.active = false;
            connect(client);
        }).bounds(width / 2 - 102, y + 16, 100, 20).build();

        // This only raises the flag. The tick handler shows the cancelled text on the next tick.
        Button cancel = Button.builder(Component.literal("Скасувати"), b -> {
            cancelled = true;
            b.active = false;
        }).bounds(width / 2 + 2, y + 16, 100, 20).build();

        widgets.add(now);
        widgets.add(cancel);

        // cancelled stays set until a join or a new connect(), so every later disconnect screen
        // shows the countdown as off.
        if (cancelled) {
            status.setMessage(Component.literal("Автопідключення вимкнено").withStyle(ChatFormatting.GRAY));
            cancel.active = false;
            return;
        }

        // The delay grows with each try: attempt 0 gives 5 s, 1 gives 10 s, 2 gives 15 s, and 3 or
        // more stays at 30 s.
        int delay = DELAYS[Math.min(attempt, DELAYS.length - 1)];
        long reconnectAt = System.currentTimeMillis() + delay * 1000L;
        status.setMessage(statusText(delay));

        // Щотіку оновлюємо відлік і після його завершення перепідключаємося.
        ScreenEvents.afterTick(screen).register(s -> {
            if (cancelled) {
                status.setMessage(Component.literal("Автопідключення скасовано").withStyle(ChatFormatting.GRAY));
                return;
            }
            // The display rounds up: 4300 ms left shows as 5 s. Ticks that arrive after zero keep
            // calling connect(), but the connecting guard lets only the first one through.
            long left = reconnectAt - System.currentTimeMillis();
            if (left <= 0)
                connect(client);
            else
                status.setMessage(statusText((int) Math.ceil(left / 1000.0)));
        });
    }

    /** Відкриває екран підключення. Захищене від повторного запуску. */
    private static void connect(Minecraft client) {
        // The target is read once here, so a later change to lastServer does not affect a
        // connection already queued.
        ServerData target = lastServer;
        if (target == null || connecting)
            return;
        connecting = true;
        // Counted when the attempt starts, so the next failure picks the next, longer delay.
        attempt++;
        // Runs on the client thread. The title screen becomes the parent, so backing out of the
        // connection goes there.
        client.execute(() -> {
            // Re-enables the countdown in case this attempt also fails.
            cancelled = false;
            ConnectScreen.startConnecting(new TitleScreen(), client,
                    ServerAddress.parseString(target.ip), target, false, null);
        });
    }

    /** Збирає текст усіх компонентів екрана, щоб знайти причину від'єднання. */
    private static String reasonText(Screen screen) {
        StringBuilder out = new StringBuilder();
        // Walks the whole class chain, including private fields. The result holds every component
        // on the screen, titles included, not just the reason. A field that cannot be read is
        // skipped, so the text may be incomplete.
        for (Class<?> c = screen.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                try {
                    f.setAccessible(true);
                    Object v = f.get(screen);
                    if (v instanceof Component comp)
                        out.append(comp.getString()).append('\n');
                    else if (v instanceof DisconnectionDetails d)
                        out.append(d.reason().getString()).append('\n');
                } catch (Exception ignored) {
                }
            }
        }
        return out.toString();
    }

    /** Рядок стану: таймер і можливий лічильник спроб. */
    private static Component statusText(int seconds) {
        MutableComponent t = Component.literal("Підключимося знову через ").withStyle(ChatFormatting.GRAY)
                .append(Component.literal(seconds + " с").withStyle(ChatFormatting.WHITE));
        // Shows the attempt that is coming next: after the first try attempt is 1, so the label
        // reads "спроба 2".
        if (attempt > 0)
            t.append(Component.literal("  ·  спроба " + (attempt + 1)).withStyle(ChatFormatting.DARK_GRAY));
        return t;
    }

    /** Чи передав лаунчер файл-прапорець для перезапуску. */
    private static boolean canRelaunch() {
        // Only checks that the property is present, not that the file can be written.
        return !System.getProperty("alritix.relaunch", "").isBlank();
    }

    /** Лишає лаунчеру прапорець перезапуску й закриває гру. */
    static void relaunch(Minecraft client) {
        // Keeps a disconnect screen that appears during shutdown from starting a countdown.
        cancelled = true;
        String flag = System.getProperty("alritix.relaunch", "");
        if (!flag.isBlank()) {
            try {
                // If this write fails, the game still closes, just without the flag.
                Files.writeString(Path.of(flag), "relaunch");
            } catch (Exception ignored) {
            }
        }
        // Queued on the client thread, so the current command or click handler finishes before
        // shutdown.
        client.execute(client::stop);
    }

    /**
     * На сторінці паузи замінює кнопку від'єднання кнопкою «Вийти з гри»,
     * що закриває гру.
     */
    private static void replaceDisconnectButton(Minecraft client, Screen screen) {
        List<AbstractWidget> buttons = Screens.getWidgets(screen);
        for (int i = 0; i < buttons.size(); i++) {
            AbstractWidget w = buttons.get(i);
            // Matching by translation key works in any game language. Only the first match is
            // replaced; if nothing matches, the pause screen stays as it was.
            if (w instanceof Button old && isDisconnect(old.getMessage())) {
                Button quit = Button.builder(Component.literal("Вийти з гри"), b -> {
                    cancelled = true;
                    client.stop();
                }).bounds(old.getX(), old.getY(), old.getWidth(), old.getHeight()).build();
                // Putting the new button at the same index keeps its place in the widget order.
                buttons.set(i, quit);
                return;
            }
        }
    }

    /** Чи це стандартна кнопка від'єднання (menu.disconnect)? */
    private static boolean isDisconnect(Component message) {
        // A button with literal text never matches, even if it reads "Disconnect".
        return message.getContents() instanceof TranslatableContents t && t.getKey().equals("menu.disconnect");
    }
}
