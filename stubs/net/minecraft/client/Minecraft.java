// Stand-in for Minecraft's client: the player, the server joined, the open screen and the tasks for the next tick.
package net.minecraft.client;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ServerData;

public class Minecraft {
    public static final int WIDTH = 427, HEIGHT = 240;
    private static Minecraft instance;
    public final Font font = new Font();
    private final User user;
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    public ServerData currentServer;
    public boolean localServer;
    public Screen screen;
    private boolean running = true;

    public Minecraft(User user) {
        this.user = user;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public User getUser() {
        return user;
    }

    public ServerData getCurrentServer() {
        return currentServer;
    }

    public boolean isLocalServer() {
        return localServer;
    }

    /** Leaves the server or local world. */
    public void disconnect() {
        currentServer = null;
        localServer = false;
    }

    /** Opens a screen (null: the world): builds it, then AFTER_INIT fires. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        // null only clears the screen here; Minecraft opens the title screen instead when no world
        // is loaded.
        if (screen == null)
            return;
        screen.init(WIDTH, HEIGHT);
        for (ScreenEvents.AfterInit listener : ScreenEvents.AFTER_INIT.listeners)
            listener.afterInit(this, screen, WIDTH, HEIGHT);
    }

    /** Runs on the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the tasks queued before this tick, then the open screen's afterTick listeners. */
    public void tick() {
        for (int n = tasks.size(); n > 0; n--)
            tasks.poll().run();
        if (screen != null)
            for (ScreenEvents.AfterTick listener : List.copyOf(ScreenEvents.afterTick(screen).listeners))
                listener.afterTick(screen);
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
