package fr.dorlaren.carnetvocal;

import android.app.Application;
import android.content.Context;

import androidx.work.Configuration;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlinx.coroutines.CoroutineScope;
import unnamed.AppContextHolder;
import unnamed.AppModule;
import unnamed.Callback;
import unnamed.CoroutineContexts;
import unnamed.CoroutineScopeKt;
import unnamed.Dispatchers;
import unnamed.DownloadedFileCache;
import unnamed.JobKt;
import unnamed.LazyInitializer;
import unnamed.NoteRepository;

/** Porteur des singletons de l'application, créés à la demande. */
public final class App extends Application implements Configuration.Provider {
    public static final int DEFAULT_FLAG = 0;

    public final Lazy databaseLazy;
    public final Lazy cacheLazy;
    public final Lazy repositoryLazy;
    public final CoroutineScope appScope;
    public final Lazy settingsLazy;

    public App() {
        this.databaseLazy = LazyKt.lazy(new LazyInitializer(this, 0));
        this.cacheLazy = LazyKt.lazy(new LazyInitializer(this, 1));
        this.repositoryLazy = LazyKt.lazy(new LazyInitializer(this, 2));
        // SupervisorJob lets one failing child coroutine fail without cancelling the scope or its
        // siblings, and IO hosts blocking work.
        this.appScope = CoroutineScopeKt.CoroutineScope(
                CoroutineContexts.plus(JobKt.SupervisorJob(), Dispatchers.IO)
        );
        this.settingsLazy = LazyKt.lazy(new LazyInitializer(this, 3));
    }

    public final DownloadedFileCache getRepository() {
        return (DownloadedFileCache) repositoryLazy.getValue();
    }

    /** The one NoteRepository of the app, over the database of lazy 0 and the files directory. */
    public final NoteRepository getNoteRepository() {
        return (NoteRepository) cacheLazy.getValue();
    }

    @Override
    public final void onCreate() {
        // Must run before the global context is read, so that the Application base setup is done
        // first.
        super.onCreate();

        Context context = AppContextHolder.context;
        // An already set context is kept; only the first assignment wins.
        if (AppContextHolder.context == null) {
            AppContextHolder.context = this.getApplicationContext();
        }
        // Replaced on every onCreate and bound to this App.
        AppContextHolder.lifecycleCallback = new Callback(1, this);
        // Koin gives the screens the app's component.
        AppModule.start(this);
    }


    /** WorkManager starts on first use with the default configuration (the transcription queue). */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
