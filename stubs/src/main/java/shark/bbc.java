/* Stand-in for the image picker library (Matisse), repackaged here: the selection builder, which starts a fresh spec. */
package shark;

import java.util.Set;

public class bbc {
    public final baz arI;
    public final bbd arJ;

    public bbc(baz matisse, Set<bba> mimeTypes, boolean mediaTypeExclusive) {
        arI = matisse;
        arJ = bbd.reset();
        arJ.mimeTypes = mimeTypes;
    }
}
