/* Stand-in for the image picker library's "original image" listener (Matisse OnCheckedListener): told when it is checked. */
package com.zhihu.matisse.listener;

public interface OnCheckedListener {
    void onCheck(boolean isChecked);
}
