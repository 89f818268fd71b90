// Stand-in for Minecraft's ServerData.
package net.minecraft.client.multiplayer;

public class ServerData {
    public String ip;

    /**
     * Name and type are dropped here, while Minecraft's ServerData keeps both.
     */
    public ServerData(String name, String ip, Type type) {
        this.ip = ip;
    }

    public enum Type {
        OTHER
    }
}
