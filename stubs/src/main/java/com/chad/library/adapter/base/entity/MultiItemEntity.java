/* Stand-in for the list-adapter library's multi-type row (BRVAH MultiItemEntity). */
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}
