// Stand-in for Minecraft's FriendlyByteBuf: a netty buffer wrapper; only here so buffer-typed signatures match.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.WrappedByteBuf;

public class FriendlyByteBuf extends WrappedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}
