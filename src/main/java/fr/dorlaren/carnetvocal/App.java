package fr.dorlaren.carnetvocal;

import android.app.Application;
import android.content.Context;

import unnamed.AppGlobals;
import unnamed.Callback;
import unnamed.CoroutineContexts;
import unnamed.CoroutineScope;
import unnamed.CoroutineScopeKt;
import unnamed.Dispatchers;
import unnamed.DownloadedFileCache;
import unnamed.JobKt;
import unnamed.Lazy;
import unnamed.LazyInitializer;

/** Porteur des singletons de l'application, créés à la demande. */
public final class App extends Application {
    public static final int DEFAULT_FLAG = 0;

    public final Lazy databaseLazy;
    public final Lazy cacheLazy;
    public final Lazy repositoryLazy;
    public final CoroutineScope appScope;
    public final Lazy settingsLazy;

    public App() {
        this.databaseLazy = new Lazy(new LazyInitializer(this, 0));
        this.cacheLazy = new Lazy(new LazyInitializer(this, 1));
        this.repositoryLazy = new Lazy(new LazyInitializer(this, 2));
        // SupervisorJob lets one failing child coroutine fail without cancelling the scope or its
        // siblings, and IO hosts blocking work.
        this.appScope = CoroutineScopeKt.CoroutineScope(
                CoroutineContexts.plus(JobKt.SupervisorJob(), Dispatchers.IO)
        );
        this.settingsLazy = new Lazy(new LazyInitializer(this, 3));
    }

    public final DownloadedFileCache getRepository() {
        return (DownloadedFileCache) repositoryLazy.getValue();
    }

    @Override
    public final void onCreate() {
        // Must run before the global context is read, so that the Application base setup is done
        // first.
        super.onCreate();

        Context context = AppGlobals.context;
        // An already set context is kept; only the first assignment wins.
        if (AppGlobals.context == null) {
            AppGlobals.context = this.getApplicationContext();
        }
        // Replaced on every onCreate and bound to this App.
        AppGlobals.lifecycleCallback = new Callback(1, this);
    }

}
