package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import java.nio.MappedByteBuffer;

public abstract class TypefaceImpl {

    public abstract Typeface createFromFontInfo(Context context, FontResult[] fonts, int style);

    /** The metadata table at the start of the mapped font file. */
    public static EmojiMetadataTable readMetadata(MappedByteBuffer buffer) {
        EmojiMetadataTable table = new EmojiMetadataTable();
        table.buffer = buffer;
        table.position = buffer.getInt(buffer.position()) + buffer.position();
        return table;
    }
}
