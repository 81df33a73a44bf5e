package com.tencent.tmf.statistics.impl.storage.db.impl.bean;

/** One stored event: row id, event type and its content (Base64 of the AES-encrypted JSON). */
public class EventBean {
    private final long id;
    private final int et;
    private final String content;

    public EventBean(long id, int et, String content) {
        this.id = id;
        this.et = et;
        this.content = content;
    }

    public long getId() {
        return id;
    }

    public int getEt() {
        return et;
    }

    public String getContent() {
        return content;
    }
}
