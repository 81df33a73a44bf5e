package com.Zalratec;

/**
 * Render state of a page: NONE (no bitmap, nothing running), LOADING (a render is running), READY (bitmap drawn).
 */
enum PageState {
    NONE,
    LOADING,
    READY
}
