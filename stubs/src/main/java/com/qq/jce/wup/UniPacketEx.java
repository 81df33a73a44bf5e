// Stand-in for the maker's WUP (request packing) library: a UniPacket whose context entries can be read.
package com.qq.jce.wup;

public class UniPacketEx extends UniPacket {

    public String getContext(String key) {
        return context == null ? null : context.get(key);
    }
}
