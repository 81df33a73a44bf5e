package com.tencent.tmf.shark.api;

/**
 * Three values; a push listener returns (push seqNo/id, answer cmdId, answer body).
 */
public class Triple<F, S, T> {
    public final F first;
    public final S second;
    public final T third;

    public Triple(F first, S second, T third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
