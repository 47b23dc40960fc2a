/*
 * Base Room database type that an implementing subclass completes with three DAO accessors; it
 * also holds static shared objects, an empty migration array and a volatile instance field that
 * starts null.
 */
package fr.dorlaren.carnetvocal.data;

import unnamed.SettingsDao;
import unnamed.MarkerDao;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import unnamed.SchemaMigration;
import unnamed.TranscriptionStatusStore;

public abstract class AppDb extends RoomDatabase {

    public abstract MarkerDao noteDao();
    public abstract TranscriptionStatusStore settingsDao();
    public abstract SettingsDao markerDao();

    public static final SchemaMigration typeConverters = new SchemaMigration(13);

    public static final Migration[] emptyMigrations = new Migration[0];

    public static volatile AppDb instance = null;

}
