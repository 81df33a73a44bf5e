/*
 * Stand-in for the UI kit's (QMUI) sectioned list adapter, repackaged as shark.agj: only its item model
 * agj.a, which the adapter's list diff asks for a copy, the same item and the same content.
 */
package shark;

public class agj {
    public interface a<T> {
        T cloneForDiff();

        boolean isSameItem(T other);

        boolean isSameContent(T other);
    }
}
