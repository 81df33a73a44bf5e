/*
 * Two choices for handling an error: discard or recover.
 */
package shark;

public enum ErrorPolicy {
   OnErrorDiscard,
   OnErrorRecover;

   private ErrorPolicy() {
   }
}
