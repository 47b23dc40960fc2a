/*
 * Room database implementation over the tables notes, markers and settings. Its three DAOs are
 * built lazily through DaoInitializer and handed out by the overridden accessors. AppOpenHelper
 * receives this database as its open delegate and calls back through the static access method once
 * it has a connection.
 */
package fr.dorlaren.carnetvocal.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenDelegate;
import androidx.sqlite.SQLiteConnection;
import kotlin.Lazy;
import kotlin.LazyKt;
import unnamed.AppOpenHelper;
import unnamed.AutoMigrationSpec;
import unnamed.DaoInitializer;
import unnamed.SettingsDao;
import unnamed.MarkerDao;
import unnamed.TranscriptionStatusStore;
import unnamed.ReflectionProvider;
import unnamed.RoomInvalidationTracker;

public final class AppDb_Impl extends AppDb {
    public final Lazy settingsDaoLazy;
    public final Lazy noteDaoLazy;
    public final Lazy markerDaoLazy;

    public AppDb_Impl() {
        // Each DAO is created by DaoInitializer on first use and then reused. The index 0, 1 or 2
        // picks which one, and the accessors below cast the value to the type they declare.
        this.settingsDaoLazy = LazyKt.lazy(new DaoInitializer(this, 0));
        this.noteDaoLazy = LazyKt.lazy(new DaoInitializer(this, 1));
        this.markerDaoLazy = LazyKt.lazy(new DaoInitializer(this, 2));
    }

    /**
     * No auto-migrations and no spec classes are declared, so this list and the set below are
     * always empty.
     */
    @Override
    public final List createAutoMigrations(Map autoMigrationSpecsMap) {
        return new ArrayList<>();
    }

    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views, so both maps stay empty and only the three named
        // tables are watched for changes.
        LinkedHashMap shadowTablesMap = new LinkedHashMap();
        LinkedHashMap viewTables = new LinkedHashMap();
        return new InvalidationTracker(this, shadowTablesMap, viewTables, "notes", "markers", "settings");
    }

    @Override
    public final RoomOpenDelegate createOpenDelegate() {
        return new AppOpenHelper(this);
    }

    @Override
    public final Set getRequiredAutoMigrationSpecClasses() {
        return new LinkedHashSet();
    }

    @Override
    public final LinkedHashMap getRequiredTypeConverterClasses() {
        LinkedHashMap map = new LinkedHashMap();
        // Each of the three DAO types maps to the same shared AutoMigrationSpec.INSTANCE.
        map.put(ReflectionProvider.createKClass(TranscriptionStatusStore.class), AutoMigrationSpec.INSTANCE);
        map.put(ReflectionProvider.createKClass(MarkerDao.class), AutoMigrationSpec.INSTANCE);
        map.put(ReflectionProvider.createKClass(SettingsDao.class), AutoMigrationSpec.INSTANCE);
        return map;
    }

    @Override
    public final void clearAllTables() {
        // Empties the same three tables that the tracker watches, so a new table must be added to
        // both lists.
        super.performClear(false, "notes", "markers", "settings");
    }

    /** Lets the open delegate start the invalidation tracker on an opened connection. */
    public static final void access$internalInitInvalidationTracker(AppDb_Impl db, SQLiteConnection connection) {
        db.internalInitInvalidationTracker(connection);
    }

    @Override
    public final MarkerDao noteDao() {
        return (MarkerDao) this.noteDaoLazy.getValue();
    }

    @Override
    public final TranscriptionStatusStore settingsDao() {
        return (TranscriptionStatusStore) this.settingsDaoLazy.getValue();
    }

    @Override
    public final SettingsDao markerDao() {
        return (SettingsDao) this.markerDaoLazy.getValue();
    }
}
