package unnamed;

/** Signal value whose handler only rejects it (TaskDispatcher case 23). */
public final class ErrorSignal {
}
