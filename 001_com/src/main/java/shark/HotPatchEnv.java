package shark;

import android.app.Application;
import android.content.Context;

/**
 * The hot-patch module's process-wide handles, set once the base context is attached.
 */
public class HotPatchEnv {
    public static Application application;
    public static Context sContext;
}
