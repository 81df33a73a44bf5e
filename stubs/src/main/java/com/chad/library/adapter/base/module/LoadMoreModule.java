/* Stand-in for the list-adapter library's load-more marker (BRVAH LoadMoreModule interface):
 * an adapter that implements it gets a load-more footer from getLoadMoreModule(). */
package com.chad.library.adapter.base.module;

public interface LoadMoreModule {
}
