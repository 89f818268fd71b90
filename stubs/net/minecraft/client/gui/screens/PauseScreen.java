// Stand-in for Minecraft's PauseScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    /**
     * Only two buttons here; Minecraft's pause menu also has options, statistics and more.
     */
    public PauseScreen() {
        super(Component.translatable("menu.game"));
    }

    @Override
    protected void init() {
        Minecraft client = Minecraft.getInstance();
        widgets.add(Button.builder(Component.translatable("menu.returnToGame"), b -> client.setScreen(null))
                .bounds(width / 2 - 102, height / 4 + 24, 204, 20).build());
        widgets.add(Button.builder(Component.translatable("menu.disconnect"), b -> {
            client.disconnect();
            client.setScreen(new TitleScreen());
        }).bounds(width / 2 - 102, height / 4 + 120, 204, 20).build());
    }
}
