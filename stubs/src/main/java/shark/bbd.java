/* Stand-in for the image picker library (Matisse), repackaged here: the one selection spec that the picker screen reads. */
package shark;

import java.util.Set;

public class bbd {
    private static bbd instance = new bbd();

    public Set<bba> mimeTypes;
    public boolean arS;
    public boolean arU;
    public int arV = 1;
    public int arW;
    public int arX;
    public boolean arZ;
    public bbh asa;
    public int asb;
    public int orientation;
    public float asc = 0.5f;
    public bbe asd;
    public bbw asf;
    public boolean asg;
    public boolean ash;
    public int asi;
    public bbu asj;

    public static bbd getInstance() {
        return instance;
    }

    static bbd reset() {
        instance = new bbd();
        return instance;
    }
}
