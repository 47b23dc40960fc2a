package unnamed;

import java.util.concurrent.Executor;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;

public final class Support {
    public static final String MODEL_KEY = "androidx.lifecycle.ViewModelProvider.DefaultKey";

    private Support() {
    }

    public static CoroutineDispatcher dispatcherFor(Executor executor) {
        return ExecutorsKt.from(executor);
    }

    public static void attach(StoredModel model, Object registry, Object lifecycle) {
    }
}
