/* Stand-in for the UI kit's (QMUI) dialog action, repackaged as shark.afw; afw.a is its click listener. */
package shark;

public class afw {
    public interface a {
        void onClick(afv dialog, int index);
    }
}
