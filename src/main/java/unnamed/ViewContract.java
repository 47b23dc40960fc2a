package unnamed;

public interface ViewContract {
}
