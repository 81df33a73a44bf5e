/* Stand-in for the image picker library (Matisse), repackaged here: the media types it can list. */
package shark;

import java.util.EnumSet;
import java.util.Set;

public enum bba {
    JPEG("image/jpeg"), PNG("image/png"), GIF("image/gif"), BMP("image/bmp"), WEBP("image/webp"), MP4("video/mp4");

    public final String mimeType;

    bba(String mimeType) {
        this.mimeType = mimeType;
    }

    /** All types. */
    public static Set<bba> kv() {
        return EnumSet.allOf(bba.class);
    }
}
