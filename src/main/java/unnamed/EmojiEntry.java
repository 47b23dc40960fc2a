/*
 * Locates the table at one index of a flatbuffer offset vector held by the RecorderAdapter's host,
 * and returns a view sharing the host's buffer.
 */
package unnamed;

/** Entry index of the metadata list held by the RecorderAdapter's host. */
public final class EmojiEntry {
    public final RecorderAdapter repo;
    public final int index;

    public EmojiEntry(RecorderAdapter repo, int index) {
        this.repo = repo;
        this.index = index;
    }

    public final EmojiMetadataTable item() {
        EmojiMetadataTable list = (EmojiMetadataTable) this.repo.host;
        EmojiMetadataTable item = new EmojiMetadataTable();
        item.buffer = list.buffer;
        int offset = list.fieldOffset(6);
        // A field absent from the vtable leaves the returned item at position 0.
        if (offset != 0) {
            int vector = offset + list.position;
            // Skips the vector's four-byte length; index 2, for example, reads the offset slot 8
            // bytes beyond.
            int element = list.buffer.getInt(vector) + vector + 4 + this.index * 4;
            // The stored value is relative to its own slot, so it is added to that slot's
            // position.
            item.position = element + list.buffer.getInt(element);
        }
        return item;
    }
}
