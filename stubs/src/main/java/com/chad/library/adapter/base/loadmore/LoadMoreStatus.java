/* Stand-in for the list-adapter library's load-more states (BRVAH LoadMoreStatus). */
package com.chad.library.adapter.base.loadmore;

public enum LoadMoreStatus {
    Complete, Loading, End
}
