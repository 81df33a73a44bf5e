// Stand-in for the maker's WUP (request packing) library: a call (servant, function, request id) whose named
// parameters travel as an encoded UniAttribute. Wire form: 4-byte big-endian length (itself included), then
// the JCE request packet {1 version, 2 packet type, 3 message type, 4 request id, 5 servant, 6 function,
// 7 buffer, 8 timeout, 9 context, 10 status}.
package com.qq.jce.wup;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;

import java.nio.ByteBuffer;
import java.util.HashMap;

public class UniPacket extends UniAttribute {

    private static final short VERSION = 2;

    protected int requestId;
    protected String servantName = "";
    protected String funcName = "";
    protected HashMap<String, String> context = new HashMap<String, String>();
    protected HashMap<String, String> status = new HashMap<String, String>();

    public void setRequestId(int requestId) {
        this.requestId = requestId;
    }

    public int getRequestId() {
        return requestId;
    }

    public void setServantName(String servantName) {
        this.servantName = servantName;
    }

    public String getServantName() {
        return servantName;
    }

    public void setFuncName(String funcName) {
        this.funcName = funcName;
    }

    public String getFuncName() {
        return funcName;
    }

    @Override
    public byte[] encode() {
        if (servantName == null || servantName.isEmpty() || funcName == null || funcName.isEmpty()) {
            throw new IllegalArgumentException("servant name and function name must be set");
        }
        JceOutputStream os = new JceOutputStream();
        os.setServerEncoding(encodeName);
        os.write(VERSION, 1);
        os.write((byte) 0, 2);
        os.write(0, 3);
        os.write(requestId, 4);
        os.write(servantName, 5);
        os.write(funcName, 6);
        os.write(super.encode(), 7);
        os.write(0, 8);
        os.write(context, 9);
        os.write(status, 10);
        byte[] body = os.toByteArray();
        return ByteBuffer.allocate(4 + body.length).putInt(4 + body.length).put(body).array();
    }

    @Override
    public void decode(byte[] buffer) {
        if (buffer.length < 4) {
            throw new IllegalArgumentException("packet shorter than its length field");
        }
        JceInputStream is = new JceInputStream(buffer, 4);
        is.setServerEncoding(encodeName);
        HashMap<String, String> proto = new HashMap<String, String>();
        proto.put("", "");
        // The version is read but not kept or acted on, and the packet type, message type and
        // timeout tags are skipped. Tag 7 is always decoded in the nested name-to-type form,
        // whereas the WUP library decodes version 3 packets into a flat name-to-bytes map.
        is.read((short) 0, 1, true);
        requestId = is.read(0, 4, true);
        servantName = is.readString(5, true);
        funcName = is.readString(6, true);
        byte[] attributes = is.read(new byte[0], 7, true);
        context = is.read(proto, 9, true);
        status = is.read(proto, 10, true);
        super.decode(attributes);
    }
}
