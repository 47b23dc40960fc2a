/*
 * Lazily builds one DAO over a shared AppDb_Impl when invoked; the kind fixed at construction
 * picks which one is built.
 */
package unnamed;

import fr.dorlaren.carnetvocal.data.AppDb_Impl;

import kotlin.jvm.functions.Function0;

/** Builds the DAO of AppDb_Impl picked by kind: 0 notes, 1 markers, 2 settings. */
public final class DaoInitializer implements Function0<Object> {
    public final AppDb_Impl database;
    public final int kind;

    public DaoInitializer(AppDb_Impl database, int kind) {
        this.database = database;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return new TranscriptionStatusStore(this.database);
            case 1:
                return new MarkerDao(this.database);
            // Any kind other than 0 or 1, including negatives and values above 2, yields a
            // SettingsDao.
            default:
                return new SettingsDao(this.database);
        }
    }
}
