/*
 * Moves all pending traffic records from TrafficStats into the traffic table of a lazily created
 * database helper, using one transaction per run.
 */
package shark;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.Iterator;

final class TrafficUploadTask extends TaskScheduler2.Task2 {
   final Context context;

   TrafficUploadTask(Context context) {
      this.context = context;
   }

   @Override
   public final void flush() {
      ArrayList recordsToUpload = null;
      Object monitor = TrafficStats.lock;
      // The copy and clear happen under the same lock that recordTraffic uses, so records added
      // afterwards start a new batch and schedule another run.
      synchronized(monitor) {
         recordsToUpload = new ArrayList(TrafficStats.pendingRecords);
         TrafficStats.pendingRecords.clear();
      }

      try {
         synchronized(DatabaseHelper.lock) {
            // The helper is created on first use and kept in TrafficStats for later runs, guarded
            // by DatabaseHelper.lock.
            if(TrafficStats.dbHelper == null) {
               TrafficStats.dbHelper = new DatabaseHelper(this.context);
            }

            SQLiteDatabase db = TrafficStats.dbHelper.getWritableDatabase();
            db.beginTransaction();

            try {
               Iterator iterator = recordsToUpload.iterator();

               while(iterator.hasNext()) {
                  TrafficStats.TrafficRecord record = (TrafficStats.TrafficRecord)iterator.next();
                  ContentValues vals = new ContentValues();
                  vals.put("package_name", record.packageName);
                  vals.put("message_ts", Long.valueOf(record.timestamp));
                  vals.put("network_type", Integer.valueOf(record.networkType));
                  vals.put("bytes", Long.valueOf(record.bytes));
                  vals.put("rcv", Integer.valueOf(record.direction));
                  vals.put("imsi", record.imsi);
                  db.insert("traffic", null, vals);
               }

               // Reached only if the loop finishes; if anything in it throws, endTransaction rolls
               // the whole batch back.
               db.setTransactionSuccessful();
            } finally {
               db.endTransaction();
            }
         }
      } catch (SQLiteException e) {
         ExceptionLogger.log(e);
      }

   }
}
