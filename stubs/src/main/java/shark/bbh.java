/* Stand-in for the image picker library (Matisse), repackaged here: where a photo taken in the picker is stored. */
package shark;

public class bbh {
    public final boolean isPublic;
    public final String authority;
    public final String directory;

    public bbh(boolean isPublic, String authority, String directory) {
        this.isPublic = isPublic;
        this.authority = authority;
        this.directory = directory;
    }
}
