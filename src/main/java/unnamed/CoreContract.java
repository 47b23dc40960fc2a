package unnamed;

/** Marker type of CoreUtils; declares nothing. */
public interface CoreContract {
}
