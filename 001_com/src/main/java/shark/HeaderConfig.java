/*
 * Plain holder for a header map and an on/off flag.
 */
package shark;

import java.util.Map;

public final class HeaderConfig {
    public Map<String, String> headers;
    public boolean enabled;
}
