/*
 * Log severity levels, declared from debug up to none.
 */
package shark;

public enum LogLevel {
   LevelDebug,
   LevelInfo,
   LevelWarning,
   LevelError,
   LevelNone;

   private LogLevel() {
   }
}
