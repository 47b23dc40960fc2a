/*
 * One Function0 class serves several of App's lazy values, choosing the body by index; owner must
 * be the App. Index 1 reads the database lazy, so creating the repository also builds the database
 * first. Index 3 builds an AppInitializer, and any other index throws.
 */
package unnamed;

import androidx.room.Room;

import fr.dorlaren.carnetvocal.App;
import fr.dorlaren.carnetvocal.data.AppDb;

import kotlin.jvm.functions.Function0;

/**
 * Bodies of App's lazies, picked by index: 0 the database (built once), 1 the NoteRepository over
 * it and the files directory, 2 the model file store.
 */
public final class LazyInitializer implements Function0<Object> {
    public static final String DATABASE_NAME = "carnet.db";

    public final Object owner;
    public final int index;

    public LazyInitializer(Object owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        App app = (App) this.owner;
        switch (this.index) {
            case 0: {
                // The built database gets AppDb's migrations and is also stored in the static
                // AppDb.instance.
                AppDb db = Room.databaseBuilder(app, AppDb.class, DATABASE_NAME)
                        .addMigrations(AppDb.emptyMigrations)
                        .build();
                AppDb.instance = db;
                return db;
            }
            case 1:
                return new NoteRepository((AppDb) app.databaseLazy.getValue(), app.getFilesDir());
            case 2:
                return ModelDownloader.fileCache(app);
            case 3:
                return new AppInitializer(app);
            default:
                throw new IllegalStateException("No lazy value for index " + this.index);
        }
    }
}
