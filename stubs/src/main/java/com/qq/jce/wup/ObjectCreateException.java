// Stand-in for the maker's WUP (request packing) library: a value's class named in a packet cannot be made.
package com.qq.jce.wup;

public class ObjectCreateException extends RuntimeException {

    public ObjectCreateException(String message, Throwable cause) {
        super(message, cause);
    }
}
