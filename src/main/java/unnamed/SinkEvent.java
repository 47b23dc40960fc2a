package unnamed;

public class SinkEvent {
}
