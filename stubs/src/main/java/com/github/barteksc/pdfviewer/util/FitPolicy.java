/* Stand-in for android-pdf-viewer (com.github.barteksc, not on Maven Central): how pages fit the view. */
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}
