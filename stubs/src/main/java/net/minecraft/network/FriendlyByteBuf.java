// Stand-in for Minecraft's FriendlyByteBuf: the netty buffer calls that the code makes.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class FriendlyByteBuf {
    private final ByteBuf source;

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    public void writeInt(int value) {
        source.writeInt(value);
    }

    public int readableBytes() {
        return source.readableBytes();
    }

    public void readBytes(byte[] destination) {
        source.readBytes(destination);
    }

    public boolean release() {
        return source.release();
    }
}
