/*
 * Callback interface that is handed an mmap ID string.
 */
package shark;

public interface ContentChangeListener {

    void onContentChangedByOuterProcess(String mmapID);

}
