// Stand-in for Minecraft's ConnectScreen: connects to a server, whose login queries then reach the client.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.main.Main;
import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

public class ConnectScreen extends Screen {
    private final ServerAddress address;

    private ConnectScreen(ServerAddress address) {
        super(Component.translatable("connect.connecting"));
        this.address = address;
    }

    @Override
    protected void init() {
        widgets.add(new StringWidget(0, height / 2 - 30, width, 9, Component.literal(address.toString()),
                Minecraft.getInstance().font));
    }

    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data,
            boolean quickPlay, Object transferState) {
        minecraft.disconnect();
        minecraft.currentServer = data;
        minecraft.setScreen(new ConnectScreen(address));
        // Minecraft connects on a separate thread; here the login query is answered before this
        // call returns.
        Main.login(minecraft, new ClientHandshakePacketListenerImpl(data));
    }
}
