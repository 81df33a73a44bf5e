/*
 * Callback that receives the keyboard's encrypted output and index text when input completes.
 */
package com.tencent.tmf.keyboard.api;

public interface IInputCompleteListener {
    void onComplete(byte[] encryptData, String dataIndex);
}
