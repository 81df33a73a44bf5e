/* Stand-in for the list-adapter library's load-more marker (BRVAH LoadMoreModule interface, repackaged in shark):
 * an adapter that implements it gets a load-more footer from getLoadMoreModule(). */
package shark;

public interface vn {
}
