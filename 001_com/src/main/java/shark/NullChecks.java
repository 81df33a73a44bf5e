/*
 * Throws NullPointerException for a null exception argument, and holds a packet-and-tag pair.
 */
package shark;

final class NullChecks {
   static void requireNonNull(Exception e) {
      if(e == null) {
         throw new NullPointerException();
      }
   }

   static final class PendingEntry {
      CSSashimi packet;
      String tag;
   }
}
