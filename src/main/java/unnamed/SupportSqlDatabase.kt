package unnamed

/** The database a migration runs on: forwards to androidx.sqlite.db.SupportSQLiteDatabase. */
typealias SupportSqlDatabase = androidx.sqlite.db.SupportSQLiteDatabase
