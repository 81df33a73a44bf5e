/* Stand-in for the image picker library's image engine interface (Matisse ImageEngine); the picker stand-in lists names, not thumbnails. */
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
