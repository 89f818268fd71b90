// Stand-in for Minecraft's TranslatableContents.
package net.minecraft.network.chat.contents;

/**
 * This holds only the key, while Minecraft's also keeps format arguments and a fallback.
 */
public record TranslatableContents(String getKey) {
    @Override
    public String toString() {
        return getKey;
    }
}
