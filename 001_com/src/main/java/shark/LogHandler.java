/*
 * Callback contract for log output and for picking an ErrorPolicy per error type.
 */
package shark;

public interface LogHandler {
    void log(LogLevel level, String file, int line, String func, String message);

    ErrorPolicy getRecoverPolicy(String errorType);

    ErrorPolicy getErrorPolicy(String errorType);
}
