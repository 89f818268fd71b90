// Stand-in for Minecraft's ByteBufCodecs.
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    /**
     * This only decodes and reads any length, while Minecraft's also encodes and caps strings at
     * 32767.
     */
    public static final StreamCodec<FriendlyByteBuf, String> STRING_UTF8 = FriendlyByteBuf::readUtf;
}
