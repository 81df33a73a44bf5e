/* Stand-in for the list-adapter library's multi-type row (BRVAH MultiItemEntity, repackaged in shark). */
package shark;

public interface MultiItemEntity {
    int getItemType();
}
