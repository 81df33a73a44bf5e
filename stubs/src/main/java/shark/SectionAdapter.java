/*
 * Stand-in for the UI kit's (QMUI) sectioned list adapter: only its item model SectionAdapter.Item, which the
 * adapter's list diff asks for a copy, the same item and the same content.
 */
package shark;

public class SectionAdapter {
    public interface Item<T> {
        T cloneForDiff();

        boolean isSameItem(T other);

        boolean isSameContent(T other);
    }
}
