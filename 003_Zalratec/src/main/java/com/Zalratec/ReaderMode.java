package com.Zalratec;

/**
 * Interaction mode of the page view. Double tap is ignored in Selecting.
 */
enum ReaderMode {
    Viewing, // 非划线模式
    Selecting, // 划线模式
    Drawing    // 画笔模式
}
