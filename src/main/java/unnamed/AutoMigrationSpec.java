package unnamed;

import java.util.List;

import kotlin.collections.CollectionsKt;

/** Forwards to CollectionsKt.emptyList(): the type converters a DAO needs, none here. */
public final class AutoMigrationSpec {
    public static final List INSTANCE = CollectionsKt.emptyList();

    private AutoMigrationSpec() {
    }
}
