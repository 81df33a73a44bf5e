/* Stand-in for the database library's (WCDB) cursor: wraps the platform cursor. */
package shark;

import android.database.Cursor;
import android.database.CursorWrapper;

public class DatabaseCursor extends CursorWrapper {
    public DatabaseCursor(Cursor cursor) {
        super(cursor);
    }
}
