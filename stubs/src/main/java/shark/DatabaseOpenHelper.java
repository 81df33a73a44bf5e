/*
 * Stand-in for the database library's (WCDB) SQLiteOpenHelper: opens the file through
 * the platform helper and hands the library's SQLiteDatabase to onCreate/onUpgrade.
 */
package shark;

import android.content.Context;

import com.tencent.wcdb.database.SQLiteDatabase;

public abstract class DatabaseOpenHelper {
    private final android.database.sqlite.SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, Object errorHandler) {
        // The factory and errorHandler arguments are ignored, and the platform helper opens the
        // file instead of the library's own engine.
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, null, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                DatabaseOpenHelper.this.onCreate(new SQLiteDatabase(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                DatabaseOpenHelper.this.onUpgrade(new SQLiteDatabase(db), oldVersion, newVersion);
            }
        };
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public synchronized SQLiteDatabase getWritableDatabase() {
        if (database == null) {
            database = new SQLiteDatabase(helper.getWritableDatabase());
        }
        return database;
    }

    public synchronized void close() {
        helper.close();
        database = null;
    }
}
