/*
 * Collects per-app traffic sizes in a shared pending list and schedules a TrafficUploadTask that
 * drains the list into the database. recordTraffic scales the size, then merges or adds a record
 * under a lock. It schedules a drain only when the list was empty, so one task covers each batch.
 */
package shark;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class TrafficStats {
   private static TaskScheduler2 taskScheduler = new TaskScheduler2(true);
   /**
    * Cached active network type; -1 means unknown and makes getNetworkType query again.
    */
   private static int networkType = -1;
   private static long lastTimestamp = System.currentTimeMillis();
   /**
    * Held while records are merged here and while TrafficUploadTask copies and clears the list, so
    * the two steps never interleave.
    */
   final static Object lock = new Object();
   static List<TrafficStats.TrafficRecord> pendingRecords = Collections.synchronizedList(new ArrayList());
   private static String cachedSubscriber = "";
   static DatabaseHelper dbHelper = null;

   public static void recordTraffic(Context context, String packageName, long size, boolean receive, boolean reconnection, long timestamp) {
      int netType = getNetworkType(context);
      // A received message on reconnection is doubled only if it has over 1024 bytes and comes
      // more than 30 seconds after the previous one. Otherwise the size is scaled by 13/10 for
      // type 0 and 11/10 for any other type, including -1. Example: 2000 bytes on type 1 gives
      // 2200.
      if(receive & reconnection) {
         long i = lastTimestamp;
         lastTimestamp = timestamp;
         if(timestamp - i > 30000L && size > 1024L) {
            size *= 2L;
         } else {
            if(netType == 0) {
               netType = 13;
            } else {
               netType = 11;
            }

            size = size * (long)netType / 10L;
         }
      } else {
         if(netType == 0) {
            netType = 13;
         } else {
            netType = 11;
         }

         size = size * (long)netType / 10L;
      }

      // Records are kept only when the running app's package is the fixed package and the traffic
      // belongs to a different package. The network type must also be known.
      if(context != null && !TextUtils.isEmpty(packageName) && "com.xiaomi.xmsf".equals(context.getPackageName()) && !"com.xiaomi.xmsf".equals(packageName)) {
         int networkType = getNetworkType(context);
         if(-1 != networkType) {
            boolean wasEmpty;
            Object monitor = lock;
            synchronized(monitor) {
               wasEmpty = pendingRecords.isEmpty();
               // Direction is 1 for received and 0 for sent; the subscriber string is attached
               // only on network type 0.
               TrafficStats.TrafficRecord record = new TrafficStats.TrafficRecord(packageName, timestamp, networkType, receive ? 1 : 0, networkType == 0 ? getCachedSubscriber(context) : "", size);
               Iterator iterator = pendingRecords.iterator();

               // Merge into a pending record of the same app, subscriber, network and direction within 5 seconds
               while(true) {
                  if(iterator.hasNext()) {
                     TrafficStats.TrafficRecord existing = (TrafficStats.TrafficRecord)iterator.next();
                     // A differing key or a time gap over 5000 ms skips to the next record. A
                     // match adds the new bytes to the existing record, and the new record is
                     // dropped.
                     if(!TextUtils.equals(record.packageName, existing.packageName) || !TextUtils.equals(record.imsi, existing.imsi) || record.networkType != existing.networkType || record.direction != existing.direction || Math.abs(record.timestamp - existing.timestamp) > 5000L) {
                        continue;
                     }

                     existing.bytes += record.bytes;
                     break;
                  }

                  pendingRecords.add(record);
                  break;
               }
            }

            // Only the call that found the list empty schedules the 5-second upload, so later
            // calls in that window merge into the same batch.
            if(wasEmpty) {
               taskScheduler.schedule(new TrafficUploadTask(context), 5000L);
            }
         }
      }

   }

   public static int getNetworkType(Context context) {
      // Caches the first known type; a -1 result is queried again on the next call.
      if(networkType == -1) {
         networkType = queryNetworkType(context);
      }

      return networkType;
   }

   public static int utf8Length(String str) {
      try {
         return str.getBytes("UTF-8").length;
      } catch (UnsupportedEncodingException e) {
         return str.getBytes().length;
      }
   }

   private static synchronized String getCachedSubscriber(Context context) {
      return !TextUtils.isEmpty(cachedSubscriber)?cachedSubscriber:"";
   }

   public static void refreshNetworkType(Context context) {
      networkType = queryNetworkType(context);
   }

   /**
    * Returns the active network's type, or -1 when the service or the active network is missing or
    * the lookup throws.
    */
   private static int queryNetworkType(Context context) {
      try {
         ConnectivityManager e = (ConnectivityManager)context.getSystemService("connectivity");
         if(e == null) {
            return -1;
         } else {
            NetworkInfo netInfo = e.getActiveNetworkInfo();
            if(netInfo == null) {
               return -1;
            } else {
               return netInfo.getType();
            }
         }
      } catch (Exception ex) {
         return -1;
      }
   }

   static final class TrafficRecord {
      public String packageName = "";
      public long timestamp = 0L;
      public int networkType = -1;
      public int direction = -1;
      public String imsi = "";
      public long bytes = 0L;

      public TrafficRecord(String packageName, long timestamp, int networkType, int direction, String imsi, long bytes) {
         this.packageName = packageName;
         this.timestamp = timestamp;
         this.networkType = networkType;
         this.direction = direction;
         this.imsi = imsi;
         this.bytes = bytes;
      }
   }
}
