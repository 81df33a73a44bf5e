/* Stand-in for the image picker library's selection builder (Matisse SelectionCreator), which starts a fresh spec. */
package com.zhihu.matisse;

import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.util.Set;

public class SelectionCreator {
    public final Matisse mMatisse;
    public final SelectionSpec mSelectionSpec;

    public SelectionCreator(Matisse matisse, Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        mMatisse = matisse;
        mSelectionSpec = SelectionSpec.getCleanInstance();
        mSelectionSpec.mimeTypeSet = mimeTypes;
    }
}
