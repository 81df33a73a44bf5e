package com.vivo.push;

/** Stand-in for a phone vendor's push SDK callback (vivo): state after turning push on. */
public interface IPushActionListener {
    void onStateChanged(int state);
}
