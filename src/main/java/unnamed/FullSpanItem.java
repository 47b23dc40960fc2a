/*
 * Parcelable record of one full-span item, holding its position, gap direction, an unwanted-gap
 * flag and per-span gaps. It is written field by field and read back through CREATOR.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public final class FullSpanItem implements Parcelable {
    public static final Parcelable.Creator<FullSpanItem> CREATOR = new ParcelableFactory(12);
    public int gapDir;
    public int[] gapPerSpan;
    public boolean hasUnwantedGapAfter;
    public int position;

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final String toString() {
        return "FullSpanItem{mPosition=" + this.position + ", mGapDir=" + this.gapDir + ", mHasUnwantedGapAfter=" + this.hasUnwantedGapAfter + ", mGapPerSpan=" + Arrays.toString(this.gapPerSpan) + '}';
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.position);
        dest.writeInt(this.gapDir);
        // The boolean is written as an int, 1 or 0.
        dest.writeInt(this.hasUnwantedGapAfter ? 1 : 0);
        int[] iArr = this.gapPerSpan;
        // A null or empty array writes just a 0 count. Otherwise the count is followed by
        // writeIntArray, which adds its own length, so {4, 7} writes 2, 2, 4, 7.
        if (iArr == null || iArr.length <= 0) {
            dest.writeInt(0);
            return;
        }
        dest.writeInt(iArr.length);
        dest.writeIntArray(this.gapPerSpan);
    }
}
