// Stand-in for Minecraft's StreamCodec.
package net.minecraft.network.codec;

import java.util.function.Function;

@FunctionalInterface
public interface StreamCodec<B, V> {
    /**
     * This only decodes, while Minecraft's StreamCodec also encodes.
     */
    V decode(B buf);

    /** A value of one field; the client only reads, so the getter is kept for the caller's sake alone. */
    static <B, C, T1> StreamCodec<B, C> composite(StreamCodec<? super B, T1> codec1, Function<C, T1> getter1,
            Function<T1, C> factory) {
        return buf -> factory.apply(codec1.decode(buf));
    }
}
