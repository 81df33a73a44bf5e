/* Stand-in for the image picker library's selection listener (Matisse OnSelectedListener): told the chosen images. */
package com.zhihu.matisse.listener;

import android.net.Uri;

import java.util.List;

public interface OnSelectedListener {
    void onSelected(List<Uri> uriList, List<String> pathList);
}
