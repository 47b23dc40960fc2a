package unnamed;

public class Target {
    public volatile Completion completion;
    public volatile Object result;
    public volatile WaitNode waiters;
}
