package unnamed;

import java.nio.ByteBuffer;

/** A flatbuffer table of the emoji metadata: its buffer and position. */
public class EmojiMetadataTable {
    public ByteBuffer buffer;
    public int position;

    public final int fieldOffset(int vtableOffset) {
        int vtable = this.position - this.buffer.getInt(this.position);
        return vtableOffset < this.buffer.getShort(vtable) ? this.buffer.getShort(vtable + vtableOffset) : 0;
    }
}
