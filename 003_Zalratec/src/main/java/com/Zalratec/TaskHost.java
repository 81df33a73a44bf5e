package com.Zalratec;

import com.artifex.mupdf.fitz.Cookie;

/**
 * The work a BackgroundTask runs on its worker. The cookie is the task's cancel token.
 */
interface TaskHost {
    Object renderBitmap(Cookie cookie, Object[] params);

    void onCancel();
}
