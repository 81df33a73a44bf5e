/* Stand-in for the database library's (WCDB) cursor, repackaged as shark.aie: wraps the platform cursor. */
package shark;

import android.database.Cursor;
import android.database.CursorWrapper;

public class aie extends CursorWrapper {
    public aie(Cursor cursor) {
        super(cursor);
    }
}
