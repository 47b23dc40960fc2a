package fr.dorlaren.carnetvocal.data;

import unnamed.MarkerDao;
import unnamed.MarkerKindConverter;
import unnamed.Migration;
import unnamed.RetryPolicy;
import unnamed.SchemaMigration;
import unnamed.TranscriptionStatusStore;

public abstract class AppDb extends RetryPolicy {

    public abstract MarkerKindConverter noteDao();
    public abstract TranscriptionStatusStore settingsDao();
    public abstract MarkerDao markerDao();

    public static final SchemaMigration typeConverters = new SchemaMigration(13);

    public static final Migration[] emptyMigrations = new Migration[0];

    /**
     * Volatile so that an instance assigned on one thread is seen by the others.
     */
    public static volatile AppDb instance = null;

}
