// Stand-in for Fabric API's ClientLoginNetworking.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientHandshakePacketListenerImpl;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

public final class ClientLoginNetworking {
    public static final Map<Identifier, LoginQueryRequestHandler> RECEIVERS = new HashMap<>();

    public static void registerGlobalReceiver(Identifier channel, LoginQueryRequestHandler handler) {
        // A second handler for the same channel replaces the first here; Fabric keeps the first
        // and returns false.
        RECEIVERS.put(channel, handler);
    }

    public interface LoginQueryRequestHandler {
        CompletableFuture<FriendlyByteBuf> receive(Minecraft client, ClientHandshakePacketListenerImpl handler,
                FriendlyByteBuf buf, Object listenerAdder);
    }
}
