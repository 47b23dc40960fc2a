package unnamed;

public final class CoroutineUtils {
    private CoroutineUtils() {
    }

    public static void bindId(LibraryMarker marker, String id) {
        marker.id = id;
    }
}
