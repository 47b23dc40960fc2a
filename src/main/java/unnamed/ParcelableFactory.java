/*
 * Rebuilds a FullSpanItem from a Parcel by reading fields in a fixed order: position, gap
 * direction, the unwanted-gap flag (1 means true), then a count.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class ParcelableFactory implements Parcelable.Creator<FullSpanItem> {
    public final int kind;

    public ParcelableFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final FullSpanItem createFromParcel(Parcel source) {
        FullSpanItem item = new FullSpanItem();
        item.position = source.readInt();
        item.gapDir = source.readInt();
        item.hasUnwantedGapAfter = source.readInt() == 1;
        // When the count is 0 or negative, gapPerSpan stays unset. When it is positive,
        // createIntArray reads the array's own length from the parcel.
        if (source.readInt() > 0) {
            item.gapPerSpan = source.createIntArray();
        }
        return item;
    }

    @Override
    public final FullSpanItem[] newArray(int size) {
        return new FullSpanItem[size];
    }
}
