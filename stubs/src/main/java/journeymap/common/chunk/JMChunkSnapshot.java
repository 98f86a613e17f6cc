// Stand-in for JourneyMap's chunk snapshot (not served here): captures what the stand-in chunk
// holds, its position, and writes it to a buffer.
package journeymap.common.chunk;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class JMChunkSnapshot {
    private final ChunkPos pos;

    private JMChunkSnapshot(ChunkPos pos) {
        this.pos = pos;
    }

    public static JMChunkSnapshot fromLevelChunk(LevelChunk chunk, Object options) {
        return new JMChunkSnapshot(chunk.getPos());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(pos.x);
        buf.writeInt(pos.z);
    }
}
