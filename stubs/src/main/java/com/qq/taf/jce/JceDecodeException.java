// Stand-in for the maker's JCE/TAF codec runtime: thrown when bytes do not match the struct being read.
package com.qq.taf.jce;

public class JceDecodeException extends RuntimeException {

    public JceDecodeException(String message) {
        super(message);
    }
}
