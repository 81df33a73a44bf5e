/* Stand-in for the image picker library (Matisse), repackaged here: told the chosen images. */
package shark;

import android.net.Uri;

import java.util.List;

public interface bbw {
    void onSelected(List<Uri> uriList, List<String> pathList);
}
