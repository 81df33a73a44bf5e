/*
 * Holds text as a sequence of Word objects; the String constructor appends one single-character
 * Word per char in order, and null or empty input leaves the sequence empty.
 */
package com.tencent.tmf.keyboard.component.text;

import android.text.TextUtils;

import shark.Word;

/**
 * 组词型文本，文本内容由每一个组词对象构成
 *
 */
public class MagicTextRecorder extends TextRecorder<Word> {

    public MagicTextRecorder() {
        super();
    }

    public MagicTextRecorder(String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // 遍历生成Word序列
        for (char c : text.toCharArray()) {
            Word word = new Word(String.valueOf(c));
            append(word);
        }
    }

}
