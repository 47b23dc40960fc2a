package unnamed;

public class TaskId {
}
