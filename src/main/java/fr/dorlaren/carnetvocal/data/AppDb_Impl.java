package fr.dorlaren.carnetvocal.data;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import unnamed.AppOpenHelper;
import unnamed.AutoMigrationSpec;
import unnamed.DaoInitializer;
import unnamed.Lazy;
import unnamed.MarkerDao;
import unnamed.MarkerKindConverter;
import unnamed.OpenHelperFactory;
import unnamed.ReflectionProvider;
import unnamed.RoomInvalidationTracker;
import unnamed.TranscriptionStatusStore;

public final class AppDb_Impl extends AppDb {
    public final Lazy settingsDaoLazy;
    public final Lazy noteDaoLazy;
    public final Lazy markerDaoLazy;

    /**
     * Each DAO is built on first access and then reused for this database instance.
     */
    public AppDb_Impl() {
        this.settingsDaoLazy = new Lazy(new DaoInitializer(this, 0));
        this.noteDaoLazy = new Lazy(new DaoInitializer(this, 1));
        this.markerDaoLazy = new Lazy(new DaoInitializer(this, 2));
    }

    /**
     * No automatic migrations; a fresh empty list is returned on each call.
     */
    @Override
    public final List autoMigrations(LinkedHashMap autoMigrationSpecsMap) {
        return new ArrayList<>();
    }

    @Override
    public final RoomInvalidationTracker createInvalidationTracker() {
        LinkedHashMap shadowTablesMap = new LinkedHashMap();
        LinkedHashMap viewTables = new LinkedHashMap();
        // Observers are notified only for the tables listed here, so any new table must be added.
        return new RoomInvalidationTracker(this, shadowTablesMap, viewTables, "notes", "markers", "settings");
    }

    @Override
    public final OpenHelperFactory createOpenHelper() {
        return new AppOpenHelper(this);
    }

    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        return new LinkedHashSet();
    }

    @Override
    public final LinkedHashMap getDaoDependencies() {
        LinkedHashMap map = new LinkedHashMap();
        map.put(ReflectionProvider.createKClass(TranscriptionStatusStore.class), AutoMigrationSpec.INSTANCE);
        map.put(ReflectionProvider.createKClass(MarkerKindConverter.class), AutoMigrationSpec.INSTANCE);
        map.put(ReflectionProvider.createKClass(MarkerDao.class), AutoMigrationSpec.INSTANCE);
        return map;
    }

    @Override
    public final MarkerKindConverter noteDao() {
        return (MarkerKindConverter) this.noteDaoLazy.getValue();
    }

    @Override
    public final TranscriptionStatusStore settingsDao() {
        return (TranscriptionStatusStore) this.settingsDaoLazy.getValue();
    }

    @Override
    public final MarkerDao markerDao() {
        return (MarkerDao) this.markerDaoLazy.getValue();
    }
}
