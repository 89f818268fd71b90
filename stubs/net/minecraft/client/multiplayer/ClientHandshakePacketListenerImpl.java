// Stand-in for Minecraft's login handler: it holds the server being joined.
package net.minecraft.client.multiplayer;

public class ClientHandshakePacketListenerImpl {
    private final ServerData serverData;

    public ClientHandshakePacketListenerImpl(ServerData serverData) {
        this.serverData = serverData;
    }
}
