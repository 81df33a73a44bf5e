/* Stand-in for the repackaged download library's entry: the dispatcher, the known tasks by id and the HTTP client. */
package shark;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;

public class DownloadHub {
    private static final DownloadHub INSTANCE = new DownloadHub();

    public final TaskDispatcher dispatcher = TaskDispatcher.getInstance();
    public final Map<Integer, DownloadTask2> tasks = new ConcurrentHashMap<Integer, DownloadTask2>();
    final OkHttpClient client = new OkHttpClient();

    public static DownloadHub getInstance() {
        return INSTANCE;
    }
}
