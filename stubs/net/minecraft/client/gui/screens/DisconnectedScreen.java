// Stand-in for Minecraft's DisconnectedScreen.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.network.DisconnectionDetails;
import net.minecraft.network.chat.Component;

public class DisconnectedScreen extends Screen {
    private final Screen parent;
    private final DisconnectionDetails details;

    public DisconnectedScreen(Screen parent, Component title, DisconnectionDetails details) {
        super(title);
        this.parent = parent;
        this.details = details;
    }

    @Override
    protected void init() {
        Minecraft client = Minecraft.getInstance();
        // Reason drawn at fixed offsets from the centre, not through Minecraft's layout.
        widgets.add(new StringWidget(0, height / 2 - 30, width, 9, details.reason(), client.font));
        widgets.add(Button.builder(Component.translatable("gui.toTitle"), b -> client.setScreen(parent))
                .bounds(width / 2 - 100, height / 2, 200, 20).build());
    }
}
