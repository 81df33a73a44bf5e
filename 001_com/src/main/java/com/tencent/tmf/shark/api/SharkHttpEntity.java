package com.tencent.tmf.shark.api;

import Protocol.MShark.SashimiHeader;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceOutputStream;
import com.qq.taf.jce.JceStruct;

/**
 * A request carried by the gateway to a business back end (HTTP proxy): params.apiName names the
 * back-end api, with its header, cookie and query maps; data is the request body. In a reply,
 * httpCode and params.header come from the back end's answer.
 */
public final class SharkHttpEntity extends JceStruct {
    public SashimiHeader params = null;
    public byte[] data = null;
    public int httpCode = 0;

    static SashimiHeader cache_params = new SashimiHeader();

    @Override
    public JceStruct newInit() {
        return new SharkHttpEntity();
    }

    @Override
    public void writeTo(JceOutputStream _os) {
        if (params != null) {
            _os.write(params, 0);
        }
        if (data != null) {
            _os.write(data, 1);
        }
        _os.write(httpCode, 2);
    }

    @Override
    public void readFrom(JceInputStream _is) {
        params = (SashimiHeader) _is.read(cache_params, 0, false);
        if (params == cache_params) {
            params = null;
        }
        data = _is.read((byte[]) null, 1, false);
        httpCode = _is.read(httpCode, 2, false);
    }
}
