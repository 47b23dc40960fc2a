package unnamed;

public class StoredModel {
    public void clear() {
    }
}
