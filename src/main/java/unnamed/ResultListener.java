package unnamed;

public interface ResultListener {
    /**
     * Receives one CoroutineUtils result per call.
     */
    void onResult(CoroutineUtils result);
}
