/* Stand-in for the image picker library's Glide image engine (Matisse GlideEngine); the picker stand-in lists names, not thumbnails. */
package com.zhihu.matisse.engine.impl;

import com.zhihu.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
